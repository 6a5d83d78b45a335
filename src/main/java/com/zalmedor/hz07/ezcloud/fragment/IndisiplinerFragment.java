/*
 * Shows an indisipliner summary screen built from data kept in SharedPreferences and from the
 * server's "rekap" endpoint. The screen is assembled in order: initialize reads and decodes the
 * stored company, user, setting and pembagian data, then fills the three pembagian spinners and
 * requests the indisipliner master list. generateDataFilter then posts the chosen filters and
 * fills the today, yesterday, this-year and last-year fields from the reply, and generateChart
 * draws a 12-month column chart and sets the this-month and last-month fields. Every request is
 * asynchronous, and each later request overwrites the shared lists and text fields.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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

public class IndisiplinerFragment extends Fragment implements View.OnClickListener {
    /**
     * The value and percent fields show either "N/A" or a total split by 60, such as "2:15", with
     * a percentage such as "12.50%".
     */
    private TextView today_value, yesterday_value, this_month_value, last_month_value, this_year_value, last_year_value, pembagian1,pembagian2,pembagian3,txt_no_data,txt_year;
    private TextView today_percentage, yesterday_percent, this_month_percent, last_month_percent, this_year_percent, last_year_percent;
    private NiceSpinner report_pembagian1_spinner,report_pembagian2_spinner,indispliner_spinner,report_pembagian3_spinner;
    /**
     * Rebuilt on each generateDataFilter call from the reply's current_year and last_year arrays,
     * one entry per returned month, and read by generateChart afterwards.
     */
    List<SummaryMonth> listIndisplinerCurrentYear,listIndisplinerLastYear;
    /**
     * The master_indisipliner array from the last reply to createListIndisipliner;
     * generateDataFilter looks up the code of the chosen spinner name here.
     */
    private JSONArray ArrayIndisipliner;
    private ColumnChartView chart;
    private ColumnChartData data;
    private FrameLayout layout_loading;
    private Button submit_indispliner;
    /**
     * The last pembagian filters sent; an empty string means "All". They are kept so that changing
     * the indisipliner spinner can re-run the query with the same filters.
     */
    String temp_pembagian1="",temp_pembagian2="",temp_pembagian3="";
    /**
     * Read again from the company JSON before every request.
     */
    Integer account_id;
    ViewPager viewPager;
    /**
     * Decoded JSON text read from SharedPreferences. Company and user are parsed as JSON objects,
     * while setting and the three pembagian entries are parsed as JSON arrays.
     */
    String dataCompany,dataUser,dataSetting,dataPembagian1,dataPembagian2,dataPembagian3;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Starts with the empty pembagian filters, so the first query covers all of them.
        View view = inflater.inflate(R.layout.fragment_indisipliner, container, false);
        initialize(view);
        generateDataFilter(temp_pembagian1,temp_pembagian2,  temp_pembagian3);
        return view;
    }

    private void initialize(View view) {
        // Each stored value goes through UtilHelper.decodeData, and the given default is decoded
        // in its place when a key is missing.
        SharedPreferences sp = getActivity().getSharedPreferences("CompanyDetails",Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(sp.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sp.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sp.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        dataPembagian1 = UtilHelper.decodeData(sp.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sp.getString("pembagian2","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3= UtilHelper.decodeData(sp.getString("pembagian3","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        pembagian1 = (TextView) view.findViewById(R.id.report_pembagian1_text);
        pembagian2 = (TextView) view.findViewById(R.id.report_pembagian2_text);
        pembagian3 = (TextView) view.findViewById(R.id.report_pembagian3_text);
        txt_year = (TextView) view.findViewById(R.id.txt_year);
        // The chart caption shows the current calendar year, matching the current_year data the
        // server returns.
        txt_year.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        today_value = (TextView) view.findViewById(R.id.today_value);
        today_percentage = (TextView) view.findViewById(R.id.today_percentage);
        yesterday_value = (TextView) view.findViewById(R.id.yesterday_value);
        yesterday_percent = (TextView) view.findViewById(R.id.yesterday_percent);
        this_month_value = (TextView) view.findViewById(R.id.this_month_value);
        this_month_percent = (TextView) view.findViewById(R.id.this_month_percent);
        last_month_value = (TextView) view.findViewById(R.id.last_month_value);
        last_month_percent = (TextView) view.findViewById(R.id.last_month_percent);
        this_year_value = (TextView) view.findViewById(R.id.this_year_value);
        this_year_percent = (TextView) view.findViewById(R.id.this_year_percent);
        last_year_value = (TextView) view.findViewById(R.id.last_year_value);
        last_year_percent = (TextView) view.findViewById(R.id.last_year_percent);
        // These placeholders only show until generateDataFilter, called right after initialize,
        // sets every field to "N/A".
        today_value.setText("0:0");
        today_percentage.setText("0.0%");
        yesterday_value.setText("0:0");
        yesterday_percent.setText("0.0%");
        this_month_value.setText("N/A");
        this_month_percent.setText("N/A");
        last_month_value.setText("N/A");
        last_month_percent.setText("N/A");
        this_year_value.setText("N/A");
        this_year_percent.setText("N/A");
        last_year_value.setText("N/A");
        last_year_percent.setText("N/A");
        layout_loading = (FrameLayout) view.findViewById(R.id.layout_loading);
        report_pembagian1_spinner = (NiceSpinner) view.findViewById(R.id.report_pembagian1_spinner);
        report_pembagian1_spinner.setTextColor(Color.BLACK);
        report_pembagian1_spinner.setLinkTextColor(Color.BLACK);
        report_pembagian2_spinner = (NiceSpinner) view.findViewById(R.id.report_pembagian2_spinner);
        report_pembagian2_spinner.setTextColor(Color.BLACK);
        report_pembagian2_spinner.setLinkTextColor(Color.BLACK);
        report_pembagian3_spinner = (NiceSpinner) view.findViewById(R.id.report_pembagian3_spinner);
        report_pembagian3_spinner.setTextColor(Color.BLACK);
        report_pembagian3_spinner.setLinkTextColor(Color.BLACK);
        submit_indispliner = (Button) view.findViewById(R.id.submit_indispliner);
        submit_indispliner.setOnClickListener(this);
        indispliner_spinner = (NiceSpinner) view.findViewById(R.id.indisipliner_spinner);
        indispliner_spinner.setTextColor(Color.BLACK);
        indispliner_spinner.setLinkTextColor(Color.BLACK);

        // Both calls need the decoded strings and the spinner views found above. createPembagian
        // fills its spinners at once, while createListIndisipliner only starts a request.
        createPembagian();
        createListIndisipliner(new ArrayList<String>(),indispliner_spinner);

        chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // These empty lists are set here, after the request above has only been started. Its
        // callback later replaces ArrayIndisipliner with the server's array.
        listIndisplinerCurrentYear = new ArrayList<>();
        listIndisplinerLastYear = new ArrayList<>();
        ArrayIndisipliner = new JSONArray();
    }

    /**
     * Posts a request with every filter empty, only to get the master_indisipliner names, then
     * fills niceSpinner with "All" followed by those names. A selection then re-runs
     * generateDataFilter with the stored pembagian filters.
     */
    private void createListIndisipliner(final List<String> listIndisipliner, final NiceSpinner niceSpinner){
        JSONObject post = new JSONObject();
        try {
            JSONObject dataCompanyJson  = new JSONObject(dataCompany);
            JSONObject dataUserJson = new JSONObject(dataUser);
            account_id = dataCompanyJson.getInt("account_id");
            post.put("account_id", ""+account_id);
            post.put("user_id", dataUserJson.getString("user_id"));
            post.put("pembagian_1", "");
            post.put("pembagian_2", "");
            post.put("pembagian_3", "");
            post.put("indisipliner","");
            post.put("tdk_hadir","");
            // Both "id" and "in" are checked because Java can report Indonesian under either code.
            // This request sends "ID" or "EN".
            if (Locale.getDefault().getLanguage().equals("id") ||Locale.getDefault().getLanguage().equals("in")) {
                post.put("lang", "ID");
            }else{
                post.put("lang", "EN");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Uses the same "rekap" endpoint as generateDataFilter, with the JSON body encoded by
        // UtilHelper.encodeData.
        Ion.with(getActivity())
                .load(UtilHelper.getUrl_server() + "rekap")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(post.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if(e == null) {
                            // The list is cleared and given "All" only on success. On a failed
                            // request it is attached as passed in, which is empty when called from
                            // initialize.
                            listIndisipliner.clear();
                            listIndisipliner.add("All");

                            System.out.println(result);
                            try {
                                JSONObject json = new JSONObject(result);

                                JSONArray array = json.getJSONArray("master_indisipliner");
                                ArrayIndisipliner = array;
                                // Names are added in array order, so spinner position n
                                // corresponds to array index n-1, because "All" takes position 0.
                                if(array.length()!=0){
                                    for (int i=0;i<array.length();i++){
                                        listIndisipliner.add(array.getJSONObject(i).getString("name"));
                                    }
                                }
                            } catch(JSONException x) {
                                x.printStackTrace();
                            }
                        } else {
                            e.printStackTrace();
                        }
                        // The spinner is filled even when parsing failed, in which case it holds
                        // only "All" and any names read before the error.
                        niceSpinner.attachDataSource(listIndisipliner);
                        niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // A change of indisipliner type triggers a new query at once, with
                                // no press of the submit button.
                                niceSpinner.setSelectedIndex(position);
                                generateDataFilter(temp_pembagian1,temp_pembagian2, temp_pembagian3);
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
    }
    /**
     * For each setting whose param_name is one of the three pembagian titles, shows param_value as
     * that spinner's label and fills the spinner with "All" followed by the matching pembagian
     * names. A spinner whose title setting is absent gets no data, and one JSON error stops the
     * whole loop.
     */
    private void createPembagian(){
        try {
            JSONArray settingjson = new JSONArray(dataSetting);
            JSONArray pembagian1json = new JSONArray(dataPembagian1);
            JSONArray pembagian2json = new JSONArray(dataPembagian2);
            JSONArray pembagian3json = new JSONArray(dataPembagian3);
            for (int i=0;i<settingjson.length();i++){
                List<String> list = new ArrayList<String>();
                JSONObject setting = settingjson.getJSONObject(i);
                switch (setting.getString("param_name")){
                    case "pembagian1_judul":
                        list.add("All");
                        for (int j = 0; j < pembagian1json.length(); j++) {
                            list.add(pembagian1json.getJSONObject(j).getString("pembagian1_nama"));
                        }

                        pembagian1.setText(setting.getString("param_value"));
                        report_pembagian1_spinner.attachDataSource(list);
                        break;
                    case "pembagian2_judul":
                        list.add("All");
                        for (int j = 0; j < pembagian2json.length(); j++) {
                            list.add(pembagian2json.getJSONObject(j).getString("pembagian2_nama"));
                        }
                        pembagian2.setText(setting.getString("param_value"));
                        report_pembagian2_spinner.attachDataSource(list);
                        break;
                    case "pembagian3_judul":
                        list.add("All");
                        for (int j = 0; j < pembagian3json.length(); j++) {
                            list.add(pembagian3json.getJSONObject(j).getString("pembagian3_nama"));
                        }
                        pembagian3.setText(setting.getString("param_value"));
                        report_pembagian3_spinner.attachDataSource(list);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets every bar to a random start height in [0, 100) and makes its real value the target, so
     * chart.startDataAnimation grows the bars from random heights to their real ones. It must run
     * after data is built.
     */
    private void prepareDataAnimation() {
        for (Column column : data.getColumns()) {
            for (SubcolumnValue value : column.getValues()) {
                Float newTarget = value.getValue();
                value.setValue((float) Math.random() * 100);
                value.setTarget(newTarget);
                System.out.println(newTarget);
            }
        }
    }

    /**
     * Sends the three pembagian filters plus the selected indisipliner code and fills the summary
     * fields from the reply. The overlay is hidden and the chart redrawn whether the request
     * succeeds or fails.
     */
    public void generateDataFilter(final String temp_pembagian1, final String temp_pembagian2, final String temp_pembagian3){
        // The fragment may be detached when this runs from a spinner or callback, and
        // getActivity() and the views would then not be usable.
        if(!isAdded()){
            return;
        }
        layout_loading.setVisibility(View.VISIBLE);
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;
        // New lists are created so that a reply never adds to the months of an earlier one. A
        // request that fails leaves them empty, and the chart then shows its no-data state.
        listIndisplinerCurrentYear = new ArrayList<>();
        listIndisplinerLastYear = new ArrayList<>();
        JSONObject post = new JSONObject();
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
            JSONObject dataCompanyJson  = new JSONObject(dataCompany);
            JSONObject dataUserJson = new JSONObject(dataUser);
            account_id = dataCompanyJson.getInt("account_id");
            post.put("account_id", ""+account_id);
            post.put("user_id", dataUserJson.getString("user_id"));
            post.put("pembagian_1", temp_pembagian1);
            post.put("pembagian_2", temp_pembagian2);
            post.put("pembagian_3", temp_pembagian3);

            // "All" is sent as an empty string. Otherwise the spinner text is matched against each
            // master entry name and its numeric code is sent as a string; if several entries share
            // the name, the last one's code is used.
            if(!indispliner_spinner.getText().toString().equals("All")) {
                for(int i = 0; i < ArrayIndisipliner.length(); i++){
                    if(ArrayIndisipliner.getJSONObject(i).getString("name").equals(indispliner_spinner.getText().toString())){
                        post.put("indisipliner", String.valueOf(ArrayIndisipliner.getJSONObject(i).getInt("code")));
                    }
                }
            } else {
                post.put("indisipliner","");
            }
            post.put("tdk_hadir","");
            // This request sends "id" or "en" in lower case.
            if (Locale.getDefault().getLanguage().equals("id") ||Locale.getDefault().getLanguage().equals("in")) {
                post.put("lang", "id");
            }else{
                post.put("lang", "en");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Log.i("Send Indisipliner",post.toString());
        Ion.with(getActivity())
            .load(UtilHelper.getUrl_server()+"rekap")
            .setTimeout(0)
            .setStringBody(UtilHelper.encodeData(post.toString()))
            .asString()
            .setCallback(new FutureCallback<String>() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onCompleted(Exception e, String result) {
                    if(e == null) {
                        Log.i("Result Indi",result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // All four objects must be present or a JSONException skips the rest,
                            // leaving every field at "N/A".
                            JSONObject current_year_json = json.getJSONObject("current_year");
                            JSONObject last_year_json = json.getJSONObject("last_year");
                            JSONObject today_json = json.getJSONObject("today");
                            JSONObject yesterday_json = json.getJSONObject("yesterday");
                            JSONArray current_year = current_year_json.getJSONArray("indisipliner");
                            JSONArray last_year = last_year_json.getJSONArray("indisipliner");
                            JSONObject today = today_json.getJSONObject("indisipliner");
                            JSONObject yesterday = yesterday_json.getJSONObject("indisipliner");
                            // A null count shows "N/A". Otherwise total is split by 60 with no
                            // zero-padding, so 135 shows "2:15" and 125 shows "2:5".
                            if(today.isNull("count")){
                                today_value.setText("N/A");
                                today_percentage.setText("N/A");
                            }else{
                                Integer total = Integer.parseInt(today.get("total").toString());
                                today_value.setText(total / 60 +":"+total % 60);
                                if(today.isNull("persentase")){
                                    today_percentage.setText("N/A");
                                }else{
                                    // Shown with two decimals in Locale.ENGLISH, so the decimal
                                    // separator is always a dot, for example 7.5 becomes "7.50%".
                                    Float percentage = Float.parseFloat(today.get("persentase").toString())+0.0f;
                    //                    for today percentage
                                    today_percentage.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                                }
                            }

                            // Handled the same way as today, using the yesterday object.
                            if(yesterday.isNull("count")){
                                yesterday_value.setText("N/A");
                                yesterday_percent.setText("N/A");
                            }else {
                                Integer total = Integer.parseInt(yesterday.get("total").toString());
                                yesterday_value.setText(total / 60 + ":" + total % 60);
                                if (yesterday.isNull("persentase")) {
                                    yesterday_percent.setText("N/A");
                                } else {
                                    //for yesterday percentage
                                    Float percentage = Float.parseFloat(yesterday.get("persentase").toString()) + 0.0f;
                                    yesterday_percent.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                                }
                            }

                            // Yearly totals are the sums of every month's count and total. Months
                            // with a null persentase add nothing to the sum but still count in the
                            // divisor below.
                            Integer current_count = 0, current_total=0,last_count=0,last_total=0;
                            Float current_percentage = 0f,last_percentage = 0f;
                            for (int i =0; i<current_year.length(); i++){
                                // Each month object is mapped onto SummaryMonth by Gson field
                                // names.
                                SummaryMonth summaryMonth = new Gson().fromJson(current_year.getJSONObject(i).toString(), SummaryMonth.class);
                                listIndisplinerCurrentYear.add(summaryMonth);
                                current_count = current_count+summaryMonth.getCount();
                                current_total = current_total+summaryMonth.getTotal();
                                if(summaryMonth.getPersentase()!=null) {
                                    current_percentage = current_percentage + summaryMonth.getPersentase();
                                }
                            }
                            for (int i =0; i<last_year.length(); i++){
                                SummaryMonth summaryMonth = new Gson().fromJson(last_year.getJSONObject(i).toString(), SummaryMonth.class);
                                listIndisplinerLastYear.add(summaryMonth);
                                last_count = last_count+summaryMonth.getCount();
                                last_total = last_total+summaryMonth.getTotal();
                                if(summaryMonth.getPersentase()!=null) {
                                    last_percentage = last_percentage + summaryMonth.getPersentase();
                                }
                            }

                            // Averages the summed percentage over all returned months, for example
                            // 10, null and 20 give 30 / 3 = 10.00%. The check also avoids dividing
                            // when the array is empty.
                            if(current_percentage!=0f){
    //                            for current percentage
                                current_percentage = current_percentage/current_year.length();
                            }
                            if(last_percentage!=0f){
    //                            for last percentage
                                last_percentage = last_percentage/last_year.length();
                            }

                            // The this-year and last-year totals use the same split by 60 as today
                            // and yesterday.
                            this_year_value.setText(current_total/60+":"+current_total%60);
                            this_year_percent.setText(String.format(Locale.ENGLISH, "%.2f", current_percentage)+"%");
                            last_year_value.setText(last_total/60+":"+last_total%60);
                            last_year_percent.setText(String.format(Locale.ENGLISH, "%.2f", last_percentage)+"%");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        e.printStackTrace();
                    }
                    layout_loading.setVisibility(View.GONE);
                    // Passing the number of current-year months lets generateChart choose between
                    // drawing the chart and showing the no-data text.
                    generateChart(listIndisplinerCurrentYear.size());
             }
        });
    }

    /**
     * Builds one column per calendar month from listIndisplinerCurrentYear, using each persentase
     * as the bar height, and sets the this-month and last-month fields from matching entries. When
     * y is 0, every summary field is reset to "N/A" and the empty chart is still drawn.
     */
    private void generateChart(Integer y){
        if(y==0){
            txt_year.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);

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
        }else{
            txt_year.setVisibility(View.VISIBLE);
            txt_no_data.setVisibility(View.GONE);
        }
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValueList = new ArrayList<>();
        // Column index i is 0-based while SummaryMonth months are 1 to 12, hence the i+1. A month
        // with no entry gets an empty column, and a month with several entries gets one subcolumn
        // for each.
        for (int i = 0; i < 12; i++) {
            values = new ArrayList<>();
            for (int s = 0; s < listIndisplinerCurrentYear.size(); s++) {
                if(listIndisplinerCurrentYear.get(s).getMonth() == i+1) {
                    if (listIndisplinerCurrentYear.get(s).getPersentase() != null) {
                        // The bar label is the raw persentase text, not the two-decimal form used
                        // in the fields.
                        values.add(new SubcolumnValue((float) listIndisplinerCurrentYear.get(s).getPersentase(),ChartUtils.pickColor()).setLabel(listIndisplinerCurrentYear.get(s).getPersentase().toString()));
                    } else {
                        values.add(new SubcolumnValue((float) 0,ChartUtils.pickColor()).setLabel("0"));
                    }
                    Log.i(String.valueOf(s),String.valueOf(listIndisplinerCurrentYear.get(s).getPersentase()));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // Calendar.MONTH is 0-based, so month+1 is the current month number and month
                    // itself is the number of last month. In May, month is 4: the entry for month
                    // 5 sets this month and the entry for month 4 sets last month.
                    Integer month = cal.get(Calendar.MONTH);
                    // in January, last month is taken from last year's December
                    if((month+1)==1 && (month+1) == listIndisplinerCurrentYear.get(s).getMonth()){
                        this_month_value.setText(listIndisplinerCurrentYear.get(s).getTotal() / 60 + ":" + listIndisplinerCurrentYear.get(s).getTotal() % 60);
                        if(listIndisplinerCurrentYear.get(s).getPersentase()!=null){
                            Float percentage = Float.parseFloat(listIndisplinerCurrentYear.get(s).getPersentase().toString())+0.0f;
    //                            for this_month percentage
                            this_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                        }else{
                            this_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", 0f)+"%");
                        }
                        // Last year's entry for month 12 becomes last month. If none exists, the
                        // last-month fields keep "N/A".
                        for(int k =0 ;k<listIndisplinerLastYear.size() ; k++){
                            if(listIndisplinerLastYear.get(k).getMonth()==12){
                                Integer total = listIndisplinerLastYear.get(k).getTotal();
                                last_month_value.setText(total/60+":"+total%60);
                                if(listIndisplinerLastYear.get(k).getPersentase()!=null){
                                    Float percentage = Float.parseFloat(listIndisplinerLastYear.get(k).getPersentase().toString())+0.0f;
    //                                    for last_month percentage
                                    last_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                                }else{
                                    //    for last_month percentage
                                    last_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", 0f)+"%");
                                }
                            }
                        }
                    }else {
                        // Outside January, the entry only sets this month when its month equals
                        // the current month number.
                        if(month+1 != listIndisplinerCurrentYear.get(s).getMonth()){
                        }else {
                            Integer total = listIndisplinerCurrentYear.get(s).getTotal();
                            this_month_value.setText(total / 60 + ":" + total % 60);
                            if (listIndisplinerCurrentYear.get(s).getPersentase() != null) {
                                Float percentage = Float.parseFloat(listIndisplinerCurrentYear.get(s).getPersentase().toString()) + 0.0f;
    //                                for this_month percentage
                                this_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                            } else {
                                this_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", 0f)+"%");
                            }
                        }
                        // In January month is 0, which matches no entry here, so last month comes
                        // only from the branch above.
                        if(month==listIndisplinerCurrentYear.get(s).getMonth()){
                            Integer total = listIndisplinerCurrentYear.get(s).getTotal();
                            last_month_value.setText(total/60+":"+total%60);
                            if(listIndisplinerCurrentYear.get(s).getPersentase()!=null) {
                                Float percentage = Float.parseFloat(listIndisplinerCurrentYear.get(s).getPersentase().toString()) + 0.0f;
    //                                for last_month percentage
                                last_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", percentage)+"%");
                            }else {
                                last_month_percent.setText(String.format(Locale.ENGLISH, "%.2f", 0f)+"%");
                            }
                        }
                    }

                }
            }
            Column column = new Column(values);

            column.setHasLabels(true);
            columns.add(column);
            // The labels come from UtilHelper.getMonthAcr with "1" to "12", matching the column
            // order.
            axisValueList.add(new AxisValue(i).setLabel(UtilHelper.getMonthAcr(String.valueOf(i+1))));
        }
        data = new ColumnChartData(columns);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        // getActivity() is only used while the fragment is added, so a reply that arrives after it
        // is detached still builds data without axis names or month labels.
        if(isAdded()){
            axisX.setName(getActivity().getString(R.string.month));
            axisY.setName(getActivity().getString(R.string.percentage));

            data.setAxisXBottom(new Axis(axisValueList).setHasLines(false).setName(getActivity().getString(R.string.month)));
        }
        data.setAxisYLeft(axisY);
        prepareDataAnimation();
        chart.startDataAnimation();
        chart.setColumnChartData(data);
    }


    /**
     * Touching or leaving a column has no effect; the listener's bodies are empty.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {
        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

        }

        @Override
        public void onValueDeselected() {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button has this fragment set as its click listener in initialize.
        switch (v.getId()){
            case R.id.submit_indispliner:
                // Sends the id of the division selected in each spinner, with "All" sent as an
                // empty string.
                generateDataFilter(selectedPembagian(report_pembagian1_spinner, dataPembagian1, 1),
                        selectedPembagian(report_pembagian2_spinner, dataPembagian2, 2),
                        selectedPembagian(report_pembagian3_spinner, dataPembagian3, 3));
                break;
        }

    }

    /**
     * Returns "" for "All". Otherwise it returns the id that UtilHelper.getPembagianID finds for
     * the shown name in the stored pembagian data of the given level, 1 to 3.
     */
    private String selectedPembagian(NiceSpinner spinner, String dataPembagian, Integer pembagian) {
        String text = spinner.getText().toString();
        return text.equals("All") ? "" : UtilHelper.getPembagianID(dataPembagian, text, pembagian);
    }
}
