/*
 * Robolectric test that signs in as an admin and opens the support screen from the dashboard menu.
 * It checks the screen's title, then checks that the add dialog opens and is dismissed both by
 * Cancel and by Send.
 */
package com.zalmedor.hz07.ezcloud.activity;

import com.zalmedor.hz07.ezcloud.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void theDashboardMenuOpensSupportAndItsAddDialog() {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        MainActivityTest.dashboard(phone);
        phone.tap("fb_guide_second").menu("2");
        // next() has to come before activity() so that the activity the menu tap started becomes
        // the current one before its action bar title is read.
        assertTrue(phone.next() instanceof SupportActivity);
        assertEquals("Support", ((SupportActivity) phone.activity()).getSupportActionBar().getTitle().toString());
        phone.tap("Add support");
        assertNotNull(phone.dialog());
        phone.tap("Cancel");
        assertNull(phone.dialog());
        // The dialog is opened a second time to show that it opens again after Cancel and that
        // Send also closes it.
        phone.tap("Add support");
        assertNotNull(phone.dialog());
        phone.tap("Send");
        assertNull(phone.dialog());
    }
}
