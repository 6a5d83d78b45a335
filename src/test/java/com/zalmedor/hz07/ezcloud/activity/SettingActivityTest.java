/*
 * These tests drive the settings screen reached from the dashboard: turning the welcome guide off,
 * logging out, and refreshing the company data from the stub store. Each test starts through
 * settings(), which signs an admin in again.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** From the start: the admin signs in, closes the welcome guide and opens the settings. */
    static Phone settings() {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        MainActivityTest.dashboard(phone);
        // The welcome guide is closed first, then the settings button is tapped.
        phone.tap("fb_guide_second").tap("fab_setting");
        assertTrue(phone.next() instanceof SettingActivity);
        return phone;
    }

    @Test
    public void aGuideSwitchedOffNoLongerOpensByItself() {
        Phone phone = settings();
        // Tapping Welcome turns the guide off; back returns to the dashboard.
        phone.tap("Welcome").back();
        assertTrue(phone.activity() instanceof MainActivity);
        // After the app is reopened, the guide stays invisible because the setting persists.
        phone = LoginActivityTest.reopen(phone);
        assertTrue(phone.next() instanceof MainActivity);
        assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.layout_guide).getVisibility());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLoginForm() {
        Phone phone = settings();
        phone.tap("Log out");
        assertTrue(phone.texts().contains("Logged out"));
        assertTrue(phone.next() instanceof LoginActivity);
        assertEquals(View.VISIBLE, phone.find("company_login_layout").getVisibility());
        // Logging out removes the stored company record.
        assertFalse(phone.app.getSharedPreferences("CompanyDetails", 0).contains("company"));
    }

    @Test
    public void refreshingTheCompanyRereadsItsName() throws Exception {
        Phone phone = settings();
        JSONObject account = Store.find("accounts", "account_id", 1);
        String name = account.getString("company_name");
        // The stored account is changed in place; the finally block restores its name so later
        // tests see the seed.
        account.put("company_name", "PT Contoh Baru");
        try {
            phone.tap("Refresh company data");
            assertTrue(phone.texts(), phone.texts().contains("The company data have been refreshed"));
            phone.tap("Ok");
            assertTrue(phone.activity() instanceof MainActivity);
            // The dashboard title shows the refreshed company name.
            assertEquals("PT Contoh Baru", phone.activity().getTitle().toString());
        } finally {
            account.put("company_name", name);
        }
    }
}
