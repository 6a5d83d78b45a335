package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stands for the app's backend, which can't be had: a small server written from the app's calls.
 * Requests come as the app sends them (POST bodies in UtilHelper.encodeData's format; showroom is
 * a GET) and answers are plain JSON, shaped as the app reads them. State is Store.db, loaded from
 * stubs/server/seed.json (system property stub.seed) and changed in memory by the app's writes.
 * Listens on 127.0.0.1 only: HTTP 8017 (/m_api/ the API, /guide/ help pages, /upload/ the
 * pictures of stubs/server/upload), Socket.IO 7017 and the Sails Socket.IO 1337 (see Sockets).
 * start() brings all up and returns once listening (nothing happens when port 8017 is already
 * taken, e.g. by an earlier start); main does the same and blocks.
 * Paths not known here go to Reports.handle (attendance and reports).
 * Rules: lists take account_id, search (substring of the row's names), filter ([{value, column,
 * type}], "" for none; type date matches the start of the value) and paging by start and limit;
 * a permit is found by pegawai_id, izin_tgl and izin_jenis_id; private leave (90) uses up the
 * employee's leave quota when approved; failures answer success false with the code the app reads.
 */
public class StubServer {
    static final String HOST = "127.0.0.1";

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public static synchronized void start() throws Exception {
        try (ServerSocket probe = new ServerSocket(8017, 1, InetAddress.getByName(HOST))) {
            probe.close();
        } catch (BindException e) {
            return;
        }
        Store.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 8017), 0);
        http.createContext("/m_api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath().substring(7).replaceAll("/+$", "");
                String answer;
                try {
                    String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    JSONObject body = new JSONObject(raw.isEmpty() ? "{}" : raw.startsWith("FIN") ? Store.decode(raw) : raw);
                    synchronized (Store.class) {
                        JSONObject a = api(path, body);
                        if (a == null) a = Reports.handle(path, body);
                        answer = a == null ? null : a.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = "{\"success\":false,\"msg\":" + JSONObject.quote(e.toString()) + "}";
                }
                send(ex, answer == null ? 404 : 200, "application/json", (answer == null ? "{\"success\":false,\"msg\":\"unknown path\"}" : answer).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/guide/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String[] p = ex.getRequestURI().getPath().split("/");
                String topic = p.length > 2 ? p[2].replace('_', ' ') : "guide";
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Guide: " + topic + "</h1><p>Language: " + (p.length > 3 ? p[3] : "en")
                        + "</p><p>This page explains the " + topic + " screen.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // employee/150_x.png, logo/ori_x.png and attlog/ori_x.jpg all show picture x
                String path = ex.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^(150_|ori_)", "");
                byte[] bytes = Store.uploads.get(name);
                Path file = Store.seedPath().toAbsolutePath().getParent().resolve("upload").resolve(name);
                if (bytes == null && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
                if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
            }
        });
        http.start();
        Sockets.start();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    static JSONObject fail(int code) throws JSONException {
        return new JSONObject().put("success", false).put("code", code);
    }

    /** The rows that pass the request's filter and search (over the keys named). */
    static List<JSONObject> select(List<JSONObject> rows, JSONObject b, String... searchKeys) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray filter = b.optJSONArray("filter");
        String search = b.optString("search").trim().toLowerCase();
        next:
        for (JSONObject row : rows) {
            for (int i = 0; filter != null && i < filter.length(); i++) {
                JSONObject f = filter.getJSONObject(i);
                String v = f.optString("value"), have = row.optString(f.optString("column"));
                if (!v.isEmpty() && !("date".equals(f.optString("type")) ? have.startsWith(v) : ("," + v + ",").contains("," + have + ","))) continue next;
            }
            boolean found = search.isEmpty();
            for (String k : searchKeys) found |= row.optString(k).toLowerCase().contains(search);
            if (found) r.add(row);
        }
        return r;
    }

    /** {data: the page of rows asked by start and limit, total}. */
    static JSONObject page(List<JSONObject> rows, JSONObject b, String dataKey, String totalKey) throws JSONException {
        int start = b.optInt("start", 0), limit = b.optInt("limit", 0);
        JSONArray data = new JSONArray();
        for (int i = start; i < rows.size() && (limit <= 0 || i < start + limit); i++) data.put(rows.get(i));
        return ok().put(dataKey, data).put(totalKey, rows.size());
    }

    static JSONObject account(int id) throws JSONException {
        return Store.find("accounts", "account_id", id);
    }

    static JSONObject userRow(JSONObject u) throws JSONException {
        JSONObject r = new JSONObject(u.toString());
        r.remove("password");
        r.remove("in_use");
        for (int n = 1; n <= 3; n++) {
            JSONArray a = new JSONArray();
            for (String id : u.optString("pembagian" + n).split(","))
                if (Store.pembagianName(n, id) != null) a.put(new JSONObject().put("pembagian" + n + "_id", Integer.parseInt(id)).put("pembagian" + n + "_nama", Store.pembagianName(n, id)));
            r.put("pembagian" + n, a.toString());
        }
        JSONArray devices = new JSONArray();
        for (String id : u.optString("user_device").split(","))
            if (Store.find("device", "cloud_id", id) != null) devices.put(deviceRow(Store.find("device", "cloud_id", id)));
        return r.put("user_device", devices.toString());
    }

    static JSONObject deviceRow(JSONObject d) throws JSONException {
        JSONObject tz = Store.find("timezone", "timezone_id", d.opt("timezone_id"));
        return new JSONObject(d.toString()).put("timezone_name", tz == null ? "-" : tz.getString("name")).put("timezone_code", tz == null ? "" : tz.getString("code"));
    }

    /** The company's rows of list (employees, device or users) as the app reads them. */
    static List<JSONObject> rowsOf(String list, int acc) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : Store.rows(list, acc)) r.add(list.equals("employees") ? Store.employeeRow(x) : list.equals("device") ? deviceRow(x) : userRow(x));
        return r;
    }

    /** What an admin's app keeps of its company: login's answer, or C99's data when c99 (its own key names and shapes). */
    static JSONObject companyData(int acc, boolean c99) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"setting", "timezone", "pembagian1", "pembagian2", "pembagian3", "jns_izin", "cuti_normatif"}) r.put(k, Store.list(k));
        r.put(c99 ? "kat_izin" : "kategori_izin", Store.list("kategori_izin"));
        r.put("device", new JSONArray(rowsOf("device", acc)));
        r.put("account", c99 ? new JSONArray().put(account(acc)) : account(acc));
        r.put("account_setting", c99 ? Store.list("account_setting").get(0) : Store.list("account_setting"));
        return r.put("service_type", c99 ? Store.list("service_type").get(0) : Store.list("service_type"));
    }

    /** What an employee's app keeps: ess/login's answer, or C99's data when c99. */
    static JSONObject employeeData(JSONObject e, boolean c99) throws JSONException {
        JSONObject r = new JSONObject().put("employee", Store.employeeRow(e)).put("account", account(e.getInt("account_id")));
        JSONArray admins = new JSONArray();
        for (JSONObject u : Store.rows("users", e.getInt("account_id")))
            if (u.getInt("status") == 1) admins.put(new JSONObject().put("user_id", u.getInt("user_id")).put("name", u.getString("name")));
        r.put("admin", admins).put("jns_izin", Store.list("jns_izin")).put(c99 ? "kat_izin" : "kategori_izin", Store.list("kategori_izin"));
        r.put("cuti_normatif", Store.list("cuti_normatif")).put("m_setting", Store.list("setting"));
        return r.put("account_setting", c99 ? Store.list("account_setting").get(0) : Store.list("account_setting"));
    }

    /** A company user (privilege 99 the owner, 1 an admin), classifications and devices from src ("" when absent). */
    static void addUser(int acc, String name, String email, String password, int privilege, JSONObject src) throws JSONException {
        Store.list("users").put(new JSONObject().put("user_id", Store.nextId("users", "user_id")).put("account_id", acc).put("name", name).put("email", email)
                .put("password", password).put("privilege", privilege).put("status", 1).put("online", 0).put("in_use", "").put("pembagian1", src.optString("pembagian1"))
                .put("pembagian2", src.optString("pembagian2")).put("pembagian3", src.optString("pembagian3")).put("user_device", src.optString("user_device")).put("created_at", Store.now()));
    }

    static void addDevice(int acc, String cloudId, String name, int timezoneId, int showroomId, int lock) throws JSONException {
        Store.list("device").put(new JSONObject().put("cloud_id", cloudId).put("account_id", acc).put("device_name", name).put("timezone_id", timezoneId)
                .put("showroom_id", showroomId).put("online", 0).put("lock_device", lock).put("lastactivity", "").put("created_at", Store.now()));
    }

    /** A permit's request fields. */
    static final String[] REQUEST = {"izin_urutan", "izin_jenis_id", "kat_izin_id", "izin_catatan", "izin_tinggal_t1", "izin_tinggal_t2", "cuti_n_id", "izin_ket_lain",
            "izin_noscan_time", "ket_status"};

    /** A pending permit of one employee and date, the request's fields taken from src ("" when absent). */
    static JSONObject newPermit(JSONObject src, Object pegawaiId, String date, Object requestedAt) throws JSONException {
        JSONObject p = new JSONObject();
        for (String k : REQUEST) p.put(k, src.opt(k) == null ? "" : src.get(k));
        return p.put("pegawai_id", pegawaiId).put("izin_tgl", date).put("izin_tgl_pengajuan", requestedAt).put("izin_status", 0);
    }

    static JSONObject permit(Object pegawaiId, String date, Object type) throws JSONException {
        JSONArray a = Store.list("permits");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            if (p.optString("pegawai_id").equals(String.valueOf(pegawaiId)) && p.optString("izin_tgl").equals(date) && p.optString("izin_jenis_id").equals(String.valueOf(type))) return p;
        }
        return null;
    }

    /** Marks a permit approved; private leave (90) takes one day of the quota, false when none is left. */
    static boolean approve(JSONObject p) throws JSONException {
        JSONObject e = Store.find("employees", "pegawai_id", p.get("pegawai_id"));
        if (p.optInt("izin_jenis_id") == 90) {
            int taken = Integer.parseInt(e.optString("jatah_c_ambil_jml", "0"));
            if (taken >= Integer.parseInt(e.optString("jatah_c_hak_jml", "0"))) return false;
            e.put("jatah_c_ambil_jml", String.valueOf(taken + 1));
        }
        p.put("izin_status", 1);
        return true;
    }

    static void dropPermit(JSONObject p) throws JSONException {
        JSONObject e = Store.find("employees", "pegawai_id", p.get("pegawai_id"));
        if (p.optInt("izin_jenis_id") == 90 && p.optInt("izin_status") == 1)
            e.put("jatah_c_ambil_jml", String.valueOf(Integer.parseInt(e.optString("jatah_c_ambil_jml", "1")) - 1));
        Store.remove("permits", p);
    }

    static List<JSONObject> permitRows(int acc, String date, Integer status) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = Store.list("permits");
        for (int i = 0; i < a.length(); i++) {
            if (Store.find("employees", "pegawai_id", a.getJSONObject(i).get("pegawai_id")) == null) continue;
            JSONObject p = Store.permitRow(a.getJSONObject(i));
            if (p.getInt("account_id") == acc && (date == null || p.getString("izin_tgl").equals(date)) && (status == null || p.optInt("izin_status") == status)) r.add(p);
        }
        return r;
    }

    static String newId(String list, String key, String prefix, int digits) throws JSONException {
        Random rnd = new Random();
        String id;
        do id = prefix + String.valueOf((long) (Math.pow(10, digits - 1) * (1 + 9 * rnd.nextDouble()))); while (Store.find(list, key, id) != null);
        return id;
    }

    static JSONObject api(String path, JSONObject b) throws Exception {
        int acc = b.optInt("account_id", 1);
        JSONObject u, e, d, a, p;
        switch (path) {
            case "login":
                u = Store.find("users", "email", b.optString("email"));
                if (u == null || !u.getString("password").equals(b.optString("password"))) return fail(1);
                if (u.getInt("status") != 1) return fail(3);
                if (!u.optString("in_use").isEmpty() && !u.optString("in_use").equals(b.optString("android_id"))) return fail(2);
                u.put("online", 1);
                return companyData(u.getInt("account_id"), false).put("success", true).put("user", userRow(u));
            case "ess/login":
                e = Store.find("employees", "emp_id_apk", b.optString("emp_id_apk"));
                if (e == null || b.optString("emp_id_apk").isEmpty() || e.optInt("status_apk") != 1) return new JSONObject().put("success", false);
                e.put("android_id", b.optString("android_id"));
                return employeeData(e, false).put("success", true);
            case "forgot_password":
                u = Store.find("users", "email", b.optString("email"));
                if (u == null) return fail(1);
                u.put("reset_requested_at", Store.now());
                return ok();
            case "showroom":
                return ok().put("data", Store.list("showroom"));
            case "check_cloud_id":
                return Store.find("machines", "cloud_id", b.optString("cloud_id")) != null && Store.find("device", "cloud_id", b.optString("cloud_id")) == null ? ok() : fail(1);
            case "register": {
                JSONObject msg = new JSONObject();
                for (String k : new String[]{"cloud_id", "email", "password", "company"}) if (b.optString(k).isEmpty()) msg.put(k, "required");
                if (Store.find("users", "email", b.optString("email")) != null) msg.put("email", "has already been taken");
                if (Store.find("machines", "cloud_id", b.optString("cloud_id")) == null || Store.find("device", "cloud_id", b.optString("cloud_id")) != null) msg.put("cloud_id", "not valid");
                if (msg.length() > 0) return new JSONObject().put("success", false).put("msg", msg);
                JSONObject showroom = Store.find("showroom", "name", b.optString("showroom"));
                if (showroom == null) showroom = Store.find("showroom", "showroom_id", b.optString("showroom"));
                acc = Store.nextId("accounts", "account_id");
                Store.list("accounts").put(new JSONObject().put("account_id", acc).put("company_name", b.getString("company")).put("vkey", newId("accounts", "vkey", "EZ", 6))
                        .put("vkey_status", 0).put("company_logo", "logo.png").put("email", b.getString("email")).put("telp", b.optString("telp")).put("address", b.optString("address"))
                        .put("showroom_id", showroom == null ? 0 : showroom.getInt("showroom_id")).put("created_at", Store.now()));
                addUser(acc, b.getString("company"), b.getString("email"), b.getString("password"), 99, new JSONObject());
                addDevice(acc, b.getString("cloud_id"), b.getString("cloud_id"), 1, showroom == null ? 0 : showroom.getInt("showroom_id"), 0);
                return ok();
            }
            case "check_version_code":
                return ok().put("data", new JSONObject().put("version_code", Store.db.getInt("version_code")));
            case "ess/log_socket":
                return logSocket(b);

            case "device/list":
                return page(select(rowsOf("device", acc), b, "device_name", "cloud_id"), b, "data", "total").put("data_server", Store.list("server"));
            case "device/combobox":
                return ok().put("data", new JSONArray(rowsOf("device", acc)));
            case "device/add":
                if (Store.find("machines", "cloud_id", b.optString("cloud_id")) == null) return fail(1);
                if (Store.find("device", "cloud_id", b.optString("cloud_id")) != null) return fail(2);
                if (Store.rows("device", acc).size() >= Store.list("service_type").getJSONObject(0).getInt("device_limit")) return fail(0);
                addDevice(acc, b.getString("cloud_id"), b.optString("device_name"), b.optInt("timezone_id", 1), b.optInt("showroom_id"), b.optInt("lock_device"));
                return ok();
            case "device/edit":
            case "device/delete":
            case "device/sync_time":
                d = Store.find("device", "cloud_id", b.optString("cloud_id"));
                if (d == null || d.getInt("account_id") != acc) return fail(0);
                if (path.equals("device/delete")) Store.remove("device", d);
                else if (path.equals("device/sync_time")) Store.list("sync_time").put(new JSONObject().put("cloud_id", d.getString("cloud_id")).put("requested_at", Store.now()));
                else {
                    d.put("device_name", b.optString("device_name", d.getString("device_name"))).put("lock_device", b.optInt("lock_device", d.getInt("lock_device")));
                    if (b.optInt("timezone_id") != 0) d.put("timezone_id", b.getInt("timezone_id"));
                }
                return ok();

            case "user/list":
                return page(select(rowsOf("users", acc), b, "name", "email"), b, "data", "total");
            case "user/add":
                if (Store.rows("users", acc).size() >= Store.list("service_type").getJSONObject(0).getInt("user_limit")) return fail(0);
                if (b.optString("email").isEmpty() || Store.find("users", "email", b.optString("email")) != null) return fail(1);
                addUser(acc, b.optString("name"), b.getString("email"), b.optString("password", "123456"), 1, b);
                return ok();
            case "user/edit":
            case "user/delete":
                u = Store.find("users", "user_id", b.optString("user_id"));
                if (u == null) return fail(0);
                if (path.equals("user/delete")) Store.remove("users", u);
                else for (String k : new String[]{"name", "status", "pembagian1", "pembagian2", "pembagian3", "user_device", "password"}) if (b.has(k)) u.put(k, b.get(k));
                return ok();

            case "employee/list":
                return page(select(rowsOf("employees", acc), b, "full_name", "emp_pin", "alias", "nip"), b, "data", "total");
            case "employee/combobox":
                return ok().put("data", new JSONArray(rowsOf("employees", acc)));
            case "employee/detail":
            case "employee/edit":
            case "employee/delete":
                e = Store.find("employees", "emp_id", b.optString("emp_id"));
                if (e == null || e.getInt("account_id") != acc) return fail(1);
                if (path.equals("employee/detail")) return ok().put("data", Store.employeeRow(e));
                if (path.equals("employee/delete")) {
                    Store.remove("employees", e);
                    return ok();
                }
                if (b.optInt("status_apk", e.getInt("status_apk")) == 1 && e.getInt("status_apk") != 1) {
                    int on = 0;
                    for (JSONObject x : Store.rows("employees", acc)) on += x.getInt("status_apk") == 1 ? 1 : 0;
                    if (on >= Store.list("service_type").getJSONObject(0).getInt("apk_emp_limit")) return fail(0);
                }
                if (b.has("status")) e.put("employement_status", b.getInt("status"));
                if (b.has("privilege")) e.put("device_privilege", b.getString("privilege"));
                for (String k : new String[]{"alias", "password", "status_apk", "scan_gps"}) if (b.has(k)) e.put(k, b.get(k));
                if (b.has("emp_id_apk"))
                    e.put("emp_id_apk", b.optString("emp_id_apk").isEmpty() ? newId("employees", "emp_id_apk", "EMP", 6) : b.getString("emp_id_apk")).put("android_id", "");
                e.put("updated_at", Store.now());
                return ok().put("data", Store.employeeRow(e));

            case "approval/list": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject x : Store.rows("approvals", acc)) {
                    JSONObject r = new JSONObject(x.toString()), emp = Store.find("employees", "emp_id", x.opt("emp_id")), dev = Store.find("device", "cloud_id", x.opt("cloud_id"));
                    for (int n = 1; n <= 3 && emp != null; n++) r.put("pembagian" + n + "_id", emp.opt("pembagian" + n + "_id"));
                    rows.add(r.put("device_name", dev == null ? x.getString("cloud_id") : dev.getString("device_name")));
                }
                JSONObject r = page(select(permitRows(acc, null, 0), b, "full_name", "emp_pin"), b, "data_permit", "total_permit");
                JSONObject ap = page(select(rows, b, "alias", "original_alias", "emp_pin"), b, "data_approval", "total_approval");
                return r.put("data_approval", ap.get("data_approval")).put("total_approval", ap.get("total_approval"));
            }
            case "approval/add":
            case "approval/edit":
            case "approval/delete":
                a = Store.find("approvals", "emp_approval_id", b.optString("emp_approval_id"));
                if (a == null) return fail(0);
                if (path.equals("approval/add")) {
                    String pin = a.getString("emp_pin");
                    for (int n = 1; Store.employee(acc, pin) != null; n++) pin = String.valueOf(n);
                    int id = Store.nextId("employees", "emp_id");
                    Store.list("employees").put(new JSONObject().put("emp_id", id).put("pegawai_id", id).put("account_id", acc).put("emp_pin", pin).put("nip", "")
                            .put("full_name", b.optString("alias", a.getString("alias"))).put("alias", b.optString("alias", a.getString("alias"))).put("email", "").put("emp_id_apk", "")
                            .put("status_apk", 0).put("android_id", "").put("scan_gps", 0).put("device_privilege", b.optString("device_privilege", a.getString("device_privilege")))
                            .put("password", b.optString("password", a.optString("password"))).put("finger", a.optInt("finger")).put("card", a.optInt("card")).put("face", 0)
                            .put("gender", 0).put("employement_status", 1).put("birth_date", "").put("start_working", Store.date(0)).put("end_working_contract", "")
                            .put("jam_masuk", "08:00").put("jam_pulang", "17:00").put("jatah_c_jml", "12").put("jatah_c_hak_jml", "12").put("jatah_c_ambil_jml", "0")
                            .put("jatah_c_utang_jml", "0").put("pembagian1_id", JSONObject.NULL).put("pembagian2_id", JSONObject.NULL).put("pembagian3_id", JSONObject.NULL)
                            .put("photo", "").put("cloud_id", a.getString("cloud_id")).put("created_at", Store.now()).put("updated_at", Store.now()));
                } else if (path.equals("approval/edit")) {
                    e = Store.find("employees", "emp_id", b.optString("emp_id", a.optString("emp_id")));
                    if (e == null) return fail(0);
                    e.put("alias", b.optString("alias", a.getString("alias"))).put("device_privilege", b.optString("device_privilege", a.getString("device_privilege")))
                            .put("password", b.optString("password", a.optString("password"))).put("updated_at", Store.now());
                }
                Store.remove("approvals", a);
                return ok();

            case "permit/list": {
                JSONObject days = new JSONObject(), r = ok();
                String[] names = {"yesterday", "today", "tomorrow"};
                for (int i = 0; i < 3; i++) {
                    JSONObject pg = page(select(permitRows(acc, Store.date(i - 1), null), b, "full_name", "emp_pin", "alias"), b, "data", "total");
                    days.put(names[i], pg.get("data"));
                    r.put("total_" + names[i], pg.get("total"));
                }
                return r.put("data", new JSONArray().put(days));
            }
            case "permit/get_izin_by_date": {
                JSONArray data = new JSONArray();
                JSONArray all = Store.list("permits");
                for (int i = 0; i < all.length(); i++) {
                    p = all.getJSONObject(i);
                    if (p.optString("pegawai_id").equals(b.optString("pegawai_id")) && p.getString("izin_tgl").compareTo(b.optString("start_date")) >= 0
                            && p.getString("izin_tgl").compareTo(b.optString("end_date")) <= 0) data.put(Store.permitRow(p));
                }
                return ok().put("data", data);
            }
            case "permit/add":
                if (Store.find("employees", "pegawai_id", b.optString("pegawai_id")) == null || b.optString("izin_tgl").isEmpty()) return fail(1);
                if (permit(b.get("pegawai_id"), b.getString("izin_tgl"), b.opt("izin_jenis_id")) != null) return fail(1);
                p = newPermit(b, b.get("pegawai_id"), b.getString("izin_tgl"), b.opt("izin_tgl_pengajuan") == null ? "" : b.get("izin_tgl_pengajuan")).put("approval_from", "0").put("trans_id", "");
                if (b.optInt("izin_status", 1) == 1 && !approve(p)) return fail(2);
                Store.list("permits").put(p);
                return ok();
            case "permit/edit":
            case "permit/delete":
                p = permit(b.opt("pegawai_id"), b.optString("izin_tgl"), b.opt("izin_jenis_id"));
                if (p == null) return fail(0);
                if (path.equals("permit/edit") && p.optInt("izin_status") == 1) return fail(1);
                if (path.equals("permit/edit") && !approve(p)) return fail(2);
                if (path.equals("permit/delete")) dropPermit(p);
                Sockets.settle(Store.find("employees", "pegawai_id", p.get("pegawai_id")).getInt("emp_id"), "C2", p);
                return ok();
        }
        return null;
    }

    /**
     * ess/log_socket {to, to_id[, date]}: for ADM the employees' requests (C1, C2) to that admin not
     * answered yet; for EMP the employee's conversation (C1, C2, C3; its own requests once, the
     * answers to it) on the day of date when given, with its scans of that day and the two before.
     */
    static JSONObject logSocket(JSONObject b) throws JSONException {
        JSONArray data = new JSONArray(), m = Store.list("messages");
        String id = b.optString("to_id"), day = b.optString("date").length() >= 10 ? b.optString("date").substring(0, 10) : "";
        List<String> seen = new ArrayList<>();
        boolean adm = "ADM".equals(b.optString("to"));
        for (int i = 0; i < m.length(); i++) {
            JSONObject x = m.getJSONObject(i);
            if (!x.optString("cmd_type").matches(adm ? "C[12]" : "C[123]") || !x.optString("created_at").startsWith(day)) continue;
            boolean toMe = x.optString("to").equals(b.optString("to")) && x.optString("to_id").equals(id);
            if (adm && toMe && "EMP".equals(x.optString("from")) && "0".equals(x.optString("respon")) && x.optInt("answered") == 0) data.put(x);
            if (!adm && toMe) data.put(x);
            if (!adm && "EMP".equals(x.optString("from")) && x.optString("from_id").equals(id) && "ADM".equals(x.optString("to")) && !seen.contains(x.optString("cmd_type") + x.optString("data"))) {
                seen.add(x.optString("cmd_type") + x.optString("data"));
                data.put(x);
            }
        }
        JSONObject r = ok().put("data", data);
        if (adm) return r;
        JSONArray attlog = new JSONArray(), scans = Store.list("attlog");
        JSONObject e = Store.find("employees", "emp_id", id);
        String last = day.isEmpty() ? Store.date(0) : day, first = LocalDate.parse(last).minusDays(2).toString();
        for (int i = 0; e != null && i < scans.length(); i++) {
            JSONObject s = scans.getJSONObject(i);
            String sd = s.getString("date_time").substring(0, 10);
            if (s.getInt("account_id") == e.getInt("account_id") && s.getString("pin").equals(e.getString("emp_pin")) && sd.compareTo(first) >= 0 && sd.compareTo(last) <= 0) attlog.put(Store.scanRow(s));
        }
        return r.put("attlog", attlog);
    }
}
