/*
 * Renders a list of Employee records as cards in a RecyclerView and turns each card's buttons into
 * actions on that employee. onCreateViewHolder inflates list_employee, and onBindViewHolder hands
 * the employee at that position, the listener and the adapter's context to MyViewHolder.bind. bind
 * fills the text and badge views and decodes the company and setting JSON from the
 * "CompanyDetails" shared preferences into holder fields. It also attaches click handlers that
 * open other activities, call methods on EmployeeActivity, or run the delete request. After a
 * successful delete, an entry is added to the "log_admin" preference. Several handlers cast the
 * context to EmployeeActivity, so the adapter has to be built with that activity as its context.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.DailyReportAttDetailActivity;
import com.zalmedor.hz07.ezcloud.activity.EmployeeActivity;
import com.zalmedor.hz07.ezcloud.activity.ImageDetailActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Employee;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list reference as is, with no copy, so edits the caller makes to that list
 * appear on the next bind. The adapter itself sends no change notifications.
 */
public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.MyViewHolder> {
    private List<Employee> mDataset;
    /**
     * Passed unchanged into every bind call.
     */
    private final OnItemClickListener listener;
    /**
     * Handed to every bind, and the holder's handlers cast it to EmployeeActivity, so it must be
     * that activity.
     */
    private Context context;

    /**
     * Callback type that receives the Employee of a card.
     */
    public interface OnItemClickListener {
        void onItemClick(Employee item);
    }

    /**
     * Stores the list, listener and context exactly as given.
     */
    public EmployeeAdapter(List<Employee> myDataset, OnItemClickListener listener, Context context) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Holds the views of one card. Its context, progressDialog, dataCompany and dataSetting fields
     * are overwritten on every bind, so a recycled holder always works with the state of the
     * employee bound last.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public CardView mCardView;
        public MaterialRippleLayout ripple;
        public TextView employee_pin, employee_name, employee_privilige, employee_alias, employee_leave, employee_working, txt_pembagian1,txt_pembagian2,txt_pembagian3;
        public ImageButton employee_edit, employee_delete, employee_profil, employee_on_off, employee_refresh;
        public NiceSpinner spinner_status, spinner_privilege;
        public View dialog_employee;
        public ImageView img_employee, finger, card, face, pass, gps;
        public EditText edit_alias, edit_password;
        public FlexboxLayout layout_employee_detail;
        /**
         * dataCompany holds decoded company JSON and must contain an integer "account_id" for
         * delete. dataSetting holds a decoded JSON array of param_name/param_value objects, which
         * generatePembagian reads.
         */
        public String dataCompany,dataSetting;
        private Boolean cekSave = false;
        /**
         * A new SpotsDialog is created on each bind. saveDeleteEmployee shows it while the request
         * runs and dismisses it in both result branches.
         */
        public AlertDialog progressDialog;



        /**
         * Looks up every card view once per holder, so bind only sets content and never searches
         * the view tree again.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.employee_card_view);
            ripple = v.findViewById(R.id.ripple);
            employee_pin = v.findViewById(R.id.employee_pin);
            employee_name = v.findViewById(R.id.employee_name);
            employee_privilige = v.findViewById(R.id.employee_privilige);
            employee_alias = v.findViewById(R.id.employee_alias);
            employee_leave = v.findViewById(R.id.employee_leave);
            employee_working = v.findViewById(R.id.employee_working);
            txt_pembagian1 = v.findViewById(R.id.txt_pembagian1);
            txt_pembagian2 = v.findViewById(R.id.txt_pembagian2);
            txt_pembagian3 = v.findViewById(R.id.txt_pembagian3);
            employee_edit = v.findViewById(R.id.employee_edit);
            employee_delete = v.findViewById(R.id.employee_delete);
            employee_profil = v.findViewById(R.id.employee_profil);
            employee_on_off = v.findViewById(R.id.employee_on_off);
            employee_refresh = v.findViewById(R.id.employee_refresh);
            img_employee = v.findViewById(R.id.img_employee);
            finger = v.findViewById(R.id.finger);
            card = v.findViewById(R.id.card);
            face = v.findViewById(R.id.face);
            pass = v.findViewById(R.id.pass);
            gps = v.findViewById(R.id.gps);
            layout_employee_detail = v.findViewById(R.id.layout_employee_detail);

            // The delete button starts hidden, so the delete handler set in bind fires only if
            // something makes this button visible again.
            employee_delete.setVisibility(View.GONE);

        }

        /**
         * Order matters here: the context field is set before loadImageFromUrl runs, because that
         * method passes the field to Ion. On a fresh holder the field would otherwise still be
         * null.
         */
        public void bind(final Employee employee, final EmployeeAdapter.OnItemClickListener listener, Context ctx) {
            context = ctx;
            progressDialog = new SpotsDialog(ctx, R.style.ProgressDialogSaveData);

            // Loads the small thumbnail into the card. A missing or failed image shows ic_person.
            loadImageFromUrl(employee.getPhoto(), img_employee);

            // pembuatan deskripsi photo profil
            LinearLayout lila1 = new LinearLayout(ctx);
            lila1.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lila1.setLayoutParams(params);
            // A second, full-width ImageView 400 pixels tall, filled from the same photo URL as
            // the thumbnail.
            final ImageView imageView = new ImageView(ctx);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
            lila1.addView(imageView);
            loadImageFromUrl(employee.getPhoto(), imageView);
            img_employee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail opens ImageDetailActivity with the Employee object as
                    // the "data_emp" extra, so Employee must be Serializable or Parcelable for
                    // this putExtra call to compile.
                    Intent intent = new Intent(ctx.getApplicationContext(), ImageDetailActivity.class);
                    intent.putExtra("data_emp", employee);
                    ctx.startActivity(intent);
                }
            });

            // Badge rule shared with card and face: a null value or 0 hides the icon, and any
            // other number shows it.
            if (employee.getFinger() != null) {
                // finger
                if (employee.getFinger() == 0) {
                    finger.setVisibility(View.GONE);
                } else {
                    finger.setVisibility(View.VISIBLE);
                }
            } else {
                finger.setVisibility(View.GONE);
            }

            if (employee.getCard() != null) {
                // card
                if (employee.getCard() == 0) {
                    card.setVisibility(View.GONE);
                } else {
                    card.setVisibility(View.VISIBLE);
                }
            } else {
                card.setVisibility(View.GONE);
            }

            // The password badge works on text instead: null or an empty string hides it, and any
            // other string shows it.
            if (employee.getPassword() != null) {
                // password
                if (employee.getPassword().equals("")) {
                    pass.setVisibility(View.GONE);
                } else {
                    pass.setVisibility(View.VISIBLE);
                }
            } else {
                pass.setVisibility(View.GONE);
            }

            if (employee.getFace() != null) {
                // face
                if (employee.getFace() == 0) {
                    face.setVisibility(View.GONE);
                } else {
                    face.setVisibility(View.VISIBLE);
                }
            } else {
                face.setVisibility(View.GONE);
            }

            // The GPS badge needs three things: a non-null scan_gps, a nonzero status_apk, and
            // scan_gps parsing to a nonzero int. Text that is not a number makes Integer.parseInt
            // throw NumberFormatException.
            if (employee.getScan_gps() != null) {
                // gps
                if (employee.getStatus_apk() != 0) {
                    if (Integer.parseInt(employee.getScan_gps()) == 0) {
                        gps.setVisibility(View.GONE);
                    } else {
                        gps.setVisibility(View.VISIBLE);
                    }
                } else {
                    gps.setVisibility(View.GONE);
                }
            } else {
                gps.setVisibility(View.GONE);
            }

            // penanganan tanggal
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
            // Both today's date and start_working must match yyyy-MM-dd, or Joda's parseDateTime
            // throws IllegalArgumentException and the bind fails.
            DateTime dateStart = dtf.parseDateTime(UtilHelper.getDate());
            DateTime dateStop = dtf.parseDateTime(employee.getStart_working());

            // monthsBetween counts only whole months from the start date to today. For example, 30
            // months gives years 2 and months 6, and text in the "years, then months" form. A
            // start date in the future gives a negative count: for -14, years is -1 and months is
            // -2, so the last branch shows -2 months.
            Months m = Months.monthsBetween(dateStop, dateStart);
            int s = m.getMonths();
            int years = (int) s / 12;
            int months = s % 12;
            // Three forms: years with months, years alone when months is 0, and months alone when
            // years is 0. The last form also covers 0 months, which shows "0".
            if (years > 0) {
                if (months > 0) {
                    String s1 = ctx.getString(R.string.length_of_work) + " : " + Integer.toString(years) + ctx.getString(R.string.years_working) + " " + Integer.toString(months) + ctx.getString(R.string.months_working);
                    // Html.fromHtml renders any markup that the string resources carry.
                    employee_working.setText(Html.fromHtml(s1), TextView.BufferType.SPANNABLE);
                } else {
                    String s1 = ctx.getString(R.string.length_of_work) + " : " + Integer.toString(years) + ctx.getString(R.string.years_working);
                    employee_working.setText(Html.fromHtml(s1), TextView.BufferType.SPANNABLE);
                }
            } else {
                String s1 = ctx.getString(R.string.length_of_work) + " : " + Integer.toString(months) + ctx.getString(R.string.months_working);
                employee_working.setText(Html.fromHtml(s1), TextView.BufferType.SPANNABLE);
            }

            // A fresh edit-dialog view is inflated on every bind and kept in the holder field.
            dialog_employee = View.inflate(ctx, R.layout.dialog_employee_edit, null);

            employee_pin.setText(String.valueOf(employee.getEmp_pin()));
            employee_alias.setText("Alias : " + employee.getAlias());
            // A null or empty full name falls back to the no_name resource text, passed through
            // capitalizeString.
            if (employee.getFull_name() == null || employee.getFull_name().equals("")) {
                String no_name = ctx.getString(R.string.no_name);
                no_name = UtilHelper.capitalizeString(no_name);
                employee_name.setText(no_name);
            } else {
                employee_name.setText(employee.getFull_name());
            }

            // Cuti
            if (employee.getJatah_c_hak_jml() != null && !employee.getJatah_c_hak_jml().equals("")) {
                if (employee.getJatah_c_ambil_jml() != null && !employee.getJatah_c_ambil_jml().equals("")) {
                    Integer sisa = Integer.parseInt(employee.getJatah_c_hak_jml()) - Integer.parseInt(employee.getJatah_c_ambil_jml());
                    employee_leave.setText(ctx.getString(R.string.leave_quota) + " : " + sisa);
                    Log.i("Cuti " + employee.getFull_name(), sisa.toString());
                } else {
                    employee_leave.setText(ctx.getString(R.string.leave_quota) + " : " + employee.getJatah_c_hak_jml());
                    Log.i("Cuti " + employee.getFull_name(), employee.getJatah_c_hak_jml());
                }
            } else {
                employee_leave.setText(ctx.getString(R.string.leave_quota) + " : 0");
            }

            // privilage
            employee_privilige.setText(ctx.getString(R.string.privilege) + " : " + UtilHelper.capitalizeString(employee.getDevice_privilege().toLowerCase()));


            //data setting
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("CompanyDetails", ctx.MODE_PRIVATE);
            // When the "setting" key is absent, the fallback constant goes through decodeData in
            // its place.
            String setting = sharedPreferences.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataSetting = UtilHelper.decodeData(setting);

            //data company
            sharedPreferences = ctx.getSharedPreferences("CompanyDetails", ctx.MODE_PRIVATE);
            String datas = sharedPreferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            datas = UtilHelper.decodeData(datas);
            dataCompany = datas;

            // Each classification label shows only when its name is non-null and non-empty.
            // Otherwise it is set to GONE, so a recycled card never keeps a previous employee's
            // label.
            if (employee.getPembagian1_nama()!=null && !employee.getPembagian1_nama().isEmpty()){
                txt_pembagian1.setVisibility(View.VISIBLE);
                txt_pembagian1.setText(employee.getPembagian1_nama());
            }else {
                txt_pembagian1.setVisibility(View.GONE);
            }

            if (employee.getPembagian2_nama()!=null && !employee.getPembagian2_nama().isEmpty()){
                txt_pembagian2.setVisibility(View.VISIBLE);
                txt_pembagian2.setText(employee.getPembagian2_nama());
            }else {
                txt_pembagian2.setVisibility(View.GONE);
            }

            if (employee.getPembagian3_nama()!=null && !employee.getPembagian3_nama().isEmpty()){
                txt_pembagian3.setVisibility(View.VISIBLE);
                txt_pembagian3.setText(employee.getPembagian3_nama());
            }else {
                txt_pembagian3.setVisibility(View.GONE);
            }


            // The refresh button follows the same status_apk test as the GPS badge: it is hidden
            // when status_apk is 0.
            if (employee.getStatus_apk() == 0){
                employee_refresh.setVisibility(View.GONE);
            }else {
                employee_refresh.setVisibility(View.VISIBLE);
            }



            // employee edit
            employee_edit.setOnClickListener(new View.OnClickListener() {
                // Editing is delegated to EmployeeActivity.employeeEditV2. The cast throws
                // ClassCastException if the context is any other activity.
                @Override
                public void onClick(View v) {
                    ((EmployeeActivity)context).employeeEditV2(employee);
                }
            });

            // employee profil
            employee_profil.setOnClickListener(new View.OnClickListener() {
                // Unlike the image detail screen, which gets the object itself, this screen gets
                // the employee as a Gson JSON string under "dataDetail".
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx.getApplicationContext(), DailyReportAttDetailActivity.class);
                    intent.putExtra("dataDetail", new Gson().toJson(employee));
                    ctx.startActivity(intent);
                }
            });

            // employee on off
            employee_on_off.setOnClickListener(new View.OnClickListener() {
                // Toggling the app status is delegated entirely to EmployeeActivity.setStatusAPK.
                @Override
                public void onClick(View v) {
                    ((EmployeeActivity)context).setStatusAPK(employee);
                }
            });

            // refresh app id
            employee_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation, showing the capitalized full name. Only the positive
                    // button calls refreshAppID; the negative button just closes the dialog.
                    new MaterialDialog.Builder(ctx).content(ctx.getString(R.string.are_u_sure_to_change_app_id) + " " + UtilHelper.capitalizeString(employee.getFull_name()) + " ?")
                            .positiveText("Ok")
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    ((EmployeeActivity)context).refreshAppID(employee);
                                    dialog.dismiss();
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
            });

            // employee delete
            employee_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(ctx).content(ctx.getString(R.string.are_u_sure_to_delete) + " " + UtilHelper.capitalizeString(employee.getFull_name()))
                            .positiveText("Ok")
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    //data employee
                                    JSONObject dataJSON = new JSONObject();
                                    JSONObject jsonObject = null;
                                    // If dataCompany is not valid JSON or has no integer
                                    // account_id, the exception is caught before anything is put.
                                    // The payload stays "{}" and is still sent.
                                    try {
                                        jsonObject = new JSONObject(dataCompany);
                                        Integer account_id;
                                        Integer emp_id;

                                        account_id = jsonObject.getInt("account_id");
                                        emp_id = employee.getEmp_id();

                                        dataJSON.put("account_id", account_id);
                                        dataJSON.put("emp_id", emp_id);
                                        dataJSON.put("emp_name", employee.getFull_name());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the try block either way, so the request is sent
                                    // even when the payload could not be built.
                                    saveDeleteEmployee(dataJSON);
                                    dialog.dismiss();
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
            });

        }

        // load employee photo thumbnail
        void loadImageFromUrl(String url, ImageView image) {
            // URL = server image base + "employee/" + "150_" + stored name. For example, "a.jpg"
            // becomes ".../employee/150_a.jpg", and a null name becomes "150_null". A timeout of 0
            // is passed to Ion, and both the placeholder and the error image are ic_person.
            Ion.with(context)
                    .load(UtilHelper.getUrlImage() + "employee/" + "150_" + url)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .intoImageView(image);
        }

        /**
         * Decodes path/nameImage into the ImageView. The stream is closed in finally even if
         * decoding fails. A missing file shows ic_person. A file that exists but cannot be decoded
         * gives a null bitmap, which clears the image.
         */
        void loadImageFromStorage(String path, ImageView iv, String nameImage) {
            try {
                File f = new File(path, nameImage);
                FileInputStream fis = new FileInputStream(f);
                Bitmap b;
                try {
                    b = BitmapFactory.decodeStream(fis);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
                iv.setImageBitmap(b);
            } catch (FileNotFoundException e) {
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
                e.printStackTrace();
            }

        }

        // save delete employee
        void saveDeleteEmployee(JSONObject dataEmployee) {
            // Shown before the request starts. Each result branch dismisses it first.
            progressDialog.show();

            Log.d("save delete", dataEmployee.toString());
            // Sends the payload as a string body, encoded with UtilHelper.encodeData, to the
            // "employee/delete" endpoint on the configured server.
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "employee/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataEmployee.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Any completed request counts as success, whatever the server's reply
                            // says. The result is only logged.
                            if (e == null) {
                                progressDialog.dismiss();
                                Log.d("result", result);
                                new MaterialDialog.Builder(context).content(context.getString(R.string.success_to_delete_data))
                                        .cancelable(false)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // After the user confirms, EmployeeActivity reloads
                                                // the list and reattaches its RecyclerView touch
                                                // handling, and only then is the admin log entry
                                                // written.
                                                dialog.dismiss();
                                                ((EmployeeActivity) context).generateFirstList();
                                                ((EmployeeActivity) context).CallTouchRV();
                                                // record the deletion in the admin log
                                                JSONObject jsonObject = null;
                                                try {
                                                    SharedPreferences sharedPreferences = context.getSharedPreferences("CompanyDetails", context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    // An absent "log_admin" defaults to "{}". That
                                                    // object has no "log_emp" array, so getJSONArray
                                                    // throws, the catch runs, and nothing is recorded.
                                                    String temp_log_admin = sharedPreferences.getString("log_admin", "{}");
                                                    jsonObject = new JSONObject(temp_log_admin);

                                                    String tmp_user = sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
                                                    tmp_user = UtilHelper.decodeData(tmp_user);
                                                    JSONObject myUser = new JSONObject(tmp_user);

                                                    JSONArray jsonArrayLogEmp = jsonObject.getJSONArray("log_emp");

                                                    // The action text wraps the deleted name in a font
                                                    // tag, so whatever displays the log is expected to
                                                    // render HTML. The name comes from the same payload
                                                    // that was sent.
                                                    LogAdmin data = new LogAdmin();
                                                    data.setType("Employee");
                                                    data.setAdmin_name(myUser.getString("name"));
                                                    data.setAction(context.getString(R.string.delete_data_emp) + " <font color='black'>" + dataEmployee.getString("emp_name") + "</font> ");
                                                    data.setDatetime(UtilHelper.getDateTime());
                                                    // Each entry is appended as a Gson JSON string, not
                                                    // a nested object, so log_emp holds strings that
                                                    // must be parsed again when read.
                                                    jsonArrayLogEmp.put(new Gson().toJson(data));

                                                    // The whole log_admin object, including the grown
                                                    // array, is written back. apply() saves
                                                    // asynchronously.
                                                    editor.putString("log_admin", jsonObject.toString());
                                                    editor.apply();

                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }

                                            }
                                        }).show();

                            } else {
                                // A network error or timeout only shows the connection_time_out
                                // message. The list is left unchanged and nothing is logged.
                                progressDialog.dismiss();
                                e.printStackTrace();
                                new MaterialDialog.Builder(context)
                                        .content(R.string.connection_time_out)
                                        .positiveText("Ok")
                                        .show();
                            }

                        }
                    });
        }

        // build the classification labels into the detail layout
        void generatePembagian(Employee object) {
            // Builds three wrap-content labels that differ only in background drawable. Each has a
            // 3-pixel left and top margin and 1 pixel of vertical padding.
            TextView txt_pembagian1 = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(3, 3, 0, 0);
            txt_pembagian1.setLayoutParams(params);
            txt_pembagian1.setTextColor(ContextCompat.getColor(context, R.color.fbutton_color_clouds));
            txt_pembagian1.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_list_daily_late));
            txt_pembagian1.setPadding(0, 1, 0, 1);

            TextView txt_pembagian2 = new TextView(context);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(3, 3, 0, 0);
            txt_pembagian2.setLayoutParams(params);
            txt_pembagian2.setTextColor(ContextCompat.getColor(context, R.color.fbutton_color_clouds));
            txt_pembagian2.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_list_daily_present));
            txt_pembagian2.setPadding(0, 1, 0, 1);

            TextView txt_pembagian3 = new TextView(context);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(3, 3, 0, 0);
            txt_pembagian3.setLayoutParams(params);
            txt_pembagian3.setTextColor(ContextCompat.getColor(context, R.color.fbutton_color_clouds));
            txt_pembagian3.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_list_daily_position));
            txt_pembagian3.setPadding(0, 1, 0, 1);

            // Titles come from setting entries named pembagian1_judul, pembagian2_judul and
            // pembagian3_judul, and other names are skipped. A title with no matching entry stays
            // empty, and the name is then appended with no prefix. If parsing fails, all three
            // titles fall back to the classification resources.
            try {
                JSONArray jsonArray = new JSONArray(dataSetting);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    switch (jsonObject.getString("param_name")) {
                        case "pembagian1_judul":
                            txt_pembagian1.setText(jsonObject.getString("param_value") + " : ");
                            break;
                        case "pembagian2_judul":
                            txt_pembagian2.setText(jsonObject.getString("param_value") + " : ");
                            break;
                        case "pembagian3_judul":
                            txt_pembagian3.setText(jsonObject.getString("param_value") + " : ");
                            break;
                    }

                }
            } catch (JSONException e) {
                txt_pembagian1.setText(context.getText(R.string.classification1) + " : ");
                txt_pembagian2.setText(context.getText(R.string.classification2) + " : ");
                txt_pembagian3.setText(context.getText(R.string.classification3) + " : ");

                e.printStackTrace();
            }

            // A null or empty name shows "-" after the title.
            if (object.getPembagian1_nama()!=null && !object.getPembagian1_nama().isEmpty()){
                txt_pembagian1.setText(txt_pembagian1.getText() + object.getPembagian1_nama());
            }else {
                txt_pembagian1.setText(txt_pembagian1.getText() + "-");
            }

            if (object.getPembagian2_nama()!=null && !object.getPembagian2_nama().isEmpty()){
                txt_pembagian2.setText(txt_pembagian2.getText() + object.getPembagian2_nama());
            }else {
                txt_pembagian2.setText(txt_pembagian2.getText() + "-");
            }

            if (object.getPembagian3_nama()!=null && !object.getPembagian3_nama().isEmpty()){
                txt_pembagian3.setText(txt_pembagian3.getText() + object.getPembagian3_nama());
            }else {
                txt_pembagian3.setText(txt_pembagian3.getText() + "-");
            }


            // With more than one child, the layout is cleared before the three labels are added,
            // so repeated calls leave exactly three. With zero or one child, the labels are added
            // to what is there: a single existing child becomes four in total.
            if (layout_employee_detail.getChildCount() > 1) {
                layout_employee_detail.removeAllViews();

                layout_employee_detail.addView(txt_pembagian1);
                layout_employee_detail.addView(txt_pembagian2);
                layout_employee_detail.addView(txt_pembagian3);

            } else {
                layout_employee_detail.addView(txt_pembagian1);
                layout_employee_detail.addView(txt_pembagian2);
                layout_employee_detail.addView(txt_pembagian3);
            }
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_employee, parent, false);

        // Each new holder looks up its own views in the freshly inflated card.
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Passes the adapter's stored context, not the parent's, which is why the EmployeeActivity
        // casts inside bind depend on the constructor argument.
        holder.bind(mDataset.get(position), listener, context);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it reflects any change the caller has
        // made to that list.
        return mDataset.size();
    }
}
