/*
 * These tests sign in an admin, open the report screen from the dashboard, and check each of its
 * four tabs against what the stub server computes for the same request. Each expectation comes
 * from calling the stub's report handler directly, with the account id the app stored, and is
 * compared with shown text, chart labels, row counts and the menu icon. Tabs are read through the
 * activity's adapter at positions 0 to 3 (dashboard, indiscipline, absence, best and worst). After
 * a spinner pick or a submit, the expected answer is queried again with the fields the reload
 * should send.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import stubserver.Reports;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Both fields are set again by openSummary before each test, and every helper below reads
     * them.
     */
    Phone phone;
    ReportActivity report;

    /**
     * From the dashboard, as a user would: closes its guide if shown, taps the button and closes the screen's guide; the
     * update notices the dashboard opens on the way (the seed's version_code is above the app's) are closed.
     */
    static <T extends Activity> T open(Phone phone, String button, Class<T> screen) {
        closeGuide(phone);
        phone.tap(button);
        Object opened;
        while (!screen.isInstance(opened = phone.next())) if (opened instanceof CheckVersionActivity) phone.back();
        closeGuide(phone);
        return screen.cast(opened);
    }

    static void closeGuide(Phone phone) {
        // The guide button is tapped only while the guide is visible, so a screen whose guide is
        // already hidden passes untouched.
        if (phone.find("layout_guide").getVisibility() == View.VISIBLE) phone.tap("fb_guide_second");
    }

    @Before
    public void openSummary() {
        phone = Phone.signInAdmin("admin@example.com", "admin123");
        report = open(phone, "Summary", ReportActivity.class);
    }

    /** What the stub answers the app's request on path, with the company's account and the given fields, parsed as the app does. */
    JSONObject answer(String path, String... fields) throws Exception {
        // The company record is stored encoded under "company"; decoding it and parsing it as JSON
        // gives the account_id that the app sends with each report request.
        String company = UtilHelper.decodeData(phone.app.getSharedPreferences("CompanyDetails", 0).getString("company", ""));
        JSONObject body = new JSONObject().put("account_id", new JSONObject(company).getString("account_id"));
        // Fields come as name/value pairs, so answer("rekap", "pembagian_1", "1") adds pembagian_1
        // = "1"; an odd count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < fields.length; i += 2) body.put(fields[i], fields[i + 1]);
        // The handler runs, and its result is re-parsed, while holding the Store class lock, the
        // same monitor any other code synchronizing on Store uses.
        synchronized (Store.class) {
            // Going through toString gives a separate object parsed from text, as the app parses
            // the response body.
            return new JSONObject(Reports.handle(path, body).toString());
        }
    }

    Fragment tab(int position) {
        return report.adapter.getItem(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String hm(JSONObject o) throws Exception {
        // Minutes become hours:minutes without padding: a total of 125 gives "2:5".
        return o.getInt("total") / 60 + ":" + o.getInt("total") % 60;
    }

    static String pct(float p) {
        // Locale.ENGLISH keeps a dot as the decimal mark: 7.5 gives "7.50%".
        return String.format(Locale.ENGLISH, "%.2f", p) + "%";
    }

    static JSONObject month(JSONArray months, int month) throws Exception {
        // The first entry for the month wins; null means the month has no entry, which
        // assertSummary expects to show as N/A.
        for (int i = 0; i < months.length(); i++) if (months.getJSONObject(i).getInt("month") == month) return months.getJSONObject(i);
        return null;
    }

    /**
     * The indiscipline (key indisipliner: hours:minutes, percentages to 2 decimals) or absence (tidak_hadir: plain totals,
     * the percentages as sent) figures of the tab match the answer: this month is this year's entry of the month, last
     * month the one before, which in January is last year's December; the year sums the totals and averages the
     * percentages; the chart has a column per month labelled with the month's percentage.
     */
    void assertSummary(Fragment tab, JSONObject a, String key) throws Exception {
        View v = tab.getView();
        boolean hours = key.equals("indisipliner");
        // Each row holds the answer key, the value view id and the percentage view id; yesterday's
        // percentage id ends in "percent", not "percentage".
        String[][] days = {{"today", "today_value", "today_percentage"}, {"yesterday", "yesterday_value", "yesterday_percent"}};
        for (String[] d : days) {
            JSONObject o = a.getJSONObject(d[0]).getJSONObject(key);
            // A null total makes both the value and the percentage show N/A.
            boolean none = o.isNull("total");
            assertEquals(d[0], none ? "N/A" : hours ? hm(o) : o.get("total").toString(), text(v, id(d[1])));
            assertEquals(d[0], none ? "N/A" : hours ? pct((float) o.getDouble("persentase")) : o.get("persentase") + "%", text(v, id(d[2])));
        }
        JSONArray current = a.getJSONObject("current_year").getJSONArray(key), last = a.getJSONObject("last_year").getJSONArray(key);
        // Calendar.MONTH counts from 0, so adding 1 matches the answer's month field (1 to 12).
        int now = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // In January, now is 1, so last month is entry 12 of last_year; in March it is entry 2 of
        // current_year.
        JSONObject thisMonth = month(current, now), lastMonth = now == 1 ? month(last, 12) : month(current, now - 1);
        JSONObject[] months = {thisMonth, lastMonth};
        String[] names = {"this_month", "last_month"};
        for (int i = 0; i < 2; i++) {
            JSONObject o = months[i];
            assertEquals(names[i], o == null ? "N/A" : hours ? hm(o) : "" + o.getInt("total"), text(v, id(names[i] + "_value")));
            // Absence percentages go through float, so a sent 5 is expected as "5.0%".
            assertEquals(names[i], o == null ? "N/A" : hours ? pct((float) o.getDouble("persentase")) : (float) o.getDouble("persentase") + "%",
                    text(v, id(names[i] + "_percent")));
        }
        JSONArray[] years = {current, last};
        String[] yearNames = {"this_year", "last_year"};
        // Year figures sum the totals and average the percentages over the entries: 10 and 20 over
        // two months give "15.00%". When the sum is 0 the average is 0, which also covers an empty
        // array, where 0/0 would be NaN.
        for (int y = 0; y < 2; y++) {
            int total = 0;
            float sum = 0;
            for (int i = 0; i < years[y].length(); i++) {
                total += years[y].getJSONObject(i).getInt("total");
                sum += (float) years[y].getJSONObject(i).getDouble("persentase");
            }
            // The year total is wrapped in an object so hm can format it like a month.
            JSONObject o = new JSONObject().put("total", total);
            assertEquals(yearNames[y], hours ? hm(o) : "" + total, text(v, id(yearNames[y] + "_value")));
            assertEquals(yearNames[y], pct(sum == 0 ? 0 : sum / years[y].length()), text(v, id(yearNames[y] + "_percent")));
        }
        ColumnChartView chart = v.findViewById(R.id.chart);
        // The chart always has 12 columns, whether or not a month has data; a month's bar sits at
        // column month - 1 and is labelled with its percentage as a float string, e.g. "12.5".
        assertEquals(12, chart.getColumnChartData().getColumns().size());
        for (int i = 0; i < current.length(); i++) {
            JSONObject o = current.getJSONObject(i);
            SubcolumnValue bar = chart.getColumnChartData().getColumns().get(o.getInt("month") - 1).getValues().get(0);
            assertEquals("" + (float) o.getDouble("persentase"), new String(bar.getLabelAsChars()));
        }
    }

    int id(String name) {
        // View ids are looked up by name because the names are built at run time, as in
        // "this_month" + "_value".
        return phone.app.getResources().getIdentifier(name, "id", phone.app.getPackageName());
    }

    @Test
    public void dashboardShowsTheCompanysCountsAndAccessAsUsedOverLimit() throws Exception {
        // Empty division fields mean no filter.
        JSONObject a = answer("rekap_dashboard", "pembagian_1", "", "pembagian_2", "", "pembagian_3", "").getJSONObject("data");
        View v = tab(0).getView();
        JSONObject emp = a.getJSONObject("employee"), machine = a.getJSONObject("hak_akses_mesin"), app = a.getJSONObject("hak_akses_app");
        // The three counts are joined on both sides, so one assertion compares them all.
        assertEquals(emp.getString("total") + emp.getString("male") + emp.getString("female"),
                text(v, R.id.total_employee) + text(v, R.id.total_man) + text(v, R.id.total_woman));
        assertEquals(machine.getString("total") + machine.getString("admin") + machine.getString("user"),
                text(v, R.id.total_hak_akses_device) + text(v, R.id.total_admin) + text(v, R.id.total_user));
        assertEquals(app.getString("admin"), text(v, R.id.total_admin_app));
        // App access is shown as used/limit, e.g. "3/10".
        assertEquals(app.getString("pengguna_app") + "/" + a.getJSONObject("service_type").getString("apk_emp_limit"), text(v, R.id.total_user_app));
        assertEquals(app.getString("scan_gps") + "/" + a.getJSONObject("service_type").getString("scan_gps_limit"), text(v, R.id.total_gps_scan));
        assertEquals(a.getString("last_sinc"), text(v, R.id.last_connect));
        assertEquals(a.getString("last_sinc"), text(v, R.id.last_sync));
    }

    @Test
    public void indisciplineShowsTheTypesDurationsAndMonthsAndReloadsOnAType() throws Exception {
        phone.tap("Indisipliner");
        // Opening the tab loads every type: the request sends an empty indisipliner code.
        assertSummary(tab(1), answer("rekap", "indisipliner", ""), "indisipliner");
        // With lang en the answer lists the types; the spinner shows the first type's name and the
        // reload sends its code.
        JSONArray types = answer("rekap", "lang", "en").getJSONArray("master_indisipliner");
        phone.pick("indisipliner_spinner", types.getJSONObject(0).getString("name"));
        assertSummary(tab(1), answer("rekap", "indisipliner", types.getJSONObject(0).getString("code")), "indisipliner");
        phone.pick("indisipliner_spinner", "All");
        assertSummary(tab(1), answer("rekap", "indisipliner", ""), "indisipliner");
        // The tab's own division spinner, set to Finance and submitted, sends only pembagian_1 =
        // 1, since the type is back on All.
        phone.pick(tab(1).getView().findViewById(R.id.report_pembagian1_spinner), "Finance").tap("submit_indispliner");
        assertSummary(tab(1), answer("rekap", "pembagian_1", "1"), "indisipliner");
    }

    @Test
    public void absenceShowsTheTypesPlainTotalsAndMonthsAndReloadsOnAType() throws Exception {
        phone.tap("Absent");
        // The request names the type field tdk_hadir, while the answer keys the figures
        // tidak_hadir.
        assertSummary(tab(2), answer("rekap", "tdk_hadir", ""), "tidak_hadir");
        JSONObject type = answer("rekap", "lang", "en").getJSONArray("master_tidak_hadir").getJSONObject(0);
        phone.pick("absent_spinner", type.getString("izin_jenis_name"));
        assertSummary(tab(2), answer("rekap", "tdk_hadir", type.getString("izin_jenis_id")), "tidak_hadir");
        phone.pick("absent_spinner", "All").pick(tab(2).getView().findViewById(R.id.report_pembagian1_spinner), "Finance").tap("submit_absent");
        assertSummary(tab(2), answer("rekap", "tdk_hadir", "", "pembagian_1", "1"), "tidak_hadir");
    }

    @Test
    public void bestAndWorstRanksLastMonthWithScoreAndUnitAndListsContractsWithDaysLeftInRed() throws Exception {
        phone.tap("Best and Worst");
        View v = tab(3).getView();
        // The title is the performance_for text, one more character, then the period; that period
        // is appended after " on " to build the spinner entry's label.
        String title = text(v, R.id.title_performance), on = " " + phone.app.getString(R.string.on) + " "
                + title.substring(phone.app.getString(R.string.performance_for).length() + 1);
        // Category 1 is the default; its rows have no unit, so the score is hidden.
        assertRows(v, answer("rekap_best_and_worst_attendance", "category", "1").getJSONArray("data"), "");
        phone.pick("attendance_spinner", phone.app.getString(R.string.durasi_terlambat_terlama) + on);
        // Category 5 shows each score in minutes.
        assertRows(v, answer("rekap_best_and_worst_attendance", "category", "5").getJSONArray("data"), phone.app.getString(R.string.minutes));
        phone.pick("attendance_spinner", phone.app.getString(R.string.will_expire));
        // Contract lists come from rekap_contract, in its will_expire and expire arrays.
        JSONArray will = answer("rekap_contract").getJSONObject("data").getJSONArray("will_expire");
        assertRows(v, will, "");
        View row = ((RecyclerView) v.findViewById(R.id.att_recycler)).findViewHolderForAdapterPosition(0).itemView;
        String end = will.getJSONObject(0).getString("end_working_contract");
        // Days left is the epoch-day difference from today: an end date 10 days ahead gives "( 10
        // days left )".
        assertEquals(UtilHelper.getIndonesianDateString(end) + "( " + (java.time.LocalDate.parse(end).toEpochDay() - java.time.LocalDate.now().toEpochDay())
                + " days left )", text(row, R.id.tgl_bergabung));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tgl_bergabung)).getCurrentTextColor());
        phone.pick("attendance_spinner", phone.app.getString(R.string.expire));
        JSONArray expired = answer("rekap_contract").getJSONObject("data").getJSONArray("expire");
        assertRows(v, expired, "");
        row = ((RecyclerView) v.findViewById(R.id.att_recycler)).findViewHolderForAdapterPosition(0).itemView;
        // Expired rows show only the date, with no days left.
        assertEquals(UtilHelper.getIndonesianDateString(expired.getJSONObject(0).getString("end_working_contract")), text(row, R.id.tgl_bergabung));
    }

    /** The grid has the answer's rows; the first shows its name and, with a unit, its score. */
    void assertRows(View v, JSONArray data, String unit) throws Exception {
        RecyclerView grid = v.findViewById(R.id.att_recycler);
        // The seed must have rows for each list checked, or this fails before any row is read.
        assertTrue("rows of the seed", data.length() > 0);
        assertEquals(data.length(), grid.getAdapter().getItemCount());
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(data.getJSONObject(0).getString("full_name"), text(row, R.id.txt_nama));
        // The score layout is gone when no unit is given and visible when one is.
        assertEquals(unit.isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.layout_skor).getVisibility());
        if (!unit.isEmpty()) assertEquals(data.getJSONObject(0).getString("total") + unit, text(row, R.id.txt_skor) + text(row, R.id.txt_jenis));
    }

    @Test
    public void filterNarrowsAllFourTabsAndTurnsTheIconGreen() throws Exception {
        // The filter dialog is set to Finance and confirmed; this applies to all four tabs.
        phone.menu("Filter").pick("All", "Finance").tap("Ok");
        // Finance is division 1 on the first level, with the other two levels empty.
        String[] finance = {"pembagian_1", "1", "pembagian_2", "", "pembagian_3", ""};
        assertEquals(answer("rekap_dashboard", finance).getJSONObject("data").getJSONObject("employee").getString("total"),
                text(tab(0).getView(), R.id.total_employee));
        assertSummary(tab(1), answer("rekap", finance), "indisipliner");
        phone.tap("Best and Worst");
        assertSummary(tab(2), answer("rekap", finance), "tidak_hadir");
        assertEquals(answer("rekap_best_and_worst_attendance", "category", "1", "pembagian_1", "1").getJSONArray("data").length(),
                ((RecyclerView) tab(3).getView().findViewById(R.id.att_recycler)).getAdapter().getItemCount());
        assertEquals(R.drawable.ic_settings_green, icon());
        // Submitting from the indiscipline tab with its own spinners on All reloads it without the
        // filter.
        phone.tap("submit_indispliner");
        assertSummary(tab(1), answer("rekap"), "indisipliner");
        // Setting the dialog back to All turns the icon white again, and the absence tab shows
        // unfiltered figures.
        phone.menu("Filter").pick("Finance", "All").tap("Ok");
        assertEquals(R.drawable.ic_settings_white, icon());
        assertSummary(tab(2), answer("rekap"), "tidak_hadir");
    }

    int icon() throws Exception {
        // The activity keeps its menu in a private field; item 0 is the filter item, and the
        // Robolectric shadow reports the drawable resource the icon was created from.
        java.lang.reflect.Field menu = ReportActivity.class.getDeclaredField("menu");
        menu.setAccessible(true);
        MenuItem item = ((android.view.Menu) menu.get(report)).getItem(0);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
