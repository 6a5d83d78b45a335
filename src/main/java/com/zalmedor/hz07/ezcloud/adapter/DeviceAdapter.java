/*
 * Shows each Device as a card in a RecyclerView and lets the user sync its clock, edit it or
 * delete it through dialogs that post to the server. The adapter passes each Device, the click
 * listener and its Context to MyViewHolder.bind, which fills the card, builds the edit dialog's
 * view and wires the buttons. Each button opens a confirmation dialog whose positive action builds
 * a JSON body and calls one of three request methods. These methods share the progress dialog,
 * account_id and timezone text that bind stored in the holder, so bind must have run before any
 * button can act. After a confirmed success the hosting DeviceActivity reloads the list and a log
 * entry is appended to the "log_device" array kept in the "CompanyDetails" preferences.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.DeviceActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Device;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.CheckBox;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts a list of Device objects to cards; all per-device behaviour lives in MyViewHolder, and
 * the adapter only creates holders and forwards data to them.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.MyViewHolder> {


    /**
     * Passed unchanged to every bind call along with the Device at that position.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Device item);
    }


    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly; changes to it appear only once the RecyclerView is told about them.
     */
    private List<Device> mDataset;
    /**
     * Handed to every holder; the holders cast it to DeviceActivity after a confirmed success, so
     * it has to be that activity whenever a request can succeed.
     */
    private Context context;

    public DeviceAdapter(List<Device> l, OnItemClickListener listener, Context context) {
        mDataset = l;
        this.listener = listener;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_device, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Binding uses the adapter's context rather than the parent's, so dialogs and the
        // DeviceActivity casts in the holder use the context given to the constructor.
        holder.bind(mDataset.get(position), listener, context);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holders are reused by the RecyclerView, so the dialog view, account_id, timezone and company
     * fields are overwritten on each bind, and the button listeners always act on the values from
     * the latest bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public View dialog_device;
        public MaterialRippleLayout ripple;
        public CardView mCardView;
        public TextView device_cloud_id, device_name, device_timezone, device_last_activity, device_server, device_port;
        public ImageView status_device;
        public ImageButton device_btn_edit, device_btn_del, device_btn_sync_time, device_btn_sync;
        /**
         * Created anew in each bind; every request method shows it before posting, and each branch
         * of the request callback dismisses it.
         */
        public AlertDialog progressDialog;
        public EditText device_edit_name;
        public CheckBox check_lock_device;
        public NiceSpinner spinner_timezone;
        public Context context;
        /**
         * Decoded JSON object text from preferences; bind reads account_id from it.
         */
        public String company;
        /**
         * Stays null if the company text could not be parsed on a first bind, and every request
         * body takes it from here.
         */
        public Integer account_id;
        /**
         * Decoded JSON array text whose elements carry "name" and "timezone_id"; bind lists the
         * names and the edit dialog maps the chosen name back to its id.
         */
        public String timezone;

        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.device_card_view);
            ripple = v.findViewById(R.id.ripple);
            status_device = v.findViewById(R.id.status_device);
            device_cloud_id = v.findViewById(R.id.device_cloud_id);
            device_name = v.findViewById(R.id.device_name);
            device_last_activity = v.findViewById(R.id.device_last_activity);
            device_timezone = v.findViewById(R.id.device_timezone);
            device_server = v.findViewById(R.id.device_server);
            device_port = v.findViewById(R.id.device_port);
            device_btn_sync = v.findViewById(R.id.device_btn_sync);
            device_btn_edit = v.findViewById(R.id.device_btn_edit);
            device_btn_del = v.findViewById(R.id.device_btn_del);
            device_btn_sync_time = v.findViewById(R.id.device_btn_sync_time);
        }

        /**
         * Fills the card from the Device, prepares the edit dialog view with the device's current
         * name, lock state and timezone, and installs the click listeners that start the three
         * requests.
         */
        public void bind(final Device dataDevice, final OnItemClickListener listener, final Context context) {

            this.context = context;
            // Compares the boxed value with equals, so only an online value of 1 shows the green
            // dot and any other number shows red.
            if (dataDevice.getOnline().equals(1))
                status_device.setImageResource(R.drawable.circle_green);
            else
                status_device.setImageResource(R.drawable.circle_red);
            // Logs the number of seconds since the last activity to the debug log only; the card
            // shows the formatted date instead.
            Log.d("Last Acivity", UtilHelper.calculateSecondDiffer(dataDevice.getLastactivity()) + "");


            progressDialog = new SpotsDialog(context, R.style.ProgressDialogSaveData);
            // The preferences file stores encoded strings; decodeData turns each one back into
            // JSON text before it is parsed below.
            SharedPreferences sharedPreferences = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
            timezone = UtilHelper.decodeData(sharedPreferences.getString("timezone", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            company = UtilHelper.decodeData(sharedPreferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            // Inflated without a parent, once per bind, so the edit dialog always opens on fields
            // prefilled for the device bound last to this holder.
            dialog_device = View.inflate(context, R.layout.dialog_device_edit, null);

            device_edit_name = dialog_device.findViewById(R.id.device_edit_name);
            device_edit_name.setText(dataDevice.getDevice_name());

            device_timezone.setText(context.getString(R.string.timezone) + " : " + dataDevice.getTimezone_name());
            device_server.setText("Server : " + dataDevice.getServer());
            device_port.setText("Port : " + dataDevice.getPort());

            check_lock_device = dialog_device.findViewById(R.id.check_lock_device);
            // A lock value of 1 checks the box and any other value leaves it unchecked, which the
            // save handler turns back into 1 or 0.
            if (dataDevice.getLock_device() == 1) {
                check_lock_device.setChecked(true);
            } else {
                check_lock_device.setChecked(false);
            }

            spinner_timezone = dialog_device.findViewById(R.id.device_edit_timezone);

            // Names are added in array order, so spinner index i matches element i of the timezone
            // array; the selection loop below relies on that.
            List<String> dataset = new ArrayList<>();
            try {
                // account_id is read first, so a timezone list that is not a JSON array does not
                // leave it unset. If the company data cannot be parsed, the holder keeps the
                // account_id from an earlier bind, or null on a first bind.
                account_id = new JSONObject(company).getInt("account_id");
                JSONArray dataTZ = new JSONArray(timezone);
                for (int i = 0; i < dataTZ.length(); i++) {
                    dataset.add(dataTZ.getJSONObject(i).getString("name"));
                }
                // Data is attached before the selection is set, since the selected index refers
                // into the attached list.
                spinner_timezone.attachDataSource(dataset);
                // The loop does not stop at the first match: with names ["A", "B", "A"] and a
                // device timezone "A", index 0 and then index 2 are selected, leaving 2.
                for (int i = 0; i < dataTZ.length(); i++) {
                    if (dataTZ.getJSONObject(i).getString("name").equals(dataDevice.getTimezone_name())) {
                        spinner_timezone.setSelectedIndex(i);
                    }
                }
            } catch (JSONException je) {
                // Any parse failure leaves the spinner with a single "-" entry, so it is never
                // empty; saving then matches no timezone name and sends no timezone_id.
                dataset.add("-");
                spinner_timezone.attachDataSource(dataset);
                je.printStackTrace();
            }
            spinner_timezone.setTextColor(Color.BLACK);
            spinner_timezone.setLinkTextColor(Color.BLACK);

            // Card texts combine a localized label with the device value, for example the cloud id
            // label followed by " : " and the id.
            device_cloud_id.setText(context.getString(R.string.cloud_id) + " : " + dataDevice.getCloud_id());
            Log.d("cloud_id", dataDevice.getCloud_id());
            device_name.setText(dataDevice.getDevice_name());
            device_last_activity.setText(context.getString(R.string.last_activity) + " : " +
                    UtilHelper.getDateTime(dataDevice.getLastactivity()));
            device_btn_sync.setVisibility(View.GONE);
            device_btn_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Sync time asks for confirmation naming the device before anything is sent.
            device_btn_sync_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MaterialDialog.Builder(context)
                            .content(context.getString(R.string.sync_time_device) + " " + dataDevice.getDevice_name() + "?")
                            .positiveText(context.getString(R.string.yes))
                            .negativeText(context.getString(R.string.no))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                    // The body carries account_id, cloud_id and the stored
                                    // device_name; with org.json, putting a null account_id
                                    // removes that key, so the body then has no account_id.
                                    JSONObject user = new JSONObject();

                                    try {
                                        user.put("account_id", account_id);
                                        user.put("cloud_id", dataDevice.getCloud_id());
                                        user.put("device_name", dataDevice.getDevice_name());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Runs even when a put failed, sending whatever keys were
                                    // added before the exception.
                                    syncTime(user);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancelling only closes the dialog; nothing is posted and the
                            // progress dialog is not shown.
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
            });

            // Edit opens the view prepared in bind as the dialog's custom content, wrapped in a
            // scroll view by the second argument.
            device_btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MaterialDialog.Builder(context)
                            .title(dataDevice.getDevice_name())
                            .customView(dialog_device, true)
                            .positiveText(context.getString(R.string.save))
                            .negativeText(context.getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Built only on Save, so it reads the edited field, checkbox
                                    // and spinner at that moment rather than the values set in
                                    // bind.
                                    JSONObject user = new JSONObject();

                                    try {
                                        user.put("account_id", account_id);
                                        user.put("cloud_id", dataDevice.getCloud_id());
                                        // The new name is sent, and saveDeviceEdit later writes
                                        // this new name into the log entry.
                                        user.put("device_name", device_edit_name.getText().toString());
                                        // The checkbox becomes 1 or 0, matching how bind reads
                                        // getLock_device.
                                        if (check_lock_device.isChecked()) {
                                            user.put("lock_device", 1);
                                        } else {
                                            user.put("lock_device", 0);
                                        }

                                        // The timezone text is parsed again to turn the spinner's
                                        // shown name into its timezone_id; if the spinner shows
                                        // "-" or any name not in the array, no timezone_id is put.
                                        JSONArray dataTZ = new JSONArray(timezone);
                                        for (int i = 0; i < dataTZ.length(); i++) {
                                            // Every element is compared, so with repeated names
                                            // the id of the last match is the one sent.
                                            if (spinner_timezone.getText().toString().equals(dataTZ.getJSONObject(i).getString("name"))) {
                                                user.put("timezone_id", dataTZ.getJSONObject(i).getInt("timezone_id"));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Called outside the try, so a timezone parse error still
                                    // sends account_id, cloud_id, device_name and lock_device.
                                    saveDeviceEdit(user);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                            .show();

                }
            });


            // Delete also asks for confirmation naming the device before posting.
            device_btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MaterialDialog.Builder(context)
                            .content(context.getString(R.string.delete_device) + " " + dataDevice.getDevice_name() + "?")
                            .positiveText(context.getString(R.string.yes))
                            .negativeText(context.getString(R.string.no))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                    // The same three keys as sync time: account_id, cloud_id and
                                    // the stored device_name, which the log entry later shows.
                                    JSONObject user = new JSONObject();

                                    try {
                                        user.put("account_id", account_id);
                                        user.put("cloud_id", dataDevice.getCloud_id());
                                        user.put("device_name", dataDevice.getDevice_name());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Only the Yes button reaches this call; No only dismisses the
                                    // dialog.
                                    saveDeviceDelete(user);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                            .show();

                }
            });
        }

        /**
         * Posts the encoded JSON to device/sync_time while the progress dialog is shown. On
         * success, confirming the dialog refreshes the list and appends a "Device" entry to the
         * local admin log. An answer without "success": true shows the failure message. On a
         * network error the dialog is dismissed, a stack trace is printed and the error is shown
         * in a dialog.
         */
        void syncTime(final JSONObject dataJSON) {

            // Shown before the request starts; both the success and the error branch of the
            // callback dismiss it before showing their own dialog.
            progressDialog.show();
            System.out.println(dataJSON.toString());

            // The JSON text is encoded with UtilHelper.encodeData and sent as the raw string body
            // to the server base URL plus "device/sync_time".
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "device/sync_time")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A transport error, or an answer without "success": true, counts as
                            // failure; only success shows the success dialog.
                            if (e == null) {
                                // Dismissed first so the refusal or success dialog is not hidden
                                // behind the progress dialog.
                                progressDialog.dismiss();

                                System.out.println(result);

                                if (refused(result, R.string.failed_sync_time_device)) return;

                                // Not cancelable, so the list reload and the log entry happen only
                                // when the user presses Ok.
                                new MaterialDialog.Builder(context)
                                        .content(context.getString(R.string.success_sync_time_device))
                                        .cancelable(false)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // After the dialog closes, the hosting
                                                // DeviceActivity rebuilds its list and then has
                                                // CallTouchRV called on it.
                                                dialog.dismiss();
                                                ((DeviceActivity) context).generateList();
                                                ((DeviceActivity) context).CallTouchRV();
                                                try {
                                                    SharedPreferences sharedPreferences = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                                    // With no stored log the text "{}" is parsed, and
                                                    // getJSONArray("log_device") then throws; the catch
                                                    // prints it and no entry is written.
                                                    JSONObject log_admin = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
                                                    // The admin name for the entry comes from the
                                                    // decoded "user" preference; a missing "name" key
                                                    // also ends in the catch with nothing saved.
                                                    JSONObject user = new JSONObject(UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                    JSONArray array = log_admin.getJSONArray("log_device");
                                                    LogAdmin logAdmin = new LogAdmin();
                                                    logAdmin.setType("Device");
                                                    logAdmin.setAdmin_name(user.getString("name"));
                                                    // The action text embeds the device name in a black
                                                    // font tag, so whatever displays it is expected to
                                                    // read HTML.
                                                    logAdmin.setAction(context.getString(R.string.sync_time_device_log) + " " +
                                                            "<font color='black'>" + dataJSON.getString("device_name") + "</font> ");
                                                    logAdmin.setDatetime(UtilHelper.getDateTime());
                                                    // Each entry is stored as a Gson-made JSON string
                                                    // inside the array, not as a nested object, so
                                                    // readers must parse each element again.
                                                    array.put(new Gson().toJson(logAdmin));
                                                    // The array was changed in place inside log_admin,
                                                    // so writing log_admin back stores the new entry;
                                                    // apply saves asynchronously.
                                                    editor.putString("log_admin", log_admin.toString());
                                                    editor.apply();

                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        })
                                        .show();

                            } else {
                                // Covers any exception from Ion, not only timeouts, yet always
                                // shows the connection time-out message.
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

        /**
         * Same flow as syncTime against "device/edit": progress dialog, encoded body, refusal
         * check, then on Ok a list reload and a log entry carrying the edited device name.
         */
        void saveDeviceEdit(final JSONObject dataJSON) {

            progressDialog.show();
            System.out.println(dataJSON.toString());

            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "device/edit")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                progressDialog.dismiss();

                                System.out.println(result);

                                // On refusal the failed-edit message is shown and neither the list
                                // nor the log is touched.
                                if (refused(result, R.string.failed_to_edit_device)) return;

                                new MaterialDialog.Builder(context)
                                        .content(context.getString(R.string.success_save))
                                        .cancelable(false)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                ((DeviceActivity) context).generateList();
                                                ((DeviceActivity) context).CallTouchRV();
                                                try {
                                                    SharedPreferences sharedPreferences = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                                    // The same log path as syncTime: a missing
                                                    // "log_device" array throws and is caught, leaving
                                                    // the preferences unchanged.
                                                    JSONObject log_admin = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
                                                    JSONObject user = new JSONObject(UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                    JSONArray array = log_admin.getJSONArray("log_device");
                                                    LogAdmin logAdmin = new LogAdmin();
                                                    logAdmin.setType("Device");
                                                    logAdmin.setAdmin_name(user.getString("name"));
                                                    // Uses dataJSON's device_name, which is the name
                                                    // typed in the edit dialog rather than the device's
                                                    // former name.
                                                    logAdmin.setAction(context.getString(R.string.edit_device_log) + " " +
                                                            "<font color='black'>" + dataJSON.getString("device_name") + "</font> ");
                                                    logAdmin.setDatetime(UtilHelper.getDateTime());
                                                    array.put(new Gson().toJson(logAdmin));
                                                    editor.putString("log_admin", log_admin.toString());
                                                    editor.apply();

                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        })
                                        .show();

                            } else {
                                // The edit dialog has already closed, so after a network error the
                                // user has to reopen it and enter the changes again.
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

        /**
         * Same flow as syncTime against "device/delete"; on Ok the reload should no longer list
         * the device, and the log entry names the deleted device.
         */
        void saveDeviceDelete(final JSONObject dataJSON) {

            progressDialog.show();
            System.out.println(dataJSON.toString());

            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "device/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                progressDialog.dismiss();

                                System.out.println(result);

                                // On refusal the failed-delete message is shown and the card stays
                                // as it is.
                                if (refused(result, R.string.failed_to_delete_device)) return;

                                new MaterialDialog.Builder(context)
                                        .content(context.getString(R.string.success_delete_device))
                                        .cancelable(false)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                ((DeviceActivity) context).generateList();
                                                ((DeviceActivity) context).CallTouchRV();
                                                try {
                                                    SharedPreferences sharedPreferences = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                                    JSONObject log_admin = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
                                                    JSONObject user = new JSONObject(UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                    JSONArray array = log_admin.getJSONArray("log_device");
                                                    LogAdmin logAdmin = new LogAdmin();
                                                    logAdmin.setType("Device");
                                                    logAdmin.setAdmin_name(user.getString("name"));
                                                    // The deleted device's name comes from the request
                                                    // body, because the Device object itself is not read
                                                    // after the request.
                                                    logAdmin.setAction(context.getString(R.string.delete_device_log) + " " +
                                                            "<font color='black'>" + dataJSON.getString("device_name") + "</font>");
                                                    logAdmin.setDatetime(UtilHelper.getDateTime());
                                                    array.put(new Gson().toJson(logAdmin));
                                                    editor.putString("log_admin", log_admin.toString());
                                                    editor.apply();

                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        })
                                        .show();

                            } else {
                                // The device is left unchanged on screen after a network error,
                                // since the list is reloaded only on confirmed success.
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

        /**
         * Whether the server refused the request: its answer is not a JSON object with "success":
         * true. The failure message is shown then, and the caller reloads and logs nothing.
         */
        boolean refused(String result, int message) {
            // Starting at false means that text which is not a JSON object, or an object without a
            // boolean "success", counts as refused: "OK" as plain text gives true below, as does
            // {"success": false}.
            boolean success = false;
            try {
                success = new JSONObject(result).getBoolean("success");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (!success) {
                new MaterialDialog.Builder(context)
                        .content(message)
                        .positiveText("Ok")
                        .show();
            }
            // true means refused, so callers return at once; {"success": true} gives false and
            // they go on to the success dialog.
            return !success;
        }
    }


}
