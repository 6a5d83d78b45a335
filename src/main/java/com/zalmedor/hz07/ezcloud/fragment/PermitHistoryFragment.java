/*
 * Fetches one employee's permit totals from the server and fills a twelve-cell table with them.
 * getHistory builds a request from two sources: the account_id in the decoded company preference
 * and the pegawai_id in the activity's dataDetail intent extra. It encodes that request, posts it
 * asynchronously with Ion, and fills the cells in the completion callback. Each cell shows the
 * server value or N/A. One table row is hidden when the response reports no last_year data.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class PermitHistoryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_permit_history, container, false);
        // Only starts the request; the numbers appear later, when the callback runs, so the view
        // is returned with its layout defaults in place.
        getHistory(view);

        return view;
    }

    /**
     * The TextViews and the row are looked up here as final locals so that the anonymous callback
     * can capture them and write to them after the response arrives.
     */
    void getHistory(final View view) {
        JSONObject json_send = new JSONObject();
        final TextView total_this_month = (TextView) view.findViewById(R.id.total_this_month);
        final TextView personal_this_month = (TextView) view.findViewById(R.id.personal_this_month);
        final TextView official_this_month = (TextView) view.findViewById(R.id.official_this_month);
        final TextView total_last_month = (TextView) view.findViewById(R.id.total_last_month);
        final TextView personal_last_month = (TextView) view.findViewById(R.id.personal_last_month);
        final TextView official_last_month = (TextView) view.findViewById(R.id.official_last_month);
        final TextView total_this_year = (TextView) view.findViewById(R.id.total_this_year);
        final TextView personal_this_year = (TextView) view.findViewById(R.id.personal_this_year);
        final TextView official_this_year = (TextView) view.findViewById(R.id.official_this_year);
        final TextView total_last_year = (TextView) view.findViewById(R.id.total_last_year);
        final TextView personal_last_year = (TextView) view.findViewById(R.id.personal_last_year);
        final TextView official_last_year = (TextView) view.findViewById(R.id.official_last_year);
        final TableRow tbRow5 = (TableRow) view.findViewById(R.id.tableRow5);

        try {
            SharedPreferences sp = getActivity().getSharedPreferences("CompanyDetails", 0);
            // The stored company value is passed through UtilHelper.decodeData before being parsed
            // as JSON; the built-in default is used only when no company entry exists.
            String decoded = UtilHelper.decodeData(sp.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            JSONObject jsonObject = new JSONObject(decoded);
            // pegawai_id comes from the hosting activity's intent, so that activity must supply a
            // dataDetail extra holding a JSON object.
            JSONObject data_detail = new JSONObject(getActivity().getIntent().getStringExtra("dataDetail"));

            // If any earlier parse throws, the catch below only logs it. The request still goes
            // out carrying whichever of these two fields were already put.
            json_send.put("account_id", jsonObject.getInt("account_id"));
            json_send.put("pegawai_id", "" + data_detail.getString("pegawai_id"));
            System.out.println("Data JSON Permit : " + json_send.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON request is encoded with UtilHelper.encodeData before sending, while the
        // response is parsed below as plain JSON text.
        Ion.with(getActivity().getApplicationContext())
                .load(UtilHelper.getUrl_server() + "permit/history_izin")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(json_send.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed; then it is only
                        // logged and every cell keeps its layout value.
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject json_data = new JSONObject(result);
                                // Each cell starts at N/A and is overwritten only when the
                                // response has a non-null value for its key.
                                String total_this_month_str = "N/A";
                                String personal_this_month_str = "N/A";
                                String official_this_month_str = "N/A";
                                String total_last_month_str = "N/A";
                                String personal_last_month_str = "N/A";
                                String official_last_month_str = "N/A";
                                String total_this_year_str = "N/A";
                                String personal_this_year_str = "N/A";
                                String official_this_year_str = "N/A";
                                String total_last_year_str = "N/A";
                                String personal_last_year_str = "N/A";
                                String official_last_year_str = "N/A";

                                // isNull is true both for a missing key and for an explicit JSON
                                // null, so either case leaves N/A. getString turns a numeric count
                                // into its text.
                                if (!json_data.isNull("total_this_month"))
                                    total_this_month_str = json_data.getString("total_this_month");
                                if (!json_data.isNull("personal_this_month"))
                                    personal_this_month_str = json_data.getString("personal_this_month");
                                // The response names the official counts with the dinas_ prefix,
                                // which is why dinas_* keys fill the official_* cells here and
                                // below.
                                if (!json_data.isNull("dinas_this_month"))
                                    official_this_month_str = json_data.getString("dinas_this_month");
                                if (!json_data.isNull("total_last_month"))
                                    total_last_month_str = json_data.getString("total_last_month");
                                if (!json_data.isNull("personal_last_month"))
                                    personal_last_month_str = json_data.getString("personal_last_month");
                                if (!json_data.isNull("dinas_last_month"))
                                    official_last_month_str = json_data.getString("dinas_last_month");
                                if (!json_data.isNull("total_this_year"))
                                    total_this_year_str = json_data.getString("total_this_year");
                                if (!json_data.isNull("personal_this_year"))
                                    personal_this_year_str = json_data.getString("personal_this_year");
                                if (!json_data.isNull("dinas_this_year"))
                                    official_this_year_str = json_data.getString("dinas_this_year");
                                if (!json_data.isNull("total_last_year"))
                                    total_last_year_str = json_data.getString("total_last_year");
                                if (!json_data.isNull("personal_last_year"))
                                    personal_last_year_str = json_data.getString("personal_last_year");
                                if (!json_data.isNull("dinas_last_year"))
                                    official_last_year_str = json_data.getString("dinas_last_year");

                                // All twelve cells are written only after every key has been read,
                                // so if the response cannot be parsed as a JSON object, nothing is
                                // changed.
                                total_this_month.setText(total_this_month_str);
                                personal_this_month.setText(personal_this_month_str);
                                official_this_month.setText(official_this_month_str);
                                total_last_month.setText(total_last_month_str);
                                personal_last_month.setText(personal_last_month_str);
                                official_last_month.setText(official_last_month_str);
                                total_this_year.setText(total_this_year_str);
                                personal_this_year.setText(personal_this_year_str);
                                official_this_year.setText(official_this_year_str);
                                total_last_year.setText(total_last_year_str);
                                personal_last_year.setText(personal_last_year_str);
                                official_last_year.setText(official_last_year_str);

                                // Row 5 is hidden when last_year is missing, null or "0". For
                                // example, {"last_year":0} hides it, because getString yields "0",
                                // while {"last_year":4} shows it.
                                if (json_data.isNull("last_year") || json_data.getString("last_year").equals("0"))
                                    tbRow5.setVisibility(View.GONE);
                                else
                                    tbRow5.setVisibility(View.VISIBLE);
                            } catch (JSONException e1) {
                                // A malformed response is only logged; cells keep whatever text
                                // they had before.
                                e1.printStackTrace();
                            }
                        } else
                            e.printStackTrace();
                    }
                });
    }
}
