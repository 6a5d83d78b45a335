/*
 * Shows an employee's absence and indiscipline rates for the current month and the three before
 * it, each as a colored donut with a month label and a trend icon. onCreateView binds the
 * twenty-four widgets, sets the icon font and wires pull-to-refresh, then calls getLostTimeRate.
 * That method builds a request from an intent extra or stored preferences, sends it with Ion and
 * fills the widgets from the four-element "data" array in the reply. Donut colors come from
 * setColorPersentaseDonut, and each trend icon compares a month's "persentase" with the month
 * before it through comparePersentase. Failures lead to dialogs, and the refresh spinner is
 * stopped at the end of every callback that finds the fragment still attached.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.custom_view.MaterialDesignIconsTextView;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose widget fields are assigned in onCreateView and written later by the Ion callback,
 * so they are only usable once onCreateView has run.
 */
public class EmployeeLostTimeRateFragment extends Fragment {

    /**
     * Pull-to-refresh container; its listener reruns getLostTimeRate and the request callback
     * turns its spinner off.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Month labels for the absence column, ordered from the current month back to three months
     * ago; every group of four fields below uses the same four offsets.
     */
    TextView txt_absent_current_month;
    TextView txt_absent_last_month;
    TextView txt_absent_2_month_ago;
    TextView txt_absent_3_month_ago;

    /**
     * Month labels for the indiscipline column; each gets the same text as the matching absence
     * label.
     */
    TextView txt_indicipline_current_month;
    TextView txt_indicipline_last_month;
    TextView txt_indicipline_2_month_ago;
    TextView txt_indicipline_3_month_ago;

    /**
     * Donuts showing the absence "persentase" per month, or "N/A" when that month's "count" is
     * null.
     */
    DonutProgress pr_absent_current_month;
    DonutProgress pr_absent_last_month;
    DonutProgress pr_absent_2_month_ago;
    DonutProgress pr_absent_3_month_ago;

    /**
     * Donuts for the indiscipline rates, read from the "indisipliner" object of each response row.
     */
    DonutProgress pr_indicipline_current_month;
    DonutProgress pr_indicipline_last_month;
    DonutProgress pr_indicipline_2_month_ago;
    DonutProgress pr_indicipline_3_month_ago;

    /**
     * Trend icons, each comparing its month with the one before it; the three-months-ago icon is
     * hidden after every successful load because no older row exists.
     */
    MaterialDesignIconsTextView ic_status_absent_current_month;
    MaterialDesignIconsTextView ic_status_absent_last_month;
    MaterialDesignIconsTextView ic_status_absent_2_month_ago;
    MaterialDesignIconsTextView ic_status_absent_3_month_ago;

    /**
     * Trend icons for the indiscipline column, handled by the same pairing rules as the absence
     * icons.
     */
    MaterialDesignIconsTextView ic_status_indicipline_current_month;
    MaterialDesignIconsTextView ic_status_indicipline_last_month;
    MaterialDesignIconsTextView ic_status_indicipline_2_month_ago;
    MaterialDesignIconsTextView ic_status_indicipline_3_month_ago;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_lost_time_rate, container, false);

        // Each cast assumes the layout holds this id with this widget type; a type mismatch throws
        // ClassCastException here, and a missing id leaves a null field that fails on first use.
        txt_absent_current_month = (TextView) view.findViewById(R.id.txt_absent_current_month);
        txt_absent_last_month = (TextView) view.findViewById(R.id.txt_absent_last_month);
        txt_absent_2_month_ago = (TextView) view.findViewById(R.id.txt_absent_2_month_ago);
        txt_absent_3_month_ago = (TextView) view.findViewById(R.id.txt_absent_3_month_ago);

        txt_indicipline_current_month = (TextView) view.findViewById(R.id.txt_indicipline_current_month);
        txt_indicipline_last_month = (TextView) view.findViewById(R.id.txt_indicipline_last_month);
        txt_indicipline_2_month_ago = (TextView) view.findViewById(R.id.txt_indicipline_2_month_ago);
        txt_indicipline_3_month_ago = (TextView) view.findViewById(R.id.txt_indicipline_3_month_ago);

        pr_absent_current_month = (DonutProgress) view.findViewById(R.id.pr_absent_current_month);
        pr_absent_last_month = (DonutProgress) view.findViewById(R.id.pr_absent_last_month);
        pr_absent_2_month_ago = (DonutProgress) view.findViewById(R.id.pr_absent_2_month_ago);
        pr_absent_3_month_ago = (DonutProgress) view.findViewById(R.id.pr_absent_3_month_ago);

        pr_indicipline_current_month = (DonutProgress) view.findViewById(R.id.pr_indicipline_current_month);
        pr_indicipline_last_month = (DonutProgress) view.findViewById(R.id.pr_indicipline_last_month);
        pr_indicipline_2_month_ago = (DonutProgress) view.findViewById(R.id.pr_indicipline_2_month_ago);
        pr_indicipline_3_month_ago = (DonutProgress) view.findViewById(R.id.pr_indicipline_3_month_ago);

        ic_status_absent_current_month = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_absent_current_month);
        ic_status_absent_last_month = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_absent_last_month);
        ic_status_absent_2_month_ago = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_absent_2_month_ago);
        ic_status_absent_3_month_ago = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_absent_3_month_ago);

        ic_status_indicipline_current_month = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_indicipline_current_month);
        ic_status_indicipline_last_month = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_indicipline_last_month);
        ic_status_indicipline_2_month_ago = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_indicipline_2_month_ago);
        ic_status_indicipline_3_month_ago = (MaterialDesignIconsTextView) view.findViewById(R.id.ic_status_indicipline_3_month_ago);

        // The icon views get this asset typeface so the glyph strings that comparePersentase sets
        // are drawn with it.
        Typeface mdIcon = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialDesignIcons.ttf");

        ic_status_absent_current_month.setTypeface(mdIcon);
        ic_status_absent_last_month.setTypeface(mdIcon);
        ic_status_absent_2_month_ago.setTypeface(mdIcon);
        ic_status_absent_3_month_ago.setTypeface(mdIcon);

        ic_status_indicipline_current_month.setTypeface(mdIcon);
        ic_status_indicipline_last_month.setTypeface(mdIcon);
        ic_status_indicipline_2_month_ago.setTypeface(mdIcon);
        ic_status_indicipline_3_month_ago.setTypeface(mdIcon);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A swipe starts a fresh load; the spinner the gesture shows is cleared in the request
        // callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLostTimeRate();
            }
        });

        // The first load starts as soon as the view is built, so every field above must be
        // assigned before this call, since the callback writes to them.
        getLostTimeRate();

        return view;
    }

    /**
     * Sends one request for the employee's lost-time figures and updates the whole screen from the
     * reply. Nothing is cached: each call, whether from onCreateView, a swipe or the retry button,
     * issues a new request, and the result is handled later in the Ion callback.
     */
    private void getLostTimeRate() {

        // Source of account_id and emp_id when the activity was not opened with a "dataDetail"
        // extra.
        final SharedPreferences emp = getActivity().getSharedPreferences("EmployeeDetails", Context.MODE_PRIVATE);

        JSONObject req = new JSONObject();

        // Icons hidden by the previous load, for missing rates or equal rates, are made visible
        // again before the new reply decides their state; without this, an icon hidden once would
        // stay hidden after later refreshes.
        ic_status_absent_current_month.setVisibility(View.VISIBLE);
        ic_status_absent_last_month.setVisibility(View.VISIBLE);
        ic_status_absent_2_month_ago.setVisibility(View.VISIBLE);
        ic_status_absent_3_month_ago.setVisibility(View.VISIBLE);
        ic_status_indicipline_current_month.setVisibility(View.VISIBLE);
        ic_status_indicipline_last_month.setVisibility(View.VISIBLE);
        ic_status_indicipline_2_month_ago.setVisibility(View.VISIBLE);
        ic_status_indicipline_3_month_ago.setVisibility(View.VISIBLE);

        try {
            // The stored "company" value is run through UtilHelper.decodeData and parsed as JSON
            // only in the branch below; the literal is used when the preference is absent.
            final String decode = UtilHelper.decodeData(getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE).getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
            // With a "dataDetail" extra, the account comes from the company record and the
            // employee id from that extra; otherwise both come from "EmployeeDetails", with 0 when
            // a key is absent.
            if (getActivity().getIntent().hasExtra("dataDetail")) {
                JSONObject employee = new JSONObject(decode);
                JSONObject dataDetail = new JSONObject(getActivity().getIntent().getStringExtra("dataDetail"));
                // Both ids are sent as strings; the "" + concatenation turns the int account_id
                // into text.
                req.put("account_id", "" + employee.getInt("account_id"));
                req.put("emp_id", "" + dataDetail.getString("emp_id"));
            } else {
                req.put("account_id", "" + emp.getInt("account_id", 0));
                req.put("emp_id", "" + emp.getInt("emp_id", 0));
            }

        } catch (JSONException e) {
            // A JSONException here is only logged, and the request below is still sent with
            // whatever fields were put before the failure.
            e.printStackTrace();
        }
        // The request JSON is serialized, passed through UtilHelper.encodeData and sent as the
        // string body to the "employee/lost_time_rate" path on the configured server, with a
        // timeout of 0 given to Ion; the reply is read as one string.
        Ion.with(getActivity().getApplicationContext()).load(UtilHelper.getUrl_server() + "employee/lost_time_rate").setTimeout(0).setStringBody(UtilHelper.encodeData(req.toString())).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, final String result) {
                // The callback can fire after the fragment has left its activity; returning here
                // avoids building dialogs on a null activity, and the refresh spinner is then left
                // as it is.
                if (getActivity() == null) {
                    return;
                }

                // A non-null e means the request itself failed and leads to the retry dialog; a
                // null e means a body arrived and is parsed below.
                if (e == null) {
                    System.out.println(result);
                    try {
                        Log.i("Get Result", "OK");
                        JSONObject response = new JSONObject(result);
                        // Only success true reaches the display code, which then needs a "data"
                        // array whose elements 0 to 3 are the current month down to three months
                        // ago, each holding "year", "absent" and "indisipliner".
                        if (response.getBoolean("success")) {
                            JSONArray data = response.getJSONArray("data");

                            // dateParser reads the "yyyy-MM-dd" string from UtilHelper.getDate();
                            // dateFormatter prints a short month name, such as "Mar" in an English
                            // locale.
                            DateTimeFormatter dateParser = DateTimeFormat.forPattern("yyyy-MM-dd");
                            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM");

                            // month labels

                            DateTime current_month = dateParser.parseDateTime(UtilHelper.getDate());
                            // Joda's minusMonths clamps at month ends, so the 31st minus one month
                            // lands on the last day of the shorter month and the label still names
                            // the previous month.
                            DateTime last_month = current_month.minusMonths(1);
                            DateTime month_ago_2 = current_month.minusMonths(2);
                            DateTime month_ago_3 = current_month.minusMonths(3);

                            // current_month

                            JSONObject current_month_data = data.getJSONObject(0);

                            // The label is the month abbreviation, a space, and the row's "year"
                            // with its first two characters dropped, so a four-digit year shows as
                            // two digits; the month comes from UtilHelper.getDate() while the year
                            // comes from the row, so both rely on row 0 being the current month.
                            txt_absent_current_month.setText(current_month.toString(dateFormatter) + " " + current_month_data.getString("year").substring(2));
                            txt_indicipline_current_month.setText(current_month.toString(dateFormatter) + " " + current_month_data.getString("year").substring(2));

                            // A null "count" marks a month without figures: the donut shows "N/A"
                            // and its progress and color are not touched; otherwise "persentase"
                            // sets both the progress, passed as a string, and the color.
                            if (!current_month_data.getJSONObject("absent").isNull("count")) {
                                pr_absent_current_month.setDonut_progress(current_month_data.getJSONObject("absent").getString("persentase"));

                                // The same "persentase" is read again as a double for the color
                                // bands; org.json's getDouble also accepts a numeric string.
                                setColorPersentaseDonut(current_month_data.getJSONObject("absent").getDouble("persentase"), pr_absent_current_month);
                            } else {
                                pr_absent_current_month.setText("N/A");
                            }
                            if (!current_month_data.getJSONObject("indisipliner").isNull("count")) {
                                pr_indicipline_current_month.setDonut_progress(current_month_data.getJSONObject("indisipliner").getString("persentase"));
                                setColorPersentaseDonut(current_month_data.getJSONObject("indisipliner").getDouble("persentase"), pr_indicipline_current_month);
                            } else {
                                pr_indicipline_current_month.setText("N/A");
                            }


                            // last_month

                            JSONObject last_month_data = data.getJSONObject(1);
                            // Row 1 pairs with last_month, row 2 with month_ago_2 and row 3 with
                            // month_ago_3; getJSONObject throws JSONException when the array has
                            // fewer elements, ending the update at that row.
                            txt_absent_last_month.setText(last_month.toString(dateFormatter) + " " + last_month_data.getString("year").substring(2));
                            txt_indicipline_last_month.setText(last_month.toString(dateFormatter) + " " + last_month_data.getString("year").substring(2));

                            if (!last_month_data.getJSONObject("absent").isNull("count")) {
                                pr_absent_last_month.setDonut_progress(last_month_data.getJSONObject("absent").getString("persentase"));
                                setColorPersentaseDonut(last_month_data.getJSONObject("absent").getDouble("persentase"), pr_absent_last_month);
                            } else {
                                pr_absent_last_month.setText("N/A");
                            }
                            if (!last_month_data.getJSONObject("indisipliner").isNull("count")) {
                                pr_indicipline_last_month.setDonut_progress(last_month_data.getJSONObject("indisipliner").getString("persentase"));
                                setColorPersentaseDonut(last_month_data.getJSONObject("indisipliner").getDouble("persentase"), pr_indicipline_last_month);
                            } else {
                                pr_indicipline_last_month.setText("N/A");
                            }

                            // 2_month

                            JSONObject month_ago_2_data = data.getJSONObject(2);
                            txt_absent_2_month_ago.setText(month_ago_2.toString(dateFormatter) + " " + month_ago_2_data.getString("year").substring(2));
                            txt_indicipline_2_month_ago.setText(month_ago_2.toString(dateFormatter) + " " + month_ago_2_data.getString("year").substring(2));

                            if (!month_ago_2_data.getJSONObject("absent").isNull("count")) {
                                pr_absent_2_month_ago.setDonut_progress(month_ago_2_data.getJSONObject("absent").getString("persentase"));
                                setColorPersentaseDonut(month_ago_2_data.getJSONObject("absent").getDouble("persentase"), pr_absent_2_month_ago);
                            } else {
                                pr_absent_2_month_ago.setText("N/A");
                            }
                            if (!month_ago_2_data.getJSONObject("indisipliner").isNull("count")) {
                                pr_indicipline_2_month_ago.setDonut_progress(month_ago_2_data.getJSONObject("indisipliner").getString("persentase"));
                                setColorPersentaseDonut(month_ago_2_data.getJSONObject("indisipliner").getDouble("persentase"), pr_indicipline_2_month_ago);
                            } else {
                                pr_indicipline_2_month_ago.setText("N/A");
                            }

                            // 3_month

                            JSONObject month_ago_3_data = data.getJSONObject(3);
                            // A missing "year" throws JSONException, while a year shorter than two
                            // characters makes substring(2) throw StringIndexOutOfBoundsException,
                            // which the JSONException handler below does not catch.
                            txt_absent_3_month_ago.setText(month_ago_3.toString(dateFormatter) + " " + month_ago_3_data.getString("year").substring(2));
                            txt_indicipline_3_month_ago.setText(month_ago_3.toString(dateFormatter) + " " + month_ago_3_data.getString("year").substring(2));

                            if (!month_ago_3_data.getJSONObject("absent").isNull("count")) {
                                pr_absent_3_month_ago.setDonut_progress(month_ago_3_data.getJSONObject("absent").getString("persentase"));
                                setColorPersentaseDonut(month_ago_3_data.getJSONObject("absent").getDouble("persentase"), pr_absent_3_month_ago);
                            } else {
                                pr_absent_3_month_ago.setText("N/A");
                            }
                            if (!month_ago_3_data.getJSONObject("indisipliner").isNull("count")) {
                                pr_indicipline_3_month_ago.setDonut_progress(month_ago_3_data.getJSONObject("indisipliner").getString("persentase"));
                                setColorPersentaseDonut(month_ago_3_data.getJSONObject("indisipliner").getDouble("persentase"), pr_indicipline_3_month_ago);
                            } else {
                                pr_indicipline_3_month_ago.setText("N/A");
                            }

                            // Compare Percentage

                            // Current_Month - Last_Month
                            if (current_month_data.getJSONObject("absent").isNull("persentase") || last_month_data.getJSONObject("absent").isNull("persentase")) {
                                // Trend icons test "persentase" for null, not "count": if either
                                // month of a pair has a null rate, the icon is hidden instead of
                                // compared.
                                ic_status_absent_current_month.setVisibility(View.INVISIBLE);
                            } else {
                                // The newer month is passed first and the older second;
                                // comparePersentase picks the glyph from newer minus older.
                                comparePersentase(current_month_data.getJSONObject("absent").getDouble("persentase"), last_month_data.getJSONObject("absent").getDouble("persentase"), ic_status_absent_current_month);
                            }
                            // Last_Month - 2_Month_ago
                            if (last_month_data.getJSONObject("absent").isNull("persentase") || month_ago_2_data.getJSONObject("absent").isNull("persentase")) {
                                ic_status_absent_last_month.setVisibility(View.INVISIBLE);
                            } else {
                                comparePersentase(last_month_data.getJSONObject("absent").getDouble("persentase"), month_ago_2_data.getJSONObject("absent").getDouble("persentase"), ic_status_absent_last_month);
                            }
                            // 2_Month_ago - 3_Month_ago
                            if (month_ago_2_data.getJSONObject("absent").isNull("persentase") || month_ago_3_data.getJSONObject("absent").isNull("persentase")) {
                                ic_status_absent_2_month_ago.setVisibility(View.INVISIBLE);
                            } else {
                                comparePersentase(month_ago_2_data.getJSONObject("absent").getDouble("persentase"), month_ago_3_data.getJSONObject("absent").getDouble("persentase"), ic_status_absent_2_month_ago);
                            }
                            // 3_Month_ago has no older month to compare with
                            ic_status_absent_3_month_ago.setVisibility(View.INVISIBLE);


                            // Current_Month - Last_Month
                            if (current_month_data.getJSONObject("indisipliner").isNull("persentase") || last_month_data.getJSONObject("indisipliner").isNull("persentase")) {
                                // The indiscipline icons use the same pairing and null rules as
                                // the absence icons above.
                                ic_status_indicipline_current_month.setVisibility(View.INVISIBLE);
                            } else {
                                comparePersentase(current_month_data.getJSONObject("indisipliner").getDouble("persentase"), last_month_data.getJSONObject("indisipliner").getDouble("persentase"), ic_status_indicipline_current_month);
                            }
                            // Last_Month - 2_Month_ago
                            if (last_month_data.getJSONObject("indisipliner").isNull("persentase") || month_ago_2_data.getJSONObject("indisipliner").isNull("persentase")) {
                                ic_status_indicipline_last_month.setVisibility(View.INVISIBLE);
                            } else {
                                comparePersentase(last_month_data.getJSONObject("indisipliner").getDouble("persentase"), month_ago_2_data.getJSONObject("indisipliner").getDouble("persentase"), ic_status_indicipline_last_month);
                            }
                            // 2_Month_ago - 3_Month_ago
                            if (month_ago_2_data.getJSONObject("indisipliner").isNull("persentase") || month_ago_3_data.getJSONObject("indisipliner").isNull("persentase")) {
                                ic_status_indicipline_2_month_ago.setVisibility(View.INVISIBLE);
                            } else {
                                comparePersentase(month_ago_2_data.getJSONObject("indisipliner").getDouble("persentase"), month_ago_3_data.getJSONObject("indisipliner").getDouble("persentase"), ic_status_indicipline_2_month_ago);
                            }
                            // 3_Month_ago has no older month to compare with
                            ic_status_indicipline_3_month_ago.setVisibility(View.INVISIBLE);

                        } else {
                            // With success false, code 1 shows the employee-not-found message and
                            // any other code the invalid-data message; both dialogs only close,
                            // and the widgets keep their previous values.
                            if (response.getInt("code") == 1) {
                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.emp_not_found)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.data_not_valid)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    } catch (JSONException e1) {
                        // A parse failure stops the update part way: widgets already set keep
                        // their new values, the rest keep their old ones, and execution still goes
                        // on to stop the spinner.
                        e1.printStackTrace();
                    }
                } else {

                    // A request failure offers a retry, whose button calls getLostTimeRate again,
                    // resetting the icons and sending a new request; Cancel only closes the
                    // dialog.
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.connection_time_out)
                            .positiveText(R.string.try_again)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    getLostTimeRate();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    e.printStackTrace();
                }

                // Reached after success, server error, parse error and request failure alike, so
                // once the attachment check passes the swipe spinner stops whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Colors a plain TextView with the same bands as setColorPersentaseDonut: above 2.0 red, above
     * 1.0 up to 2.0 orange, above 0.0 up to 1.0 yellow, exactly 0.0 green. A negative value or NaN
     * matches no branch and leaves the color unchanged, and a null argument throws
     * NullPointerException when unboxed in the first comparison.
     */
    private void setColorPersentase(Double persentase, TextView textView) {
        // #f1c40f : Yellow
        // #e67e22 : Orange
        // #e74c3c : Red
        // #27ae60 : Green

        if (persentase > 2.0) {
            textView.setTextColor(Color.parseColor("#e74c3c"));
        } else if (persentase > 1.0 && persentase <= 2.0) {
            textView.setTextColor(Color.parseColor("#e67e22"));
        } else if (persentase > 0.0) {
            textView.setTextColor(Color.parseColor("#f1c40f"));
        } else if (persentase == 0.0) {
            textView.setTextColor(Color.parseColor("#27ae60"));
        }

    }

    /**
     * Gives the text and the finished arc one color, so a rate and its ring match. Worked cases:
     * 2.5 is red; 2.0 fails the first test and is orange; 1.0 fails the second and is yellow, as
     * is 0.3; 0.0 is green. A negative rate leaves both colors as they were.
     */
    private void setColorPersentaseDonut(Double persentase, DonutProgress donutProgress) {
        // #f1c40f : Yellow
        // #e67e22 : Orange
        // #e74c3c : Red
        // #27ae60 : Green

        if (persentase > 2.0) {
            donutProgress.setTextColor(Color.parseColor("#e74c3c"));
            donutProgress.setFinishedStrokeColor(Color.parseColor("#e74c3c"));
        } else if (persentase > 1.0 && persentase <= 2.0) {
            donutProgress.setTextColor(Color.parseColor("#e67e22"));
            donutProgress.setFinishedStrokeColor(Color.parseColor("#e67e22"));
        } else if (persentase > 0.0) {
            donutProgress.setTextColor(Color.parseColor("#f1c40f"));
            donutProgress.setFinishedStrokeColor(Color.parseColor("#f1c40f"));
        } else if (persentase == 0.0) {
            donutProgress.setTextColor(Color.parseColor("#27ae60"));
            donutProgress.setFinishedStrokeColor(Color.parseColor("#27ae60"));
        }

    }

    /**
     * Integer counterpart of comparePersentase with the same glyph, color and visibility rules,
     * choosing from current minus next.
     */
    private void compareCount(Integer current, Integer next, MaterialDesignIconsTextView textView) {
        // The == 0 tests and the subtraction unbox both Integers, so the null check must come
        // first to avoid NullPointerException.
        if (current != null && next != null) {
            // Two zeros are handled first so they get the green up glyph instead of reaching the
            // equality branch, which hides the icon.
            if (current == 0 && next == 0) {
                textView.setText(R.string.fontello_up);
                textView.setTextColor(Color.parseColor("#27ae60"));
            } else if (current - next < 0) {
                textView.setText(R.string.fontello_up);
                textView.setTextColor(Color.parseColor("#27ae60"));
            } else if (current - next == 0) {
                textView.setText(R.string.fontello_minus);
                textView.setTextColor(Color.parseColor("#f1c40f"));
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setText(R.string.fontello_down);
                textView.setTextColor(Color.parseColor("#e74c3c"));
            }
        } else {
            textView.setText(R.string.fontello_minus);
            textView.setTextColor(Color.parseColor("#f1c40f"));
        }

    }

    /**
     * Sets a trend icon from the newer rate (current) and the older one (next). A lower newer rate
     * gives the up glyph in green, a higher one the down glyph in red, and an equal pair hides the
     * icon. Example: 1.5 after 2.0 gives -0.5, so green up; 3.0 after 2.0 gives 1.0, so red down;
     * 1.0 after 1.0 hides it.
     */
    private void comparePersentase(Double current, Double next, MaterialDesignIconsTextView textView) {
        if (current != null && next != null) {
            // Both zero is tested before equality so a pair of months with no lost time keeps a
            // visible green up glyph rather than being hidden.
            if (current == 0 && next == 0) {
                textView.setText(R.string.fontello_up);
                textView.setTextColor(Color.parseColor("#27ae60"));
            } else if (current - next < 0) {
                textView.setText(R.string.fontello_up);
                textView.setTextColor(Color.parseColor("#27ae60"));
            } else if (current - next == 0) {
                // Exact double equality is used, so 1.0 and 1.0000001 count as different and show
                // an arrow.
                textView.setText(R.string.fontello_minus);
                textView.setTextColor(Color.parseColor("#f1c40f"));
                // Because this hides the icon, getLostTimeRate makes every icon visible again
                // before each load.
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setText(R.string.fontello_down);
                textView.setTextColor(Color.parseColor("#e74c3c"));
            }
        } else {
            // A null rate shows the yellow minus glyph and leaves the icon visible;
            // getLostTimeRate never passes null, because it checks isNull first and getDouble
            // returns a primitive that is boxed.
            textView.setText(R.string.fontello_minus);
            textView.setTextColor(Color.parseColor("#f1c40f"));
        }
    }
}
