/*
 * Robolectric tests drive the admin app's approval screen against the stub server's in-memory
 * Store. They cover the device tab, where duplicate PINs are added, replaced or deleted, and the
 * permit tab, where leave requests are approved or rejected. Some requests arrive over the socket
 * from a simulated employee peer; others are seeded through the permit helpers shared with
 * PermitRevActivityTest. Records are added to Store under the lock on Store.class and removed or
 * reset in finally blocks, so later tests see the seeded data again. Each test then checks the
 * screen texts, the Store records, the app's local admin log and the server's admin log.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Reports;
import stubserver.Store;
import stubserver.StubServer;

import static com.zalmedor.hz07.ezcloud.activity.PermitRevActivityTest.drop;
import static com.zalmedor.hz07.ezcloud.activity.PermitRevActivityTest.permit;
import static com.zalmedor.hz07.ezcloud.activity.PermitRevActivityTest.permitsOf;
import static com.zalmedor.hz07.ezcloud.activity.PermitRevActivityTest.row;
import static com.zalmedor.hz07.ezcloud.activity.PermitRevActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest {

    /** The approval screen from the dashboard, its guide closed. */
    static ApprovalActivity approvals(Phone phone) {
        phone.tap("Approval").next();
        phone.tap("fb_guide_second");
        // The cast only holds if tapping "Approval" opened ApprovalActivity; any other screen on
        // top throws ClassCastException here.
        return (ApprovalActivity) phone.activity();
    }

    static View page(ApprovalActivity a, int i) {
        // Asks the pager adapter for the fragment at position i and returns its root view; the
        // tests use position 0 for the device tab (approval_recycler) and 1 for the permit tab
        // (permit_recycler).
        return ((Fragment) a.adapter.instantiateItem(a.viewPager, i)).getView();
    }

    /** A duplicate PIN put on the server for the test (left out again by cleanUp). */
    static JSONObject approval(int id, int empId, String pin, String alias, String original) throws Exception {
        StubServer.start();
        // emp_id 0 with an empty original alias stands for a PIN with no employee yet; a nonzero
        // emp_id with the old alias, as in approval(902, 9002, "9002", "PERM REPL", "OLD NAME"),
        // stands for a PIN already held by that employee.
        JSONObject a = new JSONObject().put("emp_approval_id", id).put("account_id", 1).put("cloud_id", "AYSB29087654").put("emp_id", empId).put("emp_pin", pin)
                .put("alias", alias).put("original_alias", original).put("device_privilege", "USER").put("password", "").put("finger", 1).put("card", 0)
                .put("package_data", "").put("created_at", Store.now());
        // Store's lists are shared with the stub server's threads, so changes here are made under
        // the same lock the server code and these tests use.
        synchronized (Store.class) {
            Store.list("approvals").put(a);
        }
        return a;
    }

    static void cleanUp(String list, String key, Object... values) throws Exception {
        synchronized (Store.class) {
            // For each value, finds and removes matches until none is left, so duplicates with the
            // same key all go; cleanUp("employees", "emp_pin", "9001", "9002") removes both the
            // employee the approval created and the one the test put in.
            for (Object v : values) for (JSONObject x; (x = Store.find(list, key, v)) != null; ) Store.remove(list, x);
        }
    }

    static JSONArray log(Phone phone) throws Exception {
        // Each entry of log_approval is itself JSON text and is parsed by the callers; with
        // nothing stored the default "{}" has no log_approval, and getJSONArray throws.
        return new JSONObject(phone.app.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE).getString("log_admin", "{}")).getJSONArray("log_approval");
    }

    /** The lines of the server's admin log (C6) whose text holds the word, waited for a few seconds until there are as many as expected. */
    static int serverLog(Phone phone, String word, int expected) throws Exception {
        // Counts again after each waitNet and returns as soon as found reaches expected, or after
        // the 51st count; with expected 0 it returns the current count at once, which is how the
        // permit test takes its baseline.
        for (int i = 0; ; i++) {
            int found = 0;
            synchronized (Store.class) {
                JSONArray a = Store.list("admin_log");
                for (int j = 0; j < a.length(); j++) if (a.getJSONObject(j).getString("log").contains(word)) found++;
            }
            if (found >= expected || i == 50) return found;
            phone.waitNet();
        }
    }

    static String say(Phone phone, int id) {
        // Resolves the text through the app so the assertions match exactly what the screen shows.
        return phone.app.getString(id);
    }

    @Test
    public void duplicatePinsAreAddedReplacedOrDeletedAfterConfirming() throws Exception {
        Phone phone = Phone.dashboard();
        // Copies employee 5 through toString so the new record shares no objects with it, then
        // gives it the ids and PIN 9002 that approval 902 points at.
        JSONObject old = new JSONObject(Store.find("employees", "emp_id", 5).toString()).put("emp_id", 9002).put("pegawai_id", 9002)
                .put("emp_pin", "9002").put("alias", "OLD NAME").put("full_name", "Perm Replace").put("emp_id_apk", "");
        synchronized (Store.class) {
            Store.list("employees").put(old);
        }
        // One approval each for adding, replacing and deleting, matched to the rows of actions
        // below by their aliases.
        approval(901, 0, "9001", "PERM NEW", "");
        approval(902, 9002, "9002", "PERM REPL", "OLD NAME");
        approval(903, 0, "9003", "PERM DEL", "PERM CLOUD");
        try {
            ApprovalActivity a = approvals(phone);
            View page = page(a, 0);
            View row = row(phone, page, "approval_recycler", "PERM NEW");
            // Saving before any radio button is chosen must only show a prompt, which Ok
            // dismisses.
            phone.tap(phone.find(row, "btn_save"));
            assertTrue(phone.texts(), phone.texts().contains(say(phone, R.string.please_select_action)));
            phone.tap("Ok");

            // Each row holds the alias, the radio button to tap, the confirmation text and the
            // success text; only the delete confirmation names the employee.
            String[][] actions = {{"PERM NEW", "radioNew", say(phone, R.string.are_you_sure_to_add_new_employee), say(phone, R.string.success_adding_new_emp)},
                    {"PERM REPL", "radioReplace", say(phone, R.string.are_you_sure_to_replace_data_employee), say(phone, R.string.success_replace_data)},
                    {"PERM DEL", "radioDelete", say(phone, R.string.are_you_sure_to_delete_data) + " PERM DEL?", say(phone, R.string.success_delete_approval)}};
            for (String[] action : actions) {
                // The row is looked up again on each pass because the list is redrawn after every
                // removal.
                row = row(phone, page, "approval_recycler", action[0]);
                phone.tap(phone.find(row, action[1])).tap(phone.find(row, "btn_save"));
                assertTrue(phone.texts(), phone.texts().contains(action[2]));
                phone.tap(say(phone, R.string.yes));
                assertTrue(phone.texts(), phone.texts().contains(action[3]));
                phone.tap("Ok");
                assertFalse(rows(phone, page, "approval_recycler").contains(action[0]));
            }
            assertNull(Store.find("approvals", "emp_approval_id", 901));
            assertEquals("PERM NEW", Store.find("employees", "emp_pin", "9001").getString("full_name"));
            // Checked on the same object put into Store, so the replace must update that stored
            // employee in place.
            assertEquals("PERM REPL", old.getString("alias"));
            assertNull(Store.find("approvals", "emp_approval_id", 903));

            JSONArray log = log(phone);
            assertEquals(3, log.length());
            // The replace entry names the new alias first and the old one second.
            String[] words = {"added employee <font color='black'>PERM NEW</font>", "replaced <font color='black'>PERM REPL</font> with <font color='black'>OLD NAME</font>",
                    "deleted employee <font color='black'>PERM DEL</font>"};
            for (int i = 0; i < 3; i++) {
                JSONObject line = new JSONObject(log.getString(i));
                assertEquals("Approval", line.getString("type"));
                assertTrue(line.getString("action"), line.getString("action").contains(words[i]));
            }
            // "PERM " matches all three aliases, so each action must have reached the server's
            // log.
            assertEquals(3, serverLog(phone, "PERM ", 3));
        } finally {
            cleanUp("approvals", "emp_approval_id", 901, 902, 903);
            cleanUp("employees", "emp_pin", "9001", "9002");
        }
    }

    /** A leave request as the employee's app sends it (SocketService.sendReqPermit): C2 from EMP to the admin. */
    static void request(Phone.Peer employee, String date, String note) throws Exception {
        JSONObject data = new JSONObject().put("account_id", 1).put("pegawai_id", 4).put("emp_id", 4).put("emp_pin", "4").put("izin_urutan", "0")
                .put("izin_jenis_name", "Sick with medical certificate").put("izin_tgl_pengajuan", Store.now()).put("izin_tgl", date).put("izin_jenis_id", "40")
                .put("izin_catatan", note).put("izin_status", 0).put("izin_tinggal_t1", "00:00:00").put("izin_tinggal_t2", "00:00:00").put("cuti_n_id", "0")
                .put("izin_ket_lain", "").put("izin_noscan_time", "00:00:00").put("kat_izin_id", "4").put("ket_status", "").put("full_name", "Dewi Lestari");
        // The transaction id is built from "employee-4 " plus the date, so the two requests get
        // different ids; the inner data goes as a JSON string.
        employee.send(new JSONObject().put("trans_id", UtilHelper.encodeTransID("EZCA7K19", "employee-4 " + date)).put("from", "EMP").put("from_id", "4").put("to", "ADM")
                .put("to_id", "1").put("cmd_type", "C2").put("data", data.toString()).put("respon", "0").put("full_name", "Dewi Lestari"));
    }

    @Test
    public void permitRequestsAreApprovedOrRejectedAndTheEmployeeAnswered() throws Exception {
        Phone phone = Phone.dashboard();
        // Baselines, because earlier runs may already have logged approvals and rejections.
        int approved = serverLog(phone, "approved leave", 0), rejected = serverLog(phone, "rejected leave", 0);
        Phone.Peer employee = new Phone.Peer();
        try {
            request(employee, "2031-06-01", "perm-socket approve");
            request(employee, "2031-06-02", "perm-socket reject");
            NotificationManager manager = (NotificationManager) phone.socketService.getSystemService(Context.NOTIFICATION_SERVICE);
            // two requests within a second share one notification (its id is the time), the latest
            List<Notification> leave = new ArrayList<>();
            // Waits up to 50 network rounds until a notification titled with the employee's name
            // is shown and both permits are stored.
            for (int i = 0; i < 50 && (leave.isEmpty() || permitsOf(4, "2031-06-01", "2031-06-02").size() < 2); i++) {
                phone.waitNet();
                // getAllNotifications returns the current set, so the list is rebuilt on each
                // pass.
                leave.clear();
                for (Notification n : shadowOf(manager).getAllNotifications())
                    if ("Dewi Lestari".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) leave.add(n);
            }
            assertFalse(leave.isEmpty());
            assertEquals(2, permitsOf(4, "2031-06-01", "2031-06-02").size());

            // Opens the latest notification's saved intent, as if the admin had tapped it; the
            // screen must start on the permit tab.
            Intent tapped = shadowOf(leave.get(leave.size() - 1).contentIntent).getSavedIntent();
            ApprovalActivity a = phone.open(tapped, -1);
            assertEquals(1, a.viewPager.getCurrentItem());
            phone.tap("fb_guide_second");
            View page = page(a, 1);

            View row = row(phone, page, "permit_recycler", "perm-socket approve");
            // The first child of the row's "sml" view opens the request's dialog.
            phone.tap(((ViewGroup) phone.find(row, "sml")).getChildAt(0));
            assertTrue(phone.texts(), phone.texts().contains("| dialog:Dewi Lestari"));
            // The expected yearly counts come from the stub's own report handler, queried with the
            // employee and leave type of the request.
            JSONObject counts = Reports.handle("permit/history", new JSONObject().put("account_id", 1).put("pegawai_id", "4").put("izin_jenis_id", "40"));
            assertEquals(counts.getString("total_this_year"), ((TextView) phone.find("total_this_year")).getText().toString());
            assertEquals(counts.getString("this_year"), ((TextView) phone.find("this_year_sejenis")).getText().toString());
            phone.tap(say(phone, R.string.approve));
            assertTrue(phone.texts(), phone.texts().contains(say(phone, R.string.success_accept_permit)));
            phone.tap("Ok");
            JSONObject yes = employee.receive("from", "ADM", "to", "EMP", "to_id", "4", "cmd_type", "C2");
            // "1" marks the answer as approved; the rejection below must carry "2".
            assertEquals("1", yes.getString("respon"));
            assertEquals("2031-06-01", new JSONObject(yes.getString("data")).getString("izin_tgl"));
            assertEquals(1, permitsOf(4, "2031-06-01", "2031-06-01").get(0).getInt("izin_status"));
            assertFalse(rows(phone, page, "permit_recycler").contains("perm-socket approve"));

            row = row(phone, page, "permit_recycler", "perm-socket reject");
            phone.tap(((ViewGroup) phone.find(row, "sml")).getChildAt(0));
            phone.tap(say(phone, R.string.reject));
            assertTrue(phone.texts(), phone.texts().contains(say(phone, R.string.success_reject_permit)));
            phone.tap("Ok");
            JSONObject no = employee.receive("from", "ADM", "to", "EMP", "to_id", "4", "cmd_type", "C2");
            assertEquals("2", no.getString("respon"));
            assertEquals("2031-06-02", new JSONObject(no.getString("data")).getString("izin_tgl"));
            // Rejecting removes the permit from the server instead of setting a status.
            assertTrue(permitsOf(4, "2031-06-02", "2031-06-02").isEmpty());

            // Lets delayed work on the main looper run before the local log is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            JSONArray log = log(phone);
            assertEquals(2, log.length());
            assertTrue(log.getString(0), new JSONObject(log.getString(0)).getString("action").startsWith(say(phone, R.string.approve_leave)));
            assertTrue(log.getString(1), new JSONObject(log.getString(1)).getString("action").startsWith(say(phone, R.string.reject_leave)));
            assertEquals(approved + 1, serverLog(phone, "approved leave", approved + 1));
            assertEquals(rejected + 1, serverLog(phone, "rejected leave", rejected + 1));
        } finally {
            employee.close();
            drop(permitsOf(4, "2031-06-01", "2031-06-30"));
            synchronized (Store.class) {
                JSONArray messages = Store.list("messages");
                // Walks backwards so removing an entry does not shift the ones still to be
                // checked.
                for (int i = messages.length() - 1; i >= 0; i--) if (messages.getJSONObject(i).optString("data").contains("perm-socket")) messages.remove(i);
            }
        }
    }

    @Test
    public void permitRequestFailuresShowTheirCodesMessages() throws Exception {
        Phone phone = Phone.dashboard();
        JSONObject gone = permit(4, "2031-07-01", 40, 0, "perm-fail gone"), twice = permit(4, "2031-07-02", 40, 0, "perm-fail twice"),
                quota = permit(2, "2031-07-03", 90, 0, "perm-fail quota"), rejected = permit(4, "2031-07-04", 40, 0, "perm-fail reject");
        JSONObject siti = Store.find("employees", "pegawai_id", 2);
        String taken = siti.getString("jatah_c_ambil_jml");
        // Setting the taken count equal to the allowance leaves employee 2 with no quota, so
        // approving the quota case must fail; the old value comes back in finally.
        siti.put("jatah_c_ambil_jml", siti.getString("jatah_c_hak_jml"));
        try {
            ApprovalActivity a = approvals(phone);
            phone.tap(say(phone, R.string.permit));
            View page = page(a, 1);
            // the server's side changes after the list was loaded: taken out, approved meanwhile, quota used up, taken out
            Object[][] cases = {{gone, R.string.approve, R.string.leave_not_found}, {twice, R.string.approve, R.string.duplicate_leave},
                    {quota, R.string.approve, R.string.data_leave_not_valid}, {rejected, R.string.reject, R.string.failed_reject_permit}};
            // Each row is found first, while the list still shows the request; only then is the
            // server's record changed: twice approved meanwhile, gone and rejected dropped, quota
            // left as is.
            for (Object[] c : cases) {
                JSONObject p = (JSONObject) c[0];
                View row = row(phone, page, "permit_recycler", p.getString("izin_catatan"));
                if (p == twice) p.put("izin_status", 1);
                else if (p != quota) drop(List.of(p));
                phone.tap(((ViewGroup) phone.find(row, "sml")).getChildAt(0)).tap(say(phone, (Integer) c[1]));
                assertTrue(p + ": " + phone.texts(), phone.texts().contains(say(phone, (Integer) c[2])));
                phone.tap("Ok");
            }
            assertEquals(0, quota.getInt("izin_status"));
        } finally {
            siti.put("jatah_c_ambil_jml", taken);
            // Only these two are dropped here; gone and rejected were already dropped in the loop.
            drop(List.of(twice, quota));
        }
    }

    @Test
    public void noScanRequestShowsItsScanTimeAndIsApproved() throws Exception {
        Phone phone = Phone.dashboard();
        // The first permit stored for employee 6 on Store.date(-1); it is found by its note
        // "Forgot to scan out" and its status is reset to 0 in finally.
        JSONObject maya = permitsOf(6, Store.date(-1), Store.date(-1)).get(0);
        try {
            ApprovalActivity a = approvals(phone);
            phone.tap(say(phone, R.string.permit));
            phone.tap(((ViewGroup) phone.find(row(phone, page(a, 1), "permit_recycler", "Forgot to scan out"), "sml")).getChildAt(0));
            assertEquals("18:00:00", phone.text("scan_time"));
            phone.tap(say(phone, R.string.approve));
            assertTrue(phone.texts(), phone.texts().contains(say(phone, R.string.success_accept_permit)));
            assertEquals(1, maya.getInt("izin_status"));
        } finally {
            maya.put("izin_status", 0);
        }
    }

    @Test
    public void filterNarrowsBothTabsAndTurnsTheIconGreen() throws Exception {
        Phone phone = Phone.dashboard();
        // Employee 4's approval and permit must survive the Sales filter, and employee 1's must
        // not.
        approval(911, 4, "4", "PERM F SALES", "DEWI");
        approval(912, 1, "1", "PERM F FINANCE", "BUDI");
        JSONObject sales = permit(4, "2031-08-01", 40, 0, "perm-f sales"), finance = permit(1, "2031-08-01", 40, 0, "perm-f finance");
        try {
            approvals(phone);
            // A rotation recreates the screen; the filter still reaches the tabs shown.
            phone.stack.get(phone.stack.size() - 1).recreate();
            ApprovalActivity a = (ApprovalActivity) phone.waitNet().activity();
            Toolbar toolbar = (Toolbar) a.findViewById(R.id.my_toolbar);
            phone.tap(toolbar.findViewById(R.id.action_filter));
            ViewGroup choices = (ViewGroup) phone.find("layout_dialog");
            // The second child of the filter dialog is the department spinner, and index 3 must be
            // "Sales", as asserted below.
            NiceSpinner department = (NiceSpinner) choices.getChildAt(1);
            department.setSelectedIndex(3);
            assertEquals("Sales", department.getText().toString());
            phone.tap("Ok");
            String devices = rows(phone, page(a, 0), "approval_recycler"), permits = rows(phone, page(a, 1), "permit_recycler");
            assertTrue(devices, devices.contains("PERM F SALES") && !devices.contains("PERM F FINANCE"));
            assertTrue(permits, permits.contains("perm-f sales") && !permits.contains("perm-f finance"));
            // The filter item's icon must come from the green drawable once a filter is set.
            assertEquals(R.drawable.ic_settings_green, shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
        } finally {
            cleanUp("approvals", "emp_approval_id", 911, 912);
            drop(List.of(sales, finance));
        }
    }
}

