/*
 * Shows the current employee's log entries for yesterday in a list that can be refreshed by
 * swiping. onCreateView calls initialize to bind the views and create the adapter, then
 * generateList to post a request; a swipe calls generateList again. The adapter is given the same
 * list object that generateList clears and refills, so changing that list and then calling
 * notifyDataSetChanged is how new rows reach the screen. The server's reply is read in an Ion
 * callback: each entry becomes a LogEmployee with an HTML-styled message and an image id, the list
 * is sorted newest first, and the no-data view, refresh spinner and loading frame are updated.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.LogEmpAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogEmployee;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YesterdayFragment extends Fragment {
    /**
     * The same list instance is handed to the adapter in initialize, so it must be cleared and
     * filled in place; assigning a new list here would leave the adapter showing the old one.
     */
    List<LogEmployee> listLogEmployee;
    LogEmpAdapter adapter;
    RecyclerView rv;
    /**
     * start_loading is hidden at the end of each response and is not shown again anywhere in this
     * class; layout_no_data is hidden when a request starts and shown when no rows result.
     */
    FrameLayout start_loading, layout_no_data;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_yesterday, container, false);
        // initialize must run first, because generateList uses listLogEmployee, adapter and
        // layout_no_data, which are null until initialize assigns them.
        initialize(view);
        generateList();
        return view;
    }

    void initialize(View view) {
        start_loading = (FrameLayout) view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) view.findViewById(R.id.layout_no_data);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh runs the same request as the first load; the spinner is only stopped
        // inside the request callback, so it stays visible until a reply or error arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateList();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);


        // Created once per view, and the adapter keeps a reference to it from the next line on.
        listLogEmployee = new ArrayList<>();
        // The second constructor argument is passed as null, and the application context is used
        // rather than the activity.
        adapter = new LogEmpAdapter(listLogEmployee, null, getActivity().getApplicationContext());

        rv = (RecyclerView) view.findViewById(R.id.today_recycler);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on data changes.
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        // With no orientation given, LinearLayoutManager lays rows out vertically.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity().getApplicationContext());
        rv.setLayoutManager(lm);
    }

    /**
     * The list is emptied at once, but the adapter is only notified inside the callback, so the
     * screen keeps the old rows until the reply or error arrives.
     */
    void generateList() {
        listLogEmployee.clear();
        layout_no_data.setVisibility(View.GONE);
        JSONObject data = new JSONObject();
        try {
            // If no emp_id is stored under EmployeeDetails, 0 is sent as to_id.
            int emp_id = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE).getInt("emp_id", 0);
            data.put("to_id", emp_id);
            data.put("to", "EMP");
            data.put("date", UtilHelper.getYesterdayDateTime());
            // Writes the unencoded request body to standard output.
            System.out.println("Data JSON : " + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is passed through UtilHelper.encodeData before sending, and the reply is
        // read as a raw string that is parsed in the callback.
        Ion.with(getActivity())
                .load(UtilHelper.getUrl_server() + "ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(data.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed; only then is the
                        // else branch at the end taken.
                        if (e == null) {
                            System.out.println(result);
                            try {
                                // The reply must be a JSON object with a "data" array; if either
                                // is missing, JSONException jumps to the catch below, skipping the
                                // loop.
                                JSONObject obj = new JSONObject(result);
                                JSONArray data = obj.getJSONArray("data");
                                // isAdded guards the many getActivity calls in the loop. An empty
                                // array, or a fragment no longer attached, goes to the else branch
                                // and shows the no-data view.
                                if (data.length() != 0 && isAdded()) {
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                        JSONObject logObj = data.getJSONObject(i);
                                        // Every entry starts with the message "Lainnya", which
                                        // stays if no case below overwrites it.
                                        LogEmployee logEmp = new LogEmployee();
                                        logEmp.setId(logObj.getString("trans_id"));
                                        logEmp.setMessage("Lainnya");
                                        logEmp.setCreated_at(logObj.getString("created_at"));
                                        // Only cmd_type values C1, C2 and C3 produce rows; an
                                        // entry with any other cmd_type is built but never added.
                                        if (logObj.getString("cmd_type").equals("C1")) {
                                            logEmp.setId_image(1);
                                            // When from is EMP, the request text is used whatever
                                            // respon holds.
                                            if (logObj.getString("from").equals("EMP")) {
                                                logEmp.setMessage(getActivity().getString(R.string.you_did_request_login) +
                                                        "<font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                            } else {
                                                // respon 0 gives the same text as an EMP entry; 1
                                                // and 2 add the responder's full_name. Any other
                                                // value, for example 5, keeps "Lainnya" but the row
                                                // is still added at 138.
                                                switch (logObj.getInt("respon")) {
                                                    case 0:
                                                        logEmp.setMessage(getActivity().getString(R.string.you_did_request_login) +
                                                                "<font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                    case 1://1 disetujui
                                                        logEmp.setMessage(getActivity().getString(R.string.your_login_request_was) + "<font color='blue'>" + getActivity().getString(R.string.approved) + "</font> " +
                                                                getActivity().getString(R.string.by) + " <font color='#000000'>" + logObj.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                    case 2://tolak
                                                        logEmp.setMessage(getActivity().getString(R.string.your_login_request_was) + "<font color='red'>" + getActivity().getString(R.string.declined) + "</font> " +
                                                                getActivity().getString(R.string.by) + " <font color='#000000'>" + logObj.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                }
                                            }
                                            listLogEmployee.add(logEmp);
                                        } else if (logObj.getString("cmd_type").equals("C2")) {
                                            if (logObj.getString("from").equals("EMP")) {
                                                // For C2 entries from EMP the image id is always 21;
                                                // in the other branch it depends on respon.
                                                logEmp.setId_image(21);
                                                String jam = "";
                                                // The "data" field is itself a JSON object stored as
                                                // a string, so it is parsed again with new
                                                // JSONObject at each use.
                                                String dateIzin = new JSONObject(logObj.getString("data")).getString("izin_tgl");
                                                Integer jenis_id = Integer.parseInt(new JSONObject(logObj.getString("data")).getString("izin_jenis_id"));
                                                // jenis_id 60 appends izin_tinggal_t1 and
                                                // izin_tinggal_t2 as a span, and 100 to 105 append
                                                // izin_noscan_time; for any other id jam stays
                                                // empty. For t1 "08:00" and t2 "10:00", jam is "
                                                // 08:00 - 10:00".
                                                if (jenis_id == 60) {
                                                    jam = " " + new JSONObject(logObj.getString("data")).getString("izin_tinggal_t1") + " - " + new JSONObject(logObj.getString("data")).getString("izin_tinggal_t2");
                                                } else if (jenis_id == 100 || jenis_id == 101 ||
                                                        jenis_id == 102 || jenis_id == 103 ||
                                                        jenis_id == 104 || jenis_id == 105) {
                                                    jam = " " + new JSONObject(logObj.getString("data")).getString("izin_noscan_time");
                                                }
                                                // izin_tgl may hold several comma-separated dates.
                                                // Only the first and last are shown, so "d1,d2,d3"
                                                // becomes formatted d1 + " - " + formatted d3 and d2
                                                // is not shown.
                                                String[] listDateIzin = dateIzin.split(",");
                                                String izinDate;
                                                if (listDateIzin.length > 1) {
                                                    izinDate = UtilHelper.getIndonesianDateString(listDateIzin[0]) + " - " +
                                                            UtilHelper.getIndonesianDateString(listDateIzin[listDateIzin.length - 1]);
                                                } else {
                                                    // With one date the whole izin_tgl string is
                                                    // formatted, which is the same value as
                                                    // listDateIzin[0].
                                                    izinDate = UtilHelper.getIndonesianDateString(new JSONObject(logObj.getString("data")).getString("izin_tgl"));
                                                }
                                                // Fragment.getString reads the same resource as
                                                // getActivity().getString in the other branches.
                                                logEmp.setMessage(getString(R.string.you_request_leave_with) +
                                                        "<font color='black'>" + new JSONObject(logObj.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                        getActivity().getString(R.string.for_date) +
                                                        "<font color='blue'>" + izinDate + jam + "</font> " +
                                                        getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");


                                            } else {
                                                // This branch repeats the jam and date-range
                                                // building from the EMP branch, so a change to
                                                // either must be made in both.
                                                String jam = "";
                                                String dateIzin = new JSONObject(logObj.getString("data")).getString("izin_tgl");
                                                Integer jenis_id = Integer.parseInt(new JSONObject(logObj.getString("data")).getString("izin_jenis_id"));
                                                if (jenis_id == 60) {
                                                    jam = " " + new JSONObject(logObj.getString("data")).getString("izin_tinggal_t1") + " - " + new JSONObject(logObj.getString("data")).getString("izin_tinggal_t2");
                                                } else if (jenis_id == 100 || jenis_id == 101 ||
                                                        jenis_id == 102 || jenis_id == 103 ||
                                                        jenis_id == 104 || jenis_id == 105) {
                                                    jam = " " + new JSONObject(logObj.getString("data")).getString("izin_noscan_time");
                                                }
                                                String[] listDateIzin = dateIzin.split(",");
                                                String izinDate;
                                                if (listDateIzin.length > 1) {
                                                    izinDate = UtilHelper.getIndonesianDateString(listDateIzin[0]) + " - " +
                                                            UtilHelper.getIndonesianDateString(listDateIzin[listDateIzin.length - 1]);
                                                } else {
                                                    izinDate = UtilHelper.getIndonesianDateString(new JSONObject(logObj.getString("data")).getString("izin_tgl"));
                                                }
                                                // respon picks both the image id and the wording. A
                                                // value outside 0 to 3 leaves the image id unset and
                                                // the message as "Lainnya", and the row is still
                                                // added at 225.
                                                switch (logObj.getInt("respon")) {
                                                    case 0:
                                                        logEmp.setId_image(21);
                                                        logEmp.setMessage(getActivity().getString(R.string.you_request_leave_with) +
                                                                "<font color='black'>" + new JSONObject(logObj.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) +
                                                                "<font color='blue'>" + izinDate + jam + "</font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                    case 1://1 disetujui
                                                        logEmp.setId_image(23);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(logObj.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + izinDate + jam + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='black'>" + getActivity().getString(R.string.approved) + "</font> " +
                                                                getActivity().getString(R.string.by) + " <font color='#000000'>" + logObj.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                    case 2://tolak
                                                        logEmp.setId_image(22);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(logObj.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + izinDate + jam + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='red'>" + getActivity().getString(R.string.declined) + "</font> " +
                                                                getActivity().getString(R.string.by) + " <font color='#000000'>" + logObj.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>");

                                                        break;
                                                    // Unlike cases 1 and 2, the canceled text ends with
                                                    // the "by" string plus " Personnel" after the
                                                    // timestamp.
                                                    case 3://batal
                                                        logEmp.setId_image(22);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(logObj.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + izinDate + jam + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='red'>" + getActivity().getString(R.string.canceled) + "</font> " +
                                                                getActivity().getString(R.string.by) + " <font color='#000000'>" + logObj.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(logObj.getString("created_at")) + "</font>" + getActivity().getString(R.string.by) + " Personnel");

                                                        break;
                                                }
                                            }
                                            listLogEmployee.add(logEmp);
                                        } else if (logObj.getString("cmd_type").equals("C3")) {
                                            // The C3 text is built from three fields in the nested
                                            // data object. log_type and verify_type are parsed as
                                            // integers and mapped to text by UtilHelper, and
                                            // date_time is turned into a time by
                                            // UtilHelper.getTimeFromCode.
                                            logEmp.setId_image(3);
                                            logEmp.setMessage(getActivity().getString(R.string.you_did) + "<font color='blue'>" + UtilHelper.getLogType(Integer.valueOf(new JSONObject(logObj.getString("data")).getString("log_type"))) + "</font> " +
                                                            getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getTimeFromCode(new JSONObject(logObj.getString("data")).getString("date_time")) + "</font>" +
                                                            getActivity().getString(R.string.with_use) +
                                                            "<font color='black'>" + UtilHelper.getVerifyType(Integer.valueOf(new JSONObject(logObj.getString("data")).getString("verify_type"))) + "</font>");

                                            listLogEmployee.add(logEmp);
                                        }
                                        } catch (JSONException exEntry) {
                                            // A malformed entry is skipped and the rest are still read.
                                            exEntry.printStackTrace();
                                        }
                                    }
                                    // The order comes from a plain string comparison of
                                    // created_at, descending, so it follows time order only as far
                                    // as that string format sorts lexically.
                                    Collections.sort(listLogEmployee, new DateComparator());
                                    // Entries were present, but none produced a row, because each
                                    // was skipped or had an unhandled cmd_type.
                                    if (listLogEmployee.size() == 0) {
                                        layout_no_data.setVisibility(View.VISIBLE);

                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);

                                }

                            } catch (JSONException e1) {
                                // This catch is reached when the reply is not an object with a
                                // "data" array. The list was cleared before the request, so the
                                // no-data view is normally shown here.
                                e1.printStackTrace();
                                if (listLogEmployee.size() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            }
                            // Runs after a normal parse and after a JSONException alike. An entry
                            // with a missing key is skipped and the others are still shown.
                            adapter.notifyDataSetChanged();
                        } else {
                            // A network error shows the no-data view. The list has already been
                            // cleared, so the adapter is notified of that here.
                            adapter.notifyDataSetChanged();
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs after success and failure alike, ending both a swipe refresh and
                        // the first load.
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);

                    }
                });

    }

    // Sorts newest entries first
    public class DateComparator implements Comparator<LogEmployee> {
        @Override
        public int compare(LogEmployee first, LogEmployee second) {
            // second is compared to first, which reverses the natural order so later created_at
            // strings come first. For "b" and "a", compare("a","b") is positive, placing "b"
            // ahead.
            return second.getCreated_at().compareTo(first.getCreated_at());
        }
    }
}
