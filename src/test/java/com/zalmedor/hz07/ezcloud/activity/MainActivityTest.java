/*
 * Robolectric tests of the admin dashboard, run through the Phone helper against the local stub
 * server. Each test signs in as an admin and waits for the network, then checks the title, the
 * guide overlay, the module buttons, the notification badge and the version check. The tests share
 * server state through Store, so any test that adds a message or changes version_code puts it back
 * in a finally block. dashboard drains the queue of started activities once requests settle, and
 * other tests reuse it. pending asks the server directly for the count the badge should show.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Waits for the dashboard's requests; gives how many update screens were started (left unopened, as the rest). */
    static int dashboard(Phone phone) {
        // Waiting first lets activities started in answer to the dashboard's requests reach the
        // queue before it is drained.
        phone.waitNet();
        int updates = 0;
        // getNextStartedActivity pops each intent, so after this loop the queue is empty and
        // callers see only intents started later. Intents with no component are drained but not
        // counted.
        for (Intent i; (i = shadowOf(phone.app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CheckVersionActivity.class.getName())) updates++;
        return updates;
    }

    @Test
    public void dashboardShowsTheCompanyAndOpensEachModule() {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        // The helper's count is ignored here; the call serves to settle the network and empty the
        // started-activity queue before the taps below.
        dashboard(phone);
        MainActivity main = (MainActivity) phone.activity();
        assertEquals("PT Contoh Sejahtera", main.getTitle().toString());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(1, (int) main.status_personnel);
        // The texts are passed as the failure message, so a failing check prints everything on
        // screen.
        assertTrue(phone.texts(), phone.texts().contains("Advert 1 | Advert 2 |") && !phone.texts().contains("Advert 3"));

        View guide = main.findViewById(R.id.layout_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // While the guide is visible, tapping a module starts nothing, because the overlay takes
        // the tap.
        phone.tap("Approval");
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        // The guide's second button hides it as INVISIBLE, not GONE.
        phone.tap("fb_guide_second");
        assertEquals(View.INVISIBLE, guide.getVisibility());

        Object[][] modules = {{"Approval", ApprovalActivity.class}, {"Employee", EmployeeActivity.class},
                {"Attendance", AttendanceActivity.class}, {"Permit", PermitRevActivity.class}, {"Device", DeviceActivity.class},
                {"Summary", ReportActivity.class}, {"Daily Report", DailyReportRevActivity.class},
                {"Log Admin", LogAdminActivity.class}, {"Manage User", UserManagementActivity.class}};
        // Each tap must start exactly the mapped screen. Because the intent is popped, a second
        // intent from one tap would be read in the next round and fail there.
        for (Object[] m : modules) {
            phone.tap((String) m[0]);
            assertEquals(((Class<?>) m[1]).getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void userManagementIsHiddenBelowPrivilege99() {
        // This account is expected to sit below privilege 99, so the Manage User block is GONE and
        // its label never reaches the texts.
        Phone phone = Phone.signInAdmin("hr@example.com", "hr12345");
        dashboard(phone);
        assertEquals(View.GONE, phone.activity().findViewById(R.id.layout_user).getVisibility());
        assertFalse(phone.texts().contains("Manage User"));
    }

    @Test
    public void badgeShowsTheAdminsPendingRequests() throws Exception {
        Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
        dashboard(phone);
        // an employee's leave request to this admin, not answered yet
        JSONObject request = new JSONObject().put("trans_id", "EZCA-badge-test").put("from", "EMP").put("from_id", "4").put("to", "ADM")
                .put("to_id", "1").put("cmd_type", "C2").put("data", "{}").put("respon", "0").put("answered", 0).put("created_at", Store.now());
        // The shared message list is written under the Store.class lock, the same lock the finally
        // block takes to remove the message.
        synchronized (Store.class) {
            Store.list("messages").put(request);
        }
        try {
            final List<TextView> badges = new ArrayList<>();
            // ViewPump sees every view inflated from here on. The interceptor keeps each view
            // whose id is count, so the last one kept is the badge of the list that
            // generateListNotif builds.
            ViewPump.init(ViewPump.builder().addInterceptor(new Interceptor() {
                @Override
                public InflateResult intercept(Chain chain) {
                    InflateResult result = chain.proceed(chain.request());
                    if (result.view() != null && result.view().getId() == R.id.count) badges.add((TextView) result.view());
                    return result;
                }
            }).build());
            ((MainActivity) phone.activity()).generateListNotif();
            phone.waitNet();
            // The expected count comes from the server, so messages already seeded are included
            // too. At least the one added here must be counted.
            int pending = pending(1);
            assertTrue(pending >= 1);
            TextView badge = badges.get(badges.size() - 1);
            assertEquals(View.VISIBLE, badge.getVisibility());
            // Counts above nine show as "9+". For example, 12 pending gives "9+" and 3 pending
            // gives "3".
            assertEquals(pending > 9 ? "9+" : "" + pending, badge.getText().toString());
        } finally {
            synchronized (Store.class) {
                Store.remove("messages", request);
            }
        }
    }

    /** ess/log_socket's count for an admin, asked of the server as the app asks it. */
    static int pending(int userId) throws Exception {
        // The body matches the app's request; for example, userId 1 gives {"to":"ADM","to_id":1}.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8017/m_api/ess/log_socket").openConnection();
        // With setDoOutput set, the connection sends a POST that carries the body written next.
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"to\":\"ADM\",\"to_id\":" + userId + "}").getBytes(StandardCharsets.UTF_8));
        // The count is the length of the data array in the JSON reply.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").length();
    }

    @Test
    public void versionCheckOpensTheUpdateScreenOnceOnlyForANewerVersion() throws Exception {
        // Store.db is read below, before any sign-in starts the server, so the server is started
        // first.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both numbers are kept. The server's value is restored in finally, and the installed one
        // is used to set the server one above it and then equal to it.
        int server = Store.db.getInt("version_code"), installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        try {
            // A server version one above the installed versionCode (for example, installed 7 gives
            // 8) must bring up the update screen.
            Store.db.put("version_code", installed + 1);
            Phone phone = Phone.signInAdmin("admin@example.com", "admin123");
            phone.waitNet();
            assertTrue(phone.next() instanceof CheckVersionActivity);
            assertTrue(phone.texts().contains("A newer version of this app is available"));
            // No further update screen starts after the first, so the check opens it only once.
            assertEquals(0, dashboard(phone));

            // With equal versions, reopening must land on the dashboard and start no update
            // screen.
            Store.db.put("version_code", installed);
            phone = LoginActivityTest.reopen(phone);
            assertTrue(phone.next() instanceof MainActivity);
            assertEquals(0, dashboard(phone));
        } finally {
            Store.db.put("version_code", server);
        }
    }
}
