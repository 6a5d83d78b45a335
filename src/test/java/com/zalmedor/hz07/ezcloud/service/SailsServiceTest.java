/*
 * Robolectric test that starts SailsService against the stub server and reads the acknowledgements
 * it logs under the tag "AC". One acknowledgement comes from connecting and one from an emitted
 * text. ack polls the log until the wanted count has arrived.
 */
package com.zalmedor.hz07.ezcloud.service;

import com.zalmedor.hz07.ezcloud.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SailsServiceTest {

    /** The next acknowledgement the service logs (tag "AC"), waiting up to 5 s. */
    static JSONObject ack(int count) throws Exception {
        // The log is polled every 20 ms until 5 s have passed. count is 1-based, so count 2
        // returns the second item.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<ShadowLog.LogItem> acks = ShadowLog.getLogsForTag("AC");
            if (acks.size() >= count) return new JSONObject(acks.get(count - 1).msg);
        }
        throw new AssertionError("no acknowledgement " + count);
    }

    @Test
    public void startedServiceConnectsToTheSailsServerAndGetsItsAcks() throws Exception {
        // The admin signs in first, and the service is started after that.
        Phone.signInAdmin("admin@example.com", "admin123");
        ServiceController<SailsService> sails = Robolectric.buildService(SailsService.class).create().startCommand(0, 1);
        // The first acknowledgement arrives from connecting alone, before anything is sent.
        assertEquals(200, ack(1).getInt("statusCode"));
        sails.get().sendEmit("hi there");
        JSONObject sent = ack(2);
        assertEquals(200, sent.getInt("statusCode"));
        assertEquals("hi there", sent.getJSONObject("body").getString("text"));
    }
}
