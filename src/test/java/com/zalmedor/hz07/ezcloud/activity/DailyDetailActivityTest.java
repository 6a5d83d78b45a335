/*
 * Tests the detail screens reached through a card's Read more row on today's daily report page,
 * using the late and overtime cards. readMore is shared with DailyAttendanceReadMoreActivityTest.
 * Each test seeds the 35 staff through DailyReportRevActivityTest and removes them afterwards.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalmedor.hz07.ezcloud.activity.DailyReportRevActivityTest.page;
import static com.zalmedor.hz07.ezcloud.activity.DailyReportRevActivityTest.tap;
import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        DailyReportRevActivityTest.addStaff();
    }

    @After
    public void tearDown() throws Exception {
        DailyReportRevActivityTest.removeStaff();
    }

    /** Opens a card's read-more on today's page and tells the total the card showed. */
    static int readMore(Phone phone, int title, int content, int total) {
        View today = page(phone, 0);
        // Tapping the title opens the card's list, whose last child is the Read more row.
        tap(today, title);
        ViewGroup rows = today.findViewById(content);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        phone.next();
        // The total is read from today's page after the detail has opened; the page view is still
        // held, so its text can be read.
        return Integer.parseInt(((TextView) today.findViewById(total)).getText().toString());
    }

    @Test
    public void aCategoryOverTenRowsOpensAllItsRowsWithTheirValues() {
        Phone phone = DailyReportRevActivityTest.dailyReport();
        int late = readMore(phone, R.id.title_late, R.id.layout_late_content, R.id.total_late);
        DailyDetailActivity detail = (DailyDetailActivity) phone.activity();
        assertEquals("Detail Late", detail.getSupportActionBar().getTitle());
        // The detail must list as many rows as the card's total, not just the rows the card itself
        // shows.
        assertEquals(late, ((RecyclerView) phone.find("approval_recycler")).getAdapter().getItemCount());
        // Scans at 09:15 against an 08:00 start give 75 minutes.
        assertTrue(texts(phone.find("approval_recycler")).contains("901 | Staff 01 | 75 minutes | "));
        // Goes back to the report so the overtime card can be opened from the same page.
        phone.back();

        int overtime = readMore(phone, R.id.title_overtime, R.id.layout_overtime_content, R.id.overtime_total);
        assertEquals("Detail Overtime", ((DailyDetailActivity) phone.activity()).getSupportActionBar().getTitle());
        assertEquals(overtime, ((RecyclerView) phone.find("approval_recycler")).getAdapter().getItemCount());
        // Out at 18:40 against a 17:00 end gives 100 minutes.
        assertTrue(texts(phone.find("approval_recycler")).contains("901 | Staff 01 | 100 minutes | "));
        // A row opens the employee's detail, titled with the name.
        phone.tap("Staff 01");
        phone.next();
        assertEquals("Staff 01", ((DailyReportAttDetailActivity) phone.activity()).getSupportActionBar().getTitle());
    }
}
