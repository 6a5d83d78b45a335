/*
 * Runs one company sign-up end to end against the stub. A fresh machine is put into Store, and the
 * Create company screen checks its cloud ID. The register form then rejects a password mismatch
 * and an email already in use, and finally the new account signs in. Each submission is followed
 * by a call to answered with the message the app is expected to give.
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

import static com.zalmedor.hz07.ezcloud.activity.LoginActivityTest.answered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateCompanyActivityTest {

    @Test
    public void aNewCompanyRegistersItsMachineAndSignsIn() throws Exception {
        Phone phone = Phone.start();
        // A machine of the maker's not yet registered to any company.
        String cloudId = "AYSB" + System.nanoTime() % 100000000, email = "owner" + cloudId + "@example.com";
        // Written under the Store lock so the stub reads the list only when it is whole.
        synchronized (Store.class) {
            Store.list("machines").put(new JSONObject().put("cloud_id", cloudId));
        }
        phone.tap("Create company");
        assertTrue(phone.next() instanceof CreateCompanyActivity);
        phone.waitNet();
        // Passing the screen's texts as the message shows them if the seeded company name is
        // missing.
        assertTrue(phone.texts(), phone.texts().contains("Jakarta Showroom"));

        phone.tap("Add Device");
        answered(phone, "Please fill in the cloud ID");
        // The cloud ID is tried empty, then unknown, then the new one; the company form is checked
        // visible only after the third attempt.
        phone.type("cloud_id", "NOPE0000").tap("Add Device");
        answered(phone, "Wrong cloud ID");
        phone.type("cloud_id", cloudId).tap("Add Device");
        answered(phone, "The device was added");
        assertEquals(View.VISIBLE, phone.activity().findViewById(R.id.create_company_layout).getVisibility());

        phone.type("create_company_email", "admin@example.com").type("create_company_password", "secret1")
                .type("create_company_repassword", "secret2").type("create_company_name", "PT Baru " + cloudId)
                .type("create_company_telp", "0215550100").type("create_company_address", "Jl. Baru 2").tap("Register");
        answered(phone, "The passwords do not match");
        phone.type("create_company_repassword", "secret1").tap("Register");
        answered(phone, "Register failed, the email has already been taken");
        phone.type("create_company_email", email).tap("Register");
        answered(phone, "The company was created");

        // Success returns to login with the company form shown, and signing in gives a main screen
        // titled with the new company's name.
        assertTrue(phone.next() instanceof LoginActivity);
        assertEquals(View.VISIBLE, phone.find("company_login_layout").getVisibility());
        phone.type("company_email", email).type("company_password", "secret1").tap("Login");
        assertTrue(phone.next() instanceof MainActivity);
        assertEquals("PT Baru " + cloudId, phone.activity().getTitle().toString());
    }
}
