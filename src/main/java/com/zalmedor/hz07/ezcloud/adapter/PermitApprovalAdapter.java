/*
 * Lists permit requests in a RecyclerView and lets the user approve or reject each one from a
 * dialog. MyViewHolder.bind fills each row from a Permit and from lookup data it decodes out of
 * the "CompanyDetails" preferences. Tapping a row opens an action dialog whose detail fields fill
 * in asynchronously from the permit/history endpoint. Approve posts an encoded payload to
 * permit/edit and reject posts it to permit/delete. After the user acknowledges a success, the
 * fragment reloads its list with the three pembagian filters held on the adapter, a message for
 * the employee goes out through the hosting ApprovalActivity, and about three seconds later a log
 * entry is stored and a second message is sent. The context must be an ApprovalActivity, because
 * both messages go through a cast to it.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.ApprovalActivity;
import com.zalmedor.hz07.ezcloud.fragment.ApprovalPermitFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.zalmedor.hz07.ezcloud.object.Permit;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dmax.dialog.SpotsDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list being shown and the three pembagian filter values. The holders read those filters
 * back when they ask the fragment to reload. Every holder receives the same context, fragment and
 * adapter on each bind.
 */
public class PermitApprovalAdapter extends RecyclerView.Adapter<PermitApprovalAdapter.MyViewHolder> {
    /**
     * Read by position in onBindViewHolder and sized by getItemCount. The adapter keeps the
     * reference it was given, so changes made to that list appear only after the caller notifies
     * the adapter.
     */
    private List<Permit> mDataset;

    private final OnItemClickListener listener;
    /**
     * Passed to every holder on bind. The holders cast it to ApprovalActivity to send their
     * follow-up messages, so it must be that activity.
     */
    private Context context;
    /**
     * Passed to every holder, which calls generateFirstList and CallTouchRV on it after each reply
     * dialog.
     */
    private ApprovalPermitFragment fragment;

    /**
     * Current filter values, written by setFilter and read by index through getFilter. They start
     * as empty strings, the same values the holders pass on reload when they have no adapter.
     */
    public String temp_pembagian1 = "";
    public String temp_pembagian2 = "";
    public String temp_pembagian3 = "";

    /**
     * Callback type that the adapter stores and hands to bind together with each Permit.
     */
    public interface OnItemClickListener {
        void onItemClick(Permit item);
    }

    /**
     * Binds one Permit to a row and runs the approve and reject flow for it. bind must run before
     * any other method here. It sets the context, fragment, adapter, decoded preference data,
     * device id and progress dialog that the other methods read.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public MaterialRippleLayout ripple;
        public TextView permit_name;
        public TextView permit_kat;
        public TextView permit_date;
        public TextView permit_reason;
        public TextView permit_submit_date;
        public TextView permit_note;
        private TextView text_pembagian1;
        private TextView text_pembagian2;
        private TextView text_pembagian3;
        public ImageView img_employee;
        public RelativeLayout sml;
        public View dialog_action;
        /**
         * Type name written into the stored log text. It stays "-" until the row is tapped, when
         * the click handler sets it from the permit's type id.
         */
        public String jenis_izin = "-";
        /**
         * The next four fields hold decoded preference strings. The two lookup lists are parsed as
         * JSON arrays, and the user and company entries as JSON objects. All four are read again
         * on every bind.
         */
        public String dataJenisIzin;
        public String dataKatIzin;
        public String dataUser;
        public String dataCompany;
        /**
         * Device id that is passed with the company vkey into UtilHelper.encodeTransID for each
         * follow-up message.
         */
        public String android_id;
        public Context context;
        /**
         * Source of the filter values used when the list reloads. When it is null, the reload uses
         * three empty strings instead.
         */
        public PermitApprovalAdapter adapter;
        public ApprovalPermitFragment fragment;
        /**
         * Shown while an approve or reject request is in flight and dismissed on each completion
         * branch.
         */
        public AlertDialog progressDialog;

        /**
         * Looks up each view once, so later binds of a recycled holder reuse the same references.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.permit_card_view);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.sml);
            permit_name = (TextView) v.findViewById(R.id.permit_name);
            permit_kat = (TextView) v.findViewById(R.id.permit_kat);
            permit_date = (TextView) v.findViewById(R.id.permit_date);
            permit_reason = (TextView) v.findViewById(R.id.permit_reason);
            permit_submit_date = (TextView) v.findViewById(R.id.permit_submit_date);
            permit_note = (TextView) v.findViewById(R.id.permit_note);
            text_pembagian1 = (TextView) v.findViewById(R.id.txt_pembagian1);
            text_pembagian2 = (TextView) v.findViewById(R.id.txt_pembagian2);
            text_pembagian3 = (TextView) v.findViewById(R.id.txt_pembagian3);

            img_employee = (ImageView) v.findViewById(R.id.img_employee);
        }

        /**
         * Fills the row from dataPermit and installs the tap handler. Every value shown is set
         * again here, so the next bind of a recycled holder replaces the previous permit's data.
         * The one exception is the category label when no category matches.
         */
        public void bind(final Permit dataPermit, final OnItemClickListener listener, Context context, ApprovalPermitFragment fragment, PermitApprovalAdapter adapter) {
            this.context = context;
            this.fragment = fragment;
            this.adapter = adapter;

            // All lookup data comes from the private "CompanyDetails" preferences. Each value is
            // stored encoded and is passed through UtilHelper.decodeData before use.
            SharedPreferences companyDetail = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);

            // A missing key decodes the same fixed fallback string instead. If the decoded text is
            // not a JSON array, the parse further down fails and both the type and category labels
            // show "-".
            dataJenisIzin = UtilHelper.decodeData(companyDetail.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            dataKatIzin = UtilHelper.decodeData(companyDetail.getString("kategori_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            dataUser = UtilHelper.decodeData(companyDetail.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            dataCompany = UtilHelper.decodeData(companyDetail.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            // Read on each bind because it feeds encodeTransID in the messages sent after a
            // successful approve or reject.
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Must come after this.context is assigned above, because loadImageFromUrl builds its
            // Ion request from the holder's context field.
            loadImageFromUrl(dataPermit.getPhoto(), img_employee);

            // A new progress dialog is created on each bind and tied to the current context.
            // acceptPermit and deletePermit show and dismiss this one.
            progressDialog = new SpotsDialog(context, R.style.ProgressDialogSaveData);

            permit_name.setText(dataPermit.getFull_name());
            // Sets the single-date text first. The split further down overwrites it when izin_tgl
            // holds several comma-separated dates.
            permit_date.setText(context.getString(R.string.leave_date) + " : " + UtilHelper.getIndonesianDateString(dataPermit.getIzin_tgl()));
            permit_submit_date.setText(context.getString(R.string.submit_date) + " : " + UtilHelper.getIndonesianDateString(dataPermit.getIzin_tgl_pengajuan()));

            // A null or empty note still shows the label, with "-" as its value.
            if(dataPermit.getIzin_catatan() != null && !dataPermit.getIzin_catatan().isEmpty()) {
                permit_note.setText(context.getString(R.string.reason) + " : " +dataPermit.getIzin_catatan());
            } else {
                permit_note.setText(context.getString(R.string.reason) + " : -");
            }

            // Each pembagian label is shown only when its value is non-empty, and set to GONE
            // otherwise. This way a recycled row never keeps a label from an earlier permit.
            if (dataPermit.getPembagian1() != null && !dataPermit.getPembagian1().isEmpty()) {
                text_pembagian1.setVisibility(View.VISIBLE);
                text_pembagian1.setText(dataPermit.getPembagian1());
            } else {
                text_pembagian1.setVisibility(View.GONE);
            }
            if (dataPermit.getPembagian2() != null && !dataPermit.getPembagian2().isEmpty()) {
                text_pembagian2.setVisibility(View.VISIBLE);
                text_pembagian2.setText(dataPermit.getPembagian2());
            } else {
                text_pembagian2.setVisibility(View.GONE);
            }
            if (dataPermit.getPembagian3() != null && !dataPermit.getPembagian3().isEmpty()) {
                text_pembagian3.setVisibility(View.VISIBLE);
                text_pembagian3.setText(dataPermit.getPembagian3());
            } else {
                text_pembagian3.setVisibility(View.GONE);
            }

            // izin_tgl may hold several dates separated by commas. With more than one, the row
            // shows the first and last as a range: "A,B,C" gives the formatted "A" + " - " +
            // formatted "C". A single "A" keeps the text set above.
            String izin_tgl = dataPermit.getIzin_tgl();
            String[] separated = izin_tgl.split(",");
            if (separated.length > 1) {
                permit_date.setText(context.getString(R.string.leave_date) + " : " + UtilHelper.getIndonesianDateString(separated[0]) + " - " + UtilHelper.getIndonesianDateString(separated[separated.length - 1]));
            }

            try {
                // Both arrays are parsed before either label is set, so if either parse fails,
                // both labels show "-" in the catch.
                JSONArray datas = new JSONArray(dataJenisIzin);
                JSONArray dataKat = new JSONArray(dataKatIzin);
                // The type name comes from UtilHelper.getJenisIzinNanme, given the type id as a
                // string.
                permit_kat.setText(context.getString(R.string.type) + " : " + UtilHelper.getJenisIzinNanme(context, dataPermit.getIzin_jenis_id() + ""));

                Integer a;
                // Linear scan of the category list for the permit's kat_izin_id. There is no
                // break, so when ids repeat the last match wins. When nothing matches,
                // permit_reason keeps the text it already had.
                for (int j = 0; j < dataKat.length(); j++) {
                    a = dataKat.getJSONObject(j).getInt("kat_izin_id");
                    if (Integer.parseInt(dataPermit.getKat_izin_id()) == a) {
                        permit_reason.setText(context.getString(R.string.reason_category) + " : " + dataKat.getJSONObject(j).getString("kat_izin_nama"));
                    }
                }
            } catch (JSONException e) {
                permit_kat.setText(context.getString(R.string.type) + " : -");
                permit_reason.setText(context.getString(R.string.reason_category) + " : -");
                e.printStackTrace();
            }

            // Each tap inflates a fresh dialog view, starts the history request that fills it,
            // builds the request payload and shows the dialog straight away.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_action = View.inflate(context, R.layout.dialog_permit_action, null);
                    // getHistory only starts an asynchronous request, so the dialog below opens
                    // before its detail fields are filled. They appear when the reply arrives.
                    getHistory(context, dialog_action, dataPermit);

                    // This is the payload for both permit/edit and permit/delete. "izin_nama"
                    // takes the holder's jenis_izin field, set here from the permit's type id.
                    jenis_izin = UtilHelper.getJenisIzinNanme(context, dataPermit.getIzin_jenis_id() + "");
                    final JSONObject dataJSON = new JSONObject();
                    try {
                        // Values put with + "" are sent as strings, so a getter that returns null
                        // is sent as the text "null".
                        dataJSON.put("account_id", dataPermit.getAccount_id() + "");
                        dataJSON.put("pegawai_id", dataPermit.getPegawai_id() + "");
                        dataJSON.put("name", dataPermit.getFull_name() + "");
                        dataJSON.put("pin", dataPermit.getEmp_pin() + "");
                        dataJSON.put("izin_urutan", dataPermit.getIzin_urutan() + "");
                        dataJSON.put("izin_nama", jenis_izin);
                        // The submit date goes through UtilHelper.getDateOnly. izin_tgl is sent as
                        // stored, including any comma-separated list of dates.
                        dataJSON.put("izin_tgl_pengajuan", UtilHelper.getDateOnly(dataPermit.getIzin_tgl_pengajuan()) + "");
                        dataJSON.put("izin_tgl", dataPermit.getIzin_tgl() + "");
                        dataJSON.put("izin_jenis_id", dataPermit.getIzin_jenis_id() + "");
                        dataJSON.put("izin_status", dataPermit.getIzin_status() + "");
                        dataJSON.put("trans_id", dataPermit.getTrans_id() + "");

                        Log.d("Data JSON Permit",dataJSON.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The title reuses the row's displayed name. The positive, negative and
                    // neutral buttons map to approve, reject and cancel, and the same dataJSON
                    // goes to whichever request is chosen.
                    new MaterialDialog.Builder(context)
                            .title(permit_name.getText().toString())
                            .customView(dialog_action, false)
                            .cancelable(true)
                            .positiveText(R.string.approve)
                            .negativeText(R.string.reject)
                            .neutralText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Approve: posts the payload to permit/edit.
                                    acceptPermit(dataJSON, dataPermit);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Reject: posts the same payload to permit/delete.
                                    deletePermit(dataJSON, dataPermit);
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // Cancel closes the dialog without sending anything. The
                                    // history request may still complete and fill the now-hidden
                                    // view.
                                    materialDialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * Loads the employee photo from UtilHelper.getUrlImage() + "employee/150_" + photo. For
         * example, photo "x.jpg" gives the base URL followed by "employee/150_x.jpg". ic_person is
         * shown while loading and whenever the load fails.
         */
        void loadImageFromUrl(String photo, ImageView imageView){
            Ion.with(context)
                    .load(UtilHelper.getUrlImage() + "employee/150_" + photo)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .intoImageView(imageView);
        }

        /**
         * Posts the encoded payload to permit/edit and routes the reply. A transport error or an
         * unreadable reply shows failed_accept_permit. success true shows the success dialog, and
         * success false picks its message from "code". Every path ends in a dialog whose OK
         * reloads the fragment's list.
         */
        void acceptPermit(JSONObject dataJSON, Permit item) {
            // Shown before the request starts and dismissed on each branch of the callback below.
            progressDialog.show();

            Log.d("Data Permit", dataJSON.toString());
            // The body is the payload's JSON text passed through UtilHelper.encodeData and sent as
            // a plain string.
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "permit/edit")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A non-null e means the request itself failed. That case is handled
                            // in the else branch at the end.
                            if(e == null){
                                progressDialog.dismiss();
                                Log.d("result acc", result);
                                try {
                                    // A reply without "success", or a failure reply without
                                    // "code", throws JSONException and lands in the catch that
                                    // shows failed_accept_permit.
                                    final JSONObject obj = new JSONObject(result);
                                    if(obj.getBoolean("success")){
                                        progressDialog.dismiss();
                                        // Not cancelable, so the follow-up work in onPositive runs
                                        // only when OK is pressed. Back or an outside touch cannot
                                        // close the dialog and skip that work.
                                        new MaterialDialog.Builder(context).content(context.getString(R.string.success_accept_permit)).cancelable(false).positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // Reloads with the adapter's current filters, or
                                                        // with three empty strings when no adapter was
                                                        // passed to bind.
                                                        if (adapter == null){
                                                            fragment.generateFirstList("", "", "");
                                                            Log.d("Refresh Ksoong", "Ya");
                                                        }else{
                                                            fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                            Log.d("Refresh Filter", "Ya");
                                                        }

                                                        // Called after the reload request, on the same
                                                        // fragment.
                                                        fragment.CallTouchRV();

                                                        try {
                                                            // Builds the message for the employee. trans_id is
                                                            // built from the company vkey and the device id,
                                                            // from_id is the stored user's user_id, and to_id is
                                                            // the permit's emp_id. data is the whole Permit
                                                            // serialised by Gson, and respon is "1" here, where
                                                            // deletePermit sends "2".
                                                            JSONObject companyJSON = new JSONObject(dataCompany);
                                                            Integer user_id = new JSONObject(dataUser).getInt("user_id");

                                                            JSONObject dataJSON = new JSONObject();
                                                            dataJSON.put("trans_id", UtilHelper.encodeTransID(companyJSON.getString("vkey"), android_id));
                                                            dataJSON.put("from", "ADM");
                                                            dataJSON.put("from_id", user_id + "");
                                                            dataJSON.put("to", "EMP");
                                                            dataJSON.put("to_id", item.getEmp_id());
                                                            dataJSON.put("cmd_type", "C2");
                                                            dataJSON.put("data", new Gson().toJson(item));
                                                            dataJSON.put("respon", "1");
                                                            dataJSON.put("created_at", UtilHelper.getDateTime());

                                                            ((ApprovalActivity) context).sendRespon(dataJSON);
                                                        } catch (JSONException e) {
                                                            // If the stored company or user text fails to parse,
                                                            // this message is skipped. The delayed log step
                                                            // below is still scheduled.
                                                            e.printStackTrace();
                                                        }

                                                        // Runs 3000 ms later on the looper of the thread
                                                        // that created the Handler, which here is the thread
                                                        // handling the click.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    SharedPreferences companyDetail = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = companyDetail.edit();
                                                                    // Reads the current log object from preferences.
                                                                    // With no stored "log_admin", the "{}" default has
                                                                    // no "log_approval" array, so getJSONArray throws.
                                                                    // In that case neither the log entry nor the second
                                                                    // message is written.
                                                                    JSONObject logAdminJSON = new JSONObject(companyDetail.getString("log_admin", "{}"));
                                                                    // The user object is decoded from preferences again
                                                                    // here, not taken from the dataUser field.
                                                                    JSONObject user = new JSONObject(UtilHelper.decodeData(companyDetail.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));

                                                                    // getJSONArray returns the array held inside
                                                                    // logAdminJSON. The put below therefore changes
                                                                    // logAdminJSON itself, and the whole object is
                                                                    // written back.
                                                                    JSONArray logApprovalJSON = logAdminJSON.getJSONArray("log_approval");

                                                                    LogAdmin log = new LogAdmin();
                                                                    log.setType("Approval");
                                                                    log.setAdmin_name(user.getString("name"));
                                                                    // jenis_izin is the holder field set by the click
                                                                    // handler. "pin" is read from acceptPermit's
                                                                    // dataJSON parameter, because the local dataJSON
                                                                    // declared further down is not yet in scope at this
                                                                    // line.
                                                                    log.setAction(context.getString(R.string.approve_leave) + " <font color='black'>" + jenis_izin + "</font> " + context.getString(R.string.and_pin) + " " + dataJSON.getString("pin"));
                                                                    log.setDatetime(UtilHelper.getDateTime());
                                                                    // The entry is stored in the array as a Gson JSON
                                                                    // string, not as a nested object.
                                                                    logApprovalJSON.put(new Gson().toJson(log));

                                                                    editor.putString("log_admin", logAdminJSON.toString());
                                                                    // apply commits to memory at once and writes to disk
                                                                    // in the background.
                                                                    editor.apply();

                                                                    JSONObject companyJSON = new JSONObject(dataCompany);
                                                                    Integer user_id = user.getInt("user_id");

                                                                    // Second message: from_id is the same user, it goes
                                                                    // to "SYS" with to_id "0" and cmd_type "C6", data is
                                                                    // the same log entry, and respon is "0".
                                                                    JSONObject dataJSON = new JSONObject();
                                                                    dataJSON.put("trans_id", UtilHelper.encodeTransID(companyJSON.getString("vkey"), android_id));
                                                                    dataJSON.put("from", "ADM");
                                                                    dataJSON.put("from_id", user_id + "");
                                                                    dataJSON.put("to", "SYS");
                                                                    dataJSON.put("to_id", "0");
                                                                    dataJSON.put("cmd_type", "C6");
                                                                    dataJSON.put("data", "" + new Gson().toJson(log));
                                                                    dataJSON.put("respon", "0");
                                                                    dataJSON.put("created_at", UtilHelper.getDateTime());

                                                                    ((ApprovalActivity)context).sendRespon(dataJSON);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }, 3000);
                                                    }
                                                }).show();
                                    }else{
                                        progressDialog.dismiss();
                                        // code 0 shows leave_not_found, code 1 shows
                                        // duplicate_leave, and any other code shows
                                        // data_leave_not_valid. All three then reload the list on
                                        // OK.
                                        if(obj.getInt("code") == 0){
                                            new MaterialDialog.Builder(context).content(R.string.leave_not_found).positiveText("Ok")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                            if (adapter == null){
                                                                fragment.generateFirstList("", "", "");
                                                            }else{
                                                                fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                            }
                                                        }
                                                    }).show();
                                        }else if(obj.getInt("code") == 1){
                                            new MaterialDialog.Builder(context).content(R.string.duplicate_leave).positiveText("Ok")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                            if (adapter == null){
                                                                fragment.generateFirstList("", "", "");
                                                            }else{
                                                                fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                            }
                                                        }
                                                    }).show();
                                        }else{
                                            new MaterialDialog.Builder(context).content(R.string.data_leave_not_valid).positiveText("Ok")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                            if (adapter == null){
                                                                fragment.generateFirstList("", "", "");
                                                            }else{
                                                                fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                            }
                                                        }
                                                    }).show();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    // Reached when the reply is not JSON or lacks a key read
                                    // above. It shows the same failure dialog as a transport
                                    // error.
                                    progressDialog.dismiss();
                                    new MaterialDialog.Builder(context).content(context.getString(R.string.failed_accept_permit)).positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    if (adapter == null){
                                                        fragment.generateFirstList("", "", "");
                                                    }else{
                                                        fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                    }
                                                }
                                            }).show();
                                    e1.printStackTrace();
                                }
                            }else{
                                // Transport failure: no reply was parsed. The user sees
                                // failed_accept_permit, and OK still reloads the list.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(context).content(context.getString(R.string.failed_accept_permit)).positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                if (adapter == null){
                                                    fragment.generateFirstList("", "", "");
                                                }else{
                                                    fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                }
                                            }
                                        }).show();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Follows the same route as acceptPermit but posts to permit/delete. It sends respon "2"
         * to the employee and logs with reject_leave. Unlike approval, a success false reply does
         * not look at "code" and always shows failed_reject_permit.
         */
        void deletePermit(final JSONObject dataJSON, final Permit dataPermit) {
            // Shown before the request starts and dismissed on each branch of the callback below.
            progressDialog.show();

            Log.d("delete permit", dataJSON.toString());
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "permit/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A non-null e means the request failed before any reply arrived. That
                            // case is handled in the else branch at the end.
                            if(e == null){
                                progressDialog.dismiss();
                                Log.d("delete result", result);
                                try {
                                    // A reply without "success" throws JSONException and is
                                    // handled by the catch below.
                                    JSONObject obj = new JSONObject(result);
                                    if(obj.getBoolean("success")){
                                        progressDialog.dismiss();
                                        // Not cancelable, so the employee message and log steps in
                                        // onPositive run only after OK is pressed.
                                        new MaterialDialog.Builder(context).content(context.getString(R.string.success_reject_permit)).cancelable(false).positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        if (adapter == null){
                                                            fragment.generateFirstList("", "", "");
                                                        }else{
                                                            fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                        }

                                                        fragment.CallTouchRV();

                                                        try {
                                                            // Same employee message as on approval, except
                                                            // respon is "2". A parse failure skips only this
                                                            // message.
                                                            JSONObject companyJSON = new JSONObject(dataCompany);
                                                            Integer user_id = new JSONObject(dataUser).getInt("user_id");

                                                            JSONObject dataJSON = new JSONObject();
                                                            dataJSON.put("trans_id", UtilHelper.encodeTransID(companyJSON.getString("vkey"), android_id));
                                                            dataJSON.put("from", "ADM");
                                                            dataJSON.put("from_id", user_id + "");
                                                            dataJSON.put("to", "EMP");
                                                            dataJSON.put("to_id", dataPermit.getEmp_id());
                                                            dataJSON.put("cmd_type", "C2");
                                                            dataJSON.put("data", new Gson().toJson(dataPermit));
                                                            dataJSON.put("respon", "2");
                                                            dataJSON.put("created_at", UtilHelper.getDateTime());

                                                            ((ApprovalActivity) context).sendRespon(dataJSON);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Runs 3000 ms later on the looper of the thread
                                                        // that created the Handler.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    SharedPreferences companyDetail = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = companyDetail.edit();
                                                                    // With no "log_approval" array in the stored log,
                                                                    // getJSONArray throws. The entry and the second
                                                                    // message are then both skipped.
                                                                    JSONObject logAdminJSON = new JSONObject(companyDetail.getString("log_admin", "{}"));
                                                                    JSONObject user = new JSONObject(UtilHelper.decodeData(companyDetail.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));

                                                                    // This array belongs to logAdminJSON, so appending
                                                                    // to it updates the object that is written back
                                                                    // below.
                                                                    JSONArray logApprovalJSON = logAdminJSON.getJSONArray("log_approval");

                                                                    LogAdmin log = new LogAdmin();
                                                                    log.setType("Approval");
                                                                    log.setAdmin_name(user.getString("name"));
                                                                    // "pin" comes from deletePermit's final dataJSON
                                                                    // parameter. The local dataJSON declared below is
                                                                    // not in scope yet at this line.
                                                                    log.setAction(context.getString(R.string.reject_leave) + " <font color='black'>" + jenis_izin + "</font> " + context.getString(R.string.and_pin) + " " + dataJSON.getString("pin"));
                                                                    log.setDatetime(UtilHelper.getDateTime());
                                                                    // The entry is appended as a Gson JSON string.
                                                                    logApprovalJSON.put(new Gson().toJson(log));

                                                                    editor.putString("log_admin", logAdminJSON.toString());
                                                                    editor.apply();

                                                                    JSONObject companyJSON = new JSONObject(dataCompany);
                                                                    Integer user_id = user.getInt("user_id");

                                                                    // Second message to "SYS" with cmd_type "C6" and
                                                                    // respon "0", carrying the same log entry as data.
                                                                    JSONObject dataJSON = new JSONObject();
                                                                    dataJSON.put("trans_id", UtilHelper.encodeTransID(companyJSON.getString("vkey"), android_id));
                                                                    dataJSON.put("from", "ADM");
                                                                    dataJSON.put("from_id", user_id + "");
                                                                    dataJSON.put("to", "SYS");
                                                                    dataJSON.put("to_id", "0");
                                                                    dataJSON.put("cmd_type", "C6");
                                                                    dataJSON.put("data", "" + new Gson().toJson(log));
                                                                    dataJSON.put("respon", "0");
                                                                    dataJSON.put("created_at", UtilHelper.getDateTime());

                                                                    ((ApprovalActivity)context).sendRespon(dataJSON);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }, 3000);
                                                    }
                                                }).show();
                                    }else{
                                        // Any success false reply shows failed_reject_permit,
                                        // whatever code is returned.
                                        progressDialog.dismiss();
                                        new MaterialDialog.Builder(context).content(context.getString(R.string.failed_reject_permit)).positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        if (adapter == null){
                                                            fragment.generateFirstList("", "", "");
                                                            Log.d("Refresh Ksoong", "Ya");
                                                        }else{
                                                            fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                            Log.d("Refresh Filter", "Ya");
                                                        }
                                                    }
                                                }).show();
                                    }
                                } catch (JSONException e1) {
                                    // A reply that does not parse, or lacks "success", shows the
                                    // same failure dialog.
                                    progressDialog.dismiss();
                                    new MaterialDialog.Builder(context).content(context.getString(R.string.failed_reject_permit)).positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    if (adapter == null){
                                                        fragment.generateFirstList("", "", "");
                                                        Log.d("Refresh Ksoong", "Ya");
                                                    }else{
                                                        fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                        Log.d("Refresh Filter", "Ya");
                                                    }
                                                }
                                            }).show();
                                    e1.printStackTrace();
                                }
                            }else{
                                // Transport failure: shows failed_reject_permit, and OK still
                                // reloads the list.
                                progressDialog.dismiss();
                                new MaterialDialog.Builder(context).content(context.getString(R.string.failed_reject_permit)).positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                if (adapter == null){
                                                    fragment.generateFirstList("", "", "");
                                                    Log.d("Refresh Ksoong", "Ya");
                                                }else{
                                                    fragment.generateFirstList(adapter.getFilter(0), adapter.getFilter(1), adapter.getFilter(2));
                                                    Log.d("Refresh Filter", "Ya");
                                                }
                                            }
                                        }).show();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Fills the read-only fields and the count table of dialogAction. It posts a payload to
         * permit/history and writes the views when the reply arrives. The permit's own fields are
         * written only after the reply parses as a JSON object, so a failed or unreadable reply
         * leaves the whole dialog blank.
         */
        void getHistory(final Context context, View dialogAction, final Permit item){
            final JSONObject dataJSON = new JSONObject();
            final TextInputLayout layout_scan_time = (TextInputLayout) dialogAction.findViewById(R.id.layout_scan_time);
            final TextInputEditText pin = (TextInputEditText) dialogAction.findViewById(R.id.pin);
            final TextInputEditText tgl_izin = (TextInputEditText) dialogAction.findViewById(R.id.tgl_izin);
            final TextInputEditText jenis_izin = (TextInputEditText) dialogAction.findViewById(R.id.jenis_izin);
            final TextInputEditText alasan_izin = (TextInputEditText) dialogAction.findViewById(R.id.alasan_izin);
            final TextInputEditText scan_time = (TextInputEditText) dialogAction.findViewById(R.id.scan_time);
            final TextInputEditText catatan_izin = (TextInputEditText) dialogAction.findViewById(R.id.catatan_izin);
            final TextView total_this_month = (TextView) dialogAction.findViewById(R.id.total_this_month);
            final TextView total_last_month = (TextView) dialogAction.findViewById(R.id.total_last_month);
            final TextView total_this_year = (TextView) dialogAction.findViewById(R.id.total_this_year);
            final TextView total_last_year = (TextView) dialogAction.findViewById(R.id.total_last_year);
            final TextView this_month_sejenis = (TextView) dialogAction.findViewById(R.id.this_month_sejenis);
            final TextView last_month_sejenis = (TextView) dialogAction.findViewById(R.id.last_month_sejenis);
            final TextView this_year_sejenis = (TextView) dialogAction.findViewById(R.id.this_year_sejenis);
            final TextView last_year_sejenis = (TextView) dialogAction.findViewById(R.id.last_year_sejenis);
            final TableRow tableRow5 = (TableRow) dialogAction.findViewById(R.id.tableRow5);

            // This payload is a subset of the approve and reject payload, without name, pin,
            // izin_nama or trans_id. Values are sent as strings.
            try {
                dataJSON.put("account_id", item.getAccount_id() + "");
                dataJSON.put("pegawai_id", item.getPegawai_id() + "");
                dataJSON.put("izin_urutan", item.getIzin_urutan() + "");
                dataJSON.put("izin_tgl_pengajuan", UtilHelper.getDateOnly(item.getIzin_tgl_pengajuan()) + "");
                dataJSON.put("izin_tgl", item.getIzin_tgl() + "");
                dataJSON.put("izin_jenis_id", item.getIzin_jenis_id() + "");
                dataJSON.put("izin_status", item.getIzin_status() + "");
                System.out.println("Data JSON Permit : "+dataJSON.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is encoded with UtilHelper.encodeData, the same as for the approve and
            // reject requests.
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "permit/history")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // On a transport error the failure is only logged, and every field
                            // stays empty.
                            if(e == null) {
                                System.out.println(result);
                                try {
                                    // Everything below depends on this parse. Text that is not a
                                    // JSON object throws, and the catch at the end skips all the
                                    // filling.
                                    JSONObject obj = new JSONObject(result);

                                    // Each detail field is filled, disabled so it cannot be
                                    // edited, and given black text.
                                    pin.setText(item.getEmp_pin());
                                    pin.setEnabled(false);
                                    pin.setTextColor(Color.parseColor("#000000"));

                                    // First set to the raw izin_tgl, then replaced by the
                                    // formatted date and, for several dates, by the first-to-last
                                    // range.
                                    tgl_izin.setText(item.getIzin_tgl());
                                    tgl_izin.setEnabled(false);
                                    tgl_izin.setTextColor(Color.parseColor("#000000"));
                                    tgl_izin.setText(UtilHelper.getIndonesianDateString(item.getIzin_tgl()));

                                    String tes = item.getIzin_tgl();
                                    String[] separated = tes.split(",");
                                    if(separated.length > 1) {
                                        tgl_izin.setText(UtilHelper.getIndonesianDateString(separated[0]) + " - " + UtilHelper.getIndonesianDateString(separated[separated.length - 1]));
                                    }

                                    // The numeric type id decides whether the scan time row is
                                    // shown and which value it holds.
                                    Integer jenis_izin_id = Integer.parseInt(item.getIzin_jenis_id());

                                    // Type 60 shows izin_tinggal_t1 and izin_tinggal_t2 joined by
                                    // " - ".
                                    if (jenis_izin_id == 60) {
                                        layout_scan_time.setVisibility(View.VISIBLE);
                                        scan_time.setText(item.getIzin_tinggal_t1() + " - " + item.getIzin_tinggal_t2());
                                        scan_time.setEnabled(false);
                                        scan_time.setTextColor(Color.parseColor("#000000"));
                                    } else if (jenis_izin_id == 100 || jenis_izin_id == 101 || jenis_izin_id == 102 || jenis_izin_id == 103 || jenis_izin_id == 104 || jenis_izin_id == 105) {
                                        layout_scan_time.setVisibility(View.VISIBLE);
                                        scan_time.setText(item.getIzin_noscan_time());
                                        try {
                                            JSONObject dataIzin = new JSONObject(item.getData());
                                            scan_time.setText(dataIzin.getString("izin_noscan_time"));
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        scan_time.setEnabled(false);
                                        scan_time.setTextColor(Color.parseColor("#000000"));
                                    } else {
                                        // Any other type hides the scan time row.
                                        layout_scan_time.setVisibility(View.GONE);
                                    }

                                    JSONArray datas = new JSONArray(dataJenisIzin);
                                    JSONArray dataKat = new JSONArray(dataKatIzin);
                                    // jenis_izin here is the local EditText found above, which
                                    // shadows the holder field of the same name. The holder field
                                    // is not changed.
                                    jenis_izin.setText(UtilHelper.getJenisIzinNanme(context, item.getIzin_jenis_id() + ""));
                                    jenis_izin.setEnabled(false);
                                    jenis_izin.setTextColor(Color.parseColor("#000000"));

                                    Integer a;
                                    // Same scan as in bind. alasan_izin is filled and disabled
                                    // only when a category id matches, with the last match
                                    // winning.
                                    for (int j = 0; j < dataKat.length(); j++) {
                                        a = dataKat.getJSONObject(j).getInt("kat_izin_id");
                                        if (Integer.parseInt(item.getKat_izin_id()) == a) {
                                            alasan_izin.setText(dataKat.getJSONObject(j).getString("kat_izin_nama"));
                                            alasan_izin.setEnabled(false);
                                            alasan_izin.setTextColor(Color.parseColor("#000000"));
                                        }
                                    }

                                    catatan_izin.setText(item.getIzin_catatan());
                                    catatan_izin.setEnabled(false);
                                    catatan_izin.setTextColor(Color.parseColor("#000000"));

                                    // isNull is true both for a missing key and for a JSON null,
                                    // and either case shows "N/A". For example, a reply holding
                                    // only total_this_month 4 shows 4 there and "N/A" in the other
                                    // seven fields.
                                    String total_this_month_text = (!obj.isNull("total_this_month") ? obj.getString("total_this_month") : "N/A");
                                    String total_last_month_text = (!obj.isNull("total_last_month") ? obj.getString("total_last_month") : "N/A");
                                    String total_this_year_text = (!obj.isNull("total_this_year") ? obj.getString("total_this_year") : "N/A");
                                    String total_last_year_text = (!obj.isNull("total_last_year") ? obj.getString("total_last_year") : "N/A");
                                    String this_month_text = (!obj.isNull("this_month") ? obj.getString("this_month") : "N/A");
                                    String last_month_text = (!obj.isNull("last_month") ? obj.getString("last_month") : "N/A");
                                    String this_year_text = (!obj.isNull("this_year") ? obj.getString("this_year") : "N/A");
                                    String last_year_text = (!obj.isNull("last_year") ? obj.getString("last_year") : "N/A");

                                    total_this_month.setText(total_this_month_text);
                                    total_last_month.setText(total_last_month_text);
                                    total_this_year.setText(total_this_year_text);
                                    total_last_year.setText(total_last_year_text);
                                    this_month_sejenis.setText(this_month_text);
                                    last_month_sejenis.setText(last_month_text);
                                    this_year_sejenis.setText(this_year_text);
                                    last_year_sejenis.setText(last_year_text);

                                    // The row is shown only when last_year is present and not the
                                    // string "0". For example, "0" hides it and "3" shows it.
                                    if (!obj.isNull("last_year") && !obj.getString("last_year").equals("0")) {
                                        tableRow5.setVisibility(View.VISIBLE);
                                    } else {
                                        tableRow5.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e1) {
                                    // A JSONException stops the filling at that point. Fields
                                    // already set keep their values.
                                    e1.printStackTrace();
                                }
                            }else{
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Stores the caller's list, listener, context and fragment as given. The context must be an
     * ApprovalActivity for the follow-up messages to work.
     */
    public PermitApprovalAdapter(List<Permit> datas, OnItemClickListener listener, Context context, ApprovalPermitFragment fragment) {
        this.mDataset = datas;
        this.listener = listener;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Inflates list_permit_rev against the parent so its layout params apply. attachToRoot is
     * false because RecyclerView attaches the view itself.
     */
    @Override
    public PermitApprovalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_permit_rev, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Passes this adapter as the holder's adapter, so reloads started from a bound row use the
        // filters stored here.
        holder.bind(mDataset.get(position), listener, context, fragment, this);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Replaces all three filter values at once. The holders read them only when a reply dialog's
     * OK is pressed, so the next reload uses whatever was set last.
     */
    public void setFilter(String pembagian1, String pembagian2, String pembagian3){
        temp_pembagian1 = pembagian1;
        temp_pembagian2 = pembagian2;
        temp_pembagian3 = pembagian3;
    }

    /**
     * Index 0, 1 and 2 return pembagian1, 2 and 3, and any other index returns "". A null input
     * throws, because the switch unboxes the Integer.
     */
    public String getFilter(Integer input){
        String result = "";
        switch (input){
            case 0:
                result = temp_pembagian1;
                break;
            case 1:
                result = temp_pembagian2;
                break;
            case 2:
                result = temp_pembagian3;
                break;
        }

        return result;
    }
}
