/*
 * Robolectric tests of the employee home screen. They cover the access request to an admin (C1),
 * the admin's allow or decline, leave requests (C2) with their answers kept in SharedPreferences,
 * and the noon leave reminder. An AdminSocket plays the admin side: it is opened before each test
 * and closed after. requestData returns what the phone sent for a command type, and answer replies
 * with a respon code and data. The default time zone is saved before each test and restored after
 * it. The public helpers notifications, day and askLeave are also used by other test classes.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeSettingFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainEmployeeActivityTest {
    AdminSocket admin;
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        admin = new AdminSocket();
        // The zone is saved here so that tearDown can put it back whatever a test changes.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        admin.close();
        TimeZone.setDefault(zone);
    }

    static SharedPreferences prefs(Phone phone, String name) {
        return phone.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The texts of the notifications shown, newest last. */
    public static String notifications(Phone phone) {
        // Each text ends with " | ", so two notifications give "A | B | " and a contains check can
        // match any single one.
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            sb.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append(" | ");
        return sb.toString();
    }

    @Test
    public void anAdminAllowsTheLoginAndTheContentShowsFromThenOn() throws Exception {
        Phone phone = Phone.signInEmployee("EMP002");
        // Right after sign-in the screen waits for approval, and its content stays hidden until an
        // admin answers.
        assertEquals(View.VISIBLE, phone.find("layout_waiting").getVisibility());
        assertEquals(View.GONE, phone.find("layout_content").getVisibility());
        phone.waitNet();
        // The phone's C1 request must reach the admin before it is answered.
        admin.requestData(2, "C1");

        // Respon "1" grants access, which shows the content and posts the granted notification.
        admin.answer(2, "C1", "1", "{}");
        phone.waitNet();
        assertEquals(View.VISIBLE, phone.find("layout_content").getVisibility());
        assertEquals(View.GONE, phone.find("fab_scan").getVisibility());
        assertTrue(notifications(phone).contains("Your access has been granted"));

        // Relaunched from its launcher intent, the app goes straight to the content, so the grant
        // was stored and not only shown.
        phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()), -1);
        phone.next();
        assertTrue(phone.activity() instanceof MainEmployeeActivity);
        assertEquals(View.VISIBLE, phone.find("layout_content").getVisibility());
    }

    @Test
    public void aDeclineReturnsToTheLoginForm() throws Exception {
        Phone phone = Phone.signInEmployee("EMP006");
        // Respon "2" declines. The app returns to the login form and removes emp_id from
        // EmployeeDetails.
        admin.answer(6, "C1", "2", "{}");
        phone.waitNet();
        phone.next();
        assertTrue(phone.activity() instanceof LoginActivity);
        assertEquals(View.VISIBLE, phone.find("btn_employee").getVisibility());
        assertFalse(prefs(phone, "EmployeeDetails").contains("emp_id"));
        assertTrue(notifications(phone).contains("Your access was declined"));
    }

    /** Judged: the "Validation" broadcast finds no screen once the employee has left it; the allow must still count. */
    @Test
    public void anAllowThatComesWhileTheScreenIsClosedStillCounts() throws Exception {
        Phone phone = Phone.signInEmployee("EMP001");
        phone.back();
        admin.answer(1, "C1", "1", "{}");
        phone.waitNet();

        // The relaunch shows the content, so the allow was recorded even though no screen was open
        // when it arrived.
        phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()), -1);
        phone.next();
        assertEquals(View.VISIBLE, phone.find("layout_content").getVisibility());
    }

    /**
     * plus counts days from now in the default time zone, formatted yyyy-MM-dd, so day(0) is
     * today.
     */
    public static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Through the form: a leave of the first type from day start to day end (days from today). */
    public static void askLeave(Phone phone, int start, int end) {
        phone.tap("fab_permit");
        for (Object[] field : new Object[][]{{"add_permit_date_start", start}, {"add_permit_date_end", end}}) {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is already zero-based, which matches the month that fill in
            // PermitRevActivityTest passes after subtracting one.
            c.add(Calendar.DATE, (Integer) field[1]);
            phone.tap((String) field[0]).pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        phone.tap("Send");
        assertTrue(phone.texts().contains("Your leave request has been sent to the admins"));
        phone.tap("Ok");
    }

    /**
     * A missing key reads as an empty string, so a contains check fails instead of throwing.
     */
    static String list(Phone phone, String key) {
        return prefs(phone, "EmployeePermits").getString(key, "");
    }

    @Test
    public void aLeaveRequestGoesToTheAdminsAndTheirAnswersAreKept() throws Exception {
        Phone phone = admin.signIn("EMP006", 6);
        askLeave(phone, 40, 41);
        String first = admin.requestData(6, "C2");
        // The request's data joins the start and end days with a comma, and the same pair stays in
        // req_permit_list while the request is pending.
        assertEquals(day(40) + "," + day(41), new JSONObject(first).getString("izin_tgl"));
        assertTrue(list(phone, "req_permit_list").contains(day(40) + "," + day(41)));

        // Accepting the request moves its days into the permit_list array.
        admin.answer(6, "C2", "1", first);
        phone.waitNet();
        assertEquals(day(40) + "," + day(41), new JSONArray(list(phone, "permit_list")).getJSONObject(0).getString("izin_tgl"));
        assertTrue(notifications(phone).contains("Your leave was accepted"));

        askLeave(phone, 50, 50);
        String second = admin.requestData(6, "C2");
        admin.answer(6, "C2", "2", second);
        phone.waitNet();
        // A decline removes the pending day from req_permit_list.
        assertFalse(list(phone, "req_permit_list").contains(day(50)));
        assertTrue(notifications(phone).contains("Your leave was declined"));

        // Respon "3" on the first request, which was already accepted, cancels it. No pending
        // requests remain afterwards, so req_permit_list is the empty JSON array.
        admin.answer(6, "C2", "3", first);
        phone.waitNet();
        assertEquals("[]", list(phone, "req_permit_list"));
        assertTrue(notifications(phone).contains("Your leave was canceled"));
    }

    @Test
    public void atNoonTheEmployeeIsRemindedOfTomorrowsAndTodaysLeave() throws Exception {
        // The clock is set to noon before sign-in and again before each run of the timer task, and
        // the reminder text is checked after each run.
        EmployeeSettingFragmentTest.clockAt(12, 0);
        Phone phone = admin.signIn("EMP006", 6);
        askLeave(phone, 1, 1);
        String tomorrow = admin.requestData(6, "C2");
        admin.answer(6, "C2", "1", tomorrow);
        phone.waitNet();
        Thread.sleep(1100);
        EmployeeSettingFragmentTest.clockAt(12, 0);
        EmployeeSettingFragmentTest.runTimerTask(phone);
        assertTrue(notifications(phone), notifications(phone).contains("Tomorrow you are on leave,"));

        // A leave for today (0 to 0) must give the "Today" reminder on the next run.
        askLeave(phone, 0, 0);
        String today = admin.requestData(6, "C2");
        admin.answer(6, "C2", "1", today);
        phone.waitNet();
        Thread.sleep(1100);
        EmployeeSettingFragmentTest.clockAt(12, 0);
        EmployeeSettingFragmentTest.runTimerTask(phone);
        assertTrue(notifications(phone), notifications(phone).contains("Today you are on leave,"));

        // Both accepted leaves are canceled, so the shared server keeps no leftovers for other
        // tests.
        admin.answer(6, "C2", "3", tomorrow);
        admin.answer(6, "C2", "3", today);
        phone.waitNet();
    }
}
