/*
 * Shows a list of users as cards and lets an admin edit or delete each one through dialogs backed
 * by HTTP calls. The adapter only inflates the row layout and hands each User to
 * MyViewHolder.bind. bind reads company data, settings and three category lists from the
 * CompanyDetails preferences, fills the row, and builds an edit form whose three multi-select
 * spinners and device checkboxes start from the user's current values. The spinner listeners keep
 * per-holder arrays of chosen category objects, which the save handler later turns into id lists.
 * generateDevice fills the device checkboxes from a server response that arrives after bind
 * returns. Saves and deletes post encoded JSON, show a result dialog, then on success ask the
 * hosting UserManagementActivity to reload its list and append an entry to the admin log kept in
 * preferences.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.UserManagementActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Device;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.zalmedor.hz07.ezcloud.object.User;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.CheckBox;
import com.thomashaertel.widget.MultiSpinner;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs the list with the caller's List<User>; the item count and each binding read that list
 * directly, so changes to it show only after the adapter is notified in the usual RecyclerView
 * way.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
    private List<User> mDataset;
    private final UserAdapter.OnItemClickListener listener;
    /**
     * Context handed to every bind; the success paths of save and delete cast it to
     * UserManagementActivity, so it has to be that activity.
     */
    private Context context;

    /**
     * Keeps references to the given list, listener and context as they are; nothing is copied.
     */
    public UserAdapter(List<User> mDataset, UserAdapter.OnItemClickListener listener, Context context) {
        this.mDataset = mDataset;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates list_user without attaching it to the parent, as RecyclerView expects; the
        // holder constructor then looks up the row views once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // bind does all setup, so every time a row is shown its whole edit form is rebuilt and a
        // new device request is started.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * One row plus its edit form. The row views are found once in the constructor, while
     * everything the edit dialog needs (form view, adapters, selections, devices, account id) is
     * rebuilt on each bind and shared by that holder's click handlers, spinner listeners and
     * network callbacks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public MaterialRippleLayout ripple;
        public TextView user_name, user_jenis, user_email, txt_pembagian1, txt_pembagian2, txt_pembagian3;
        public ImageButton user_edit, user_delete;
        public ImageView status_on_off;
        public NiceSpinner user_edit_spinner, spinnerPembagian1, spinnerPembagian2, spinnerPembagian3;
        public EditText user_edit_name;
        public View dialog_user;
        /**
         * Decoded preference strings set by bind: company JSON object, current user, settings
         * array and the three category lists. generateDevice reads dataCompany later, so bind must
         * set it before calling it.
         */
        public String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2,
                dataPembagian3;
        public Context context;
        /**
         * Each category keeps a list of option objects, added in the same order as its adapter's
         * items so one index addresses both, and a JSON array of the objects currently chosen. The
         * chosen arrays are replaced only by the matching listener, and the save handler reads
         * them for the ids it sends.
         */
        private List<JSONObject> pembagian1Data = new ArrayList<>();
        private JSONArray pembagian1DataSelected = new JSONArray();
        private List<JSONObject> pembagian2Data = new ArrayList<>();
        private JSONArray pembagian2DataSelected = new JSONArray();
        private List<JSONObject> pembagian3Data = new ArrayList<>();
        private JSONArray pembagian3DataSelected = new JSONArray();
        /**
         * Devices in the order their checkboxes were added to choose_device; the save handler
         * pairs child i with entry i. bind puts a new list here, which lets generateDevice tell a
         * stale reply from a current one.
         */
        List<Device> listDevice;
        public LinearLayout choose_device;
        public AppCompatCheckBox check_all_device;
        /**
         * Account id from the company data, sent with each edit; if parsing fails before it is
         * read, it keeps its last value, 0 on a fresh holder.
         */
        public Integer account_id = 0;
        public AlertDialog progressDialog;
        private ArrayAdapter<String> pembagian1Adapter;
        private MultiSpinner pembagian1Spinner;
        private ArrayAdapter<String> pembagian2Adapter;
        private MultiSpinner pembagian2Spinner;
        private ArrayAdapter<String> pembagian3Adapter;
        private MultiSpinner pembagian3Spinner;
        private TextView text_pembagian1, text_pembagian2, text_pembagian3;

        /**
         * Looks up only the row's own views; nothing for the edit dialog exists until bind
         * inflates it.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.user_card_view);
            ripple = itemView.findViewById(R.id.ripple);
            status_on_off = itemView.findViewById(R.id.status_on_off);
            user_name = itemView.findViewById(R.id.user_name);
            user_jenis = itemView.findViewById(R.id.user_jenis);
            user_email = itemView.findViewById(R.id.user_email);
            txt_pembagian1 = itemView.findViewById(R.id.txt_pembagian1);
            txt_pembagian2 = itemView.findViewById(R.id.txt_pembagian2);
            txt_pembagian3 = itemView.findViewById(R.id.txt_pembagian3);
            user_edit = itemView.findViewById(R.id.user_edit);
            user_delete = itemView.findViewById(R.id.user_delete);

        }

        /**
         * Fills one row and rebuilds its edit form from the user and the stored company data.
         * Order matters. Preferences are decoded first because the row summaries, the option lists
         * and generateDevice parse them. Adapters are attached to the spinners before options are
         * added. The option loop runs each listener once so the chosen arrays and texts match the
         * user before the edit dialog can be opened.
         */
        public void bind(final User item, final OnItemClickListener listener, final Context context) {
            this.context = context;
            // Each stored value falls back to the same fixed default when its key is missing and
            // is passed through UtilHelper.decodeData. The results are parsed as JSON further
            // down, and a parse failure there is caught and logged.
            SharedPreferences prefDetails = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
            dataCompany = prefDetails.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataCompany = UtilHelper.decodeData(dataCompany);
            dataUser = prefDetails.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataUser = UtilHelper.decodeData(dataUser);
            dataSetting = prefDetails.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataSetting = UtilHelper.decodeData(dataSetting);
            dataPembagian1 = prefDetails.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataPembagian1 = UtilHelper.decodeData(dataPembagian1);
            dataPembagian2 = prefDetails.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataPembagian2 = UtilHelper.decodeData(dataPembagian2);
            dataPembagian3 = prefDetails.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT");
            dataPembagian3 = UtilHelper.decodeData(dataPembagian3);
            // Long emails stay on one line and are cut with an ellipsis at the end.
            user_email.setText("Email : " + item.getEmail());
            user_email.setSingleLine();
            user_email.setEllipsize(TextUtils.TruncateAt.END);
            user_name.setText(item.getName());
            user_jenis.setText("Status : " + UtilHelper.getStatusUser(item.getStatus()));
            // getOnline is compared with the boxed value 1, so only 1 shows the green dot; any
            // other value, 0 included, shows red.
            if (item.getOnline().equals(1)) {
                status_on_off.setImageResource(R.drawable.circle_green);
            } else {
                status_on_off.setImageResource(R.drawable.circle_red);
            }
            // Row summaries start as All and change below only when the user has a non-empty,
            // partial selection for that category.
            txt_pembagian1.setText("All");
            txt_pembagian2.setText("All");
            txt_pembagian3.setText("All");

            // A new progress dialog per bind, shared by the save and delete requests made from
            // this row.
            progressDialog = new SpotsDialog(context, R.style.ProgressDialogSaveData);

            // The edit form is inflated once per bind and kept in dialog_user, so every press of
            // the edit button reuses the same views and keeps whatever was typed or ticked since
            // the last bind.
            dialog_user = View.inflate(context, R.layout.dialog_user_edit, null);
            user_edit_name = dialog_user.findViewById(R.id.user_edit_name);
            user_edit_spinner = dialog_user.findViewById(R.id.user_edit_spinner);
            TextView pembagian_1 = dialog_user.findViewById(R.id.pembagian_1);
            TextView pembagian_2 = dialog_user.findViewById(R.id.pembagian_2);
            TextView pembagian_3 = dialog_user.findViewById(R.id.pembagian_3);
            // Fresh empty adapters per bind; options are added only in the settings loop further
            // down, after the adapters are attached to their spinners.
            pembagian1Adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            pembagian2Adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            pembagian3Adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            // The option lists are cleared so their indices start at zero again and stay aligned
            // with the new, empty adapters.
            pembagian1Data.clear();
            pembagian2Data.clear();
            pembagian3Data.clear();
            pembagian1Spinner = dialog_user.findViewById(R.id.spinnerMulti1);
            pembagian2Spinner = dialog_user.findViewById(R.id.spinnerMulti2);
            pembagian3Spinner = dialog_user.findViewById(R.id.spinnerMult3);
            text_pembagian1 = dialog_user.findViewById(R.id.text_pembagian1);
            text_pembagian2 = dialog_user.findViewById(R.id.text_pembagian2);
            text_pembagian3 = dialog_user.findViewById(R.id.text_pembagian3);

            // Each MultiSpinner gets its adapter and its own listener, which receives one flag per
            // adapter item when the selection changes.
            pembagian1Spinner.setAdapter(pembagian1Adapter, false, onSelectedListener1);
            pembagian2Spinner.setAdapter(pembagian2Adapter, false, onSelectedListener2);
            pembagian3Spinner.setAdapter(pembagian3Adapter, false, onSelectedListener3);


            // The item's category fields, the company data and the stored lists are parsed
            // together. A JSONException from any of them skips all three summaries below and
            // leaves them at All. account_id is read only after the three item arrays have parsed.
            try {
                JSONArray itemPembagian1 = new JSONArray(item.getPembagian1());
                JSONArray itemPembagian2 = new JSONArray(item.getPembagian2());
                JSONArray itemPembagian3 = new JSONArray(item.getPembagian3());
                JSONObject objCompany = new JSONObject(dataCompany);
                account_id = objCompany.getInt("account_id");

                JSONArray df1 = new JSONArray(dataPembagian1);
                JSONArray df2 = new JSONArray(dataPembagian2);
                JSONArray df3 = new JSONArray(dataPembagian3);

                // Shows All when the user has as many entries as the full list; this compares
                // counts, not names. Otherwise the row shows the first name, with ",..." after it
                // when there are more, and the dialog text gets every name. Example: a full list
                // of 4 and user entries Alpha and Beta give row text "Alpha,..." and dialog text
                // "Alpha, Beta" once the final ", " is cut off. An entry without pembagian1_nama
                // throws, which sets the row back to All.
                if (itemPembagian1.length() != 0) {
                    try {
                        if (df1.length() == itemPembagian1.length()) {
                            txt_pembagian1.setText("All");
                        } else {
                            if (itemPembagian1.length() != 1) {
                                txt_pembagian1.setText(itemPembagian1.getJSONObject(0).getString("pembagian1_nama") + ",...");
                            } else {
                                txt_pembagian1.setText(itemPembagian1.getJSONObject(0).getString("pembagian1_nama"));
                            }
                            String item_1 = "";
                            for (int i = 0; i < itemPembagian1.length(); i++) {
                                item_1 += itemPembagian1.getJSONObject(i).getString("pembagian1_nama") + ", ";
                            }
                            // This dialog text is replaced when the settings loop runs listener 1
                            // for this category.
                            text_pembagian1.setText(item_1.substring(0, item_1.length() - 2));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        txt_pembagian1.setText("All");
                    }
                }

                // Same rule for the second category, using pembagian2_nama.
                if (itemPembagian2.length() != 0) {
                    try {
                        if (df2.length() == itemPembagian2.length()) {
                            txt_pembagian2.setText("All");
                        } else {
                            if (itemPembagian2.length() != 1) {
                                txt_pembagian2.setText(itemPembagian2.getJSONObject(0).getString("pembagian2_nama") + ",...");
                            } else {
                                txt_pembagian2.setText(itemPembagian2.getJSONObject(0).getString("pembagian2_nama"));
                            }
                            String item_2 = "";
                            for (int i = 0; i < itemPembagian2.length(); i++) {
                                item_2 += itemPembagian2.getJSONObject(i).getString("pembagian2_nama") + ", ";
                            }
                            text_pembagian2.setText(item_2.substring(0, item_2.length() - 2));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        txt_pembagian2.setText("All");
                    }
                }

                // Same rule for the third category, using pembagian3_nama.
                if (itemPembagian3.length() != 0) {
                    try {
                        if (df3.length() == itemPembagian3.length()) {
                            txt_pembagian3.setText("All");
                        } else {
                            if (itemPembagian3.length() != 1) {
                                txt_pembagian3.setText(itemPembagian3.getJSONObject(0).getString("pembagian3_nama") + ",...");
                            } else {
                                txt_pembagian3.setText(itemPembagian3.getJSONObject(0).getString("pembagian3_nama"));
                            }
                            String item_3 = "";
                            for (int i = 0; i < itemPembagian3.length(); i++) {
                                item_3 += itemPembagian3.getJSONObject(i).getString("pembagian3_nama") + ", ";
                            }
                            text_pembagian3.setText(item_3.substring(0, item_3.length() - 2));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        txt_pembagian3.setText("All");
                    }
                }
            } catch (JSONException e) {
                // A failure in the outer parse is only logged; bind carries on with whatever
                // summaries were already set.
                e.printStackTrace();
            }

            // start every spinner with nothing selected
            boolean[] spinner1Selected = new boolean[pembagian1Adapter.getCount()];
            // The adapters are still empty at this point, so these arrays have length zero; the
            // spinners get their real selection once the settings loop has added the options.
            pembagian1Spinner.setSelected(spinner1Selected);

            boolean[] spinner2Selected = new boolean[pembagian2Adapter.getCount()];
            pembagian2Spinner.setSelected(spinner2Selected);

            boolean[] spinner3Selected = new boolean[pembagian3Adapter.getCount()];
            pembagian3Spinner.setSelected(spinner3Selected);

            // Each text view forwards its click to its spinner through callOnClick, so tapping the
            // shown names acts like tapping the spinner.
            text_pembagian1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pembagian1Spinner.callOnClick();
                }
            });

            text_pembagian2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pembagian2Spinner.callOnClick();
                }
            });

            text_pembagian3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pembagian3Spinner.callOnClick();
                }
            });

            // A new list object, not a cleared one. A device reply started by an earlier bind
            // still holds the old list and is dropped when it compares that list with this field.
            listDevice = new ArrayList<>();
            choose_device = dialog_user.findViewById(R.id.choose_device);
            check_all_device = dialog_user.findViewById(R.id.check_all_device);

            // Hides the device checkboxes if the box is already ticked in the freshly inflated
            // form. The listener below keeps visibility in step with later changes, including the
            // one generateDevice makes.
            if (check_all_device.isChecked()) {
                choose_device.setVisibility(View.GONE);
            }

            check_all_device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        choose_device.setVisibility(View.GONE);
                    } else {
                        choose_device.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Starts the asynchronous device request; the checkboxes appear when the reply
            // arrives, which may be after the dialog is already open.
            generateDevice(item);


            // Fills the three option lists from the settings array. Only settings whose param_name
            // is one of the three pembagian titles are handled; others are skipped. A category
            // with no title setting keeps an empty spinner, and its listener is not run here.
            try {
                JSONArray jsonSetting = new JSONArray(dataSetting);
                JSONArray jsonPembagian1 = new JSONArray(dataPembagian1);
                JSONArray jsonPembagian2 = new JSONArray(dataPembagian2);
                JSONArray jsonPembagian3 = new JSONArray(dataPembagian3);

                for (int n = 0; n < jsonSetting.length(); n++) {
                    ArrayList<String> key_pembagian1 = new ArrayList<>();
                    JSONObject jsonObject = jsonSetting.getJSONObject(n);

                    switch (jsonObject.getString("param_name")) {
                        case "pembagian1_judul":
                            key_pembagian1.add("All");
                            // One flag per stored option. An option is preselected when its
                            // trimmed name equals the trimmed name of any entry in the user's
                            // list. Example: stored options Alpha, Beta, Gamma and user entry "
                            // Beta" give {false, true, false}.
                            boolean[] spinner1 = new boolean[jsonPembagian1.length()];
                            JSONArray itemPembagian1 = new JSONArray(item.getPembagian1());
                            for (int a = 0; a < jsonPembagian1.length(); a++) {
                                key_pembagian1.add(jsonPembagian1.getJSONObject(a).getString("pembagian1_nama"));
                                // The adapter item and the option object are added at the same
                                // index, which the listener relies on to turn a ticked position
                                // into an object with its id.
                                pembagian1Adapter.add(jsonPembagian1.getJSONObject(a).getString("pembagian1_nama"));
                                pembagian1Data.add(jsonPembagian1.getJSONObject(a));
                                for (int b = 0; b < itemPembagian1.length(); b++) {
                                    if (jsonPembagian1.getJSONObject(a).getString("pembagian1_nama").trim()
                                            .equals(itemPembagian1.getJSONObject(b).getString("pembagian1_nama").trim())) {
                                        spinner1[a] = true;
                                    }
                                }
                            }
                            // The flags go into the spinner, and the listener is then called
                            // directly with the same flags. This fills pembagian1DataSelected and
                            // the dialog text from the user's current entries before any save. The
                            // label then shows the setting's param_value.
                            pembagian1Spinner.setSelected(spinner1);
                            onSelectedListener1.onItemsSelected(spinner1);
                            pembagian_1.setText(jsonObject.getString("param_value"));
                            break;
                        // Same steps for the second category: options, preselection by trimmed
                        // name, listener call, label.
                        case "pembagian2_judul":
                            key_pembagian1.add("All");
                            boolean[] spinner2 = new boolean[jsonPembagian2.length()];
                            JSONArray itemPembagian2 = new JSONArray(item.getPembagian2());
                            for (int a = 0; a < jsonPembagian2.length(); a++) {
                                key_pembagian1.add(jsonPembagian2.getJSONObject(a).getString("pembagian2_nama"));
                                pembagian2Adapter.add(jsonPembagian2.getJSONObject(a).getString("pembagian2_nama"));
                                pembagian2Data.add(jsonPembagian2.getJSONObject(a));
                                for (int b = 0; b < itemPembagian2.length(); b++) {
                                    if (jsonPembagian2.getJSONObject(a).getString("pembagian2_nama").trim()
                                            .equals(itemPembagian2.getJSONObject(b).getString("pembagian2_nama").trim())) {
                                        spinner2[a] = true;
                                    }
                                }
                            }
                            pembagian2Spinner.setSelected(spinner2);
                            onSelectedListener2.onItemsSelected(spinner2);
                            pembagian_2.setText(jsonObject.getString("param_value"));
                            break;
                        // Same steps for the third category.
                        case "pembagian3_judul":
                            key_pembagian1.add("All");
                            boolean[] spinner3 = new boolean[jsonPembagian3.length()];
                            JSONArray itemPembagian3 = new JSONArray(item.getPembagian3());
                            for (int a = 0; a < jsonPembagian3.length(); a++) {
                                key_pembagian1.add(jsonPembagian3.getJSONObject(a).getString("pembagian3_nama"));
                                pembagian3Adapter.add(jsonPembagian3.getJSONObject(a).getString("pembagian3_nama"));
                                pembagian3Data.add(jsonPembagian3.getJSONObject(a));
                                for (int b = 0; b < itemPembagian3.length(); b++) {
                                    if (jsonPembagian3.getJSONObject(a).getString("pembagian3_nama").trim()
                                            .equals(itemPembagian3.getJSONObject(b).getString("pembagian3_nama").trim())) {
                                        spinner3[a] = true;
                                    }
                                }
                            }
                            pembagian3Spinner.setSelected(spinner3);
                            onSelectedListener3.onItemsSelected(spinner3);
                            pembagian_3.setText(jsonObject.getString("param_value"));
                            break;
                    }
                }
            } catch (JSONException e) {
                // A parse failure stops the loop at the setting where it happened; categories
                // already handled keep their options.
                e.printStackTrace();
            }
            user_edit_name.setText(item.getName());
            // Status maps to a 1-based position in this list: 1 selects Active and 2 selects
            // Suspend, and the save handler adds 1 back to the chosen index.
            LinkedList<String> dataset = new LinkedList<>(Arrays.asList("Active", "Suspend"));
            user_edit_spinner.attachDataSource(dataset);
            // If selecting the computed index throws, the spinner falls back to index 1, Suspend.
            try {
                user_edit_spinner.setSelectedIndex(item.getStatus() - 1);
            } catch (Exception e) {
                user_edit_spinner.setSelectedIndex(1);
            }
            user_edit_spinner.setTextColor(Color.BLACK);
            user_edit_spinner.setLinkTextColor(Color.BLACK);
            // Opens a new MaterialDialog around the form built in bind each time. Save collects
            // the form into one JSON object and posts it; Cancel only closes the dialog.
            user_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .customView(dialog_user, true)
                            .title(context.getString(R.string.edit_user))
                            .positiveText(context.getString(R.string.save))
                            .negativeText(context.getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The request carries account_id, user_id, the edited name and
                                    // the 1-based status, then three comma-joined category id
                                    // strings and the device list.
                                    JSONObject dataJSON = new JSONObject();
                                    try {
                                        dataJSON.put("account_id", account_id);
                                        dataJSON.put("user_id", item.getUser_id());
                                        dataJSON.put("name", user_edit_name.getText().toString());
                                        dataJSON.put("status", user_edit_spinner.getSelectedIndex() + 1);

                                        String[] item_1 = text_pembagian1.getText().toString().split(", ");
                                        String[] item_2 = text_pembagian2.getText().toString().split(", ");
                                        String[] item_3 = text_pembagian3.getText().toString().split(", ");

                                        String pembagian1 = "";
                                        String pembagian2 = "";
                                        String pembagian3 = "";

                                        // The ids come only from the arrays the spinner listeners
                                        // build (bind runs them once with the user's current
                                        // entries), not from the text views. For example, selected
                                        // ids 4 and 7 give "4,7,", which the step below trims to
                                        // "4,7". With no selection the value stays "".
                                        for (int a = 0; a < pembagian1DataSelected.length(); a++) {
                                            pembagian1 += pembagian1DataSelected.getJSONObject(a).getString("pembagian1_id") + ",";
                                        }

                                        for (int b = 0; b < pembagian2DataSelected.length(); b++) {
                                            pembagian2 += pembagian2DataSelected.getJSONObject(b).getString("pembagian2_id") + ",";
                                        }

                                        for (int c = 0; c < pembagian3DataSelected.length(); c++) {
                                            pembagian3 += pembagian3DataSelected.getJSONObject(c).getString("pembagian3_id") + ",";
                                        }

                                        pembagian1 = pembagian1.isEmpty() || pembagian1.equals("") ? pembagian1 : pembagian1.substring(0, pembagian1.length() - 1).trim();
                                        pembagian2 = pembagian2.isEmpty() || pembagian2.equals("") ? pembagian2 : pembagian2.substring(0, pembagian2.length() - 1).trim();
                                        pembagian3 = pembagian3.isEmpty() || pembagian3.equals("") ? pembagian3 : pembagian3.substring(0, pembagian3.length() - 1).trim();


                                        dataJSON.put("pembagian1", pembagian1);
                                        dataJSON.put("pembagian2", pembagian2);
                                        dataJSON.put("pembagian3", pembagian3);

                                        // With All devices ticked, every device from the last
                                        // reply is sent, whatever the individual boxes show.
                                        // Otherwise child i of choose_device is read with
                                        // listDevice entry i, which holds because generateDevice
                                        // adds them in the same order. Each chosen cloud id is
                                        // followed by a comma. If the device reply has not arrived
                                        // yet, both lists are empty and an empty string is sent.
                                        if (check_all_device.isChecked()) {
                                            String user_device = "";
                                            for (int n = 0; n < listDevice.size(); n++) {
                                                if (n == listDevice.size()) {
                                                    user_device += listDevice.get(n).getCloud_id();
                                                } else {
                                                    user_device += listDevice.get(n).getCloud_id() + ",";
                                                }
                                            }
                                            dataJSON.put("user_device", user_device);
                                        } else {
                                            String user_device = "";
                                            for (int i = 0; i < choose_device.getChildCount(); i++) {
                                                CheckBox checkBox = (CheckBox) choose_device.getChildAt(i);
                                                if (checkBox.isChecked()) {
                                                    if (i == listDevice.size()) {
                                                        user_device += listDevice.get(i).getCloud_id();
                                                    } else {
                                                        user_device += listDevice.get(i).getCloud_id() + ",";
                                                    }
                                                }
                                            }
                                            dataJSON.put("user_device", user_device);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    saveEditEmployee(dataJSON);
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
            // Asks for confirmation with the user's name in the message, then posts only user_id
            // and name.
            user_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .content(context.getString(R.string.are_you_sure_delete_user) + " " + item.getName() + "?")
                            .positiveText(context.getString(R.string.yes))
                            .negativeText(context.getString(R.string.no))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    JSONObject dataJSON = new JSONObject();
                                    try {
                                        dataJSON.put("user_id", item.getUser_id());
                                        // The name is the user's stored name. It is used only for
                                        // the admin log entry after a successful delete.
                                        dataJSON.put("name", item.getName());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    saveDeleteEmployee(dataJSON);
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

        /**
         * Rebuilds the chosen objects for category 1 from the spinner's flags: position i takes
         * adapter item i for the text and pembagian1Data entry i for the object. Example: flags
         * {false, true, true} over Alpha, Beta, Gamma set the text to "Beta, Gamma" and the array
         * to the Beta and Gamma objects. With no flag set the text reads All and the array is
         * empty, so the save sends an empty id string.
         */
        private MultiSpinner.MultiSpinnerListener onSelectedListener1 = new MultiSpinner.MultiSpinnerListener() {
            public void onItemsSelected(boolean[] selected) {
                StringBuilder builder = new StringBuilder();
                Integer data = 0;
                pembagian1DataSelected = new JSONArray();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i] == true) {
                        data++;
                        builder.append(pembagian1Adapter.getItem(i));
                        builder.append(", ");
                        pembagian1DataSelected.put(pembagian1Data.get(i));
                    }
                }

                if (data == 0) {
                    text_pembagian1.setText("All");
                } else {
                    text_pembagian1.setText(builder.substring(0, builder.length() - 2));
                }
                Log.d("Data Selected 1", pembagian1DataSelected.toString());
            }
        };

        /**
         * Same as listener 1, for category 2; it logs the chosen array through Gson.
         */
        private MultiSpinner.MultiSpinnerListener onSelectedListener2 = new MultiSpinner.MultiSpinnerListener() {
            public void onItemsSelected(boolean[] selected) {
                StringBuilder builder = new StringBuilder();
                Integer data = 0;
                pembagian2DataSelected = new JSONArray();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i] == true) {
                        data++;
                        builder.append(pembagian2Adapter.getItem(i));
                        builder.append(", ");
                        pembagian2DataSelected.put(pembagian2Data.get(i));
                    }
                }

                if (data == 0) {
                    text_pembagian2.setText("All");
                } else {
                    text_pembagian2.setText(builder.substring(0, builder.length() - 2));
                }
                Gson gson = new Gson();
                Log.d("Data Selected 2", gson.toJson(pembagian2DataSelected));
            }
        };

        /**
         * Same as listener 2, for category 3.
         */
        private MultiSpinner.MultiSpinnerListener onSelectedListener3 = new MultiSpinner.MultiSpinnerListener() {
            public void onItemsSelected(boolean[] selected) {
                StringBuilder builder = new StringBuilder();
                Integer data = 0;
                pembagian3DataSelected = new JSONArray();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i] == true) {
                        data++;
                        builder.append(pembagian3Adapter.getItem(i));
                        builder.append(", ");
                        pembagian3DataSelected.put(pembagian3Data.get(i));
                    }
                }

                if (data == 0) {
                    text_pembagian3.setText("All");
                } else {
                    text_pembagian3.setText(builder.substring(0, builder.length() - 2));
                }
                Gson gson = new Gson();
                Log.d("Data Selected 3", gson.toJson(pembagian3DataSelected));
            }
        };

        /**
         * Posts the encoded edit request to user/edit and reports the outcome. The progress dialog
         * is closed on every path, and only a parsed reply with success true leads to the refresh
         * and the log entry.
         */
        void saveEditEmployee(JSONObject dataJSON) {
            progressDialog.show();
            Log.d("request", dataJSON.toString());
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "user/edit")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // e is null when the request completed. The reply must be a JSON
                            // object with a boolean success field; anything else lands in the
                            // catch below and shows the failure dialog.
                            if (e == null) {
                                progressDialog.dismiss();
                                Log.d("result", result);
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(result);
                                    if (object.getBoolean("success")) {
                                        // This dialog cannot be cancelled, so the refresh and log
                                        // steps run only through its Ok button.
                                        new MaterialDialog.Builder(context)
                                                .content(context.getString(R.string.success_edit_user))
                                                .cancelable(false)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // The context is cast to UserManagementActivity to
                                                        // reload the list and call CallTouchRV, so the
                                                        // adapter must live in that activity.
                                                        dialog.dismiss();
                                                        ((UserManagementActivity) context).generateList();
                                                        ((UserManagementActivity) context).CallTouchRV();
                                                        // Appends to the admin log stored as JSON under
                                                        // log_admin. The entry is a Gson string of LogAdmin
                                                        // with type User, the current admin's name from the
                                                        // stored user, an action holding the submitted name
                                                        // inside a font tag, and the current time. The
                                                        // log_user array must already exist; with the "{}"
                                                        // default or any log lacking it, getJSONArray throws
                                                        // and no entry is written.
                                                        try {
                                                            //log admin
                                                            SharedPreferences prefDetails = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = prefDetails.edit();
                                                            JSONObject logs = new JSONObject(prefDetails.getString("log_admin", "{}"));
                                                            JSONObject objUser = new JSONObject(UtilHelper.decodeData(prefDetails.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                            JSONArray setting = logs.getJSONArray("log_user");
                                                            Gson gson = new Gson();
                                                            LogAdmin logAdmin = new LogAdmin();
                                                            logAdmin.setType("User");
                                                            logAdmin.setAdmin_name(objUser.getString("name"));
                                                            logAdmin.setAction(context.getString(R.string.edit_data_user) + " <font color='black'>" + dataJSON.getString("name") + "</font>");
                                                            logAdmin.setDatetime(UtilHelper.getDateTime());
                                                            // put adds the serialized string as one array
                                                            // element, so log_user holds JSON text rather than
                                                            // nested objects. The whole log object is then
                                                            // written back with apply, which saves
                                                            // asynchronously.
                                                            setting.put(gson.toJson(logAdmin));
                                                            editor.putString("log_admin", logs.toString());
                                                            editor.apply();
                                                        } catch (JSONException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(context)
                                                .content(context.getString(R.string.failed_to_edit_user))
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    new MaterialDialog.Builder(context)
                                            .content(context.getString(R.string.failed_to_edit_user))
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
                                // A network failure shows the same failure message as a rejected
                                // reply.
                                new MaterialDialog.Builder(context)
                                        .content(context.getString(R.string.failed_to_edit_user))
                                        .positiveText("OK")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Same flow as saveEditEmployee against user/delete, with the delete messages. On success
         * the log action names the deleted user by the stored name sent in the request.
         */
        void saveDeleteEmployee(JSONObject dataJSON) {
            progressDialog.show();
            Log.d("request", dataJSON.toString());
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "user/delete")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                progressDialog.dismiss();
                                Log.d("result", result);
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(result);
                                    if (object.getBoolean("success")) {
                                        new MaterialDialog.Builder(context)
                                                .content(context.getString(R.string.success_delete_user))
                                                .cancelable(false)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        ((UserManagementActivity) context).generateList();
                                                        ((UserManagementActivity) context).CallTouchRV();

                                                        try {
                                                            //log admin
                                                            SharedPreferences prefDetails = context.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = prefDetails.edit();
                                                            // Same log append as the edit flow, with the delete
                                                            // action text.
                                                            JSONObject logs = new JSONObject(prefDetails.getString("log_admin", "{}"));
                                                            JSONObject objUser = new JSONObject(UtilHelper.decodeData(prefDetails.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                                            JSONArray setting = logs.getJSONArray("log_user");
                                                            Gson gson = new Gson();
                                                            LogAdmin logAdmin = new LogAdmin();
                                                            logAdmin.setType("User");
                                                            logAdmin.setAdmin_name(objUser.getString("name"));
                                                            logAdmin.setAction(context.getString(R.string.delete_data_user_log) + " <font color='black'>" + dataJSON.getString("name") + "</font>");
                                                            logAdmin.setDatetime(UtilHelper.getDateTime());
                                                            setting.put(gson.toJson(logAdmin));
                                                            editor.putString("log_admin", logs.toString());
                                                            editor.apply();
                                                        } catch (JSONException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(context)
                                                .content(context.getString(R.string.failed_to_delete_user))
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    new MaterialDialog.Builder(context)
                                            .content(context.getString(R.string.failed_to_delete_user))
                                            .positiveText("OK")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    progressDialog.dismiss();
                                }
                            } else {
                                new MaterialDialog.Builder(context)
                                        .content(context.getString(R.string.failed_to_delete_user))
                                        .positiveText("OK")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });
        }

        /**
         * Loads the account's devices and rebuilds the checkbox list. Old checkboxes and devices
         * are removed first. The captured list reference lets the callback ignore a reply that
         * belongs to an earlier bind of this holder. A failed request or an empty data array
         * leaves the list empty and the All box as it was.
         */
        public void generateDevice(final User user) {
            choose_device.removeAllViews();
            listDevice.clear();
            final List<Device> requestDevices = listDevice;
            JSONObject jsonObject = new JSONObject();
            try {
                // If the company data does not parse, the request goes out as an empty JSON object
                // without account_id.
                JSONObject objCompany = new JSONObject(dataCompany);
                jsonObject.put("account_id", objCompany.getInt("account_id"));
                Log.d("Data JSON Device", jsonObject.toString());
                Log.d("Data Encode Device ", UtilHelper.encodeData(jsonObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(context)
                    .load(UtilHelper.getUrl_server() + "device/combobox")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // bind puts a new list in listDevice, so a reply for a previous user
                            // of this holder sees a different list and stops here instead of
                            // adding that user's devices.
                            if (requestDevices != listDevice) {
                                return;
                            }
                            if (e == null) {
                                Log.d("result", result);
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(result);
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    // The user's current devices come from its user_device field
                                    // as a JSON array of device objects; a device is ticked when
                                    // its cloud id equals one of theirs.
                                    JSONArray valuesDevices = new JSONArray(user.getUser_device());
                                    if (jsonArray.length() != 0) {
                                        Integer count = 0;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Gson gson = new Gson();
                                            // Each element of data is mapped onto Device with Gson
                                            // and labelled with its device name. chk_device must
                                            // inflate a com.rey.material CheckBox, since this line
                                            // and the save handler cast to that type.
                                            Device dvc = gson.fromJson(jsonArray.getJSONObject(i).toString(), Device.class);
                                            LayoutInflater layoutInflater = LayoutInflater.from(context);
                                            CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.chk_device, null);
                                            String text = dvc.getDevice_name();
                                            checkBox.setText(text);
                                            for (int a = 0; a < valuesDevices.length(); a++) {
                                                Gson gson1 = new Gson();
                                                Device device = gson1.fromJson(valuesDevices.getJSONObject(a).toString(), Device.class);
                                                if (dvc.getCloud_id().equals(device.getCloud_id())) {
                                                    checkBox.setChecked(true);
                                                    count++;
                                                }
                                            }
                                            // The checkbox and the device are added at the same
                                            // index, the pairing the save handler relies on.
                                            choose_device.addView(checkBox);
                                            listDevice.add(dvc);
                                        }
                                        Log.i("Count centang", count.toString());
                                        Log.i("Count device", String.valueOf(jsonArray.length()));
                                        Log.i("Count list device user", String.valueOf(valuesDevices.length()));
                                        // All is ticked when the user has as many devices as the
                                        // account; this compares counts only. Example: 3 account
                                        // devices and 3 user devices hide the chooser. With 3 and
                                        // 2, All is unticked, and its listener shows the chooser
                                        // with 2 boxes ticked.
                                        if (jsonArray.length() == valuesDevices.length()) {
                                            choose_device.setVisibility(View.GONE);
                                            check_all_device.setChecked(true);
                                        } else {
                                            check_all_device.setChecked(false);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Callback type taken by the constructor and passed into every bind.
     */
    public interface OnItemClickListener {
        void onItemClick(User item);
    }
}
