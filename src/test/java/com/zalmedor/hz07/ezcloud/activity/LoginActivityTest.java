package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginFormWithTheGuideHidden() {
        Phone phone = Phone.start();
        assertTrue(phone.activity() instanceof LoginActivity);
        assertEquals(View.VISIBLE, phone.find("company_login_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.find("btn_employee").getVisibility());
        assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.layout_guide).getVisibility());
        phone.tap("btn_employee");
        assertEquals(View.VISIBLE, phone.find("employee_login_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.find("btn_company").getVisibility());
    }
}
