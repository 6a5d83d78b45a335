package com.zalmedor.hz07.ezcloud.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zalmedor.hz07.ezcloud.helper.UtilHelper;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SailsService extends Service {

    IBinder mBinder = new LocalBinder();

    private Socket mSocket;

    /**
     * The socket is built in the constructor, before the service's onCreate runs. If the URI fails
     * to parse, mSocket stays null.
     */
    public SailsService() {

        IO.Options options = new IO.Options();
        // forceNew false lets sockets to the same address share one manager. reconnection true
        // makes the client retry on its own after a drop.
        options.forceNew = false;
        options.reconnection = true;

        try {
          mSocket = IO.socket("http://" + UtilHelper.getHost("192.168.0.29") + ":1337/?__sails_io_sdk_version=0.11.0",options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            JSONObject mData = new JSONObject();
            SharedPreferences preferences = getSharedPreferences("CompanyDetails",MODE_PRIVATE);
            String userObject = preferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            // A missing or non-JSON "user" value, or one without "email", throws JSONException.
            // That skips the emit below, but the listeners are still mounted and the socket still
            // connects. The emit itself runs before connect() further down; the client buffers it
            // until the connection opens.
            JSONObject mUserObject = new JSONObject(UtilHelper.decodeData(userObject));
            String userEmail = mUserObject.getString("email");
            // Once the server acknowledges the request, start listening for "news" events
            mSocket.emit("get", mData, new Ack() {
                @Override
                public void call(Object... args) {
                    Log.d("AC", args[0].toString());
                    // Any earlier registration of the handler is removed first, so repeated
                    // starts still run it once per message.
                    mSocket.off("news", handleIncomingMessages);
                    mSocket.on("news", handleIncomingMessages);
                }
            });

        }catch (JSONException e){e.printStackTrace();}

        // Mount Callback Listener
        mSocket.off(Socket.EVENT_CONNECT);
        mSocket.off(Socket.EVENT_CONNECT_ERROR);
        mSocket.off("reconnecting");
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        mSocket.on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        // The listeners are mounted before connect so the first connect event is not missed. Each
        // start command replaces them.
        mSocket.connect();

        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // may pass a null intent, which this method never reads.
        return START_STICKY;
    }

    public void sendEmit(String msg){
        Log.i("Kirim Socket","Dari Saya");
        // For msg "hi there" the url becomes /user/send?to=dummy&text='hi+there'. URLEncoder turns
        // the space into +, and the surrounding quotes stay literal. A null msg becomes the text
        // "null".
        try {

            // Membuat Data Request untuk dikirim JSON
            JSONObject mData = new JSONObject();

            // example send
            mData.put("url","/user/send?to=dummy&text='"+URLEncoder.encode(String.valueOf(msg), "UTF-8")+"'");
            mSocket.emit("get", mData, new Ack() {
                @Override
                public void call(Object... args) {
                    Log.d("AC", args[0].toString());
                }
            });

        }catch (JSONException | UnsupportedEncodingException e){e.printStackTrace(); }
    }

    // Handler untuk Menerima Data dari Implementasi Sails Atau Server dalam Bentuk Emitter
    private Emitter.Listener handleIncomingMessages = new Emitter.Listener() {
        // The payload must be a JSONObject, or the cast throws ClassCastException on the socket's
        // thread. Socket callbacks do not run on the main thread, hence the post to the main
        // looper.
        @Override
        public void call(Object... args) {

            // ubah data dalam bentuk string objek ke dalam bentuk JSONObject
            JSONObject data = (JSONObject) args[0];
            // Membuat handler looper main UI
            Handler h = new Handler(Looper.getMainLooper());

            // Memposting method dari handler pada main UI Thread
            h.post(new Runnable() {
                public void run() {
                }
            });

        }
    };

    public class LocalBinder extends Binder {
        /**
         * Gives same-process clients the running instance so they can call sendEmit directly.
         * onBind hands every client this same binder.
         */
        public SailsService getSocketServiceIntance() {
            return SailsService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        super.onDestroy();
    }
}
