/*
 * Robolectric tests that drive the device list screen through Phone, which taps views by name and
 * waits for the stub server's answers, while Store holds the server rows that the tests seed and
 * check. The static helpers open a screen past its guide, bind list rows through the adapter,
 * search, scroll to the next page, pull to refresh, pick drop-down items and read the admin log
 * kept in shared preferences; EmployeeActivityTest imports them. Rows added with put start the
 * stub server first and are removed with drop in a finally block, so the seed's device count and
 * rows stay as the other tests expect them.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.Store;
import stubserver.StubServer;

import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    // Helpers shared with UserManagementActivityTest and EmployeeActivityTest.

    /** Opens a screen from the dashboard and closes the guide it opens with. */
    static Phone open(String button) {
        // The tap starts the screen's activity and next moves the phone onto it; the guide must be
        // showing before fb_guide_second closes it, or the returned phone would still be behind
        // the guide.
        Phone phone = Phone.dashboard().tap(button);
        phone.next();
        assertEquals(View.VISIBLE, phone.find("layout_guide").getVisibility());
        return phone.tap("fb_guide_second");
    }

    /**
     * Counts from the adapter, so it covers every loaded row, including those not laid out on
     * screen.
     */
    static int rowCount(Phone phone, String list) {
        return ((RecyclerView) phone.find(list)).getAdapter().getItemCount();
    }

    /** Row i of a list, bound as the list binds it (on screen or not). */
    @SuppressWarnings("unchecked")
    static View row(Phone phone, String list, int i) {
        RecyclerView rv = (RecyclerView) phone.find(list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A fresh holder is created and bound for position i, so the row can be read without the
        // RecyclerView having laid it out; each call makes a new view rather than returning the
        // one on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The first row showing the text, or null. */
    static View rowWith(Phone phone, String list, String text) {
        // The matching row is bound a second time for the return value, so the caller gets a new
        // binding of that position. With no match, or an empty list, the loop ends and null is
        // returned.
        for (int i = 0; i < rowCount(phone, list); i++) if (texts(row(phone, list, i)).contains(text)) return row(phone, list, i);
        return null;
    }

    static Phone scrollDown(Phone phone, String list) {
        // A scroll far past the end reaches the last row, which the paging tests rely on to ask
        // for the next page; waitNet then waits for that request's answer before rows are counted.
        phone.find(list).scrollBy(0, 100000);
        return phone.waitNet();
    }

    /** The pull-to-refresh gesture on the layout; Robolectric runs no view animation, so the listener is called as the end of its settle animation does. */
    static Phone pull(Phone phone, String id) throws Exception {
        SwipeRefreshLayout v = (SwipeRefreshLayout) phone.find(id);
        // A pull starts at the top of the list.
        for (int i = 0; i < v.getChildCount(); i++) if (v.getChildAt(i) instanceof RecyclerView) v.getChildAt(i).scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then ten moves 80 px apart ending at y 810, then up after 110 ms: an 800
        // px drag, well past the distance at which the layout starts refreshing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, 10, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, 10 + 80 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, v.getWidth() / 2f, 810, 0));
        // isRefreshing shows the gesture was accepted, but the listener would only be called once
        // the settle animation ends, which never happens here.
        assertTrue("pull not taken", v.isRefreshing());
        // The listener is kept in the private field mListener, so it is read by reflection and
        // called directly, then waitNet waits for the reload it sends.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        return phone.waitNet();
    }

    static Phone enter(Phone phone, String id, String text) {
        // The search runs on the ENTER key, not on typing, so the key is sent after the text and
        // the answer is awaited.
        phone.type(id, text).find(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return phone.waitNet();
    }

    /** Picks item i of a drop-down (NiceSpinner), as a tap on it in the opened list does. */
    static void pick(Phone phone, String spinner, int i) {
        ((NiceSpinner) phone.find(spinner)).setSelectedIndex(i);
    }

    /** Ticks an item of an open multi-choice list. */
    static void tick(Phone phone, String item) {
        View v = phone.find(item);
        ListView list = (ListView) v.getParent();
        // performItemClick needs the item's position in its parent ListView, so the view must be a
        // direct child of that list; the row id is passed as 0.
        list.performItemClick(v, list.getPositionForView(v), 0);
    }

    static JSONArray log(Phone phone, String key) throws Exception {
        // The log lives in CompanyDetails under log_admin as one JSON object holding an array per
        // kind, such as log_device; with no stored log the default is an empty object and
        // getJSONArray throws JSONException.
        return new JSONObject(phone.app.getSharedPreferences("CompanyDetails", 0).getString("log_admin", "{}")).getJSONArray(key);
    }

    /** Puts a row into the stub server's data (brought up first, as the sign-in does). */
    static void put(String list, JSONObject row) throws Exception {
        StubServer.start();
        // The Store.class lock is the one drop and EmployeeActivityTest.employee also hold while
        // they change Store's lists.
        synchronized (Store.class) {
            Store.list(list).put(row);
        }
    }

    static void drop(String list, String key, Object value) throws Exception {
        synchronized (Store.class) {
            // Store.find returns one match at a time, so the loop removes every row whose key
            // equals the value, and does nothing when none matches.
            for (JSONObject r; (r = Store.find(list, key, value)) != null; ) Store.remove(list, r);
        }
    }

    /**
     * Builds an offline, unlocked device of account 1 and showroom 1 with timezone 1, no last
     * activity and a creation time of now, so it joins the list that Store.rows("device", 1)
     * counts.
     */
    static JSONObject device(String cloudId, String name) throws Exception {
        return new JSONObject().put("cloud_id", cloudId).put("account_id", 1).put("device_name", name).put("timezone_id", 1).put("showroom_id", 1)
                .put("online", 0).put("lock_device", 0).put("lastactivity", "").put("created_at", Store.now());
    }

    @Test
    public void listShowsTheDevicesWithSearchAndRefresh() throws Exception {
        Phone phone = open("Device");
        // Two seed devices are compared: AYSB29087654 (Head Office) is expected online with a
        // green dot, AYSB29087655 with a red one.
        View head = rowWith(phone, "device_recycler", "Cloud ID : AYSB29087654"), ware = rowWith(phone, "device_recycler", "Cloud ID : AYSB29087655");
        String t = texts(head);
        for (String s : new String[]{"Head Office", "Timezone : WIB (GMT+7)", "Server : 127.0.0.1", "Port : 8017", "Last activity : "}) assertTrue(t, t.contains(s));
        // Last activity is matched in two pieces, the part of Store.date(0) from index 8 followed
        // by a space and the time, rather than as one full string.
        assertTrue(t, t.contains(Store.date(0).substring(8) + " ") && t.contains(" 07:58:00"));
        // The status icon is identified by the drawable resource it was created from, read through
        // its Robolectric shadow.
        assertEquals(R.drawable.circle_green, shadowOf(((ImageView) head.findViewById(R.id.status_device)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.circle_red, shadowOf(((ImageView) ware.findViewById(R.id.status_device)).getDrawable()).getCreatedFromResId());

        // The lower-case fragment wareh must still narrow the list to the one Warehouse row.
        enter(phone, "editSearch", "wareh");
        assertEquals(1, rowCount(phone, "device_recycler"));
        assertTrue(texts(row(phone, "device_recycler", 0)).contains("Warehouse"));
        // Clearing the field and pulling must bring the full list back, with Head Office in it
        // again.
        phone.type("editSearch", "");
        pull(phone, "swipeRefreshLayout");
        assertNotNull(rowWith(phone, "device_recycler", "Head Office"));
    }

    @Test
    public void addRefusesAnEmptyCloudIdAndShowsTheAnswersCodes() throws Exception {
        // The finally block removes the device this test adds, because the other tests count the
        // company's devices against its limit.
        try {
            Phone phone = open("Device");
            // The count taken before the empty add shows the refused request wrote nothing.
            int had = Store.rows("device", 1).size();
            phone.menu("Add");
            // The progress spinner stays under the warning until OK, so no waiting for the network here.
            phone.find("Add").performClick();
            assertTrue(phone.texts(), phone.texts().contains("dialog:Please fill in the cloud ID"));
            phone.tap("OK");
            assertEquals(had, Store.rows("device", 1).size());

            // After each refused add, OK closes the warning and menu("Add") opens the form again
            // from empty.
            phone.menu("Add").type("device_add_cloud_id", "NOSUCH000000").type("device_add_name", "Gate").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Invalid cloud ID"));
            // AYSB29087655 is one of the seed's own devices, so it is refused as already
            // registered.
            phone.tap("OK").menu("Add").type("device_add_cloud_id", "AYSB29087655").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The device is already registered"));

            phone.tap("OK").menu("Add").type("device_add_cloud_id", "AYSB29087657");
            // Index 1 of the timezone drop-down is stored as timezone_id 2 and shown as WITA
            // (GMT+8): item i stands for id i + 1.
            pick(phone, "device_add_timezone", 1);
            // A new device is unlocked by default, so one tap on the box makes lock_device 1.
            phone.tap("check_lock_device").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The device was added"));
            JSONObject added = Store.find("device", "cloud_id", "AYSB29087657");
            assertEquals("Gate", added.getString("device_name"));
            assertEquals(2, added.getInt("timezone_id"));
            assertEquals(1, added.getInt("lock_device"));
            phone.tap("OK");
            assertTrue(texts(rowWith(phone, "device_recycler", "AYSB29087657")).contains("Timezone : WITA (GMT+8)"));

            // The seed's company holds 2 devices of 3 allowed.
            phone.menu("Add").type("device_add_cloud_id", "AYSB29087658").tap("Add");
            // With AYSB29087657 added the count stands at the limit, so this add is refused and no
            // row for AYSB29087658 is written.
            assertTrue(phone.texts(), phone.texts().contains("dialog:The device limit has been reached"));
            assertNull(Store.find("device", "cloud_id", "AYSB29087658"));
        } finally {
            drop("device", "cloud_id", "AYSB29087657");
        }
    }

    @Test
    public void rowButtonsSyncTimeEditAndDeleteThenReloadAndLog() throws Exception {
        // The fixture is put before the screen opens, so the first load already contains it.
        put("device", device("FIXT00000001", "Test Machine"));
        try {
            Phone phone = open("Device");
            // Searching its name leaves the fixture as the only row, so the row buttons tapped
            // below are its own.
            enter(phone, "editSearch", "Test Machine");
            phone.tap("device_btn_sync_time");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Sync the time of device Test Machine?"));
            phone.tap("Yes");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The device time was synced"));
            phone.tap("Ok");
            // The confirmed sync is recorded as a row of the server's sync_time list.
            assertNotNull(Store.find("sync_time", "cloud_id", "FIXT00000001"));

            phone.tap("device_btn_edit").type("device_edit_name", "Test Machine 2");
            // Index 2 stands for timezone_id 3, shown as WIT (GMT+9).
            pick(phone, "device_edit_timezone", 2);
            phone.tap("check_lock_device").tap("Save");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Saved"));
            phone.tap("Ok");
            JSONObject d = Store.find("device", "cloud_id", "FIXT00000001");
            assertEquals("Test Machine 2", d.getString("device_name"));
            assertEquals(3, d.getInt("timezone_id"));
            assertEquals(1, d.getInt("lock_device"));
            // Row 0 showing the new name and zone proves the list was reloaded after the save.
            String t = texts(row(phone, "device_recycler", 0));
            assertTrue(t, t.contains("Test Machine 2") && t.contains("Timezone : WIT (GMT+9)"));

            phone.tap("device_btn_del");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Delete device Test Machine 2?"));
            phone.tap("Yes");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The device was deleted"));
            phone.tap("Ok");
            assertNull(Store.find("device", "cloud_id", "FIXT00000001"));
            // The search for Test Machine is still applied, so the deleted fixture leaves the list
            // empty and the no-data layout takes its place.
            assertEquals(0, rowCount(phone, "device_recycler"));
            assertEquals(View.VISIBLE, phone.find("layout_no_data").getVisibility());

            // The log holds sync, edit and delete in that order; the sync was logged under the old
            // name, the other two under the new one, each name set between > and <.
            JSONArray log = log(phone, "log_device");
            assertEquals(3, log.length());
            String[] names = {"Test Machine", "Test Machine 2", "Test Machine 2"};
            for (int i = 0; i < 3; i++) {
                JSONObject line = new JSONObject(log.getString(i));
                assertEquals("Device", line.getString("type"));
                assertEquals("Andi Wijaya", line.getString("admin_name"));
                assertTrue(line.getString("action"), line.getString("action").contains(">" + names[i] + "<"));
            }

            // A device gone from the server behind the list: each button's answer is a failure, and nothing is logged.
            put("device", device("FIXT00000002", "Test Machine Gone"));
            // The pull loads the Gone row while the server still has it (its name still matches
            // the search), then drop removes it from the server only, leaving the row on screen.
            pull(phone, "swipeRefreshLayout");
            drop("device", "cloud_id", "FIXT00000002");
            for (String[] step : new String[][]{{"device_btn_sync_time", "Yes", "Failed to sync the device time"},
                    {"device_btn_edit", "Save", "Failed to edit the device"}, {"device_btn_del", "Yes", "Failed to delete the device"}}) {
                // Each step taps the row button and then its confirm or save button, expecting the
                // failure message for a device the server no longer holds.
                phone.tap(step[0]).tap(step[1]);
                assertTrue(phone.texts(), phone.texts().contains("dialog:" + step[2]));
                phone.tap("Ok");
            }
            // Failed actions add no log lines, so the count stays at the three from above.
            assertEquals(3, log(phone, "log_device").length());
        } finally {
            drop("device", "cloud_id", "FIXT00000001");
            drop("device", "cloud_id", "FIXT00000002");
        }
    }

    @Test
    public void pagesAfterTheFirstShowServerAndPortAndPagingGoesOnAfterAnEmptyPage() throws Exception {
        // Twelve devices FIXP00000010 to FIXP00000021 are added so the company holds more rows
        // than one page of 10.
        for (int i = 10; i < 22; i++) put("device", device("FIXP000000" + i, "Paged " + i));
        try {
            Phone phone = open("Device");
            int all = Store.rows("device", 1).size();
            // The first load shows one page of 10 rows; one scroll to the end must load the rest,
            // up to all of account 1's devices.
            assertEquals(10, rowCount(phone, "device_recycler"));
            scrollDown(phone, "device_recycler");
            assertEquals(all, rowCount(phone, "device_recycler"));
            // Only the rows from the second page onward are checked for server and port.
            for (int i = 10; i < all; i++) {
                String t = texts(row(phone, "device_recycler", i));
                assertTrue(t, t.contains("Server : 127.0.0.1") && t.contains("Port : 8017"));
            }

            // The rows after the tenth go before the next page is asked for: it comes back empty.
            pull(phone, "swipeRefreshLayout");
            // The rows are dropped after the refresh has loaded page one, so the list keeps 10
            // rows while the next page comes back empty.
            for (int i = 10; i < 22; i++) drop("device", "cloud_id", "FIXP000000" + i);
            scrollDown(phone, "device_recycler");
            assertEquals(10, rowCount(phone, "device_recycler"));
            // After the rows are put back, a pull and a scroll must load the second page again, so
            // an empty page does not stop later paging.
            for (int i = 10; i < 22; i++) put("device", device("FIXP000000" + i, "Paged " + i));
            pull(phone, "swipeRefreshLayout");
            scrollDown(phone, "device_recycler");
            assertEquals(all, rowCount(phone, "device_recycler"));
        } finally {
            // Runs even when an assertion fails, and drop does nothing for rows already removed.
            for (int i = 10; i < 22; i++) drop("device", "cloud_id", "FIXP000000" + i);
        }
    }
}
