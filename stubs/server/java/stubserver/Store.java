package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands for the backend's database in the stub server (see StubServer). All state is one
 * org.json object, db, loaded from stubs/server/seed.json (system property stub.seed) and changed
 * in memory by the app's writes. Callers lock on Store.class (StubServer and Sockets do).
 * Seed strings "today", "today-2", "today+20", each optionally followed by " HH:mm:ss", are turned
 * into dates relative to the day the server starts.
 * Arrays: users, setting, account_setting, service_type, timezone, pembagian1..3, jns_izin,
 * kategori_izin, cuti_normatif, showroom, server, machines (cloud IDs known to exist), device
 * (machines registered to the company), employees, approvals (duplicate PINs), permits (keyed by
 * pegawai_id, izin_tgl, izin_jenis_id), attlog (scans, keyed by pin), messages (socket log),
 * admin_log, sync_time, accounts (one company each; rows of the company lists carry account_id,
 * permits reach theirs through pegawai_id); number version_code.
 */
public class Store {
    public static JSONObject db;
    /** Pictures received at run time (GPS scans), served under /upload/ by file name. */
    public static Map<String, byte[]> uploads = new HashMap<>();

    public static synchronized void load() {
        try {
            db = (JSONObject) resolve(new JSONObject(new String(Files.readAllBytes(seedPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException("seed not loaded", e);
        }
    }

    /** The seed file; its folder also holds upload/. */
    public static Path seedPath() {
        return Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    private static Object resolve(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                j.put(k, resolve(j.get(k)));
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) a.put(i, resolve(a.get(i)));
        } else if (o instanceof String && ((String) o).matches("today([+-]\\d+)?( .*)?")) {
            String s = ((String) o).substring(5);
            int sp = s.indexOf(' ');
            String off = sp < 0 ? s : s.substring(0, sp);
            return date(off.isEmpty() ? 0 : Integer.parseInt(off.replace("+", ""))) + (sp < 0 ? "" : s.substring(sp));
        }
        return o;
    }

    /** yyyy-MM-dd of today plus days. */
    public static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JSONArray list(String name) throws JSONException {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    /**
     * The app's wire format (UtilHelper.encodeData): Base64, first and last 4 chars swapped, "FIN" + ... + "SPOT".
     * Written again in plain Java because UtilHelper's logs through android.util.Log, which runs only on the
     * phone (Robolectric), and this server also runs on its own.
     */
    public static String encode(String text) {
        String e = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return "FIN" + e.substring(e.length() - 4) + e.substring(4, e.length() - 4) + e.substring(0, 4) + "SPOT";
    }

    public static String decode(String data) {
        String d = data.substring(3, data.length() - 4);
        return new String(Base64.getDecoder().decode(d.substring(d.length() - 4) + d.substring(4, d.length() - 4) + d.substring(0, 4)), StandardCharsets.UTF_8);
    }

    /** Rows of list name that belong to the company accountId. */
    public static List<JSONObject> rows(String name, int accountId) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optInt("account_id") == accountId) r.add(a.getJSONObject(i));
        return r;
    }

    public static JSONObject employee(int accountId, String pin) throws JSONException {
        for (JSONObject e : rows("employees", accountId)) if (e.getString("emp_pin").equals(pin)) return e;
        return null;
    }

    /** First row of list name whose key has the value (compared as text), or null. */
    public static JSONObject find(String name, String key, Object value) throws JSONException {
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).optString(key).equals(String.valueOf(value))) return a.getJSONObject(i);
        return null;
    }

    public static void remove(String name, JSONObject row) throws JSONException {
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) if (a.get(i) == row) { a.remove(i); return; }
    }

    public static int nextId(String name, String key) throws JSONException {
        int max = 0;
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.getJSONObject(i).optInt(key));
        return max + 1;
    }

    /** Base of the /upload/ URLs, on the host the app is pointed at. */
    public static String urlImage() {
        return "http://" + System.getProperty("ezcloud.host", "127.0.0.1") + ":8017/upload/";
    }

    /** Name of a classification id: pembagianName(1, 2) gives pembagian1 row 2's pembagian1_nama. */
    public static String pembagianName(int n, Object id) throws JSONException {
        JSONObject p = find("pembagian" + n, "pembagian" + n + "_id", id);
        return p == null ? null : p.getString("pembagian" + n + "_nama");
    }

    /** Copy of an employee row with its classification names, as the app's Employee reads it. */
    public static JSONObject employeeRow(JSONObject e) throws JSONException {
        JSONObject r = new JSONObject(e.toString());
        for (int n = 1; n <= 3; n++) r.put("pembagian" + n + "_nama", e.isNull("pembagian" + n + "_id") ? JSONObject.NULL : pembagianName(n, e.get("pembagian" + n + "_id")));
        return r;
    }

    /** A scan as the app's Attendance reads it: the scan, its employee and its device. */
    public static JSONObject scanRow(JSONObject s) throws JSONException {
        JSONObject e = employee(s.getInt("account_id"), s.getString("pin")), d = find("device", "cloud_id", s.optString("cloud_id"));
        JSONObject r = new JSONObject(s.toString());
        r.put("emp_pin", s.getString("pin")).put("created_at", s.getString("date_time"));
        r.put("emp_id", e == null ? 0 : e.getInt("emp_id")).put("full_name", e == null ? JSONObject.NULL : e.getString("full_name"));
        for (int n = 1; n <= 3; n++) r.put("pembagian" + n + "_id", e == null ? JSONObject.NULL : e.opt("pembagian" + n + "_id"));
        r.put("device_name", d == null ? "GPS" : d.getString("device_name"));
        String photo = s.optString("photo");
        r.put("photo_ori", photo.isEmpty() ? "" : urlImage() + "attlog/ori_" + photo);
        r.put("photo_150", photo.isEmpty() ? "" : urlImage() + "attlog/150_" + photo);
        return r;
    }

    /** A permit as the app's Permit reads it: the permit, its employee, the names of its ids and data, its request (an employee's C2 keeps its own). */
    public static JSONObject permitRow(JSONObject p) throws JSONException {
        JSONObject r = employeeRow(find("employees", "pegawai_id", p.get("pegawai_id")));
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            r.put(k, p.get(k));
        }
        JSONObject type = find("jns_izin", "izin_jenis_id", p.get("izin_jenis_id")), kat = find("kategori_izin", "kat_izin_id", p.opt("kat_izin_id"));
        r.put("izin_jenis_name", type == null ? "-" : type.getString("izin_jenis_name"));
        r.put("kat_izin_nama", kat == null ? "-" : kat.getString("kat_izin_nama"));
        r.put("calculate_status", p.optString("izin_status"));
        if (!p.has("data")) r.put("data", new JSONObject(p, StubServer.REQUEST).toString());
        for (int n = 1; n <= 3; n++) r.put("pembagian" + n, r.opt("pembagian" + n + "_nama"));
        r.remove("password");
        return r;
    }
}
