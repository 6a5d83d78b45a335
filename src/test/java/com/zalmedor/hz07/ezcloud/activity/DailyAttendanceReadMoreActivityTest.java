/*
 * Checks the read-more list of the day's attendance, which pages by thirty rows. The staff seeded
 * by DailyReportRevActivityTest are added before each test and removed after it, pushing today's
 * attendance past one page.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyAttendanceReadMoreActivityTest {

    @Before
    public void setUp() throws Exception {
        DailyReportRevActivityTest.addStaff();
    }

    @After
    public void tearDown() throws Exception {
        DailyReportRevActivityTest.removeStaff();
    }

    void scrollDown(Phone phone) {
        ((RecyclerView) phone.find("employee_recycler")).scrollBy(0, 100000);
        phone.waitNet();
    }

    @Test
    public void theDaysAttendancePagesByThirtyUpToTheTotal() {
        Phone phone = DailyReportRevActivityTest.dailyReport();
        int total = DailyDetailActivityTest.readMore(phone, R.id.title_attendance, R.id.layout_attendance_content, R.id.total_attendance);
        // A total from 31 to 60 means exactly one more page of thirty finishes the list; for
        // example, 37 rows load as 30 then 7.
        assertTrue(total > 30 && total <= 60);
        DailyAttendanceReadMoreActivity more = (DailyAttendanceReadMoreActivity) phone.activity();
        assertEquals(30, more.listAttendance.size());
        // Rows read PIN | name | in - out, with N/A for a missing out scan.
        assertTrue(texts(phone.find("employee_recycler")).contains("1 | Budi Santoso | 07:52 - N/A | "));
        scrollDown(phone);
        assertEquals(total, more.listAttendance.size());
        // A scroll past the total adds no rows and leaves the loading row hidden.
        scrollDown(phone);
        assertEquals(total, more.listAttendance.size());
        assertEquals(View.GONE, phone.find("layout_loading").getVisibility());
        assertTrue(texts(phone.find("employee_recycler")).contains("935 | Staff 35 | 09:15 - 18:40 | "));
        // The last seeded staff member is on the second page; tapping the row opens the employee
        // detail titled with the name.
        phone.tap("Staff 35");
        phone.next();
        assertEquals("Staff 35", ((DailyReportAttDetailActivity) phone.activity()).getSupportActionBar().getTitle());
    }
}
