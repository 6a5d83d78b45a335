/*
 * Shows a daily attendance report for two days before the current date as seven category cards
 * plus an attendance list, fed by two independent POST requests. Each request builds a JSON body
 * from the company and user records kept in SharedPreferences, adds the three pembagian filter
 * values, and sends it encoded through UtilHelper.encodeData. The daily_report response fills the
 * late, home_early, more_rest, alpha, indisipliner, not_present and overtime cards, each capped at
 * ten rows with a read-more link. The get_sync_detail response fills the first page of attendance
 * rows. The two callbacks share the stored filters, the loading and no-data views and the
 * attendance row count, and swipe refresh reruns both loads with the stored filters.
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
 * onAttach must store the host Activity before onCreateView runs, because initialize and every row
 * builder use that field for preferences, inflation, strings and starting screens.
 */
public class TwoDaysAgoDailyFragment extends Fragment {

    /**
     * Host set in onAttach. The Ion calls, dividers and read-more links use its application
     * context, while row inflation, string lookups and drawables use the Activity itself.
     */
    private Activity activity;
    ViewGroup transitionsContainer;
    /**
     * Count labels show the server's total for each section, which can be larger than the number
     * of rows listed beneath them.
     */
    TextView total_late, 	total_home_early,			total_overtime_break, 			total_absent,
            total_permit_indisipliner, 	 total_permit_absent, 	total_overtime,
            total_attendance;
    /**
     * Header rows that generateOnClick turns into toggles for their matching content lists.
     */
    LinearLayout title_late, 		title_home_early, 			title_overtime_break, 		title_absent,
            title_permit_indispliner, title_permit_absent, 	title_overtime,
            title_attendance;

    /**
     * Whole cards, set to GONE when a category total is zero or the attendance page is empty, so
     * only sections with data take space.
     */
    CardView 	layout_late, 		layout_home_early, 		layout_overtime_break, 	layout_absent,
            layout_permit_indisipliner, layout_permit_absent, 	layout_overtime,
            layout_attendance;
    /**
     * Row containers. Each holds one row view and one divider per employee, plus an optional
     * read-more link at the end. Header clicks switch their visibility independently of the
     * enclosing card.
     */
    LinearLayout 	layout_late_content, 			layout_home_early_content,			layout_overtime_break_content, 			layout_absent_content,
            layout_permit_indisipliner_content, 	layout_permit_absent_content, 	layout_overtime_content,
            layout_attendance_content;

    /**
     * Decoded preference strings. dataCompany and dataUser are parsed as JSON objects on every
     * load, and jns_izin and cuti_normatif are parsed as JSON arrays for every permit row.
     */
    String			dataSetting, dataCompany, dataUser,dataPembagian1,dataPembagian2,dataPembagian3, jns_izin, cuti_normatif;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * start_loading is shown while the category request runs. layout_no_data is raised by the
     * category callback and lowered by the attendance callback when it has rows.
     */
    FrameLayout start_loading, layout_no_data;
    /**
     * Rewritten by each load from the company record, and set to 0 when building a request body
     * fails.
     */
    Integer account_id;
    NestedScrollView scrollView;
    /**
     * Last filter values passed to either load, which swipe refresh sends again. They start empty,
     * and those empty values are what the first loads in onCreateView send.
     */
    String temp_pembagian1= "",temp_pembagian2= "",temp_pembagian3= "";


    /**
     * initialize must run first, because both loads read the decoded preference strings and write
     * into the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_two_days_ago_daily, container, false);

        initialize(v);


        // The two requests go out back to back without waiting for each other, so either callback
        // can complete first.
        generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
        generateAttendance(temp_pembagian1,temp_pembagian2,temp_pembagian3);
        return v;
    }

    /**
     * Reads the stored records, looks up each view once into fields, and wires the refresh, scroll
     * and header listeners. It is called from onCreateView for each newly inflated view.
     */
    private void initialize(View v) {
        // All eight records come from the private CompanyDetails preferences file.
        SharedPreferences prefs 	= activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);

        // When a key is absent, the same fixed fallback string is passed to decodeData. The result
        // is parsed as JSON later in the loads, where a JSONException is caught and logged.
        dataCompany 				= UtilHelper.decodeData(prefs.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser 					= UtilHelper.decodeData(prefs.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting 				= UtilHelper.decodeData(prefs.getString("setting", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 			    = UtilHelper.decodeData(prefs.getString("pembagian1", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 			    = UtilHelper.decodeData(prefs.getString("pembagian2", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 			    = UtilHelper.decodeData(prefs.getString("pembagian3", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        jns_izin 			        = UtilHelper.decodeData(prefs.getString("jns_izin", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif 			    = UtilHelper.decodeData(prefs.getString("cuti_normatif", 	"FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));


        // The loader and the no-data view are siblings of the content, and the two callbacks
        // switch them independently of the cards.
        start_loading 						= (FrameLayout)v.findViewById(R.id.start_loading);
        layout_no_data 						= (FrameLayout)v.findViewById(R.id.layout_no_data);

        // The header toggles start their transitions on this container, so visibility changes of
        // views inside it are the ones that animate.
        transitionsContainer = (ViewGroup) v.findViewById(R.id.layout_today);
        swipeRefreshLayout 					= (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // A pull reruns both loads with the stored filters. Each callback calls
        // setRefreshing(false), so the spinner stops when the first of the two responses arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                generateAttendance(temp_pembagian1,temp_pembagian2,temp_pembagian3);
            }

        });
        // The refresh spinner cycles through these three colour resources.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);
        // Pull-to-refresh is kept off while the content is scrolled down, so a downward drag in
        // the middle of the list scrolls the list rather than starting a reload.
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // For example, scrollY 0 enables refresh, while scrollY 240 after
                        // scrolling down disables it until the view is back at the top.
                        if (scrollView.getScrollY() == 0)
                            swipeRefreshLayout.setEnabled(true);
                        else
                            swipeRefreshLayout.setEnabled(false);

                    }
                });

        // Some layout IDs use a different word order from the field names, such as absent_total
        // for total_absent and overtime_total for total_overtime.
        total_late			   				= (TextView)v.findViewById(R.id.total_late);
        total_home_early		   			= (TextView)v.findViewById(R.id.total_home_early);
        total_overtime_break	   			= (TextView)v.findViewById(R.id.total_overtime_break);
        total_absent	   					= (TextView)v.findViewById(R.id.absent_total);
        total_permit_indisipliner 			= (TextView)v.findViewById(R.id.permit_indisipliner_total);
        total_permit_absent 				= (TextView)v.findViewById(R.id.permit_absent_total);
        total_overtime	   					= (TextView)v.findViewById(R.id.overtime_total);
        total_attendance	   				= (TextView)v.findViewById(R.id.total_attendance);

        title_late 							= (LinearLayout)v.findViewById(R.id.title_late);
        title_home_early 					= (LinearLayout)v.findViewById(R.id.title_home_early);
        title_overtime_break 				= (LinearLayout)v.findViewById(R.id.title_overtime_break);
        title_absent 						= (LinearLayout)v.findViewById(R.id.title_absent);
        title_permit_indispliner 			= (LinearLayout)v.findViewById(R.id.title_permit_indispliner);
        title_permit_absent 				= (LinearLayout)v.findViewById(R.id.title_permit_absent);
        title_overtime 						= (LinearLayout)v.findViewById(R.id.title_overtime);
        title_attendance 					= (LinearLayout)v.findViewById(R.id.title_attendance);

        // Called before the content-list fields below are assigned. This works because the
        // listeners read those fields only when a header is clicked, after initialize has
        // finished.
        generateOnClick();

        layout_late 						= (CardView)v.findViewById(R.id.layout_late);
        layout_home_early 					= (CardView)v.findViewById(R.id.layout_home_early);
        layout_overtime_break 				= (CardView)v.findViewById(R.id.layout_overtime_break);
        layout_absent 						= (CardView)v.findViewById(R.id.layout_absent);
        layout_permit_indisipliner 			= (CardView)v.findViewById(R.id.layout_permit_indisipliner);
        layout_permit_absent 				= (CardView)v.findViewById(R.id.layout_permit_absent);
        layout_overtime 					= (CardView)v.findViewById(R.id.layout_overtime);
        layout_attendance 					= (CardView)v.findViewById(R.id.layout_attendance);

        // These eight containers are what the generate methods clear and refill and what the
        // header listeners show or hide.
        layout_late_content 				= (LinearLayout)v.findViewById(R.id.layout_late_content);
        layout_home_early_content 			= (LinearLayout)v.findViewById(R.id.layout_home_early_content);
        layout_overtime_break_content		= (LinearLayout)v.findViewById(R.id.layout_overtime_break_content);
        layout_absent_content 				= (LinearLayout)v.findViewById(R.id.layout_absent_content);
        layout_permit_indisipliner_content 	= (LinearLayout)v.findViewById(R.id.layout_permit_indisipliner_content);
        layout_permit_absent_content 		= (LinearLayout)v.findViewById(R.id.layout_permit_absent_content);
        layout_overtime_content				= (LinearLayout)v.findViewById(R.id.layout_overtime_content);
        layout_attendance_content 			= (LinearLayout)v.findViewById(R.id.layout_attendance_content);
    }

    /**
     * Posts the account, user, filters and UI language to daily_report and fills the seven
     * category cards from the response. The loader stays visible until the response or an error
     * arrives.
     */
    public void generateFirstList(String temp_pembagian1,String temp_pembagian2,String temp_pembagian3)
    {
        // Storing the filters here is what lets swipe refresh repeat the last filtered load.
        this.temp_pembagian1=temp_pembagian1;
        this.temp_pembagian2=temp_pembagian2;
        this.temp_pembagian3=temp_pembagian3;
        // Only the callback below hides the loader again and decides whether no-data comes back.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        // If any step below throws JSONException, the fields already put remain, account_id
        // becomes 0, and the partly filled body is still sent.
        final JSONObject data = new JSONObject();
        try {
            JSONObject objectCompany = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);

            // getInt throws when the company record has no numeric account_id, which takes the
            // catch branch.
            account_id 	= objectCompany.getInt("account_id");

            data.put("account_id", account_id);
            data.put("user_id", user.getString("user_id"));
            data.put("pembagian_1", temp_pembagian1);
            data.put("pembagian_2", temp_pembagian2);
            data.put("pembagian_3", temp_pembagian3);
            // Both codes are checked because Java's Locale has long reported Indonesian as "in"
            // rather than "id". Any other device language asks for English.
            if(Locale.getDefault().getLanguage().equals("id") || Locale.getDefault().getLanguage().equals("in")) {
                data.put("lang", "id");
            } else {
                data.put("lang", "en");
            }
            System.out.println("Data JSON : "+data.toString());
            System.out.println("Data encode : "+UtilHelper.encodeData(data.toString()));
        } catch (JSONException e) {
            account_id 			= 0;
            e.printStackTrace();
        }

        // The body is the encoded JSON string, and the reply is read as plain text so it can be
        // parsed below.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server()+"daily_report")
                .setTimeout(0)
                .setStringBody(
                        UtilHelper.encodeData(data.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // A transport error or a data array without the report element shows
                        // no-data. A malformed response is logged and leaves the previous cards in
                        // place.
                        if(e == null) {
                            System.out.println("Result : " + result);
                            try {
                                // A reply that is not a JSON object, or that has no data array,
                                // throws here. The catch below logs it, and the loader and spinner
                                // are still cleared after it.
                                JSONObject object = new JSONObject(result);
                                // This local data is the response array. It shadows the request
                                // body of the same name in the enclosing method.
                                JSONArray data = object.getJSONArray("data");
                                // The report sits at index 2, so at least three elements are
                                // needed. A three-element array passes, and a two-element array
                                // falls to no-data.
                                if(data.length() > 2) {
                                    JSONObject dataTodays = data.getJSONObject(2);
                                    // Index 2 holds an object keyed 2_day_ago, whose category
                                    // objects each carry a total and an emp array.
                                    dataTodays = dataTodays.getJSONObject("2_day_ago");
                                    // Late
                                    Integer late_total = dataTodays.getJSONObject("late").getInt("total");
                                    // Each total is read here and again inside its generate
                                    // method. If a category object or its total is missing, the
                                    // throw happens here, so every later category and the no-data
                                    // check are skipped for this response.
                                    generateLate(dataTodays);

                                    // Home Early
                                    Integer home_early_total = dataTodays.getJSONObject("home_early").getInt("total");
                                    generateHomeEarly(dataTodays);

                                    // Overtime Full/Break
                                    Integer overtime_break_total = dataTodays.getJSONObject("more_rest").getInt("total");
                                    generateOvertimeBreak(dataTodays);

                                    // Absent
                                    Integer absent_total = dataTodays.getJSONObject("alpha").getInt("total");
                                    generateAbsent(dataTodays);

                                    // Permit Indisipliner
                                    Integer permit_indisipliner_total = dataTodays.getJSONObject("indisipliner").getInt("total");
                                    generatePermitIndisipliner(dataTodays);

                                    // Permit Absent
                                    Integer permit_absent_total = dataTodays.getJSONObject("not_present").getInt("total");
                                    generatePermitAbsent(dataTodays);

                                    // Overtime
                                    Integer overtime_total = dataTodays.getJSONObject("overtime").getInt("total");
                                    generateOvertime(dataTodays);


                                    // No-data is shown only when all seven category totals are
                                    // zero and the attendance list has no rows yet. Its own
                                    // callback hides no-data when it has rows, and the two
                                    // requests complete independently.
                                    if(late_total == 0
                                            && home_early_total == 0
                                            && overtime_break_total == 0
                                            && absent_total == 0
                                            && permit_indisipliner_total == 0
                                            && permit_absent_total == 0
                                            && overtime_total == 0
                                            && layout_attendance_content.getChildCount() == 0) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // With fewer than three elements, the category cards keep
                                    // whatever they showed before.
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                        else {
                            // On a transport error, the category cards also keep their previous
                            // content.
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // This runs on every path (success, parse failure or transport error)
                        // because neither catch rethrows. It stops the spinner and hides the
                        // loader shown at the start.
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);
                    }
                });
    }

    //************************************ TERLAMBAT ************************************//
    private void generateLate(JSONObject dataTodays) {

        // Fills the late card with pin, name and late minutes for each employee, up to ten rows,
        // then adds a read-more link when the total passes ten. A JSONException anywhere is logged
        // and leaves the rows added so far.
        try {
            Integer late_total = dataTodays.getJSONObject("late").getInt("total");
            // Caps the rows at ten: a total of 14 gives 10, and a total of 3 gives 3.
            Integer visibleItem = late_total > 10 ? 10 : late_total;

            // With a zero total the card is hidden but its old rows are not cleared. They are
            // replaced the next time the total is non-zero.
            if(late_total == 0) {
                layout_late.setVisibility(View.GONE);
            } else {
                layout_late.setVisibility(View.VISIBLE);
                total_late.setText(""+late_total);
                // Final so the read-more listener can pass the whole array on later.
                final JSONArray late_emp = dataTodays.getJSONObject("late").getJSONArray("emp");

                // Clearing before rebuilding keeps a refresh from appending a second copy of the
                // rows.
                layout_late_content.removeAllViews();

                // The loop is driven by total, not by emp.length(). If emp holds fewer entries,
                // getJSONObject throws at the first missing index and the catch ends the card
                // there, without a read-more link.
                for (int u = 0; u < visibleItem; u++) {
                    final JSONObject dataDetail = late_emp.getJSONObject(u);

                    // Inflating with a null parent drops the layout parameters of the row's root
                    // element, so the LinearLayout gives the row default ones when it is added.
                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    // emp_pin and full_name must be present in each emp entry. getString throws
                    // when either is missing, which ends the card at that row.
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    // Keeps the minutes on one line, cutting long text with a trailing ellipsis.
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Shows the terlambat_mnt value followed by a space and the localised minutes
                    // string.
                    time_emp.setText(dataDetail.getString("terlambat_mnt") +" "+activity.getString(R.string.minutes));

                    // The divider is a plain view one pixel high, spanning the container width,
                    // with a fixed background colour.
                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    // A tap passes this employee's JSON object, as a string, to
                    // DailyReportAttDetailActivity.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    // Each employee adds two children, row then divider. Ten rows give 20
                    // children, and the read-more link makes 21.
                    layout_late_content.addView(child);
                    layout_late_content.addView(divider);

                }

                // The read-more link appears only when the server total exceeds the ten-row cap. A
                // total of exactly 10 shows all rows and no link.
                if(late_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen gets the category type and the full emp array, not
                            // just the ten rows shown.
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "late");
                            i.putExtra("dataEmp", late_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_late_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ HOME EARLY ************************************//
    private void generateHomeEarly(JSONObject dataTodays) {

        // Same steps as generateLate for the home_early object. It shows p_awal_mnt minutes per
        // row and passes type home_early to the read-more screen.
        try {
            Integer home_early_total = dataTodays.getJSONObject("home_early").getInt("total");
            Integer visibleItem = home_early_total > 10 ? 10 : home_early_total;

            // A zero total hides the card and leaves any earlier rows in place, out of sight.
            if(home_early_total == 0) {
                layout_home_early.setVisibility(View.GONE);
            } else {
                layout_home_early.setVisibility(View.VISIBLE);
                total_home_early.setText(""+home_early_total);
                final JSONArray home_early_emp = dataTodays.getJSONObject("home_early").getJSONArray("emp");

                // Cleared only when there is something to show, after the card has been made
                // visible.
                layout_home_early_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {

                    final JSONObject dataDetail = home_early_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes come from p_awal_mnt. The value is shown as given, with the minutes
                    // string appended.
                    time_emp.setText(dataDetail.getString("p_awal_mnt") +" "+activity.getString(R.string.minutes));

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    layout_home_early_content.addView(child);
                    layout_home_early_content.addView(divider);

                }

                // The link appears only above ten, matching the cap in visibleItem.
                if(home_early_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "home_early");
                            i.putExtra("dataEmp", home_early_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_home_early_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ OVERTIME FULL/BREAK ************************************//
    private void generateOvertimeBreak(JSONObject dataTodays) {

        // Same steps as generateLate for the more_rest object, showing ist_lebih_mnt minutes. Its
        // read-more type is the JSON key more_rest, not the field name.
        try {
            Integer overtime_break_total = dataTodays.getJSONObject("more_rest").getInt("total");
            Integer visibleItem = overtime_break_total > 10 ? 10 : overtime_break_total;

            if(overtime_break_total == 0) {
                layout_overtime_break.setVisibility(View.GONE);
            } else {
                layout_overtime_break.setVisibility(View.VISIBLE);
                total_overtime_break.setText(""+overtime_break_total);
                final JSONArray overtime_break_emp = dataTodays.getJSONObject("more_rest").getJSONArray("emp");

                layout_overtime_break_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {
                    final JSONObject dataDetail = overtime_break_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes text comes from ist_lebih_mnt, on a single line with an ellipsis
                    // like the other minute columns.
                    time_emp.setText(dataDetail.getString("ist_lebih_mnt") +" "+activity.getString(R.string.minutes));

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    layout_overtime_break_content.addView(child);
                    layout_overtime_break_content.addView(divider);

                }

                if(overtime_break_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // The type sent is the response key more_rest.
                            i.putExtra("type", "more_rest");
                            i.putExtra("dataEmp", overtime_break_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_overtime_break_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ ABSENT ************************************//
    private void generateAbsent(JSONObject dataTodays) {

        // Same steps for the alpha object, but rows carry only pin and name, since this category
        // has no minutes field.
        try {
            Integer absent_total = dataTodays.getJSONObject("alpha").getInt("total");
            Integer visibleItem = absent_total > 10 ? 10 : absent_total;

            if(absent_total == 0) {
                layout_absent.setVisibility(View.GONE);
            } else {
                layout_absent.setVisibility(View.VISIBLE);
                total_absent.setText(""+absent_total);
                final JSONArray absent_emp = dataTodays.getJSONObject("alpha").getJSONArray("emp");

                layout_absent_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {

                    final JSONObject dataDetail = absent_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    // Set to GONE rather than left empty, so the time column takes no space in
                    // these rows.
                    time_emp.setVisibility(View.GONE);

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    layout_absent_content.addView(child);
                    layout_absent_content.addView(divider);

                }

                if(absent_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // The read-more type is the response key alpha.
                            i.putExtra("type", "alpha");
                            i.putExtra("dataEmp", absent_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_absent_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ PERMIT INDISIPLINER ************************************//
    private void generatePermitIndisipliner(JSONObject dataTodays) {

        // Fills the indisipliner card with pin, name and the desc_ text per row. The text's
        // background is chosen from the stored cuti_normatif and jns_izin lists. Capping,
        // clearing, dividers, taps and read-more follow generateLate.
        try {
            Integer permit_indisipliner_total = dataTodays.getJSONObject("indisipliner").getInt("total");
            Integer visibleItem = permit_indisipliner_total > 10 ? 10 : permit_indisipliner_total;

            if(permit_indisipliner_total == 0) {
                layout_permit_indisipliner.setVisibility(View.GONE);
            } else {
                layout_permit_indisipliner.setVisibility(View.VISIBLE);
                total_permit_indisipliner.setText(""+permit_indisipliner_total);
                final JSONArray permit_indisipliner_emp = dataTodays.getJSONObject("indisipliner").getJSONArray("emp");

                layout_permit_indisipliner_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {

                    final JSONObject dataDetail = permit_indisipliner_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    // The three columns get width 0 and weights 2, 4 and 4. In a 300-pixel row,
                    // ignoring padding, pin takes 60, name 120 and the description 120. The
                    // minute-based cards keep the widths from the row layout.
                    pin_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    2.0f
                            )
                    );
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    4.0f
                            )
                    );
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    time_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    4.0f
                            )
                    );
                    // desc_ is both the displayed text and the key matched against the two stored
                    // lists below.
                    time_emp.setText(dataDetail.getString("desc_"));

                    // Colour the description by normative leave or permit type; a failure here keeps the row
                    try {
                        // Both lists are parsed before either loop, so if either string is not a
                        // JSON array, no colour applies. They are parsed again for every row.
                        JSONArray data_cuti_normatif = new JSONArray(cuti_normatif);
                        JSONArray data_jns_izin = new JSONArray(jns_izin);
                        Boolean isCuti = false;
                        // Scans every cuti_normatif entry without stopping at a match. Any match
                        // sets the cuti background and skips the jns_izin pass.
                        for(int x = 0; x< data_cuti_normatif.length(); x++){
                            JSONObject object= data_cuti_normatif.getJSONObject(x);
                            // Names are compared after trimming, exactly and case-sensitively: "
                            // ABC " matches "ABC", but "abc" does not.
                            if(dataDetail.getString("desc_").trim().equals(object.getString("cuti_n_nama").trim())){
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                isCuti = true;
                            }
                        }
                        String [] pembagian=new String[] { "10","20", "30", "40", "50", "60" ,"100", "101", "102","103","104","105","110","120"};

                        // jns_izin ids are matched as strings against these two sets. Ids 80 and
                        // 90 pick the cuti background, and ids 70, 71 and 72 pick the present
                        // background.
                        String [] dinas=new String[] {"70","71","72"};
                        String [] cuti=new String[] {"80","90"};
                        // Runs only when no cuti_normatif name matched.
                        if(!isCuti ){
                            Log.i("Masuk 2 Days Cek Izin","yes");
                            for(int c = 0; c< data_jns_izin.length(); c++){
                                JSONObject object= data_jns_izin.getJSONObject(c);
                                // The numeric id is turned into text so it can be looked up in the
                                // string sets; for example, id 71 becomes "71".
                                String z = String.valueOf(object.getInt("izin_jenis_id"));
                                Log.i("Cek Jenis Izin","id : "+z);
                                // Every entry whose trimmed name equals desc_ is checked, with no
                                // break, so with duplicate names the last matching entry decides
                                // the background.
                                if(object.getString("izin_jenis_name").trim().equals(dataDetail.getString("desc_").trim())==true){
                                    // An id in neither set leaves the description with the row
                                    // layout's own background.
                                    if(Arrays.asList(cuti).contains(z)==true){
                                        Log.i("Cuti","Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    } else if(Arrays.asList(dinas).contains(z)==true){
                                        Log.i("Dinas","Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                    }
                                }

                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    // Row then divider, as in the other cards, so the child count stays at two per
                    // employee.
                    layout_permit_indisipliner_content.addView(child);
                    layout_permit_indisipliner_content.addView(divider);

                }

                if(permit_indisipliner_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The read-more type is the response key indisipliner.
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "indisipliner");
                            i.putExtra("dataEmp", permit_indisipliner_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_permit_indisipliner_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ PERMIT ABSENT ************************************//
    private void generatePermitAbsent(JSONObject dataTodays) {

        // Same as generatePermitIndisipliner, but for the not_present object. It keeps the 2:4:4
        // column weights and the desc_ colouring, and uses read-more type not_present.
        try {
            Integer permit_absent_total = dataTodays.getJSONObject("not_present").getInt("total");
            Integer visibleItem = permit_absent_total > 10 ? 10 : permit_absent_total;

            if(permit_absent_total == 0) {
                layout_permit_absent.setVisibility(View.GONE);
            } else {
                layout_permit_absent.setVisibility(View.VISIBLE);
                total_permit_absent.setText(""+permit_absent_total);
                final JSONArray permit_absent_emp = dataTodays.getJSONObject("not_present").getJSONArray("emp");

                layout_permit_absent_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {

                    final JSONObject dataDetail = permit_absent_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    pin_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    2.0f
                            )
                    );
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    4.0f
                            )
                    );
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    // Unlike the minute columns, no single-line or ellipsis setting is applied to
                    // this description column.
                    time_emp.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    4.0f
                            )
                    );
                    time_emp.setText(dataDetail.getString("desc_"));

                    // Colour the description by normative leave or permit type; a failure here keeps the row
                    try {
                        // Same parse-then-match order as in the indisipliner card. A JSONException
                        // ends the colouring for this row only.
                        JSONArray data_cuti_normatif = new JSONArray(cuti_normatif);
                        JSONArray data_jns_izin = new JSONArray(jns_izin);
                        Boolean isCuti = false;
                        for(int x = 0; x< data_cuti_normatif.length(); x++){
                            JSONObject object= data_cuti_normatif.getJSONObject(x);
                            if(dataDetail.getString("desc_").trim().equals(object.getString("cuti_n_nama").trim())){
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                isCuti = true;
                            }
                        }
                        String [] pembagian=new String[] { "10","20", "30", "40", "50", "60" ,"100", "101", "102","103","104","105","110","120"};

                        String [] dinas=new String[] {"70","71","72"};
                        String [] cuti=new String[] {"80","90"};
                        if(!isCuti ){
                            Log.i("Masuk 2 Days Cek Izin","yes");
                            for(int c = 0; c< data_jns_izin.length(); c++){
                                JSONObject object= data_jns_izin.getJSONObject(c);
                                String z = String.valueOf(object.getInt("izin_jenis_id"));
                                Log.i("Cek Jenis Izin","id : "+z);
                                // Same rule as the indisipliner card: the last matching jns_izin
                                // entry decides, 80 or 90 gives the cuti background, and 70 to 72
                                // gives the present background.
                                if(object.getString("izin_jenis_name").trim().equals(dataDetail.getString("desc_").trim())==true){
                                    if(Arrays.asList(cuti).contains(z)==true){
                                        Log.i("Cuti","Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    } else if(Arrays.asList(dinas).contains(z)==true){
                                        Log.i("Dinas","Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                    }
                                }

                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    layout_permit_absent_content.addView(child);
                    layout_permit_absent_content.addView(divider);

                }

                if(permit_absent_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // The read-more type is the response key not_present.
                            i.putExtra("type", "not_present");
                            i.putExtra("dataEmp", permit_absent_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_permit_absent_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ OVERTIME ************************************//
    private void generateOvertime(JSONObject dataTodays) {

        // Same steps as generateLate for the overtime object, showing lembur_mnt minutes per row.
        try {
            Integer overtime_total = dataTodays.getJSONObject("overtime").getInt("total");
            Integer visibleItem = overtime_total > 10 ? 10 : overtime_total;

            if(overtime_total == 0) {
                layout_overtime.setVisibility(View.GONE);
            } else {
                layout_overtime.setVisibility(View.VISIBLE);
                total_overtime.setText(""+overtime_total);
                final JSONArray overtime_emp = dataTodays.getJSONObject("overtime").getJSONArray("emp");

                layout_overtime_content.removeAllViews();

                for (int u = 0; u < visibleItem; u++) {

                    final JSONObject dataDetail = overtime_emp.getJSONObject(u);

                    View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                    TextView pin_emp = (TextView)child.findViewById(R.id.pin_emp);
                    pin_emp.setText(dataDetail.getString("emp_pin"));

                    TextView nama_emp = (TextView)child.findViewById(R.id.nama_emp);
                    nama_emp.setText(dataDetail.getString("full_name"));

                    TextView time_emp = (TextView)child.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes come from lembur_mnt, with the minutes string appended.
                    time_emp.setText(dataDetail.getString("lembur_mnt") +" "+activity.getString(R.string.minutes));

                    View divider = new View(activity.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,1
                    ));
                    divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", dataDetail.toString());
                            startActivity(i);

                        }
                    });

                    layout_overtime_content.addView(child);
                    layout_overtime_content.addView(divider);

                }

                if(overtime_total > 10) {
                    TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // The read-more type is the response key overtime.
                            i.putExtra("type", "overtime");
                            i.putExtra("dataEmp", overtime_emp.toString());
                            activity.startActivity(i);
                        }
                    });
                    layout_overtime_content.addView(next);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //************************************ ATTENDANCE ************************************//
    public void generateAttendance(String temp_pembagian1,String temp_pembagian2,String temp_pembagian3) {
        // Loads the first page (start 0, limit 10) of attendance records for the report date. Like
        // the other load, it stores the filters for refresh. The previous rows go at once, so the
        // category callback counts only this load's rows.
        layout_attendance_content.removeAllViews();
        this.temp_pembagian1=temp_pembagian1;
        this.temp_pembagian2=temp_pembagian2;
        this.temp_pembagian3=temp_pembagian3;
        // The body is final because the read-more listener built in the callback sends this same
        // JSON to the next screen.
        final JSONObject data = new JSONObject();
        try {
            JSONObject objectCompany = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);

            // A JSONException from here on sets account_id to 0, and whatever fields were already
            // put are still sent.
            account_id 	= objectCompany.getInt("account_id");

            // UtilHelper.getDate must return yyyy-MM-dd text. parseDateTime throws
            // IllegalArgumentException otherwise, and the catch below handles only JSONException.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
            String currentDate = UtilHelper.getDate();
            DateTime dt = fmt.parseDateTime(currentDate);
            // Two calendar days back. Joda rolls over month and year ends, so the first of a month
            // gives a day in the previous month.
            dt = dt.minusDays(2);

            data.put("account_id", account_id);
            data.put("user_id", user.getString("user_id"));
            data.put("pembagian_1", temp_pembagian1);
            data.put("pembagian_2", temp_pembagian2);
            data.put("pembagian_3", temp_pembagian3);
            // Printed with the same pattern, so the server receives yyyy-MM-dd.
            data.put("date", fmt.print(dt));
            // The page window is sent as strings: ten records starting at offset 0.
            data.put("start", "0");
            data.put("limit", "10");
            Log.i("Data JSON Attendance",data.toString());
        } catch (JSONException e) {
            account_id 			= 0;
            e.printStackTrace();
        }

        // Posts to get_sync_detail with the same encoding and plain-text reply as the category
        // request.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server()+"get_sync_detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(data.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if(e == null) {
                            System.out.println("Result : "+result);
                            try {
                                JSONObject object = new JSONObject(result);

                                JSONArray json = object.getJSONArray("data");

                                // Cleared again here because another call of this method may have
                                // run in between, so only this response's rows remain.
                                layout_attendance_content.removeAllViews();

                                // An empty array hides the card and leaves the no-data decision to
                                // the category callback.
                                if(json.length()!=0) {

                                    for (int i = 0; i < json.length(); i++) {

                                        View child = activity.getLayoutInflater().inflate(R.layout.list_emp_daily, null);

                                        TextView pin_card_no 	= (TextView)child.findViewById(R.id.pin_emp);
                                        // Each record must hold emp_pin, full_name, scan_in and
                                        // scan_out. A missing key throws, and the catch keeps the
                                        // rows built so far.
                                        pin_card_no.setText(""+json.getJSONObject(i).getString("emp_pin"));

                                        TextView empName 		= (TextView)child.findViewById(R.id.nama_emp);
                                        empName.setText(json.getJSONObject(i).getString("full_name"));

                                        TextView time 			= (TextView)child.findViewById(R.id.time_emp);
                                        time.setSingleLine();
                                        time.setEllipsize(TextUtils.TruncateAt.END);
                                        // setTextSize with a bare number uses scaled pixels, so
                                        // this is 12sp.
                                        time.setTextSize(12);

                                        // A scan of 00:00:00 counts as no scan and shows N/A.
                                        String scan_in 			= "N/A";
                                        String scan_out 		= "N/A";
                                        if(!json.getJSONObject(i).getString("scan_in").equals("00:00:00"))
                                            scan_in 		= json.getJSONObject(i).getString("scan_in");
                                        if(!json.getJSONObject(i).getString("scan_out").equals("00:00:00"))
                                            scan_out 		= json.getJSONObject(i).getString("scan_out");


                                        // Known times lose their last three characters, the
                                        // seconds. An in scan of 08:15:30 and an out scan of
                                        // 17:02:10 give 08:15 - 17:02, a missing in scan gives N/A
                                        // - 17:02, and both missing give N/A alone.
                                        if(scan_in.equals("N/A") && scan_out.equals("N/A"))
                                            time.setText("N/A");
                                        else if(scan_in.equals("N/A"))
                                            time.setText(scan_in+" - "+scan_out.substring(0,scan_out.length()-3));
                                        else if(scan_out.equals("N/A"))
                                            time.setText(scan_in.substring(0,scan_in.length()-3)+" - "+scan_out);
                                        else
                                            time.setText(scan_in.substring(0,scan_in.length()-3)+" - "+scan_out.substring(0,scan_out.length()-3));

                                        View divider = new View(activity.getApplicationContext());
                                        divider.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,1
                                        ));
                                        divider.setBackgroundColor(Color.parseColor("#B3B3B3"));

                                        // Captured for the tap handler, which passes this record
                                        // to DailyReportAttDetailActivity.
                                        final JSONObject dataDetail = json.getJSONObject(i);

                                        child.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent i = new Intent(getActivity().getApplicationContext(),DailyReportAttDetailActivity.class);
                                                i.putExtra("dataDetail", dataDetail.toString());
                                                startActivity(i);

                                            }
                                        });

                                        layout_attendance_content.addView(child);
                                        layout_attendance_content.addView(divider);

                                    }
                                    // The card is shown only once at least one row has been built.
                                    layout_attendance.setVisibility(View.VISIBLE);

                                    // The link depends on the server's total, not on how many rows
                                    // came back. A total of 25 with 10 rows shows it, and a total
                                    // of 10 does not.
                                    if(object.getInt("total") > 10) {
                                        TextView next = (TextView)View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                                        next.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent i = new Intent(activity.getApplicationContext(), DailyAttendanceReadMoreActivity.class);
                                                i.putExtra("type", "attendance");
                                                // The read-more screen receives the request body
                                                // itself, with date, filters and page window, rather
                                                // than any row data.
                                                i.putExtra("dataJSON", data.toString());
                                                activity.startActivity(i);
                                            }
                                        });
                                        layout_attendance_content.addView(next);
                                    }
                                    // The count label uses the server total, for example 25, even
                                    // though only the returned rows are listed.
                                    total_attendance.setText(""+object.getInt("total"));
                                    // Rows exist, so any no-data view raised by the category
                                    // callback is withdrawn.
                                    layout_no_data.setVisibility(View.GONE);
                                }
                                else {
                                    layout_attendance.setVisibility(View.GONE);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                        else {
                            // A transport error here leaves the attendance section as cleared by
                            // generateAttendance and does not raise no-data.
                            e.printStackTrace();
                        }
                        // Stops the spinner but leaves start_loading to the category callback.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    //************************************ ON CLICK ************************************//
    private void generateOnClick() {

        // The category headers act as an accordion: opening one closes the other six and the
        // attendance list, so one list at most is open.
        title_late.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Must come before the visibility changes, so the transition records the starting
                // layout and animates the changes made after it.
                TransitionManager.beginDelayedTransition(transitionsContainer);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                // The toggle reads the list's current visibility, so after another header has
                // collapsed it, one tap opens it again.
                if(layout_late_content.getVisibility() == View.VISIBLE){
                    layout_late_content		.setVisibility(View.GONE);
                }
                else
                    layout_late_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same accordion step for home early: collapse the rest, then toggle its own list based on
        // its current visibility.
        title_home_early.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_home_early_content.getVisibility() == View.VISIBLE)
                    layout_home_early_content		.setVisibility(View.GONE);
                else
                    layout_home_early_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same step for the more_rest list.
        title_overtime_break.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_overtime_break_content.getVisibility() == View.VISIBLE)
                    layout_overtime_break_content		.setVisibility(View.GONE);
                else
                    layout_overtime_break_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same step for the alpha list.
        title_absent.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_absent_content.getVisibility() == View.VISIBLE)
                    layout_absent_content		.setVisibility(View.GONE);
                else
                    layout_absent_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same step for the indisipliner list.
        title_permit_indispliner.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_permit_indisipliner_content.getVisibility() == View.VISIBLE)
                    layout_permit_indisipliner_content		.setVisibility(View.GONE);
                else
                    layout_permit_indisipliner_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same step for the not_present list.
        title_permit_absent.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_permit_absent_content.getVisibility() == View.VISIBLE)
                    layout_permit_absent_content		.setVisibility(View.GONE);
                else
                    layout_permit_absent_content		.setVisibility(View.VISIBLE);
            }
        });

        // Same step for the overtime list.
        title_overtime.setOnClickListener(new View.OnClickListener() {
            boolean visible;
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);

                visible = !visible;

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_attendance_content			.setVisibility(View.GONE);

                if(layout_overtime_content.getVisibility() == View.VISIBLE)
                    layout_overtime_content		.setVisibility(View.GONE);
                else
                    layout_overtime_content		.setVisibility(View.VISIBLE);
            }
        });

        // The attendance header collapses the seven category lists and toggles the attendance
        // rows.
        title_attendance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(transitionsContainer);

                layout_late_content					.setVisibility(View.GONE);
                layout_home_early_content			.setVisibility(View.GONE);
                layout_absent_content				.setVisibility(View.GONE);
                layout_overtime_break_content		.setVisibility(View.GONE);
                layout_permit_indisipliner_content	.setVisibility(View.GONE);
                layout_permit_absent_content		.setVisibility(View.GONE);
                layout_overtime_content				.setVisibility(View.GONE);

                // Collapsing the rows leaves the attendance card and its header visible, so the
                // header can open them again.
                if(layout_attendance_content.getVisibility() == View.VISIBLE)
                    layout_attendance_content		.setVisibility(View.GONE);
                else
                    layout_attendance_content		.setVisibility(View.VISIBLE);
            }
        });
    }

    //Action Attach Activity
    @Override
    public void onAttach(Context context) {
        // Keeps the host only when the context is an Activity. Other contexts leave the field
        // unchanged.
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

}
