/*
 * Shows the admin's settings screen. On create it builds one switch for each flag_menu key from
 * the encoded JSON kept in the CompanyDetails preferences, and each toggle writes that JSON
 * straight back. Logout and refresh end the screen with a result code for the caller. A refresh
 * goes through SocketService, which is bound between onStart and onStop. It completes when
 * companyReceiver, registered for the activity's whole life, sees the "Action" broadcast while the
 * progress dialog is up.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.service.SocketService;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admin's settings, opened for a result by MainActivity: the CompanyDetails flag_menu switches
 * (each screen's guide and the notifications), log out (result 2) and a refresh of the company's
 * data from the server (result 3).
 */
public class SettingActivity extends AppCompatActivity {
    Toolbar myToolbar;
    AlertDialog progressDialog;
    SharedPreferences spCompany;
    SocketService socketService;
    boolean mBounded;
    /**
     * True only when bindService in onStart reported success; onStop unbinds only then, since
     * unbinding a connection that was never bound throws IllegalArgumentException.
     */
    private boolean mBindRequested;

    /**
     * The flag_menu keys written at login, with their labels.
     */
    static final String[] FLAG_KEYS = {"welcome", "approval", "employee", "attendance", "leave", "device",
            "summary", "daily_report", "user_management", "log", "notif"};
    /**
     * Parallel to FLAG_KEYS: index i labels key i, and initFlagMenu loops over FLAG_KEYS.length,
     * so a key added without its label here throws ArrayIndexOutOfBoundsException.
     */
    static final int[] FLAG_LABELS = {R.string.welcome, R.string.approval, R.string.employee, R.string.attendance,
            R.string.permit, R.string.device, R.string.summary, R.string.daily_report, R.string.manage_user,
            R.string.log_admin, R.string.notification};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        myToolbar = findViewById(R.id.my_toolbar);
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);
        // Must be set before initFlagMenu, which reads flag_menu through it.
        spCompany = getSharedPreferences("CompanyDetails", MODE_PRIVATE);

        initFont();
        initToolbar();
        initFlagMenu();
        // Registered here and removed only in onDestroy, so an answer that arrives while the
        // screen is stopped is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(companyReceiver, new IntentFilter("Action"));
    }

    private void initFont() {
        // ViewPump.init sets process-wide configuration; the font applies to views inflated
        // through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Without this wrap the Calligraphy interceptor is never consulted when this activity
        // inflates views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_ATOP keeps the arrow's alpha and paints every visible pixel white, matching the
        // title colour.
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(arrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without a new setResult, so the caller gets 3 if a refresh already
                // ran and RESULT_CANCELED (0) otherwise.
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.setting_title);
    }

    /**
     * One switch per flag_menu key; a switch writes its key back as 1 or 0 at once.
     */
    private void initFlagMenu() {
        LinearLayout layout_flag_menu = findViewById(R.id.layout_flag_menu);
        JSONObject flagMenu = readFlagMenu();
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            final String key = FLAG_KEYS[i];
            Switch switchFlag = new Switch(this);
            switchFlag.setText(FLAG_LABELS[i]);
            switchFlag.setPadding(0, 16, 0, 16);
            // optInt yields 0 for a missing or non-numeric key, so such a flag shows as off; only
            // the value 1 turns a switch on.
            switchFlag.setChecked(flagMenu.optInt(key) == 1);
            switchFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Rereads the stored JSON instead of reusing flagMenu so that earlier
                        // toggles survive: toggling welcome and then notif applies the second
                        // change to a copy that already holds the first, because apply updates the
                        // in-memory preferences at once.
                        JSONObject flag = readFlagMenu();
                        flag.put(key, isChecked ? 1 : 0);
                        spCompany.edit().putString("flag_menu", UtilHelper.encodeData(flag.toString())).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            layout_flag_menu.addView(switchFlag);
        }
    }

    private JSONObject readFlagMenu() {
        try {
            // When no flag_menu is stored, the built-in default string is decoded instead; if the
            // result is not valid JSON an empty object comes back, every switch starts off, and
            // the first toggle stores an object holding only that key.
            return new JSONObject(UtilHelper.decodeData(spCompany.getString("flag_menu",
                    "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public void clickLogout(View view) {
        // MainActivity clears the stored data and opens the login screen.
        setResult(2);
        finish();
    }

    /**
     * Asks the server for the company's data. The C99 answer rewrites CompanyDetails and
     * SocketService then sends "Action", which companyReceiver waits for.
     */
    public void clickRefreshCompany(View view) {
        try {
            // socketService is null until onServiceConnected runs or after the service drops; the
            // resulting NullPointerException lands in the catch below and shows the toast.
            socketService.sendRequestUpdateAdmin();
            // Shown only after the request went out, because companyReceiver treats a showing
            // dialog as the sign that a refresh is pending.
            progressDialog.show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Not Connect to Internet", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver companyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "Action" broadcast that arrives with no refresh pending is ignored.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // MainActivity rereads the company's name and logo.
                SettingActivity.this.setResult(3);
                new MaterialDialog.Builder(SettingActivity.this)
                        .content(R.string.setting_company_refreshed)
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Finishing here hands result 3 back to the caller.
                                finish();
                            }
                        })
                        .show();
            }
        }
    };

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on unbindService.
            mBounded = false;
            socketService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast to SocketService.LocalBinder works only for a service running in this same
            // process.
            socketService = ((SocketService.LocalBinder) service).getSocketServiceIntance();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mBindRequested = bindService(new Intent(this, SocketService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            // onServiceDisconnected does not fire on unbind, so the flag is cleared here.
            mBounded = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops firing into this finished
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(companyReceiver);
        super.onDestroy();
    }
}
