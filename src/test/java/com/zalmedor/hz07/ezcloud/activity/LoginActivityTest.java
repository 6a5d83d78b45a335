/*
 * Robolectric tests of the launcher's login screen: the company and employee forms, sign-ins that
 * save their details to preferences and open the right home screen, the dialogs for each refused
 * input, the forgot-password dialog and the help menu. answered checks the open dialog's message
 * and closes it with OK, so the next attempt starts with no dialog. reopen lets the earlier run's
 * requests finish and discards the activities it started, then launches the app again, which is
 * how saved sessions are tested.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Intent;
import android.view.View;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The message of the open dialog, then OK closes it. */
    static void answered(Phone phone, String message) {
        assertNotNull("no dialog on " + phone.texts(), phone.dialog());
        assertTrue(phone.texts(), phone.texts().contains(message));
        phone.tap("OK");
        // OK must close the dialog; a second dialog left open would make the next answered check
        // the wrong message.
        assertNull(phone.dialog());
    }

    /** The app opened again from the launcher: what the earlier run started is left behind. */
    static Phone reopen(Phone phone) {
        // Pending requests from the earlier run are awaited first, so their answers don't arrive
        // during the new launch.
        phone.waitNet();
        while (shadowOf(phone.app).getNextStartedActivity() != null) ;
        return Phone.start();
    }

    @Test
    public void launcherOpensTheLoginFormWithTheGuideHidden() {
        Phone phone = Phone.start();
        assertTrue(phone.activity() instanceof LoginActivity);
        assertEquals(View.VISIBLE, phone.find("company_login_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.find("btn_employee").getVisibility());
        // The guide is INVISIBLE rather than GONE while hidden.
        assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.layout_guide).getVisibility());
        phone.tap("btn_employee");
        assertEquals(View.VISIBLE, phone.find("employee_login_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.find("btn_company").getVisibility());
    }

    @Test
    public void savedSessionsSkipTheLoginForm() {
        // With a saved company session the login screen finishes itself and starts the admin
        // dashboard.
        Phone phone = reopen(Phone.signInAdmin("admin@example.com", "admin123"));
        assertTrue(phone.activity().isFinishing());
        assertTrue(phone.next() instanceof MainActivity);

        // Clearing the company details leaves only the employee session, which must lead to the
        // employee home instead.
        phone.app.getSharedPreferences("CompanyDetails", 0).edit().clear().commit(); // the app's data cleared
        phone = reopen(Phone.signInEmployee("EMP004"));
        assertTrue(phone.activity().isFinishing());
        assertTrue(phone.next() instanceof MainEmployeeActivity);
    }

    @Test
    public void companySignInSavesTheCompanyAndOpensTheDashboard() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals("Welcome Andi Wijaya", ShadowToast.getTextOfLatestToast());
        String company = phone.app.getSharedPreferences("CompanyDetails", 0).getString("company", "");
        // The company is stored encoded; decodeData turns it back into the JSON the server sent.
        assertEquals("PT Contoh Sejahtera", new JSONObject(UtilHelper.decodeData(company)).getString("company_name"));
    }

    @Test
    public void companySignInShowsEachCheckedMistake() {
        Phone phone = Phone.start();
        // The checks run in order: empty email, empty password, wrong pair, suspended account,
        // account already in use; typed text stays in the fields between attempts.
        phone.tap("Login");
        answered(phone, "Please fill in the email");
        phone.type("company_email", "admin@example.com").tap("Login");
        answered(phone, "Please fill in the password");
        phone.type("company_password", "wrong").tap("Login");
        answered(phone, "Wrong email or password");
        phone.type("company_email", "tono@example.com").type("company_password", "tono123").tap("Login");
        answered(phone, "Your account has been suspended");
        phone.type("company_email", "lina@example.com").type("company_password", "lina123").tap("Login");
        answered(phone, "Your account is already in use");
        assertTrue(phone.activity() instanceof LoginActivity);
        // No refused sign-in may save a company.
        assertFalse(phone.app.getSharedPreferences("CompanyDetails", 0).contains("company"));
    }

    @Test
    public void employeeSignInSavesTheEmployeeAndOpensTheHome() {
        Phone phone = Phone.signInEmployee("EMP004");
        assertTrue(phone.activity() instanceof MainEmployeeActivity);
        assertEquals("Welcome Dewi Lestari", ShadowToast.getTextOfLatestToast());
        // The employee's app ID is kept in EmployeeDetails, apart from the company preferences.
        assertEquals("EMP004", phone.app.getSharedPreferences("EmployeeDetails", 0).getString("emp_id_apk", ""));
    }

    @Test
    public void employeeSignInRefusesAnEmptyOrUnknownAppId() {
        Phone phone = Phone.start();
        phone.tap("btn_employee").tap("Login");
        answered(phone, "Please fill in the app ID");
        phone.type("employee_id", "NOPE-404").tap("Login");
        answered(phone, "This app ID cannot be used");
        assertTrue(phone.activity() instanceof LoginActivity);
    }

    @Test
    public void forgotPasswordSendsTheDialogsEmail() throws Exception {
        Phone phone = Phone.start();
        // The dialog is opened again for each try, because every answer closes it.
        phone.tap("Forgot password").tap("Send");
        answered(phone, "Please fill in the email");
        phone.tap("Forgot password").type("company_email", "nobody@example.com").tap("Send");
        answered(phone, "Email not valid or not found");
        phone.tap("Forgot password").type("company_email", "hr@example.com").tap("Send");
        answered(phone, "Please check your email to reset the password");
        // A valid email must leave reset_requested_at on that user's server row.
        assertTrue(Store.find("users", "email", "hr@example.com").has("reset_requested_at"));
    }

    @Test
    public void helpTogglesTheGuideAndOpensTheVideo() {
        Phone phone = Phone.start();
        View guide = phone.activity().findViewById(R.id.layout_guide);
        // Menu item 1 shows the guide and fb_guide_second hides it again; item 0 starts a view
        // intent for a YouTube playlist address.
        phone.menu("1");
        assertEquals(View.VISIBLE, guide.getVisibility());
        phone.tap("fb_guide_second");
        assertEquals(View.INVISIBLE, guide.getVisibility());
        phone.menu("0");
        Intent video = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/playlist"));
    }
}
