package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the backend's real-time servers (see StubServer), on 127.0.0.1.
 * Port 7017: Socket.IO (Engine.IO 3, as socket.io-client 1.x speaks it) where admins and employees
 * exchange event "MSG_2017", payload UtilHelper.encodeData of {trans_id, from (ADM, EMP, SYS),
 * from_id, to, to_id, cmd_type, data (JSON text), respon, created_at}. Each message is
 * acknowledged when the sender waits for it, stored in Store messages (ess/log_socket) with the
 * sender's name as full_name, and relayed to every client: the apps keep what is addressed to them,
 * and the sender's echo clears its offline queue. Besides:
 * C99 request (from SYS, empty data): answered to its sender alone with a C99 holding the fresh
 * company (to ADM) or employee (to EMP) data, not stored or relayed.
 * C1 from an admin: the employee's login approval (respon 1 allowed, else declined); it settles
 * the employee's pending C1 requests to every admin.
 * C2 from an employee: a pending permit for each date of data.izin_tgl, keeping data (approval/list data_permit).
 * C2 from an admin: respon 1 approves those permits, anything else drops them.
 * C3 from an employee: a GPS scan in attlog (picture in data.photo, Base64, kept in memory), answered
 * with a C3 to the employee. C6: a line of the admin log (Store admin_log).
 * Port 1337: the Sails server. Event "get" {url}: GET /user/send?to=..&text=.. stores the message
 * and emits it as "news" to the Sails clients; / gives the messages sent so far (kept in memory);
 * other paths 404; the ack is {statusCode, body}.
 */
public class Sockets {
    static SocketIOServer io, sails;
    static List<Object> news = new CopyOnWriteArrayList<>();

    static void start() {
        io = new SocketIOServer(config(7017));
        io.addEventListener("MSG_2017", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String payload, AckRequest ack) throws Exception {
                JSONObject m = new JSONObject(Store.decode(payload));
                List<JSONObject> out;
                synchronized (Store.class) {
                    out = handle(m);
                }
                if (ack.isAckRequested()) ack.sendAckData(m.optString("trans_id"));
                boolean c99 = "C99".equals(m.optString("cmd_type"));
                if (!c99) io.getBroadcastOperations().sendEvent("MSG_2017", payload);
                for (JSONObject o : out) {
                    if (c99) client.sendEvent("MSG_2017", Store.encode(o.toString()));
                    else io.getBroadcastOperations().sendEvent("MSG_2017", Store.encode(o.toString()));
                }
            }
        });
        io.start();

        sails = new SocketIOServer(config(1337));
        sails.addEventListener("get", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map req, AckRequest ack) throws Exception {
                String url = req.get("url") == null ? "/" : req.get("url").toString();
                String path = url.split("\\?")[0];
                Map<String, Object> answer = new LinkedHashMap<>(), q = new LinkedHashMap<>();
                for (String kv : url.contains("?") ? url.substring(url.indexOf('?') + 1).split("&") : new String[0])
                    q.put(kv.split("=", 2)[0], URLDecoder.decode(kv.contains("=") ? kv.split("=", 2)[1] : "", "UTF-8").replaceAll("^'|'$", ""));
                if (path.equals("/user/send")) {
                    q.put("created_at", Store.now());
                    news.add(q);
                    sails.getBroadcastOperations().sendEvent("news", q);
                }
                answer.put("statusCode", path.equals("/user/send") || path.equals("/") ? 200 : 404);
                answer.put("body", path.equals("/user/send") ? q : path.equals("/") ? news : "Not Found");
                if (ack.isAckRequested()) ack.sendAckData(answer);
            }
        });
        sails.start();
    }

    static Configuration config(int port) {
        Configuration c = new Configuration();
        c.setHostname(StubServer.HOST);
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        return c;
    }

    static JSONObject who(String side, Object id) throws JSONException {
        return "ADM".equals(side) ? Store.find("users", "user_id", id) : "EMP".equals(side) ? Store.find("employees", "emp_id", id) : null;
    }

    /** A message from the server, with a trans_id in the app's shape (the company's vkey around it). */
    static JSONObject message(JSONObject to, String side, String cmd, Object data) throws JSONException {
        String vkey = StubServer.account(to.getInt("account_id")).getString("vkey");
        String id = vkey.substring(0, 4) + UUID.randomUUID().toString().replace("-", "") + new SimpleDateFormat("HHmmss").format(new java.util.Date()) + vkey.substring(vkey.length() - 4);
        return new JSONObject().put("trans_id", id).put("from", "SYS").put("from_id", "0").put("to", side).put("to_id", String.valueOf(to.get("EMP".equals(side) ? "emp_id" : "user_id")))
                .put("cmd_type", cmd).put("data", data).put("respon", "1").put("created_at", Store.now());
    }

    /** Stores and acts on one message; gives the messages the server sends back. */
    static List<JSONObject> handle(JSONObject m) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String cmd = m.optString("cmd_type"), from = m.optString("from");
        JSONObject sender = who(from, m.opt("from_id")), target = who(m.optString("to"), m.opt("to_id"));
        if (cmd.equals("C99")) {
            if (target != null) out.add(message(target, m.optString("to"), "C99", "ADM".equals(m.optString("to"))
                    ? StubServer.companyData(target.getInt("account_id"), true) : StubServer.employeeData(target, true)));
            return out;
        }
        if (m.optString("created_at").isEmpty()) m.put("created_at", Store.now());
        if (sender != null) m.put("full_name", sender.optString("ADM".equals(from) ? "name" : "full_name"));
        Store.list("messages").put(m.put("answered", 0));
        JSONObject data = m.optString("data").startsWith("{") ? new JSONObject(m.optString("data")) : new JSONObject();
        if (cmd.equals("C1") && "ADM".equals(from) && target != null) {
            target.put("login_approval", m.optString("respon")).put("login_approved_by", m.optString("from_id")).put("login_approved_at", Store.now());
            settle(target.getInt("emp_id"), "C1", null);
        }
        if (cmd.equals("C2") && "EMP".equals(from) && sender != null && "0".equals(m.optString("respon")) && data.has("izin_tgl")) {
            for (String day : data.getString("izin_tgl").split(",")) {
                if (StubServer.permit(sender.opt("pegawai_id"), day.trim(), data.opt("izin_jenis_id")) != null) continue;
                Store.list("permits").put(StubServer.newPermit(data, sender.get("pegawai_id"), day.trim(), m.getString("created_at")).put("approval_from", "1")
                        .put("trans_id", m.optString("trans_id")).put("data", m.optString("data")));
            }
        }
        if (cmd.equals("C2") && "ADM".equals(from) && target != null && data.has("izin_tgl")) {
            for (String day : data.getString("izin_tgl").split(",")) {
                JSONObject p = StubServer.permit(target.opt("pegawai_id"), day.trim(), data.opt("izin_jenis_id"));
                if (p != null && "1".equals(m.optString("respon"))) {
                    if (p.optInt("izin_status") != 1) StubServer.approve(p);
                } else if (p != null) StubServer.dropPermit(p);
                settle(target.getInt("emp_id"), "C2", new JSONObject().put("izin_tgl", day.trim()).put("izin_jenis_id", data.opt("izin_jenis_id")));
            }
        }
        if (cmd.equals("C3") && "EMP".equals(from) && sender != null) {
            String t = data.optString("date_time"), photo = "";
            if (!data.optString("photo").isEmpty()) {
                photo = "gps_" + Store.list("attlog").length() + ".jpg";
                Store.uploads.put(photo, Base64.getMimeDecoder().decode(data.getString("photo")));
            }
            Store.list("attlog").put(new JSONObject().put("account_id", sender.getInt("account_id")).put("pin", sender.getString("emp_pin"))
                    .put("date_time", t.matches("\\d{14}") ? t.replaceAll("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3 $4:$5:$6") : Store.now())
                    .put("log_type", data.optInt("log_type")).put("verify_type", data.optInt("verify_type", 9)).put("cloud_id", "").put("photo", photo)
                    .put("latitude", data.optString("latitude")).put("longitude", data.optString("longitude")).put("note", data.optString("note")));
            data.remove("photo");
            JSONObject answer = message(sender, "EMP", "C3", data.toString());
            Store.list("messages").put(new JSONObject(answer.toString()).put("answered", 0));
            out.add(answer);
        }
        if (cmd.equals("C6") && sender != null)
            Store.list("admin_log").put(new JSONObject().put("account_id", sender.getInt("account_id")).put("user_id", sender.getInt("user_id")).put("log", m.optString("data")).put("created_at", m.getString("created_at")));
        return out;
    }

    /** Marks the employee's pending requests cmd answered (for C2 only those of the permit's type and date). */
    static void settle(int empId, String cmd, JSONObject permit) throws JSONException {
        JSONArray a = Store.list("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            if (!"EMP".equals(x.optString("from")) || !x.optString("from_id").equals(String.valueOf(empId)) || !cmd.equals(x.optString("cmd_type"))) continue;
            JSONObject d = x.optString("data").startsWith("{") ? new JSONObject(x.optString("data")) : new JSONObject();
            if (permit == null || (d.optString("izin_jenis_id").equals(permit.optString("izin_jenis_id")) && ("," + d.optString("izin_tgl").replace(" ", "") + ",").contains("," + permit.optString("izin_tgl") + ",")))
                x.put("answered", 1);
        }
    }
}
