/*
 * Robolectric test of the signed-in employee's attendance screen. It reads each day card's count
 * and rows into one string and compares them with the seed's scans. It also checks that tapping a
 * day's title expands that day and collapses today.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttendanceEmployeeFragmentTest {

    /** A day's card: its count, then "time machine" of each row. */
    static String card(Phone phone, String total, String content) {
        // The string starts with the card's count text. Each row then adds its time and machine.
        StringBuilder sb = new StringBuilder(((TextView) phone.find(total)).getText());
        ViewGroup rows = (ViewGroup) phone.find(content);
        // Only even-indexed children are read as rows. The odd children between them are skipped.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            View row = rows.getChildAt(i);
            sb.append(", ").append(((TextView) row.findViewById(R.id.pin_emp)).getText()).append(" ").append(((TextView) row.findViewById(R.id.nama_emp)).getText());
        }
        return sb.toString();
    }

    @Test
    public void ownScansOfTodayYesterdayAndBeforeCountedPerDayWithTheirMachineOrGps() throws Exception {
        AdminSocket admin = new AdminSocket();
        // Budi's scans in the seed: today 07:52, yesterday four, two days ago 08:21 by GPS and 17:10.
        Phone phone = admin.signIn("EMP001", 1);
        assertEquals("1, 07:52 Head Office", card(phone, "total_att_today", "layout_today_content"));
        assertEquals("4, 07:49 Head Office, 12:01 Head Office, 12:58 Head Office, 17:06 Head Office",
                card(phone, "total_att_yesterday", "layout_yesterday_content"));
        assertEquals("2, 08:21 Scan GPS, 17:10 Head Office", card(phone, "total_att_two_days_ago", "layout_two_days_ago_content"));

        // Opening one day's content collapses the others, today included.
        phone.tap("title_two_days_ago");
        assertEquals(View.VISIBLE, phone.find("layout_two_days_ago_content").getVisibility());
        assertEquals(View.GONE, phone.find("layout_today_content").getVisibility());
        admin.close();
    }
}
