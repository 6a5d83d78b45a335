/*
 * Robolectric test of the signed-in employee's profile and lost time rate pages. The expected
 * values come from the Store and from the stub server's Reports handler, not from literals, so the
 * test follows the seed. donut reads a chart's centre text by reflection.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.Reports;
import stubserver.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmployeeProfilFragmentTest {

    /** The text in the middle of a donut (the stand-in keeps what the screen set). */
    static String donut(Phone phone, String id) throws Exception {
        // The chart view exposes no getter for its centre text, so the private field "text" is
        // read from the view's own class.
        Field f = phone.find(id).getClass().getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(phone.find(id));
    }

    @Test
    public void ownProfileAndLostTimeRateOfTheSignedInEmployee() throws Exception {
        AdminSocket admin = new AdminSocket();
        Phone phone = admin.signIn("EMP001", 1);
        JSONObject budi = Store.find("employees", "emp_id", 1);
        phone.tap("Profile");
        assertEquals("Budi Santoso|1|ADMIN|Finance", phone.text("txt_full_name") + "|" + phone.text("txt_pin") + "|" + phone.text("privilege") + "|" + phone.text("txt_pembagian1"));
        // Leave left is the entitlement less what was taken. For example, 12 and 3 show "9".
        int quota = budi.getInt("jatah_c_hak_jml") - budi.getInt("jatah_c_ambil_jml");
        assertEquals("" + quota, phone.text("leave_quota"));
        // Both figures are also cached as strings in the EmployeeDetails preferences, under their
        // server keys.
        SharedPreferences sp = phone.app.getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
        assertEquals(budi.getString("jatah_c_hak_jml") + "/" + budi.getString("jatah_c_ambil_jml"), sp.getString("jatah_c_hak_jml", "") + "/" + sp.getString("jatah_c_ambil_jml", ""));

        phone.tap("Lost Time Rate");
        // The same report the screen fetched, asked for directly for account 1 and employee 1.
        JSONArray rate = Reports.handle("employee/lost_time_rate", new JSONObject().put("account_id", "1").put("emp_id", "1")).getJSONArray("data");
        String[] months = {"current_month", "last_month", "2_month_ago", "3_month_ago"};
        for (int i = 0; i < 4; i++) {
            Calendar month = Calendar.getInstance();
            // Entry i of the report is the month i steps before the current one. Entry 0 is this
            // month and entry 3 is three months back.
            month.add(Calendar.MONTH, -i);
            assertEquals(new SimpleDateFormat("MMM yy", Locale.getDefault()).format(month.getTime()), phone.text("txt_absent_" + months[i]));
            JSONObject absent = rate.getJSONObject(i).getJSONObject("absent");
            // A null count shows "N/A". Any other count shows the percentage with a "%" sign.
            assertEquals(absent.isNull("count") ? "N/A" : absent.getString("persentase") + "%", donut(phone, "pr_absent_" + months[i]));
        }
        admin.close();
    }
}
