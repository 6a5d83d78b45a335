/*
 * Robolectric tests of the employee list screen, built on DeviceActivityTest's helpers and on
 * Store's employee rows. Extra employees are copies of the seed's employee 1 with a new id and
 * pin, added before the screen opens and dropped by pin in finally. Row texts and icon visibility
 * are checked against the stored record, then the edit dialog, the app-access switch and a new app
 * ID are saved to the stub server and traced in the admin log, and the photo and profile buttons
 * are checked to open their detail screens with that employee.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.object.Employee;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import stubserver.Store;
import stubserver.StubServer;

import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.drop;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.enter;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.log;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.open;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.pick;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.pull;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.row;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.rowCount;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.rowWith;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.scrollDown;
import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmployeeActivityTest {
    /**
     * Resource name of the employee list, used by every row helper call here.
     */
    static final String LIST = "employee_recycler";

    /** A new employee of the seed's company, made from the first one, with no app access and no photo. */
    static void employee(String name, String pin) throws Exception {
        // The server is started first so Store holds the seed employee that is copied below.
        StubServer.start();
        synchronized (Store.class) {
            int id = Store.nextId("employees", "emp_id");
            // The seed row is copied through its JSON text into a separate object, so the seed's
            // own employee 1 is left unchanged; emp_id and pegawai_id both get the new id, with
            // USER privilege, employment status 1 and the alias TGT.
            Store.list("employees").put(new JSONObject(Store.find("employees", "emp_id", 1).toString()).put("emp_id", id).put("pegawai_id", id).put("emp_pin", pin)
                    .put("full_name", name).put("alias", "TGT").put("emp_id_apk", "").put("status_apk", 0).put("scan_gps", 0).put("device_privilege", "USER")
                    .put("password", "").put("employement_status", 1).put("photo", ""));
        }
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Hidden icons are expected GONE, not INVISIBLE.
     */
    static int shownIf(boolean b) {
        return b ? View.VISIBLE : View.GONE;
    }

    @Test
    public void listShowsTheEmployeesWithSearchPagingRefreshAndPhoto() throws Exception {
        // Eight employees with pins 9910 to 9917 push the company past one page of 10 rows.
        for (int i = 10; i < 18; i++) employee("Paged Employee " + i, "99" + i);
        try {
            Phone phone = open("Employee");
            JSONObject e = Store.find("employees", "emp_id", 1);
            View budi = rowWith(phone, LIST, "Budi Santoso");
            // Length of work is whole months from start_working to today, split into years and
            // months: 27 months gives "2 years 3 months", 24 gives "2 years", 5 gives "5 months".
            long months = ChronoUnit.MONTHS.between(LocalDate.parse(e.getString("start_working")), LocalDate.now()), y = months / 12, m = months % 12;
            String p = e.getString("device_privilege");
            String t = texts(budi);
            // Each piece must be followed by " | " in the row text; the privilege is shown with
            // only its first letter capital (USER becomes User), and the leave quota is the
            // granted count minus the used one, e.g. 12 - 3 = 9.
            for (String s : new String[]{"Alias : " + e.getString("alias"), "Privilege : " + p.charAt(0) + p.substring(1).toLowerCase(),
                    "Leave quota : " + (e.getInt("jatah_c_hak_jml") - e.getInt("jatah_c_ambil_jml")),
                    "Length of work : " + (y > 0 ? y + " years" + (m > 0 ? " " + m + " months" : "") : m + " months"),
                    Store.pembagianName(1, e.get("pembagian1_id")), Store.pembagianName(2, e.get("pembagian2_id")), Store.pembagianName(3, e.get("pembagian3_id"))})
                assertTrue(s + " in " + t, t.contains(s + " | "));
            assertEquals(e.getString("emp_pin"), ((TextView) budi.findViewById(R.id.employee_pin)).getText().toString());
            assertEquals(shownIf(e.getInt("finger") != 0), visibility(budi, R.id.finger));
            assertEquals(shownIf(e.getInt("card") != 0), visibility(budi, R.id.card));
            assertEquals(shownIf(e.getInt("face") != 0), visibility(budi, R.id.face));
            assertEquals(shownIf(!e.getString("password").isEmpty()), visibility(budi, R.id.pass));
            // The GPS icon is expected only when the employee has both app access and GPS
            // scanning.
            assertEquals(shownIf(e.getInt("status_apk") != 0 && e.getInt("scan_gps") != 0), visibility(budi, R.id.gps));

            // One page of 10 first, then one scroll loads every employee of account 1.
            assertEquals(10, rowCount(phone, LIST));
            scrollDown(phone, LIST);
            assertEquals(Store.rows("employees", 1).size(), rowCount(phone, LIST));
            enter(phone, "editSearch", "aminah");
            assertEquals(1, rowCount(phone, LIST));
            assertTrue(texts(row(phone, LIST, 0)).contains("Siti Aminah"));
            phone.type("editSearch", "");
            pull(phone, "swipeRefreshLayout");
            // Clearing the search and pulling returns the list to its first page of 10.
            assertEquals(10, rowCount(phone, LIST));

            // next moves the phone onto the activity the photo tap starts, which must receive
            // employee 1 as a serialized Employee under data_emp.
            enter(phone, "editSearch", "santoso").tap("img_employee").next();
            assertTrue(phone.activity() instanceof ImageDetailActivity);
            assertEquals(Integer.valueOf(1), ((Employee) phone.activity().getIntent().getSerializableExtra("data_emp")).getEmp_id());
        } finally {
            for (int i = 10; i < 18; i++) drop("employees", "emp_pin", "99" + i);
        }
    }

    @Test
    public void editAppAccessAndNewAppIdSaveReloadAndLog() throws Exception {
        // The target has no app access and no password, which the first checks below rely on.
        employee("Edit Target Employee", "9901");
        try {
            Phone phone = open("Employee");
            enter(phone, "editSearch", "Edit Target");
            // The app ID refresh button is hidden while the employee has no app access.
            assertEquals(View.GONE, visibility(row(phone, LIST, 0), R.id.employee_refresh));
            phone.tap("employee_edit");
            // The edit dialog starts from the stored record: alias TGT, privilege USER and
            // employment status 1 shown as Active.
            assertEquals("TGT", ((TextView) phone.find("edit_alias")).getText().toString());
            assertEquals("USER", ((TextView) phone.find("spinner_privilege")).getText().toString());
            assertEquals("Active", ((TextView) phone.find("spinner_status")).getText().toString());
            phone.type("edit_alias", "TGT2").type("edit_password", "4321");
            // Index 1 of the privilege drop-down is saved as ADMIN, and index 1 of the status
            // drop-down is shown as Non Active when the dialog opens again.
            pick(phone, "spinner_privilege", 1);
            pick(phone, "spinner_status", 1);
            phone.tap("Save");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Saved"));
            phone.tap("Ok");
            JSONObject e = Store.find("employees", "emp_pin", "9901");
            assertEquals("TGT2", e.getString("alias"));
            assertEquals("4321", e.getString("password"));
            assertEquals("ADMIN", e.getString("device_privilege"));
            View r = row(phone, LIST, 0);
            assertTrue(texts(r), texts(r).contains("Alias : TGT2 | ") && texts(r).contains("Privilege : Admin | "));
            // With a password now stored, the password icon is shown on the row.
            assertEquals(View.VISIBLE, visibility(r, R.id.pass));
            phone.tap("employee_edit");
            assertEquals("ADMIN", ((TextView) phone.find("spinner_privilege")).getText().toString());
            assertEquals("Non Active", ((TextView) phone.find("spinner_status")).getText().toString());
            // Cancel closes the reopened dialog without another save, so the log count below is
            // not raised.
            phone.tap("Cancel");

            // The switch saves at once with no question first, turning status_apk from 0 to 1,
            // which makes the refresh button appear.
            phone.tap("employee_on_off");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Saved"));
            phone.tap("Ok");
            assertEquals(1, Store.find("employees", "emp_pin", "9901").getInt("status_apk"));
            assertEquals(View.VISIBLE, visibility(row(phone, LIST, 0), R.id.employee_refresh));

            phone.tap("employee_refresh");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Are you sure to change the app ID of Edit Target Employee ?"));
            phone.tap("Ok");
            e = Store.find("employees", "emp_pin", "9901");
            // The server gives a new app ID of EMP followed by six digits, and the Saved message
            // quotes it followed by " | ".
            assertTrue(e.getString("emp_id_apk").matches("EMP\\d{6}"));
            assertTrue(phone.texts(), phone.texts().contains("dialog:Saved\nApp ID : " + e.getString("emp_id_apk") + " | "));
            phone.tap("Ok");

            // Three saves were made (edit, app access, app ID) and each logged one Employee line
            // naming the target between > and <.
            JSONArray log = log(phone, "log_emp");
            assertEquals(3, log.length());
            for (int i = 0; i < 3; i++) {
                JSONObject line = new JSONObject(log.getString(i));
                assertEquals("Employee", line.getString("type"));
                assertTrue(line.getString("action").contains(">Edit Target Employee<"));
            }
        } finally {
            drop("employees", "emp_pin", "9901");
        }
    }

    @Test
    public void profileButtonOpensThatEmployeesDetail() throws Exception {
        Phone phone = open("Employee");
        // Searching santoso leaves Budi Santoso's row, and next moves onto the activity its
        // profile button starts.
        enter(phone, "editSearch", "santoso").tap("employee_profil").next();
        assertTrue(phone.activity() instanceof DailyReportAttDetailActivity);
        // The detail screen receives the employee as a JSON string under dataDetail and shows the
        // name in both the action bar title and the name field.
        assertEquals(1, new JSONObject(phone.activity().getIntent().getStringExtra("dataDetail")).getInt("emp_id"));
        assertEquals("Budi Santoso", ((AppCompatActivity) phone.activity()).getSupportActionBar().getTitle().toString());
        assertEquals("Budi Santoso", ((TextView) phone.find("txt_full_name")).getText().toString());
        assertEquals(Store.find("employees", "emp_id", 1).getString("emp_pin"), ((TextView) phone.find("txt_pin")).getText().toString());
    }
}
