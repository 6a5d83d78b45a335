/*
 * Shows the stored user's notification records fetched from the server and lets the user answer a
 * request, either the one passed in the launching intent or one tapped in the list. onCreate reads
 * the stored user and company JSON and builds the views in initialize. doAction then handles the
 * intent's request, while generateList loads the list asynchronously. Answers go out through a
 * bound SocketService, which is reachable only between onServiceConnected and the unbind in
 * onStop. Each answer is built as a reply: from ADM with the user's id, to EMP with the sender's
 * from_id, a fresh trans_id, and respon 1 for yes or 2 for no.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.NotifAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Notif;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Set only once the bind started in onStart connects, and set back to null when the service
     * disconnects.
     */
    SocketService socketService;
    /**
     * Records shown in the list; generateList clears and refills it, and the adapter is built
     * around it in initialize.
     */
    List<Notif> listNotif;
    RecyclerView rv;
    Toolbar myToolbar;
    NotifAdapter adapter;
    FrameLayout layout_loading, start_loading, layout_no_data;
    /**
     * user_id is read from the stored user JSON and becomes from_id of every reply this screen
     * sends.
     */
    Integer user_id, account_id;
    /**
     * dataUser and dataCompany hold decoded JSON text from the CompanyDetails preferences;
     * android_id is the device id that encodeTransID combines with the company vkey.
     */
    String dataSetting, dataCompany, dataUser, android_id;
    Boolean isLoading = false;
    /**
     * True while bound. It is set from bindService's result in onStart and by the connection
     * callbacks, and it is checked in onStop so unbindService runs only for a live bind.
     */
    boolean mBounded;
    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The binder is cast to SocketService.LocalBinder to reach the service instance
            // directly; a binder of another type would throw ClassCastException here.
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
            socketService = mLocalBinder.getSocketServiceIntance();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // initialize must run first, because it sets dataUser, dataCompany, android_id and the
        // views that doAction and generateList read.
        initialize();
        initToolbar();
        doAction();
        // Loads the whole list; generateList skips only records whose trans_id equals this
        // argument.
        generateList("");
        // Opening this screen removes every notification this app has posted in the status bar.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

    }

    private void initialize() {
        SharedPreferences sharedPreferences = NotificationActivity.this.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        // A fixed encoded default is used when no user is stored, so a missing key still gives
        // decodeData a string.
        dataUser = UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataCompany = UtilHelper.decodeData(sharedPreferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        // Device-specific id that is combined with the company vkey in encodeTransID to make new
        // trans_ids.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        listNotif = new ArrayList<>();
        // Item taps go to the listener from getItemClick, which answers the tapped record.
        adapter = new NotifAdapter(listNotif, getItemClick(), this);

        rv = (SwipeMenuRecyclerView) findViewById(R.id.approval_recycler);
        myToolbar = findViewById(R.id.my_toolbar);
        layout_loading = findViewById(R.id.layout_loading);
        start_loading = findViewById(R.id.start_loading);
        layout_no_data = findViewById(R.id.layout_no_data);

        // The adapter is wrapped twice, alpha inside scale; setFirstOnly(false) makes items
        // animate every time they bind, not only on their first appearance.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        alphaInAnimationAdapter.setFirstOnly(false);

        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);

        rv.setAdapter(scaleInAnimationAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);
        // The back arrow is tinted white to match the title color.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(upArrow);

        // The toolbar's back arrow behaves like the system back button.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.notification);
    }

    /**
     * Fetches the user's records from ess/log_socket and rebuilds listNotif, leaving out any
     * record whose trans_id equals trans_id; the reply handlers pass the answered record's id so
     * it drops out of the refreshed list. For example, three records with one match give two rows,
     * and a single matching record gives none and shows the no-data layout.
     */
    public void generateList(final String trans_id) {
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        // The list is emptied before the request, so the old rows disappear once the adapter is
        // next notified.
        listNotif.clear();

        JSONObject req = new JSONObject();
        try {
            // The request body is {"to":"ADM","to_id":user_id}, encoded with UtilHelper.encodeData
            // before sending.
            user_id = new JSONObject(dataUser).getInt("user_id");
            req.put("to", "ADM");
            req.put("to_id", user_id);

            Log.d("Log", "Data JSON : " + req.toString());
            Log.d("Log", "Data encode : " + UtilHelper.encodeData(req.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(req.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is null only when the request completed; any failure goes to the retry
                        // dialog below.
                        if (e == null) {
                            Log.d("Log", result);
                            try {
                                JSONObject objRes = new JSONObject(result);
                                JSONArray arrData = objRes.getJSONArray("data");

                                // An empty array, or a list left empty by the trans_id filter,
                                // shows the no-data layout.
                                if (arrData.length() != 0) {
                                    for (int i = 0; i < arrData.length(); i++) {
                                        Log.d("Log", arrData.getJSONObject(i).toString());
                                        // Each array element is mapped onto Notif by Gson, field
                                        // by field.
                                        Notif data = new Gson().fromJson(arrData.getJSONObject(i).toString(), Notif.class);
                                        // Because equals is called on the filter string, a record
                                        // whose trans_id is null never matches and is always kept.
                                        if (!trans_id.equals(data.getTrans_id()))
                                            listNotif.add(data);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (listNotif.isEmpty())
                                        layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException mE) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                mE.printStackTrace();
                            }
                        } else {
                            try {
                                // Retry calls generateList again with the same filter; cancel only
                                // closes the dialog, leaving the list empty and the spinner
                                // hidden.
                                new MaterialDialog.Builder(NotificationActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                generateList(trans_id);
                                            }

                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } catch (Exception me) {
                                me.printStackTrace();
                            }
                            e.printStackTrace();

                        }

                        // Reached after both branches, so the spinner hides whether the load
                        // worked or failed.
                        start_loading.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Answers the request passed as JSON in the intent's data extra, chosen by its cmd_type: C1
     * replies through sendAllowLogin or sendDeclineLogin, and C2 through sendRespon. The reply is
     * fully built before the dialog shows. Only respon changes, from 1 to 2, when the user picks
     * no, and both choices finish the activity. A missing or malformed extra, a missing field, or
     * any other cmd_type is caught below and leaves just the list on screen.
     */
    private void doAction() {
        try {
            JSONObject objCompany = new JSONObject(dataCompany);
            JSONObject objUser = new JSONObject(dataUser);
            account_id = objCompany.getInt("account_id");
            user_id = objUser.getInt("user_id");

            JSONObject dataNotif = new JSONObject(getIntent().getStringExtra("data"));
            Log.d("Log", "Data JSON INTENT " + dataNotif.toString());

            final JSONObject dataJSON = new JSONObject();
            switch (dataNotif.getString("cmd_type")) {
                case "C1":
                    Log.d("Log", "Data Respon : " + dataNotif.toString());

                    JSONObject dataRespon = new JSONObject();
                    dataNotif.put("trans_id", dataNotif.getString("trans_id"));
                    // The reply gets a new trans_id; the received one travels inside data.
                    dataJSON.put("trans_id", UtilHelper.encodeTransID(objCompany.getString("vkey"), android_id));
                    dataJSON.put("from", "ADM");
                    dataJSON.put("from_id", "" + user_id);
                    dataJSON.put("to", "EMP");
                    dataJSON.put("to_id", dataNotif.getString("from_id"));
                    dataJSON.put("cmd_type", "C1");
                    // For C1, the whole received notification, as text, becomes the reply's data.
                    dataJSON.put("data", dataNotif.toString());
                    dataJSON.put("respon", "1");
                    dataJSON.put("created_at", UtilHelper.getDateTime());

                    // The dialog text is built from the sender's full_name.
                    new MaterialDialog.Builder(this)
                            .content(getString(R.string.allow) + " " + dataNotif.getString("full_name") + " " + getString(R.string.to_login))
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    socketService.sendAllowLogin(dataJSON);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        // dataJSON is final but still mutable, so respon is
                                        // overwritten just before sending.
                                        dataJSON.put("respon", "2");
                                        socketService.sendDeclineLogin(dataJSON);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            })
                            .show();
                    break;
                case "C2":
                    dataJSON.put("trans_id", UtilHelper.encodeTransID(objCompany.getString("vkey"), android_id));
                    dataJSON.put("from", "ADM");
                    dataJSON.put("from_id", "" + user_id);
                    dataJSON.put("to", "EMP");
                    dataJSON.put("to_id", dataNotif.getString("from_id"));
                    dataJSON.put("cmd_type", "C2");
                    // Unlike C1, C2 forwards only the received notification's inner data string.
                    dataJSON.put("data", dataNotif.getString("data"));
                    dataJSON.put("respon", "1");
                    dataJSON.put("created_at", UtilHelper.getDateTime());

                    new MaterialDialog.Builder(this)
                            .content(getString(R.string.approve_leave_request_from) + " " + dataNotif.getString("full_name") + "?")
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    socketService.sendRespon(dataJSON);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        dataJSON.put("respon", "2");
                                        socketService.sendRespon(dataJSON);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent mIntent = new Intent(this, SocketService.class);
        // mBounded takes bindService's result, so onStop won't unbind a connection that was never
        // made.
        mBounded = bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    /**
     * Turns a copy of the tapped Notif into its own reply. From and to are swapped and a new
     * trans_id and timestamp are set.
     */
    NotifAdapter.OnItemClickListener getItemClick() {
        // Each tap works on a Gson round-trip copy, so changing from, to and trans_id never alters
        // the record held in listNotif. The tapped record's old trans_id is saved into its data
        // JSON before a new one is set, and is read back after sending to drop that record when
        // the list reloads.
        return new NotifAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Notif item) {
                final Notif notif = new Gson().fromJson(new Gson().toJson(item), Notif.class);
                try {
                    JSONObject objCompany = new JSONObject(dataCompany);
                    JSONObject jsonData = new JSONObject(notif.getData());
                    // The original trans_id is kept in data so the refresh after sending can
                    // filter that record out.
                    jsonData.put("trans_id", notif.getTrans_id());
                    notif.setTrans_id(UtilHelper.encodeTransID(objCompany.getString("vkey"), android_id));
                    notif.setTo("EMP");
                    notif.setTo_id(notif.getFrom_id());
                    notif.setFrom("ADM");
                    notif.setFrom_id(user_id);
                    notif.setData(jsonData.toString());
                    notif.setCreated_at(UtilHelper.getDateTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A record with a cmd_type other than C1 or C2 does nothing when tapped.
                switch (notif.getCmd_type()) {
                    case "C1":
                        notif.setCmd_type("C1");
                        new MaterialDialog.Builder(NotificationActivity.this)
                                .content(getString(R.string.allow) + " " + notif.getFull_name() + " " + getString(R.string.to_login))
                                .positiveText(R.string.yes)
                                .negativeText(R.string.no)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // respon is an int here, while doAction sends it as the
                                        // string "1" or "2".
                                        notif.setRespon(1);
                                        try {
                                            socketService.sendAllowLogin(new JSONObject(new Gson().toJson(notif)));
                                            JSONObject jsonData = new JSONObject(notif.getData());
                                            // Refreshes the list without the answered record; if
                                            // data can't be read back, the whole list reloads
                                            // instead.
                                            generateList(jsonData.getString("trans_id"));
                                        } catch (JSONException mE) {
                                            generateList("");
                                            mE.printStackTrace();
                                        }
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        notif.setRespon(2);
                                        try {
                                            socketService.sendDeclineLogin(new JSONObject(new Gson().toJson(notif)));
                                            JSONObject jsonData = new JSONObject(notif.getData());
                                            generateList(jsonData.getString("trans_id"));
                                        } catch (JSONException mE) {
                                            generateList("");
                                            mE.printStackTrace();
                                        }
                                    }
                                }).show();
                        break;
                    case "C2":
                        notif.setCmd_type("C2");

                        // A C2 tap hands the reply to ApprovalActivity as JSON in the data extra
                        // instead of answering here, and this screen closes.
                        Intent intent = new Intent(getApplicationContext(), ApprovalActivity.class);
                        intent.putExtra("data", new Gson().toJson(notif));
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };

    }

}
