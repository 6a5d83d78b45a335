/*
 * Keeps one Socket.IO connection open to the message server and uses it to exchange JSON commands
 * with other devices. All commands go over the single "MSG_2017" event, encoded with UtilHelper.
 * Incoming messages are decoded on the main thread, taken off the local resend queue, routed by
 * recipient role ("ADM" or "EMP") and cmd_type, and acted on by updating SharedPreferences
 * ("CompanyDetails", "EmployeeDetails", "EmployeePermits"), showing notifications, sending local
 * broadcasts or logging the user out. Bound activities reach the public send methods through
 * LocalBinder. Below Android O, a one-minute timer re-emits queued messages, posts leave reminders
 * and checks attendance reminders.
 */
package com.zalmedor.hz07.ezcloud.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.ApprovalActivity;
import com.zalmedor.hz07.ezcloud.activity.LoginActivity;
import com.zalmedor.hz07.ezcloud.activity.NotificationActivity;
import com.zalmedor.hz07.ezcloud.activity.ReminderAlarmActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilDB;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogSocket;
import com.zalmedor.hz07.ezcloud.object.Permit;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its lifecycle is the usual one for a service: the constructor builds the socket and the
 * incoming-message listener, onCreate starts the timer and connects, and onDestroy disconnects and
 * stops everything.
 */
public class SocketService extends Service {
    private static final String TAG = SocketService.class.getSimpleName();
    /**
     * Built in the constructor and connected in onCreate, with all listeners removed in onDestroy.
     * It stays null if the server URI fails to parse.
     */
    private Socket mSocket;
    /**
     * Holds the trans_id of the last incoming message that got past the repeat check; it is
     * updated at the end of each such message. A message whose trans_id equals it is ignored, so
     * an immediate repeat of the same message is dropped, but a repeat that arrives after any
     * other message is handled again.
     */
    public String trans_id = "";
    /**
     * Handler for "MSG_2017". It is created in the constructor so that connectSocket only has to
     * register it.
     */
    private Emitter.Listener handleIncomingMessages;
    /**
     * Equal to 60 000 ms. It is both the period of the queue and reminder timer and the retry
     * delay when the attendance check in cekAttLogEmp fails.
     */
    public static final long NOTIFY_INTERVAL = 60 * 1000;
    NotificationCompat.Builder builder;
    /**
     * Fetched again in each notification method before it is used.
     */
    NotificationManager mNotificationManager;
    /**
     * Created when the service object is built, which Android does on the main thread, so anything
     * posted to it runs on the main thread. onDestroy drops all its pending callbacks, including
     * delayed cekAttLogEmp retries.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Each notification method replaces this with a fresh UtilHelper.getDateTimeCodeNotif() value
     * before posting, so a new notification does not replace an earlier one.
     */
    public Integer NOTIFICATION_ID = UtilHelper.getDateTimeCodeNotif();
    /**
     * Handed to every client in onBind. Clients call the public send methods directly through it.
     */
    IBinder mBinder = new LocalBinder();

    /**
     * Only prepares the socket and its listener. No connection is made until onCreate calls
     * connectSocket.
     */
    public SocketService() {
        try {
            IO.Options options = new IO.Options();
            // The Socket.IO client gives up reconnecting after 10 failed attempts in a row.
            options.reconnectionAttempts = 10;
            // The server address is the host from UtilHelper.getHost on port 7017. A
            // URISyntaxException is only printed, which leaves mSocket null.
            mSocket = IO.socket("http://" + UtilHelper.getHost("socket-server.example") + ":7017", options);
        } catch (final URISyntaxException e) {
            e.printStackTrace();
        }

        // Receives every "MSG_2017" payload. args[0] is the encoded message string that the send
        // methods in this service produce with UtilHelper.encodeData.
        handleIncomingMessages = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket.IO calls listeners on its own thread. Posting to the main looper puts the
                // handling on the same thread as the timer work and the trans_id field, and makes
                // it possible to touch preferences, post notifications and start activities.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The payload is decoded and trimmed before it is parsed. If it does
                            // not parse, the outer catch logs the error and the message is dropped
                            // without any effect.
                            JSONObject data = new JSONObject(UtilHelper.decodeData(args[0].toString()).trim());
                            // Which of these two files holds its key decides the branch below:
                            // "company" in CompanyDetails means an admin session, and "emp_id" in
                            // EmployeeDetails means an employee session.
                            SharedPreferences detail1 = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
                            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
                            // If no "user" is stored, the fixed default string is decoded in its
                            // place. The result is only parsed as JSON in the admin branch, when
                            // the admin's user_id is needed.
                            String user = UtilHelper.decodeData(detail1.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
                            Integer flag_menu = 0;
                            try {
                                // The "notif" flag inside the stored flag_menu JSON switches admin
                                // notifications for login (C1) and permit (C2) requests. If it is
                                // missing or does not parse, it becomes 0 and those notifications
                                // are suppressed.
                                flag_menu = new JSONObject(UtilHelper.decodeData(detail1.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"))).getInt("notif");
                            }catch (JSONException e){
                                flag_menu = 0;
                            }
                            UtilDB utilDB = new UtilDB(getApplicationContext());
                            try {
                                // Every incoming message, mapped onto LogSocket by Gson, is passed
                                // to deleteQueue before any routing happens. Any exception from
                                // that step is only printed, and routing continues.
                                utilDB.deleteQueue(new Gson().fromJson(data.toString(), LogSocket.class));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // For a C2 message whose from_id is this employee's emp_id, the
                            // message is only logged here. It is still routed below like any other
                            // message.
                            if(data.getString("cmd_type").equals("C2")){
                                String from_id = "" + detail2.getInt("emp_id", 0);
                                if(data.getString("from_id").equals(from_id)){
                                    Log.d("Data Izin Saya", data.toString());
                                }
                            }
                            // An empty branch: a message carrying the same trans_id as the last
                            // handled one is ignored entirely, including the log write further
                            // down.
                            if(data.getString("trans_id").equals(trans_id)){
                            }else {
                                // A device with neither an admin "company" nor an employee
                                // "emp_id" skips routing. Its message still reaches the trans_id
                                // update and the log step below.
                                if (detail1.contains("company")) {
                                    String to = data.getString("to");
                                    String toId = data.getString("to_id");
                                    // This local variable shadows the field within this block
                                    // only. It holds the admin's user_id as a string, so that it
                                    // can be compared with the message's to_id.
                                    String trans_id = new JSONObject(user).getInt("user_id") + "";
                                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // A message is acted on only when it is addressed to "ADM" and
                                    // to_id equals this admin's user_id. Messages meant for other
                                    // admins fall through silently.
                                    if (to.equals("ADM") && toId.equals(trans_id)) {
                                        Log.d("Socket Admin", data.toString());
                                        switch (data.getString("cmd_type")){
                                            case "C0":
                                                // A C0 from this same device (same ANDROID_ID) is
                                                // ignored, so only a login on another device logs
                                                // this admin out. If android_id is missing,
                                                // getString throws and the outer catch drops the
                                                // whole message.
                                                if (!data.getString("android_id").equals(android_id)) {
                                                    autoLogoutAdmin();
                                                }
                                                break;
                                            case "C1":
                                                if(flag_menu != 0) {
                                                    // The full message JSON goes into the notification,
                                                    // so that NotificationActivity receives it as the
                                                    // "data" extra when the admin taps it.
                                                    showNotificationRequest(data.getString("full_name"), getString(R.string.request_login), data.toString());
                                                }
                                                break;
                                            case "C2":
                                                if(flag_menu != 0) {
                                                    // Works the same way as C1, but tapping the
                                                    // notification opens ApprovalActivity with the
                                                    // permit request JSON.
                                                    showNotificationRequestLeave(data.getString("full_name"), getString(R.string.request_permit), data.toString());
                                                }
                                                break;
                                            case "C4":
                                                try {
                                                    // respon arrives as a string and is broadcast as an
                                                    // int on "Action". A value that is not numeric only
                                                    // prints a stack trace.
                                                    sendConnectionPersonnel(Integer.parseInt(data.getString("respon")));
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                                break;
                                            case "C99":
                                                // The "data" member must be a JSON object. Otherwise
                                                // the JSONException drops the message before the log
                                                // step.
                                                replaceDataCompany(data.getJSONObject("data"));
                                                break;
                                        }
                                    }
                                } else if (detail2.contains("emp_id")) {
                                    String to = data.getString("to");
                                    String toId = data.getString("to_id");
                                    // Shadows the field like the admin branch does, holding the
                                    // stored emp_id as a string. The default is "0" when no emp_id
                                    // is stored.
                                    String trans_id = detail2.getInt("emp_id", 0) + "";
                                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    if (to.equals("EMP") && toId.equals(trans_id)) {
                                        switch (data.getString("cmd_type")){
                                            case "C0":
                                                // isNull is true both when android_id is absent and
                                                // when it is JSON null. In either case the employee
                                                // is logged out at once. Messages built by
                                                // sendAutoLogout carry no android_id, so they always
                                                // take this path.
                                                if(data.isNull("android_id")){
                                                    autoLogout(Integer.parseInt(trans_id));
                                                }else {
                                                    // When the sender names a device, this device logs
                                                    // out only if the ANDROID_ID differs. A C0 sent from
                                                    // this same device leaves it logged in.
                                                    if(!data.getString("android_id").equals(android_id)) {
                                                        autoLogout(Integer.parseInt(trans_id));
                                                    }
                                                }
                                                break;
                                            case "C1":
                                                // A respon of "1" means access was granted: the
                                                // device is marked validated, notified and
                                                // broadcasts validate=1. Any other value shows the
                                                // declined notice and then clears this employee's
                                                // session through autoLogout.
                                                if (data.getString("respon").equals("1")) {
                                                    // Kept here too: the "Validation" broadcast reaches MainEmployeeActivity only while it exists.
                                                    detail2.edit().putInt("validated", 1).apply();
                                                    showNotification(getString(R.string.request_login), getString(R.string.your_access_have_been_granted));
                                                    sendValidationLogin(data);
                                                } else {
                                                    showNotification(getString(R.string.request_login), getString(R.string.your_access_declined));
                                                    autoLogout(Integer.parseInt(trans_id));
                                                }
                                                break;
                                            case "C2":
                                                // The "data" member is a JSON string, not an object,
                                                // so it is parsed again. "1" adds the permit to
                                                // permit_list for the reminders. "2" (declined) and
                                                // every other value (cancelled) remove the matching
                                                // pending request from req_permit_list.
                                                if (data.getString("respon").equals("1")) {
                                                    showNotification(getString(R.string.request_permit), getString(R.string.your_leave_accepted));
                                                    savePermitEmployee(new JSONObject(data.getString("data")));
                                                } else if (data.getString("respon").equals("2")){
                                                    deleteReqPermitEmployee(new JSONObject(data.getString("data")));
                                                    showNotification(getString(R.string.request_permit), getString(R.string.your_leave_declined));
                                                } else {
                                                    deleteReqPermitEmployee(new JSONObject(data.getString("data")));
                                                    showNotification(getString(R.string.request_permit), getString(R.string.your_leave_canceled));
                                                }
                                                break;
                                            case "C3":
                                                // Only posts a notification; nothing is stored.
                                                showNotification("Scan", getString(R.string.success_scan));
                                                break;
                                            case "C99":
                                                Log.d("data ping employee",data.toString());
                                                Log.d("data employee",data.getJSONObject("data").toString());
                                                // Both log calls and the replace step need "data" to
                                                // be a JSON object. If it is not, the exception
                                                // skips the log step as well.
                                                replaceDataEmployee(data.getJSONObject("data"));
                                                break;
                                        }
                                    }
                                }
                                // The company JSON comes from the admin file when one exists, and
                                // from the employee file otherwise. Its vkey decides whether the
                                // message is written to the socket log.
                                JSONObject company_detail = null;
                                if(detail1.contains("company")){
                                    company_detail = new JSONObject(UtilHelper.decodeData(detail1.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                }else {
                                    company_detail = new JSONObject(UtilHelper.decodeData(detail2.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                }
                                try {
                                    JSONObject company = company_detail;
                                    // The field is updated here, before the vkey check. Any
                                    // message that reaches this point therefore becomes the new
                                    // repeat filter, even if it is not logged.
                                    trans_id = data.getString("trans_id");
                                    // Only messages whose UtilHelper.getEZID(trans_id) equals the
                                    // stored company vkey are persisted. A message missing any of
                                    // the copied fields throws, and it is then skipped with only a
                                    // stack trace.
                                    if(UtilHelper.getEZID(trans_id).equals(company.getString("vkey"))){
                                        LogSocket logSocket = new LogSocket();
                                        // account_id is fixed at 1 for every logged message.
                                        logSocket.setAccount_id(1);
                                        logSocket.setTrans_id(data.getString("trans_id"));
                                        logSocket.setFrom(data.getString("from"));
                                        logSocket.setFrom_id(data.getString("from_id"));
                                        logSocket.setTo(data.getString("to"));
                                        logSocket.setTo_id(data.getString("to_id"));
                                        logSocket.setCmd_type(data.getString("cmd_type"));
                                        logSocket.setData(data.getString("data"));
                                        logSocket.setRespon(data.getString("respon"));
                                        // The log entry is stamped with this device's local time
                                        // on receipt, not with the sender's time.
                                        logSocket.setCreated_at(UtilHelper.getDateTime());
                                        utilDB.replaceLogSocket(logSocket);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks Android to recreate the service after it is killed. No work happens here because
        // everything starts in onCreate, which covers both the started and the bound case.
        return Service.START_STICKY;
    }

    // The listeners are registered and the socket connected when the service is created, whether it is
    // started (below Android O) or only bound (MainActivity and MainEmployeeActivity bind it with BIND_AUTO_CREATE).
    private void connectSocket() {
        // A single event name is used for every command in both directions. The cmd_type, to and
        // to_id fields inside the payload are what distinguish messages.
        mSocket.on("MSG_2017", handleIncomingMessages);

        // Runs on every successful connect, reconnects included. It asks the server for fresh C99
        // data for both roles. Each request reads its own preference file and only prints a
        // JSONException if that file's company data cannot be parsed.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("Connect", "Yes");
                sendRequestUpdateEmp();
                sendRequestUpdateAdmin();
            }
        });

        // Reconnection attempts are only logged. The limit of 10 attempts comes from the options
        // in the constructor.
        mSocket.on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("Reconnecting", "Yes");
            }
        });

        // connect() returns at once. Anything emitted before the connection is up depends on the
        // Socket.IO client's own buffering.
        mSocket.connect();
    }

    /**
     * Posts an employee-facing notice on channel "1", which onCreate creates on Android O and
     * later. Tapping it starts LoginActivity in a cleared task. Every notice uses request code 0
     * with FLAG_UPDATE_CURRENT, so they all share one PendingIntent, which suits them because none
     * of them carries extras.
     */
    private void showNotification(String title, String data) {
        NOTIFICATION_ID = UtilHelper.getDateTimeCodeNotif();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent;
        if(data.equals(getString(R.string.your_access_declined))) {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
        // Only API 21 exactly gets the white drawable plus an accent color. Every other version
        // uses the mipmap icon with no color.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.ic_ez_cloud_white)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setColor(getResources().getColor(R.color.fbutton_color_peter_river))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }else {
            builder.setSmallIcon(R.mipmap.ic_ez_cloud_risco)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }

        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Admin notice for an employee's login request. Unlike showNotification, it uses
     * NOTIFICATION_ID as the PendingIntent request code. Because of that, each notification keeps
     * its own "data" extra instead of FLAG_UPDATE_CURRENT overwriting the extras of earlier ones.
     */
    private void showNotificationRequest(String title, String data, String data_json) {
        NOTIFICATION_ID = UtilHelper.getDateTimeCodeNotif();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("data", data_json);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.ic_ez_cloud_white)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setColor(getResources().getColor(R.color.fbutton_color_peter_river))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }else {
            builder.setSmallIcon(R.mipmap.ic_ez_cloud_risco)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }

        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Same as showNotificationRequest, but tapping opens ApprovalActivity with the permit request
     * JSON as "data".
     */
    private void showNotificationRequestLeave(String title, String data, String data_json) {
        NOTIFICATION_ID = UtilHelper.getDateTimeCodeNotif();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtra("data", data_json);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.ic_ez_cloud_white)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setColor(getResources().getColor(R.color.fbutton_color_peter_river))
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }else {
            builder.setSmallIcon(R.mipmap.ic_ez_cloud_risco)
                    .setContentTitle(title)
                    .setContentText(data)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{100, 100, 100, 100});
        }

        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same LocalBinder, which works only for clients in this process.
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the running service itself, so clients call its public methods directly on the
         * main thread.
         */
        public SocketService getSocketServiceIntance() {
            return SocketService.this;
        }
    }

    /**
     * Sends one C1 login request to each admin in the employee's stored "admin" array and queues
     * each one for resending. If the array is empty, nothing is sent. If the admin or company data
     * does not parse, the outer catch prints the error and nothing is sent.
     */
    public void sendRequestLogin() {
        // This single object is reused across the loop. Every key is put again on each pass, so
        // each emitted and queued message is complete.
        JSONObject obj = new JSONObject();
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            JSONArray admin = new JSONArray(UtilHelper.decodeData(detail2.getString("admin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            JSONObject company = new JSONObject(UtilHelper.decodeData(detail2.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String current_date_time = UtilHelper.getDateTime();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HHmmss");
            // The current UtilHelper time code is parsed as HHmmss, so that each admin can get a
            // trans_id built from a different time.
            DateTime timeCode = formatter.parseDateTime(UtilHelper.getTimeCode());
            UtilDB utilDB = new UtilDB(getApplicationContext());
            // The loop counts from 1 so that i is both the seconds offset and the position after
            // admin index i-1. With a code of "093015" and three admins, the codes become
            // "093016", "093017" and "093018". At "235959", adding one second gives "000000".
            for(int i=1; i<=admin.length(); i++) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("full_name", detail2.getString("full_name", "Tidak Ada"));
                    data.put("date_time", current_date_time);
                    obj.put("trans_id", "" + UtilHelper.encodeTransIDTime(company.getString("vkey"), android_id, timeCode.plusSeconds(i).toString(formatter)));
                    System.out.println("Data Trans ID : " + company.getString("vkey") + " => " + android_id);
                    obj.put("from", "EMP");
                    obj.put("from_id", detail2.getInt("emp_id", 0) + "");
                    obj.put("to", "ADM");
                    obj.put("to_id", admin.getJSONObject(i - 1).getInt("user_id") + "");
                    obj.put("cmd_type", "C1");
                    obj.put("data", data.toString());
                    obj.put("full_name", detail2.getString("full_name", "Tidak Ada"));
                    obj.put("respon", "0");
                    // The message is queued before it is emitted. If no reply clears it through
                    // deleteQueue, the timer keeps re-emitting it.
                    utilDB.insertQueque(new Gson().fromJson(obj.toString(), LogSocket.class));
                    // Unlike the other sends, this one asks for an acknowledgement. The callback
                    // only logs the first argument.
                    mSocket.emit("MSG_2017", "" + UtilHelper.encodeData(obj.toString()), new Ack() {
                        @Override
                        public void call(Object... args) {
                            Log.d("sukses", args[0].toString());
                        }
                    });
                    System.out.println("Request Login " + i + " : " + obj.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for fresh C99 data addressed to the logged-in admin's user_id. The data
     * object is empty, and the message is neither queued nor acknowledged. The reply is handled by
     * replaceDataCompany.
     */
    public void sendRequestUpdateAdmin() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject data_obj = new JSONObject();
            SharedPreferences detail1 = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            JSONObject company = new JSONObject(UtilHelper.decodeData(detail1.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            JSONObject admin = new JSONObject(UtilHelper.decodeData(detail1.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // This trans_id uses encodeTransID with no time code, unlike the per-admin requests,
            // which add one.
            obj.put("trans_id", "" + UtilHelper.encodeTransID(company.getString("vkey"), android_id));
            obj.put("from", "SYS");
            obj.put("from_id", "0");
            obj.put("to", "ADM");
            obj.put("to_id", admin.getInt("user_id") + "");
            obj.put("cmd_type", "C99");
            obj.put("data", data_obj.toString());
            obj.put("respon", "0");
            Log.d(TAG, obj.toString());
            mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
            Log.d(TAG, "sendRequestUpdateAdmin");
            Log.d(TAG, "##############################");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Employee version of the C99 request. to_id is the stored emp_id, or "0" when none is stored,
     * and the reply is handled by replaceDataEmployee.
     */
    public void sendRequestUpdateEmp() {
        JSONObject obj = new JSONObject();
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            JSONObject company = new JSONObject(UtilHelper.decodeData(detail2.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject data = new JSONObject();
            obj.put("trans_id", "" + UtilHelper.encodeTransID(company.getString("vkey"), android_id));
            obj.put("from", "SYS");
            obj.put("from_id", "0");
            obj.put("to", "EMP");
            obj.put("to_id", detail2.getInt("emp_id", 0) + "");
            obj.put("cmd_type", "C99");
            obj.put("data", data.toString());
            obj.put("respon", "0");
            Log.d("Send Update Emp", obj.toString());
            mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits a message built by the caller and also queues it for timed resending. Of the
     * caller-built sends, this is the only one that queues.
     */
    public void sendAllowLogin(JSONObject obj) {
        Log.d("Allow Login", "Yes");
        UtilDB utilDB = new UtilDB(getApplicationContext());
        utilDB.insertQueque(new Gson().fromJson(obj.toString(), LogSocket.class));
        mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
        Log.d("Allow Login : ", UtilHelper.encodeData(obj.toString()));
    }

    /**
     * Same emit as sendAllowLogin, but without queueing, so it is sent only once.
     */
    public void sendDeclineLogin(JSONObject obj) {
        Log.d("Decline Login", "Yes");
        mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
    }

    public void sendRespon(JSONObject obj){
        // Encodes the caller's JSON and emits it once, with no queueing.
        mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
    }

    public void sendEmit(String emit){
        // Emits the string exactly as given, with no encoding. The caller must pass an already
        // encoded payload, because the receiving listener decodes every message.
        mSocket.emit("MSG_2017", emit);
    }

    /**
     * Admin-side command that ends an employee's session. The C0 carries no android_id, so the
     * receiving employee device takes the unconditional logout path. The trans_id is built from
     * the caller's vkey, not from stored data.
     */
    public void sendAutoLogout(Integer toId, Integer from_id, Integer trans_id, String vkey) {
        Log.d("Auto Logout", "Yes");
        JSONObject obj = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            obj.put("trans_id", "" + UtilHelper.encodeTransID(vkey, android_id));
            obj.put("from", "ADM");
            obj.put("from_id", from_id + "");
            obj.put("to", "EMP");
            obj.put("to_id", toId + "");
            obj.put("cmd_type", "C0");
            obj.put("data", data.toString());
            obj.put("respon", "0");
            mSocket.emit("MSG_2017", UtilHelper.encodeData(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void autoLogout(Integer empId) {
        SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
        SharedPreferences detail3 = getSharedPreferences("EmployeePermits", MODE_PRIVATE);
        // empId is unboxed for the comparison, so the values are compared and a null argument
        // would throw. Messages addressed to another employee id leave this device untouched.
        if(empId == detail2.getInt("emp_id", 0)) {
            // The broadcast goes out before the stored details are cleared. Receivers get
            // validate=100 as the logout signal.
            Intent data = new Intent("Validation");
            data.putExtra("validate", 100);
            LocalBroadcastManager.getInstance(this).sendBroadcast(data);
            detail2.edit().clear().apply();
            detail3.edit().clear().apply();
            // Only requests a stop. If activities are still bound, Android keeps the service
            // running until they unbind.
            stopSelf();
        }
    }

    /**
     * Clears both the employee and the company details, then brings up LoginActivity in a fresh
     * task, because a service cannot use the caller's task.
     */
    public void autoLogoutAdmin() {
        SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
        SharedPreferences detail1 = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        detail2.edit().clear().apply();
        detail1.edit().clear().apply();

        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        stopSelf();
    }

    /**
     * Stores the request in req_permit_list first, so that an approval, decline or cancel can
     * later remove it. It then sends one C2 to each admin, with trans_ids offset by i seconds as
     * in sendRequestLogin. These messages are not queued.
     */
    public void sendReqPermit(JSONObject obj, String acc_name) {
        // The saved copy is taken before full_name is added to obj below. Removal later matches
        // only on izin_tgl and izin_jenis_id, so that extra key does not stop a match.
        saveReqPermitEmployee(obj);
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            JSONArray admin = new JSONArray(UtilHelper.decodeData(detail2.getString("admin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HHmmss");
            DateTime timeCode = formatter.parseDateTime(UtilHelper.getTimeCode());
            for (int i = 1; i <= admin.length(); i++) {
                try {
                    // The company data is read again for each admin. A parse failure skips only
                    // that admin's message, because the inner catch continues the loop.
                    JSONObject company = new JSONObject(UtilHelper.decodeData(detail2.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    JSONObject data_obj = new JSONObject();
                    // This changes the caller's object. The request is then embedded as a JSON
                    // string in the outer message's "data".
                    obj.put("full_name", detail2.getString("full_name", "Tidak Ada"));
                    data_obj.put("trans_id", "" + UtilHelper.encodeTransIDTime(company.getString("vkey"), android_id, timeCode.plusSeconds(i).toString(formatter)));
                    data_obj.put("from", "EMP");
                    data_obj.put("from_id", detail2.getInt("emp_id", 0) + "");
                    data_obj.put("to", "ADM");
                    data_obj.put("to_id", admin.getJSONObject(i - 1).getInt("user_id") + "");
                    data_obj.put("cmd_type", "C2");
                    data_obj.put("data", obj.toString());
                    data_obj.put("respon", "0");
                    data_obj.put("full_name", detail2.getString("full_name", "Tidak Ada"));
                    mSocket.emit("MSG_2017", UtilHelper.encodeData(data_obj.toString()));
                    Log.d("Data Send Socket", data_obj.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a single C2 permit request to one admin, with a trans_id that has no time code. Like
     * sendReqPermit, it adds full_name to the caller's object.
     */
    private void sendPermit(JSONObject obj, Integer toId) {
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            JSONObject company = new JSONObject(UtilHelper.decodeData(detail2.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject data_obj = new JSONObject();
            obj.put("full_name", detail2.getString("full_name", "Tidak Ada"));
            data_obj.put("trans_id", "" + UtilHelper.encodeTransID(company.getString("vkey"), android_id));
            data_obj.put("from", "EMP");
            data_obj.put("from_id", detail2.getInt("emp_id", 0) + "");
            data_obj.put("to", "ADM");
            data_obj.put("to_id", toId + "");
            data_obj.put("cmd_type", "C2");
            data_obj.put("data", obj.toString());
            data_obj.put("respon", "0");
            data_obj.put("full_name", detail2.getString("full_name", "Tidak Ada"));
            mSocket.emit("MSG_2017", UtilHelper.encodeData(data_obj.toString()));
            Log.d("Data Send Socket", data_obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells listening activities that login was granted by broadcasting validate=1 on
     * "Validation".
     */
    private void sendValidationLogin(JSONObject data){
        Intent localIntent = new Intent("Validation");
        localIntent.putExtra("validate", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void sendConnectionPersonnel(Integer respon){
        // The same "Action" broadcast is used for C4 replies and for the vkey_status result in
        // replaceDataCompany.
        Intent localIntent = new Intent("Action");
        localIntent.putExtra("respon", respon);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Applies a C99 reply to the admin's stored company data. Every listed array key must be
     * present, otherwise the JSONException leaves the method before apply() and none of the edits
     * are saved.
     */
    private void replaceDataCompany(JSONObject data) {
        try {
            SharedPreferences detail = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
            SharedPreferences.Editor edit = detail.edit();
            // An empty array keeps whatever was stored before. Only a non-empty array replaces it.
            if (data.getJSONArray("setting").length() != 0) {
                edit.remove("setting");
                edit.putString("setting", UtilHelper.encodeData(data.getJSONArray("setting").toString()));
            }

            if (data.getJSONArray("pembagian1").length() != 0) {
                edit.remove("pembagian1");
                edit.putString("pembagian1", UtilHelper.encodeData(data.getJSONArray("pembagian1").toString()));
            }

            if (data.getJSONArray("pembagian2").length() != 0) {
                edit.remove("pembagian2");
                edit.putString("pembagian2", UtilHelper.encodeData(data.getJSONArray("pembagian2").toString()));
            }

            if (data.getJSONArray("pembagian3").length() != 0) {
                edit.remove("pembagian3");
                edit.putString("pembagian3", UtilHelper.encodeData(data.getJSONArray("pembagian3").toString()));
            }

            if (data.getJSONArray("jns_izin").length() != 0) {
                edit.remove("jns_izin");
                edit.putString("jns_izin", UtilHelper.encodeData(data.getJSONArray("jns_izin").toString()));
            }

            // The incoming "kat_izin" array is stored under the key "kategori_izin".
            if (data.getJSONArray("kat_izin").length() != 0) {
                edit.remove("kategori_izin");
                edit.putString("kategori_izin", UtilHelper.encodeData(data.getJSONArray("kat_izin").toString()));
            }

            if (data.getJSONArray("cuti_normatif").length() != 0) {
                edit.remove("cuti_normatif");
                edit.putString("cuti_normatif", UtilHelper.encodeData(data.getJSONArray("cuti_normatif").toString()));
            }

            // Only the first account object is stored as "company". The 1 or 0 broadcast tells
            // listeners whether its vkey_status is 1.
            if (data.getJSONArray("account").length() != 0) {
                edit.remove("company");
                edit.putString("company", UtilHelper.encodeData(data.getJSONArray("account").getJSONObject(0).toString()));
                if(data.getJSONArray("account").getJSONObject(0).getInt("vkey_status") == 1){
                    sendConnectionPersonnel(1);
                }else {
                    sendConnectionPersonnel(0);
                }
            }

            // These two keys are optional, but when present each must be a JSON object.
            if (data.has("account_setting")) {
                edit.putString("account_setting", UtilHelper.encodeData(data.getJSONObject("account_setting").toString()));
            }

            if (data.has("service_type")){
                edit.putString("service_type", UtilHelper.encodeData(data.getJSONObject("service_type").toString()));
            }

            edit.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a C99 reply to the employee's stored details, then broadcasts validate=200. Any
     * required field that is missing or of the wrong type throws before apply(), so nothing is
     * saved and no broadcast is sent.
     */
    private void replaceDataEmployee(JSONObject data) {
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            SharedPreferences.Editor edit = detail2.edit();
            edit.putInt("account_id", data.getJSONObject("employee").getInt("account_id"));
            edit.putInt("emp_id", data.getJSONObject("employee").getInt("emp_id"));
            edit.putInt("pegawai_id", data.getJSONObject("employee").getInt("pegawai_id"));
            edit.putString("full_name", data.getJSONObject("employee").getString("full_name"));
            edit.putString("alias", data.getJSONObject("employee").getString("alias"));
            edit.putString("emp_pin", data.getJSONObject("employee").getString("emp_pin"));
            edit.putString("device_privilege", data.getJSONObject("employee").getString("device_privilege"));
            edit.putInt("status_apk", data.getJSONObject("employee").getInt("status_apk"));
            edit.putString("nip", data.getJSONObject("employee").getString("nip"));
            // Fields that are allowed to be null are skipped when null, so their previous values
            // remain stored.
            if (!data.getJSONObject("employee").isNull("pembagian1_id")) {
                edit.putInt("pembagian1_id", data.getJSONObject("employee").getInt("pembagian1_id"));
            }

            if (!data.getJSONObject("employee").isNull("pembagian2_id")) {
                edit.putInt("pembagian2_id", data.getJSONObject("employee").getInt("pembagian2_id"));
            }

            if (!data.getJSONObject("employee").isNull("pembagian3_id")) {
                edit.putInt("pembagian3_id", data.getJSONObject("employee").getInt("pembagian3_id"));
            }
            edit.putString("emp_id_apk", data.getJSONObject("employee").getString("emp_id_apk"));
            edit.putInt("employement_status", data.getJSONObject("employee").getInt("employement_status"));
            edit.putInt("gender", data.getJSONObject("employee").getInt("gender"));
            edit.putInt("scan_gps", data.getJSONObject("employee").getInt("scan_gps"));
            edit.putString("photo", data.getJSONObject("employee").getString("photo"));
            edit.putString("created_at", data.getJSONObject("employee").getString("created_at"));
            edit.putString("updated_at", data.getJSONObject("employee").getString("updated_at"));
            if (!data.getJSONObject("employee").isNull("pembagian1_nama")) {
                edit.putString("pembagian1_nama", data.getJSONObject("employee").getString("pembagian1_nama"));
            }

            if (!data.getJSONObject("employee").isNull("pembagian2_nama")) {
                edit.putString("pembagian2_nama", data.getJSONObject("employee").getString("pembagian2_nama"));
            }

            if (!data.getJSONObject("employee").isNull("pembagian3_nama")) {
                edit.putString("pembagian3_nama", data.getJSONObject("employee").getString("pembagian3_nama"));
            }

            if (!data.getJSONObject("employee").isNull("jatah_c_hak_jml")) {
                edit.putString("jatah_c_hak_jml", data.getJSONObject("employee").getString("jatah_c_hak_jml"));
            }

            if (!data.getJSONObject("employee").isNull("jatah_c_ambil_jml")) {
                edit.putString("jatah_c_ambil_jml", data.getJSONObject("employee").getString("jatah_c_ambil_jml"));
            }

            // The admin list is overwritten every time, even when it is empty. sendRequestLogin
            // and sendReqPermit send to the admins in this list.
            edit.putString("admin", UtilHelper.encodeData(data.getJSONArray("admin").toString()));

            if (data.getJSONArray("jns_izin").length() != 0) {
                edit.putString("jns_izin", UtilHelper.encodeData(data.getJSONArray("jns_izin").toString()));
            }

            if (data.getJSONArray("kat_izin").length() != 0) {
                // As for admins, the incoming "kat_izin" is stored under "kategori_izin".
                edit.putString("kategori_izin", UtilHelper.encodeData(data.getJSONArray("kat_izin").toString()));
            }

            if (data.getJSONArray("cuti_normatif").length() != 0) {
                edit.putString("cuti_normatif", UtilHelper.encodeData(data.getJSONArray("cuti_normatif").toString()));
            }


            // has() alone is not enough here, because a JSON null would make getJSONObject throw
            // and discard every edit above.
            if (data.has("account_setting") && !data.isNull("account_setting")) {
                edit.putString("account_setting", UtilHelper.encodeData(data.getJSONObject("account_setting").toString()));
            }

            // Here "account" is a single object, whereas the admin reply carries it as an array.
            edit.putString("company", UtilHelper.encodeData(data.getJSONObject("account").toString()));

            //m_settings
            if (data.getJSONArray("m_setting").length() != 0) {
                edit.putString("m_setting", UtilHelper.encodeData(data.getJSONArray("m_setting").toString()));
            }

            edit.apply();
            // The broadcast is sent after apply(), so receivers read the updated details.
            Intent localIntent = new Intent("Validation");
            localIntent.putExtra("validate", 200);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an accepted permit to permit_list unless an entry with an identical JSON string is
     * already there. The comparison is exact: the same fields in a different key order count as a
     * new entry.
     */
    private void savePermitEmployee(JSONObject data) {
        SharedPreferences detail3 = getSharedPreferences("EmployeePermits", MODE_PRIVATE);
        SharedPreferences.Editor editor = detail3.edit();
        try {
            JSONArray permit_list = new JSONArray(detail3.getString("permit_list", "[]"));
            Integer isAddData = 1;
            for(int i=0;i<permit_list.length();i++) {
                if(permit_list.getJSONObject(i).toString().equals(data.toString())){
                    isAddData = 0;
                }
            }
            if(isAddData==1){
                permit_list.put(data);
            }
            // The list is written back even when nothing was added. If the stored list does not
            // parse, the empty editor is applied and the list is left as it was.
            editor.putString("permit_list", permit_list.toString());
            editor.apply();
        } catch (JSONException e) {
            editor.apply();
            e.printStackTrace();
        }
    }

    /**
     * Same deduplicated append as savePermitEmployee, but for pending requests under
     * "req_permit_list". deleteReqPermitEmployee reads the same key.
     */
    private void saveReqPermitEmployee(JSONObject data) {
        SharedPreferences detail3 = getSharedPreferences("EmployeePermits", MODE_PRIVATE);
        SharedPreferences.Editor editor = detail3.edit();
        try {
            JSONArray permit_list = new JSONArray(detail3.getString("req_permit_list", "[]"));
            Integer isAddData = 1;
            for(int i=0;i<permit_list.length();i++) {
                if(permit_list.getJSONObject(i).toString().equals(data.toString())){
                    isAddData = 0;
                }
            }
            if(isAddData==1){
                permit_list.put(data);
                Log.d("Tersimpan", "OK");
            }
            editor.putString("req_permit_list", permit_list.toString());
            editor.apply();
        } catch (JSONException e) {
            editor.apply();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds req_permit_list without every entry whose izin_tgl and izin_jenis_id both match the
     * given permit, so duplicate entries are removed too. If any entry lacks either field, the
     * exception skips the write and the list stays unchanged.
     */
    private void deleteReqPermitEmployee(JSONObject data) {
        SharedPreferences detail3 = getSharedPreferences("EmployeePermits", MODE_PRIVATE);
        SharedPreferences.Editor editor = detail3.edit();
        try {
            JSONArray permit_list = new JSONArray(detail3.getString("req_permit_list", "[]"));
            JSONArray newPermitList = new JSONArray();
            Log.d("Masuk Delete Permit", "Uye");
            for(int i=0;i<permit_list.length();i++) {
                JSONObject permit = permit_list.getJSONObject(i);
                Log.d("Perbandingan", ""+permit.getString("izin_tgl")+" => " + data.getString("izin_tgl")+"\n"+permit.getString("izin_jenis_id")+" => " + data.getString("izin_jenis_id"));
                // The empty branch drops the matching entry. Every entry that does not match is
                // copied to the new list.
                if((permit.getString("izin_tgl").equals(data.getString("izin_tgl")) && permit.getString("izin_jenis_id").equals(data.getString("izin_jenis_id")))){
                }else {
                    newPermitList.put(permit);
                    Log.d("Kedelete", "Kapok");
                }
            }
            editor.putString("req_permit_list", newPermitList.toString());
            editor.apply();
        } catch (JSONException e) {
            editor.apply();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {

        if (mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();
        // The timer runs only below Android O, starting at once and then every NOTIFY_INTERVAL.
        // From O on, channel "1" is created instead, so queue resending and the reminders do not
        // run there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        else
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Connecting here covers both a started and a bound-only service. Connecting only in
        // onStartCommand would miss bound-only clients.
        connectSocket();
    }

    @Override
    public void onDestroy() {
        // Stops the timer, removes pending handler work such as cekAttLogEmp retries, then
        // detaches every socket listener before disconnecting, so that nothing fires during
        // teardown.
        if (mTimer != null)
            mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        mSocket.off();
        mSocket.disconnect();
        super.onDestroy();
    }

    /**
     * Fires on the Timer's background thread. Each run posts its work to mHandler, so the queue,
     * the permits and the reminders are handled on the main thread.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences detail3 = getSharedPreferences("EmployeePermits", MODE_PRIVATE);
                    SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
                    String jenis_izin_list = UtilHelper.decodeData(detail2.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
                    UtilDB utilDB = new UtilDB(getApplicationContext());
                    List<LogSocket> logSockets = utilDB.getAllQueue();
                    for(int i = 0; i < logSockets.size(); i++) {
                        try {
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                            DateTime dateTime = formatter.parseDateTime(UtilHelper.getDateTime());
                            DateTime dateTimeQueue = formatter.parseDateTime(logSockets.get(i).getCreated_at());
                            // Only the minute of the hour is compared, so a queued message is
                            // re-emitted when the minute difference is a multiple of 5. Created at
                            // 10:07 means it is sent at 10:07, 10:12 and so on. Created at 10:57
                            // and checked at 11:02 gives -55, and -55 % 5 == 0, so it is sent.
                            if((dateTime.getMinuteOfHour() - dateTimeQueue.getMinuteOfHour()) % 5 == 0){
                                Log.d("Send Socket Queue", "Send");
                                mSocket.emit("MSG_2017", "" + UtilHelper.encodeData(new Gson().toJson(logSockets.get(i), LogSocket.class)));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // The first entry that fails to parse or send ends the loop, and the
                            // rest of the queue waits for the next tick.
                            break;
                        }
                    }

                    // Reminders run only after employee data holding "jns_izin" has been stored. A
                    // JSONException in the permit part also skips the alarm reminders below,
                    // because both share one try block.
                    if(detail2.contains("jns_izin")){
                        try {
                            JSONArray permits_list = new JSONArray(detail3.getString("permit_list", "[]"));
                            JSONArray jenis_izin = new JSONArray(jenis_izin_list);
                            for (int i = 0; i < permits_list.length(); i++) {
                                Permit permit = new Gson().fromJson(permits_list.getJSONObject(i).toString(), Permit.class);
                                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
                                // izin_tgl may list several yyyy-MM-dd dates separated by commas,
                                // and each date is checked on its own. A notice is posted only
                                // when the current HH:mm is exactly "12:00", on the day before or
                                // on the day itself.
                                String[] days = permit.getIzin_tgl().split(",");
                                if(days.length > 1){
                                    for(int j=0; j < days.length; j++){
                                        DateTime drlTgl = formatter.parseDateTime(days[j]);
                                        DateTime today = formatter.parseDateTime(UtilHelper.getDate());
                                        if(drlTgl.minusDays(1).equals(today)){
                                            // With ticks one minute apart, normally only one tick
                                            // falls inside the 12:00 minute.
                                            if(getDateTime().equals("12:00")){
                                                String jenis_nama = "";
                                                // Looks up the permit type's display name. If
                                                // several types match, the last one wins; if none
                                                // match, the name is empty.
                                                for(int k = 0; k < jenis_izin.length(); k++){
                                                    if(jenis_izin.getJSONObject(k).getString("izin_jenis_id").equals(permit.getIzin_jenis_id())){
                                                        jenis_nama = jenis_izin.getJSONObject(k).getString("izin_jenis_name");
                                                    }
                                                }
                                                showNotification(getString(R.string.reminder_leave), getString(R.string.tomorrow_leave) + " " + UtilHelper.getIndonesianDateString(days[j]) + getString(R.string.leave_with) + " " + jenis_nama);
                                            }
                                        }else if(drlTgl.equals(today)){
                                            if(getDateTime().equals("12:00")){
                                                String jenis_nama = "";
                                                for(int k = 0; k < jenis_izin.length(); k++){
                                                    if(jenis_izin.getJSONObject(k).getString("izin_jenis_id").equals(permit.getIzin_jenis_id())){
                                                        jenis_nama = jenis_izin.getJSONObject(k).getString("izin_jenis_name");
                                                    }
                                                }
                                                showNotification(getString(R.string.reminder_leave), getString(R.string.today_leave) + " " + UtilHelper.getIndonesianDateString(days[j]) + getString(R.string.leave_with) + " " + jenis_nama);
                                            }
                                        }
                                    }
                                }else {
                                    DateTime drlTgl = formatter.parseDateTime(days[0]);
                                    DateTime today = formatter.parseDateTime(UtilHelper.getDate());
                                    if (drlTgl.minusDays(1).equals(today)) {
                                        if(getDateTime().equals("12:00")){
                                            String jenis_nama = "";
                                            for(int j = 0; j < jenis_izin.length(); j++){
                                                if(jenis_izin.getJSONObject(j).getString("izin_jenis_id").equals(permit.getIzin_jenis_id())){
                                                    jenis_nama = jenis_izin.getJSONObject(j).getString("izin_jenis_name");
                                                }
                                            }
                                            showNotification(getString(R.string.reminder_leave), getString(R.string.tomorrow_leave) + " " + UtilHelper.getIndonesianDateString(days[0]) + getString(R.string.leave_with) + " " + jenis_nama);
                                        }
                                    }else if(drlTgl.equals(today)){
                                        if(getDateTime().equals("12:00")){
                                            String jenis_nama = "";
                                            for(int j = 0; j < jenis_izin.length(); j++){
                                                if(jenis_izin.getJSONObject(j).getString("izin_jenis_id").equals(permit.getIzin_jenis_id())){
                                                    jenis_nama = jenis_izin.getJSONObject(j).getString("izin_jenis_name");
                                                }
                                            }
                                            showNotification(getString(R.string.reminder_leave), getString(R.string.today_leave) + " " + UtilHelper.getIndonesianDateString(days[0]) + getString(R.string.leave_with) + " " + jenis_nama);
                                        }
                                    }
                                }
                            }

                            // Alarm reminders are read from EmployeeDetails, and only those with
                            // status 1 are checked. When the first listed day is "Everyday" or
                            // "Setiap hari", the reminder applies every day and the rest of the
                            // list is ignored.
                            JSONArray reminder_list = new JSONArray(detail2.getString("reminder_list", "[]"));
                            for(int j = 0; j < reminder_list.length(); j++){
                                JSONObject reminder = reminder_list.getJSONObject(j);
                                if(reminder.getInt("status") == 1) {
                                    // Calendar numbers the days from Sunday = 1 to Saturday = 7,
                                    // which is how the switch below maps both spellings of each
                                    // day name.
                                    int dayInt = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                                    String[] days = reminder.getString("days").split(",");
                                    if(days[0].trim().equals("Everyday") || days[0].trim().equals("Setiap hari")) {
                                        if (reminder.getString("time").equals(UtilHelper.getTime())) {
                                            Log.d("Alarm", "Nyala Weeee");
                                            cekAttLogEmp(reminder);
                                        }
                                    }else {
                                        Boolean noHari = false;
                                        for (int k = 0; k < days.length; k++) {
                                            int hari = 0;
                                            // A day name that is not listed leaves hari at 0,
                                            // which never equals a Calendar day, so it is ignored.
                                            // For example, "Monday, Wednesday" on a Wednesday
                                            // gives dayInt 4, and "Wednesday" maps to 4, so the
                                            // reminder matches.
                                            switch (days[k].trim()){
                                                case "Minggu":
                                                case "Sunday":
                                                    hari = 1;
                                                    break;
                                                case "Senin":
                                                case "Monday":
                                                    hari = 2;
                                                    break;
                                                case "Selasa":
                                                case "Tuesday":
                                                    hari = 3;
                                                    break;
                                                case "Rabu":
                                                case "Wednesday":
                                                    hari = 4;
                                                    break;
                                                case "Kamis":
                                                case "Thursday":
                                                    hari = 5;
                                                    break;
                                                case "Jumat":
                                                case "Friday":
                                                    hari = 6;
                                                    break;
                                                case "Sabtu":
                                                case "Saturday":
                                                    hari = 7;
                                                    break;
                                            }
                                            if (dayInt == hari) {
                                                noHari = true;
                                            }
                                        }
                                        if (noHari) {
                                            // The stored time must equal UtilHelper.getTime()
                                            // exactly, so the check passes only during that one
                                            // minute.
                                            if (reminder.getString("time").equals(UtilHelper.getTime())) {
                                                Log.d("Alarm", "Nyala Weeee 2");
                                                cekAttLogEmp(reminder);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private String getDateTime() {
            // current time as HH:mm
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(new Date());
        }
    }

    /**
     * Asks the server for the employee's attendance log and opens ReminderAlarmActivity unless an
     * entry from today already covers this reminder. If the request fails, it tries again after
     * NOTIFY_INTERVAL, and it keeps doing so until a request succeeds or onDestroy clears the
     * handler.
     */
    public void cekAttLogEmp(JSONObject dataReminder) {
        JSONObject obj = new JSONObject();
        try {
            SharedPreferences detail2 = getSharedPreferences("EmployeeDetails", MODE_PRIVATE);
            // If a put fails, the exception is only printed and the request is still sent with
            // whatever fields were already set.
            obj.put("to_id", detail2.getInt("emp_id", 0));
            obj.put("to", "EMP");
            obj.put("date", UtilHelper.getDateTime());
            System.out.println("Data JSON : "+obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(obj.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            System.out.println(result);
                            try {
                                // The reply is parsed as plain JSON, without decodeData. An
                                // unparseable reply, or one without "attlog", lands in the catch
                                // below, and that catch still opens the alarm.
                                JSONObject obj = new JSONObject(result);
                                JSONArray attlog = obj.getJSONArray("attlog");
                                if(attlog.length() != 0) {
                                    Boolean isAlarm = true;
                                    for (int i = 0; i < attlog.length(); i++) {
                                        if(UtilHelper.getDateOnly(attlog.getJSONObject(i).getString("date_time")).equals(UtilHelper.getDate())) {
                                            DateTimeFormatter convert = DateTimeFormat.forPattern("HH:mm");
                                            DateTime attTime = convert.parseDateTime(UtilHelper.getTime(attlog.getJSONObject(i).getString("date_time")));
                                            DateTime remiTime = convert.parseDateTime(dataReminder.getString("time"));
                                            // Both bounds are exclusive. For a reminder at 08:00,
                                            // an entry between 07:30 and 08:00 suppresses the
                                            // alarm, while one at 07:29 or at 08:01 does not. Only
                                            // entries dated today are compared.
                                            if(attTime.isAfter(remiTime.minusMinutes(31)) && attTime.isBefore(remiTime.plusMinutes(1))){
                                                isAlarm = false;
                                            }
                                        }
                                    }
                                    if(isAlarm) {
                                        Intent i = new Intent(new Intent(getApplicationContext(), ReminderAlarmActivity.class));
                                        i.putExtra("data", dataReminder.toString());
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // NEW_TASK is needed because the activity is started from
                                        // the service context rather than from an activity.
                                        startActivity(i);
                                    }
                                }else {
                                    // With no attendance entries at all, the alarm opens
                                    // unconditionally.
                                    Intent i = new Intent(new Intent(getApplicationContext(), ReminderAlarmActivity.class));
                                    i.putExtra("data", dataReminder.toString());
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            } catch (JSONException jsonException) {
                                Intent i = new Intent(new Intent(getApplicationContext(), ReminderAlarmActivity.class));
                                i.putExtra("data", dataReminder.toString());
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                jsonException.printStackTrace();
                            }
                        } else {
                            // A network failure schedules the same check again on the main-thread
                            // handler, keeping the same reminder data.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cekAttLogEmp(dataReminder);
                                }
                            }, NOTIFY_INTERVAL);
                            e.printStackTrace();
                        }
                    }
                });
    }
}
