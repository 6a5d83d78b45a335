/*
 * Shows pending employee approval records in a RecyclerView. Each card compares the name and PIN
 * held on a device with the matching cloud record and lets the admin add the employee as new,
 * replace the cloud name, or delete the entry. The Save button picks a confirmation dialog from
 * the checked radio button. A "yes" builds a JSON payload and posts it, encoded, to one of three
 * server endpoints. On a "success" reply the code reloads the fragment's list, appends an admin
 * log entry to SharedPreferences and hands an activity record to the hosting ApprovalActivity.
 * Per-card state set in bind (company details, device id, progress dialog, context, fragment) is
 * read later by those asynchronous callbacks, so bind must run before any request starts.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.ApprovalActivity;
import com.zalmedor.hz07.ezcloud.fragment.ApprovalDeviceFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Approval;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dmax.dialog.SpotsDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the list, the click listener, the context and the fragment given to its
 * constructor, and hands the last three to every holder's bind call.
 */
public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.MyViewHolder> {

    /**
     * The list is read by position in onBindViewHolder and sized in getItemCount. The constructor
     * keeps the caller's reference, so the caller's later changes to that list are what gets
     * bound.
     */
    private List<Approval> mDataset;
    /**
     * This listener is passed through to each holder's bind together with the item at that
     * position.
     */
    private final OnItemClickListener listener;
    private Context context;
    /**
     * Holders call this fragment's generateFirstList and CallTouchRV after any successful add,
     * replace or delete, so the list is rebuilt from its source.
     */
    private ApprovalDeviceFragment fragment;

    /**
     * Callback type for reporting a chosen Approval item to the screen that owns the list.
     */
    public interface OnItemClickListener {
        void onItemClick(Approval approval);
    }



    /**
     * A holder is reused for many rows. Besides its views it stores the context, the fragment, the
     * decoded company details and the device id that the network callbacks read after bind
     * returns. Every field set in bind is overwritten on each rebind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public MaterialRippleLayout ripple;
        public CardView mCardView;
        public TextView approval_cloud_id;
        public TextView approval_pin;
        public TextView approval_name;
        public TextView approval_pin_cloud;
        public TextView approval_name_cloud;
        public TextView approval_tanggal;
        public AppCompatRadioButton radioNew;
        public AppCompatRadioButton radioReplace;
        public AppCompatRadioButton radioDelete;
        public ImageButton approval_btn_plus;
        public ImageButton approval_btn_check;
        public ImageButton approval_btn_delete;
        public Button btn_save;
        /**
         * Created again on every bind. It is shown at the start of each request and dismissed as
         * soon as the response or error arrives, before any result dialog opens.
         */
        public AlertDialog progressDialog;
        /**
         * Decoded company-details JSON text. bind reads account_id from it, and the success paths
         * parse it again to read vkey for the transaction id.
         */
        public String company;
        /**
         * The platform's per-device ANDROID_ID. It is combined with the company vkey to build each
         * activity record's trans_id.
         */
        public String android_id;
        /**
         * Starts at 0 and changes only when the company JSON holds an integer account_id. The
         * request payloads take account_id from the Approval itself, not from this field.
         */
        public Integer account_id = 0;
        public ApprovalDeviceFragment fragment;
        public Context context;



        /**
         * Fills one card from an Approval, refreshes the stored context, fragment and company
         * state, and rewires the Save button to the current item. Everything is set in both
         * branches of each check, so data left over from a recycled row does not remain on screen.
         */
        public void bind(final Approval approval, final OnItemClickListener listener, final Context context, final ApprovalDeviceFragment fragment) {

            this.context = context;
            this.fragment = fragment;
            // Each bind makes a fresh progress dialog for the current context, so a recycled
            // holder never reuses a dialog tied to an earlier context.
            progressDialog = new SpotsDialog(context, R.style.ProgressDialogSaveData);
            // Reads the stored "company" value from the CompanyDetails preferences and decodes it
            // with UtilHelper. When nothing is stored, the built-in default string is decoded
            // instead.
            company = UtilHelper.decodeData(context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE).getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // If the JSON is malformed or lacks account_id, the exception is printed and
            // account_id keeps its previous value. That value is 0 on a fresh holder, or whatever
            // an earlier bind of a recycled holder set.
            try {
                account_id = new JSONObject(company).getInt("account_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The device name fills the view with the cloud id name, and the same employee PIN is
            // shown on both the device side and the cloud side of the card.
            approval_cloud_id.setText(approval.getDevice_name());
            approval_pin.setText("PIN : " + approval.getEmp_pin());

            // Both null and empty cloud names fall back to the no_name string, so the cloud side
            // never shows a blank name.
            if(approval.getOriginal_alias() != null && !approval.getOriginal_alias().isEmpty()){
                approval_name_cloud.setText(approval.getOriginal_alias());
            }else{
                approval_name_cloud.setText(context.getString(R.string.no_name));
            }
            approval_pin_cloud.setText("PIN : " + approval.getEmp_pin());

            // Only a device alias that is neither null nor empty unlocks the New and Replace
            // options. For example, alias "" hides both, and Delete is the only choice left.
            if(approval.getAlias() != null && !approval.getAlias().isEmpty()){
                approval_name.setText(approval.getAlias());
                radioNew.setVisibility(View.VISIBLE);
                radioReplace.setVisibility(View.VISIBLE);
            }
            else{
                radioNew.setVisibility(View.GONE);
                radioReplace.setVisibility(View.GONE);
                approval_name.setText(context.getString(R.string.no_name));
            }

            // A non-empty created_at is formatted by UtilHelper.getIndonesianDateTimeString. A
            // missing or empty value shows "-".
            if(approval.getCreated_at() != null && !approval.getCreated_at().isEmpty()){

                approval_tanggal.setText(UtilHelper.getIndonesianDateTimeString(approval.getCreated_at()));
            }
            else{
                approval_tanggal.setText("-");
            }

            // The fromHtml overload that takes a flags argument exists only from API 24 (Nougat),
            // so older devices use the single-argument form.
            Spanned html;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                html = Html.fromHtml("<b>" + approval.getAlias() + "</b>", Html.FROM_HTML_MODE_LEGACY);
            } else {
                html = Html.fromHtml("<b>" + approval.getAlias() + "</b>");
            }
            // The Replace label is built from localized fragments. The cloud name is shown in
            // blue, followed by the "from cloud" text, the "with" text, the device alias and the
            // "from device" text.
            radioReplace.setText(Html.fromHtml(context.getString(R.string.replace_name) + " <font color='blue'>" + approval.getOriginal_alias() + "</font> " + context.getString(R.string.from_cloud)+ " " + context.getString(R.string.with) + " " + html + " " + context.getString(R.string.from_device)));
            // The Delete label is the delete_data text followed by the device alias.
            radioDelete.setText((context.getString(R.string.delete_data))+" "+ html);
            ((RadioGroup) radioNew.getParent()).clearCheck();

            // The listener is replaced on every bind and captures the current approval, so Save
            // always acts on the item the card now shows. The checks run in the order New,
            // Replace, Delete, and the first checked button wins.
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(radioNew.isChecked()){
                        actionAdd(context, approval);
                    }else if(radioReplace.isChecked()){
                        actionReplace(context, approval);
                    }else if(radioDelete.isChecked()){
                        actionDelete(context, approval);
                    }else{
                        noAction(context);
                    }
                }
            });
        }

        /**
         * Asks for confirmation, then sends the device record's ids, PIN, alias, privilege and
         * password to the add endpoint through addApproval. Choosing "no" only closes the dialog.
         */
        void actionAdd(Context context, final Approval approval){
            new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.are_you_sure_to_add_new_employee))
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // If any put throws, the exception is printed and the object built so
                            // far is still sent.
                            JSONObject dataJSON = new JSONObject();

                            try {
                                dataJSON.put("account_id", approval.getAccount_id());
                                dataJSON.put("emp_approval_id", approval.getEmp_approval_id());
                                dataJSON.put("emp_pin", approval.getEmp_pin());
                                dataJSON.put("alias", approval.getAlias());
                                dataJSON.put("device_privilege", approval.getDevice_privilege());
                                dataJSON.put("password", approval.getPassword());
                                dataJSON.put("emp_id", approval.getEmp_id());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            addApproval(dataJSON);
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
         * Works like actionAdd but also sends original_alias, the cloud name being replaced, and
         * posts to the edit endpoint through saveApproval. The success log later reads both alias
         * and original_alias from this payload.
         */
        void actionReplace(Context context, final Approval approval){
            new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.are_you_sure_to_replace_data_employee))
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            JSONObject dataJSON = new JSONObject();

                            try {
                                dataJSON.put("account_id", approval.getAccount_id());
                                dataJSON.put("emp_approval_id", approval.getEmp_approval_id());
                                dataJSON.put("emp_pin", approval.getEmp_pin());
                                dataJSON.put("alias", approval.getAlias());
                                dataJSON.put("original_alias", approval.getOriginal_alias());
                                dataJSON.put("device_privilege", approval.getDevice_privilege());
                                dataJSON.put("password", approval.getPassword());
                                dataJSON.put("emp_id", approval.getEmp_id());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            saveApproval(dataJSON);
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
         * The confirmation names the device alias, as the radio label does. The delete payload
         * carries only ids, PIN and alias, with no privilege or password.
         */
        void actionDelete(Context context, final Approval approval){
            // A null device alias is shown as no_name in the question. An empty alias gives an
            // empty name before the "?".
            new MaterialDialog.Builder(context)
                    .content(context.getString(R.string.are_you_sure_to_delete_data)+" "+ (approval.getAlias() != null ? approval.getAlias() : context.getString(R.string.no_name)) + "?")
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // This payload leaves out privilege and password. deleteApproval sends
                            // whatever keys end up in it.
                            JSONObject dataJSON = new JSONObject();

                            try {
                                dataJSON.put("account_id", approval.getAccount_id());
                                dataJSON.put("emp_approval_id", approval.getEmp_approval_id());
                                dataJSON.put("emp_pin", approval.getEmp_pin());
                                dataJSON.put("emp_id", approval.getEmp_id());
                                dataJSON.put("alias", approval.getAlias());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            deleteApproval(dataJSON);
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
         * Shown when Save is pressed with no radio button checked. Nothing is sent and no state
         * changes.
         */
        void noAction(Context context){
            new MaterialDialog.Builder(context)
                    .content(R.string.please_select_action)
                    .positiveText("Ok")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }


        /**
         * Posts the add payload to the "approval/add" path on the server URL from UtilHelper. The
         * body is the payload's JSON text encoded by UtilHelper.encodeData. The reply is read as a
         * string and then parsed.
         */
        void addApproval(final JSONObject dataJSON){
            progressDialog.show();
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "approval/add")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A null exception means a reply arrived. The reply must then be a
                            // JSON object with a boolean "success". Non-JSON text or a missing key
                            // throws and goes to the catch below, which shows the same failure
                            // message as an explicit false.
                            if(e==null){
                                progressDialog.dismiss();
                                System.out.println(result);

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    Boolean success = jsonObject.getBoolean("success");
                                    // The success dialog cannot be cancelled, so the list refresh,
                                    // the log write and the activity record happen only when the
                                    // user taps Ok.
                                    if (success){
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.success_adding_new_emp)
                                                .cancelable(false)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // The list is rebuilt with three empty arguments
                                                        // before the log step runs. The refresh therefore
                                                        // still happens if the log step later throws.
                                                        fragment.generateFirstList("", "", "");
                                                        fragment.CallTouchRV();

                                                        try{
                                                            // Reads the stored admin log (default "{}") and the
                                                            // decoded "user" JSON. With the default "{}" there
                                                            // is no log_approval array, so getJSONArray throws,
                                                            // and the catch skips both the log write and the
                                                            // activity record.
                                                            SharedPreferences sp = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sp.edit();

                                                            JSONObject dataLogAdmin = new JSONObject(sp.getString("log_admin", "{}"));
                                                            JSONObject user = new JSONObject(UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                            JSONArray logData = dataLogAdmin.getJSONArray("log_approval");
                                                            LogAdmin logAdmin = new LogAdmin();
                                                            logAdmin.setType("Approval");
                                                            logAdmin.setAdmin_name(user.getString("name"));
                                                            logAdmin.setAction(context.getString(R.string.add_data_employee) + " <font color='black'>" + dataJSON.getString("alias") + "</font>");
                                                            logAdmin.setDatetime(UtilHelper.getDateTime());

                                                            // logData is the array held inside dataLogAdmin, so
                                                            // appending to it changes dataLogAdmin directly.
                                                            // Each entry is stored as a Gson JSON string, not as
                                                            // a nested object.
                                                            logData.put(new Gson().toJson(logAdmin));
                                                            editor.putString("log_admin", dataLogAdmin.toString());
                                                            // apply() saves the whole updated log_admin text in
                                                            // the background. The next reader of CompanyDetails
                                                            // sees the new entry.
                                                            editor.apply();

                                                            // The stored company text is parsed again to get
                                                            // vkey. UtilHelper.encodeTransID combines vkey with
                                                            // this device's ANDROID_ID to form trans_id.
                                                            JSONObject comp = new JSONObject(company);
                                                            Integer userid = user.getInt("user_id");
                                                
                                                            JSONObject executeActivity = new JSONObject();
                                                
                                                            executeActivity.put("trans_id", UtilHelper.encodeTransID(comp.getString("vkey"), android_id));
                                                            // The record goes from ADM (the logged-in user's id,
                                                            // as a string) to SYS with id "0". It carries
                                                            // cmd_type C6, the same Gson log entry as data,
                                                            // respon "0" and the current time.
                                                            executeActivity.put("from", "ADM");
                                                            executeActivity.put("from_id", userid+"");
                                                            executeActivity.put("to", "SYS");
                                                            executeActivity.put("to_id", "0");
                                                            executeActivity.put("cmd_type", "C6");
                                                            executeActivity.put("data", new Gson().toJson(logAdmin)+"");
                                                            executeActivity.put("respon","0");
                                                            executeActivity.put("created_at", UtilHelper.getDateTime());
                                                
                                                            ((ApprovalActivity)context).sendRespon(executeActivity);

                                                        } catch (JSONException f) {
                                                            f.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }else{
                                        // The server answered with success false. The dialog can
                                        // be dismissed, and the list and log are left unchanged.
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.failed_to_add_emp)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException f) {
                                    // Unparseable reply: the same failure message is shown and the
                                    // stack trace is printed.
                                    new MaterialDialog.Builder(context)
                                            .content(R.string.failed_to_add_emp)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    f.printStackTrace();
                                }
                            }else{
                                // Transport error: the progress dialog is dismissed here, because
                                // the success-path dismiss above never ran.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(context)
                                        .content(R.string.failed_to_add_emp)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Follows addApproval step for step but posts to "approval/edit" and uses the replace
         * messages. Its log action names both the device alias and the cloud original_alias.
         */
        void saveApproval(final JSONObject dataJSON){
            progressDialog.show();
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "approval/edit")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if(e==null){
                                progressDialog.dismiss();
                                System.out.println(result);

                                try {
                                    // The reply is handled the same way as in addApproval: a false
                                    // or missing "success", or a non-JSON body, shows
                                    // failed_to_replace_data.
                                    JSONObject jsonObject = new JSONObject(result);
                                    Boolean success = jsonObject.getBoolean("success");
                                    if (success){
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.success_replace_data)
                                                .cancelable(false)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // After a replace the list is reloaded, so the card
                                                        // disappears if the server no longer reports it as
                                                        // pending.
                                                        fragment.generateFirstList("", "", "");
                                                        fragment.CallTouchRV();

                                                        try{
                                                            SharedPreferences sp = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sp.edit();

                                                            JSONObject dataLogAdmin = new JSONObject(sp.getString("log_admin", "{}"));
                                                            JSONObject user = new JSONObject(UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                            JSONArray logData = dataLogAdmin.getJSONArray("log_approval");
                                                            LogAdmin logAdmin = new LogAdmin();
                                                            logAdmin.setType("Approval");
                                                            logAdmin.setAdmin_name(user.getString("name"));
                                                            // The log action reads "replace" with the device
                                                            // alias, then "with" and the cloud alias, each
                                                            // wrapped in black font tags. The text is stored as
                                                            // HTML markup.
                                                            logAdmin.setAction(context.getString(R.string.replace_data) + " <font color='black'>"+dataJSON.getString("alias")+"</font> " + context.getString(R.string.with) + " <font color='black'>" + dataJSON.getString("original_alias") + "</font>");
                                                            logAdmin.setDatetime(UtilHelper.getDateTime());
                                                            logData.put(new Gson().toJson(logAdmin));
                                                            editor.putString("log_admin", dataLogAdmin.toString());
                                                            editor.apply();

                                                            JSONObject comp = new JSONObject(company);
                                                            Integer userid = user.getInt("user_id");
                                                
                                                            JSONObject executeActivity = new JSONObject();
                                                
                                                            // Same activity record layout as the add path. Only
                                                            // the embedded log entry's action text differs.
                                                            executeActivity.put("trans_id", UtilHelper.encodeTransID(comp.getString("vkey"), android_id));
                                                            executeActivity.put("from", "ADM");
                                                            executeActivity.put("from_id", userid+"");
                                                            executeActivity.put("to", "SYS");
                                                            executeActivity.put("to_id", "0");
                                                            executeActivity.put("cmd_type", "C6");
                                                            executeActivity.put("data", new Gson().toJson(logAdmin)+"");
                                                            executeActivity.put("respon","0");
                                                            executeActivity.put("created_at", UtilHelper.getDateTime());
                                                
                                                            ((ApprovalActivity)context).sendRespon(executeActivity);

                                                        } catch (JSONException f) {
                                                            f.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }else{
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.failed_to_replace_data)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException f) {
                                    new MaterialDialog.Builder(context)
                                            .content(R.string.failed_to_replace_data)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    f.printStackTrace();
                                }
                            }else{
                                // Dismissed before the error dialog opens so the two do not stack.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(context)
                                        .content(R.string.failed_to_replace_data)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Posts the reduced delete payload to "approval/delete" and prints it to standard output
         * first. The reply is handled as in the other two requests.
         */
        void deleteApproval(final JSONObject dataJSON){
            progressDialog.show();
            System.out.println(dataJSON.toString());
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "approval/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if(e==null){
                                progressDialog.dismiss();
                                System.out.println(result);

                                try {
                                    // A non-JSON reply or a missing "success" key lands in the
                                    // catch and shows failed_to_delete_employee.
                                    JSONObject jsonObject = new JSONObject(result);
                                    Boolean success = jsonObject.getBoolean("success");
                                    if (success){
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.success_delete_approval)
                                                .cancelable(false)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // The list is reloaded first, so a deleted approval
                                                        // leaves the screen even if the log step below
                                                        // fails.
                                                        fragment.generateFirstList("", "", "");
                                                        fragment.CallTouchRV();

                                                        try{
                                                            SharedPreferences sp = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sp.edit();

                                                            JSONObject dataLogAdmin = new JSONObject(sp.getString("log_admin", "{}"));
                                                            JSONObject user = new JSONObject(UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                            JSONArray logData = dataLogAdmin.getJSONArray("log_approval");
                                                            LogAdmin logAdmin = new LogAdmin();
                                                            logAdmin.setType("Approval");
                                                            logAdmin.setAdmin_name(user.getString("name"));
                                                            // optString falls back to no_name when the payload
                                                            // has no alias key. That happens when the approval's
                                                            // alias was null, because org.json's put removes a
                                                            // key whose value is null.
                                                            logAdmin.setAction(context.getString(R.string.delete_emp_app) + " <font color='black'>" + dataJSON.optString("alias", context.getString(R.string.no_name)) + "</font>");
                                                            logAdmin.setDatetime(UtilHelper.getDateTime());
                                                            logData.put(new Gson().toJson(logAdmin));
                                                            editor.putString("log_admin", dataLogAdmin.toString());
                                                            editor.apply();

                                                            JSONObject comp = new JSONObject(company);
                                                            Integer userid = user.getInt("user_id");
                                                
                                                            JSONObject executeActivity = new JSONObject();
                                                
                                                            // Same trans_id construction and record layout as
                                                            // the add and replace paths.
                                                            executeActivity.put("trans_id", UtilHelper.encodeTransID(comp.getString("vkey"), android_id));
                                                            executeActivity.put("from", "ADM");
                                                            executeActivity.put("from_id", userid+"");
                                                            executeActivity.put("to", "SYS");
                                                            executeActivity.put("to_id", "0");
                                                            executeActivity.put("cmd_type", "C6");
                                                            executeActivity.put("data", new Gson().toJson(logAdmin)+"");
                                                            executeActivity.put("respon","0");
                                                            executeActivity.put("created_at", UtilHelper.getDateTime());

                                                            ((ApprovalActivity)context).sendRespon(executeActivity);
                                                
                                                
                                                        } catch (JSONException f) {
                                                            f.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }else{
                                        new MaterialDialog.Builder(context)
                                                .content(R.string.failed_to_delete_employee)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException f) {
                                    new MaterialDialog.Builder(context)
                                            .content(R.string.failed_to_delete_employee)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    f.printStackTrace();
                                }
                            }else{
                                // Transport error: dismiss the progress dialog, then show the
                                // delete failure message.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(context)
                                        .content(R.string.failed_to_delete_employee)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Looks up every view in the list_approval card once per holder. bind later fills these
         * views each time the holder is reused.
         */
        public MyViewHolder(View v) {
            super(v);

            mCardView       = (CardView) v.findViewById(R.id.approval_card_view);
            approval_cloud_id  = (TextView) v.findViewById(R.id.approval_cloud_id);
            approval_pin    = (TextView) v.findViewById(R.id.approval_pin);
            approval_name  = (TextView) v.findViewById(R.id.approval_name);
            approval_pin_cloud    = (TextView) v.findViewById(R.id.approval_pin_cloud);
            approval_name_cloud   = (TextView) v.findViewById(R.id.approval_name_cloud);
            approval_tanggal = (TextView) v.findViewById(R.id.approval_tanggal);
            radioNew   = (AppCompatRadioButton) v.findViewById(R.id.radioNew);
            radioReplace   = (AppCompatRadioButton) v.findViewById(R.id.radioReplace);
            radioDelete  = (AppCompatRadioButton) v.findViewById(R.id.radioDelete);
            approval_btn_plus  = (ImageButton) v.findViewById(R.id.approval_btn_plus);
            approval_btn_check  = (ImageButton) v.findViewById(R.id.approval_btn_check);
            approval_btn_delete  = (ImageButton) v.findViewById(R.id.approval_btn_delete);
            btn_save  = (Button) v.findViewById(R.id.btn_save);
        }

    }


    /**
     * Stores the references it is given without copying them. A null list would make getItemCount
     * and onBindViewHolder throw.
     */
    public ApprovalAdapter(List<Approval> myDataset, OnItemClickListener listener, Context context, ApprovalDeviceFragment fragment) {
        this.mDataset = myDataset;
        this.listener = listener;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public ApprovalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_approval, parent, false);

        // The layout is inflated with attachToRoot false because RecyclerView adds the item view
        // to the parent itself.
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Each bind passes the same listener, context and fragment, with the item at this
        // position.
        holder.bind(mDataset.get(position), listener, context, fragment);

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The item count follows the stored list's current size.
        return mDataset.size();
    }
}
