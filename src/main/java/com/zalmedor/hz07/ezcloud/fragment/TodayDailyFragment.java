/*
 * Builds a daily attendance summary screen with seven exception categories and an attendance list,
 * each shown in its own collapsible card. onCreateView calls initialize, which reads stored
 * company, user and lookup data from the CompanyDetails preferences and binds every view. It then
 * starts two independent server requests: generateFirstList fills the seven category cards from
 * the daily_report response, and generateAttendance fills the attendance card from the
 * get_sync_detail response. Both requests store their three filter values in the temp_pembagian
 * fields, which pull-to-refresh reuses. Both callbacks also write to the shared no-data view and
 * refresh spinner, so the order in which they finish affects what is shown. Tapping a card title
 * expands that card and collapses all the others.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.DailyAttendanceReadMoreActivity;
import com.zalmedor.hz07.ezcloud.activity.DailyDetailActivity;
import com.zalmedor.hz07.ezcloud.activity.DailyReportAttDetailActivity;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.transitionseverywhere.TransitionManager;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reaches preferences, inflaters and resources through the activity field, so
 * onAttach must have stored it before onCreateView runs. The Fragment lifecycle calls onAttach
 * first.
 */
public class TodayDailyFragment extends Fragment {
    /**
     * Assigned in onAttach only when the attached context is an Activity. initialize dereferences
     * it on its first line.
     */
    private Activity activity;
    /**
     * Strings read from preferences and passed through UtilHelper.decodeData. dataCompany is
     * parsed for account_id and dataUser for user_id on every request. jns_izin and cuti_normatif
     * are parsed as JSON arrays to choose row backgrounds in the two permit sections.
     */
    String dataCompany,dataUser,dataSetting,dataPembagian1,dataPembagian2,dataPembagian3,jns_izin,cuti_normatif;
    /**
     * Last filter values sent to the server. They start empty, so the first load is unfiltered,
     * and the refresh listener sends them again unchanged.
     */
    String temp_pembagian1 = "",temp_pembagian2 = "",temp_pembagian3 = "";
    /**
     * start_loading is the loading overlay and layout_no_data is the empty-state overlay. Both
     * callbacks toggle layout_no_data, so its final state depends on which request finishes last.
     */
    FrameLayout start_loading,layout_no_data;
    /**
     * Root container whose child visibility changes are animated by TransitionManager when a card
     * title is tapped.
     */
    ViewGroup transitionsContainer;
    NestedScrollView scrollView;
    /**
     * Holds the company account id from the last request build. It is set to 0 when the stored
     * company or user JSON cannot be parsed.
     */
    Integer account_id;
    /**
     * Tappable headers of the eight cards. Each one toggles its own content list and collapses the
     * other seven.
     */
    LinearLayout title_late,title_home_early,title_overtime_break,title_absent,title_permit_indispliner,title_permit_absent,title_overtime,title_attendance;
    /**
     * Row containers inside each card. They are cleared and refilled on each successful response
     * and are collapsed or expanded by the title listeners.
     */
    LinearLayout layout_late_content,layout_home_early_content,layout_overtime_break_content,layout_absent_content
            ,layout_permit_indisipliner_content,layout_permit_absent_content,layout_overtime_content,layout_attendance_content;
    /**
     * Outer cards. A category card is hidden when its total is 0, and the attendance card is
     * hidden when the attendance response has no rows.
     */
    CardView layout_late,layout_home_early,layout_overtime_break,layout_absent
            ,layout_permit_indisipliner,layout_permit_absent,layout_overtime,layout_attendance;
    /**
     * Count labels. They show the server-reported total, which can be larger than the number of
     * rows listed.
     */
    TextView total_late,total_home_early,total_overtime_break,total_absent,total_permit_indisipliner,total_permit_absent,total_overtime,total_attendance;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_today_daily, container, false);
        // Must run before the two requests, because both read the decoded preference data and
        // write to the views that initialize binds.
        initialize(view);
        // The first load sends the initial empty filters. The two requests run concurrently and
        // their callbacks can complete in either order.
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3);
        generateAttendance(temp_pembagian1, temp_pembagian2, temp_pembagian3);
        return view;
    }

    private void initialize(View view) {
        // Private preferences file written elsewhere. Every key read below goes through the same
        // decode step before use.
        SharedPreferences sp = activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        // When a key is missing, the same fixed fallback string is passed to decodeData in its
        // place. Parsing the result as JSON can then fail, and that failure is caught in the
        // request builders.
        dataCompany = UtilHelper.decodeData(sp.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sp.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sp.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sp.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sp.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        // jns_izin and cuti_normatif are kept as strings and parsed again for every permit row,
        // not once here.
        jns_izin = UtilHelper.decodeData(sp.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif = UtilHelper.decodeData(sp.getString("cuti_normatif", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        start_loading = (FrameLayout)view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout)view.findViewById(R.id.layout_no_data);
        transitionsContainer = (ViewGroup)view.findViewById(R.id.layout_today);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // A pull re-sends both requests with the filters last used. Each callback stops the
        // spinner when it completes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3);
                generateAttendance(temp_pembagian1, temp_pembagian2, temp_pembagian3);
            }
        });
        // Colours that the refresh spinner cycles through while a request is in flight.
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);
        scrollView = (NestedScrollView)view.findViewById(R.id.scrollView);
        // Allows pull-to-refresh only when the scroll view is at the very top. Without this, a
        // downward drag in the middle of the list would start a refresh instead of scrolling back
        // up.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
        total_late = view.findViewById(R.id.total_late);
        total_home_early = view.findViewById(R.id.total_home_early);
        total_overtime_break = view.findViewById(R.id.total_overtime_break);
        // Some count view ids use a different word order from their field names, such as
        // absent_total, so match the ids against the layout when editing.
        total_absent = view.findViewById(R.id.absent_total);
        total_permit_indisipliner = view.findViewById(R.id.permit_indisipliner_total);
        total_permit_absent = view.findViewById(R.id.permit_absent_total);
        total_overtime = view.findViewById(R.id.overtime_total);
        total_attendance = view.findViewById(R.id.total_attendance);

        // Title headers are bound here. generateOnClick attaches listeners that read the content
        // fields only at click time.
        title_late = view.findViewById(R.id.title_late);
        title_home_early = view.findViewById(R.id.title_home_early);
        title_overtime_break = view.findViewById(R.id.title_overtime_break);
        title_absent = view.findViewById(R.id.title_absent);
        title_permit_indispliner = view.findViewById(R.id.title_permit_indispliner);
        title_permit_absent = view.findViewById(R.id.title_permit_absent);
        title_overtime = view.findViewById(R.id.title_overtime);
        title_attendance = view.findViewById(R.id.title_attendance);
        // Called before the content and card fields below are assigned. This works because the
        // listeners look up those fields when tapped, and no tap can happen before initialize
        // returns.
        generateOnClick();
        // Outer cards whose visibility each generator sets from its category total.
        layout_late = view.findViewById(R.id.layout_late);
        layout_home_early = view.findViewById(R.id.layout_home_early);
        layout_overtime_break = view.findViewById(R.id.layout_overtime_break);
        layout_absent = view.findViewById(R.id.layout_absent);
        layout_permit_indisipliner = view.findViewById(R.id.layout_permit_indisipliner);
        layout_permit_absent = view.findViewById(R.id.layout_permit_absent);
        layout_overtime = view.findViewById(R.id.layout_overtime);
        layout_attendance = view.findViewById(R.id.layout_attendance);

        // Inner row containers that the generators clear and fill, and that the title listeners
        // expand or collapse.
        layout_late_content = view.findViewById(R.id.layout_late_content);
        layout_home_early_content = view.findViewById(R.id.layout_home_early_content);
        layout_overtime_break_content = view.findViewById(R.id.layout_overtime_break_content);
        layout_absent_content = view.findViewById(R.id.layout_absent_content);
        layout_permit_indisipliner_content = view.findViewById(R.id.layout_permit_indisipliner_content);
        layout_permit_absent_content = view.findViewById(R.id.layout_permit_absent_content);
        layout_overtime_content = view.findViewById(R.id.layout_overtime_content);
        layout_attendance_content = view.findViewById(R.id.layout_attendance_content);
    }

    /**
     * Requests the seven-category daily report for the given filters and renders it. The filters
     * are stored first so a later refresh repeats the same query. The loader is shown and the
     * empty state hidden until the callback decides again.
     */
    public void generateFirstList(String pembagian_1, String pembagian_2, String pembagian_3){
        temp_pembagian1 = pembagian_1;
        temp_pembagian2 = pembagian_2;
        temp_pembagian3 = pembagian_3;
        // Reset the overlays before sending, so a no-data screen left by an earlier load does not
        // stay over the loader.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        JSONObject dataJSON = new JSONObject();
        try {
            // Both preference strings must hold JSON objects. A parse failure jumps to the catch
            // block and leaves dataJSON with only the fields put before the failure.
            JSONObject companyJSON = new JSONObject(dataCompany);
            JSONObject userJSON = new JSONObject(dataUser);
            account_id = companyJSON.getInt("account_id");
            dataJSON.put("account_id",account_id);
            dataJSON.put("user_id",userJSON.getString("user_id"));
            dataJSON.put("pembagian_1",pembagian_1);
            dataJSON.put("pembagian_2",pembagian_2);
            dataJSON.put("pembagian_3",pembagian_3);
            // Java reports Indonesian as either "id" or the legacy code "in", depending on the
            // platform, so both are mapped to the server's "id". Every other language falls back
            // to "en".
            if (Locale.getDefault().getLanguage().equals("id") || Locale.getDefault().getLanguage().equals("in"))
                dataJSON.put("lang", "id");
            else dataJSON.put("lang", "en");

            // Writes the plain request body and its encoded form to standard output for debugging.
            System.out.println("Data JSON : " + dataJSON.toString());
            System.out.println("Data encode : " + UtilHelper.encodeData(dataJSON.toString()));
        } catch (JSONException e) {
            // account_id is reset to 0, but the request below is still sent with whatever dataJSON
            // already holds.
            account_id = 0;
            e.printStackTrace();
        }
        // The encoded JSON is sent as the request body to the daily_report path under
        // UtilHelper.getUrl_server(), and the reply is read as a string.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "daily_report")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    // Runs when the request completes. On a network error the no-data view is
                    // shown. On success it is shown when the data array is empty, or when all seven
                    // totals are zero and no attendance rows are shown. In every path the loader is
                    // hidden and the refresh spinner stopped, so a failed parse does not leave the
                    // loader up.
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is non-null on a transport failure. A null e means a response string
                        // arrived, which may still fail to parse.
                        if(e == null){
                            System.out.println("Result : " + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The response must contain a "data" array. Only its first element
                                // is read.
                                JSONArray arrayData = jsonObject.getJSONArray("data");
                                if (arrayData.length() != 0) {
                                    // All seven categories live under data[0].today, keyed late,
                                    // home_early, more_rest, alpha, indisipliner, not_present and
                                    // overtime.
                                    JSONObject topData = arrayData.getJSONObject(0);
                                    JSONObject today = topData.getJSONObject("today");
                                    // Each total is read before its generator runs, so the
                                    // all-zero check below can use it. A missing category key
                                    // throws here, skips the remaining categories and leaves their
                                    // cards showing earlier content.
                                    Integer totalLate = today.getJSONObject("late").getInt("total");
                                    generateLate(today);
                                    Integer totalHomeEarly = today.getJSONObject("home_early").getInt("total");
                                    generateHomeEarly(today);
                                    Integer totalOvertimeBreak = today.getJSONObject("more_rest").getInt("total");
                                    generateOvertimeBreak(today);
                                    Integer totalAbsent = today.getJSONObject("alpha").getInt("total");
                                    generateAbsent(today);
                                    Integer totalPermitindilipiner = today.getJSONObject("indisipliner").getInt("total");
                                    generatePermitIndisipliner(today);
                                    Integer totalPermitAbsent = today.getJSONObject("not_present").getInt("total");
                                    generatePermitAbsent(today);
                                    Integer totalOvertime = today.getJSONObject("overtime").getInt("total");
                                    generateOvertime(today);

                                    // Only an all-zero result with no attendance rows yet shows
                                    // no-data here. The attendance callback hides this view again
                                    // when it receives rows.
                                    if (totalLate == 0 && totalHomeEarly == 0 && totalOvertimeBreak == 0
                                            && totalAbsent == 0 && totalPermitindilipiner == 0 && totalPermitAbsent == 0
                                            && totalOvertime == 0 && layout_attendance_content.getChildCount() == 0){
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // A malformed response is only printed. The no-data view stays
                                // hidden, because the request start hid it.
                                e1.printStackTrace();
                            }
                        }
                        else{
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the late card from today.late. The card is hidden when total is 0. Otherwise the count
     * is shown, up to ten employee rows with their late minutes are listed, and a read-more link
     * is added when total exceeds ten. Any JSON error stops rendering at that point, keeping the
     * rows already added.
     */
    private void generateLate(JSONObject dataJSONObject){
        try {
            Integer totalLate = dataJSONObject.getJSONObject("late").getInt("total");
            // readMore is the number of rows to draw, min(total, 10). For a total of 14 it is 10
            // and a read-more link follows; for a total of 3 it is 3 and no link is added.
            Integer readMore = 0;

            if (totalLate > 10){
                readMore = 10;
            }else readMore = totalLate;

            // A zero total hides the whole card and leaves its old rows untouched inside the
            // hidden card.
            if (totalLate == 0){
                layout_late.setVisibility(View.GONE);
            }else{
                layout_late.setVisibility(View.VISIBLE);
                total_late.setText(""+totalLate);
                // The emp array must hold at least readMore entries. getJSONObject past its end
                // throws JSONException and ends the loop.
                JSONArray empData = dataJSONObject.getJSONObject("late").getJSONArray("emp");
                // Cleared before refilling so a refresh replaces the rows instead of appending a
                // second copy.
                layout_late_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    // Declared final so the row's click listener can capture this employee's
                    // object.
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    // Inflated without a parent, so the row root's own layout attributes are not
                    // applied and addView uses default parameters.
                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    TextView nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));
                    TextView time_emp = (TextView) v.findViewById(R.id.time_emp);
                    // Keeps the minutes column to one line and ends it with an ellipsis, so long
                    // values do not push the row taller.
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // terlambat_mnt is shown as received, followed by the localized minutes
                    // string.
                    time_emp.setText(dataDetail.getString("terlambat_mnt") + " " + activity.getString(R.string.minutes));

                    // One-pixel full-width grey divider added after each row.
                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    // Opens DailyReportAttDetailActivity with this employee's JSON serialized
                    // under the dataDetail extra.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    // Row then divider, so each row is followed by its own divider and the list
                    // ends with one.
                    layout_late_content.addView(v);
                    layout_late_content.addView(line);
                }
                // The read-more link goes after the ten rows. It passes the whole emp array, not
                // just the unseen part, plus the category key as type, to DailyDetailActivity.
                if (totalLate > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    // A final copy is needed because the anonymous listener captures the array,
                    // and empData itself is not final.
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            intent.putExtra("type","late");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_late_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as generateLate for today.home_early: hide on a zero total, otherwise list up to
     * ten rows showing p_awal_mnt minutes, plus read-more above ten.
     */
    private void generateHomeEarly(JSONObject dataJSONObject){
        try {
            Integer totalHomeEarly = dataJSONObject.getJSONObject("home_early").getInt("total");
            Integer readMore = 0;

            if (totalHomeEarly > 10){
                readMore = 10;
            }else readMore = totalHomeEarly;

            if (totalHomeEarly == 0){
                layout_home_early.setVisibility(View.GONE);
            }else{
                layout_home_early.setVisibility(View.VISIBLE);
                total_home_early.setText(""+totalHomeEarly);
                JSONArray empData = dataJSONObject.getJSONObject("home_early").getJSONArray("emp");
                // Clearing here keeps a refresh from duplicating the home-early rows.
                layout_home_early_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    TextView nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));
                    TextView time_emp = (TextView) v.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // p_awal_mnt is the value shown with the minutes suffix for this category.
                    time_emp.setText(dataDetail.getString("p_awal_mnt") + " " + activity.getString(R.string.minutes));

                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    layout_home_early_content.addView(v);
                    layout_home_early_content.addView(line);
                }
                // A total of 11 or more adds the link. It sends the key home_early so
                // DailyDetailActivity receives the same category name the JSON uses.
                if (totalHomeEarly > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            intent.putExtra("type","home_early");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_home_early_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as generateLate for the more_rest category, shown in the overtime-break card, with
     * ist_lebih_mnt minutes per row.
     */
    private void generateOvertimeBreak(JSONObject dataJSONObject){
        try {
            Integer totalOvertimeBreak = dataJSONObject.getJSONObject("more_rest").getInt("total");
            Integer readMore = 0;

            if (totalOvertimeBreak > 10){
                readMore = 10;
            }else readMore = totalOvertimeBreak;

            if (totalOvertimeBreak == 0){
                layout_overtime_break.setVisibility(View.GONE);
            }else{
                layout_overtime_break.setVisibility(View.VISIBLE);
                total_overtime_break.setText(""+totalOvertimeBreak);
                JSONArray empData = dataJSONObject.getJSONObject("more_rest").getJSONArray("emp");
                // The old rows go first, then at most ten new ones are added.
                layout_overtime_break_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    TextView nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));
                    TextView time_emp = (TextView) v.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // ist_lebih_mnt is shown with the minutes suffix.
                    time_emp.setText(dataDetail.getString("ist_lebih_mnt") + " " + activity.getString(R.string.minutes));

                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    layout_overtime_break_content.addView(v);
                    layout_overtime_break_content.addView(line);
                }
                if (totalOvertimeBreak > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            // The type extra is the JSON key more_rest, not the card's field name.
                            intent.putExtra("type","more_rest");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_overtime_break_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the absent card from today.alpha. These rows list only PIN and name, so the time
     * column is hidden.
     */
    private void generateAbsent(JSONObject dataJSONObject){
        try {
            Integer totalAbsent = dataJSONObject.getJSONObject("alpha").getInt("total");
            Integer readMore = 0;

            if (totalAbsent > 10){
                readMore = 10;
            }else readMore = totalAbsent;

            if (totalAbsent == 0){
                layout_absent.setVisibility(View.GONE);
            }else{
                layout_absent.setVisibility(View.VISIBLE);
                total_absent.setText(""+totalAbsent);
                JSONArray empData = dataJSONObject.getJSONObject("alpha").getJSONArray("emp");
                layout_absent_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    TextView nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));
                    TextView time_emp = (TextView) v.findViewById(R.id.time_emp);
                    // GONE rather than INVISIBLE, so the empty time column takes no space and the
                    // name gets the width.
                    time_emp.setVisibility(View.GONE);

                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    layout_absent_content.addView(v);
                    layout_absent_content.addView(line);
                }
                if (totalAbsent > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            // The type extra is the JSON key alpha.
                            intent.putExtra("type","alpha");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_absent_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the indisipliner card. The third column shows the desc_ text, and its background is
     * chosen by looking that text up in the stored cuti_normatif and jns_izin lists. The outer
     * structure matches generateLate: hide on zero, up to ten rows, read-more above ten.
     */
    private void generatePermitIndisipliner(JSONObject dataJSONObject){
        TextView pin_emp,nama_emp,time_emp;

        try {
            Integer totalPermitIndisipliner = dataJSONObject.getJSONObject("indisipliner").getInt("total");
            Integer readMore = 0;

            if (totalPermitIndisipliner > 10){
                readMore = 10;
            }else readMore = totalPermitIndisipliner;

            if (totalPermitIndisipliner == 0){
                layout_permit_indisipliner.setVisibility(View.GONE);
            }else{
                layout_permit_indisipliner.setVisibility(View.VISIBLE);
                total_permit_indisipliner.setText(""+totalPermitIndisipliner);
                JSONArray empData = dataJSONObject.getJSONObject("indisipliner").getJSONArray("emp");
                layout_permit_indisipliner_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    // Weights of 2, 4 and 4 with zero width split the row 20/40/40 between PIN,
                    // name and description, giving the description more room than the minutes
                    // column in the other cards.
                    pin_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    nama_emp.setText(dataDetail.getString("full_name"));
                    time_emp = (TextView) v.findViewById(R.id.time_emp);
                    time_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    // desc_ holds a text label here, not a minute count, so no minutes suffix is
                    // added.
                    time_emp.setText(dataDetail.getString("desc_"));
                    // The inner try lets a lookup failure skip only the background choice. The row
                    // is still added with its default background.
                    try {
                        // Both stored lists are parsed again on each row. A decoded value that is
                        // not a JSON array throws here.
                        JSONArray cuti_normatif = new JSONArray(this.cuti_normatif);
                        JSONArray jns_izin = new JSONArray(this.jns_izin);
                        Boolean found_izinFlag = false;
                        // The match compares trimmed names and does not stop at the first hit.
                        // Several matches all set the same cuti background.
                        for(int izin_flag = 0; izin_flag < cuti_normatif.length(); izin_flag++){
                            JSONObject listNormatif = cuti_normatif.getJSONObject(izin_flag);
                            if(dataDetail.getString("desc_").trim().equals(listNormatif.getString("cuti_n_nama").trim())){
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                found_izinFlag = true;
                            }
                        }
                        String[] abs_list = {"10", "20", "30", "40", "50", "60", "100", "101", "102", "103", "104", "105", "110", "120"};
                        // Ids are compared as strings, so an izin_jenis_id of 80 becomes "80"
                        // before the lookup. Ids 80 and 90 give the cuti background, ids 70 to 72
                        // give the present background, and any other id leaves the layout default.
                        String[] dinas_list = {"70", "71", "72"};
                        String[] cuti_list = {"80", "90"};
                        // The jns_izin list is consulted only when no cuti_normatif name matched,
                        // so a normatif match takes precedence.
                        if(found_izinFlag == false) {
                            for (int cekIzin = 0; cekIzin < jns_izin.length(); cekIzin++) {
                                JSONObject izin = jns_izin.getJSONObject(cekIzin);
                                String id_izin = String.valueOf(izin.getInt("izin_jenis_id"));
                                // A type applies only when its trimmed name equals this row's
                                // trimmed desc_. For example, a type with id 71 whose name equals
                                // desc_ gets the present background.
                                if(izin.getString("izin_jenis_name").trim().equals(dataDetail.getString("desc_").trim())){
                                    if(Arrays.asList(cuti_list).contains(id_izin)){
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    }else if(Arrays.asList(dinas_list).contains(id_izin)) {
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    // Row and divider are added only after the background choice, so each row is
                    // styled before it appears.
                    layout_permit_indisipliner_content.addView(v);
                    layout_permit_indisipliner_content.addView(line);
                }
                if (totalPermitIndisipliner > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            // The type extra is the JSON key indisipliner.
                            intent.putExtra("type","indisipliner");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_permit_indisipliner_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rendering and background lookup as generatePermitIndisipliner, applied to
     * today.not_present, with extra log lines while matching permit types.
     */
    private void generatePermitAbsent(JSONObject dataJSONObject){
        TextView pin_emp,nama_emp,time_emp;

        try {
            Integer totalPermitAbsent = dataJSONObject.getJSONObject("not_present").getInt("total");
            Integer readMore = 0;

            if (totalPermitAbsent > 10){
                readMore = 10;
            }else readMore = totalPermitAbsent;

            if (totalPermitAbsent == 0){
                layout_permit_absent.setVisibility(View.GONE);
            }else{
                layout_permit_absent.setVisibility(View.VISIBLE);
                total_permit_absent.setText(""+totalPermitAbsent);
                // Declared final here, so the read-more listener can capture it without a separate
                // copy.
                final JSONArray empData = dataJSONObject.getJSONObject("not_present").getJSONArray("emp");
                layout_permit_absent_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    nama_emp.setText(dataDetail.getString("full_name"));
                    time_emp = (TextView) v.findViewById(R.id.time_emp);
                    time_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    // desc_ is the label shown and also the key for the background lookup below.
                    time_emp.setText(dataDetail.getString("desc_"));

                    try {
                        JSONArray cuti_normatif = new JSONArray(this.cuti_normatif);
                        JSONArray jns_izin = new JSONArray(this.jns_izin);
                        Boolean found_izinFlag = false;
                        // A cuti_normatif name match sets the cuti background and blocks the
                        // jns_izin lookup.
                        for(int izin_flag = 0; izin_flag < cuti_normatif.length(); izin_flag++){
                            JSONObject listNormatif = cuti_normatif.getJSONObject(izin_flag);
                            if(dataDetail.getString("desc_").trim().equals(listNormatif.getString("cuti_n_nama").trim())){
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                found_izinFlag = true;
                            }
                        }
                        String[] abs_list = {"10", "20", "30", "40", "50", "60", "100", "101", "102", "103", "104", "105", "110", "120"};
                        String[] dinas_list = {"70", "71", "72"};
                        String[] cuti_list = {"80", "90"};
                        if(found_izinFlag == false){
                            // Logged each time a row falls through to the jns_izin lookup.
                            Log.i("Masuk 2 Days Cek Izin", "yes");
                            for(int cekIzin = 0; cekIzin < jns_izin.length(); cekIzin++){
                                JSONObject izin = jns_izin.getJSONObject(cekIzin);
                                String id_izin = String.valueOf(izin.getInt("izin_jenis_id"));
                                Log.i("Cek Jenis Izin", "id : " + id_izin);
                                // Trimmed-name equality selects the type. Its id then picks the
                                // cuti background, the present background or neither.
                                if(izin.getString("izin_jenis_name").trim().equals(dataDetail.getString("desc_").trim())){
                                    if(Arrays.asList(cuti_list).contains(id_izin)){
                                        Log.i("Cuti", "Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    }else if(Arrays.asList(dinas_list).contains(id_izin)){
                                        Log.i("Dinas", "Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    layout_permit_absent_content.addView(v);
                    layout_permit_absent_content.addView(line);
                }
                if (totalPermitAbsent > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            intent.putExtra("type","not_present");
                            // Sends the full not_present emp array with type not_present.
                            intent.putExtra("dataEmp", empData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_permit_absent_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as generateLate for today.overtime, with lembur_mnt minutes per row.
     */
    private void generateOvertime(JSONObject dataJSONObject){
        try {
            Integer totalOvertime = dataJSONObject.getJSONObject("overtime").getInt("total");
            Integer readMore = 0;

            if (totalOvertime > 10){
                readMore = 10;
            }else readMore = totalOvertime;

            if (totalOvertime == 0){
                layout_overtime.setVisibility(View.GONE);
            }else{
                layout_overtime.setVisibility(View.VISIBLE);
                total_overtime.setText(""+totalOvertime);
                JSONArray empData = dataJSONObject.getJSONObject("overtime").getJSONArray("emp");
                // Previous overtime rows are removed before the new ones are drawn.
                layout_overtime_content.removeAllViews();
                for (int i = 0 ; i < readMore ; i++){
                    final JSONObject dataDetail = empData.getJSONObject(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                    TextView pin_emp = (TextView) v.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));
                    TextView nama_emp = (TextView) v.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));
                    TextView time_emp = (TextView) v.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // lembur_mnt is shown with the minutes suffix.
                    time_emp.setText(dataDetail.getString("lembur_mnt") + " " + activity.getString(R.string.minutes));

                    View line = new View(activity.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1
                    ));
                    line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);
                        }
                    });

                    layout_overtime_content.addView(v);
                    layout_overtime_content.addView(line);
                }
                if (totalOvertime > 10){
                    TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    final JSONArray finalEmpData = empData;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity.getApplicationContext(),DailyDetailActivity.class);
                            // The type extra is the JSON key overtime.
                            intent.putExtra("type","overtime");
                            intent.putExtra("dataEmp", finalEmpData.toString());
                            activity.startActivity(intent);
                        }
                    });
                    layout_overtime_content.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first page of ten attendance rows for the current date and filters, then
     * renders them in the attendance card. It also stores the filters, so refresh reuses them.
     */
    public void generateAttendance(String pembagian_1, String pembagian_2, String pembagian_3){
        // Cleared at request start, so a failed request leaves the card with no rows instead of
        // stale ones.
        layout_attendance_content.removeAllViews();
        temp_pembagian1 = pembagian_1;
        temp_pembagian2 = pembagian_2;
        temp_pembagian3 = pembagian_3;
        // Final because the read-more listener in the callback forwards this request to the next
        // screen.
        final JSONObject dataJSON = new JSONObject();
        try {
            JSONObject companyJSON = new JSONObject(dataCompany);
            JSONObject userJSON = new JSONObject(dataUser);
            account_id = companyJSON.getInt("account_id");
            // UtilHelper.getDate() must return a yyyy-MM-dd string. It is parsed and printed back
            // with the same pattern, so the date field always uses that format.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTime dateTime = dtf.parseDateTime(UtilHelper.getDate());
            dataJSON.put("account_id",account_id);
            dataJSON.put("user_id",userJSON.getString("user_id"));
            dataJSON.put("pembagian_1",pembagian_1);
            dataJSON.put("pembagian_2",pembagian_2);
            dataJSON.put("pembagian_3",pembagian_3);
            dataJSON.put("date",dtf.print(dateTime));
            // Paging is sent as strings: start "0" with limit "10" asks for the first ten records.
            dataJSON.put("start","0");
            dataJSON.put("limit","10");
            Log.i("Data JSON Attendance", dataJSON.toString());
        } catch (JSONException e) {
            // As in generateFirstList, a parse failure sets account_id to 0 and the request still
            // goes out with the partial body.
            account_id = 0;
            e.printStackTrace();
        }
        // Sent to get_sync_detail with the same encoding and timeout settings as the daily report
        // request.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "get_sync_detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if(e == null){
                            System.out.println("Result : " + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The response must contain a "data" array of attendance rows.
                                // Parsing continues to the top-level total below.
                                JSONArray arrayData = jsonObject.getJSONArray("data");
                                // Cleared again inside the callback. If a refresh starts a second
                                // request before the first returns, each response then replaces
                                // the list rather than adding to it.
                                layout_attendance_content.removeAllViews();
                                if (arrayData.length() != 0){
                                    for (int i = 0; i < arrayData.length(); i++){
                                        View v = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);
                                        TextView pin_emp = (TextView)v.findViewById(R.id.pin_emp);
                                        pin_emp.setText(""+arrayData.getJSONObject(i).getString("emp_pin"));
                                        TextView nama_emp = (TextView)v.findViewById(R.id.nama_emp);
                                        nama_emp.setText(arrayData.getJSONObject(i).getString("full_name"));
                                        TextView time_emp = (TextView)v.findViewById(R.id.time_emp);
                                        time_emp.setSingleLine();
                                        time_emp.setEllipsize(TextUtils.TruncateAt.END);
                                        // Attendance times use a smaller 12sp text so that "HH:MM
                                        // - HH:MM" fits on the single line.
                                        time_emp.setTextSize(12f);
                                        String strScanIn = "N/A";
                                        String strScanOut = "N/A";
                                        // "00:00:00" marks a missing scan and is replaced by N/A.
                                        // Any other value is kept in its HH:MM:SS form.
                                        if (!arrayData.getJSONObject(i).getString("scan_in").equals("00:00:00")){
                                            strScanIn = arrayData.getJSONObject(i).getString("scan_in");
                                        }
                                        if (!arrayData.getJSONObject(i).getString("scan_out").equals("00:00:00")){
                                            strScanOut = arrayData.getJSONObject(i).getString("scan_out");
                                        }
                                        // Seconds are removed by dropping the last three
                                        // characters. For example, 08:05:30 and 17:02:11 become
                                        // "08:05 - 17:02", a missing scan_in gives "N/A - 17:02",
                                        // and both missing give just "N/A".
                                        if (strScanIn.equals("N/A") && strScanOut.equals("N/A")){
                                            time_emp.setText("N/A");
                                        }
                                        else if(strScanIn.equals("N/A"))
                                            time_emp.setText(strScanIn + " - " + strScanOut.substring(0,strScanOut.length()-3));
                                        else if(strScanOut.equals("N/A"))
                                            time_emp.setText(strScanIn.substring(0,strScanIn.length()-3) + " - " + strScanOut);
                                        else
                                            time_emp.setText(strScanIn.substring(0, strScanIn.length() - 3) + " - " + strScanOut.substring(0, strScanOut.length() - 3));

                                        View line = new View(activity.getApplicationContext());
                                        line.setLayoutParams(new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, 1
                                        ));
                                        line.setBackgroundColor(Color.parseColor("#B3B3B3"));

                                        // Captured final so each row's click opens that row's own
                                        // data in DailyReportAttDetailActivity.
                                        final JSONObject dataDetail = arrayData.getJSONObject(i);
                                        v.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                                                i.putExtra("dataDetail",dataDetail.toString());
                                                startActivity(i);
                                            }
                                        });

                                        layout_attendance_content.addView(v);
                                        layout_attendance_content.addView(line);
                                    }
                                    // The card is shown only once at least one row was added.
                                    layout_attendance.setVisibility(View.VISIBLE);
                                    JSONObject obj = jsonObject;
                                    // total is the server's full count for the day and can exceed
                                    // the ten rows listed. A total of 25 with 10 rows adds the
                                    // read-more link.
                                    int total = obj.getInt("total");
                                    if (total > 10){
                                        TextView textView = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(activity.getApplicationContext(),DailyAttendanceReadMoreActivity.class);
                                                intent.putExtra("type","attendance");
                                                // The original request body, with start 0 and limit
                                                // 10, goes to DailyAttendanceReadMoreActivity under
                                                // the dataJSON extra, so that screen can repeat the
                                                // query with its own paging.
                                                intent.putExtra("dataJSON",dataJSON.toString());
                                                activity.startActivity(intent);
                                            }
                                        });
                                        layout_attendance_content.addView(textView);
                                    }
                                    // Shows the server total, not the number of rows drawn.
                                    total_attendance.setText(""+total);
                                    // Having rows overrides a no-data view that the category
                                    // callback may already have shown.
                                    layout_no_data.setVisibility(View.GONE);
                                }else{
                                    // An empty page hides only this card. Whether to show no-data
                                    // is left to the category callback.
                                    layout_attendance.setVisibility(View.GONE);
                                }
                            } catch (JSONException e1) {
                                // A parse failure keeps any rows already added in this pass and
                                // leaves the card visibility unchanged.
                                e1.printStackTrace();
                            }
                        }
                        else{
                            // A transport failure is only printed. It does not touch the loader or
                            // the no-data view; the category callback manages those.
                            e.printStackTrace();
                        }
                        // Whichever callback finishes first stops the refresh spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Attaches an accordion behaviour to the eight title rows. Each tap collapses the other seven
     * content lists and toggles its own, so at most one list is expanded at a time.
     */
    private void generateOnClick(){
        title_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be called before the visibility changes, so the transition records the
                // starting layout and animates to the new one.
                TransitionManager.beginDelayedTransition(transitionsContainer);
                // Hides the other content lists before toggling this card's list, leaving only
                // this one possibly open.
                layout_home_early_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // The toggle reads the live visibility, so a second tap on an expanded card
                // collapses it and leaves every list closed.
                if (layout_late_content.getVisibility() == View.VISIBLE)
                    layout_late_content.setVisibility(View.GONE);
                else layout_late_content.setVisibility(View.VISIBLE);
            }
        });
        title_home_early.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                // Begin the animated transition first, then apply the collapse-and-toggle changes
                // in one pass.
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Toggles the home-early list from its current visibility after the others are
                // collapsed.
                if (layout_home_early_content.getVisibility() == View.VISIBLE)
                    layout_home_early_content.setVisibility(View.GONE);
                else layout_home_early_content.setVisibility(View.VISIBLE);
            }
        });
        title_overtime_break.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Same toggle for the overtime-break list.
                if (layout_overtime_break_content.getVisibility() == View.VISIBLE)
                    layout_overtime_break_content.setVisibility(View.GONE);
                else layout_overtime_break_content.setVisibility(View.VISIBLE);
            }
        });
        title_absent.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Same toggle for the absent list.
                if (layout_absent_content.getVisibility() == View.VISIBLE)
                    layout_absent_content.setVisibility(View.GONE);
                else layout_absent_content.setVisibility(View.VISIBLE);
            }
        });
        title_permit_indispliner.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Same toggle for the indisipliner list.
                if (layout_permit_indisipliner_content.getVisibility() == View.VISIBLE)
                    layout_permit_indisipliner_content.setVisibility(View.GONE);
                else layout_permit_indisipliner_content.setVisibility(View.VISIBLE);
            }
        });
        title_permit_absent.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Same toggle for the not-present list.
                if (layout_permit_absent_content.getVisibility() == View.VISIBLE)
                    layout_permit_absent_content.setVisibility(View.GONE);
                else layout_permit_absent_content.setVisibility(View.VISIBLE);
            }
        });
        title_overtime.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);
                // Same toggle for the overtime list.
                if (layout_overtime_content.getVisibility() == View.VISIBLE)
                    layout_overtime_content.setVisibility(View.GONE);
                else layout_overtime_content.setVisibility(View.VISIBLE);
            }
        });
        title_attendance.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View view) {
                // The attendance title follows the same accordion rule as the seven category
                // titles.
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                // Toggles the attendance rows. Collapsing them does not hide the card itself, so
                // its title and count stay visible.
                if (layout_attendance_content.getVisibility() == View.VISIBLE)
                    layout_attendance_content.setVisibility(View.GONE);
                else layout_attendance_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs before onCreateView in the Fragment lifecycle. That is why initialize can read
     * preferences through the stored activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context is ignored, leaving activity null for the methods that use it.
        if (context instanceof Activity){
            this.activity=(Activity) context;
        }
    }
}
