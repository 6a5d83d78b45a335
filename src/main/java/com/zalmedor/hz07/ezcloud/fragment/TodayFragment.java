/*
 * Shows the signed-in employee's log events in a list with swipe-to-refresh. The view is inflated
 * and wired once. Then generateList posts a JSON request built from the stored employee id to the
 * server's log_socket endpoint. The reply's "data" array is turned into LogEmployee rows whose
 * image id and HTML-tagged message depend on cmd_type, "from" and "respon". The rows are sorted by
 * created_at, newest first, and shown through LogEmpAdapter. A pull-to-refresh runs the same fetch
 * again, starting from an emptied list.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.SharedPreferences;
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

public class TodayFragment extends Fragment {
    /**
     * Set up in initialize and read by generateList and its callback, so initialize must run
     * before any fetch.
     */
    RecyclerView rv;
    LogEmpAdapter adapter;
    /**
     * The same list object is handed to LogEmpAdapter at creation. generateList clears and fills
     * this object in place rather than replacing it, then notifies the adapter.
     */
    List<LogEmployee> listLogEmployee;
    /**
     * Hidden when a fetch starts. Shown when the reply is empty, unparseable or yields no rows,
     * when the network call fails, or when the fragment is no longer added.
     */
    FrameLayout layout_no_data;
    /**
     * Only ever hidden, at the end of each response callback. The code here never shows it again,
     * so later refreshes rely on the swipe spinner instead.
     */
    FrameLayout start_loading;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        // Must come before generateList, which clears listLogEmployee and notifies the adapter,
        // both created here.
        initialize(view);
        generateList();
        return view;
    }

    void initialize(View view) {
        start_loading = (FrameLayout)view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout)view.findViewById(R.id.layout_no_data);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the whole request. generateList empties the list first, so rows
                // are never duplicated across refreshes.
                generateList();
            }
        });
        // These three colors cycle in the refresh spinner while a fetch is in progress.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower
        );

        listLogEmployee = new ArrayList<>();
        // The null second argument is passed as given to LogEmpAdapter. The application context is
        // used, not the activity itself.
        adapter = new LogEmpAdapter(listLogEmployee, null, getActivity().getApplicationContext());
        rv = (RecyclerView) view.findViewById(R.id.today_recycler);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip some relayouts.
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        // A vertical LinearLayoutManager gives one row per log entry. Without a layout manager the
        // RecyclerView draws nothing.
        rv.setLayoutManager(llm);
    }

    void generateList(){
        // Clearing and notifying before the request means the old rows vanish at once and stay
        // gone while the new ones load.
        listLogEmployee.clear();
        adapter.notifyDataSetChanged();
        layout_no_data.setVisibility(View.GONE);
        // Mode 0 is Context.MODE_PRIVATE. The same preference file must hold "emp_id" for the
        // request to target the right employee.
        SharedPreferences sharedPreferencesUserdetail = getActivity().getSharedPreferences("EmployeeDetails", 0);

        JSONObject obj = new JSONObject();
        try {
            // If no "emp_id" has been stored, 0 is sent as to_id and the request still goes out.
            obj.put("to_id", sharedPreferencesUserdetail.getInt("emp_id", 0));
            obj.put("to", "EMP");
            obj.put("date", UtilHelper.getDateTime());
            System.out.println("Data JSON : " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is passed through UtilHelper.encodeData and sent as the raw string body.
        // The reply is read back as a plain string and parsed inside the callback.
        Ion.with(getActivity())
                .load(UtilHelper.getUrl_server() + "ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(obj.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is non-null only when the request itself failed. On failure result is
                        // not parsed.
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject json = new JSONObject(result);
                                // getJSONArray throws if "data" is missing or not an array.
                                // Control then jumps to the outer catch below.
                                JSONArray array = json.getJSONArray("data");

                                // The isAdded check keeps the row-building loop, which calls
                                // getActivity(), from running once the fragment has left its
                                // activity. In that case only the no-data view is shown.
                                if (array.length() == 0
                                || !TodayFragment.this.isAdded()) {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    // Each entry has its own try, so one bad entry is dropped
                                    // while the others are still built and added.
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                        JSONObject jsonLog = array.getJSONObject(i);
                                        LogEmployee logEmp = new LogEmployee();
                                        logEmp.setId(jsonLog.getString("trans_id"));
                                        // "Lainnya" is the fallback text. It stays when a later
                                        // switch on "respon" matches no case, for example a C1
                                        // reply with respon 5.
                                        logEmp.setMessage("Lainnya");
                                        logEmp.setCreated_at(jsonLog.getString("created_at"));
                                        // C1 entries always use image 1. If "from" is EMP, the
                                        // text says the employee requested a login. Otherwise
                                        // "respon" picks the text: 0 shows the request, 1 shows
                                        // approved, 2 shows declined, each followed by the
                                        // approver's full_name.
                                        if (jsonLog.getString("cmd_type").equals("C1")) {
                                            logEmp.setId_image(1);
                                            if (jsonLog.getString("from").equals("EMP")) {
                                                logEmp.setMessage(
                                                        getActivity().getString(R.string.you_did_request_login) + "<font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                );
                                            } else {
                                                // getInt throws JSONException when "respon" is
                                                // absent or not numeric. The catch below then skips
                                                // this entry.
                                                switch (jsonLog.getInt("respon")) {
                                                    case 0:
                                                        logEmp.setMessage(
                                                                getActivity().getString(R.string.you_did_request_login) + "<font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                    case 1:
                                                        logEmp.setMessage(
                                                                getActivity().getResources().getString(R.string.your_login_request_was) +
                                                                        "<font color='blue'>" + getActivity().getString(R.string.approved) + "</font> " + getActivity().getString(R.string.by) +
                                                                        " <font color='#000000'>" + jsonLog.getString("full_name") + " </font> " +
                                                                        getActivity().getResources().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                    case 2:
                                                        logEmp.setMessage(
                                                                getActivity().getString(R.string.your_login_request_was) +
                                                                        "<font color='red'>" + getActivity().getString(R.string.declined) + "</font> " + getActivity().getString(R.string.by) +
                                                                        " <font color='#000000'>" + jsonLog.getString("full_name") + " </font> " +
                                                                        getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                }
                                            }
                                            // The row is added even when no respon case matched.
                                            // It then keeps the "Lainnya" text.
                                            listLogEmployee.add(logEmp);
                                        } else if (jsonLog.getString("cmd_type").equals("C2")) {
                                            if (jsonLog.getString("from").equals("EMP")) {
                                                // A leave request sent by the employee always gets
                                                // image 21, whatever its respon.
                                                logEmp.setId_image(21);
                                                String noscan_add = "";
                                                String izin_tgl = new JSONObject(jsonLog.getString("data")).getString("izin_tgl");
                                                Integer izin_jenis_id = Integer.parseInt(new JSONObject(jsonLog.getString("data")).getString("izin_jenis_id"));
                                                // Type 60 appends the izin_tinggal_t1 and
                                                // izin_tinggal_t2 values joined by " - ". Types 100
                                                // to 105 append izin_noscan_time instead. Any other
                                                // type appends nothing.
                                                if (izin_jenis_id == 60)
                                                    noscan_add = " " + new JSONObject(jsonLog.getString("data")).getString("izin_tinggal_t1") + " - " + new JSONObject(jsonLog.getString("data")).getString("izin_tinggal_t2");
                                                else if (izin_jenis_id == 100 || izin_jenis_id == 101 || izin_jenis_id == 102 || izin_jenis_id == 103 || izin_jenis_id == 104 || izin_jenis_id == 105)
                                                    noscan_add = " " + new JSONObject(jsonLog.getString("data")).getString("izin_noscan_time");

                                                //Add date
                                                String[] subDate = izin_tgl.split(",");
                                                String displayDate = "";
                                                if (subDate.length > 1)
                                                    displayDate = UtilHelper.getIndonesianDateString(subDate[0]) + " - " + UtilHelper.getIndonesianDateString(subDate[subDate.length - 1]);
                                                else
                                                    displayDate = UtilHelper.getIndonesianDateString(new JSONObject(jsonLog.getString("data")).getString("izin_tgl"));

                                                // Uses the fragment's getString rather than
                                                // getActivity().getString. Both read the same app
                                                // resources.
                                                logEmp.setMessage(getString(R.string.you_request_leave_with) + "<font color='black'>" + new JSONObject(jsonLog.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                        getActivity().getString(R.string.for_date) + "<font color='blue'>" + displayDate + noscan_add + "</font> " +
                                                        getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                );
                                            } else {
                                                // This branch repeats the noscan and date-range
                                                // steps above for replies not sent by the employee.
                                                // Any change to one copy has to be made in the
                                                // other.
                                                String noscan_add = "";
                                                String izin_tgl = new JSONObject(jsonLog.getString("data")).getString("izin_tgl");
                                                Integer izin_jenis_id = Integer.parseInt(new JSONObject(jsonLog.getString("data")).getString("izin_jenis_id"));
                                                if (izin_jenis_id == 60)
                                                    noscan_add = " " + new JSONObject(jsonLog.getString("data")).getString("izin_tinggal_t1") + " - " + new JSONObject(jsonLog.getString("data")).getString("izin_tinggal_t2");
                                                else if (izin_jenis_id == 100 || izin_jenis_id == 101 || izin_jenis_id == 102 || izin_jenis_id == 103 || izin_jenis_id == 104 || izin_jenis_id == 105)
                                                    noscan_add = " " + new JSONObject(jsonLog.getString("data")).getString("izin_noscan_time");

                                                //Add date
                                                String[] subDate = izin_tgl.split(",");
                                                String displayDate = "";
                                                if (subDate.length > 1)
                                                    displayDate = UtilHelper.getIndonesianDateString(subDate[0]) + " - " + UtilHelper.getIndonesianDateString(subDate[subDate.length - 1]);
                                                else
                                                    displayDate = UtilHelper.getIndonesianDateString(new JSONObject(jsonLog.getString("data")).getString("izin_tgl"));

                                                // respon chooses the icon and verb: 0 pending uses
                                                // 21, 1 approved uses 23, 2 declined uses 22, and 3
                                                // canceled also uses 22. Any other value leaves the
                                                // default message and whatever image id LogEmployee
                                                // starts with.
                                                switch (jsonLog.getInt("respon")) {
                                                    case 0:
                                                        logEmp.setId_image(21);
                                                        logEmp.setMessage(getActivity().getString(R.string.you_request_leave_with) + "<font color='black'>" + new JSONObject(jsonLog.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + displayDate + noscan_add + "</font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                    case 1:
                                                        logEmp.setId_image(23);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(jsonLog.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + displayDate + noscan_add + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='black'>" + getActivity().getString(R.string.approved) + "</font> " + getActivity().getString(R.string.by) +
                                                                " <font color='#000000'>" + jsonLog.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                    case 2:
                                                        logEmp.setId_image(22);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(jsonLog.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + displayDate + noscan_add + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='red'>" + getActivity().getString(R.string.declined) + "</font> " + getActivity().getString(R.string.by) +
                                                                " <font color='#000000'>" + jsonLog.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>"
                                                        );
                                                        break;
                                                    case 3:
                                                        logEmp.setId_image(22);
                                                        logEmp.setMessage(getActivity().getString(R.string.your_leave_with_explanation) + "<font color='black'>" + new JSONObject(jsonLog.getString("data")).getString("izin_jenis_name") + "</font> " +
                                                                getActivity().getString(R.string.for_date) + "<font color='blue'>" + displayDate + noscan_add + "</font>" +
                                                                getActivity().getString(R.string.was) + "<font color='red'>" + getActivity().getString(R.string.canceled) + "</font> " + getActivity().getString(R.string.by) +
                                                                " <font color='#000000'>" + jsonLog.getString("full_name") + " </font> " +
                                                                getActivity().getString(R.string.at) + " <font color='#f39c12'>" + UtilHelper.getIndonesianDateTimeString(jsonLog.getString("created_at")) + "</font>" + getActivity().getString(R.string.by) + " Personnel"
                                                        );
                                                        break;
                                                }
                                            }
                                            // As with C1, the row is added even when no case
                                            // matched.
                                            listLogEmployee.add(logEmp);
                                        } else if (jsonLog.getString("cmd_type").equals("C3")) {
                                            // C3 entries are attendance scans. log_type and
                                            // verify_type are numeric strings converted with
                                            // Integer.valueOf and turned into labels by
                                            // UtilHelper, and date_time is formatted with
                                            // getTimeFromCode.
                                            logEmp.setId_image(3);
                                            logEmp.setMessage(getActivity().getString(R.string.you_did) +
                                                    "<font color='blue'>" +
                                                    UtilHelper.getLogType(Integer.valueOf(new JSONObject(jsonLog.getString("data")).getString("log_type"))) +
                                                    "</font> " + getActivity().getString(R.string.at) + " <font color='#f39c12'>" +
                                                    UtilHelper.getTimeFromCode(new JSONObject(jsonLog.getString("data")).getString("date_time")) +
                                                    "</font>" + getActivity().getString(R.string.with_use) + "<font color='black'>" +
                                                    UtilHelper.getVerifyType(Integer.valueOf(new JSONObject(jsonLog.getString("data")).getString("verify_type"))) + "</font>");
                                            listLogEmployee.add(logEmp);
                                        }
                                        } catch (JSONException exEntry) {
                                            // A malformed entry is skipped and the rest are still read.
                                            exEntry.printStackTrace();
                                        }
                                    }

                                    // Sorts the rows newest first. An entry that fails to parse
                                    // is skipped and does not stop the sort.
                                    Collections.sort(listLogEmployee, new DateComparator());
                                    // The array can be non-empty and still yield no rows, for
                                    // example when every entry has an unknown cmd_type or fails to
                                    // parse. The no-data view covers that case.
                                    if (listLogEmployee.size() == 0)
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException ex) {
                                // A JSONException here comes from a malformed response or a
                                // missing "data" array, and shows the no-data view.
                                ex.printStackTrace();
                                // This catch is reached only by failures before the loop starts,
                                // such as a bad top-level JSON object or a missing "data" array.
                                // The list is therefore normally still empty from the clear at the
                                // start.
                                if (listLogEmployee.size() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            }
                            // Refreshes the adapter on every successful response, including after
                            // a parse failure.
                            adapter.notifyDataSetChanged();
                        } else {
                            // A network error shows the no-data view. The list has already been
                            // cleared and the adapter notified when the request started.
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs on success and on failure, so the swipe spinner always stops and
                        // the initial loader is always hidden once the request finishes.
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Orders rows by comparing the raw created_at strings with the arguments swapped, which gives
     * descending order. This matches time order only when all values share one fixed-width,
     * zero-padded, most-significant-first format. It is a non-static inner class, so each instance
     * holds its enclosing TodayFragment.
     */
    public class DateComparator implements Comparator<LogEmployee> {
        @Override
        public int compare(LogEmployee o1, LogEmployee o2) {
            // getCreated_at must not be null here. Rows built above always have it set from
            // getString, which throws rather than returning null.
            return o2.getCreated_at().compareTo(o1.getCreated_at());
        }
    }
}
