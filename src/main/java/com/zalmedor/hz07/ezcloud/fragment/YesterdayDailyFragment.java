/*
 * Shows the previous day's attendance summary for a company account in seven category cards plus
 * an attendance list. Company, user, leave and permit data are decoded from SharedPreferences, and
 * two encoded JSON requests are posted with Ion: "daily_report" returns per-category totals and
 * employee rows, and "get_sync_detail" returns yesterday's first ten scan records. Both requests
 * send the same division filters (the temp_pembagian fields), and pull-to-refresh re-runs both.
 * The two callbacks share the no-data overlay, so its final state depends on which response
 * arrives last. Tapping a category title opens that category's rows and collapses every other one,
 * like an accordion.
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
 * Fragment behind the "yesterday" tab of the daily report. It must be attached, so that onAttach
 * has set activity, before onCreateView runs, because initialize reads preferences through that
 * field.
 */
public class YesterdayDailyFragment extends Fragment {

    /**
     * Taken from the company JSON on every request. Set to 0 when that JSON cannot be parsed.
     */
    Integer account_id;
    /**
     * Host activity stored by onAttach. Preference reads, row inflation and every intent launch go
     * through it, so it must be non-null by the time onCreateView runs.
     */
    private Activity activity;
    NestedScrollView  scrollView;
    /**
     * start_loading covers the screen while the summary request is in flight. layout_no_data is
     * the overlay shown when neither request produced anything to list.
     */
    FrameLayout layout_no_data, start_loading;
    /**
     * One card per category. Each card is hidden when the server total for its category is zero
     * and shown otherwise.
     */
    CardView layout_late, layout_home_early, layout_overtime, layout_overtime_break, layout_absent,
            layout_permit_indisipliner, layout_permit_absent, layout_attendance;
    /**
     * Row containers inside the cards. The generate methods refill them, and the title click
     * listeners collapse or expand them.
     */
    LinearLayout   layout_late_content, layout_home_early_content, layout_overtime_content,
            layout_overtime_break_content, layout_absent_content, layout_permit_indisipliner_content,
            layout_permit_absent_content, layout_attendance_content;
    /**
     * temp_pembagian fields hold the last filter values sent to the server and start as empty
     * strings. The data strings are decoded JSON text from preferences, parsed anew on every
     * request or row.
     */
    String temp_pembagian1 = "", temp_pembagian2 = "", temp_pembagian3 = "", dataCompany, dataUser, dataSetting, jns_izin, cuti_normatif;
    /**
     * Only enabled while the scroll view is at its top, so scrolling the lists upward does not
     * start a refresh.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Count labels for each card. Each shows the server total, which can be larger than the number
     * of rows listed.
     */
    TextView total_late, total_home_early, total_overtime, total_overtime_break, total_absent,
            total_permit_indisipliner, total_permit_absent, total_attendance;
    /**
     * Root passed to TransitionManager so that expanding and collapsing sections is animated.
     */
    ViewGroup transitionsContainer;
    /**
     * Tappable headers of the cards. generateOnClick wires each one to its content container.
     */
    LinearLayout title_late, title_home_early, title_overtime, title_overtime_break, title_absent,
            title_permit_indispliner, title_permit_absent, title_attendance;
    /**
     * Decoded from preferences together with the other stored values.
     */
    String dataPembagian1, dataPembagian2, dataPembagian3;

    /**
     * Builds the view, binds all fields, then starts both requests with the initial empty filters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_yesterday_daily, container, false);

        // Must come first: both requests and their callbacks dereference the views and decoded
        // strings that initialize assigns.
        initialize(view);

        // The summary request shows the loading overlay and hides it when its callback completes.
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3);
        // The attendance request runs in parallel, and its response can arrive before or after the
        // summary.
        generateAttendance(temp_pembagian1, temp_pembagian2, temp_pembagian3);

        return view;
    }

    /**
     * Decodes the stored account data and binds every view field. It also installs the refresh,
     * scroll and title-click listeners.
     */
    private void initialize(View view) {

        // All values live in the private "CompanyDetails" preferences file under separate keys.
        SharedPreferences prefs = activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        // When a key is absent, the same fixed encoded fallback is decoded instead. Later JSON
        // parsing of that text decides whether requests carry real account data.
        dataCompany = UtilHelper.decodeData(prefs.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(prefs.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(prefs.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(prefs.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(prefs.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(prefs.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        // jns_izin and cuti_normatif are expected to decode to JSON arrays. They are parsed per
        // row in generatePermitIndisipliner and generatePermitAbsent to choose a row background.
        jns_izin = UtilHelper.decodeData(prefs.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif = UtilHelper.decodeData(prefs.getString("cuti_normatif", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        start_loading = (FrameLayout) view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) view.findViewById(R.id.layout_no_data);
        // Transitions are scoped to this container, so only its descendants animate when sections
        // toggle.
        transitionsContainer = (ViewGroup) view.findViewById(R.id.layout_today);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // A refresh re-sends both requests with the filters stored by the last call. The spinner
        // is stopped by each callback when it finishes, so it stops as soon as the first response
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3);
                generateAttendance(temp_pembagian1, temp_pembagian2, temp_pembagian3);
            }
        });

        // Spinner colours cycle through these three resources while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);

        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        // Listens on the view tree rather than the scroll view itself. It re-evaluates on every
        // scroll change, keeping refresh enabled only at scrollY 0.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: at scrollY 0 a downward pull refreshes; at scrollY 40 the same gesture
                // only scrolls the content.
                if (scrollView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });

        //Total for each category
        total_late = (TextView) view.findViewById(R.id.total_late);
        total_home_early = (TextView) view.findViewById(R.id.total_home_early);
        total_overtime_break = (TextView) view.findViewById(R.id.total_overtime_break);
        total_absent = (TextView) view.findViewById(R.id.absent_total);
        total_permit_indisipliner = (TextView) view.findViewById(R.id.permit_indisipliner_total);
        total_permit_absent = (TextView) view.findViewById(R.id.permit_absent_total);
        total_overtime = (TextView) view.findViewById(R.id.overtime_total);
        total_attendance = (TextView) view.findViewById(R.id.total_attendance);

        //Title for each category
        title_late = (LinearLayout) view.findViewById(R.id.title_late);
        title_home_early = (LinearLayout) view.findViewById(R.id.title_home_early);
        title_overtime_break = (LinearLayout) view.findViewById(R.id.title_overtime_break);
        title_absent = (LinearLayout) view.findViewById(R.id.title_absent);
        title_permit_indispliner = (LinearLayout) view.findViewById(R.id.title_permit_indispliner);
        title_permit_absent = (LinearLayout) view.findViewById(R.id.title_permit_absent);
        title_overtime = (LinearLayout) view.findViewById(R.id.title_overtime);
        title_attendance = (LinearLayout) view.findViewById(R.id.title_attendance);

        // Called before the content containers below are assigned. This works because the
        // listeners read those fields only when clicked, after initialize has finished.
        generateOnClick();

        //Card Layout
        layout_late = (CardView) view.findViewById(R.id.layout_late);
        layout_home_early = (CardView) view.findViewById(R.id.layout_home_early);
        layout_overtime_break = (CardView) view.findViewById(R.id.layout_overtime_break);
        layout_absent = (CardView) view.findViewById(R.id.layout_absent);
        layout_permit_indisipliner = (CardView) view.findViewById(R.id.layout_permit_indisipliner);
        layout_permit_absent = (CardView) view.findViewById(R.id.layout_permit_absent);
        layout_overtime = (CardView) view.findViewById(R.id.layout_overtime);
        layout_attendance = (CardView) view.findViewById(R.id.layout_attendance);

        //Content Layout
        layout_late_content = (LinearLayout) view.findViewById(R.id.layout_late_content);
        layout_home_early_content = (LinearLayout) view.findViewById(R.id.layout_home_early_content);
        layout_overtime_break_content = (LinearLayout) view.findViewById(R.id.layout_overtime_break_content);
        layout_absent_content = (LinearLayout) view.findViewById(R.id.layout_absent_content);
        layout_permit_indisipliner_content = (LinearLayout) view.findViewById(R.id.layout_permit_indisipliner_content);
        layout_permit_absent_content = (LinearLayout) view.findViewById(R.id.layout_permit_absent_content);
        layout_overtime_content = (LinearLayout) view.findViewById(R.id.layout_overtime_content);
        layout_attendance_content = (LinearLayout) view.findViewById(R.id.layout_attendance_content);
    }

    /**
     * Requests the category summary for the given division filters and fills the seven cards from
     * the response. The arguments are stored so that pull-to-refresh can repeat the same query.
     */
    public void generateFirstList(final String temp_pembagian1, final String temp_pembagian2, final String temp_pembagian3) {

        // Stored before the request so that a refresh made while this request is pending reuses
        // these values.
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;

        // The no-data overlay is hidden up front. The callback decides again whether to show it.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);

        // Built field by field. If the company or user JSON fails to parse, whatever was put so
        // far is still sent.
        final JSONObject data = new JSONObject();
        try {
            JSONObject data_company = new JSONObject(dataCompany);
            JSONObject data_user = new JSONObject(dataUser);

            // getInt throws when the key is missing or not numeric, which lands in the catch below
            // and sets account_id to 0.
            account_id = data_company.getInt("account_id");
            data.put("account_id", account_id);
            data.put("user_id", data_user.getString("user_id"));
            data.put("pembagian_1", temp_pembagian1);
            data.put("pembagian_2", temp_pembagian2);
            data.put("pembagian_3", temp_pembagian3);

            // Both "id" and "in" are checked because Java has reported Indonesian under the older
            // "in" code. Any other device language requests English text.
            if (Locale.getDefault().getLanguage().equals("id") || Locale.getDefault().getLanguage().equals("in")) {
                data.put("lang", "id");
            } else {
                data.put("lang", "en");
            }
            System.out.println("Data JSON : " + data.toString());
            // Logs the body in the encoded form that is actually posted below.
            System.out.println("Data encode : " + UtilHelper.encodeData(data.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        // Posts the encoded JSON as a string body to the server's "daily_report" endpoint and
        // receives the reply as a plain string.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "daily_report")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(data.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null exception means a response string arrived. Anything else is
                        // treated as "no data" below.
                        if (e == null) {
                            System.out.println("Result : " + result);

                            try {
                                JSONObject data = new JSONObject(result);
                                // The reply must hold a "data" array. If that key is missing, a
                                // JSONException skips all card updates.
                                JSONArray data_result = data.getJSONArray("data");

                                // Yesterday's figures sit in the second element, so at least two
                                // entries are required. Example: a reply whose data array has
                                // length 1 goes to the else branch and shows the no-data overlay.
                                if (data_result.length() > 1) {
                                    JSONObject yesterday_data = data_result.getJSONObject(1).getJSONObject("yesterday");

                                    // Manipulating Total Summary
                                    Integer total_late = yesterday_data.getJSONObject("late").getInt("total");
                                    // The generate methods catch their own JSON errors, so a
                                    // malformed employee row in one category does not stop the
                                    // next category.
                                    generateLate(yesterday_data);

                                    Integer total_home_early = yesterday_data.getJSONObject("home_early").getInt("total");
                                    generateHomeEarly(yesterday_data);

                                    Integer total_overtime_break = yesterday_data.getJSONObject("more_rest").getInt("total");
                                    generateOvertimeBreak(yesterday_data);

                                    Integer total_absent = yesterday_data.getJSONObject("alpha").getInt("total");
                                    generateAbsent(yesterday_data);

                                    Integer total_permit_indisipliner = yesterday_data.getJSONObject("indisipliner").getInt("total");
                                    generatePermitIndisipliner(yesterday_data);

                                    Integer total_permit_absent = yesterday_data.getJSONObject("not_present").getInt("total");
                                    generatePermitAbsent(yesterday_data);

                                    Integer total_overtime = yesterday_data.getJSONObject("overtime").getInt("total");
                                    generateOvertime(yesterday_data);

                                    // The no-data overlay appears only when all seven category
                                    // totals are zero and no attendance rows are shown yet.
                                    // generateAttendance hides the overlay on its own when it has
                                    // rows.
                                    if (total_late == 0 && total_home_early == 0 && total_overtime_break == 0 && total_absent == 0 &&
                                            total_permit_indisipliner == 0 && total_permit_absent == 0 && total_overtime == 0
                                            && layout_attendance_content.getChildCount() == 0) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Fewer than two data entries: nothing to list for yesterday.
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // On a parse failure the overlay keeps whatever state it had, and
                                // the loading and refresh indicators are still cleared below.
                                e1.printStackTrace();
                            }
                        } else {
                            // Network or transport failure shows the no-data overlay.
                            layout_no_data.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                        // Runs on every path through the callback, so the spinner and loading
                        // overlay never stay up after a response or error.
                        swipeRefreshLayout.setRefreshing(false);
                        start_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the "late" card. It shows the total, lists at most the first ten employees with their
     * minutes, and adds a read-more link when there are more than ten. Every other category method
     * follows the same shape.
     */
    private void generateLate(JSONObject dataDetail) {
        try {
            // The card is driven by the server's total, not by the length of the "emp" array.
            Integer total_late = dataDetail.getJSONObject("late").getInt("total");
            Integer limit = 0;

            // Caps the rows drawn inline at ten. Example: total 14 gives limit 10, and the
            // read-more link lists all 14.
            if (total_late > 10)
                limit = 10;
            else
                limit = total_late;

            // A zero total hides the whole card and leaves its old rows in place, which is
            // harmless since the card is gone.
            if (total_late == 0) {
                layout_late.setVisibility(View.GONE);
                return;
            } else {
                layout_late.setVisibility(View.VISIBLE);

                Log.i("Total Late ", total_late.toString());

                // Concatenating with "" turns the Integer into text; passing an int straight to
                // setText would be taken as a resource id.
                this.total_late.setText("" + total_late);
                // Kept final so the read-more listener can send the full array to the detail
                // screen.
                final JSONArray dataEmp = dataDetail.getJSONObject("late").getJSONArray("emp");

                // Clears previous rows so a refresh replaces the list instead of appending to it.
                layout_late_content.removeAllViews();
                // Assumes "emp" has at least limit entries. A shorter array throws partway,
                // leaving only the rows added so far.
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    // Inflated without a parent, so the row uses the container's default layout
                    // params once added.
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    // Keeps the minutes column on one line and ends it with an ellipsis when the
                    // text is too wide.
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Appends the localized "minutes" word to the value in "terlambat_mnt".
                    time_emp.setText(data.getString("terlambat_mnt") + " " + activity.getString(R.string.minutes));

                    // A 1-pixel, full-width grey view used as the divider after each row.
                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    // Each listener captures its own row object, so tapping a row opens the detail
                    // screen for that employee only.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    // Row then divider. With 10 rows the container holds 20 children before the
                    // read-more link.
                    layout_late_content.addView(view);
                    layout_late_content.addView(v);
                }

                // Only when the total exceeds the ten rows shown; the detail screen gets the whole
                // "emp" array and the category key.
                if (total_late > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "late");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    // Appended after the last divider, so it is always the final child.
                    layout_late_content.addView(readmore);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and limits as generateLate, applied to the "home_early" object and its
     * "p_awal_mnt" minutes.
     */
    private void generateHomeEarly(JSONObject json) {
        try {
            Integer total_home_early = json.getJSONObject("home_early").getInt("total");
            Integer limit = 0;

            if (total_home_early > 10)
                limit = 10;
            else
                limit = total_home_early;

            // Zero hides the card; any positive total rebuilds its rows below.
            if (total_home_early == 0) {
                layout_home_early.setVisibility(View.GONE);
                return;
            } else {
                layout_home_early.setVisibility(View.VISIBLE);

                this.total_home_early.setText("" + total_home_early);
                final JSONArray dataEmp = json.getJSONObject("home_early").getJSONArray("emp");

                // Cleared before rebuilding so refreshes do not duplicate rows.
                layout_home_early_content.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes value for this category comes from "p_awal_mnt".
                    time_emp.setText(data.getString("p_awal_mnt") + " " + activity.getString(R.string.minutes));

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_home_early_content.addView(view);
                    layout_home_early_content.addView(v);
                }

                // Same read-more rule as the late card, tagged "home_early" for the detail screen.
                if (total_home_early > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "home_early");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_home_early_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the server's "more_rest" object, showing minutes from "ist_lebih_mnt".
     */
    private void generateOvertimeBreak(JSONObject json) {
        try {
            Integer total_overtime_break = json.getJSONObject("more_rest").getInt("total");
            Integer limit = 0;

            if (total_overtime_break > 10)
                limit = 10;
            else
                limit = total_overtime_break;

            // A zero total hides the card.
            if (total_overtime_break == 0) {
                layout_overtime_break.setVisibility(View.GONE);
                return;
            } else {
                layout_overtime_break.setVisibility(View.VISIBLE);

                this.total_overtime_break.setText("" + total_overtime_break);
                final JSONArray dataEmp = json.getJSONObject("more_rest").getJSONArray("emp");

                // Rows are rebuilt from scratch on each call.
                layout_overtime_break_content.removeAllViews();
                for (int i = 0; i < limit; i++) {

                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes for this category come from "ist_lebih_mnt".
                    time_emp.setText(data.getString("ist_lebih_mnt") + " " + activity.getString(R.string.minutes));

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_overtime_break_content.addView(view);
                    layout_overtime_break_content.addView(v);
                }

                if (total_overtime_break > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // The detail screen receives "more_rest" as the type, matching the
                            // server key rather than the view names.
                            i.putExtra("type", "more_rest");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_overtime_break_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the card built from the server's "alpha" object. Rows show PIN and name only.
     */
    private void generateAbsent(JSONObject json) {
        try {
            Integer total_absent = json.getJSONObject("alpha").getInt("total");
            Integer limit = 0;

            if (total_absent > 10)
                limit = 10;
            else
                limit = total_absent;

            // A zero total hides the card.
            if (total_absent == 0) {
                layout_absent.setVisibility(View.GONE);
                return;
            } else {
                layout_absent.setVisibility(View.VISIBLE);

                this.total_absent.setText("" + total_absent);
                final JSONArray dataEmp = json.getJSONObject("alpha").getJSONArray("emp");

                // Cleared before rebuilding so refreshes do not duplicate rows.
                layout_absent_content.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    // This category has no minutes value, so the third column is removed from the
                    // row layout.
                    time_emp.setVisibility(View.GONE);

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_absent_content.addView(view);
                    layout_absent_content.addView(v);
                }

                if (total_absent > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // Type "alpha" is passed through to the detail screen, again matching
                            // the server key.
                            i.putExtra("type", "alpha");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_absent_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the card built from the "indisipliner" object. Each row shows the "desc_" text, with a
     * background chosen by matching that text against the stored leave and permit lists.
     */
    private void generatePermitIndisipliner(JSONObject json) {
        try {

            // Same total-driven visibility and ten-row cap as the other cards.
            Integer total_permit_indisipliner = json.getJSONObject("indisipliner").getInt("total");
            Integer limit = 0;

            if (total_permit_indisipliner > 10)
                limit = 10;
            else
                limit = total_permit_indisipliner;

            if (total_permit_indisipliner == 0) {
                layout_permit_indisipliner.setVisibility(View.GONE);
                return;
            } else {
                layout_permit_indisipliner.setVisibility(View.VISIBLE);

                this.total_permit_indisipliner.setText("" + total_permit_indisipliner);
                final JSONArray dataEmp = json.getJSONObject("indisipliner").getJSONArray("emp");

                // Cleared before rebuilding so refreshes do not duplicate rows.
                layout_permit_indisipliner_content.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    // Replaces the row's layout params with weights 2:4:4. Because these are
                    // LinearLayout params with zero width, the row's LinearLayout splits its width
                    // between PIN, name and description in those proportions.
                    pin_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    time_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    // Shows the raw "desc_" text, which is also the key used for the colour
                    // matching below.
                    time_emp.setText(data.getString("desc_"));

                    try {
                        // Both lists are parsed again for every row. If either is not a valid JSON
                        // array, the inner catch keeps the default background and the row is still
                        // added.
                        JSONArray cuti = new JSONArray(cuti_normatif);
                        JSONArray jns_izins = new JSONArray(jns_izin);
                        Boolean isCuti = false;

                        // Compares trimmed names. There is no break, so any match in cuti_normatif
                        // selects the cuti background and marks the row as leave.
                        for (int h = 0; h < cuti.length(); h++) {
                            JSONObject j = cuti.getJSONObject(h);

                            if (data.getString("desc_").trim().equals(j.getString("cuti_n_nama").trim())) {
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                isCuti = true;
                            }
                        }

//                        jika bukan cuti
                        String[] values_1 = {"10", "20", "30", "40", "50", "60", "100", "101", "102", "103", "104", "105", "110", "120"};
                        String[] values_2 = {"70", "71", "72"};
                        String[] values_3 = {"80", "90"};
                        // Only rows that matched no entry in cuti_normatif are checked against the
                        // permit types.
                        if (!isCuti) {
                            Log.i("Cek Jenis Izin", "Iya");

                            for (int o = 0; o < jns_izins.length(); o++) {
                                JSONObject jns_izin = jns_izins.getJSONObject(o);
                                // Example: izin_jenis_id 71 becomes "71", which is in values_2 and
                                // gives the present background; 80 is in values_3 and gives the
                                // cuti background. An id in neither array keeps the layout
                                // default.
                                String id = String.valueOf(jns_izin.getInt("izin_jenis_id"));
                                // Matching is by trimmed name equality with "desc_"; the id only
                                // picks the colour once the names match.
                                if (jns_izin.getString("izin_jenis_name").trim().equals(data.getString("desc_").trim())) {
                                    if (Arrays.asList(values_3).contains(id)) {
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    } else if (Arrays.asList(values_2).contains(id)) {
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                        Log.i("Keperluan Dinas", "Iya");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    // The captured row object goes to the detail screen as a JSON string.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_permit_indisipliner_content.addView(view);
                    layout_permit_indisipliner_content.addView(v);
                }

                // Read-more appears only above ten, tagged "indisipliner".
                if (total_permit_indisipliner > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            i.putExtra("type", "indisipliner");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_permit_indisipliner_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same structure as generatePermitIndisipliner, applied to the "not_present" object: weighted
     * columns, "desc_" text and the same name-based colour matching.
     */
    private void generatePermitAbsent(JSONObject json) {
        try {
            Integer total_permit_absent = json.getJSONObject("not_present").getInt("total");
            Integer limit = 0;

            if (total_permit_absent > 10)
                limit = 10;
            else
                limit = total_permit_absent;

            // A zero total hides the card.
            if (total_permit_absent == 0) {
                layout_permit_absent.setVisibility(View.GONE);
                return;
            } else {
                layout_permit_absent.setVisibility(View.VISIBLE);

                this.total_permit_absent.setText("" + total_permit_absent);
                final JSONArray dataEmp = json.getJSONObject("not_present").getJSONArray("emp");

                // Cleared before rebuilding so refreshes do not duplicate rows.
                layout_permit_absent_content.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    // Weights 2:4:4 give the description column the same width as the name column.
                    pin_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    time_emp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
                    time_emp.setText(data.getString("desc_"));

                    try {
                        // Parsed per row. A parse error skips the colouring but not the row.
                        JSONArray cuti = new JSONArray(cuti_normatif);
                        JSONArray jns_izins = new JSONArray(jns_izin);
                        Boolean isCuti = false;

                        for (int h = 0; h < cuti.length(); h++) {
                            JSONObject j = cuti.getJSONObject(h);

                            // A trimmed-name match against cuti_normatif marks the row as leave
                            // and blocks the permit check below.
                            if (data.getString("desc_").trim().equals(j.getString("cuti_n_nama").trim())) {
                                time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                isCuti = true;
                            }
                        }

//                        jika bukan cuti
                        String[] values_1 = {"10", "20", "30", "40", "50", "60", "100", "101", "102", "103", "104", "105", "110", "120"};
                        String[] values_2 = {"70", "71", "72"};
                        String[] values_3 = {"80", "90"};
                        if (!isCuti) {
                            Log.i("Masuk 2 Days Cek Izin", "yes");
                            for (int o = 0; o < jns_izins.length(); o++) {
                                JSONObject jns_izin = jns_izins.getJSONObject(o);
                                // The numeric permit id is turned into a string to compare with
                                // the string arrays above.
                                String id = String.valueOf(jns_izin.getInt("izin_jenis_id"));
                                Log.i("Cek Jenis Izin", "id : " + id);

                                if (jns_izin.getString("izin_jenis_name").trim().equals(data.getString("desc_").trim())) {
                                    // values_3 ids take the cuti background and values_2 ids take
                                    // the present background. Other ids leave it unchanged.
                                    if (Arrays.asList(values_3).contains(id)) {
                                        Log.i("Cuti", "Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_cuti));
                                    } else if (Arrays.asList(values_2).contains(id)) {
                                        Log.i("Dinas", "Yes");
                                        time_emp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_list_daily_present));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_permit_absent_content.addView(view);
                    layout_permit_absent_content.addView(v);
                }

                if (total_permit_absent > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // Detail screen type "not_present" mirrors the server key.
                            i.putExtra("type", "not_present");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_permit_absent_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the "overtime" object, with minutes taken from "lembur_mnt".
     */
    private void generateOvertime(JSONObject json) {
        try {
            Integer total_overtime = json.getJSONObject("overtime").getInt("total");
            Integer limit = 0;

            if (total_overtime > 10)
                limit = 10;
            else
                limit = total_overtime;

            // A zero total hides the card.
            if (total_overtime == 0) {
                layout_overtime.setVisibility(View.GONE);
                return;
            } else {
                layout_overtime.setVisibility(View.VISIBLE);


                this.total_overtime.setText("" + total_overtime);
                final JSONArray dataEmp = json.getJSONObject("overtime").getJSONArray("emp");
                // Cleared before rebuilding so refreshes do not duplicate rows.
                layout_overtime_content.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    final JSONObject data = dataEmp.getJSONObject(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.list_emp_daily, null);

                    final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                    pin_emp.setText(data.getString("emp_pin"));

                    TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                    name_emp.setText(data.getString("full_name"));

                    TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                    time_emp.setSingleLine();
                    time_emp.setEllipsize(TextUtils.TruncateAt.END);
                    // Minutes for overtime come from "lembur_mnt".
                    time_emp.setText(data.getString("lembur_mnt") + " " + activity.getString(R.string.minutes));

                    View v = new View(activity.getApplicationContext());
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                            i.putExtra("dataDetail", data.toString());
                            startActivity(i);
                        }
                    });

                    layout_overtime_content.addView(view);
                    layout_overtime_content.addView(v);
                }

                if (total_overtime > 10) {
                    TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                    readmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity.getApplicationContext(), DailyDetailActivity.class);
                            // Read-more appears only above ten, with type "overtime".
                            i.putExtra("type", "overtime");
                            i.putExtra("dataEmp", dataEmp.toString());
                            activity.startActivity(i);
                        }
                    });

                    layout_overtime_content.addView(readmore);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first page of yesterday's scan records for the given filters and lists them in
     * the attendance card. When it has rows it also hides the no-data overlay, overriding the
     * summary callback.
     */
    public void generateAttendance(final String temp_pembagian1, final String temp_pembagian2, final String temp_pembagian3) {

        // Cleared as soon as the request starts, so the summary callback sees zero attendance
        // children until this response arrives.
        layout_attendance_content.removeAllViews();
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;

        final JSONObject dataJSON = new JSONObject();
        try {
            JSONObject data_company = new JSONObject(dataCompany);
            JSONObject data_user = new JSONObject(dataUser);

            account_id = data_company.getInt("account_id");

            DateTimeFormatter inputTodayFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
            // Parses today's date from UtilHelper.getDate in yyyy-MM-dd form and steps back one
            // day. minusDays crosses month and year boundaries, so the first day of a month gives
            // the last day of the previous month.
            DateTime yesterday = inputTodayFormat.parseDateTime(UtilHelper.getDate());
            yesterday = yesterday.minusDays(1);

            dataJSON.put("account_id", account_id);
            dataJSON.put("user_id", data_user.getString("user_id"));
            dataJSON.put("pembagian_1", temp_pembagian1);
            dataJSON.put("pembagian_2", temp_pembagian2);
            dataJSON.put("pembagian_3", temp_pembagian3);
            // The date is printed back with the same pattern, so the server gets the same
            // yyyy-MM-dd format that was parsed.
            dataJSON.put("date", inputTodayFormat.print(yesterday));
            // First page of ten records. The read-more screen receives this whole object to fetch
            // further pages.
            dataJSON.put("start", "0");
            dataJSON.put("limit", "10");
            Log.i("Data JSON Attendance", dataJSON.toString());
        } catch (JSONException e) {
            // On a parse failure account_id becomes 0, and the partly filled dataJSON is still
            // sent.
            account_id = 0;
            e.printStackTrace();
        }

        // Posts the encoded body to "get_sync_detail". The reply is read as a string and parsed in
        // the callback.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "get_sync_detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only a successful transport reaches the parsing below.
                        if (e == null) {
                            System.out.println("Result : " + result);

                            try {

                                JSONObject result_json = new JSONObject(result);
                                JSONArray data = result_json.getJSONArray("data");

                                // Cleared again before adding rows, so overlapping refreshes that
                                // finish one after another do not stack their rows.
                                layout_attendance_content.removeAllViews();
                                // An empty page hides the attendance card in the else branch and
                                // leaves the no-data overlay untouched.
                                if (data.length() != 0) {

                                    for (int j = 0; j < data.length(); j++) {

                                        LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
                                        View view = inflater.inflate(R.layout.list_emp_daily, null);

                                        final TextView pin_emp = (TextView) view.findViewById(R.id.pin_emp);
                                        pin_emp.setText("" + data.getJSONObject(j).getString("emp_pin"));

                                        final TextView name_emp = (TextView) view.findViewById(R.id.nama_emp);
                                        name_emp.setText(data.getJSONObject(j).getString("full_name"));

                                        final TextView time_emp = (TextView) view.findViewById(R.id.time_emp);
                                        time_emp.setSingleLine();
                                        time_emp.setEllipsize(TextUtils.TruncateAt.END);
                                        // Uses a smaller text size than the other cards so the
                                        // "HH:mm - HH:mm" range fits on one line.
                                        time_emp.setTextSize(12);

                                        String time_scan_in = "N/A";
                                        String time_scan_out = "N/A";

                                        // "00:00:00" means no scan was recorded, so that side is
                                        // shown as "N/A".
                                        if (!data.getJSONObject(j).getString("scan_in").equals("00:00:00"))
                                            time_scan_in = data.getJSONObject(j).getString("scan_in");

                                        if (!data.getJSONObject(j).getString("scan_out").equals("00:00:00"))
                                            time_scan_out = data.getJSONObject(j).getString("scan_out");

                                        // Four cases: neither, only out, only in, or both scans
                                        // present. Each present time loses its last three
                                        // characters.
                                        if (time_scan_in.equals("N/A") && time_scan_out.equals("N/A")) {
                                            time_emp.setText("N/A");
                                        } else if (time_scan_in.equals("N/A")) {
                                            // Cutting three characters turns "17:05:42" into
                                            // "17:05", giving "N/A - 17:05". This assumes the
                                            // server sends HH:mm:ss.
                                            time_emp.setText(time_scan_in + " - " + time_scan_out.substring(0, time_scan_out.length() - 3));
                                        } else if (time_scan_out.equals("N/A")) {
                                            time_emp.setText(time_scan_in.substring(0, time_scan_in.length() - 3) + " - " + time_scan_out);
                                        } else {
                                            // Both present: "08:01:10" and "17:30:00" become
                                            // "08:01 - 17:30".
                                            time_emp.setText(time_scan_in.substring(0, time_scan_in.length() - 3) + " - " + time_scan_out.substring(0, time_scan_out.length() - 3));
                                        }

                                        View v = new View(activity.getApplicationContext());
                                        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                        v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                                        // Captured per row so each click opens the record it was
                                        // built from.
                                        final JSONObject dataDetail = data.getJSONObject(j);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent i = new Intent(getActivity().getApplicationContext(), DailyReportAttDetailActivity.class);
                                                i.putExtra("dataDetail", dataDetail.toString());
                                                startActivity(i);
                                            }
                                        });

                                        layout_attendance_content.addView(view);
                                        layout_attendance_content.addView(v);
                                    }

                                    // The card is shown only when at least one record came back.
                                    layout_attendance.setVisibility(View.VISIBLE);
                                    // Compares the server's overall "total", not the ten rows on
                                    // this page, to decide whether a read-more link is needed.
                                    if (result_json.getInt("total") > 10) {
                                        TextView readmore = (TextView) View.inflate(activity.getApplicationContext(), R.layout.txt_readmore, null);
                                        readmore.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Unlike the category cards, read-more opens a
                                                // paging screen with the original request instead of
                                                // a prepared list.
                                                Intent i = new Intent(activity.getApplicationContext(), DailyAttendanceReadMoreActivity.class);
                                                i.putExtra("type", "attendance");
                                                i.putExtra("dataJSON", dataJSON.toString());
                                                activity.startActivity(i);
                                            }
                                        });

                                        layout_attendance_content.addView(readmore);
                                    }
                                    // The label shows the overall total, which can exceed the rows
                                    // listed.
                                    total_attendance.setText(result_json.getInt("total") + "");
                                    // Having rows hides the no-data overlay, even if the summary
                                    // callback showed it earlier.
                                    layout_no_data.setVisibility(View.GONE);
                                } else {
                                    // No records: the card is hidden and the overlay is left as
                                    // the summary callback set it.
                                    layout_attendance.setVisibility(View.GONE);
                                }
                            } catch (JSONException e1) {
                                // Parse errors leave the card as cleared at request start, with no
                                // rows.
                                e1.printStackTrace();
                            }
                        } else {
                            // Transport errors do not touch the overlay; only the summary callback
                            // shows it on failure.
                            e.printStackTrace();
                        }

                        // Stops the pull-to-refresh spinner regardless of outcome. The loading
                        // overlay is left to the summary callback.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Wires the eight title headers as an accordion. Tapping a title collapses every other content
     * container and toggles its own, so at most one section is open at a time.
     */
    private void generateOnClick() {
        title_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be called before the visibility changes so the transition records the start
                // state and animates to the new one.
                TransitionManager.beginDelayedTransition(transitionsContainer);

//                reset all
                layout_home_early_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // Toggles based on the container's current visibility. A section that is open
                // closes, and a closed one opens.
                if (layout_late_content.getVisibility() == View.VISIBLE) {
                    layout_late_content.setVisibility(View.GONE);
                } else {
                    layout_late_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same accordion behaviour for the "home early" section.
        title_home_early.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                // Records the start state before the visibility changes so they animate.
                TransitionManager.beginDelayedTransition(transitionsContainer);

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                visible = !visible;
                // The toggle reads the container's real visibility, so it stays in step with the
                // other listeners closing this section.
                if (layout_home_early_content.getVisibility() == View.VISIBLE) {
                    layout_home_early_content.setVisibility(View.GONE);
                } else {
                    layout_home_early_content.setVisibility(View.VISIBLE);
                }

            }
        });

        // Accordion listener for the "more_rest" section.
        title_overtime_break.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // The toggle follows the container's current visibility.
                if (layout_overtime_break_content.getVisibility() == View.VISIBLE) {
                    layout_overtime_break_content.setVisibility(View.GONE);
                } else {
                    layout_overtime_break_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Accordion listener for the "alpha" section.
        title_absent.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // Opens the section if it was closed, closes it if it was open.
                if (layout_absent_content.getVisibility() == View.VISIBLE) {
                    layout_absent_content.setVisibility(View.GONE);
                } else {
                    layout_absent_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Accordion listener for the "indisipliner" section.
        title_permit_indispliner.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // The toggle follows the container's current visibility.
                if (layout_permit_indisipliner_content.getVisibility() == View.VISIBLE) {
                    layout_permit_indisipliner_content.setVisibility(View.GONE);
                } else {
                    layout_permit_indisipliner_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Accordion listener for the "not_present" section.
        title_permit_absent.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // Opens the section if it was closed, closes it if it was open.
                if (layout_permit_absent_content.getVisibility() == View.VISIBLE) {
                    layout_permit_absent_content.setVisibility(View.GONE);
                } else {
                    layout_permit_absent_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Accordion listener for the overtime section.
        title_overtime.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_attendance_content.setVisibility(View.GONE);

                // The toggle follows the container's current visibility.
                if (layout_overtime_content.getVisibility() == View.VISIBLE) {
                    layout_overtime_content.setVisibility(View.GONE);
                } else {
                    layout_overtime_content.setVisibility(View.VISIBLE);
                }
            }
        });

        // Accordion listener for the attendance list; it collapses the seven category sections.
        title_attendance.setOnClickListener(new View.OnClickListener() {

            boolean visible;

            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(transitionsContainer);
                visible = !visible;

//                reset all
                layout_late_content.setVisibility(View.GONE);
                layout_home_early_content.setVisibility(View.GONE);
                layout_absent_content.setVisibility(View.GONE);
                layout_overtime_break_content.setVisibility(View.GONE);
                layout_permit_indisipliner_content.setVisibility(View.GONE);
                layout_permit_absent_content.setVisibility(View.GONE);
                layout_overtime_content.setVisibility(View.GONE);

                // The toggle follows the container's current visibility.
                if (layout_attendance_content.getVisibility() == View.VISIBLE) {
                    layout_attendance_content.setVisibility(View.GONE);
                } else {
                    layout_attendance_content.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Captures the host activity before onCreateView, which the fragment lifecycle always calls
     * after attachment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps activity null when the context is not an Activity; initialize would then fail on
        // the first preference read.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
}
