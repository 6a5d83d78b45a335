/*
 * Receives push messages from Firebase Cloud Messaging, takes the body entry of each message's
 * data map, decodes it with UtilHelper.decodeData and writes the sender, raw map, encoded and
 * decoded text to the debug log; refreshed registration tokens are only logged.
 */
package com.zalmedor.hz07.ezcloud.service;

import android.os.Build;
import android.util.Log;

import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private Integer status;
    private Integer location_id;
    private Integer user_id;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        String data = message.getData().toString();
        // Map lookup by key, so a message whose data has no body entry yields null here.
        String mData1 = message.getData().get("body");
        // The decoded text is used only for the log lines below and is not stored or forwarded.
        String mData2 = UtilHelper.decodeData(mData1);

        Log.d(TAG, "MY SDK VERSION: " + Build.VERSION.SDK_INT);
        Log.d(TAG, "Notification Message Information");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Data: " + data);
        Log.d(TAG, "Data Encoded: " + mData1);
        Log.d(TAG, "Data Decoded: " + mData2);
        Log.d(TAG, "####################################################################################################");

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

}
