/*
 * Robolectric tests of the admin's permit screen. It has three day pages with paging, search,
 * refresh and a type/department filter, plus the add dialog with its per-type blocks and checks,
 * clashes between permit types, the detail dialog, and approve and delete. Tests seed permits
 * straight into the stub server's Store with permit and remove them in finally with drop, often
 * found by employee and date through permitsOf, so later tests see the seed data unchanged. The
 * helpers read the screen by view names: page gives a pager page, rows and row read its list, and
 * children lists the filter dialog's inputs. All direct Store list access holds the Store.class
 * lock.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermitRevActivityTest {

    /** The permit screen from the dashboard, its guide closed. */
    static PermitRevActivity permits(Phone phone) {
        phone.tap("Permit").next();
        // The guide is closed here so that every test starts from the bare lists.
        phone.tap("fb_guide_second");
        return (PermitRevActivity) phone.activity();
    }

    /** A permit put on the server for the test (taken out again by drop). */
    static JSONObject permit(int pegawai, String date, int type, int status, String note) throws Exception {
        // The server is started before Store is read, since permit can run before any phone
        // exists.
        StubServer.start();
        // kat_izin_id is taken from the kategori_izin entry for the type, so the seeded permit
        // agrees with the category table. izin_status 0 is pending and 1 is approved, as the
        // approve test shows.
        JSONObject p = new JSONObject().put("pegawai_id", pegawai).put("izin_urutan", "0").put("izin_tgl_pengajuan", Store.now()).put("izin_tgl", date)
                .put("izin_jenis_id", type).put("kat_izin_id", Store.find("kategori_izin", "izin_jenis_id", type).getInt("kat_izin_id"))
                .put("izin_catatan", note).put("izin_status", status).put("izin_tinggal_t1", "13:00:00").put("izin_tinggal_t2", "14:00:00")
                .put("cuti_n_id", 0).put("izin_ket_lain", "").put("izin_noscan_time", "00:00:00").put("ket_status", "").put("approval_from", "1").put("trans_id", "");
        synchronized (Store.class) {
            // The object is added under the lock and then returned, so a caller can hand it to
            // drop or read it after the server has acted on it.
            Store.list("permits").put(p);
        }
        return p;
    }

    /** The server's permits of an employee from one day to another. */
    static List<JSONObject> permitsOf(int pegawai, String from, String to) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        synchronized (Store.class) {
            JSONArray a = Store.list("permits");
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                // Days are yyyy-MM-dd strings, so string comparison orders them as dates. Both
                // bounds are inclusive, and optInt makes a permit without pegawai_id count as
                // employee 0.
                if (p.optInt("pegawai_id") == pegawai && p.getString("izin_tgl").compareTo(from) >= 0 && p.getString("izin_tgl").compareTo(to) <= 0) r.add(p);
            }
        }
        return r;
    }

    static void drop(List<JSONObject> permits) throws JSONException {
        synchronized (Store.class) {
            // Each given permit is removed from the server's list under the same lock used to add
            // it.
            for (JSONObject p : permits) Store.remove("permits", p);
        }
    }

    static View page(PermitRevActivity a, int i) {
        // Pages come from the activity's adapter: 0 is yesterday, 1 today and 2 tomorrow, as the
        // first test checks.
        return a.adapter.getItem(i).getView();
    }

    static String rows(Phone phone, View page, String list) {
        StringBuilder sb = new StringBuilder();
        // Each row's texts go on their own line, so split("\n") gives one entry per row.
        for (View row : phone.rows(phone.find(page, list))) sb.append(Phone.texts(row)).append('\n');
        return sb.toString();
    }

    static View row(Phone phone, View page, String list, String text) {
        for (View row : phone.rows(phone.find(page, list))) if (Phone.texts(row).contains(text)) return row;
        // On failure the message lists every row, so it shows what the list held.
        throw new AssertionError("no row " + text + " in " + rows(phone, page, list));
    }

    static void search(Phone phone, View page, String text) {
        EditText box = (EditText) phone.find(page, "editSearch");
        box.setText(text);
        // Only the Enter key-down is dispatched, which is enough to run the search; the network
        // then settles before the list is read.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        phone.waitNet();
    }

    static List<View> children(Phone phone) {
        List<View> r = new ArrayList<>();
        ViewGroup g = (ViewGroup) phone.find("layout_dialog");
        // The check is on the exact class, so plain TextView labels are skipped while subclasses
        // stay. That leaves index 0 as the type Spinner and index 1 as the department NiceSpinner.
        for (int i = 0; i < g.getChildCount(); i++) if (!(g.getChildAt(i).getClass() == TextView.class)) r.add(g.getChildAt(i));
        return r;
    }

    static int icon(Toolbar toolbar) {
        // This is the resource the first menu icon was created from, which lets the white and
        // green settings icons be told apart.
        return shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    /** Fills the open add dialog: employee, type, the two dates (yyyy-MM-dd), a note; category and the rest as they come. */
    static void fill(Phone phone, String employee, String type, String start, String end, String note) {
        phone.choose("emp_spinner", employee).choose("permission_spinner", type);
        for (String[] d : new String[][]{{"add_permit_date_start", start}, {"add_permit_date_end", end}}) {
            // A null day is left unpicked, which lets a test reach the empty-date check.
            if (d[1] == null) continue;
            String[] ymd = d[1].split("-");
            // The month is one-based in the string and zero-based for pick, so a string month of
            // 03 is passed as 2.
            phone.tap(d[0]).pick(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        phone.type("add_permit_note", note);
    }

    static String message(Phone phone, int id) {
        return phone.app.getString(id);
    }

    @Test
    public void dayListsOpenOnTodayAndPageSearchAndRefresh() throws Exception {
        String yesterday = Store.date(-1), today = Store.date(0), tomorrow = Store.date(1);
        List<JSONObject> mine = new ArrayList<>();
        mine.add(permit(5, yesterday, 10, 1, "perm-list yesterday"));
        mine.add(permit(5, today, 10, 1, "perm-list today"));
        // Eleven permits for tomorrow, one of each listed type, are added on top of any seed rows.
        // The first page of 10 is therefore full, and scrolling has more to load.
        for (int type : new int[]{10, 20, 30, 40, 50, 60, 70, 71, 72, 80, 110}) mine.add(permit(5, tomorrow, type, 1, "perm-list tomorrow"));
        try {
            Phone phone = Phone.dashboard();
            PermitRevActivity a = permits(phone);
            // The pager opens on index 1, today.
            assertEquals(1, a.viewPager.getCurrentItem());
            String y = rows(phone, page(a, 0), "permit_recycler"), t = rows(phone, page(a, 1), "permit_recycler");
            assertTrue(y, y.contains("perm-list yesterday") && !y.contains("perm-list today"));
            assertTrue(t, t.contains("Rudi Hartono | Type : Absent Permit | Reason : perm-list today") && !t.contains("perm-list yesterday"));

            phone.tap("Tomorrow");
            View page = page(a, 2);
            RecyclerView list = (RecyclerView) phone.find(page, "permit_recycler");
            // all counts every permit for tomorrow, seed rows included, which is the number paging
            // can reach.
            int all = 0;
            synchronized (Store.class) {
                JSONArray ps = Store.list("permits");
                for (int i = 0; i < ps.length(); i++) if (ps.getJSONObject(i).getString("izin_tgl").equals(tomorrow)) all++;
            }
            // A page holds 10 rows.
            assertEquals(10, list.getAdapter().getItemCount());
            list.scrollBy(0, 100000);
            phone.waitNet();
            // Scrolling to the end loads one more page, so the list reaches min(all, 20). For
            // example, all 13 gives 13 and all 25 gives 20.
            assertEquals(Math.min(all, 20), list.getAdapter().getItemCount());

            // Lower-case "rudi" still matches the employee's name, and the filtered list again
            // shows a first page of 10 rows, each naming him once.
            search(phone, page, "rudi");
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(10, rows(phone, page, "permit_recycler").split("Rudi Hartono", -1).length - 1);
            // A search with no match empties the list and shows layout_no_data.
            search(phone, page, "nobody by that name");
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, phone.find(page, "layout_no_data").getVisibility());

            ((EditText) phone.find(page, "editSearch")).setText("");
            // With the search box cleared, a pull reloads the unfiltered first page and hides the
            // no-data view.
            phone.pull((SwipeRefreshLayout) phone.find(page, "swipeRefreshLayout"));
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(View.GONE, phone.find(page, "layout_no_data").getVisibility());

            // Pointing the host at another loopback address makes this refresh fail, which must
            // show the timeout view and stop the loading view. The property is reset before the
            // asserts so that later requests reach the server.
            System.setProperty("ezcloud.host", "127.0.0.2");
            try {
                phone.pull((SwipeRefreshLayout) phone.find(page, "swipeRefreshLayout"));
            } finally {
                System.setProperty("ezcloud.host", "127.0.0.1");
            }
            assertEquals(View.VISIBLE, phone.find(page, "layout_con_timeout").getVisibility());
            assertEquals(View.GONE, phone.find(page, "start_loading").getVisibility());
        } finally {
            drop(mine);
        }
    }

    @Test
    public void filterNarrowsTheThreeDaysAndTurnsTheIconGreen() throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        // Each of the three days gets one matching permit, one of type 50, and one of employee 1
        // for the other-department case.
        for (int d = -1; d <= 1; d++) {
            mine.add(permit(4, Store.date(d), 40, 1, "perm-filter hit"));
            mine.add(permit(4, Store.date(d), 50, 1, "perm-filter other type"));
            mine.add(permit(1, Store.date(d), 40, 1, "perm-filter other department"));
        }
        try {
            Phone phone = Phone.dashboard();
            PermitRevActivity a = permits(phone);
            Toolbar toolbar = (Toolbar) a.findViewById(R.id.my_toolbar);
            // The white icon means no filter is set.
            assertEquals(R.drawable.ic_settings_white, icon(toolbar));

            phone.tap(toolbar.findViewById(R.id.action_filter));
            List<View> choices = children(phone);
            Spinner type = (Spinner) choices.get(0);
            // Type items print as JSON, so the one with izin_jenis_id 40 is found by its text and
            // selected.
            for (int i = 0; i < type.getCount(); i++) if (type.getAdapter().getItem(i).toString().contains("\"izin_jenis_id\":40")) type.setSelection(i);
            ((NiceSpinner) choices.get(1)).setSelectedIndex(3);
            // Index 3 of the department spinner is Sales.
            assertEquals("Sales", ((NiceSpinner) choices.get(1)).getText().toString());
            phone.tap("Ok");
            // The filter narrows all three pages, and every row left shows the chosen type's name
            // and Sales.
            for (int i = 0; i < 3; i++) {
                String r = rows(phone, page(a, i), "permit_recycler");
                assertTrue(r, r.contains("perm-filter hit") && !r.contains("perm-filter other"));
                for (String line : r.split("\n")) assertTrue(line, line.contains("Sick with Medical Certificate") && line.contains("Sales"));
            }
            // An active filter turns the icon green.
            assertEquals(R.drawable.ic_settings_green, icon(toolbar));

            phone.tap(toolbar.findViewById(R.id.action_filter));
            choices = children(phone);
            // The dialog reopens showing the last choice.
            assertEquals("Sales", ((NiceSpinner) choices.get(1)).getText().toString());
            ((Spinner) choices.get(0)).setSelection(0);
            ((NiceSpinner) choices.get(1)).setSelectedIndex(0);
            // Index 0 in both spinners clears the filter, so the icon turns white again and the
            // other rows come back.
            phone.tap("Ok");
            assertEquals(R.drawable.ic_settings_white, icon(toolbar));
            String r = rows(phone, page(a, 0), "permit_recycler");
            assertTrue(r, r.contains("perm-filter other type") && r.contains("perm-filter other department"));
        } finally {
            drop(mine);
        }
    }

    @Test
    public void addPermitPostsOneRequestPerDayAndLogsEach() throws Exception {
        try {
            Phone phone = Phone.dashboard();
            permits(phone);
            phone.tap("btn_add_permit");
            // each type shows its own block and only its categories
            String[][] blocks = {{"Normative Leave", "layout_leave_normative", "Normative"}, {"No Scan In", "layout_not_scan_time", "Forgot to scan"},
                    {"Other Permit", "add_other", "Other"}, {"Absent Permit", "", "Family matter"}};
            // Absent Permit has no block of its own, so all four blocks are GONE. Each type offers
            // exactly one category, whose name fills the spinner row.
            for (String[] b : blocks) {
                phone.choose("permission_spinner", b[0]);
                for (String block : new String[]{"layout_time", "layout_leave_normative", "layout_not_scan_time", "add_other"})
                    assertEquals(b[0] + " " + block, block.equals(b[1]) ? View.VISIBLE : View.GONE, phone.find(block).getVisibility());
                Spinner categories = (Spinner) phone.find("permission_kat_spinner");
                assertEquals(1, categories.getCount());
                assertEquals(b[2] + " | ", Phone.texts(categories.getSelectedView()));
            }
            // Leaving the Workplace shows the time block, and the chosen range spans four days
            // across a month end.
            fill(phone, "Rudi Hartono", "Leaving the Workplace", "2031-01-30", "2031-02-02", "perm-add");
            assertEquals(View.VISIBLE, phone.find("layout_time").getVisibility());
            // The time picks are stored padded to seconds, so pick(9, 5) becomes 09:05:00.
            phone.tap("time1").pick(9, 5);
            phone.tap("time2").pick(10, 30);
            phone.tap(message(phone, R.string.add));
            // One add posts one permit for each day of the range.
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.success_to_add_permit)));

            // The permits are sorted by day, so the checks do not depend on the server's order.
            List<JSONObject> added = permitsOf(5, "2031-01-01", "2031-12-31");
            added.sort((p, q) -> p.optString("izin_tgl").compareTo(q.optString("izin_tgl")));
            assertEquals(4, added.size());
            String[] days = {"2031-01-30", "2031-01-31", "2031-02-01", "2031-02-02"};
            for (int i = 0; i < 4; i++) {
                JSONObject p = added.get(i);
                assertEquals(days[i], p.getString("izin_tgl"));
                // Leaving the Workplace is stored as type 60 with category 6 on every day.
                assertEquals("60", p.getString("izin_jenis_id"));
                assertEquals("6", p.getString("kat_izin_id"));
                assertEquals("09:05:00", p.getString("izin_tinggal_t1"));
                assertEquals("10:30:00", p.getString("izin_tinggal_t2"));
                assertEquals("perm-add", p.getString("izin_catatan"));
            }
            // log_admin in CompanyDetails holds a JSON object whose log_permit array has one
            // string per posted day, and each string is itself JSON.
            JSONArray log = new JSONObject(phone.app.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE).getString("log_admin", "{}")).getJSONArray("log_permit");
            assertEquals(4, log.length());
            JSONObject line = new JSONObject(log.getString(3));
            assertEquals("Leave", line.getString("type"));
            assertEquals("Andi Wijaya", line.getString("admin_name"));
            // The last entry's action names the type and shows employee id 5 inside its HTML
            // markup.
            assertTrue(line.getString("action"), line.getString("action").contains("Leaving the workplace") && line.getString("action").contains("'blue'>5<"));
        } finally {
            drop(permitsOf(5, "2031-01-01", "2031-12-31"));
        }
    }

    @Test
    public void anEmployeeListLostToTheNetworkIsAskedForAgainAMinuteLaterWhileTheScreenIsOpen() throws Exception {
        Phone phone = Phone.dashboard();
        // The host property is saved and restored so that later tests reach the server.
        String host = System.getProperty("ezcloud.host");
        PermitRevActivity closed, open;
        // An unreachable host makes the employee list fail for both screens opened here.
        System.setProperty("ezcloud.host", "offline.invalid");
        try {
            closed = permits(phone);
            // The first screen is finished before the retry is due, so its retry must not fill its
            // list.
            closed.finish();
            phone.waitNet();
            open = permits(phone);
        } finally {
            System.setProperty("ezcloud.host", host);
        }
        phone.waitNet();
        assertEquals(0, open.spinnerEmpArray.size());
        // Advancing the main looper by one minute runs the scheduled retry. Only the screen still
        // open reloads its employee list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        phone.waitNet();
        assertTrue(open.spinnerEmpArray.size() > 0);
        assertEquals(0, closed.spinnerEmpArray.size());
    }

    @Test
    public void addPermitRefusesUnconfiguredTypesBadDatesAndUsedQuota() throws Exception {
        // a company without permit categories
        StubServer.start();
        // The category table is saved here so that finally can put it back.
        JSONArray categories = Store.list("kategori_izin");
        Store.db.put("kategori_izin", new JSONArray());
        try {
            Phone phone = Phone.dashboard();
            permits(phone);
            phone.tap("btn_add_permit");
            // With no categories, opening the add dialog shows the not-configured message.
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.permission_not_configured)));
        } finally {
            Store.db.put("kategori_izin", categories);
        }

        // Employee 2's taken quota is set to the full entitlement, so a Private Leave for them is
        // refused.
        JSONObject siti = Store.find("employees", "pegawai_id", 2);
        String taken = siti.getString("jatah_c_ambil_jml");
        siti.put("jatah_c_ambil_jml", siti.getString("jatah_c_hak_jml"));
        try {
            Phone phone = Phone.dashboard();
            permits(phone);
            phone.tap("btn_add_permit");
            // Null days leave both pickers empty, which the add must refuse.
            fill(phone, "Rudi Hartono", "Absent Permit", null, null, "perm-bad");
            phone.tap(message(phone, R.string.add));
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.start_date_end_date)));
            phone.tap("Ok");

            phone.tap("btn_add_permit");
            // An end day before the start day is refused.
            fill(phone, "Rudi Hartono", "Absent Permit", "2031-03-10", "2031-03-09", "perm-bad");
            phone.tap(message(phone, R.string.add));
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.end_date_not_valid)));
            phone.tap("Ok");

            phone.tap("btn_add_permit");
            fill(phone, "Siti Aminah", "Private Leave", "2031-03-10", "2031-03-10", "perm-bad");
            phone.tap(message(phone, R.string.add));
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.run_out_of_leave_quota)));
            phone.tap("Ok");
            // None of the refused requests reached the server.
            assertTrue(permitsOf(2, "2031-01-01", "2031-12-31").isEmpty());
            assertTrue(permitsOf(5, "2031-01-01", "2031-12-31").isEmpty());
        } finally {
            siti.put("jatah_c_ambil_jml", taken);
        }
    }

    @Test
    public void clashesFollowTheTypeRulesAndRefuseTheWholeRange() throws Exception {
        // {existing, requested, clashes}: same type; an exclusive type on either side; 30/71 and 20/72; other pairs pass
        Object[][] cases = {{30, "Late Permit", true}, {10, "Home Early Permit", true}, {20, "Private Leave", true},
                {30, "Late for Office Task", true}, {72, "Home Early Permit", true},
                {30, "Home Early Permit", false}, {71, "Home Early for Office Task", false}, {60, "No Scan In", false}};
        Phone phone = Phone.dashboard();
        permits(phone);
        try {
            // Each case seeds the existing permit, tries the new one on the same day, then clears
            // that day so the cases don't affect one another.
            for (Object[] c : cases) {
                JSONObject old = permit(5, "2031-04-01", (Integer) c[0], 1, "perm-clash");
                phone.tap("btn_add_permit");
                fill(phone, "Rudi Hartono", (String) c[1], "2031-04-01", "2031-04-01", "perm-clash new");
                phone.tap(message(phone, R.string.add));
                String expected = message(phone, (Boolean) c[2] ? R.string.failed_request_leave : R.string.success_to_add_permit);
                assertTrue(c[0] + " then " + c[1] + ": " + phone.texts(), phone.texts().contains(expected));
                // A clash leaves only the seeded permit; a pass adds one, making two in all.
                assertEquals((Boolean) c[2] ? 1 : 2, permitsOf(5, "2031-04-01", "2031-04-01").size());
                phone.tap("Ok");
                drop(permitsOf(5, "2031-04-01", "2031-04-01"));
            }
            // A clash on the middle day of a three-day range refuses every day, so only the seeded
            // permit remains.
            permit(5, "2031-04-02", 10, 1, "perm-clash");
            phone.tap("btn_add_permit");
            fill(phone, "Rudi Hartono", "Late Permit", "2031-04-01", "2031-04-03", "perm-clash range");
            phone.tap(message(phone, R.string.add));
            assertTrue(phone.texts(), phone.texts().contains(message(phone, R.string.failed_request_leave)));
            assertEquals(1, permitsOf(5, "2031-04-01", "2031-04-03").size());
        } finally {
            drop(permitsOf(5, "2031-04-01", "2031-04-03"));
        }
    }

    @Test
    public void rowOpensItsDetailWithTheHistoryCounts() throws Exception {
        // bare has an empty note, which tests the row's fallback to its category as the reason.
        JSONObject mine = permit(4, Store.date(0), 60, 1, "perm-detail"), bare = permit(4, Store.date(0), 20, 1, "");
        try {
            Phone phone = Phone.dashboard();
            PermitRevActivity a = permits(phone);
            // without a note the row's reason is the category
            row(phone, page(a, 1), "permit_recycler", "Dewi Lestari | Type : Home Early Permit | Reason : Child sick");
            View row = row(phone, page(a, 1), "permit_recycler", "perm-detail");
            assertTrue(Phone.texts(row), Phone.texts(row).contains("Type : Leaving the Workplace | Reason : perm-detail"));
            // Tapping the first child of the row's smContentView opens the detail dialog.
            phone.tap(((ViewGroup) phone.find(row, "smContentView")).getChildAt(0));
            assertTrue(phone.texts(), phone.texts().contains("| dialog:Dewi Lestari"));
            // Bank errand is the category seeded for type 60, and scan_time joins the seeded times
            // 13:00:00 and 14:00:00.
            String[][] fields = {{"pin", "4"}, {"tgl_izin", UtilHelper.getIndonesianDateString(Store.date(0))}, {"jenis_izin", "Leaving the Workplace"},
                    {"alasan_izin", "Bank errand"}, {"scan_time", "13:00:00 - 14:00:00"}, {"catatan_izin", "perm-detail"}};
            for (String[] f : fields) assertEquals(f[0], f[1], ((TextView) phone.find(f[0])).getText().toString());
            // The expected counts are computed by calling stubserver's Reports.handle directly
            // with the fields the screen asks about.
            JSONObject counts = Reports.handle("permit/history", new JSONObject().put("account_id", 1).put("pegawai_id", "4").put("izin_jenis_id", "60"));
            // Keys starting with total map to views of the same name, and the others map to the
            // key plus _sejenis.
            for (String key : new String[]{"total_this_month", "total_this_year", "this_month", "this_year"})
                assertEquals(key, counts.getString(key), ((TextView) phone.find(key.startsWith("total") ? key : key + "_sejenis")).getText().toString());

            // the seed's no-scan permit (type 101) shows its scan time
            phone.back().tap(((ViewGroup) phone.find(row(phone, page(a, 0), "permit_recycler", "Forgot to scan out"), "smContentView")).getChildAt(0));
            // The detail's scan_time for this permit is a single time, not a range.
            assertEquals("18:00:00", phone.text("scan_time"));
        } finally {
            drop(List.of(mine, bare));
        }
    }

    @Test
    public void approveThenDeleteFromADayListReloadsItWithItsFilter() throws Exception {
        // Status 0 is pending, so the row offers an approve button.
        JSONObject mine = permit(6, Store.date(0), 20, 0, "perm-approve");
        try {
            Phone phone = Phone.dashboard();
            PermitRevActivity a = permits(phone);
            Toolbar toolbar = (Toolbar) a.findViewById(R.id.my_toolbar);
            // Filtering on type 20 means each reload after an action must keep the filter.
            phone.tap(toolbar.findViewById(R.id.action_filter));
            Spinner type = (Spinner) children(phone).get(0);
            for (int i = 0; i < type.getCount(); i++) if (type.getAdapter().getItem(i).toString().contains("\"izin_jenis_id\":20")) type.setSelection(i);
            phone.tap("Ok");

            View row = row(phone, page(a, 1), "permit_recycler", "perm-approve");
            phone.tap(phone.find(row, "permit_btn_check"));
            assertTrue(phone.texts(), phone.texts().contains("Are you sure to approve this permit?"));
            phone.tap("Yes");
            assertTrue(phone.texts(), phone.texts().contains("Success accept permit"));
            phone.tap("Ok");
            // The seeded object reads 1 afterwards, so the server changed the stored permit in
            // place.
            assertEquals(1, mine.getInt("izin_status"));
            String r = rows(phone, page(a, 1), "permit_recycler");
            assertTrue(r, r.contains("perm-approve"));
            // The reloaded list still holds only the filtered type.
            for (String line : r.split("\n")) assertTrue(line, line.contains("Home Early Permit"));

            row = row(phone, page(a, 1), "permit_recycler", "perm-approve");
            phone.tap(phone.find(row, "permit_btn_del"));
            phone.tap("Yes");
            assertTrue(phone.texts(), phone.texts().contains("Success delete permit"));
            phone.tap("Ok");
            // Deleting removes the permit from the server and from the reloaded list.
            assertTrue(permitsOf(6, Store.date(0), Store.date(0)).stream().noneMatch(p -> p.optString("izin_catatan").equals("perm-approve")));
            assertFalse(rows(phone, page(a, 1), "permit_recycler").contains("perm-approve"));
        } finally {
            drop(List.of(mine));
        }
    }
}
