/*
 * Signs a user in either as a company, with email and password, or as an employee, with an app ID,
 * and can also send a password-reset request and show an in-app guide. onCreate sets up the font
 * interceptor, asks for any missing permissions and stops the two background services. It then
 * calls initialize to bind views and leave early if a session is already stored, and getAction to
 * open one form from an intent extra. Each login posts a JSON payload passed through
 * UtilHelper.encodeData to the server with Ion. On success, saveDataCompany or saveDataEmployee
 * writes the response into SharedPreferences before the matching main screen opens. The
 * "CompanyDetails" and "EmployeeDetails" preference files are the shared state: initialize reads
 * them to skip this screen, and the login callbacks read them back to confirm the save worked.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.service.SailsService;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * layout_guide's visibility is the only state showBallon toggles; layout_main is disabled
     * while the guide is visible and enabled again when it is hidden.
     */
    private RelativeLayout layout_main, layout_guide;
    private ViewGroup parent_layout;
    /**
     * companyClick and employeeClick always leave exactly one of these two forms visible and the
     * other GONE.
     */
    private ScrollView employee_login_layout, company_login_layout;
    private EditText employee_id, company_email, company_password;
    /**
     * Each button is hidden while its own form is shown, so the visible button always switches to
     * the other form.
     */
    private Button btn_company, btn_employee;
    private ImageView fb_guide_second;
    /**
     * Shows a guide page whose path depends on the device language; see initialize.
     */
    private WebView content_guide;
    private static final int CAMERA_RQ = 6969;
    /**
     * progressDialog is shared by both login requests, and progressDialogForgot, with its own
     * style, by the reset request; every branch of each network callback dismisses the dialog its
     * request showed.
     */
    private AlertDialog progressDialog, progressDialogForgot ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump has to be configured before setContentView inflates the layout, otherwise the
        // default font would not reach the views created here.
        initFont();
        setContentView(R.layout.activity_login);

        // The request is made only when at least one of these is not yet granted, and it does not
        // block: setup below continues before the user answers. The answer arrives under request
        // code 1.
        String[] perm = {Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
        };
        if (!hasPermissions(LoginActivity.this, perm)) {
            ActivityCompat.requestPermissions(LoginActivity.this, perm,1);
        }

        // Both background services are stopped each time this screen is created, before any login
        // has happened.
        stopService (new Intent(this, SocketService.class));
        stopService (new Intent(this, SailsService.class));

        // initialize must run first, because getAction clicks btn_company or btn_employee, and
        // those fields are null until initialize binds them.
        initialize();
        getAction();
    }

    /**
     * Installs a process-wide ViewPump with a Calligraphy interceptor, so inflated text views use
     * the semi-bold font by default unless a view names another font through the fontPath
     * attribute.
     */
    private void initFont() {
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
        // Wrapping the base context is what lets ViewPump intercept this activity's view
        // inflation; without it, the configuration from initFont would not apply here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Lets the caller preselect a form: a "tipe" extra of "company" or "employee" clicks the
     * matching button, which shows that form. Any other value, or no extra at all, leaves the
     * layout as it was inflated.
     */
    private void getAction() {
        Intent intent = getIntent();
        if (intent.hasExtra("tipe")){
            switch (intent.getStringExtra("tipe")){
                case "company" : btn_company.callOnClick();break;
                case "employee" : btn_employee.callOnClick();break;
            }
        }
    }

    /**
     * Binds views, creates the progress dialogs, redirects to a main screen when a session is
     * stored, loads the guide page and wires the guide toggle. Views are bound before the session
     * checks, so the fields are set even when this activity is about to close.
     */
    private void initialize() {
        employee_login_layout = (ScrollView) findViewById(R.id.employee_login_layout);
        company_login_layout = (ScrollView) findViewById(R.id.company_login_layout);
        employee_id = (EditText) findViewById(R.id.employee_id);
        company_email = (EditText) findViewById(R.id.company_email);
        company_password = (EditText) findViewById(R.id.company_password);
        btn_company = (Button) findViewById(R.id.btn_company);
        btn_employee = (Button) findViewById(R.id.btn_employee);
        fb_guide_second = (ImageView) findViewById(R.id.fb_guide_second);
        layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);
        content_guide = (WebView) findViewById(R.id.content_guide);
        progressDialog = new SpotsDialog(this, R.style.ProgressDialog);
        progressDialogForgot = new SpotsDialog(this, R.style.ProgressDialogForgot);

        parent_layout = (ViewGroup) findViewById(R.id.parent_layout);
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);

        // A "company" key is written only by saveDataCompany, so its presence means a company
        // login already succeeded and the user goes straight to MainActivity. finish() does not
        // leave this method, so the employee check and the remaining setup below still run.
        SharedPreferences company = getSharedPreferences("CompanyDetails", 0);
        if (company.contains("company")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // Same shortcut for employees: "account_id" is the first key saveDataEmployee writes, and
        // it is the one the employee login callback checks after saving.
        SharedPreferences employee = getSharedPreferences("EmployeeDetails", 0);
        if (employee.contains("account_id")) {
            startActivity(new Intent(this, MainEmployeeActivity.class));
            finish();
        }

        // Both "id" and "in" select the Indonesian guide, because Java has long reported
        // Indonesian as "in". Any other language, for example English or French, falls back to the
        // "en" page.
        if(Locale.getDefault().getLanguage().equals("id")||
                Locale.getDefault().getLanguage().equals("in")){
            content_guide.loadUrl(UtilHelper.getUrl()+ "guide/guide_register/id/xxx");
        }else{
            content_guide.loadUrl(UtilHelper.getUrl()+ "guide/guide_register/en/xxx");
        }

        // Tapping this image toggles the guide overlay, the same action as the menu item at order
        // 1.
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

    }

    /**
     * Shows the company form, hides the employee form and swaps the buttons, so the one left
     * visible leads back to the employee form.
     */
    public void companyClick(View v) {
        employee_login_layout.setVisibility(View.GONE);
        company_login_layout.setVisibility(View.VISIBLE);
        btn_employee.setVisibility(View.VISIBLE);
        btn_company.setVisibility(View.GONE);

    }

    /**
     * Mirror of companyClick: shows the employee form and leaves btn_company visible to switch
     * back.
     */
    public void employeeClick(View v) {
        employee_login_layout.setVisibility(View.VISIBLE);
        company_login_layout.setVisibility(View.GONE);
        btn_employee.setVisibility(View.GONE);
        btn_company.setVisibility(View.VISIBLE);
    }

    /**
     * The View argument is never read, which lets the retry dialogs call this method with null.
     * The employee_id field is read again on every call, so a retry sends whatever the field holds
     * at that moment. An empty ID shows a message and sends nothing.
     */
    public void clickLoginEmployee(View v) {
        String employeeid = employee_id.getText().toString();
        if (employeeid.isEmpty()) {
            new MaterialDialog.Builder(this)
                    .content(R.string.empty_app_id)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // The payload pairs the typed ID under "emp_id_apk" with the device's ANDROID_ID; the
            // whole JSON string is passed through UtilHelper.encodeData before it is sent as the
            // body.
            JSONObject login = new JSONObject();
            try {
                login.put("emp_id_apk", employeeid);
                login.put("android_id", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown before the request starts; every branch of the callback below dismisses it.
            progressDialog.show();
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "ess/login")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(login.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A non-null exception means the request itself failed, and the else
                            // branch offers a retry. Otherwise result holds the response body.
                            if (e == null) {
                                Log.d("Login Emp : ", result);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result);
                                    // A body without "success", or one that is not JSON, throws
                                    // JSONException and ends in the connection_time_out retry
                                    // dialog below. For example, {"success":false} shows
                                    // app_id_cant_used, while an HTML error page shows the
                                    // time-out dialog.
                                    if (json.getBoolean("success")) {
                                        progressDialog.dismiss();
                                        saveDataEmployee(json);
                                        // saveDataEmployee catches its own JSONException, so a
                                        // failed save shows up only as a missing "account_id".
                                        // Throwing here sends that case to the catch below, which
                                        // offers a retry instead of opening the employee screen
                                        // without data.
                                        if (!getSharedPreferences("EmployeeDetails", 0).contains("account_id")) {
                                            throw new JSONException("employee data not saved");
                                        }
                                        startActivity(new Intent(LoginActivity.this, MainEmployeeActivity.class));
                                        finish();
                                        // The toast is shown after finish(); a Toast is not bound
                                        // to this activity's window, so it still appears over the
                                        // next screen.
                                        Toast.makeText(LoginActivity.this, getText(R.string.welcome) +
                                                " " + json.getJSONObject("employee").getString("full_name"), Toast.LENGTH_LONG).show();
                                    }else {
                                        progressDialog.dismiss();
                                        new MaterialDialog.Builder(LoginActivity.this)
                                                .content(R.string.app_id_cant_used)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException e1) {
                                    // Parse and save failures are reported with the same time-out
                                    // message as network errors. Try again repeats the whole login
                                    // from the current field value.
                                    progressDialog.dismiss();
                                    e1.printStackTrace();
                                    new MaterialDialog.Builder(LoginActivity.this)
                                            .content(R.string.connection_time_out)
                                            .positiveText(R.string.try_again)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    clickLoginEmployee(null);
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                // The request itself failed. Try again repeats it, and Cancel only
                                // dismisses the dialog.
                                progressDialog.dismiss();
                                e.printStackTrace();
                                new MaterialDialog.Builder(LoginActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                clickLoginEmployee(null);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
        }

    }

    /**
     * Both fields are required, and email is checked first. With both empty, only the empty-email
     * message appears; with only the password empty, the empty-password message appears. The View
     * argument is unused, so the retry dialogs can pass null, and the fields are re-read on each
     * call.
     */
    public void clickLoginCompany(View v) {
        String email = company_email.getText().toString();
        String password = company_password.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            if (email.isEmpty()) {
                new MaterialDialog.Builder(this)
                        .content(R.string.empty_email)
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                new MaterialDialog.Builder(this)
                        .content(R.string.empty_password)
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            // The company payload holds the email, the password and the device's ANDROID_ID; like
            // the employee login, it is sent through UtilHelper.encodeData.
            JSONObject login = new JSONObject();
            try {
                login.put("email", email);
                login.put("password", password);
                login.put("android_id", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                try {
                    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    tel.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown before the request; each callback branch below dismisses it.
            progressDialog.show();
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "login")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(login.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                Log.d("login", result);
                                JSONObject json;
                                try {
                                    json = new JSONObject(result);

                                    // A missing "success" key throws and leads to the retry
                                    // dialog, as in the employee login.
                                    if (json.getBoolean("success")) {
                                        progressDialog.dismiss();
                                        saveDataCompany(json);
                                        // saveDataCompany writes "company" only when its whole
                                        // save succeeds, because any JSONException skips apply().
                                        // A missing key therefore means the save failed, and
                                        // throwing routes that case into the retry dialog.
                                        if (!getSharedPreferences("CompanyDetails", 0).contains("company")) {
                                            throw new JSONException("company data not saved");
                                        }
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        finish();
                                        // The greeting uses user.name from the response, which
                                        // saveDataCompany has already required to be present.
                                        Toast.makeText(LoginActivity.this, getString(R.string.welcome) +
                                                " " + json.getJSONObject("user").getString("name"), Toast.LENGTH_LONG).show();

                                    } else {
                                        progressDialog.dismiss();
                                        // Failure codes: 2 is an account already in use, 3 is a
                                        // suspended account, and anything else is treated as wrong
                                        // credentials. A response without "code" throws and offers
                                        // a retry.
                                        if (json.getInt("code") == 2) {
                                            new MaterialDialog.Builder(LoginActivity.this)
                                                    .content(R.string.your_account_has_been_used)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        } else if (json.getInt("code") == 3) {
                                            new MaterialDialog.Builder(LoginActivity.this)
                                                    .content(R.string.your_account_has_been_suspended)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            new MaterialDialog.Builder(LoginActivity.this)
                                                    .content(R.string.wrong_email_or_pass)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    // A response that cannot be parsed, that lacks a "code" on
                                    // failure, or that fails to save ends here, with a retry that
                                    // re-reads both fields.
                                    progressDialog.dismiss();
                                    e1.printStackTrace();
                                    new MaterialDialog.Builder(LoginActivity.this)
                                            .content(R.string.connection_time_out)
                                            .positiveText(R.string.try_again)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    clickLoginCompany(null);
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                // The request itself failed. Try again repeats it, and Cancel only
                                // dismisses the dialog.
                                progressDialog.dismiss();
                                e.printStackTrace();
                                new MaterialDialog.Builder(LoginActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                clickLoginCompany(null);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });


        }
    }

    /**
     * finish() only marks this activity for closing, so the startActivity call that follows still
     * launches CreateCompanyActivity, and this login screen does not stay underneath it.
     */
    public void createCompanyClick(View v) {
        Intent intent = new Intent(getApplicationContext(), CreateCompanyActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Every value is written into one editor and applied only at the end, so any JSONException
     * leaves the file untouched. For example, a response without "user" or "account", or without
     * any of the listed arrays, saves nothing at all, and the caller then sees no "company" key.
     */
    private void saveDataCompany(JSONObject result) {
        try {
            SharedPreferences companyPref = getSharedPreferences("CompanyDetails", 0);
            SharedPreferences.Editor companyEditor = companyPref.edit();
            // "user" and "account" are required objects; "account" is stored under the key
            // "company", which initialize and clickLoginCompany use as the marker of a company
            // session.
            companyEditor.putString("user", UtilHelper.encodeData(result.getJSONObject("user").toString()));
            companyEditor.putString("company", UtilHelper.encodeData(result.getJSONObject("account").toString()));
            // Each of these arrays must be present, because getJSONArray throws otherwise, but
            // only non-empty ones are written. An empty array writes nothing, so that key keeps
            // whatever value the file already held.
            if (result.getJSONArray("setting").length() != 0) {
                companyEditor.putString("setting", UtilHelper.encodeData(result.getJSONArray("setting").toString()));
            }
            if (result.getJSONArray("timezone").length() != 0) {
                companyEditor.putString("timezone", UtilHelper.encodeData(result.getJSONArray("timezone").toString()));
            }
            if (result.getJSONArray("pembagian1").length() != 0) {
                companyEditor.putString("pembagian1", UtilHelper.encodeData(result.getJSONArray("pembagian1").toString()));
            }
            if (result.getJSONArray("pembagian2").length() != 0) {
                companyEditor.putString("pembagian2", UtilHelper.encodeData(result.getJSONArray("pembagian2").toString()));
            }
            if (result.getJSONArray("pembagian3").length() != 0) {
                companyEditor.putString("pembagian3", UtilHelper.encodeData(result.getJSONArray("pembagian3").toString()));
            }
            if (result.getJSONArray("device").length() != 0) {
                companyEditor.putString("device", UtilHelper.encodeData(result.getJSONArray("device").toString()));
            }
            // Only the first element of account_setting is stored, as an object rather than as the
            // array.
            if (result.getJSONArray("account_setting").length() != 0) {
                companyEditor.putString("account_setting", UtilHelper.encodeData(result.getJSONArray("account_setting").getJSONObject(0).toString()));
            }
            if (result.getJSONArray("jns_izin").length() != 0) {
                companyEditor.putString("jns_izin", UtilHelper.encodeData(result.getJSONArray("jns_izin").toString()));
            }
            if (result.getJSONArray("kategori_izin").length() != 0) {
                companyEditor.putString("kategori_izin", UtilHelper.encodeData(result.getJSONArray("kategori_izin").toString()));
            }
            if (result.getJSONArray("cuti_normatif").length() != 0) {
                companyEditor.putString("cuti_normatif", UtilHelper.encodeData(result.getJSONArray("cuti_normatif").toString()));
            }
            // service_type is the one optional entry here, checked with has(). When present, only
            // its first element is stored, and an empty array makes getJSONObject(0) throw, which
            // drops the whole save.
            if (result.has("service_type")) {
                companyEditor.putString("service_type", UtilHelper.encodeData(result.getJSONArray("service_type").getJSONObject(0).toString()));
                Log.i("Data Service", result.getJSONArray("service_type").getJSONObject(0).toString());
            }

            // Clears last_activity_personnel on every company login.
            companyEditor.putString("last_activity_personnel", "");
            // flag_menu starts each of its eleven keys at 1 on every login and is stored encoded
            // like the server data.
            JSONObject object1 = new JSONObject();
            object1.put("welcome", 1);
            object1.put("approval", 1);
            object1.put("employee", 1);
            object1.put("attendance", 1);
            object1.put("leave", 1);
            object1.put("device", 1);
            object1.put("summary", 1);
            object1.put("daily_report", 1);
            object1.put("user_management", 1);
            object1.put("notif", 1);
            object1.put("log", 1);
            companyEditor.putString("flag_menu", UtilHelper.encodeData(object1.toString()));

            // log_admin starts as five empty arrays and, unlike the other values in this file, is
            // stored as plain JSON without encodeData, so readers must not decode it.
            JSONObject object = new JSONObject();
            object.put("log_approval", new JSONArray());
            object.put("log_permit", new JSONArray());
            object.put("log_emp", new JSONArray());
            object.put("log_device", new JSONArray());
            object.put("log_user", new JSONArray());
            companyEditor.putString("log_admin", object.toString());
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so the contains() check in the login callback already sees the new keys.
            companyEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to two files, "EmployeeDetails" and "EmployeePermits", and applies both editors only
     * after every read has succeeded. A missing or non-numeric required field, such as
     * "account_id" or "gender", throws before apply() and leaves both files unchanged, and the
     * caller reports that case.
     */
    private void saveDataEmployee(JSONObject result) {
        try {
            SharedPreferences sp = getSharedPreferences("EmployeeDetails", 0);
            SharedPreferences sp_permit = getSharedPreferences("EmployeePermits", 0);
            SharedPreferences.Editor spEditor = sp.edit();
            SharedPreferences.Editor spEditor_permit = sp_permit.edit();
            spEditor.putInt("account_id", result.getJSONObject("employee").getInt("account_id"));
            spEditor.putInt("emp_id", result.getJSONObject("employee").getInt("emp_id"));
            spEditor.putInt("pegawai_id", result.getJSONObject("employee").getInt("pegawai_id"));
            spEditor.putString("full_name", result.getJSONObject("employee").getString("full_name"));
            spEditor.putString("alias", result.getJSONObject("employee").getString("alias"));
            spEditor.putString("emp_pin", result.getJSONObject("employee").getString("emp_pin"));
            spEditor.putString("device_privilege", result.getJSONObject("employee").getString("device_privilege"));
            spEditor.putInt("status_apk", result.getJSONObject("employee").getInt("status_apk"));
            spEditor.putString("nip", result.getJSONObject("employee").getString("nip"));
            // The pembagian ids and names are optional: isNull is true for an absent key as well
            // as for a JSON null, and in both cases nothing is written for that key.
            if (!result.getJSONObject("employee").isNull("pembagian1_id")) {
                spEditor.putInt("pembagian1_id", result.getJSONObject("employee").getInt("pembagian1_id"));
            }
            if (!result.getJSONObject("employee").isNull("pembagian2_id")) {
                spEditor.putInt("pembagian2_id", result.getJSONObject("employee").getInt("pembagian2_id"));
            }
            if (!result.getJSONObject("employee").isNull("pembagian3_id")) {
                spEditor.putInt("pembagian3_id", result.getJSONObject("employee").getInt("pembagian3_id"));
            }
            spEditor.putString("emp_id_apk", result.getJSONObject("employee").getString("emp_id_apk"));
            spEditor.putInt("employement_status", result.getJSONObject("employee").getInt("employement_status"));
            spEditor.putInt("gender", result.getJSONObject("employee").getInt("gender"));
            spEditor.putInt("scan_gps", result.getJSONObject("employee").getInt("scan_gps"));
            spEditor.putString("photo", result.getJSONObject("employee").getString("photo"));
            spEditor.putString("created_at", result.getJSONObject("employee").getString("created_at"));
            spEditor.putString("updated_at", result.getJSONObject("employee").getString("updated_at"));
            if (!result.getJSONObject("employee").isNull("pembagian1_nama")) {
                spEditor.putString("pembagian1_nama", result.getJSONObject("employee").getString("pembagian1_nama"));
            }
            if (!result.getJSONObject("employee").isNull("pembagian2_nama")) {
                spEditor.putString("pembagian2_nama", result.getJSONObject("employee").getString("pembagian2_nama"));
            }
            if (!result.getJSONObject("employee").isNull("pembagian3_nama")) {
                spEditor.putString("pembagian3_nama", result.getJSONObject("employee").getString("pembagian3_nama"));
            }
            if (result.getJSONObject("employee").isNull("")) {
                spEditor.putInt("validated", 0);
            }
            // login_request is reset to 0 on each employee login.
            spEditor.putInt("login_request", 0);
            // "admin" is required and stored even when it is empty, unlike the lists below, which
            // are written only when they are non-empty.
            spEditor.putString("admin", UtilHelper.encodeData(result.getJSONArray("admin").toString()));
            if (result.getJSONArray("jns_izin").length() != 0) {
                spEditor.putString("jns_izin", UtilHelper.encodeData(result.getJSONArray("jns_izin").toString()));
            }
            if (result.getJSONArray("kategori_izin").length() != 0) {
                spEditor.putString("kategori_izin", UtilHelper.encodeData(result.getJSONArray("kategori_izin").toString()));
            }
            if (result.getJSONArray("cuti_normatif").length() != 0) {
                spEditor.putString("cuti_normatif", UtilHelper.encodeData(result.getJSONArray("cuti_normatif").toString()));
            }
            if (result.getJSONArray("account_setting").length() != 0) {
                spEditor.putString("account_setting", UtilHelper.encodeData(result.getJSONArray("account_setting").getJSONObject(0).toString()));
            }
            // The "account" object is required here too and is stored under "company" in the
            // employee file.
            spEditor.putString("company", UtilHelper.encodeData(result.getJSONObject("account").toString()));
            if (result.getJSONArray("m_setting").length() != 0) {
                spEditor.putString("m_setting", UtilHelper.encodeData(result.getJSONArray("m_setting").toString()));
            }

            // The permit list in its own file is reset to an empty JSON array "[]" on each login;
            // it is applied after the details file.
            JSONArray newPermitList = new JSONArray();
            spEditor_permit.putString("permit_list", newPermitList.toString());
            spEditor.apply();
            spEditor_permit.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes this activity with finish().
        finish();
    }

    /**
     * Returns true below API 23, where permissions are granted at install time, and also when
     * context or permissions is null, or when the list is empty. Otherwise it stops at the first
     * permission that is not granted. For example, if only CAMERA is denied, it returns false when
     * the loop reaches CAMERA, and onCreate then requests the whole list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Toggles layout_guide between INVISIBLE and VISIBLE with a fade inside parent_layout. The
     * interpolator is chosen from the state before the toggle: showing uses LinearOutSlowIn and
     * hiding uses Bounce. beginDelayedTransition must come before the visibility change, or the
     * change would not be animated. A guide that starts as GONE is treated as shown, so the first
     * call sets it to INVISIBLE and only the second call shows it.
     */
    public void showBallon() {
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE
                        ? new LinearOutSlowInInterpolator()
                        : new BounceInterpolator());
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        if(layout_guide.getVisibility() == View.INVISIBLE){
            layout_main.setEnabled(true);
        }else {
            layout_main.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu whose entries onOptionsItemSelected tells apart by their
        // order.
        getMenuInflater().inflate(R.menu.download_quick_guide_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by their order in the menu, not by their id: order 0 opens the
        // video and order 1 toggles the guide. Reordering the menu resource changes which action
        // runs, and any other item is passed only to the superclass.
        switch (item.getOrder()){
            case 0: watchYoutubeVideo();break;
            case 1: showBallon();break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the YouTube app first by naming its package. If that app is not installed,
     * startActivity throws ActivityNotFoundException, and the same link is opened with a plain
     * VIEW intent that any app able to handle it can take.
     */
    public void watchYoutubeVideo() {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setPackage("com.google.android.youtube");
            appIntent.setData(Uri.parse("https://www.youtube.com/playlist?list=PLGMiT6t_cGDqaIpfZsuuoDfgAZSjaGAE3"));
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://www.youtube.com/playlist?list=PLGMiT6t_cGDqaIpfZsuuoDfgAZSjaGAE3"));
            startActivity(webIntent);
        }
    }


    /**
     * The dialog's field shares the id company_email with the login form, but it is looked up
     * inside the inflated dialog view, so it never returns the login form's field. Its text is
     * read only when Send is pressed, and validation happens in sendForgotPassword.
     */
    public void clickForgotPassword(View v) {
        View view = View.inflate(getApplicationContext(), R.layout.dialog_forgot_password, null);
        final EditText email_reset = (EditText) view.findViewById(R.id.company_email);
        new MaterialDialog.Builder(this)
                .title(R.string.enter_reset_password)
                .customView(view, false)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sendForgotPassword(email_reset.getText().toString());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The payload is built and logged before the empty check, and an empty email shows a message
     * without sending anything. Retries reuse the captured email_to_reset rather than re-reading
     * the dialog field, and a response that cannot be parsed is reported as an invalid or unknown
     * email, not as a time-out.
     */
    private void sendForgotPassword(final String email_to_reset) {
        JSONObject forgot = new JSONObject();
        try {
            forgot.put("email", email_to_reset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Encode Reset : ", UtilHelper.encodeData(forgot.toString()));
        if (email_to_reset.isEmpty()) {
            new MaterialDialog.Builder(LoginActivity.this)
                    .content(R.string.empty_email)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Uses the separately styled progress dialog; each branch below dismisses it.
            progressDialogForgot.show();
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "forgot_password")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(forgot.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                Log.d("forgot passwrd", result);
                                JSONObject json;
                                try {
                                    json = new JSONObject(result);
                                    // Any reply without "success": true shows the same message as
                                    // an unparseable one, so a maintainer cannot tell an unknown
                                    // email from a malformed response by what the user sees.
                                    if (json.getBoolean("success")) {
                                        progressDialogForgot.dismiss();
                                        new MaterialDialog.Builder(LoginActivity.this)
                                                .content(R.string.reset_confirm_email)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        progressDialogForgot.dismiss();
                                        new MaterialDialog.Builder(LoginActivity.this)
                                                .content(R.string.email_not_valid_or_not_found)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException e1) {
                                    progressDialogForgot.dismiss();
                                    new MaterialDialog.Builder(LoginActivity.this)
                                            .content(R.string.email_not_valid_or_not_found)
                                            .positiveText("OK")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    e1.printStackTrace();
                                }
                            } else {
                                // The request itself failed. Try again resends the same email, and
                                // Cancel only dismisses the dialog.
                                progressDialogForgot.dismiss();
                                e.printStackTrace();
                                new MaterialDialog.Builder(LoginActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                sendForgotPassword(email_to_reset);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
        }
    }

}
