/*
 * Robolectric tests of employee reminders. The phone's clock is moved by replacing the default
 * time zone, and SocketService's minute task is run by hand. Each test edits or switches on
 * reminders, sets the clock to their time, runs the task and looks for a started
 * ReminderAlarmActivity. setUp saves the real zone and gives every sound a fixed length, and
 * tearDown restores the zone.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.zalmedor.hz07.ezcloud.AdminSocket;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.ReminderAlarmActivity;
import com.zalmedor.hz07.ezcloud.service.SocketService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmployeeSettingFragmentTest {
    AdminSocket admin;
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        admin = new AdminSocket();
        // clockAt replaces the JVM-wide default zone. The original is kept here so tearDown can
        // put it back for later tests.
        zone = TimeZone.getDefault();
        // The phone's speaker: any sound plays for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The second argument, 0, means the sound is prepared without delay.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        admin.close();
        // The zone is restored after the AdminSocket is closed, even when a test set a different
        // clock.
        TimeZone.setDefault(zone);
    }

    /**
     * Sets the phone's clock (its time zone) so that it now reads hh:mm:00, on the day it reads now. The stub
     * server is up before, so its seed's days are those of the real clock.
     */
    public static void clockAt(int hh, int mm) throws Exception {
        StubServer.start();
        // day is one day in milliseconds. current is the zone offset in force now.
        long day = 86400000L, now = System.currentTimeMillis(), current = TimeZone.getDefault().getOffset(now);
        // This is the offset that makes now read hh:mm. For example, with now at 02:00:30 UTC and
        // a target of 10:15, the offset is 8h14m30s, so local time reads 10:15:00.
        long offset = (hh * 60 + mm) * 60000L - now % day;
        while (offset - current > day / 2) offset -= day;
        while (current - offset > day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    /** Runs SocketService's minute task once, as its timer would (scheduled below Android 8 only). */
    public static void runTimerTask(Phone phone) throws Exception {
        // The test lives outside the service package, so the inner task's constructor is reached
        // by reflection. An inner class's constructor takes the enclosing SocketService as its
        // argument.
        Constructor<?> c = Class.forName(SocketService.class.getName() + "$TimeDisplayTimerTask").getDeclaredConstructor(SocketService.class);
        c.setAccessible(true);
        ((TimerTask) c.newInstance(phone.socketService)).run();
        // Waits for the network calls the task started, so the checks see their results.
        phone.waitNet();
    }

    static JSONArray reminders(Phone phone) throws Exception {
        // The reminders are stored as JSON text in EmployeeDetails under reminder_list.
        return new JSONArray(phone.app.getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE).getString("reminder_list", ""));
    }

    static void switchOn(Phone phone, String label) {
        ((View) phone.find(label).getParent().getParent()).findViewById(R.id.switchOnOff).performClick();
        phone.waitNet();
    }

    /** The alarm screen the phone was asked to open since the last look, if any. */
    static Intent alarm(Phone phone) {
        // The started-activity queue is drained until an alarm is found. Intents read along the
        // way are consumed, so the next call sees only what was started after this one.
        for (Intent i; (i = shadowOf(phone.app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ReminderAlarmActivity.class.getName())) return i;
        return null;
    }

    static MediaPlayer player(Phone phone) throws Exception {
        // The alarm screen keeps its player in a private field, which is read from the current
        // activity.
        Field f = ReminderAlarmActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(phone.activity());
    }

    @Test
    public void anEditedReminderRingsAtItsTimeOnItsDayUntilDismissed() throws Exception {
        // The clock is set before sign-in so that the edited reminder's day and time match it.
        clockAt(10, 15);
        Phone phone = admin.signIn("EMP001", 1);
        phone.tap("Reminder");
        // A fresh sign-in has four reminders.
        assertEquals(4, reminders(phone).length());
        assertTrue(phone.texts().contains("Reminder 2 | Everyday"));

        // Today's weekday in English, which the days picker uses as its labels.
        String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
        phone.tap("Reminder 2").type("label", "Go to work");
        phone.tap("time1").pick(10, 15);
        // Tapping today's name in the picker limits the reminder to that day.
        phone.tap("days").tap(today).tap("OK");
        phone.tap("Save");
        switchOn(phone, "Go to work");
        JSONObject saved = reminders(phone).getJSONObject(1);
        // Status 1 is the switched-on state written by switchOn.
        assertEquals("Go to work|10:15|" + today + "|1", saved.getString("label") + "|" + saved.getString("time") + "|" + saved.getString("days") + "|" + saved.getInt("status"));

        // The real clock has moved on since the first call, so the phone is set back to 10:15 just
        // before the task runs.
        clockAt(10, 15);
        runTimerTask(phone);
        // next() moves to the alarm screen the task started.
        phone.next();
        assertTrue(phone.activity() instanceof ReminderAlarmActivity);
        assertTrue(phone.texts().contains("10:15 | Go to work"));
        MediaPlayer sound = player(phone);
        // The sound loops, so it keeps ringing past its 3 s length until Dismiss stops it.
        assertTrue(sound.isPlaying() && sound.isLooping());
        phone.tap("Dismiss");
        assertFalse(sound.isPlaying());
        assertFalse(phone.activity() instanceof ReminderAlarmActivity);
    }

    @Test
    public void aSwitchedOnDefaultReminderRingsAtEightThirty() throws Exception {
        Phone phone = admin.signIn("EMP001", 1);
        phone.tap("Reminder");
        switchOn(phone, "Reminder 1");
        // The clock is set only after switching the reminder on, so the task's single run happens
        // at 08:30.
        clockAt(8, 30);
        runTimerTask(phone);
        // The alarm intent's "data" extra is the reminder as JSON. Its time shows which reminder
        // rang.
        assertEquals("08:30", new JSONObject(alarm(phone).getStringExtra("data")).getString("time"));
    }

    @Test
    public void noAlarmOffItsDaysSwitchedOffOrWithAScanNearItsTime() throws Exception {
        clockAt(9, 40);
        Phone phone = admin.signIn("EMP001", 1);
        phone.tap("Reminder");
        // Tomorrow's weekday, so this reminder's time matches the clock but its day does not.
        String other = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
        phone.tap("Reminder 3");
        phone.tap("time1").pick(9, 40);
        phone.tap("days").tap(other).tap("OK");
        phone.tap("Save");
        switchOn(phone, "Reminder 3");
        // This reminder is moved to the clock's time but is not switched on.
        phone.tap("Reminder 1");
        phone.tap("time1").pick(9, 40);
        phone.tap("Save");
        clockAt(9, 40);
        runTimerTask(phone);
        // Neither reminder may start an alarm.
        assertNull(alarm(phone));

        // Budi scanned today at 07:52 (the seed): a reminder at 08:00 finds that scan, one at 10:00 none.
        TimeZone.setDefault(zone);
        for (String time : new String[]{"08:00", "10:00"}) {
            // The scan check is called directly with a switched-on, every-day reminder. This tests
            // it apart from the task's time and day matching.
            phone.socketService.cekAttLogEmp(new JSONObject().put("id", 0).put("label", "In").put("time", time).put("days", "Everyday").put("status", 1));
            phone.waitNet();
            // Only the reminder with no scan near its time starts an alarm.
            assertEquals(time.equals("10:00"), alarm(phone) != null);
        }
    }
}
