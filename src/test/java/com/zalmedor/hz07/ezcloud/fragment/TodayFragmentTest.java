/*
 * Robolectric tests of the employee's Today and Yesterday tabs. The test drives a conversation: a
 * login request and its answer from yesterday, and today a login, a permit request, its decline
 * and a GPS scan. It then refreshes the Today tab and compares the newest log rows, icon number
 * and text, in newest-first order. A second test swaps the server host for an unreachable one and
 * checks that the Yesterday tab shows its no-data layout.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.text.Html;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.activity.MainEmployeeActivityTest;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.activity.NewScanGPSActivityTest;
import com.zalmedor.hz07.ezcloud.object.LogEmployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    /**
     * Returns the first fragment of the given class among the current activity's fragments. If
     * there is none, it fails the test with AssertionError.
     */
    static <T extends Fragment> T page(Phone phone, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) phone.activity()).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The newest n rows of a log: "icon text" each. */
    static String newest(List<LogEmployee> log, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(log.get(i).getId_image()).append(" ").append(Html.fromHtml(log.get(i).getMessage()).toString().replaceAll(" at .*", "")).append("\n");
        return sb.toString();
    }

    @Test
    public void todaysAndYesterdaysConversationNewestFirstWithTheirIcons() throws Exception {
        AdminSocket admin = new AdminSocket();
        // Yesterday's conversation, from Dewi's phone then and an admin.
        String yesterday = MainEmployeeActivityTest.day(-1);
        // Both messages carry yesterday's timestamps. The Yesterday tab shows them: the request
        // with "0" and the answer with "2".
        admin.send("EMP", 4, "ADM", 1, "C1", "0", "{}", yesterday + " 08:00:00");
        admin.send("ADM", 1, "EMP", 4, "C1", "2", "{}", yesterday + " 08:01:00");

        Phone phone = Phone.signInEmployee("EMP004");
        // The pauses keep the events at least a second apart, so their timestamps put them in a
        // fixed newest-first order.
        Thread.sleep(1100);
        // The admin approves the login request with respon "1".
        admin.answer(4, "C1", "1", "{}");
        phone.waitNet();
        Thread.sleep(1100);
        MainEmployeeActivityTest.askLeave(phone, 60, 60);
        Thread.sleep(1100);
        // The admin declines the permit with respon "2" and sends back the request's own data.
        admin.answer(4, "C2", "2", admin.requestData(4, "C2"));
        phone.waitNet();
        Thread.sleep(1100);
        NewScanGPSActivityTest.scan(phone, -6.2, 106.8);

        TodayFragment today = page(phone, TodayFragment.class);
        today.generateList(); // as a pull to refresh does
        phone.waitNet();
        // The day formatted as the permit lines show it, 60 days ahead.
        String day = UtilHelper.getIndonesianDateString(MainEmployeeActivityTest.day(60));
        assertEquals("3 You did Scan In\n"
                + "22 Your Permit absent for " + day + " was declined by Andi Wijaya\n"
                + "21 You requested Permit absent for " + day + "\n"
                + "1 Your login request was approved by Andi Wijaya\n"
                + "1 You requested login\n", newest(today.listLogEmployee, 5));

        phone.tap("Yesterday");
        // Yesterday's tab shows the declined answer above the request.
        assertEquals("1 Your login request was declined by Andi Wijaya\n1 You requested login\n", newest(page(phone, YesterdayFragment.class).listLogEmployee, 2));
        admin.close();
    }

    @Test
    public void withoutTheNetworkYesterdaysTabSaysThereIsNoData() throws Exception {
        AdminSocket admin = new AdminSocket();
        Phone phone = admin.signIn("EMP006", 6);
        String host = System.getProperty("ezcloud.host");
        // An unreachable host is in effect only while the tab is opened. finally restores it, so
        // later requests reach the stub server.
        System.setProperty("ezcloud.host", "offline.invalid");
        try {
            phone.tap("Yesterday");
        } finally {
            System.setProperty("ezcloud.host", host);
        }
        assertEquals(View.VISIBLE, page(phone, YesterdayFragment.class).layout_no_data.getVisibility());
        admin.close();
    }
}
