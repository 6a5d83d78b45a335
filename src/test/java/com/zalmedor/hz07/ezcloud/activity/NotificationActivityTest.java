/*
 * Robolectric tests of the admin's notification list. An employee's login request (C1) or leave
 * request (C2) is sent through a Phone.Peer, and the admin opens the list from the dashboard menu.
 * The tests then check the rows and what answering does. shown forces a layout pass before reading
 * texts, so that the list has made its rows. Each test closes its peer, and the leave test sends a
 * decline in finally.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Intent;
import android.view.View;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** A request of employee 5 (Rudi Hartono) to admin 1, as the employee's SocketService sends it. */
    static JSONObject request(String cmd, JSONObject data) throws Exception {
        // trans_id comes from UtilHelper.encodeTransID with a random UUID, so each call makes a
        // distinct request. full_name is put both inside data and at the top level.
        return new JSONObject().put("trans_id", UtilHelper.encodeTransID("EZCA7K19", UUID.randomUUID().toString())).put("from", "EMP").put("from_id", "5")
                .put("to", "ADM").put("to_id", "1").put("cmd_type", cmd).put("data", data.put("full_name", "Rudi Hartono").toString())
                .put("full_name", "Rudi Hartono").put("respon", "0");
    }

    /** The screen's texts after a layout pass, in which the list makes its rows. */
    static String shown(Phone phone) {
        View decor = phone.activity().getWindow().getDecorView();
        // The decor is measured EXACTLY at its current size and then laid out, so the list binds
        // the rows that fit.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return phone.texts();
    }

    static Phone openNotifications() {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123").skipStarted();
        // The guide is closed first, then menu item "1" opens the notification list.
        phone.tap("fb_guide_second").menu("1").next();
        phone.waitNet();
        assertTrue(phone.activity() instanceof NotificationActivity);
        return phone;
    }

    @Test
    public void loginRequestAllowedFromTheListGoesBackToTheEmployeeAndIsNotListedAgain() throws Exception {
        Phone.Peer employee = new Phone.Peer();
        employee.send(request("C1", new JSONObject().put("date_time", UtilHelper.getDateTime())));
        Phone phone = openNotifications();
        // shown serves as the failure message and also lays out the list before texts is read.
        assertTrue(shown(phone), phone.texts().contains("Login Request | Name : Rudi Hartono"));
        phone.tap("Name : Rudi Hartono");
        assertTrue(phone.texts(), phone.texts().contains("Allow Rudi Hartono to log in?"));
        // Dismissed without an answer and tapped again, the request still answers the employee.
        phone.back().tap("Name : Rudi Hartono");
        phone.tap("Yes");
        // The answer is picked out by command and addressee. Respon "1" allows, and the sender is
        // admin 1.
        JSONObject answer = employee.receive("cmd_type", "C1", "to", "EMP", "to_id", "5");
        assertEquals("1", answer.getString("respon"));
        assertEquals("ADM", answer.getString("from"));
        assertEquals("1", answer.getString("from_id"));
        // Once answered, the row leaves the list.
        assertFalse(shown(phone), phone.texts().contains("Rudi Hartono"));

        // Reopening loads the list again, and the answered request is still not listed.
        phone.back().menu("1").next();
        phone.waitNet();
        assertTrue(phone.activity() instanceof NotificationActivity);
        assertFalse(shown(phone), phone.texts().contains("Rudi Hartono"));
        employee.close();
    }

    @Test
    public void leaveRequestOpensApproval() throws Exception {
        Phone.Peer employee = new Phone.Peer();
        JSONObject permit = new JSONObject().put("izin_tgl", "2031-02-03,2031-02-04").put("izin_jenis_id", "10").put("kat_izin_id", "1").put("izin_catatan", "family");
        employee.send(request("C2", permit));
        try {
            Phone phone = openNotifications();
            // The row shows both days as Indonesian date strings joined by " - ".
            assertTrue(shown(phone), phone.texts().contains("Permit Request | Name : Rudi Hartono | "
                    + UtilHelper.getIndonesianDateString("2031-02-03") + " - " + UtilHelper.getIndonesianDateString("2031-02-04") + " |"));
            phone.tap("Permit Request");
            // peekNextStartedActivity leaves the intent in the queue, so phone.next() can still
            // open it below.
            Intent approval = shadowOf(phone.app).peekNextStartedActivity();
            assertEquals(ApprovalActivity.class.getName(), approval.getComponent().getClassName());
            // The data extra addresses the approval to "EMP", the employee side.
            assertEquals("EMP", new JSONObject(approval.getStringExtra("data")).getString("to"));
            assertTrue(phone.activity() instanceof MainActivity);
            assertTrue(phone.next() instanceof ApprovalActivity);
        } finally {
            // The reply goes from admin 1 to employee 5 with respon "2". It is built from a fresh
            // request, so its trans_id differs from the one sent above.
            JSONObject answer = request("C2", permit).put("from", "ADM").put("from_id", "1").put("to", "EMP").put("to_id", "5").put("respon", "2");
            employee.send(answer);
            employee.close();
        }
    }
}
