/*
 * Robolectric tests of the user management list, run against the stub server's Store. The helpers
 * build user rows, read names from the recycler and drive the status filter dialog, and the tests
 * use them on that list. The tests check who may reach the list, filtering and search, adding with
 * its error answers, editing and deleting with their log lines, and paging. Tests that put rows
 * into the Store drop them in finally blocks, so the seed's user count stays the same for the
 * later tests.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmedor.hz07.ezcloud.Phone;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.drop;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.log;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.open;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.pick;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.pull;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.put;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.row;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.rowCount;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.rowWith;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.scrollDown;
import static com.zalmedor.hz07.ezcloud.Phone.texts;
import static com.zalmedor.hz07.ezcloud.activity.DeviceActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagementActivityTest {
    /**
     * The recycler's view id. The shared row helpers take it to find the list on screen.
     */
    static final String LIST = "user_management_recycler";

    /**
     * Builds a complete users row for account 1 with status 1, offline, and empty second and third
     * classifications. The caller still has to store it with put(). pembagian1 and devices are
     * stored exactly as given, for example "1,2" and a comma-terminated device list.
     */
    static JSONObject user(String name, String email, String pembagian1, String devices) throws Exception {
        // The server is started first, so the Store that nextId and now read from is filled before
        // the row is built.
        StubServer.start();
        return new JSONObject().put("user_id", Store.nextId("users", "user_id")).put("account_id", 1).put("name", name).put("email", email).put("password", "x")
                .put("privilege", 1).put("status", 1).put("online", 0).put("in_use", "").put("pembagian1", pembagian1).put("pembagian2", "").put("pembagian3", "")
                .put("user_device", devices).put("created_at", Store.now());
    }

    /**
     * Joins every row's user_name, each followed by ";". Checking contains("Name;") then matches a
     * whole name, and an empty list gives "".
     */
    static String names(Phone phone) {
        String s = "";
        for (int i = 0; i < rowCount(phone, LIST); i++) s += ((TextView) row(phone, LIST, i).findViewById(com.zalmedor.hz07.ezcloud.R.id.user_name)).getText() + ";";
        return s;
    }

    /** Picks a status in the filter dialog's drop-down (0 Active, 1 Suspend, 2 All), after its label, and confirms. */
    static void filter(Phone phone, int status) {
        phone.tap("action_filter");
        ((NiceSpinner) ((ViewGroup) phone.find("layout_dialog")).getChildAt(1)).setSelectedIndex(status);
        phone.tap("Ok");
    }

    @Test
    public void onlyTheOwnerReachesTheListOfTheOtherAdminsWithStatusFilterAndSearch() throws Exception {
        Phone hr = Phone.signInAdmin("hr@example.com", "hr12345");
        // A second admin account gets the user management entry hidden, so this account never
        // reaches the list.
        assertEquals(View.GONE, hr.find("layout_user").getVisibility());

        // open and the other row helpers are shared from DeviceActivityTest. open reaches the
        // screen through the menu entry with this label.
        Phone phone = open("Manage User");
        String names = names(phone);
        assertTrue(names, names.contains("Rina Kartika;") && names.contains("Tono Sudarso;") && names.contains("Lina Marlina;"));
        // The signed-in owner is not among the rows. Only the other admins are listed.
        assertFalse(names, names.contains("Andi Wijaya"));
        String rina = texts(rowWith(phone, LIST, "Rina Kartika"));
        assertTrue(rina, rina.contains("Email : hr@example.com") && rina.contains("Status : Active") && rina.contains("Finance"));
        assertTrue(texts(rowWith(phone, LIST, "Tono Sudarso")).contains("Status : Suspend"));

        // shown is indexed by the filter's status choice. Index 0 expects Active rows and index 1
        // expects Suspend rows. The All choice has no single label, so it is not checked in this
        // loop.
        String[] shown = {"Status : Active", "Status : Suspend"};
        for (int status = 0; status < 2; status++) {
            filter(phone, status);
            // The list must not be empty here. Otherwise the row loop below would pass without
            // checking anything.
            assertTrue(rowCount(phone, LIST) > 0);
            for (int i = 0; i < rowCount(phone, LIST); i++) assertTrue(texts(row(phone, LIST, i)).contains(shown[status]));
        }
        // The filter is reset to All before searching, so the search alone narrows the list.
        // Exactly one user is expected to match.
        filter(phone, 2);
        phone.type("editSearch", "marlina").tap("action_search");
        assertEquals("Lina Marlina;", names(phone));
    }

    @Test
    public void addSendsTheFormResetsItAndShowsTheAnswersCodes() throws Exception {
        try {
            Phone phone = open("Manage User");
            // The classification picker opens from text_pembagian1. tick marks one item in it, and
            // OK closes it.
            phone.menu("Add").type("user_add_name", "Joko Susilo").type("user_add_email", "joko@example.com").tap("text_pembagian1");
            tick(phone, "Sales");
            // check_all_device starts checked, so this tap clears it. Tapping the device label
            // then picks that one machine alone.
            phone.tap("OK").tap("check_all_device").tap("Warehouse").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The user was added"));
            JSONObject joko = Store.find("users", "email", "joko@example.com");
            assertEquals("Joko Susilo", joko.getString("name"));
            // Ticking the single Sales item stores its id, "3", in pembagian1. Untouched
            // classification levels stay "".
            assertEquals("3", joko.getString("pembagian1"));
            assertEquals("", joko.getString("pembagian2"));
            // The single picked machine is stored as its serial followed by a comma.
            assertEquals("AYSB29087655,", joko.getString("user_device"));
            phone.tap("OK");
            assertNotNull(rowWith(phone, LIST, "Joko Susilo"));
            // Log entry 0 is a JSON line. Its action wraps the user's name in markup, hence the
            // ">name<" match.
            JSONObject line = new JSONObject(log(phone, "log_user").getString(0));
            assertEquals("User", line.getString("type"));
            assertTrue(line.getString("action").contains(">Joko Susilo<"));

            // Reopening the form after a successful add must show it reset: empty fields,
            // classification "All" and all devices checked.
            phone.menu("Add");
            assertEquals("", ((TextView) phone.find("user_add_name")).getText().toString());
            assertEquals("", ((TextView) phone.find("user_add_email")).getText().toString());
            assertEquals("All", ((TextView) phone.find("text_pembagian1")).getText().toString());
            assertTrue(((CompoundButton) phone.find("check_all_device")).isChecked());
            // The email of an existing user is refused with the server's message, and no user is
            // added.
            phone.type("user_add_name", "Rina Again").type("user_add_email", "hr@example.com").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The email has already been taken"));

            // The seed's company holds 4 admins of 6 allowed, 5 with Joko.
            phone.tap("OK").menu("Add").type("user_add_name", "Wati").type("user_add_email", "wati@example.com").tap("Add").tap("OK");
            // A user added with the classification left at "All" gets an empty pembagian1.
            assertEquals("", Store.find("users", "email", "wati@example.com").getString("pembagian1"));
            // The previous add used up the last free place, so this add is refused and nothing is
            // stored under its email.
            phone.menu("Add").type("user_add_name", "Extra").type("user_add_email", "extra@example.com").tap("Add");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The user limit has been reached"));
            assertNull(Store.find("users", "email", "extra@example.com"));
        } finally {
            // The cleanup runs in finally, so a failed assertion still leaves the seed's user
            // count as it was for the other tests.
            for (String email : new String[]{"joko@example.com", "wati@example.com", "extra@example.com"}) drop("users", "email", email);
        }
    }

    @Test
    public void editKeepsTheClassificationsNotPickedAgainThenDeleteAsksAndLogs() throws Exception {
        // A user with two classifications and one device. The test edits only the name and the
        // status, so the other fields can be checked for being kept.
        put("users", user("Edit Target", "target@example.com", "1,2", "AYSB29087654,"));
        try {
            Phone phone = open("Manage User");
            phone.type("editSearch", "Edit Target").tap("action_search");
            // A row with more than one classification shows only the first name, followed by
            // ",...".
            assertTrue(texts(row(phone, LIST, 0)).contains("Finance,..."));
            phone.tap("user_edit");
            // The edit form turns the stored ids "1,2" into their names, joined with ", ".
            assertEquals("Finance, Production", ((TextView) phone.find("text_pembagian1")).getText().toString());
            assertTrue(((CompoundButton) phone.find("Head Office")).isChecked());
            assertFalse(((CompoundButton) phone.find("check_all_device")).isChecked());
            phone.type("user_edit_name", "Edit Target Two");
            pick(phone, "user_edit_spinner", 1);
            phone.tap("Save");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The user was saved"));
            phone.tap("Ok");
            JSONObject u = Store.find("users", "email", "target@example.com");
            assertEquals("Edit Target Two", u.getString("name"));
            assertEquals(2, u.getInt("status"));
            // The classifications and devices were not picked again in the form, so the save sends
            // them back unchanged.
            assertEquals("1,2", u.getString("pembagian1"));
            assertEquals("AYSB29087654,", u.getString("user_device"));
            assertTrue(texts(row(phone, LIST, 0)).contains("Status : Suspend"));

            // Delete first asks for confirmation with the user's current, edited name. Only Yes
            // removes the row.
            phone.tap("user_delete");
            assertTrue(phone.texts(), phone.texts().contains("dialog:Are you sure to delete user Edit Target Two?"));
            phone.tap("Yes");
            assertTrue(phone.texts(), phone.texts().contains("dialog:The user was deleted"));
            phone.tap("Ok");
            assertNull(Store.find("users", "email", "target@example.com"));
            assertEquals(0, rowCount(phone, LIST));
            JSONArray log = log(phone, "log_user");
            // The log holds two entries, and both carry the renamed user's name. The save is
            // therefore logged after the rename.
            assertEquals(2, log.length());
            for (int i = 0; i < 2; i++) assertTrue(new JSONObject(log.getString(i)).getString("action").contains(">Edit Target Two<"));
        } finally {
            drop("users", "email", "target@example.com");
        }
    }

    @Test
    public void pagingGoesOnAfterThePageLeftEmpty() throws Exception {
        // Ten more users are added before the screen opens, so the list cannot fit on its first
        // page.
        for (int i = 10; i < 20; i++) put("users", user("Paged User " + i, "paged" + i + "@example.com", "", ""));
        try {
            Phone phone = open("Manage User");
            // All users of account 1, less the signed-in admin, whom the list leaves out.
            int others = Store.rows("users", 1).size() - 1;
            // The first page holds 9 rows. One scroll down then brings the rest.
            assertEquals(9, rowCount(phone, LIST));
            scrollDown(phone, LIST);
            assertEquals(others, rowCount(phone, LIST));
            // The signed-in admin is left out, so the list asks once more and gets an empty page.
            scrollDown(phone, LIST);
            assertEquals(others, rowCount(phone, LIST));
            // A pull to refresh starts again from the first page. Paging must then work again
            // after the earlier empty page ended it.
            pull(phone, "swipeRefreshLayout");
            assertEquals(9, rowCount(phone, LIST));
            scrollDown(phone, LIST);
            assertEquals(others, rowCount(phone, LIST));
        } finally {
            // The ten added users are dropped even when an assertion failed.
            for (int i = 10; i < 20; i++) drop("users", "email", "paged" + i + "@example.com");
        }
    }
}
