/*
 * Opens Staff 01 from today's late list and checks the employee detail. It covers the profile
 * fields, the donut percentages on the Lost Time Rate tab and the leave counts on the Leave
 * History tab. The staff seeded by DailyReportRevActivityTest are added before and removed after
 * each test; Staff 01 is the one with a permit.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;
import android.view.ViewGroup;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.zalmedor.hz07.ezcloud.activity.DailyReportRevActivityTest.page;
import static com.zalmedor.hz07.ezcloud.activity.DailyReportRevActivityTest.tap;
import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DailyReportAttDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        DailyReportRevActivityTest.addStaff();
    }

    @After
    public void tearDown() throws Exception {
        DailyReportRevActivityTest.removeStaff();
    }

    /** The text in the middle of a donut. */
    String donut(Phone phone, String id) throws Exception {
        // getDeclaredField looks only at the view's own class, so this works only for views whose
        // class itself declares text.
        Field text = phone.find(id).getClass().getDeclaredField("text");
        // setAccessible lets the field be read whatever its access level.
        text.setAccessible(true);
        return (String) text.get(phone.find(id));
    }

    @Test
    public void aDailyRowOpensTheEmployeesProfileLostTimeRateAndLeaveHistory() throws Exception {
        Phone phone = DailyReportRevActivityTest.dailyReport();
        View today = page(phone, 0);
        tap(today, R.id.title_late);
        ViewGroup rows = today.findViewById(R.id.layout_late_content);
        // Clicks each row whose text starts with Staff 01's PIN and name; the next screen is that
        // row's detail.
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).startsWith("901 | Staff 01")) rows.getChildAt(i).performClick();
        phone.next();
        assertEquals("Staff 01", ((DailyReportAttDetailActivity) phone.activity()).getSupportActionBar().getTitle());
        assertEquals("Staff 01", phone.text("txt_full_name"));
        assertEquals("901", phone.text("txt_pin"));
        // Seed gender 2 shows as Female, and division id 2 as Production.
        assertEquals("Female", phone.text("txt_gender"));
        assertEquals("Production", phone.text("txt_pembagian1"));

        phone.tap("Lost Time Rate");
        // Late today with no absence gives 100% and 0% for this month; with a start date of today,
        // last month shows N/A and the status icon stays hidden.
        assertEquals("100%", donut(phone, "pr_indicipline_current_month"));
        assertEquals("0%", donut(phone, "pr_absent_current_month"));
        assertEquals("N/A", donut(phone, "pr_indicipline_last_month"));
        assertEquals(View.INVISIBLE, phone.find("ic_status_indicipline_current_month").getVisibility());

        phone.tap("Leave History");
        // The one seeded permit counts once in the total and as official, not personal.
        assertEquals("1", phone.text("total_this_month"));
        assertEquals("0", phone.text("personal_this_month"));
        assertEquals("1", phone.text("official_this_month"));
    }
}
