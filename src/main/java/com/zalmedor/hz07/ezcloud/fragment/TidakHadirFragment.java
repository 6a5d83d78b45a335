/*
 * Builds a screen that shows a twelve-month column chart and summary counters from the server's
 * "rekap" endpoint, filtered by three pembagian spinners and an absent spinner. On creation it
 * decodes the company, user, setting and pembagian JSON stored in the "CompanyDetails" preferences
 * and fills the pembagian spinners locally. It then starts two requests: one for the absent list
 * and one for the data. generateDataFilter resets the counters, posts the filter and, on reply,
 * fills the today, yesterday and year labels and collects SummaryMonth entries for both years. It
 * then calls generateChart, which draws the columns and sets the this-month and last-month labels.
 * The temp_pembagian fields keep the last filter, so picking a new absent entry reruns that same
 * filter.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.SummaryMonth;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TidakHadirFragment extends Fragment implements View.OnClickListener {
    /**
     * Read again from the company JSON at the start of each request and sent as a string.
     */
    Integer account_id;
    /**
     * Decoded JSON text read once in initialize; the pembagian strings are parsed as arrays both
     * to fill the spinners and to map a chosen name back to its id.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3;
    private TextView txt_year;
    private TextView txt_no_data;
    private TextView today_value;
    private TextView today_percentage;
    private TextView yesterday_value;
    private TextView yesterday_percent;
    private TextView this_month_value;
    private TextView this_month_percent;
    private TextView last_month_value;
    private TextView last_month_percent;
    private TextView this_year_value;
    private TextView this_year_percent;
    private TextView last_year_value;
    private TextView last_year_percent;
    private TextView pembagian1;
    private TextView pembagian2;
    private TextView pembagian3;
    private NiceSpinner report_pembagian1_spinner;
    private NiceSpinner report_pembagian2_spinner;
    private NiceSpinner report_pembagian3_spinner;
    private Button submit_absent;
    private NiceSpinner absent_spinner;
    private ColumnChartView chart;
    /**
     * Rebuilt on every generateChart call and reused by prepareDataAnimation, so it must be
     * assigned before that method runs.
     */
    private ColumnChartData data;
    private FrameLayout layout_loading;
    /**
     * Server list of absent entries, each with izin_jenis_name and izin_jenis_id. It stays empty
     * until the absent-list request succeeds, and generateDataFilter searches it to turn the
     * spinner text into an id.
     */
    private JSONArray ArrayAbsent;
    ViewPager viewPager;
    /**
     * Both lists are replaced with fresh ones on each generateDataFilter call. The identity of
     * listAbsentCurrentYear also marks which request is the newest.
     */
    List<SummaryMonth> listAbsentCurrentYear;
    List<SummaryMonth> listAbsentLastYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before the request, because generateDataFilter writes to the views
        // and reads the decoded preference data it sets up.
        View view = inflater.inflate(R.layout.fragment_tidak_hadir, container, false);
        initialize(view);
        // The temp fields still hold their empty-string initial values here, so the first load
        // asks for all pembagian values.
        generateDataFilter(temp_pembagian1, temp_pembagian2, temp_pembagian3);

        return view;
    }

    private void initialize(View view) {
        // Each stored value goes through UtilHelper.decodeData before use. When a key is missing,
        // the fixed fallback string is decoded instead, so later JSON parsing may fail and only
        // print a stack trace.
        SharedPreferences preferences = getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(preferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(preferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(preferences.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(preferences.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(preferences.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(preferences.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        pembagian1 = view.findViewById(R.id.report_pembagian1_text);
        pembagian2 = view.findViewById(R.id.report_pembagian2_text);
        pembagian3 = view.findViewById(R.id.report_pembagian3_text);

        txt_year = view.findViewById(R.id.txt_year);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year label shows the device's current calendar year, not a year taken from the
        // server reply.
        txt_year.setText(String.valueOf(year));

        txt_no_data = view.findViewById(R.id.txt_no_data);

        today_value = view.findViewById(R.id.today_value);
        today_percentage = view.findViewById(R.id.today_percentage);
        yesterday_value = view.findViewById(R.id.yesterday_value);
        yesterday_percent = view.findViewById(R.id.yesterday_percent);
        this_month_value = view.findViewById(R.id.this_month_value);
        this_month_percent = view.findViewById(R.id.this_month_percent);
        last_month_value = view.findViewById(R.id.last_month_value);
        last_month_percent = view.findViewById(R.id.last_month_percent);
        this_year_value = view.findViewById(R.id.this_year_value);
        this_year_percent = view.findViewById(R.id.this_year_percent);
        last_year_value = view.findViewById(R.id.last_year_value);
        last_year_percent = view.findViewById(R.id.last_year_percent);

        // These starting texts are shown only until the first request begins, because
        // generateDataFilter resets every counter to "N/A".
        today_value.setText("0");
        today_percentage.setText("0.0%");
        yesterday_value.setText("0");
        yesterday_percent.setText("0.0%");
        this_month_value.setText("N/A");
        this_month_percent.setText("N/A");
        last_month_value.setText("N/A");
        last_month_percent.setText("N/A");
        this_year_value.setText("N/A");
        this_year_percent.setText("N/A");
        last_year_value.setText("N/A");
        last_year_percent.setText("N/A");

        layout_loading = view.findViewById(R.id.layout_loading);

        report_pembagian1_spinner = view.findViewById(R.id.report_pembagian1_spinner);
        report_pembagian1_spinner.setTextColor(Color.BLACK);
        report_pembagian1_spinner.setLinkTextColor(Color.BLACK);
        report_pembagian2_spinner = view.findViewById(R.id.report_pembagian2_spinner);
        report_pembagian2_spinner.setTextColor(Color.BLACK);
        report_pembagian2_spinner.setLinkTextColor(Color.BLACK);
        report_pembagian3_spinner = view.findViewById(R.id.report_pembagian3_spinner);
        report_pembagian3_spinner.setTextColor(Color.BLACK);
        report_pembagian3_spinner.setLinkTextColor(Color.BLACK);
        // createPembagian needs the label views and spinners found above and the decoded setting
        // data, so it has to come after them.
        createPembagian();

        submit_absent = view.findViewById(R.id.submit_absent);
        submit_absent.setOnClickListener(this);

        absent_spinner = view.findViewById(R.id.absent_spinner);
        absent_spinner.setTextColor(Color.BLACK);
        absent_spinner.setLinkTextColor(Color.BLACK);
        // Starts with an empty list that the callback fills. Until that reply arrives, the absent
        // spinner has no data and ArrayAbsent is empty.
        createListAbsent(new ArrayList<String>(), absent_spinner);

        //Create Column Chart
        chart = view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        listAbsentCurrentYear = new ArrayList<>();
        listAbsentLastYear = new ArrayList<>();
        // Starts empty so generateDataFilter can loop over it safely before the absent list has
        // loaded.
        ArrayAbsent = new JSONArray();
    }

    /**
     * Posts an unfiltered request to "rekap", then builds the absent spinner from the reply's
     * "master_tidak_hadir" array. The list always starts with "All", followed by each
     * izin_jenis_name. The spinner is attached and gets its listener even when the request fails.
     * Choosing an entry reruns generateDataFilter with the last pembagian filter.
     */
    private void createListAbsent(final List<String> listAbsent, final NiceSpinner niceSpinner) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject jsonObjectCompany = new JSONObject(dataCompany);
            JSONObject jsonObjectUser = new JSONObject(dataUser);

            account_id = jsonObjectCompany.getInt("account_id");

            jsonObject.put("account_id", account_id + "");
            jsonObject.put("user_id", jsonObjectUser.getString("user_id"));
            jsonObject.put("pembagian_1", "");
            jsonObject.put("pembagian_2", "");
            jsonObject.put("pembagian_3", "");
            jsonObject.put("indisipliner", "");
            jsonObject.put("tdk_hadir", "");

            // Both "id" and "in" are checked because Java has reported the Indonesian language
            // under either code. This request sends "ID" or "EN" in upper case, while
            // generateDataFilter sends lower case.
            if (Locale.getDefault().getLanguage().equals("id") || Locale.getDefault().getLanguage().equals("in")) {
                jsonObject.put("lang", "ID");
            } else {
                jsonObject.put("lang", "EN");
            }
        } catch (JSONException e) {
            // On a parse failure the request is still sent, with whatever keys were put before the
            // error.
            e.printStackTrace();
        }

        Ion.with(getActivity())
                .load(UtilHelper.getUrl_server() + "rekap")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            listAbsent.clear();
                            // "All" goes first, so index 0 means no absent filter.
                            // generateDataFilter checks for this exact text.
                            listAbsent.add("All");
                            System.out.println(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray resultObject = jsonObject.getJSONArray("master_tidak_hadir");
                                // Saved before the length check, so an empty server array also
                                // replaces any earlier list. If the key is missing, the exception
                                // leaves ArrayAbsent as it was and the spinner shows only "All".
                                ArrayAbsent = resultObject;
                                if (resultObject.length() != 0) {
                                    //Data Found
                                    for (int i = 0; i < resultObject.length(); i++) {
                                        JSONObject object = resultObject.getJSONObject(i);
                                        listAbsent.add(object.getString("izin_jenis_name"));
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // The dialog needs an attached activity, so nothing is shown after the
                            // fragment is detached. The spinner is still attached below with the
                            // unchanged list.
                            if (isAdded()) {
                                try {
                                    new MaterialDialog.Builder(getActivity())
                                            .content(R.string.connection_time_out)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    // Pressing Ok repeats the whole request with the
                                                    // same list and spinner. Every failure can lead to
                                                    // another dialog.
                                                    createListAbsent(listAbsent, niceSpinner);
                                                }
                                            }).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }

                        // Runs on both success and failure. After a failed first request the list
                        // is still empty.
                        niceSpinner.attachDataSource(listAbsent);
                        niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Sets the selection before the rerun, so generateDataFilter reads
                                // the new text from absent_spinner.getText().
                                niceSpinner.setSelectedIndex(position);
                                generateDataFilter(temp_pembagian1, temp_pembagian2, temp_pembagian3);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
    }

    /**
     * Walks the setting array and reacts only to the entries whose param_name is pembagian1_judul,
     * pembagian2_judul or pembagian3_judul. For each match it sets the label from param_value and
     * fills the matching spinner with "All" plus every name from that pembagian array. A spinner
     * with no matching setting entry gets no data. One JSON error stops the whole loop.
     */
    private void createPembagian() {
        try {
            JSONArray array = new JSONArray(dataSetting);
            JSONArray array1 = new JSONArray(dataPembagian1);
            JSONArray array2 = new JSONArray(dataPembagian2);
            JSONArray array3 = new JSONArray(dataPembagian3);

            for (int i = 0; i < array.length(); i++) {
                List<String> list = new ArrayList<>();
                JSONObject object = array.getJSONObject(i);

                switch (object.getString("param_name")) {
                    case "pembagian1_judul":
                        list.add("All");
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object1 = array1.getJSONObject(j);
                            list.add(object1.getString("pembagian1_nama"));
                        }
                        pembagian1.setText(object.getString("param_value"));
                        report_pembagian1_spinner.attachDataSource(list);
                        break;
                    case "pembagian2_judul":
                        list.add("All");
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject object1 = array2.getJSONObject(j);
                            list.add(object1.getString("pembagian2_nama"));
                        }
                        pembagian2.setText(object.getString("param_value"));
                        report_pembagian2_spinner.attachDataSource(list);
                        break;
                    case "pembagian3_judul":
                        list.add("All");
                        for (int j = 0; j < array3.length(); j++) {
                            JSONObject object1 = array3.getJSONObject(j);
                            list.add(object1.getString("pembagian3_nama"));
                        }
                        pembagian3.setText(object.getString("param_value"));
                        report_pembagian3_spinner.attachDataSource(list);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is really the number of current-year entries that generateDataFilter passes
     * in; zero swaps the year label for the no-data text. Month m (1–12) becomes column m−1, with
     * one subcolumn for each entry of that month. A month with no entries gives an empty column.
     * This pass is also the only place that sets the this-month and last-month labels, so they
     * stay "N/A" when no entry matches.
     */
    private void generateChart(Integer currentYear) {
        int numSubcolumns = 1;
        int numColumns = 12;

        if (currentYear == 0) {
            txt_year.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);
        } else {
            txt_year.setVisibility(View.VISIBLE);
            txt_no_data.setVisibility(View.GONE);
        }
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i < numColumns; ++i) {
            values = new ArrayList<>();
            for (int j = 0; j < listAbsentCurrentYear.size(); ++j) {
                if (listAbsentCurrentYear.get(j).getMonth() == i+1) {
                    // A null persentase still adds a zero-height bar labelled "0", so the entry
                    // keeps its place in the column.
                    if (listAbsentCurrentYear.get(j).getPersentase() != null) {
                        values.add(new SubcolumnValue(listAbsentCurrentYear.get(j).getPersentase(), ChartUtils.pickColor()).setLabel(listAbsentCurrentYear.get(j).getPersentase().toString()));
                    } else {
                        values.add(new SubcolumnValue(0, ChartUtils.pickColor()).setLabel("0"));
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Calendar.MONTH is zero-based, so March gives 2. Comparing currentMonth + 1
                    // with an entry's month finds this month, and comparing currentMonth itself
                    // finds last month.
                    Integer currentMonth = calendar.get(Calendar.MONTH);

                    // January needs its own branch: currentMonth is 0, and no current-year entry
                    // has month 0. Last month is therefore read from the last-year entry whose
                    // month is 12.
                    if (currentMonth + 1 == 1 && currentMonth + 1 == listAbsentCurrentYear.get(j).getMonth()) {
                        this_month_value.setText(String.valueOf(listAbsentCurrentYear.get(j).getTotal()));
                        if (listAbsentCurrentYear.get(j).getPersentase() != null) {
                            this_month_percent.setText(listAbsentCurrentYear.get(j).getPersentase() + "%");
                        }

                        for (int k = 0; k < listAbsentLastYear.size(); k++) {
                            if (listAbsentLastYear.get(k).getMonth() == 12) {
                                last_month_value.setText(String.valueOf(listAbsentLastYear.get(k).getTotal()));
                                if (listAbsentLastYear.get(k).getPersentase() != null) {
                                    last_month_percent.setText(listAbsentLastYear.get(k).getPersentase() + "%");
                                }
                            }
                        }
                    } else {
                        if (currentMonth + 1 == listAbsentCurrentYear.get(j).getMonth()) {
                            this_month_value.setText(String.valueOf(listAbsentCurrentYear.get(j).getTotal()));
                            if (listAbsentCurrentYear.get(j).getPersentase() != null) {
                                this_month_percent.setText(listAbsentCurrentYear.get(j).getPersentase() + "%");
                            }
                        }
                        // Worked case: in March currentMonth is 2, so the current-year entry with
                        // month 2 fills the last-month labels.
                        if (currentMonth == listAbsentCurrentYear.get(j).getMonth()) {
                            last_month_value.setText(String.valueOf(listAbsentCurrentYear.get(j).getTotal()));
                            if (listAbsentCurrentYear.get(j).getPersentase() != null) {
                                last_month_percent.setText(listAbsentCurrentYear.get(j).getPersentase() + "%");
                            }
                        }
                    }
                }
            }

            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);

            // Each axis label comes from UtilHelper.getMonthAcr, given the month number as a
            // string from "1" to "12".
            axisValues.add(new AxisValue(i).setLabel(UtilHelper.getMonthAcr(String.valueOf(i + 1))));
        }

        data = new ColumnChartData(columns);

        // getActivity() is needed for the axis names, so axes are set only while the fragment is
        // attached. When detached, the chart is drawn without axes.
        if (isAdded()) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            axisX.setName(getActivity().getString(R.string.month));
            axisY.setName(getActivity().getString(R.string.percentage));

            data.setAxisXBottom(new Axis(axisValues).setHasLines(false).setName(getActivity().getString(R.string.month)));
            data.setAxisYLeft(axisY);
        }

        // Each value must be swapped to its random start before the animation starts and the data
        // is set.
        prepareDataAnimation();
        chart.startDataAnimation();
        chart.setColumnChartData(data);
    }

    // MISC. METHOD
    private void prepareDataAnimation() {
        // Each subcolumn keeps its real value as the animation target, and its shown value starts
        // at a random height from 0 to 100. The bars then grow or shrink to the real values.
        for (Column column : data.getColumns()) {
            for (SubcolumnValue value : column.getValues()) {
                Float colValue = value.getValue();
                value.setValue((float) Math.random() * 100f);
                value.setTarget(colValue);
                System.out.println(colValue);
            }
        }
    }

    // INTERFACE
    @Override
    public void onClick(View v) {
        // Submit sends the id of the division selected in each spinner, with "All" sent as an
        // empty string, and keeps the chosen absent type.
        if (v.getId() == R.id.submit_absent) {
            generateDataFilter(selectedPembagian(report_pembagian1_spinner, dataPembagian1, 1),
                    selectedPembagian(report_pembagian2_spinner, dataPembagian2, 2),
                    selectedPembagian(report_pembagian3_spinner, dataPembagian3, 3));
        }
    }

    /**
     * Maps the spinner text to the id that UtilHelper.getPembagianID finds in the given pembagian
     * JSON, using the pembagian number 1 to 3. "All" becomes an empty string, which asks for no
     * filter.
     */
    private String selectedPembagian(NiceSpinner spinner, String dataPembagian, Integer pembagian) {
        String text = spinner.getText().toString();
        return text.equals("All") ? "" : UtilHelper.getPembagianID(dataPembagian, text, pembagian);
    }

    /**
     * Last filter sent by generateDataFilter. The absent spinner's listener reuses it, so changing
     * the absent entry keeps the pembagian choice.
     */
    String temp_pembagian1 = "";
    String temp_pembagian2 = "";
    String temp_pembagian3 = "";
    /**
     * Does nothing while the fragment is detached. It shows the loading overlay, records the
     * filter and sets fresh result lists. It then resets every counter to "N/A" and posts the
     * filter with the absent id. The reply fills the counters and both year lists, then always
     * hides the overlay and rebuilds the chart, except when a newer request has replaced this one.
     */
    public void generateDataFilter(final String pembagian1, final String pembagian2, final String pembagian3) {
        if (isAdded()) {
            layout_loading.setVisibility(View.VISIBLE);
            temp_pembagian1 = pembagian1;
            temp_pembagian2 = pembagian2;
            temp_pembagian3 = pembagian3;

            final List<SummaryMonth> requestCurrentYear = new ArrayList<>();
            // The new list is both the result store and the token that the callback compares
            // against to spot stale replies.
            listAbsentCurrentYear = requestCurrentYear;
            listAbsentLastYear = new ArrayList<>();
            final JSONObject jsonObject = new JSONObject();

            today_value.setText("N/A");
            today_percentage.setText("N/A");
            yesterday_value.setText("N/A");
            yesterday_percent.setText("N/A");
            this_month_value.setText("N/A");
            this_month_percent.setText("N/A");
            last_month_value.setText("N/A");
            last_month_percent.setText("N/A");
            this_year_value.setText("N/A");
            this_year_percent.setText("N/A");
            last_year_value.setText("N/A");
            last_year_percent.setText("N/A");

            try {
                JSONObject jsonObjectCompany = new JSONObject(dataCompany);
                JSONObject jsonObjectUser = new JSONObject(dataUser);

                account_id = jsonObjectCompany.getInt("account_id");

                jsonObject.put("account_id", account_id + "");
                jsonObject.put("user_id", jsonObjectUser.getString("user_id"));
                jsonObject.put("pembagian_1", pembagian1);
                jsonObject.put("pembagian_2", pembagian2);
                jsonObject.put("pembagian_3", pembagian3);

                // Only a name other than "All" is looked up in ArrayAbsent. Without a break, the
                // last entry with a matching name wins. If nothing matches, for example before the
                // absent list has loaded, the "tdk_hadir" key is left out of the request.
                if (!absent_spinner.getText().toString().equals("All")) {
                    for (int i = 0; i < ArrayAbsent.length(); i++) {
                        JSONObject object = ArrayAbsent.getJSONObject(i);
                        if (object.getString("izin_jenis_name").equals(absent_spinner.getText().toString())) {
                            jsonObject.put("tdk_hadir", String.valueOf(ArrayAbsent.getJSONObject(i).getInt("izin_jenis_id")));
                        }
                    }
                } else {
                    jsonObject.put("tdk_hadir", "");
                }
                jsonObject.put("indisipliner", "");
                if (Locale.getDefault().getLanguage().equals("id") || Locale.getDefault().getLanguage().equals("in")) {
                    jsonObject.put("lang", "id");
                } else {
                    jsonObject.put("lang", "en");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is logged before UtilHelper.encodeData is applied, so the log shows
            // plain JSON.
            Log.i("Send Tidak Hadir", jsonObject.toString());
            Ion.with(getActivity())
                    .load(UtilHelper.getUrl_server() + "rekap")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A response to an older request is ignored once a newer one started.
                            if (listAbsentCurrentYear != requestCurrentYear) {
                                // The return also skips hiding the loading overlay, which the
                                // newer request's callback will do.
                                return;
                            }
                            if (e == null) {
                                System.out.println("Result Tidak Hadir : " + result);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    JSONObject currentYears = object.getJSONObject("current_year");
                                    JSONObject lastYears = object.getJSONObject("last_year");
                                    JSONObject thisDay = object.getJSONObject("today");
                                    JSONObject lastDay = object.getJSONObject("yesterday");

                                    JSONArray currentYear = currentYears.getJSONArray("tidak_hadir");
                                    JSONArray lastYear = lastYears.getJSONArray("tidak_hadir");
                                    JSONObject thisDays = thisDay.getJSONObject("tidak_hadir");
                                    JSONObject lastDays = lastDay.getJSONObject("tidak_hadir");

                                    // A null total shows "N/A" for both fields. Otherwise
                                    // persentase is also read, and if that key is missing the
                                    // exception skips every later label.
                                    if (thisDays.isNull("total")) {
                                        today_value.setText("N/A");
                                        today_percentage.setText("N/A");
                                    } else {
                                        today_value.setText(thisDays.get("total").toString());
                                        today_percentage.setText(thisDays.get("persentase").toString() + "%");
                                    }

                                    if (lastDays.isNull("total")) {
                                        yesterday_value.setText("N/A");
                                        yesterday_percent.setText("N/A");
                                    } else {
                                        yesterday_value.setText(lastDays.get("total").toString());
                                        yesterday_percent.setText(lastDays.get("persentase").toString() + "%");
                                    }

                                    // Totals add each month's total, while the percentages are
                                    // summed only from non-null persentase values and then
                                    // averaged below.
                                    Integer currentTotal = 0, lastTotal = 0;
                                    Float currentPercent = 0.0f, lastPercent = 0.0f;

                                    for (int i = 0; i < currentYear.length(); i++) {
                                        SummaryMonth sumCurrentYear = new Gson().fromJson(currentYear.getJSONObject(i).toString(), SummaryMonth.class);
                                        listAbsentCurrentYear.add(sumCurrentYear);
                                        currentTotal += sumCurrentYear.getTotal();
                                        if (sumCurrentYear.getPersentase() != null) {
                                            currentPercent += sumCurrentYear.getPersentase();
                                        }
                                    }

                                    for (int i = 0; i < lastYear.length(); i++) {
                                        SummaryMonth sumLastYear = new Gson().fromJson(lastYear.getJSONObject(i).toString(), SummaryMonth.class);
                                        listAbsentLastYear.add(sumLastYear);
                                        lastTotal += sumLastYear.getTotal();
                                        if (sumLastYear.getPersentase() != null) {
                                            lastPercent += sumLastYear.getPersentase();
                                        }
                                    }

                                    // The average divides by every entry in the array, including
                                    // entries with a null persentase. For example, 10.0, null and
                                    // 20.0 give 30 / 3 = 10.00%.
                                    if (currentPercent != 0) {
                                        currentPercent = currentPercent / currentYear.length();
                                    } else if (currentPercent == 0) {
                                        currentPercent = 0.0f;
                                    }

                                    if (lastPercent != 0) {
                                        lastPercent = lastPercent / lastYear.length();
                                    } else if (lastPercent == 0) {
                                        lastPercent = 0.0f;
                                    }

                                    this_year_value.setText(String.valueOf(currentTotal));
                                    // Locale.ENGLISH keeps a dot as the decimal sign, so 7.5 is
                                    // shown as "7.50%" on every device.
                                    this_year_percent.setText(String.format(Locale.ENGLISH, "%.2f", currentPercent) + "%");
                                    last_year_value.setText(String.valueOf(lastTotal));
                                    last_year_percent.setText(String.format(Locale.ENGLISH, "%.2f", lastPercent) + "%");

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                if (isAdded()) {
                                    // Pressing Ok repeats the request with the same pembagian
                                    // arguments, which resets the lists again.
                                    new MaterialDialog.Builder(getActivity())
                                            .content(R.string.connection_time_out)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    generateDataFilter(pembagian1, pembagian2, pembagian3);
                                                }
                                            }).show();
                                    e.printStackTrace();
                                    e.printStackTrace();
                                }
                            }
                            // Runs after success and after failure. After a failure the
                            // current-year list is empty, so generateChart shows the no-data text
                            // and an empty chart.
                            layout_loading.setVisibility(View.GONE);
                            generateChart(listAbsentCurrentYear.size());
                        }
                    });
        }
    }

    /**
     * Attached to the chart, but both handlers are empty, so touching a bar changes nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

        @Override
        public void onValueDeselected() {

        }
    }
}
