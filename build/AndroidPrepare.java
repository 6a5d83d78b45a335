// The build's Android step, run by Maven (exec-maven-plugin) before compiling, with the jetifier on its class path.
// It does what the Android Gradle plugin would: turns the libraries' AARs and jars (target/aars) to androidx with the jetifier,
// unpacks their classes into target/classes, their res/ into target/aar/<name>/res and their assets, with the app's,
// into target/assets, runs Debian's aapt once over the
// app's and the libraries' resources (R classes into target/generated-sources/r, the compiled resources into
// target/resources.ap_), and writes com/android/tools/test_config.properties, which tells Robolectric where they are.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Reads the libraries, jetifies and unpacks them, then runs aapt, all from main. Each step leaves
 * its results under target for the next.
 */
public class AndroidPrepare {
    /**
     * aapt gets this framework-res.apk with -I, so app and library resources can refer to the
     * platform's android: resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base folder, and every other path is resolved from it.
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Path aars = target.resolve("aars"), unpacked = target.resolve("aar"), classes = target.resolve("classes");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res"), assets = target.resolve("assets");
        List<Path> inputs = new ArrayList<>();
        // Only files directly in target/aars ending in .aar or .jar are taken. Sorting fixes their
        // order, so the list text kept in the marker is the same from run to run.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.{aar,jar}")) { ds.forEach(inputs::add); }
        Collections.sort(inputs);

        Path marker = unpacked.resolve("done.txt");
        String list = inputs.toString();
        // Unpacking is skipped only when the marker holds the same list text as now and both
        // classes/androidx and the assets folder exist. For example, a marker written for
        // [.../a.aar] stops matching once .../b.jar appears, and then every input is unpacked
        // again.
        if (!Files.exists(marker) || !Files.readString(marker).equals(list) || !Files.exists(classes.resolve("androidx")) || !Files.isDirectory(assets)) {
            // One jetifier is built with the default config and reused for every input.
            Processor jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
            Files.createDirectories(classes);
            for (Path aar : inputs) {
                String name = name(aar);
                Path dir = unpacked.resolve(name), jetified = unpacked.resolve(aar.getFileName());
                Files.createDirectories(dir);
                try {
                    // Each input is rewritten to target/aar/<its file name>. When the jetifier
                    // throws, the message is printed and the loop goes on with the next input.
                    jetifier.transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
                } catch (Exception e) {
                    System.out.println("jetifier left " + name + " as it is: " + e);
                }
                // The jetified copy is used when it exists, and otherwise the input as it came.
                unpackAar(Files.exists(jetified) ? jetified : aar, dir, classes, assets);
            }
            // The marker is written only after every input has been unpacked, so a run that stops
            // partway is done in full next time.
            Files.writeString(marker, list);
        }
        // App assets are copied on every run and after the libraries' assets, so an app file at
        // the same relative path replaces a library file. Files.walk needs src/main/assets to
        // exist.
        Path appAssets = base.resolve("src/main/assets");
        try (java.util.stream.Stream<Path> files = Files.walk(appAssets)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                try (InputStream in = Files.newInputStream(f)) { save(in, assets.resolve(appAssets.relativize(f).toString())); }
            }
        }

        // The app's own res folder is the first -S folder, ahead of every library folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString()));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        Set<String> packages = new TreeSet<>();
        for (Path aar : inputs) {
            Path dir = unpacked.resolve(name(aar));
            Path libRes = dir.resolve("res");
            if (Files.isDirectory(libRes)) {
                // A library's res folder is passed only when it holds at least one entry.
                try (java.util.stream.Stream<Path> entries = Files.list(libRes)) { if (entries.findAny().isPresent()) cmd.addAll(List.of("-S", libRes.toString())); }
            }
            Path libManifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(libManifest)) {
                // The package is taken from the first package="..." in the library manifest. A
                // manifest without one adds nothing, and the TreeSet drops duplicates and keeps
                // the names sorted.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(libManifest));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // The app's own package already gets its R class from the main manifest, so it is kept out
        // of the extra packages.
        packages.remove("com.zalmedor.hz07.ezcloud");
        Path rDir = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
        Files.createDirectories(rDir);
        // The names are joined by colons, so a.b and c.d become a.b:c.d, and aapt writes an R
        // class for each one into rDir.
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", rDir.toString(), "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        cmd.addAll(List.of("-A", assets.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to the build's console, and a non-zero exit ends the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the file valid whatever working directory the tests run in.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=com.zalmedor.hz07.ezcloud\n");
    }

    // Classes of classes.jar and libs/*.jar (of a plain jar: its own) go to the app's class folder; res/ and the manifest stay beside.
    static void unpackAar(Path aar, Path dir, Path classes, Path assets) throws IOException {
        // A path ending in .jar marks a plain jar. The jetified copy keeps the input's file name,
        // so it keeps that extension too.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (aar.toString().endsWith(".jar") && n.endsWith(".class")) {
                    try (InputStream in = zip.getInputStream(e)) { save(in, classes.resolve(n)); }
                }
                // Nested jars are read as streams without writing them out. Each .class entry
                // lands at its package path under classes and replaces any earlier file of that
                // name.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            // save reads the ZipInputStream only to the end of the current entry,
                            // so the loop goes on with the next one.
                            save(jar, classes.resolve(c.getName()));
                        }
                    }
                } else if (n.startsWith("assets/")) {
                    // substring(7) drops the "assets/" prefix, so assets/fonts/a.ttf becomes
                    // fonts/a.ttf in the shared assets folder.
                    try (InputStream in = zip.getInputStream(e)) { save(in, assets.resolve(n.substring(7))); }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    // res/ files keep their path under the library's own folder, which is where
                    // the -S list looks later.
                    try (InputStream in = zip.getInputStream(e)) { save(in, dir.resolve(n)); }
                }
            }
        }
    }

    // A library's name: its file's, without .aar or .jar.
    static String name(Path aar) {
        // Both "lib.aar" and "lib.jar" give "lib", so they would share one folder.
        return aar.getFileName().toString().replaceAll("\\.(aar|jar)$", "");
    }

    /**
     * Missing parent folders are created, and an existing file is overwritten.
     */
    static void save(InputStream in, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
}
