package com.zalmedor.hz07.ezcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: `mvn -B test -Dtest=Start [-Dsteps=FILE]` opens the app's launcher on the stub server, prints the texts
 * on the screen and writes target/start.png; each line of the steps file is then played (see Phone.step).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Phone phone = Phone.start();
        phone.step("show");
        phone.step("shot start");
        String steps = System.getProperty("steps");
        if (steps != null && !steps.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(steps))) {
                long t = System.currentTimeMillis();
                phone.step(line);
                System.out.println("> " + line + " (" + (System.currentTimeMillis() - t) + " ms)");
            }
        }
    }
}
