package com.zalmedor.hz07.ezcloud;

import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admin's side of a conversation with the employee's app (or the employee's earlier phone): a Peer that sends
 * MSG_2017 messages as an admin and reads the employee's requests among what it received.
 */
public class AdminSocket extends Phone.Peer {
    public AdminSocket() throws Exception {
        super();
    }

    /** Sends cmd from (from, fromId) to (to, toId) with respon and data; createdAt "" lets the server stamp it. */
    public JSONObject send(String from, int fromId, String to, int toId, String cmd, String respon, String data, String createdAt) throws JSONException {
        JSONObject m = new JSONObject().put("trans_id", UtilHelper.encodeTransID("EZCA7K19", "admin-socket" + System.nanoTime()))
                .put("from", from).put("from_id", "" + fromId).put("to", to).put("to_id", "" + toId).put("cmd_type", cmd)
                .put("data", data).put("respon", respon).put("created_at", createdAt);
        socket.emit("MSG_2017", UtilHelper.encodeData(m.toString()));
        return m;
    }

    /** Admin 1 answers the employee: C1 login (data {}) or C2 leave (data: the request's data). */
    public void answer(int empId, String cmd, String respon, String data) throws JSONException {
        send("ADM", 1, "EMP", empId, cmd, respon, data, "");
    }

    /** From the start: the employee signs in with the app ID and admin 1 allows the login. */
    public Phone signIn(String appId, int empId) throws JSONException {
        Phone phone = Phone.signInEmployee(appId);
        answer(empId, "C1", "1", "{}");
        return phone.waitNet();
    }

    /** The data of the latest request cmd the employee sent to the admins. */
    public String requestData(int empId, String cmd) throws Exception {
        for (int wait = 0; wait < 40 && latest(empId, cmd) == null; wait++) Thread.sleep(50);
        if (latest(empId, cmd) == null) throw new AssertionError("no " + cmd + " from employee " + empId);
        return latest(empId, cmd);
    }

    String latest(int empId, String cmd) throws JSONException {
        for (int i = inbox.size() - 1; i >= 0; i--) {
            JSONObject m = inbox.get(i);
            if (m.getString("from").equals("EMP") && m.getString("from_id").equals("" + empId) && m.getString("cmd_type").equals(cmd)) return m.getString("data");
        }
        return null;
    }
}
