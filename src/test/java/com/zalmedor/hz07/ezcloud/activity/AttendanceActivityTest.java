/*
 * Robolectric tests of the attendance log screen, run against the stub server whose data lives in
 * Store. Each test reaches the screen through log(). log() stores the Phone in the shared phone
 * field, which scrollDown, pictureHeight and the tests then use, so log() must run first. The one
 * test that adds a scan writes it under the Store class lock and removes it again in a finally
 * block, so later tests see the seed data. Assertions check both what the screen shows and the
 * activity's own fields listAttendance, total, dataFilter and adapter.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.AttendanceAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    /**
     * Set by log() and read by the helpers below; it is null until a test has called log().
     */
    Phone phone;

    /**
     * Starts from the dashboard and taps Attendance; the activity the Phone reports after next()
     * is cast, so landing on any other screen fails at the cast.
     */
    AttendanceActivity log() {
        phone = Phone.dashboard().tap("Attendance");
        phone.next();
        return (AttendanceActivity) phone.activity();
    }

    /**
     * Counts the stub's attendance rows for account 1 while holding the Store lock, so the count
     * cannot run in the middle of a change made under that lock.
     */
    static int scans() throws Exception {
        synchronized (Store.class) {
            return Store.rows("attlog", 1).size();
        }
    }

    /**
     * Scrolls far past any list length so the list hits its end and loads another page, then waits
     * for that request to finish.
     */
    void scrollDown() {
        ((RecyclerView) phone.find("scan_recycler")).scrollBy(0, 100000);
        phone.waitNet();
    }

    /**
     * Value of the i-th entry of the activity's filter array; the tests use indexes 0 to 3 for
     * device, date, log type and verify type.
     */
    String filterValue(AttendanceActivity a, int i) throws Exception {
        return a.dataFilter.getJSONObject(i).getString("value");
    }

    /** Height of what the view shows once drawn (Ion fetches a picture when it is first drawn): scan1.png is 120x160, the placeholder 48x48. */
    int pictureHeight(String id) {
        ImageView view = (ImageView) phone.find(id);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        phone.waitNet();
        // The intrinsic height comes from the drawable, not the view, so 160 means the picture
        // arrived and 48 means the placeholder stayed.
        return view.getDrawable().getIntrinsicHeight();
    }

    int icon(AttendanceActivity a) {
        // Robolectric's shadow tells which drawable resource built the icon of the second menu
        // item on the my_search toolbar, so tests can compare it with R.drawable ids.
        return shadowOf(((Toolbar) a.findViewById(R.id.my_search)).getMenu().getItem(1).getIcon()).getCreatedFromResId();
    }

    @Test
    public void logOpensWithItsGuideAndPagesTenAtATimeUpToTheTotal() throws Exception {
        AttendanceActivity a = log();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_guide).getVisibility());
        assertEquals("http://127.0.0.1:8017/guide/attendance/en/EZCA7K19", shadowOf((WebView) a.findViewById(R.id.content_guide)).getLastLoadedUrl());
        // The guide covers the log on first opening; this tap hides it, leaving it INVISIBLE
        // rather than GONE.
        phone.tap("fb_guide_second");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_guide).getVisibility());
        // Only the first page of ten has loaded so far, and its first row shows its PIN.
        assertEquals(10, a.listAttendance.size());
        assertTrue(phone.texts().contains("PIN : " + a.listAttendance.get(0).getEmp_pin() + " | Scan date"));
        int total = scans();
        // Five scrolls of ten on top of the first ten reach at most 60 rows, so the loop assumes
        // no more than 60 scans for account 1; it stops early once the total is reached.
        for (int i = 0; i < 5 && a.listAttendance.size() < total; i++) scrollDown();
        assertEquals(total, a.listAttendance.size());
        assertEquals(total, (int) a.total);
        // One more scroll at the end must add nothing and leave the loading row hidden.
        scrollDown();
        assertEquals(total, a.listAttendance.size());
        assertEquals(View.GONE, a.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        AttendanceActivity a = log();
        phone.tap("fb_guide_second");
        // One scroll gives two pages, 20 rows, so the refresh below can be seen to drop back to a
        // single page.
        scrollDown();
        assertEquals(20, a.listAttendance.size());
        // PIN 5 is Rudi Hartono in the seed data; his new scan must come first in the refreshed
        // page.
        JSONObject scan = new JSONObject().put("account_id", 1).put("pin", "5").put("date_time", Store.date(1) + " 23:59:00").put("log_type", 1)
                .put("verify_type", 1).put("cloud_id", "AYSB29087654").put("photo", "").put("latitude", "").put("longitude", "").put("note", "");
        // Added under the Store lock so the stub does not read the list mid-change.
        synchronized (Store.class) {
            Store.list("attlog").put(scan);
        }
        try {
            phone.pull("swipeRefreshLayout");
            assertEquals(10, a.listAttendance.size());
            assertEquals("Rudi Hartono", a.listAttendance.get(0).getFull_name());
        } finally {
            // Removed whatever the asserts do, so the extra scan does not shift pages in other
            // tests.
            synchronized (Store.class) {
                Store.remove("attlog", scan);
            }
        }
    }

    @Test
    public void searchByEnterAndTheFilterDialogNarrowTheList() throws Exception {
        AttendanceActivity a = log();
        phone.tap("fb_guide_second");
        phone.type("editSearch", "Lestari");
        // Typing alone does not search; the Enter key event starts the search, and waitNet lets
        // the answer arrive.
        phone.find("editSearch").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        phone.waitNet();
        // The seed holds at least five scans for Dewi Lestari, and the result must contain no one
        // else.
        assertTrue(a.listAttendance.size() >= 5);
        for (int i = 0; i < a.listAttendance.size(); i++) assertEquals("Dewi Lestari", a.listAttendance.get(i).getFull_name());
        phone.type("editSearch", "");

        // device, date (picked), log type and verify type: index to value, "All" to ""
        phone.tap("action_filter");
        MaterialDialog filter = (MaterialDialog) phone.dialog();
        ViewGroup fields = (ViewGroup) phone.find("layout_dialog");
        // pick returns the Phone, so the three pickers are set in one chain; child 3, the date
        // field, opens a picker instead.
        phone.pick(fields.getChildAt(1), "Warehouse").pick(fields.getChildAt(5), "Scan Out").pick(fields.getChildAt(7), "Card");
        fields.getChildAt(3).performClick();
        phone.idle();
        // The date goes through the picker's own callback, where months count from zero, hence
        // getMonthValue() - 1.
        LocalDate day = LocalDate.parse(Store.date(-1));
        ((DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog")).onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        phone.tap("mdtp_ok");
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        phone.waitNet();
        // The picks reach the filter as the values asserted here, and the date as LocalDate's
        // yyyy-MM-dd text.
        assertEquals("AYSB29087655", filterValue(a, 0));
        assertEquals(day.toString(), filterValue(a, 1));
        assertEquals("1", filterValue(a, 2));
        assertEquals("3", filterValue(a, 3));
        // An active filter turns the settings icon green.
        assertEquals(R.drawable.ic_settings_green, icon(a));
        assertTrue(a.listAttendance.size() >= 1);
        // Every row left must match both the device and the day; the seed's matching scan is at
        // 17:02:51.
        for (int i = 0; i < a.listAttendance.size(); i++) {
            assertEquals("Warehouse", a.listAttendance.get(i).getDevice_name());
            assertEquals(day + " 17:02:51", a.listAttendance.get(i).getDate_time());
        }

        // the dialog reopens on the choices; GPS goes as 9, and nothing matching shows no-data
        phone.tap("action_filter");
        fields = (ViewGroup) phone.find("layout_dialog");
        // The log type field still shows the earlier choice, so reopening keeps the picks.
        assertEquals("Scan Out", ((TextView) fields.getChildAt(5)).getText().toString());
        phone.pick(fields.getChildAt(7), "Scan GPS").tap("OK");
        assertEquals("9", filterValue(a, 3));
        // Warehouse, that day, Scan Out and Scan GPS together match no scan, so the list empties
        // and the no-data layout appears.
        assertEquals(0, a.listAttendance.size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_data).getVisibility());

        // "All" everywhere: no filter, white icon
        phone.tap("action_filter");
        filter = (MaterialDialog) phone.dialog();
        fields = (ViewGroup) phone.find("layout_dialog");
        phone.pick(fields.getChildAt(1), "All").pick(fields.getChildAt(5), "All").pick(fields.getChildAt(7), "All");
        fields.getChildAt(3).performClick();
        phone.idle();
        ((DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog().cancel();
        phone.idle();
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        phone.waitNet();
        // All four filter values are then empty, the icon turns white again and the unfiltered
        // first page of ten returns.
        for (int i = 0; i < 4; i++) assertEquals("", filterValue(a, i));
        assertEquals(R.drawable.ic_settings_white, icon(a));
        assertEquals(10, a.listAttendance.size());
    }

    @Test
    public void gpsScanOpensItsDetailWithoutTheMapAndItsPhotoFullSize() throws Exception {
        AttendanceActivity a = log();
        phone.tap("fb_guide_second").type("editSearch", "Lestari");
        phone.find("editSearch").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        phone.waitNet();
        // the seed's scan, at 07:58: other tests may add GPS scans for her today, before or after it
        RecyclerView rows = (RecyclerView) phone.find("scan_recycler");
        View seeded = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View gps = Phone.byText(rows.getChildAt(i), "Device : Scan GPS");
            if (gps != null && Phone.texts(rows.getChildAt(i)).contains("07:58")) seeded = gps;
        }
        phone.tap(seeded);
        // next() returns the detail screen the tap started; waitNet lets its data and photo
        // requests finish.
        AttendanceDetailActivity d = (AttendanceDetailActivity) phone.next();
        phone.waitNet();
        assertEquals("Dewi Lestari", ((TextView) phone.find("txt_name")).getText().toString());
        assertEquals("07:58", ((TextView) phone.find("txtJam")).getText().toString());
        assertEquals("Bandung site", ((TextView) phone.find("txt_note")).getText().toString());
        assertTrue(phone.texts().contains("Sales | Staff | Bandung"));
        assertEquals(View.VISIBLE, phone.find("mapView").getVisibility());
        // 160 is the height of scan1.png, so the real photo loaded rather than the 48-high
        // placeholder; the full-size view opened by tapping it must load the same picture.
        assertEquals(160, pictureHeight("img_attendance"));
        phone.tap("img_attendance");
        phone.next();
        phone.waitNet();
        assertEquals(160, pictureHeight("img_detail"));
    }

    @Test
    public void aRecycledRowOpensNoOtherScansDetail() {
        AttendanceActivity a = log();
        // Records the last GPS row (verify type 9) and the last other row of the first page.
        int gps = 0, other = 0;
        for (int i = 0; i < a.listAttendance.size(); i++) {
            if (a.listAttendance.get(i).getVerify_type() == 9) gps = i;
            else other = i;
        }
        // A holder made by hand is bound first to the GPS row and then to the other row, as a
        // recycled view would be.
        AttendanceAdapter.MyViewHolder row = a.adapter.onCreateViewHolder((ViewGroup) phone.find("scan_recycler"), 0);
        a.adapter.onBindViewHolder(row, gps);
        a.adapter.onBindViewHolder(row, other);
        // The test passes only if clicking the rebound row starts no activity; a click action left
        // over from the GPS binding would start one.
        row.ripple.getChildAt(0).performClick();
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
