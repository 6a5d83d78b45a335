/*
 * Shows the logged-in employee's attendance log in three collapsible cards: today, yesterday, and
 * every other date. onCreateView inflates the layout, initialize binds the views and wires
 * pull-to-refresh and the title click handlers, and generateList then posts a JSON request through
 * Ion to the server's ess/log_socket endpoint. The callback parses the reply and passes a
 * non-empty "attlog" array to generateAttendance, which rebuilds each card's rows and totals. Rows
 * are inflated through the Activity kept by onAttach, which the fragment lifecycle runs before
 * onCreateView.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Attendance;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceEmployeeFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    TextView total_att_today, total_att_yesterday, total_att_two_days_ago;
    ViewGroup transitionsContainer;
    LinearLayout title_today, title_yesterday, title_two_days_ago, layout_today_content, layout_yesterday_content, layout_two_days_ago_content;
    List<Attendance> listAttEmployee;
    /**
     * Host Activity captured in onAttach. It stays null if the attaching context is not an
     * Activity. generateAttendance uses it to inflate rows and create dividers.
     */
    private Activity activity;

    /**
     * start_loading is hidden once the first request finishes, whatever the outcome.
     * layout_no_data is shown on an empty, unparseable or failed response.
     */
    FrameLayout start_loading, layout_no_data;
    CardView layout_today, layout_yesterday, layout_two_days_ago;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_employee, container, false);
        // initialize must run before generateList because the request callback and
        // generateAttendance write to the views it binds.
        initialize(view);
        // Fires the first load as soon as the view exists, so no pull gesture is needed to fill
        // the cards.
        generateList();
        return view;
    }

    private void initialize(View view){
        start_loading = (FrameLayout) view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) view.findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull reruns the same request. The spinner it starts is stopped by setRefreshing(false)
        // at the end of the callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin, R.color.fbutton_color_sun_flower);
        listAttEmployee = new ArrayList<>();

        // Root whose child visibility changes the title click handlers animate.
        transitionsContainer = (ViewGroup) view.findViewById(R.id.layout_attendance);

        total_att_today = (TextView) view.findViewById(R.id.total_att_today);
        total_att_yesterday = (TextView) view.findViewById(R.id.total_att_yesterday);
        total_att_two_days_ago = (TextView) view.findViewById(R.id.total_att_two_days_ago);

        title_today = (LinearLayout) view.findViewById(R.id.title_today);
        title_yesterday = (LinearLayout) view.findViewById(R.id.title_yesterday);
        title_two_days_ago = (LinearLayout) view.findViewById(R.id.title_two_days_ago);

        layout_today = (CardView) view.findViewById(R.id.layout_today);
        layout_yesterday = (CardView) view.findViewById(R.id.layout_yesterday);
        layout_two_days_ago = (CardView) view.findViewById(R.id.layout_two_days_ago);

        layout_today_content = (LinearLayout) view.findViewById(R.id.layout_today_content);
        layout_yesterday_content = (LinearLayout) view.findViewById(R.id.layout_yesterday_content);
        layout_two_days_ago_content = (LinearLayout) view.findViewById(R.id.layout_two_days_ago_content);

        generateOnClick();
    }

    /**
     * Makes the three cards behave as an accordion: a tap closes the other two contents and
     * toggles its own, so at most one is open after any tap. Example: with today open, tapping
     * yesterday closes today and opens yesterday; tapping yesterday again leaves all three closed.
     */
    private void generateOnClick(){
        title_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come before the visibility changes so that the changes made in this frame
                // are animated instead of applied at once.
                TransitionManager.beginDelayedTransition(transitionsContainer);
                layout_yesterday_content.setVisibility(View.GONE);
                layout_two_days_ago_content.setVisibility(View.GONE);
                if (layout_today_content.getVisibility() == View.VISIBLE){
                    layout_today_content.setVisibility(View.GONE);
                } else {
                    layout_today_content.setVisibility(View.VISIBLE);
                }
            }
        });

        title_yesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                layout_two_days_ago_content.setVisibility(View.GONE);
                layout_today_content.setVisibility(View.GONE);
                if (layout_yesterday_content.getVisibility() == View.VISIBLE){
                    layout_yesterday_content.setVisibility(View.GONE);
                } else {
                    layout_yesterday_content.setVisibility(View.VISIBLE);
                }
            }
        });

        title_two_days_ago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                layout_today_content.setVisibility(View.GONE);
                layout_yesterday_content.setVisibility(View.GONE);
                if (layout_two_days_ago_content.getVisibility() == View.VISIBLE){
                    layout_two_days_ago_content.setVisibility(View.GONE);
                } else {
                    layout_two_days_ago_content.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void generateList(){
        listAttEmployee.clear();
        JSONObject json = new JSONObject();
        try {
            // The employee id comes from the "EmployeeDetails" preferences; 0 is sent when none is
            // stored. If a put throws, the exception is only printed and the request still goes
            // out with the keys put so far.
            SharedPreferences sharedPreferencesEmployee = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);
            json.put("to_id", sharedPreferencesEmployee.getInt("emp_id", 0));
            json.put("to", "EMP");
            json.put("date", UtilHelper.getDateTime());
            System.out.println("Data JSON : " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is passed through UtilHelper.encodeData and sent as a string body. The
        // reply is read back as a string and handled in onCompleted.
        Ion.with(getActivity())
                .load(UtilHelper.getUrl_server()+"ess/log_socket")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(json.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed. Only the no-data
                        // view is shown in that case, so the cards keep whatever visibility they
                        // had.
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject json = new JSONObject(result);

                                // fails the parse when the "data" array is missing
                                json.getJSONArray("data");
                                // Throws if "attlog" is missing or is not an array, which sends
                                // control to the catch below.
                                JSONArray attLogJArray = json.getJSONArray("attlog");

                                // An empty attlog shows the no-data view and hides the cards, so
                                // earlier rows and totals are not left on screen.
                                if (attLogJArray.length() != 0) {
                                    generateAttendance(attLogJArray);

                                    layout_today.setVisibility(View.VISIBLE);
                                    layout_yesterday.setVisibility(View.VISIBLE);
                                    layout_two_days_ago.setVisibility(View.VISIBLE);
                                    layout_no_data.setVisibility(View.GONE);
                                } else {
                                    layout_today.setVisibility(View.GONE);
                                    layout_yesterday.setVisibility(View.GONE);
                                    layout_two_days_ago.setVisibility(View.GONE);
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e1) {
                                // A parse error shows the no-data view but leaves the cards as
                                // they were.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        } else {
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs on every path, so the refresh spinner and the first-load indicator
                        // are always cleared.
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);
                    }
                });
    }
    private void generateAttendance(JSONArray attLogJArray){
        try {
            // Counters start at zero and the three contents are emptied, so a refresh replaces the
            // rows instead of appending to them.
            Integer total_today = 0, total_yesterday = 0, total_two_days_ago = 0;
            layout_today_content.removeAllViews();
            layout_yesterday_content.removeAllViews();
            layout_two_days_ago_content.removeAllViews();
            for (int a = 0; a < attLogJArray.length(); a++) {
                // Each entry is bucketed by the date part of its date_time. It goes to today if
                // that matches UtilHelper.getDate(), to yesterday if it matches the date part of
                // yesterday's date-time, and otherwise to the third card, including any other past
                // or future date. Example: two entries dated today and one dated three days back
                // give totals of 2, 0 and 1.
                String att_date = UtilHelper.getDateOnly(attLogJArray.getJSONObject(a).getString("date_time"));
                if (att_date.equals(UtilHelper.getDate())){
                    // Inflated without a parent, so the layout params set below and the
                    // LinearLayout's defaults apply once the row is added.
                    View vi = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin = (TextView) vi.findViewById(R.id.pin_emp);
                    // With width 0, the weights 2 and 4 split the row's weighted space 2:4, so the
                    // time column gets one third of it and the second column two thirds.
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    pin.setLayoutParams(lp1);
                    pin.setText(UtilHelper.getTime(attLogJArray.getJSONObject(a).getString("date_time")));

                    TextView nama = (TextView) vi.findViewById(R.id.nama_emp);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
                    nama.setLayoutParams(lp2);

                    // A verify_type of 9 shows the scan_gps string. Any other value shows
                    // device_name, which must then be present or a JSONException ends the loop.
                    int verify_type = attLogJArray.getJSONObject(a).getInt("verify_type");
                    if (verify_type == 9){
                        nama.setText(R.string.scan_gps);
                    } else {
                        nama.setText(attLogJArray.getJSONObject(a).getString("device_name"));
                    }

                    TextView status_scan = (TextView) vi.findViewById(R.id.time_emp);
                    // The row layout's third text column is not used in this list.
                    status_scan.setVisibility(View.GONE);

                    // A 1-pixel grey line is added after each row to separate entries.
                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    layout_today_content.addView(vi);
                    layout_today_content.addView(divider);
                    total_today++;
                } else if (att_date.equals(UtilHelper.getDateOnly(UtilHelper.getYesterdayDateTime()))) {
                    View vi = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin = (TextView) vi.findViewById(R.id.pin_emp);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    pin.setLayoutParams(lp1);
                    pin.setText(UtilHelper.getTime(attLogJArray.getJSONObject(a).getString("date_time")));

                    TextView nama = (TextView) vi.findViewById(R.id.nama_emp);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
                    nama.setLayoutParams(lp2);

                    int verify_type = attLogJArray.getJSONObject(a).getInt("verify_type");
                    if (verify_type == 9){
                        nama.setText(R.string.scan_gps);
                    } else {
                        nama.setText(attLogJArray.getJSONObject(a).getString("device_name"));
                    }

                    TextView status_scan = (TextView) vi.findViewById(R.id.time_emp);
                    status_scan.setVisibility(View.GONE);

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    layout_yesterday_content.addView(vi);
                    layout_yesterday_content.addView(divider);
                    total_yesterday++;
                } else {
                    View vi = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin = (TextView) vi.findViewById(R.id.pin_emp);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    pin.setLayoutParams(lp1);
                    pin.setText(UtilHelper.getTime(attLogJArray.getJSONObject(a).getString("date_time")));

                    TextView nama = (TextView) vi.findViewById(R.id.nama_emp);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
                    nama.setLayoutParams(lp2);

                    int verify_type = attLogJArray.getJSONObject(a).getInt("verify_type");
                    if (verify_type == 9){
                        nama.setText(R.string.scan_gps);
                    } else {
                        nama.setText(attLogJArray.getJSONObject(a).getString("device_name"));
                    }

                    TextView status_scan = (TextView) vi.findViewById(R.id.time_emp);
                    status_scan.setVisibility(View.GONE);

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    layout_two_days_ago_content.addView(vi);
                    layout_two_days_ago_content.addView(divider);
                    total_two_days_ago++;
                }

                // The totals are rewritten on each pass, so after the last entry they show the
                // final counts. If an entry throws, they show the counts reached before it.
                total_att_today.setText(String.valueOf(total_today));
                total_att_yesterday.setText(String.valueOf(total_yesterday));
                total_att_two_days_ago.setText(String.valueOf(total_two_days_ago));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is only set when the context is an Activity.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }
}
