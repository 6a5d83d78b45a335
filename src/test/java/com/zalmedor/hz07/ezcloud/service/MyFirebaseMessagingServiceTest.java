/*
 * Robolectric test that passes the Firebase messaging service a message whose body is encoded with
 * UtilHelper, then checks that the service logged the decoded text under its tag.
 */
package com.zalmedor.hz07.ezcloud.service;

import com.google.firebase.messaging.RemoteMessage;
import com.zalmedor.hz07.ezcloud.Phone;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushedBodyIsDecodedIntoTheLog() {
        // The app is started before the service is built.
        Phone.start();
        String text = "{\"cmd_type\":\"C1\",\"full_name\":\"Dewi Lestari\"}";
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("ezsocket@fcm.googleapis.com").addData("body", UtilHelper.encodeData(text)).build());
        boolean logged = false;
        // Every log item under the tag is checked, so a match anywhere counts, whatever the order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMessagingService")) logged |= item.msg.equals("Data Decoded: " + text);
        assertTrue(logged);
    }
}
