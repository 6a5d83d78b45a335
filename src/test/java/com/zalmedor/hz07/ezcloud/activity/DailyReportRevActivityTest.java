/*
 * Holds the shared seed for the daily report tests and the report screen's own tests. addStaff
 * puts 35 staff, each with a late in scan and an overtime out scan today, into Store; removeStaff
 * takes them out again by id range. The report test classes call both from @Before and @After.
 * dailyReport, page and tap let tests open the report, reach one day's page and toggle its cards.
 * The tests here check the three day pages, the guide, the classification filter, the cards'
 * one-open-at-a-time lists, and answers that arrive after the screen is destroyed.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyReportRevActivityTest {
    /**
     * Number of seeded staff; their ids and PINs run from 901 to 900 + STAFF, the range
     * removeStaff relies on.
     */
    static final int STAFF = 35;

    /**
     * Today's crowd on the stub: Staff 01..35 (PIN 901..935, Production, working since today, 08:00-17:00) scanned in
     * at 09:15 (75 minutes late) and out at 18:40 (100 minutes overtime); Staff 01 has an approved office-task late
     * permit today. Taken away again by removeStaff.
     */
    static void addStaff() throws Exception {
        // The stub server is started before its data is changed.
        StubServer.start();
        synchronized (Store.class) {
            for (int n = 1; n <= STAFF; n++) {
                // Each staff member uses one id for emp_id, pegawai_id and PIN, so removeStaff can
                // find their employee, scan and permit rows alike.
                int id = 900 + n;
                Store.list("employees").put(new JSONObject().put("emp_id", id).put("pegawai_id", id).put("account_id", 1).put("emp_pin", "" + id)
                        .put("full_name", String.format("Staff %02d", n)).put("gender", 2).put("device_privilege", "USER").put("status_apk", 0)
                        .put("start_working", Store.date(0)).put("jam_masuk", "08:00").put("jam_pulang", "17:00").put("jatah_c_hak_jml", "12")
                        .put("jatah_c_ambil_jml", "0").put("pembagian1_id", 2).put("pembagian2_id", 1).put("pembagian3_id", 1).put("photo", ""));
                // Log type 0 is the 09:15 scan and 1 is the 18:40 scan, both on today's date.
                for (String[] scan : new String[][]{{"09:15:00", "0"}, {"18:40:00", "1"}})
                    Store.list("attlog").put(new JSONObject().put("account_id", 1).put("pin", "" + id).put("date_time", Store.date(0) + " " + scan[0])
                            .put("log_type", Integer.parseInt(scan[1])).put("verify_type", 1).put("cloud_id", "AYSB29087654").put("photo", "")
                            .put("latitude", "").put("longitude", "").put("note", ""));
            }
            // Only Staff 01 (901) gets a permit.
            Store.list("permits").put(new JSONObject().put("pegawai_id", 901).put("izin_tgl", Store.date(0)).put("izin_jenis_id", 71).put("kat_izin_id", 8)
                    .put("izin_status", 1).put("cuti_n_id", 0).put("izin_catatan", "").put("approval_from", "0"));
        }
    }

    static void removeStaff() throws Exception {
        synchronized (Store.class) {
            for (String list : new String[]{"employees", "attlog", "permits"}) {
                JSONArray a = Store.list(list);
                // Walks backwards so that remove(i) shifts only rows already checked.
                for (int i = a.length() - 1; i >= 0; i--) {
                    JSONObject row = a.getJSONObject(i);
                    // Employees match on emp_id, permits on pegawai_id and scans on pin, which
                    // optInt turns from text into a number; a row with none of these gives 0 and
                    // stays. For example, a scan with pin 905 is removed and one with pin 5 is
                    // kept.
                    int id = row.optInt("emp_id", row.optInt("pegawai_id", row.optInt("pin")));
                    if (id > 900 && id <= 900 + STAFF) a.remove(i);
                }
            }
        }
    }

    /** From the start to the daily report, its guide closed. */
    static Phone dailyReport() {
        Phone phone = Phone.dashboard().tap("Daily Report");
        phone.next();
        return phone.tap("fb_guide_second");
    }

    /** The page of the day: 0 today, 1 yesterday, 2 two days ago. */
    static View page(Phone phone, int day) {
        return ((DailyReportRevActivity) phone.activity()).adapter.getItem(day).getView();
    }

    /** Taps a card's title on a page and tells which lists are open then. */
    static String tap(View page, int title) {
        // The click toggles the card; all three lists are then checked, so the result also
        // reflects lists the click closed.
        page.findViewById(title).performClick();
        StringBuilder open = new StringBuilder();
        for (int id : new int[]{R.id.layout_late_content, R.id.layout_attendance_content, R.id.layout_overtime_content})
            if (page.findViewById(id).getVisibility() == View.VISIBLE) open.append(page.getResources().getResourceEntryName(id).replaceAll("layout_|_content", "")).append(' ');
        return open.toString().trim();
    }

    @Before
    public void setUp() throws Exception {
        addStaff();
    }

    @After
    public void tearDown() throws Exception {
        removeStaff();
    }

    @Test
    public void threeDaysShowTheirCardsAndTheClassificationFilterNarrowsThemAll() throws Exception {
        Phone phone = Phone.dashboard().tap("Daily Report");
        phone.next();
        // The guide shows on first opening and loads the daily report guide page from the stub.
        assertEquals(View.VISIBLE, phone.find("layout_guide").getVisibility());
        assertEquals("http://127.0.0.1:8017/guide/daily_report/en/EZCA7K19", org.robolectric.Shadows.shadowOf((WebView) phone.find("content_guide")).getLastLoadedUrl());
        phone.tap("fb_guide_second");
        View today = page(phone, 0);
        tap(today, R.id.title_late);
        int late = Integer.parseInt(((TextView) today.findViewById(R.id.total_late)).getText().toString());
        // More late rows than the 35 seeded, so the seed's own late scans count too.
        assertTrue(late > STAFF);
        ViewGroup lateRows = today.findViewById(R.id.layout_late_content);
        // The open late list holds 21 children, the last being the Read more row.
        assertEquals(21, lateRows.getChildCount());
        assertTrue(texts(lateRows).contains("901 | Staff 01 | 75 minutes | "));
        assertTrue(texts(lateRows).endsWith("Read more | "));
        tap(today, R.id.title_attendance);
        assertTrue(texts(today).contains("1 | Budi Santoso | 07:52 - N/A | "));
        assertTrue(texts(today).contains("901 | Staff 01 | 09:15 - 18:40 | "));
        // The attendance card shows only some of the day's rows: Staff 01 appears but Staff 10
        // does not.
        assertFalse(texts(today).contains("Staff 10"));
        View yesterday = page(phone, 1), twoDaysAgo = page(phone, 2);
        tap(yesterday, R.id.title_attendance);
        tap(twoDaysAgo, R.id.title_attendance);
        assertTrue(texts(yesterday).contains("1 | Budi Santoso | 07:49 - 17:06 | "));
        assertTrue(texts(twoDaysAgo).contains("2 | Siti Aminah | 07:57 - 17:03 | "));

        // Picking Production narrows all three pages at once: Budi Santoso and Siti Aminah drop
        // out while Production staff stay.
        phone.menu("Filter");
        phone.pick(((ViewGroup) phone.find("layout_dialog")).getChildAt(1), "Production").tap("Ok");
        assertTrue(texts(today).contains("Staff 01"));
        assertFalse(texts(today).contains("Budi Santoso"));
        assertFalse(texts(yesterday).contains("Budi Santoso"));
        assertTrue(texts(yesterday).contains("3 | Agus Pratama | 07:20 - 15:40 | "));
        assertFalse(texts(twoDaysAgo).contains("Siti Aminah"));
        assertTrue(texts(twoDaysAgo).contains("5 | Rudi Hartono | 07:12 - 16:00 | "));
    }

    @Test
    public void leavingBeforeTheDaysArriveDoesNotCrashTheirAnswers() throws Exception {
        Phone phone = Phone.dashboard().tap("Daily Report");
        // The stub answers no request while its data is held, so the screen is gone before the days arrive.
        View today;
        // Holding the Store lock stalls the stub, so the activity is opened and then torn down
        // through pause, stop and destroy before any day's data comes back.
        synchronized (Store.class) {
            phone.next();
            today = page(phone, 0);
            phone.stack.remove(phone.stack.size() - 1).pause().stop().destroy();
        }
        // Once the lock is released, the answers arrive for the detached page, which still fills
        // in a late total above the seed count; the test fails if handling them throws.
        phone.waitNet();
        assertTrue(Integer.parseInt(((TextView) today.findViewById(R.id.total_late)).getText().toString()) > STAFF);
    }

    @Test
    public void aCardTitleOpensItsListAndClosesTheOthersOnEveryDay() {
        Phone phone = dailyReport();
        // On each of the three days, a title opens its own list and closes the others, and tapping
        // the open title again closes it and leaves none open.
        for (int day = 0; day < 3; day++) {
            View page = page(phone, day);
            assertEquals("late", tap(page, R.id.title_late));
            assertEquals("attendance", tap(page, R.id.title_attendance));
            assertEquals("overtime", tap(page, R.id.title_overtime));
            assertEquals("attendance", tap(page, R.id.title_attendance));
            assertEquals("late", tap(page, R.id.title_late));
            assertEquals("", tap(page, R.id.title_late));
        }
    }
}
