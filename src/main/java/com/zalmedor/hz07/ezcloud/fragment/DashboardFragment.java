/*
 * Fetches summary counts for an account from the rekap_dashboard endpoint and writes them into the
 * dashboard's text views. onCreateView binds the views and decodes stored company and user JSON in
 * initialize, then calls generateDashboard with the stored filters, all empty on first load.
 * generateDashboard remembers the filters and posts them with the account and user ids. Its
 * callback fills each view from nested objects of the reply, or offers a retry dialog on network
 * failure. The loading overlay is shown when a request starts and hidden when its callback
 * finishes.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    /**
     * Decoded preference strings; generateDashboard parses dataCompany and dataUser to build the
     * request.
     */
    private String dataUser,dataCompany,dataSetting,dataPembagian1,dataPembagian2,dataPembagian3;
    Integer account_id;
    private TextView total_employee,total_hak_akses_device,total_man,total_woman,total_admin,total_user,total_admin_app,total_user_app,last_connect,last_sync,total_gps_scan;
    private FrameLayout layout_loading;
    /**
     * Division filters of the latest call, starting empty so the first request sends empty strings
     * for all three.
     */
    private String temp_pembagian1="",temp_pembagian2="",temp_pembagian3="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // initialize must run before the first request, since generateDashboard needs the bound
        // views and the decoded company and user data.
        initialize(rootView);
        generateDashboard(temp_pembagian1, temp_pembagian2, temp_pembagian3);
        return rootView;
    }

    private void initialize(View rootView){
        total_employee=rootView.findViewById(R.id.total_employee);
        total_hak_akses_device=rootView.findViewById(R.id.total_hak_akses_device);
        total_man=rootView.findViewById(R.id.total_man);
        total_woman=rootView.findViewById(R.id.total_woman);
        total_admin=rootView.findViewById(R.id.total_admin);
        total_user=rootView.findViewById(R.id.total_user);
        total_admin_app=rootView.findViewById(R.id.total_admin_app);
        total_user_app=rootView.findViewById(R.id.total_user_app);
        total_gps_scan=rootView.findViewById(R.id.total_gps_scan);
        last_connect=rootView.findViewById(R.id.last_connect);
        last_sync=rootView.findViewById(R.id.last_sync);
        layout_loading=rootView.findViewById(R.id.layout_loading);
        // Each key is decoded with UtilHelper.decodeData; the fallback argument of getString
        // applies only when the key is missing.
        SharedPreferences cd = getActivity().getSharedPreferences("CompanyDetails", 0);
        dataCompany = UtilHelper.decodeData(cd.getString("company","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(cd.getString("user","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(cd.getString("setting","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(cd.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(cd.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(cd.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
    }

    /**
     * Does nothing when the fragment is not attached; otherwise stores the filters, shows the
     * overlay and posts the encoded request.
     */
    public void generateDashboard(final String pembagian1,final String pembagian2,final String pembagian3){
        if(isAdded()) {
            layout_loading.setVisibility(View.VISIBLE);
            temp_pembagian1 = pembagian1;
            temp_pembagian2 = pembagian2;
            temp_pembagian3 = pembagian3;
            JSONObject data = new JSONObject();
            // A JSONException here is printed and the request is still sent with the fields set so
            // far.
            try {
                JSONObject dataCompanyObject = new JSONObject(dataCompany);
                JSONObject dataUserObject = new JSONObject(dataUser);
                account_id = dataCompanyObject.getInt("account_id");
                data.put("account_id", account_id + "");
                data.put("user_id", dataUserObject.getString("user_id"));
                data.put("pembagian_1", pembagian1);
                data.put("pembagian_2", pembagian2);
                data.put("pembagian_3", pembagian3);
                // Logs the encoded body exactly as it is posted below.
                Log.d("send dashboard", UtilHelper.encodeData(data.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(getActivity())
                    .load(UtilHelper.getUrl_server() + "rekap_dashboard")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(data.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                Log.d("Result Dashboard : ", result);
                                try {
                                    // Any missing object or key throws and skips the remaining
                                    // setText calls; views already set keep their new text and the
                                    // rest keep what they showed before.
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    total_employee.setText(data.getJSONObject("employee").getString("total"));
                                    total_hak_akses_device.setText(data.getJSONObject("hak_akses_mesin").getString("total"));
                                    total_man.setText(data.getJSONObject("employee").getString("male"));
                                    total_woman.setText(data.getJSONObject("employee").getString("female"));
                                    total_admin.setText(data.getJSONObject("hak_akses_mesin").getString("admin"));
                                    total_user.setText(data.getJSONObject("hak_akses_mesin").getString("user"));
                                    total_admin_app.setText(data.getJSONObject("hak_akses_app").getString("admin"));
                                    // App users and GPS scans are shown as used over limit, e.g.
                                    // pengguna_app 12 and apk_emp_limit 50 give "12/50".
                                    total_user_app.setText(data.getJSONObject("hak_akses_app").getString("pengguna_app") + "/" + data.getJSONObject("service_type").getString("apk_emp_limit"));
                                    total_gps_scan.setText(data.getJSONObject("hak_akses_app").getString("scan_gps") + "/" + data.getJSONObject("service_type").getString("scan_gps_limit"));
                                    // isNull is true for both an absent key and a JSON null,
                                    // either way showing "-"; otherwise the same last_sinc value
                                    // fills both the last connect and last sync views.
                                    if (data.isNull("last_sinc")) {
                                        last_connect.setText("-");
                                        last_sync.setText("-");
                                    } else {
                                        last_connect.setText(data.getString("last_sinc"));
                                        last_sync.setText(data.getString("last_sinc"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // The retry dialog appears only while attached; Ok reruns the
                                // request with this call's filters.
                                if (isAdded()) {
                                    new MaterialDialog.Builder(getActivity())
                                            .content(R.string.connection_time_out)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    generateDashboard(pembagian1, pembagian2, pembagian3);
                                                }
                                            })
                                            .show();
                                }
                                e.printStackTrace();
                            }
                            // Hidden on every outcome, including a reply that failed to parse.
                            layout_loading.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
