/*
 * Registers a company in two steps. The add-device step sends the typed cloud ID and the chosen
 * showroom's numeric id to check_cloud_id, and a success reply switches to the create-company
 * form. That form posts cloud ID, showroom name, contact details, password and the device's
 * ANDROID_ID to register; success leads to the company login. The showroom spinner is filled from
 * the server, with the raw JSON kept in listShowroom. Every request body is a JSON string passed
 * through UtilHelper.encodeData, and one progress dialog is shared by both requests.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCompanyActivity extends AppCompatActivity {
    EditText
            cloud_id,
            create_company_email,
            create_company_password,
            create_company_repassword,
            create_company_name,
            create_company_telp,
            create_company_address,
            activation_code;
    /**
     * Holds showroom names; its current text is the selection read by both requests.
     */
    MaterialSpinner spinner;
    /**
     * One JSON object per spinner item, in the same order; clickAddDevice searches it by name to
     * find showroom_id.
     */
    List<JSONObject> listShowroom = new ArrayList<>();
    /**
     * The two step layouts are swapped by visibility: every switch in this class shows one and
     * hides the other.
     */
    ScrollView create_company_layout, add_device_layout;
    /**
     * Shared by both requests: shown before each request and dismissed first in each callback.
     */
    private AlertDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company);
        // initialize binds the views and starts the showroom fetch; initFont then installs the
        // global font config.
        initialize();
        initFont();
    }

    /**
     * Initialises ViewPump globally with a Calligraphy interceptor, a default font path and the
     * fontPath attribute that lets a view name its own font.
     */
    private void initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initialize() {
        spinner = findViewById(R.id.spinner);
        // Intentionally empty: the chosen item is read later through spinner.getText rather than
        // tracked here.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
            }
        });
        spinner.setBackgroundResource(R.drawable.bg_bubble);
        // The fetch starts before the text fields below are bound; its callback touches only the
        // spinner and listShowroom.
        generateShowroom();
        cloud_id = findViewById(R.id.cloud_id);
        create_company_email = findViewById(R.id.create_company_email);
        create_company_password = findViewById(R.id.create_company_password);
        create_company_repassword = findViewById(R.id.create_company_repassword);
        create_company_name = findViewById(R.id.create_company_name);
        create_company_telp = findViewById(R.id.create_company_telp);
        create_company_address = findViewById(R.id.create_company_address);
        add_device_layout = findViewById(R.id.add_device_layout);
        create_company_layout = findViewById(R.id.create_company_layout);
        // One dialog instance is reused for every request in this screen.
        progressDialog = new SpotsDialog(this, R.style.ProgressDialog);

    }


    /**
     * Opens login with "tipe" = "company" and finishes this screen so back does not return here;
     * it is also called with a null view after a successful registration.
     */
    public void companyClick(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("tipe", "company");
        finish();
        startActivity(intent);
    }

    /**
     * Same as companyClick, but with "tipe" = "employee".
     */
    public void employeeClick(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("tipe", "employee");
        finish();
        startActivity(intent);
    }

    /**
     * Returns from the create-company form to the add-device step without leaving the screen.
     */
    public void clickBack(View view) {
        add_device_layout.setVisibility(View.VISIBLE);
        create_company_layout.setVisibility(View.GONE);
    }

    /**
     * System back leaves the screen from either step, unlike clickBack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    //isi spinner diambil dari daftar showroom di server, diulang sampai berhasil
    public void generateShowroom() {
        // listSR is rebuilt on each call and listShowroom is cleared up front, so a retry does not
        // duplicate entries. A network error or a malformed body leaves the spinner empty and
        // offers the user a retry.
        final List<String> listSR = new ArrayList<>();
        listShowroom.clear();
        // The expected reply is {"data":[{"name":…,"showroom_id":…},…]}; only "name" is read here,
        // and "showroom_id" is read later from the stored objects.
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "showroom")
                .setTimeout(0)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            // Logs the raw reply to standard output.
                            System.out.println(result);
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                JSONArray j = json.getJSONArray("data");
                                for (int i = 0; i < j.length(); i++) {
                                    // Both lists grow in the same iteration, so spinner item i
                                    // matches listShowroom.get(i); for example, the second name
                                    // maps to index 1.
                                    listSR.add(j.getJSONObject(i).getString("name"));
                                    listShowroom.add(j.getJSONObject(i));

                                }
                                spinner.setItems(listSR);
                                // Preselects the first showroom so the spinner text is never blank
                                // after a load.
                                spinner.setSelectedIndex(0);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showShowroomRetry();
                            }
                        } else {
                            showShowroomRetry();
                        }
                    }
                });

    }

    /**
     * Try again re-runs generateShowroom, which shows this dialog again on a new failure, so the
     * user can loop until a load works or cancel.
     */
    private void showShowroomRetry() {
        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.connection_time_out)
                .positiveText(R.string.try_again)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        generateShowroom();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    //cek cloud_id dan showroom ke server
    public void clickAddDevice(View view) {
        // Forces the add-device step to show, which also puts a retry launched from the error
        // dialog back on that step.
        add_device_layout.setVisibility(View.VISIBLE);
        create_company_layout.setVisibility(View.GONE);
        JSONObject data = new JSONObject();
        try {
            // Stays 0 when no stored name equals the spinner text, for example when the list never
            // loaded; there is no break, so with duplicate names the last match wins.
            Integer sr_id = 0;
            for (int i = 0; i < listShowroom.size(); i++) {
                if (listShowroom.get(i).getString("name").equals(spinner.getText())) {
                    sr_id = listShowroom.get(i).getInt("showroom_id");
                }
            }
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were put.
            data.put("cloud_id", cloud_id.getText().toString());
            // The numeric id is sent as a string, so id 7 becomes "7".
            data.put("showroom", sr_id + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty cloud ID sends nothing and only shows a prompt.
        if (!cloud_id.getText().toString().isEmpty()) {
            progressDialog.show();
            // The message is set after show on the same dialog instance.
            progressDialog.setMessage(getString(R.string.adding_device));
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "check_cloud_id")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(data.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Dismissed before any branch, so each outcome dialog appears without
                            // the spinner behind it.
                            progressDialog.dismiss();
                            if (e == null) {
                                System.out.println(result);
                                JSONObject json;
                                // A body that is not JSON, or one that lacks "success", is logged
                                // and reported to the user with an error message.
                                try {
                                    json = new JSONObject(result);
                                    // A true "success" moves to the create-company form once OK is
                                    // tapped; false keeps the user on this step with a wrong-ID
                                    // message.
                                    if (json.getBoolean("success")) {
                                        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.success_add_device)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        add_device_layout.setVisibility(View.GONE);
                                                        create_company_layout.setVisibility(View.VISIBLE);
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else {
                                        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.wrong_cloud_id)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.connection_time_out)
                                            .positiveText("OK")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            } else {
                                // Any exception thrown while building or showing the retry dialog
                                // is caught and only logged.
                                try {
                                    new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.connection_time_out)
                                            .positiveText(R.string.try_again)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Retrying re-runs the whole method with a null
                                                    // view, which it never reads; the cloud ID and
                                                    // spinner are read again at that moment.
                                                    clickAddDevice(null);
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } catch (Exception ev) {
                                    ev.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            new MaterialDialog.Builder(this).content(R.string.please_fill_cloud_id)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    //register perusahaan ke server
    public void clickCreateCompany(View view) {
        JSONObject data = new JSONObject();
        // The progress dialog appears before the password check, so the mismatch branch has to
        // dismiss it too.
        progressDialog.show();
        progressDialog.setMessage("Creating Company...");
        try {
            data.put("cloud_id", cloud_id.getText().toString());
            // Sends the spinner text, which is the showroom name, whereas clickAddDevice sends the
            // numeric showroom_id.
            data.put("showroom", spinner.getText().toString());
            data.put("email", create_company_email.getText().toString());
            data.put("password", create_company_password.getText().toString());
            data.put("company", create_company_name.getText().toString());
            data.put("telp", create_company_telp.getText().toString());
            data.put("address", create_company_address.getText().toString());
            // ANDROID_ID from Settings.Secure is sent so the server receives this device's
            // identifier with the registration.
            data.put("android_id", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An exact string match is needed, so "abc" against "abc " fails and no request is made.
        if (create_company_password.getText().toString().equals(create_company_repassword.getText().toString())) {
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "register")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(data.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            progressDialog.dismiss();
                            if (e == null) {
                                System.out.println(result);
                                JSONObject json;
                                try {
                                    json = new JSONObject(result);
                                    // Checked in order: "success" true, then a "msg" object
                                    // holding an "email" key, then anything else counts as
                                    // incomplete data; a missing or non-object "msg" throws and
                                    // falls to the connection-error dialog.
                                    if (json.getBoolean("success")) {
                                        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.company_was_created)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Leaves for the company login, finishing this
                                                        // screen.
                                                        companyClick(null);
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else if (json.getJSONObject("msg").has("email")) {
                                        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.register_failed_email_has_been_taken)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else {
                                        new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.data_incomplete)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.connection_time_out)
                                            .positiveText("OK")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            } else {
                                try {
                                    new MaterialDialog.Builder(CreateCompanyActivity.this).content(R.string.connection_time_out)
                                            .positiveText(R.string.try_again)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Retrying rebuilds the body from the current field
                                                    // values, so edits made in between are sent.
                                                    clickCreateCompany(null);
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } catch (Exception ev) {
                                    ev.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            new MaterialDialog.Builder(this).content(R.string.not_match_password)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // On a password mismatch the progress dialog is dismissed only here,
                            // when the user taps OK.
                            progressDialog.dismiss();
                        }
                    }).show();
        }
    }
}
