/*
 * Robolectric tests of SocketService's message handling, with Phone.Peer standing in the socket's
 * other end. message builds MSG_2017-shaped messages. validations records the local broadcasts the
 * service sends, and notification finds a posted notification by its text. The tests cover the C99
 * answer updating company details, the employee following the admin's C0, C1 and C2 answers, admin
 * notifications for requests, and the timer resending queued messages. Tests that change the Store
 * restore it in finally.
 */
package com.zalmedor.hz07.ezcloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.activity.ApprovalActivity;
import com.zalmedor.hz07.ezcloud.activity.NotificationActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilDB;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    /** A MSG_2017 message in the apps' shape, with a trans_id of its own in the seed company's key. */
    static JSONObject message(String from, String fromId, String to, String toId, String cmd, Object data, String respon) throws Exception {
        // A fresh UUID encoded with the company key gives each message its own trans_id. data is
        // stored as a string, so a JSONObject payload arrives as JSON text.
        return new JSONObject().put("trans_id", UtilHelper.encodeTransID("EZCA7K19", UUID.randomUUID().toString())).put("from", from).put("from_id", fromId)
                .put("to", to).put("to_id", toId).put("cmd_type", cmd).put("data", data.toString()).put("respon", respon).put("created_at", UtilHelper.getDateTime());
    }

    static List<Integer> validations(Phone phone, String action, final String extra) {
        final List<Integer> got = new ArrayList<>();
        // The receiver stays registered for the rest of the test. The returned list grows as
        // broadcasts arrive, with -1 for a missing extra.
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getIntExtra(extra, -1));
            }
        }, new IntentFilter(action));
        return got;
    }

    /** The content intent of the status-bar notification whose text is text; it must be on channel "1", which must exist. */
    static Intent notification(Phone phone, String text) {
        NotificationManager manager = phone.app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("1"));
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null" instead of throwing, so such
            // notifications are skipped.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                assertEquals("1", n.getChannelId());
                // The saved Intent behind the PendingIntent is what tapping the notification would
                // start.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void serviceAsksForC99OnConnectAndItsAnswerReachesCompanyDetailsAndTheConnectionIcon() throws Exception {
        StubServer.start();
        JSONObject account = Store.find("accounts", "account_id", 1);
        // The server's threads read the same Store, so the seed account is changed under its lock.
        synchronized (Store.class) { account.put("vkey_status", 0); }
        try {
            Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
            SharedPreferences company = phone.app.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
            // The company preferences hold the account encoded. They are decoded to read
            // vkey_status.
            assertEquals(0, new JSONObject(UtilHelper.decodeData(company.getString("company", ""))).getInt("vkey_status"));
            assertEquals("", company.getString("last_activity_personnel", null));
            // the personnel machine comes online; the admin leaves the dashboard (update screen) and comes back
            synchronized (Store.class) { account.put("vkey_status", 1); }
            // The receiver is registered before the screen changes, so the broadcast from the new
            // C99 answer is not missed.
            List<Integer> respon = validations(phone, "Action", "respon");
            phone.next();
            // Coming back to the dashboard makes the service ask C99 again. That answer sends
            // respon 1 and updates the company details and last activity.
            phone.back().waitNet();
            assertEquals("[1]", respon.toString());
            assertEquals(1, new JSONObject(UtilHelper.decodeData(company.getString("company", ""))).getInt("vkey_status"));
            assertTrue(company.getString("last_activity_personnel", "").startsWith(UtilHelper.getDate()));
        } finally {
            // The seed value is put back even when an assertion failed.
            synchronized (Store.class) { account.put("vkey_status", 1); }
        }
    }

    @Test
    public void employeeSideFollowsTheAdminsAnswers() throws Exception {
        Phone.Peer admin = new Phone.Peer();
        Phone phone = Phone.signInEmployee("EMP002");
        // The phone's ANDROID_ID is set, so a C0 naming it counts as this phone and a C0 naming
        // another id does not.
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-emp2");
        List<Integer> validate = validations(phone, "Validation", "validate");
        // The peer waits for the login request the employee's sign-in sent to admin 1.
        JSONObject request = admin.receive("cmd_type", "C1", "to", "ADM", "to_id", "1", "from_id", "2");
        assertEquals("2", request.getString("from_id"));

        // Approving the request with respon "1" sends validate 1.
        admin.send(message("ADM", "1", "EMP", "2", "C1", request, "1"));
        phone.waitNet();
        assertEquals("[1]", validate.toString());
        JSONObject permit = new JSONObject().put("izin_tgl", "2031-01-02").put("izin_jenis_id", "10").put("kat_izin_id", "1").put("izin_catatan", "family");
        admin.send(message("ADM", "1", "EMP", "2", "C2", permit, "1"));
        // This C0 names this phone's id, so the employee stays signed in.
        admin.send(message("ADM", "1", "EMP", "2", "C0", "{}", "0").put("android_id", "phone-emp2"));
        phone.waitNet();
        SharedPreferences employee = phone.app.getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
        assertTrue(phone.app.getSharedPreferences("EmployeePermits", Context.MODE_PRIVATE).getString("permit_list", "").contains("2031-01-02"));
        assertEquals(2, employee.getInt("emp_id", 0));

        // A C0 naming another phone sends validate 100 and removes emp_id from EmployeeDetails,
        // which signs this phone's employee out.
        admin.send(message("ADM", "1", "EMP", "2", "C0", "{}", "0").put("android_id", "another-phone"));
        phone.waitNet();
        assertEquals("[1, 100]", validate.toString());
        assertFalse(employee.contains("emp_id"));
        admin.close();
    }

    @Test
    public void declinedLoginLogsOnlyThatEmployeeOut() throws Exception {
        Phone.Peer admin = new Phone.Peer();
        Phone phone = Phone.signInEmployee("EMP002");
        List<Integer> validate = validations(phone, "Validation", "validate");
        JSONObject request = admin.receive("cmd_type", "C1", "to", "ADM", "to_id", "1", "from_id", "2");
        // An answer addressed to employee 5 is ignored on employee 2's phone, so no broadcast is
        // sent.
        admin.send(message("ADM", "1", "EMP", "5", "C1", request, "2"));
        phone.waitNet();
        assertEquals("[]", validate.toString());

        // The same decline addressed to employee 2 sends validate 100, signs that employee out and
        // posts a notification.
        admin.send(message("ADM", "1", "EMP", "2", "C1", request, "2"));
        phone.waitNet();
        assertEquals("[100]", validate.toString());
        assertFalse(phone.app.getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE).contains("emp_id"));
        notification(phone, "Your access was declined");
        admin.close();
    }

    @Test
    public void requestsForTheAdminPostNotificationsThatOpenTheirScreens() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123").skipStarted();
        Phone.Peer employee = new Phone.Peer();
        // full_name is set both inside data and at the top level of the message.
        employee.send(message("EMP", "5", "ADM", "1", "C1", new JSONObject().put("full_name", "Rudi Hartono").put("date_time", UtilHelper.getDateTime()), "0").put("full_name", "Rudi Hartono"));
        phone.waitNet();
        Intent open = notification(phone, "Login Request");
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        phone.open(open, -1);
        assertTrue(phone.texts(), phone.texts().contains("Allow Rudi Hartono to log in?"));
        phone.tap("Yes");
        // The admin's Yes goes to employee 5 as a C1 answer from admin 1 with respon "1".
        JSONObject answer = employee.receive("cmd_type", "C1", "to", "EMP", "to_id", "5");
        assertEquals("1", answer.getString("respon"));
        assertEquals("1", answer.getString("from_id"));

        JSONObject permit = new JSONObject().put("izin_tgl", "2031-01-03").put("izin_jenis_id", "10").put("kat_izin_id", "1").put("izin_catatan", "family").put("full_name", "Rudi Hartono");
        employee.send(message("EMP", "5", "ADM", "1", "C2", permit, "0").put("full_name", "Rudi Hartono"));
        phone.waitNet();
        open = notification(phone, "Permit Request");
        assertEquals(ApprovalActivity.class.getName(), open.getComponent().getClassName());
        // The notification's data extra is the whole message, and its data field is JSON text in
        // turn, so it is parsed twice.
        assertEquals("2031-01-03", new JSONObject(new JSONObject(open.getStringExtra("data")).getString("data")).getString("izin_tgl"));
        employee.send(message("ADM", "1", "EMP", "5", "C2", permit, "2"));
        employee.close();
    }

    @Test
    public void eachRequestNotificationOpensItsOwnRequest() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123").skipStarted();
        Phone.Peer employee = new Phone.Peer();
        List<String> sent = new ArrayList<>();
        try {
            for (String[] emp : new String[][]{{"4", "Dewi Lestari"}, {"2", "Siti Aminah"}}) {
                JSONObject m = message("EMP", emp[0], "ADM", "1", "C1", new JSONObject().put("full_name", emp[1]).put("date_time", UtilHelper.getDateTime()), "0").put("full_name", emp[1]);
                sent.add(m.getString("trans_id"));
                employee.send(m);
                phone.waitNet();
                Thread.sleep(1100); // a notification's id is the second it is shown
            }
            NotificationManager manager = phone.app.getSystemService(NotificationManager.class);
            List<String> opened = new ArrayList<>();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
                // Only the two test notifications are kept, each as its title paired with the name
                // in its own data.
                if (title.equals("Dewi Lestari") || title.equals("Siti Aminah"))
                    opened.add(title + "=" + new JSONObject(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("data")).getString("full_name"));
            }
            // The order in which the notifications are listed is not fixed, so the pairs are
            // sorted before comparing.
            opened.sort(null);
            // Each title pairs with its own sender's name, so neither notification took the
            // other's request.
            assertEquals("[Dewi Lestari=Dewi Lestari, Siti Aminah=Siti Aminah]", opened.toString());
        } finally {
            employee.close();
            synchronized (Store.class) {
                JSONArray messages = Store.list("messages");
                // Only the messages these test sends added are removed. The loop goes backwards so
                // a removal does not shift rows not yet visited.
                for (int i = messages.length() - 1; i >= 0; i--) if (sent.contains(messages.getJSONObject(i).optString("trans_id"))) messages.remove(i);
            }
        }
    }

    @Test
    public void timerTaskSendsAgainWhatWasQueuedFiveMinutesAgoAndTheEchoClearsIt() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123").skipStarted();
        Phone.Peer employee = new Phone.Peer();
        UtilDB db = new UtilDB(phone.app);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Gson maps the message's fields onto a LogSocket row for the queue table.
            LogSocket queued = new com.google.gson.Gson().fromJson(message("ADM", "1", "EMP", "5", "C1", "{}", "1").toString(), LogSocket.class);
            db.insertQueque(queued);
            ids[i] = queued.getTrans_id();
            // The two rows are backdated, the first by 5 minutes and the second by 3 minutes.
            db.getWritableDatabase().execSQL("UPDATE t_queue_sosket SET created_at=? WHERE trans_id=?",
                    new Object[]{format.format(new Date(System.currentTimeMillis() - (i == 0 ? 5 : 3) * 60000L)), ids[i]});
        }
        // The test shares the service's package, so the inner task is built directly and run once.
        phone.socketService.new TimeDisplayTimerTask().run();
        phone.waitNet();
        JSONObject sent = employee.receive("cmd_type", "C1", "to", "EMP", "to_id", "5");
        assertNotNull(sent);
        // Only the row queued 5 minutes ago is sent again.
        assertEquals(ids[0], sent.getString("trans_id"));
        List<LogSocket> left = db.getAllQueue();
        // The resent row's echo removed it from the queue, and the 3-minute-old row stays.
        assertEquals(1, left.size());
        assertEquals(ids[1], left.get(0).getTrans_id());
        employee.close();
    }
}
