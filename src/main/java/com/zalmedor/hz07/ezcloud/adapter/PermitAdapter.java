/*
 * Shows a list of employee permit requests as cards and lets the user view, approve or delete each
 * one against a remote server. The adapter passes each Permit, the shared context and the owning
 * DayList to MyViewHolder.bind. bind reads the permit category list from the "CompanyDetails"
 * shared preferences, fills the card's views and attaches the click handlers. Approve and delete
 * send an encoded JSON body built from the permit's key fields to the server's permit/edit or
 * permit/delete path, with a progress dialog on screen until the reply arrives. When the user
 * closes the result dialog, the DayList is told to reload. Tapping a card opens a detail dialog
 * whose read-only fields and past-permit counts are filled when the permit/history reply arrives.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Permit;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-row state of its own: the list, listener, context and DayList given to the
 * constructor are handed unchanged to every holder on each bind.
 */
public class PermitAdapter extends RecyclerView.Adapter<PermitAdapter.MyViewHolder> {

    /**
     * Callback type for a chosen permit; the adapter keeps one instance and passes it to every
     * bind call.
     */
    public interface OnItemClickListener {
        void onItemClick(Permit item);
    }

    /** The day list that owns the rows (yesterday, today or tomorrow), reloaded with its own filter. */
    public interface DayList {
        /**
         * Called after the user closes the result dialog of an approve or delete, whether the
         * server reported success or failure.
         */
        void reload();
        /**
         * Called only after a successful approve or delete, and only after reload has been called.
         */
        void CallTouchRV();
    }

    /**
     * Assigned the caller's own list, not a copy, so getItemCount and onBindViewHolder read
     * whatever that list holds at the time.
     */
    private List<Permit> mDataset;
    private final OnItemClickListener listener;
    private Context context;
    private DayList fragment;

    /**
     * None of the arguments are checked; a null context or DayList fails only later, when a row is
     * bound or a server reply arrives.
     */
    public PermitAdapter(List<Permit> items, OnItemClickListener listener, Context ctx, DayList frg) {
        this.mDataset = items;
        this.listener = listener;
        this.context = ctx;
        this.fragment = frg;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row view itself; the parent
        // is still used to resolve the layout parameters of list_permit.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_permit, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Runs each time a holder is reused for another position, so bind must reset every view
        // and listener that depends on the permit. Without that, a recycled card would keep the
        // previous row's values and buttons.
        holder.bind(mDataset.get(position), listener, context, fragment);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * View references are looked up once in the constructor. The remaining public fields (context,
     * fragment, dataJenisIzin, dataKatIzin, progressDialog, dialog_action) are overwritten on
     * every bind or tap. The asynchronous callbacks read whatever those fields hold when they run.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView permit_pin;
        public TextView permit_name;
        public TextView permit_kat;
        public TextView permit_date;
        public TextView permit_reason;
        public TextView permit_approved_by;
        public TextView txt_from;

        private TextView text_pembagian1;
        private TextView text_pembagian2;
        private TextView text_pembagian3;

        public ImageView img_approved;
        public ImageView img_employee;
        public ImageButton permit_btn_check;
        public ImageButton permit_btn_del;
        public CardView mCardView;
        /**
         * Decoded text of the stored permit-type list, refreshed on every bind and parsed again by
         * getHistory.
         */
        public String dataJenisIzin;
        /**
         * Decoded text of the stored category list. bind and getHistory parse it as a JSON array
         * of objects with kat_izin_id and kat_izin_nama to turn a permit's category id into a
         * name.
         */
        public String dataKatIzin;
        public FlexboxLayout flexbox;

        public String dataCompany;
        /**
         * A new progress dialog is made on every bind. acceptPermit and deletePermit show this
         * instance and dismiss it in every branch of their server callbacks.
         */
        public AlertDialog progressDialog;
        public Context context;
        public MaterialRippleLayout ripple;
        public String android_id;
        public String dataUser;
        /**
         * Replaced with a freshly inflated view on every card tap, so each detail dialog starts
         * from an empty layout.
         */
        public View dialog_action;

        public DayList fragment;

        /**
         * findViewById runs only here, once per holder, and never again when the holder is
         * recycled; bind only sets values on these views.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.permit_card_view);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.smContentView);
            flexbox = v.findViewById(R.id.flexbox);

            permit_pin = (TextView) v.findViewById(R.id.permit_pin);
            permit_name = (TextView) v.findViewById(R.id.permit_name);
            permit_kat = (TextView) v.findViewById(R.id.permit_kat);
            permit_date = (TextView) v.findViewById(R.id.permit_date);
            permit_reason = (TextView) v.findViewById(R.id.permit_reason);
            permit_approved_by = (TextView) v.findViewById(R.id.permit_approved_by);
            txt_from = (TextView) v.findViewById(R.id.txt_from);

            text_pembagian1 = (TextView) v.findViewById(R.id.txt_pembagian1);
            text_pembagian2 = (TextView) v.findViewById(R.id.txt_pembagian2);
            text_pembagian3 = (TextView) v.findViewById(R.id.txt_pembagian3);

            img_approved = (ImageView) v.findViewById(R.id.img_approved);
            img_employee = (ImageView) v.findViewById(R.id.img_employee);
            permit_btn_check = (ImageButton) v.findViewById(R.id.permit_btn_check);
            permit_btn_del = (ImageButton) v.findViewById(R.id.permit_btn_del);
        }

        /**
         * The listeners attached here capture dataPermit, so each button acts on the permit most
         * recently bound to this holder.
         */
        public void bind(Permit dataPermit,
                         final OnItemClickListener listener,
                         final Context context,
                         final DayList fragment
        ){
            this.context = context;
            this.fragment = fragment;

            // Both lists are read from the app-private "CompanyDetails" preferences on every bind,
            // so a change stored there shows on the next bind without restarting the adapter.
            SharedPreferences shp = this.context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
            // UtilHelper.decodeData turns the stored text back into JSON text. If a key is
            // missing, the fixed default literal is decoded instead. When the result is not a JSON
            // array, the parse below fails and the card shows "-" for both type and reason.
            dataJenisIzin = UtilHelper.decodeData(shp.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            dataKatIzin = UtilHelper.decodeData(shp.getString("kategori_izin","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

            // Starts an asynchronous image load; the card's other fields are filled without
            // waiting for it.
            loadImageFromUrl(dataPermit.getPhoto(), img_employee);

            // equals is called on the value, so getCalculate_status must not be null. "0" picks
            // the not-used icon and any other value, such as "1", picks the used icon.
            if (dataPermit.getCalculate_status().equals("0")) {
                img_approved.setImageResource(R.drawable.ic_approved_not_used);
            } else {
                img_approved.setImageResource(R.drawable.ic_approved_used);
            }

            // Only the exact string "1" gives the " : APK" suffix; any other value gives " :
            // Personnel". getApproval_from must not be null for equals to run.
            if (dataPermit.getApproval_from().equals("1")) {
                txt_from.setText(context.getString(R.string.from) + " : APK");
            } else {
                txt_from.setText(context.getString(R.string.from) + " : Personnel");
            }

            // Each of the three division labels is shown only when its name is non-null and
            // non-empty. Otherwise it is set to GONE, which also clears any visibility left over
            // from a recycled row.
            if (dataPermit.getPembagian1_nama() != null && !dataPermit.getPembagian1_nama().isEmpty()) {
                text_pembagian1.setText(dataPermit.getPembagian1_nama());
                text_pembagian1.setVisibility(View.VISIBLE);
            } else {
                text_pembagian1.setVisibility(View.GONE);
            }

            if (dataPermit.getPembagian2_nama() != null && !dataPermit.getPembagian2_nama().isEmpty()) {
                text_pembagian2.setText(dataPermit.getPembagian2_nama());
                text_pembagian2.setVisibility(View.VISIBLE);
            } else {
                text_pembagian2.setVisibility(View.GONE);
            }

            if (dataPermit.getPembagian3_nama() != null && !dataPermit.getPembagian3_nama().isEmpty()) {
                text_pembagian3.setText(dataPermit.getPembagian3_nama());
                text_pembagian3.setVisibility(View.VISIBLE);
            } else {
                text_pembagian3.setVisibility(View.GONE);
            }

            // The flexbox is hidden when all three names are null, or when each one is null or
            // empty. For example, names "", null, "" fail the first test because not all are null,
            // then pass the second, so the box is hidden. Names null, "Sales", null make the box
            // visible.
            if (dataPermit.getPembagian1_nama() == null && dataPermit.getPembagian2_nama() == null && dataPermit.getPembagian3_nama() == null) {
                flexbox.setVisibility(View.GONE);
            } else {
                if ((dataPermit.getPembagian1_nama() == null || dataPermit.getPembagian1_nama().isEmpty())
                        && (dataPermit.getPembagian2_nama() == null || dataPermit.getPembagian2_nama().isEmpty())
                        && (dataPermit.getPembagian3_nama() == null || dataPermit.getPembagian3_nama().isEmpty())) {
                    flexbox.setVisibility(View.GONE);
                } else {
                    flexbox.setVisibility(View.VISIBLE);
                }
            }

            // Created per bind with the ProgressDialogSaveData style; nothing shows it until an
            // approve or delete request starts.
            progressDialog = new SpotsDialog(context, R.style.ProgressDialogSaveData);
            permit_pin.setText("PIN : " + dataPermit.getEmp_pin());
            // The PIN text is set but kept hidden on the card; the detail dialog shows the PIN in
            // its own field.
            permit_pin.setVisibility(View.GONE);
            permit_name.setText(dataPermit.getFull_name());
            // The raw getIzin_tgl value is formatted by UtilHelper.getIndonesianDateString. The
            // detail dialog also handles comma-separated ranges, but this line formats the value
            // as a whole.
            permit_date.setText(context.getString(R.string.leave_date) + " : " +  UtilHelper.getIndonesianDateString(dataPermit.getIzin_tgl()));

            try {
                // Both stored lists must parse as JSON arrays. If either fails, control jumps to
                // the catch below and the card shows "-" for type and reason.
                JSONArray arrayJenis = new JSONArray(dataJenisIzin);
                JSONArray arrayKat = new JSONArray(dataKatIzin);
                // The type name comes from UtilHelper.getJenisIzinNanme; appending "" turns the id
                // into a string whatever type the getter returns.
                permit_kat.setText(context.getString(R.string.type) + " : " + UtilHelper.getJenisIzinNanme(context, dataPermit.getIzin_jenis_id() + ""));
                // Written first as "-" so that a category id with no match in the list still
                // leaves a defined reason text.
                permit_reason.setText(context.getString(R.string.reason) + " : -");
                // The loop does not stop at the first match, so if the list repeats an id, the
                // last matching entry's name is shown. Integer.parseInt needs getKat_izin_id to
                // hold a decimal integer. A NumberFormatException is not a JSONException, so the
                // catch below does not handle it.
                for (int i = 0; i < arrayKat.length(); i++) {
                    // getInt also accepts a numeric string such as "3" for kat_izin_id. A missing
                    // key or a non-numeric value throws JSONException, which goes to the catch.
                    Integer kat_izin_id =  arrayKat.getJSONObject(i).getInt("kat_izin_id");
                    if (Integer.parseInt(dataPermit.getKat_izin_id()) == kat_izin_id) {
                        permit_reason.setText(context.getString(R.string.reason) + " : " + arrayKat.getJSONObject(i).getString("kat_izin_nama"));
                    }
                }

                // override by izin_catatan
                if (dataPermit.getIzin_catatan() != null && !dataPermit.getIzin_catatan().isEmpty()) {
                    // A note replaces the category name the loop wrote; without one the category
                    // stays, or "-" when no category matched.
                    permit_reason.setText(context.getString(R.string.reason) + " : " + dataPermit.getIzin_catatan());
                }

            } catch (JSONException e) {
                // Reached when either list fails to parse or an entry lacks a field. Both texts
                // fall back to "-" so a bad stored list does not leave the previous row's text on
                // a recycled card.
                permit_kat.setText(context.getString(R.string.type) + " : -");
                permit_reason.setText(context.getString(R.string.reason) + " : -");
                e.printStackTrace();
            }

            // The approver line is reset and hidden on every bind, so it never shows a value on
            // this card.
            permit_approved_by.setText("Approved by : -");
            permit_approved_by.setVisibility(View.GONE);

            // Set visible on every bind; no branch here hides the approve button.
            permit_btn_check.setVisibility(View.VISIBLE);

            // The dialog opens at once with empty fields. getHistory fills them later from the
            // server reply, and the fields stay as inflated if that request fails.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inflated again on every tap, so the views that getHistory's callback writes
                    // into belong to this dialog only.
                    dialog_action = View.inflate(context,R.layout.dialog_permit_action, null);
                    // Returns before the network reply, so the dialog below is shown while the
                    // request is still running.
                    getHistory(context, dialog_action, dataPermit);

                    // The title is read from the card's name view rather than from the permit, so
                    // it shows whatever bind last wrote there.
                    MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                            .title(permit_name.getText().toString())
                            .customView(dialog_action,false)
                            .cancelable(true)
                            .positiveText("Ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    mBuilder.show();
                }
            });

            // btn accept
            permit_btn_check.setOnClickListener(new View.OnClickListener() {
                // Confirmation step: "Yes" builds the request body and calls acceptPermit, and
                // "No" only dismisses, so no request is sent without confirmation.
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                            .content("Are you sure to approve this permit?")
                            .positiveText("Yes")
                            .negativeText("No")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Every value is turned into a string with "" + value, so
                                    // numbers go out as text and a null getter result goes out as
                                    // the four-letter string "null". For example, an izin_urutan
                                    // of 2 is sent as "2".
                                    JSONObject paramPermit = new JSONObject();
                                    try {
                                        paramPermit.put("account_id", "" + dataPermit.getAccount_id());
                                        paramPermit.put("pegawai_id", "" + dataPermit.getPegawai_id());
                                        paramPermit.put("izin_urutan", "" + dataPermit.getIzin_urutan());
                                        paramPermit.put("izin_tgl_pengajuan", "" + dataPermit.getIzin_tgl_pengajuan());
                                        paramPermit.put("izin_tgl", "" + dataPermit.getIzin_tgl());
                                        paramPermit.put("izin_jenis_id", "" + dataPermit.getIzin_jenis_id());
                                        paramPermit.put("izin_status", "" + dataPermit.getIzin_status());
                                        System.out.println("Data JSON Permit : " + paramPermit.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even when a put above threw, in which case the body
                                    // carries only the keys added before the failure.
                                    acceptPermit(paramPermit);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    mBuilder.show();
                }
            });

            permit_btn_del.setOnClickListener(new View.OnClickListener() {
                // Same confirm-then-send flow as the approve button, ending in deletePermit
                // instead of acceptPermit.
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                            .content("Are you sure to delete this permit?")
                            .positiveText("Yes")
                            .negativeText("No")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Unlike the approve body, these values are put without string
                                    // conversion, so the JSON carries whatever types the getters
                                    // return.
                                    JSONObject paramPermit = new JSONObject();
                                    try {
                                        paramPermit.put("account_id", dataPermit.getAccount_id());
                                        paramPermit.put("pegawai_id", dataPermit.getPegawai_id());
                                        paramPermit.put("izin_urutan", dataPermit.getIzin_urutan());
                                        paramPermit.put("izin_tgl_pengajuan", dataPermit.getIzin_tgl_pengajuan());
                                        paramPermit.put("izin_tgl", dataPermit.getIzin_tgl());
                                        paramPermit.put("izin_jenis_id", dataPermit.getIzin_jenis_id());
                                        paramPermit.put("izin_status", dataPermit.getIzin_status());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Like acceptPermit, this is called even if a put above
                                    // failed, using the keys added so far.
                                    deletePermit(paramPermit);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    mBuilder.show();
                }
            });
        }

        /**
         * The URL is UtilHelper.getUrlImage() + "employee/150_" + vPath, so a path "a.jpg" loads
         * base + "employee/150_a.jpg". ic_person is shown while loading and again if the load
         * fails. The bitmap is set into vImage when it arrives.
         */
        void loadImageFromUrl(String vPath, ImageView vImage) {
            Ion.with(context)
                    .load(UtilHelper.getUrlImage() + "employee/150_" + vPath)
                    .setTimeout(0)
                    .withBitmap()
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person)
                    .intoImageView(vImage);
        }

        /**
         * The body is the permit JSON text passed through UtilHelper.encodeData and posted as a
         * plain string to getUrl_server() + "permit/edit". The reply must be a JSON object with a
         * boolean "success".
         */
        void acceptPermit(JSONObject paramPermit) {
            // Shown before the request starts. Every branch of the callback dismisses it,
            // including transport errors and unparseable replies, so it cannot stay on screen
            // after a reply.
            progressDialog.show();
            System.out.println("Data Permit : " + paramPermit.toString());

            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "permit/edit")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(paramPermit.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A null exception means a reply string arrived; whether the server
                            // accepted the change is decided by the "success" flag below.
                            if(e == null){
                                progressDialog.dismiss();
                                System.out.println(result);
                                try {
                                    JSONObject jsonRoot = new JSONObject(result);
                                    // A missing or non-boolean "success" throws JSONException.
                                    // That path goes to the catch, which only closes the progress
                                    // dialog and shows the user no message.
                                    boolean success = jsonRoot.getBoolean("success");
                                    if (success) {
                                        progressDialog.dismiss();
                                        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                                                .content("Success accept permit")
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();

                                                        // reload runs before CallTouchRV, so the DayList
                                                        // rebuilds its data before CallTouchRV is called.
                                                        // Both wait until the user presses Ok, not until the
                                                        // reply arrives.
                                                        fragment.reload();
                                                        fragment.CallTouchRV();
                                                    }
                                                });
                                        mBuilder.show();
                                    } else {
                                        progressDialog.dismiss();
                                        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                                                .content("Failed accept permit")
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();

                                                        // On a reported failure, only reload is called;
                                                        // CallTouchRV is left out on this path.
                                                        fragment.reload();
                                                    }
                                                });
                                        mBuilder.show();
                                    }
                                } catch (JSONException e1) {
                                    // An unparseable reply ends here silently apart from the stack
                                    // trace; the list is not reloaded.
                                    progressDialog.dismiss();
                                    e1.printStackTrace();
                                }
                            }else{
                                // Network or transport failure: the progress dialog closes, no
                                // message is shown and the DayList is not reloaded.
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Mirrors acceptPermit step by step but posts to getUrl_server() + "permit/delete". It
         * uses the same "success" flag, the same dialogs with delete wording and the same reload
         * rules.
         */
        void deletePermit(JSONObject paramPermit) {
            progressDialog.show();
            System.out.println(paramPermit.toString());

            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "permit/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(paramPermit.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // As in acceptPermit, a null exception only means a reply arrived; the
                            // "success" flag decides which dialog is shown.
                            if(e == null){
                                progressDialog.dismiss();
                                System.out.println(result);
                                try {
                                    JSONObject jsonRoot = new JSONObject(result);
                                    boolean success = jsonRoot.getBoolean("success");
                                    if (success) {
                                        progressDialog.dismiss();
                                        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                                                .content("Success delete permit")
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();

                                                        // On success, reload then CallTouchRV are called
                                                        // once the user confirms the message, in that order.
                                                        fragment.reload();
                                                        fragment.CallTouchRV();
                                                    }
                                                });
                                        mBuilder.show();
                                    } else {
                                        progressDialog.dismiss();
                                        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(context)
                                                .content("Failed delete permit")
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();

                                                        // On a reported failure, only reload runs.
                                                        fragment.reload();
                                                    }
                                                });
                                        mBuilder.show();
                                    }
                                } catch (JSONException e1) {
                                    // A reply that is not a JSON object with a boolean "success"
                                    // closes the progress dialog without telling the user.
                                    progressDialog.dismiss();
                                    e1.printStackTrace();
                                }
                            }else{
                                // Transport failure: nothing is reloaded and no dialog is shown.
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });

        }

        /**
         * Posts the same stringified key fields used by the approve path to getUrl_server() +
         * "permit/history". When the reply parses, it fills the dialog's fields from the permit
         * and the count fields from the reply. Each filled field is disabled and drawn in black so
         * it reads as a label rather than an input.
         */
        void getHistory(Context ctx, View view, Permit dataPermit) {
            // Final copy captured by the callback below, which runs after this method has
            // returned.
            final Permit mDataPermit = dataPermit;
            JSONObject paramPermit = new JSONObject();
            // Every view is looked up before the request so the callback writes into this dialog's
            // views, even if the user has tapped again since.
            final TextInputLayout layout_scan_time = (TextInputLayout) view.findViewById(R.id.layout_scan_time);
            final TextInputEditText pin = (TextInputEditText) view.findViewById(R.id.pin);
            final TextInputEditText tgl_izin = (TextInputEditText) view.findViewById(R.id.tgl_izin);
            final TextInputEditText jenis_izin = (TextInputEditText) view.findViewById(R.id.jenis_izin);
            final TextInputEditText alasan_izin = (TextInputEditText) view.findViewById(R.id.alasan_izin);
            final TextInputEditText scan_time = (TextInputEditText) view.findViewById(R.id.scan_time);
            final TextInputEditText catatan_izin = (TextInputEditText) view.findViewById(R.id.catatan_izin);
            final TextView total_this_month = (TextView) view.findViewById(R.id.total_this_month);
            final TextView total_last_month = (TextView) view.findViewById(R.id.total_last_month);
            final TextView total_this_year = (TextView) view.findViewById(R.id.total_this_year);
            final TextView total_last_year = (TextView) view.findViewById(R.id.total_last_year);
            final TextView this_month_sejenis = (TextView) view.findViewById(R.id.this_month_sejenis);
            final TextView last_month_sejenis = (TextView) view.findViewById(R.id.last_month_sejenis);
            final TextView this_year_sejenis = (TextView) view.findViewById(R.id.this_year_sejenis);
            final TextView last_year_sejenis = (TextView) view.findViewById(R.id.last_year_sejenis);
            final TableRow tableRow5 = (TableRow) view.findViewById(R.id.tableRow5);

            // Values are stringified with "" + value, so a null becomes the text "null" rather
            // than a missing key.
            try {
                paramPermit.put("account_id", "" + dataPermit.getAccount_id());
                paramPermit.put("pegawai_id", "" + dataPermit.getPegawai_id());
                paramPermit.put("izin_urutan", "" + dataPermit.getIzin_urutan());
                paramPermit.put("izin_tgl_pengajuan", "" + dataPermit.getIzin_tgl_pengajuan());
                paramPermit.put("izin_tgl", "" + dataPermit.getIzin_tgl());
                paramPermit.put("izin_jenis_id", "" + dataPermit.getIzin_jenis_id());
                paramPermit.put("izin_status", "" + dataPermit.getIzin_status());
                Log.d("Data JSON Permit ", paramPermit.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request uses the context passed in rather than the holder field, though bind
            // sets both from the same argument.
            Ion.with(ctx)
                    .load(UtilHelper.getUrl_server() + "permit/history")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(paramPermit.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if(e == null){
                                Log.d("result", result);
                                try {
                                    // Nothing below runs unless the reply parses as a JSON object.
                                    // On a parse failure, all dialog fields, including the
                                    // permit's own data, stay as inflated.
                                    JSONObject jsonRoot = new JSONObject(result);

                                    pin.setText(mDataPermit.getEmp_pin());
                                    pin.setEnabled(false);
                                    pin.setTextColor(Color.BLACK);

                                    // The raw date is written and then overwritten by the
                                    // formatted one below; only the last setText is visible.
                                    tgl_izin.setText(mDataPermit.getIzin_tgl());
                                    tgl_izin.setEnabled(false);
                                    tgl_izin.setTextColor(Color.BLACK);

                                    String tglIzin = UtilHelper.getIndonesianDateString(mDataPermit.getIzin_tgl());
                                    tgl_izin.setText(tglIzin);

                                    // A date value holding several comma-separated dates is shown
                                    // as a range of its first and last entries. For three entries
                                    // a,b,c the field shows formatted a + " - " + formatted c. A
                                    // single date keeps the formatted text from the line above.
                                    String[] tanggal = mDataPermit.getIzin_tgl().split(",");

                                    if (tanggal.length > 1) {
                                        String formatAwal = UtilHelper.getIndonesianDateString(tanggal[0]);
                                        String formatAkhir = UtilHelper.getIndonesianDateString(tanggal[tanggal.length - 1]);
                                        tgl_izin.setText(formatAwal + " - " + formatAkhir);
                                    }

                                    // getIzin_jenis_id must hold a decimal integer. A
                                    // NumberFormatException here is not caught by the
                                    // JSONException handler.
                                    Integer jns_izin = Integer.parseInt(mDataPermit.getIzin_jenis_id());

                                    // Type 60 shows the two getIzin_tinggal times as "t1 - t2".
                                    // Types 100 to 105 show a no-scan time. Every other type hides
                                    // the time field.
                                    if (jns_izin == 60) {
                                        layout_scan_time.setVisibility(View.VISIBLE);
                                        scan_time.setText(mDataPermit.getIzin_tinggal_t1() + " - " + mDataPermit.getIzin_tinggal_t2());
                                        scan_time.setEnabled(false);
                                        scan_time.setTextColor(Color.BLACK);
                                    } else if (jns_izin == 100 || jns_izin == 101 || jns_izin == 102 || jns_izin == 103 || jns_izin == 104 || jns_izin == 105) {
                                        layout_scan_time.setVisibility(View.VISIBLE);
                                        // The getter's value is only a fallback. If getData parses
                                        // as a JSON object with izin_noscan_time, that value
                                        // replaces it. Otherwise the inner catch keeps the
                                        // fallback and the rest of the fill goes on.
                                        scan_time.setText(mDataPermit.getIzin_noscan_time());
                                        try {
                                            JSONObject objNoscanTime = new JSONObject(mDataPermit.getData());
                                            String izin_noscan_time = objNoscanTime.getString("izin_noscan_time");
                                            scan_time.setText(izin_noscan_time);
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }

                                        scan_time.setEnabled(false);
                                        scan_time.setTextColor(Color.BLACK);
                                    } else {
                                        layout_scan_time.setVisibility(View.GONE);
                                    }

                                    // Parses the lists stored by the latest bind of this holder. A
                                    // parse failure here skips the category, note and count
                                    // fields, but the fields filled above keep their values.
                                    JSONArray arrayJenis = new JSONArray(dataJenisIzin);
                                    JSONArray arrayKat = new JSONArray(dataKatIzin);
                                    jenis_izin.setText(UtilHelper.getJenisIzinNanme(ctx,mDataPermit.getIzin_jenis_id() + ""));
                                    jenis_izin.setEnabled(false);
                                    jenis_izin.setTextColor(Color.BLACK);

                                    // As in bind, no break: the last matching category wins. If no
                                    // entry matches, the reason field keeps its inflated state and
                                    // is not disabled.
                                    for (int i = 0; i < arrayKat.length(); i++) {
                                        Integer kat_izin_id =  arrayKat.getJSONObject(i).getInt("kat_izin_id");
                                        if (Integer.parseInt(mDataPermit.getKat_izin_id()) == kat_izin_id) {
                                            alasan_izin.setText(arrayKat.getJSONObject(i).getString("kat_izin_nama"));
                                            alasan_izin.setEnabled(false);
                                            alasan_izin.setTextColor(Color.BLACK);
                                        }
                                    }

                                    // The note is shown as is; when getIzin_catatan is null the
                                    // field is set with a null text, which TextView shows as
                                    // empty.
                                    catatan_izin.setText(mDataPermit.getIzin_catatan());
                                    catatan_izin.setEnabled(false);
                                    catatan_izin.setTextColor(Color.BLACK);

                                    // Each count starts as "N/A" and is replaced only when the
                                    // reply has that key with a non-null value, since isNull is
                                    // true for both a missing key and JSON null. For example, a
                                    // reply of {"this_month":"2"} shows 2 for this_month_sejenis
                                    // and N/A for the other seven.
                                    String simpleTotalThisMonth = "N/A";
                                    String simpleTotalLastMonth = "N/A";
                                    String simpleTotalThisYear = "N/A";
                                    String simpleTotalLastYear = "N/A";
                                    String simpleThisMonth = "N/A";
                                    String simpleLastMonth = "N/A";
                                    String simpleThisYear = "N/A";
                                    String simpleLastYear = "N/A";

                                    if (!jsonRoot.isNull("total_this_month")) simpleTotalThisMonth =jsonRoot.getString("total_this_month");
                                    if (!jsonRoot.isNull("total_last_month")) simpleTotalLastMonth =jsonRoot.getString("total_last_month");
                                    if (!jsonRoot.isNull("total_this_year")) simpleTotalThisYear =jsonRoot.getString("total_this_year");
                                    if (!jsonRoot.isNull("total_last_year")) simpleTotalLastYear =jsonRoot.getString("total_last_year");
                                    if (!jsonRoot.isNull("this_month")) simpleThisMonth =jsonRoot.getString("this_month");
                                    if (!jsonRoot.isNull("last_month")) simpleLastMonth =jsonRoot.getString("last_month");
                                    if (!jsonRoot.isNull("this_year")) simpleThisYear =jsonRoot.getString("this_year");
                                    if (!jsonRoot.isNull("last_year")) simpleLastYear =jsonRoot.getString("last_year");

                                    total_this_month.setText(simpleTotalThisMonth);
                                    total_last_month.setText(simpleTotalLastMonth);
                                    total_this_year.setText(simpleTotalThisYear);
                                    total_last_year.setText(simpleTotalLastYear);
                                    this_month_sejenis.setText(simpleThisMonth);
                                    last_month_sejenis.setText(simpleLastMonth);
                                    this_year_sejenis.setText(simpleThisYear);
                                    last_year_sejenis.setText(simpleLastYear);

                                    // The fifth table row is hidden when last_year is missing,
                                    // null or reads as "0". getString turns a numeric 0 into "0",
                                    // so both 0 and "0" hide it, while a value such as 3 shows it.
                                    if (jsonRoot.isNull("last_year") || jsonRoot.getString("last_year").equals("0")) {
                                        tableRow5.setVisibility(View.GONE);
                                    } else {
                                        tableRow5.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e1) {
                                    // Fields filled before the failing key keep their values; the
                                    // rest stay as inflated.
                                    e1.printStackTrace();
                                }
                            }else{
                                // Transport failure: the dialog stays open with all fields as
                                // inflated.
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Reads the file named picname in directory vPath and decodes it into a bitmap for vImage.
         * The stream is closed in the finally block whether decoding succeeds or throws, and a
         * close failure is ignored. If the data cannot be decoded, decodeStream returns null and
         * the image view is cleared.
         */
        void loadImageFromStorage(String vPath, ImageView vImage, String picname) {
            try {
                File f = new File(vPath, picname);
                FileInputStream fis = new FileInputStream(f);
                try {
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    vImage.setImageBitmap(b);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                // Only a missing or unopenable file reaches this branch, which falls back to the
                // same ic_person drawable the URL loader uses for its placeholder and errors.
                vImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
                e.printStackTrace();
            }
        }

    }
}
