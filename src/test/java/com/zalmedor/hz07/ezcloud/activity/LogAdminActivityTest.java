/*
 * Robolectric tests of the admin log screen, whose tabs each list one array of the log_admin
 * object stored in CompanyDetails preferences. rows renders a tab as text, one line per row with
 * its message and icon resource id, or "no data" when the empty layout shows; write appends a line
 * to one array the way the app stores it. One test makes a real device time sync and finds it
 * under Device, the other writes lines directly and checks newest-first order, the empty tabs and
 * the reread after a pull.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalmedor.hz07.ezcloud.activity.ReportActivityTest.open;
import static com.zalmedor.hz07.ezcloud.activity.ReportActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogAdminActivityTest {

    /** The tab's rows: each line's text, then its icon. */
    static String rows(LogAdminActivity log, int tab) {
        // The tab's fragment must already have its view; the tests tap Device, Manage User and
        // Permit before reading those tabs.
        View v = log.adapter.getItem(tab).getView();
        RecyclerView list = v.findViewById(R.id.log_admin_recycler);
        // An empty tab yields exactly "no data", because the loop then appends nothing.
        StringBuilder sb = new StringBuilder(v.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE ? "no data" : "");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the holders the list has laid out, so each row is read as it is shown.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            sb.append(text(row, R.id.log_text)).append(" / ")
                    .append(shadowOf(((ImageView) row.findViewById(R.id.log_icon)).getDrawable()).getCreatedFromResId()).append("\n");
        }
        return sb.toString();
    }

    @Test
    public void aDevicesTimeSyncShowsUnderDeviceWithItsIcon() {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        // The first row's sync button is tapped with no search, and back returns to the dashboard
        // before the log is opened.
        open(phone, "Device", DeviceActivity.class);
        phone.tap("device_btn_sync_time").tap("Yes").tap("Ok").back();
        LogAdminActivity log = open(phone, "Log Admin", LogAdminActivity.class);
        phone.tap("Device");
        // Tab 3 is the Device tab; its single line must name the admin and device, end with the
        // synced time in day, month name, year and clock form, and carry the device icon.
        String device = rows(log, 3);
        assertTrue(device, device.matches("Andi Wijaya synced the time of device \\S.* at \\d+ \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d / " + R.mipmap.ic_seo_device + "\n"));
    }

    static void write(Phone phone, String array, String type, String action, String datetime) throws Exception {
        // Each call reads, appends to and rewrites the whole log_admin object, so consecutive
        // calls add up; getJSONArray throws if the named array is not in the stored object.
        SharedPreferences sp = phone.app.getSharedPreferences("CompanyDetails", 0);
        JSONObject logAdmin = new JSONObject(sp.getString("log_admin", "{}"));
        LogAdmin line = new LogAdmin();
        line.setType(type);
        line.setAdmin_name("Andi Wijaya");
        line.setAction(action);
        line.setDatetime(datetime);
        // A line is stored as the Gson JSON text of a LogAdmin, kept as a string inside the array,
        // matching how log lines are read back with getString.
        logAdmin.getJSONArray(array).put(new Gson().toJson(line));
        sp.edit().putString("log_admin", logAdmin.toString()).apply();
    }

    @Test
    public void eachTabListsItsLinesNewestFirstShowsNoDataWhenEmptyAndRereadsOnPull() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        // The approval lines are written out of order (b, c, a); the tab must list them newest
        // first by datetime, c, b, a.
        write(phone, "log_approval", "Approval", "approved b", "2026-03-02 08:00:00");
        write(phone, "log_approval", "Approval", "approved c", "2026-03-02 09:30:00");
        write(phone, "log_approval", "Approval", "approved a", "2025-12-31 23:59:59");
        write(phone, "log_user", "User", "added a user", "2026-01-05 10:00:00");
        LogAdminActivity log = open(phone, "Log Admin", LogAdminActivity.class);
        String at = " at ", approval = R.mipmap.ic_seo_approval + "\n";
        assertEquals("Andi Wijaya approved c" + at + UtilHelper.getIndonesianDateTimeString("2026-03-02 09:30:00") + " / " + approval
                + "Andi Wijaya approved b" + at + UtilHelper.getIndonesianDateTimeString("2026-03-02 08:00:00") + " / " + approval
                + "Andi Wijaya approved a" + at + UtilHelper.getIndonesianDateTimeString("2025-12-31 23:59:59") + " / " + approval, rows(log, 0));
        assertEquals("no data", rows(log, 1));
        phone.tap("Manage User");
        // Tab 4 holds the user lines; "2026-01-05 10:00:00" is shown as "5 Januari 2026 10:00:00",
        // with Indonesian month names.
        assertEquals("Andi Wijaya added a user" + at + "5 Januari 2026 10:00:00 / " + R.mipmap.ic_seo_user_m + "\n", rows(log, 4));
        phone.tap("Permit");
        assertEquals("no data", rows(log, 2));
        // A line written after the tab is shown stays hidden until the pull makes the tab reread
        // the stored log.
        write(phone, "log_permit", "Leave", "added a permit", "2026-02-01 07:00:00");
        phone.pull((SwipeRefreshLayout) log.adapter.getItem(2).getView().findViewById(R.id.swipeRefreshLayout));
        assertEquals("Andi Wijaya added a permit" + at + "1 Februari 2026 07:00:00 / " + R.mipmap.ic_seo_permit + "\n", rows(log, 2));
    }
}
