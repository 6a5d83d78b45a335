/*
 * Lists permit records across three day tabs, lets the user file new permits for a chosen
 * employee, and filters the tab lists. In initialize, cached company, user, setting and
 * permit-type data are read from the CompanyDetails preferences. That data feeds the add-permit
 * form, the filter dialog and the guide page; only the employee list comes from the server.
 * Submitting the form checks the date range, fetches the employee's existing permits for that
 * range in check_izin, applies a type-conflict check, then sends one addPermit request per day.
 * Confirming the filter turns the chosen names into ids and pushes them into all three day
 * fragments held by the pager adapter.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerCutiAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerEmployeeAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerIzinJenisAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerIzinKategoriAdapter;
import com.zalmedor.hz07.ezcloud.fragment.TodayPermitFragment;
import com.zalmedor.hz07.ezcloud.fragment.TomorrowPermitFragment;
import com.zalmedor.hz07.ezcloud.fragment.YesterdayPermitFragment;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Employee;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.zalmedor.hz07.ezcloud.service.SocketService;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.angmarch.views.NiceSpinner;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed as the listener when each picker is created, but getDate and getTime then
 * attach a listener of their own that writes into one spinner. The class-level onDateSet and
 * onTimeSet at the bottom are empty.
 */
public class PermitRevActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    /**
     * Kept as a field so the filter's confirm handler can reach the fragment instances through
     * instantiateItem. The positions 0, 1 and 2 are fixed by the order used in setupViewPager.
     */
    ViewPagerAdapter adapter;

    Spinner permissionSpinner;
    Spinner permissionKatSpinner;
    Spinner leaveNormativeSpinner;
    NiceSpinner time1;
    NiceSpinner time2;
    /**
     * Decoded preference values, all loaded in initialize before initializeDialogAdd runs.
     * dataCompany, dataUser and dataGuide are parsed as JSON objects; the other values are parsed
     * as JSON arrays. The generate methods and the filter dialog re-parse these strings on every
     * use instead of caching parsed forms.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, jns_izin, kategori_izin, cuti_normatif, dataGuide;
    /**
     * Set in generateEmployee from the company and user JSON. account_id is reset to 0 if that
     * parsing fails. Both are read again later when request bodies are built, so they hold
     * whatever the last generateEmployee call produced.
     */
    Integer account_id, user_id;
    EditText add_permit_note;
    EditText add_other;
    NiceSpinner not_scan_time;
    NiceSpinner start_date;
    NiceSpinner end_date;
    Spinner spinnerEmp;
    SpinnerEmployeeAdapter spinnerEmpAdapter;
    /**
     * Each backing list is handed to its adapter in initializeDialogAdd. Code that changes a list
     * must call the matching adapter's notifyDataSetChanged for the spinner to show the change.
     * The lists are replaced with new instances whenever the form is rebuilt.
     */
    ArrayList<Employee> spinnerEmpArray;
    SpinnerIzinJenisAdapter spinnerIzinJenisAdapter;
    ArrayList<JSONObject> spinnerIzinArray;
    SpinnerIzinKategoriAdapter spinnerIzinKatAdapter;
    ArrayList<JSONObject> spinnerIzinKatArray;
    SpinnerCutiAdapter spinnerLeaveNormativeAdapter;
    ArrayList<JSONObject> spinnerCutiArray;
    /**
     * The type selection listener shows or hides these rows. check_izin reads
     * layout_leave_normative's visibility to decide whether to send a real cuti_n_id or "0".
     */
    LinearLayout layout_time;
    LinearLayout layout_duty;
    LinearLayout layout_leave_normative;
    LinearLayout layout_not_scan;
    LinearLayout layout_not_scan_time;
    ViewPager viewPager;
    /**
     * Shared by check_izin and addPermit. Each shows it before its request and dismisses it at the
     * end of its callback, whatever the outcome.
     */
    AlertDialog progressDialog;

    /**
     * Captured in onCreateOptionsMenu so the filter handler can swap the icon of item 0. It is
     * only set once the options menu has been created.
     */
    private Menu menu;
    /**
     * Rebuilt from getJSONArray every time the filter is confirmed. Entries 0 to 2 hold the three
     * division ids and entry 3 holds the permit type id; an empty value means no filter.
     */
    JSONArray dataFilter;

    /**
     * Root of the add-permit form. Every initializeDialogAdd call inflates a new one and re-points
     * all form widget fields at it, so clickAddPermitRev always shows the latest inflation.
     */
    View dialog_add;
    /**
     * Remembered filter positions, restored when the filter dialog is next opened. Position 0 is
     * the "All" entry in every filter spinner, so the initial 0 means no filter.
     */
    Integer pembagian1Index = 0, pembagian2Index = 0, pembagian3Index = 0, jenisIzinIndex = 0;

    /**
     * The guide overlay views toggled by showBallon: the guide panel, the dimming layer, the main
     * layout and the button shown while the guide is open.
     */
    private ImageView fb_guide_second;
    private ViewGroup parent_layout;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;

    private WebView content_guide;

    Toolbar myToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. setContentView must come first so initialize can find its views, and
        // initToolbar must come after initialize because it uses the myToolbar field set there.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permit_rev);

        initialize();
        initFont();

        initToolbar();
    }

    /**
     * Registers a process-wide ViewPump setup whose Calligraphy interceptor applies the given
     * default font and reads the fontPath attribute. attachBaseContext wraps this activity's
     * context so its inflations pass through ViewPump.
     */
    private void initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoe_ui_semi_bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors, which is how the font set in initFont reaches the views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initialize() {
        // With three pages and an offscreen limit of 2, every fragment stays alive whichever tab
        // is current. That matters because the filter handler calls into all three fragments.
        viewPager = (ViewPager) findViewById(R.id.viewpager_report);
        viewPager.setOffscreenPageLimit(2);
        // The adapter must be on the pager before tabs.setViewPager, since the tab strip builds
        // its tabs from the adapter's page titles.
        setupViewPager(viewPager);
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_report);
        tabs.setViewPager(viewPager);

        fb_guide_second = (ImageView) findViewById(R.id.fb_guide_second);
        parent_layout = (ViewGroup) findViewById(R.id.parent_layout);
        layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        layout_black = (FrameLayout) findViewById(R.id.layout_black);

        content_guide = (WebView) findViewById(R.id.content_guide);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);

        // Mode 0 is Context.MODE_PRIVATE. Each value is stored encoded and goes through
        // UtilHelper.decodeData. A missing key falls back to the same fixed literal, which is
        // decoded the same way.
        SharedPreferences sharedPref = getSharedPreferences("CompanyDetails", 0);
        dataCompany = UtilHelper.decodeData(sharedPref.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sharedPref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sharedPref.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sharedPref.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sharedPref.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sharedPref.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        jns_izin = UtilHelper.decodeData(sharedPref.getString("jns_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        kategori_izin = UtilHelper.decodeData(sharedPref.getString("kategori_izin", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        cuti_normatif = UtilHelper.decodeData(sharedPref.getString("cuti_normatif", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(sharedPref.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // The guide page URL is the base URL, then "guide/leave/", then a language segment, then
        // the company's vkey. Only an "en" device language selects the "en" segment; every other
        // language gets "id". If the company JSON or vkey is missing, a JSONException is thrown
        // and no page is loaded.
        try {
            JSONObject jsonObject = new JSONObject(dataCompany);

            String langName = Locale.getDefault().getLanguage();

            if(langName.equals("en")){
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/leave/en/"+jsonObject.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/leave/id/"+jsonObject.getString("vkey"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called here so the form and its spinner data are ready at startup, and so the employee
        // request is already under way. clickAddPermitRev rebuilds the form again before each use.
        initializeDialogAdd();

        // The second guide button toggles the overlay. showBallon makes this button visible only
        // while the guide is open, so it acts as the close control.
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        // The guide opens by itself on entry only when the flag_menu JSON has "leave" equal to 1.
        // Any other value, or a missing or invalid object, leaves the screen as laid out.
        try {
            JSONObject jsonObject = new JSONObject(dataGuide);

            if(jsonObject.getInt("leave") == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * getSupportActionBar is non-null here only because setSupportActionBar has just installed
     * myToolbar.
     */
    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);

            // The back arrow is tinted white with SRC_ATOP so it matches the white title. The
            // navigation click is routed to onBackPressed.
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            myToolbar.setNavigationIcon(upArrow);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.permit);
    }

    /**
     * The order of addFragment calls fixes the page positions: 0 yesterday, 1 today, 2 tomorrow.
     * The filter handler casts the fragments by these positions, so the order must not change.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new YesterdayPermitFragment(), getString(R.string.yesterday));
        adapter.addFragment(new TodayPermitFragment(), getString(R.string.today));
        adapter.addFragment(new TomorrowPermitFragment(), getString(R.string.tomorrow));
        viewPager.setAdapter(adapter);
        // Opens on position 1, the today tab, not the first page.
        viewPager.setCurrentItem(1);

    }

    /**
     * Builds a fresh add-permit form each time it is called: new view, new lists, new adapters. It
     * then fills them from the cached JSON and starts an employee request. generateJenisIzin must
     * run before generateKatIzin, because the category filter reads the permit type spinner's
     * current selection.
     */
    private void initializeDialogAdd() {
        dialog_add = View.inflate(this, R.layout.dialog_add_permit_admin, null);

        spinnerEmp = (Spinner) dialog_add.findViewById(R.id.emp_spinner);
        permissionSpinner = (Spinner) dialog_add.findViewById(R.id.permission_spinner);
        permissionKatSpinner = (Spinner) dialog_add.findViewById(R.id.permission_kat_spinner);
        leaveNormativeSpinner = (Spinner) dialog_add.findViewById(R.id.leave_normative_spinner);

        // New list instances mean entries from an earlier form do not carry over. That is why
        // generateJenisIzin and generateCuti can append without clearing.
        spinnerEmpArray = new ArrayList<>();
        spinnerIzinArray = new ArrayList<>();
        spinnerIzinKatArray = new ArrayList<>();
        spinnerCutiArray = new ArrayList<>();

        spinnerEmpAdapter = new SpinnerEmployeeAdapter(this, R.layout.spinner_list_item, spinnerEmpArray);
        spinnerIzinJenisAdapter = new SpinnerIzinJenisAdapter(this, R.layout.spinner_list_item, spinnerIzinArray);
        spinnerIzinKatAdapter = new SpinnerIzinKategoriAdapter(this, R.layout.spinner_list_item, spinnerIzinKatArray);
        spinnerLeaveNormativeAdapter = new SpinnerCutiAdapter(this, R.layout.spinner_list_item, spinnerCutiArray);

        spinnerEmp.setAdapter(spinnerEmpAdapter);
        permissionSpinner.setAdapter(spinnerIzinJenisAdapter);
        permissionKatSpinner.setAdapter(spinnerIzinKatAdapter);
        leaveNormativeSpinner.setAdapter(spinnerLeaveNormativeAdapter);

        generateEmployee();
        generateJenisIzin();
        generateKatIzin();
        generateCuti();

        add_other = (EditText) dialog_add.findViewById(R.id.add_other);
        add_permit_note = (EditText) dialog_add.findViewById(R.id.add_permit_note);

        layout_time = (LinearLayout) dialog_add.findViewById(R.id.layout_time);
        layout_duty = (LinearLayout) dialog_add.findViewById(R.id.layout_duty);
        layout_leave_normative = (LinearLayout) dialog_add.findViewById(R.id.layout_leave_normative);
        layout_not_scan = (LinearLayout) dialog_add.findViewById(R.id.layout_not_scan);
        layout_not_scan_time = (LinearLayout) dialog_add.findViewById(R.id.layout_not_scan_time);

        // On each permit type change, first refreshes the category list for the new type. It then
        // shows at most one optional row by type id: 60 shows the time range, 100 to 105 the
        // not-scan time, 80 the normative leave, and 110 the free-text field. Any other id hides
        // them all. For example, id 103 shows only layout_not_scan_time.
        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                generateKatIzin();

                try {
                    // The adapter items are JSONObjects, so toString gives their JSON text and
                    // parsing it yields an equal object. The id is read as a string and then
                    // parsed to an int for the comparisons below.
                    JSONObject obj = new JSONObject(permissionSpinner.getSelectedItem().toString());
                    Integer id = Integer.parseInt(obj.getString("izin_jenis_id"));

                    if (id == 60) {
                        layout_time.setVisibility(View.VISIBLE);
                        add_other.setVisibility(View.GONE);
                        layout_leave_normative.setVisibility(View.GONE);
                        layout_not_scan_time.setVisibility(View.GONE);
                    }
                    else if (id == 100 || id == 101 || id == 102 || id == 103 || id == 104 || id == 105) {
                        layout_not_scan_time.setVisibility(View.VISIBLE);

                        layout_time.setVisibility(View.GONE);
                        add_other.setVisibility(View.GONE);
                        layout_leave_normative.setVisibility(View.GONE);
                    }
                    else if(id == 80){
                        layout_leave_normative.setVisibility(View.VISIBLE);

                        layout_time.setVisibility(View.GONE);
                        add_other.setVisibility(View.GONE);
                        layout_not_scan_time.setVisibility(View.GONE);
                    }
                    else if (id == 110){
                        add_other.setVisibility(View.VISIBLE);

                        layout_leave_normative.setVisibility(View.GONE);
                        layout_time.setVisibility(View.GONE);
                        layout_not_scan_time.setVisibility(View.GONE);
                    }
                    else {
                        add_other.setVisibility(View.GONE);
                        layout_leave_normative.setVisibility(View.GONE);
                        layout_time.setVisibility(View.GONE);
                        layout_not_scan_time.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // NiceSpinner is used here as a tappable date field. Its own drop-down is closed at once
        // and getDate writes the picked date into its text as yyyy-MM-dd.
        start_date = (NiceSpinner) dialog_add.findViewById(R.id.add_permit_date_start);
        start_date.setTextColor(Color.BLACK);
        start_date.setLinkTextColor(Color.BLACK);
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_date.dismissDropDown();
                getDate(start_date);
            }
        });

        end_date = (NiceSpinner) dialog_add.findViewById(R.id.add_permit_date_end);
        end_date.setTextColor(Color.BLACK);
        end_date.setLinkTextColor(Color.BLACK);
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end_date.dismissDropDown();
                getDate(end_date);
            }
        });

        // The time fields start at "00:00". check_izin later appends ":00", so they are sent as
        // HH:mm:ss, for example "00:00:00".
        time1 = (NiceSpinner) dialog_add.findViewById(R.id.time1);
        time1.setTextColor(Color.BLACK);
        time1.setLinkTextColor(Color.BLACK);
        time1.setText("00:00");
        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time1.dismissDropDown();
                getTime(time1);
            }
        });

        time2 = (NiceSpinner) dialog_add.findViewById(R.id.time2);
        time2.setTextColor(Color.BLACK);
        time2.setLinkTextColor(Color.BLACK);
        time2.setText("00:00");
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time2.dismissDropDown();
                getTime(time2);
            }
        });

        // Same pattern as the time range fields. This value is sent as izin_noscan_time whatever
        // the chosen type.
        not_scan_time = (NiceSpinner)dialog_add.findViewById(R.id.not_scan_time);
        not_scan_time.setTextColor(Color.BLACK);
        not_scan_time.setLinkTextColor(Color.BLACK);
        not_scan_time.setText("00:00");
        not_scan_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                not_scan_time.dismissDropDown();
                getTime(not_scan_time);
            }
        });
    }

    /**
     * Appends every entry of the cached type array to a list already emptied by
     * initializeDialogAdd, then selects the first entry when there is one. Invalid JSON leaves the
     * list empty, which makes clickAddPermitRev show the not-configured message.
     */
    private void generateJenisIzin() {
        JSONArray data;

        try {
            data = new JSONArray(jns_izin);

            Log.i("Data Jenis : ", data.toString());

            for (int i = 0; i < data.length(); i++) {
                spinnerIzinArray.add(data.getJSONObject(i));
            }

            spinnerIzinJenisAdapter.notifyDataSetChanged();

            if (data.length() != 0) {
                permissionSpinner.setSelection(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the category list for the selected permit type. It keeps each category whose
     * izin_jenis_id string equals that of the selected type. For example, with type "60" selected
     * and categories for "60" and "80", only the "60" one remains.
     */
    private void generateKatIzin() {
        spinnerIzinKatArray.clear();
        JSONArray data;

        try {
            data = new JSONArray(kategori_izin);

            Log.d("array Kat Izin", data.toString());

            JSONArray dataIzinKat = new JSONArray(jns_izin);

            // When the type array is empty, the type spinner has no selection, so the filtering is
            // skipped and the category list stays empty.
            if(dataIzinKat.length() != 0) {
                for(int i = 0; i < data.length(); i++) {
                    Log.i("Kategori ", String.valueOf(permissionSpinner.getSelectedItem()));
                    JSONObject item = new JSONObject(permissionSpinner.getSelectedItem().toString());


                    if (item.getString("izin_jenis_id").equals(data.getJSONObject(i).getString("izin_jenis_id"))) {
                        spinnerIzinKatArray.add(data.getJSONObject(i));
                    }
                }
            }
            // Called even when nothing matched, so the spinner also updates when the list has just
            // been emptied.
            spinnerIzinKatAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as generateJenisIzin, for the normative leave entries. Whether the chosen entry
     * is sent depends on layout_leave_normative being visible when check_izin builds each day's
     * payload.
     */
    private void generateCuti() {
        JSONArray data;

        try {
            data = new JSONArray(cuti_normatif);

            for (int i = 0; i < data.length(); i++) {
                spinnerCutiArray.add(data.getJSONObject(i));
            }

            spinnerLeaveNormativeAdapter.notifyDataSetChanged();

            if (data.length() != 0) {
                leaveNormativeSpinner.setSelection(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the employee list for the form. The request body holds account_id and user_id from
     * the cached JSON, encoded by UtilHelper.encodeData, and is posted to employee/combobox. Each
     * element of the response's "data" array is mapped to an Employee with Gson. The local list is
     * cleared first so the spinner does not show old entries while the request is pending.
     */
    public void generateEmployee() {
        spinnerEmpArray.clear();
        final JSONObject item = new JSONObject();

        try {
            JSONObject jsonObjectCompany = new JSONObject(dataCompany);
            JSONObject jsonObjectUser = new JSONObject(dataUser);
            account_id = jsonObjectCompany.getInt("account_id");
            user_id = jsonObjectUser.getInt("user_id");

            item.put("account_id", account_id);
            item.put("user_id", user_id);

            System.out.println("Data JSON Employee "+ item.toString());
            System.out.println("Data Encode Employee "+UtilHelper.encodeData(item.toString()));
        } catch (JSONException e) {
            // Only account_id is reset here. The request is still sent with whatever fields were
            // put into item before the failure.
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"employee/combobox")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(item.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            System.out.println(result);
                            JSONArray data;

                            try {
                                data = new JSONObject(result).getJSONArray("data");
                                // The callback adds to whatever list the field points to when it
                                // runs. Clearing here stops two overlapping responses, such as a
                                // retry and a call from a rebuilt form, from stacking duplicate
                                // employees.
                                spinnerEmpArray.clear();

                                if (data.length() != 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        Employee emp = new Gson().fromJson(data.getJSONObject(i).toString(), Employee.class);
                                        spinnerEmpArray.add(emp);
                                    }
                                }

                                spinnerEmpAdapter.notifyDataSetChanged();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // On a request error this asks again a minute later, while the screen
                            // is open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) generateEmployee();
                                }
                            }, SocketService.NOTIFY_INTERVAL);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds the form, then opens it only if the type, category and normative leave lists are
     * all non-empty. The category list holds only entries for the first type, so a first type with
     * no categories also blocks the dialog and shows the not-configured message.
     */
    public void clickAddPermitRev(View view) {
        initializeDialogAdd();

        if (spinnerIzinArray.size() != 0 && spinnerIzinKatArray.size() != 0 && spinnerCutiArray.size() != 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.add_permission)
                    .customView(dialog_add, true)
                    .positiveText(R.string.add)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                Log.i("Date Valid", "Date Valid");
                                // Both fields must hold yyyy-MM-dd text. An empty field, which
                                // getDate leaves after a cancel, makes parseDateTime throw, and
                                // the outer catch shows the start/end date message.
                                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                                DateTime start = dtf.parseDateTime(start_date.getText().toString());
                                DateTime end   = dtf.parseDateTime( end_date.getText().toString() );
                                // The range is inclusive. Start on the 3rd and end on the 5th
                                // gives 2 + 1 = 3 days. An end date before the start gives 0 or
                                // less, which is refused below.
                                int dayCount = Days.daysBetween(start, end).getDays() + 1;

                                if(dayCount<1){
                                    new MaterialDialog.Builder(PermitRevActivity.this)
                                            .content(R.string.end_date_not_valid)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    try {
                                        JSONObject dataJSON = new JSONObject();
                                        dataJSON.put("account_id", account_id);
                                        dataJSON.put("pegawai_id", account_id);

                                        dataJSON.put("start_date", start_date.getText().toString().trim());
                                        dataJSON.put("end_date", end_date.getText().toString().trim());

                                        // Joins every date in the range, each followed by a comma,
                                        // then drops the last comma. A 3-day range gives
                                        // "d1,d2,d3". dayCount is at least 1 here, so the string
                                        // is never empty when substring runs.
                                        String dates="";

                                        for(int i=0; i<dayCount; i++) {
                                            DateTime nextDate = start.withFieldAdded(DurationFieldType.days(), i);
                                            dates += dtf.print(nextDate)+",";
                                        }

                                        dataJSON.put("izin_tgl", dates.substring(0, dates.length() - 1));

                                        // check_izin reads the employee, types and note from the
                                        // form again, so this payload carries only the ids, the
                                        // bounds and the joined date list it needs for the
                                        // conflict check.
                                        check_izin(dataJSON);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                new MaterialDialog.Builder(PermitRevActivity.this)
                                        .content(R.string.start_date_end_date)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e.printStackTrace();
                            }

                            // Runs after every branch above, so the form closes whether the
                            // request went ahead or a message was shown.
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // Logs the three list sizes to show which one stopped the form from opening.
            Log.d("izin array", ""+spinnerIzinArray.size());
            Log.d("izin kat array", ""+spinnerIzinKatArray.size());
            Log.d("izin cuti array", ""+spinnerCutiArray.size());

            new MaterialDialog.Builder(this)
                    .content(R.string.permission_not_configured)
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

    /**
     * Shows the progress dialog and asks permit/get_izin_by_date for the selected employee's
     * permits between the start and end dates. The response decides whether per-day addPermit
     * calls are made. It needs an employee selected in spinnerEmp, whose list generateEmployee
     * fills asynchronously, and data must hold the izin_tgl list built in clickAddPermitRev.
     */
    public void check_izin(final JSONObject data){
        progressDialog.show();

        JSONObject item = new JSONObject();

        try {
            Employee employee = (Employee) this.spinnerEmp.getSelectedItem();

            item.put("account_id", data.getString("account_id"));
            item.put("pegawai_id", employee.getPegawai_id());
            item.put("start_date", data.getString("start_date"));
            item.put("end_date", data.getString("end_date"));
            System.out.println("Data JSON : " + item.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"permit/get_izin_by_date")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(item.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            System.out.println(result);
                            JSONArray data_permit;

                            try {
                                data_permit = new JSONObject(result).getJSONArray("data");

                                JSONObject spinnerIzin, spinnerIzinKat, spinnerCuti;

                                // Each spinner selection is read back into a JSONObject for the
                                // payload. The type supplies izin_jenis_id and izin_jenis_name,
                                // the category kat_izin_id, and the normative leave cuti_n_id.
                                if(permissionSpinner.getSelectedItem()!=null) {
                                    spinnerIzin = new JSONObject(permissionSpinner.getSelectedItem().toString());
                                } else {
                                    spinnerIzin = new JSONObject("");
                                }

                                if(permissionKatSpinner.getSelectedItem()!=null) {
                                    spinnerIzinKat = new JSONObject(permissionKatSpinner.getSelectedItem().toString());
                                } else {
                                    spinnerIzinKat = new JSONObject("");
                                }

                                if(leaveNormativeSpinner.getSelectedItem()!=null) {
                                    spinnerCuti = new JSONObject(leaveNormativeSpinner.getSelectedItem().toString());
                                } else {
                                    spinnerCuti = new JSONObject("");
                                }

                                // The dates are parsed again from the spinners' current text, not
                                // taken from data. The form must therefore still hold the
                                // submitted range when the response arrives.
                                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
                                DateTime start = dtf.parseDateTime(start_date.getText().toString());
                                DateTime end   = dtf.parseDateTime( end_date.getText().toString() );
                                int dayCount = Days.daysBetween(start, end).getDays() + 1;

                                Log.d("Data Izin", data.toString());

                                // Without existing permits in the range, the else branch below
                                // adds every day directly. With existing permits, a conflict check
                                // runs first and any single clash cancels the whole range.
                                if(data_permit.length()!=0) {
                                    Integer flag = 1;

                                    // An existing permit on one of the requested dates blocks the request if the types clash
                                    try {
                                        Log.i("Cek Permit", "OK");

                                        // An existing permit counts only if its izin_tgl occurs as
                                        // a substring of the joined date list, so it must use the
                                        // same yyyy-MM-dd text. izinOld holds the type picked in
                                        // the form and izinNew the existing permit's type.
                                        for(int i = 0; i < data_permit.length(); i++) {
                                            JSONObject objPermit = data_permit.getJSONObject(i);

                                            if(data.getString("izin_tgl").contains(objPermit.getString("izin_tgl"))){
                                                String izinOld = String.valueOf(spinnerIzin.getString("izin_jenis_id")),
                                                        izinNew = objPermit.getString("izin_jenis_id");
                                                String[] cant = {"30", "71"}, leave = {"20", "72"};

                                                Log.i("Cek ID", "Izin : "+izinOld + " -> " + izinNew);

                                                // Blocks if the types are equal, if the existing
                                                // type is in the set 10, 40, 50, 70, 80, 90, 110,
                                                // 120, if both are in the pair 30/71 or both in
                                                // 20/72, or if the picked type is in that same set.
                                                // For example, picked 30 with existing 71 is
                                                // blocked, while picked 60 with existing 30 passes
                                                // every test.
                                                if(izinOld.equals(objPermit.getString("izin_jenis_id"))){
                                                    flag = 0;
                                                }else if(izinNew.equals("10") ||
                                                        izinNew.equals("40") ||
                                                        izinNew.equals("50") ||
                                                        izinNew.equals("70") ||
                                                        izinNew.equals("80") ||
                                                        izinNew.equals("90") ||
                                                        izinNew.equals("110") ||
                                                        izinNew.equals("120")){
                                                    flag = 0;
                                                }else if(Arrays.asList(cant).contains(izinNew) && Arrays.asList(cant).contains(izinOld)){
                                                    flag = 0;
                                                }else if(Arrays.asList(leave).contains(izinNew) && Arrays.asList(leave).contains(izinOld)){
                                                    flag = 0;
                                                }else if(izinOld.equals("10") ||
                                                        izinOld.equals("40") ||
                                                        izinOld.equals("50") ||
                                                        izinOld.equals("70") ||
                                                        izinOld.equals("80") ||
                                                        izinOld.equals("90") ||
                                                        izinOld.equals("110") ||
                                                        izinOld.equals("120")){
                                                    flag = 0;
                                                }
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                    // One addPermit call per day, each with its own request and
                                    // result dialog. A 3-day range sends three requests and can
                                    // show three messages.
                                    if(flag==1) {
                                        for (int i = 0; i < dayCount; i++) {
                                            DateTime nextDate = start.withFieldAdded(DurationFieldType.days(), i);
                                            JSONObject item = new JSONObject();
                                            try {
                                                item.put("account_id", account_id);

                                                Employee employee = (Employee) spinnerEmp.getSelectedItem();

                                                item.put("pegawai_id", employee.getPegawai_id());
                                                item.put("pin", employee.getEmp_pin());
                                                // izin_urutan, izin_status, ket_status and action
                                                // are fixed values, the same for every day and every
                                                // type.
                                                item.put("izin_urutan", "0");

                                                item.put("izin_jenis_name", spinnerIzin.getString("izin_jenis_name"));
                                                item.put("izin_tgl_pengajuan", UtilHelper.getDateTime());
                                                item.put("izin_tgl", dtf.print(nextDate));
                                                item.put("izin_jenis_id", spinnerIzin.getString("izin_jenis_id"));
                                                item.put("izin_catatan", add_permit_note.getText().toString());
                                                item.put("izin_status", 1);

                                                // The HH:mm text from the time spinners gets ":00"
                                                // appended, so "09:05" is sent as "09:05:00". Both
                                                // times are sent whatever the type, even when their
                                                // row is hidden.
                                                item.put("izin_tinggal_t1", time1.getText().toString()+":00");
                                                item.put("izin_tinggal_t2", time2.getText().toString()+":00");

                                                // cuti_n_id carries the selected normative leave
                                                // only while its row is visible, which the type
                                                // listener allows only for type 80. Otherwise it is
                                                // sent as "0".
                                                if(layout_leave_normative.getVisibility() == View.GONE || layout_leave_normative.getVisibility() == View.INVISIBLE) {
                                                    item.put("cuti_n_id", "0");
                                                }else{
                                                    item.put("cuti_n_id", spinnerCuti.getString("cuti_n_id"));
                                                }

                                                item.put("izin_ket_lain", add_other.getText().toString());
                                                item.put("izin_noscan_time", not_scan_time.getText().toString()+":00");
                                                item.put("kat_izin_id", spinnerIzinKat.getString("kat_izin_id"));
                                                item.put("ket_status", "");
                                                item.put("action", "1");

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                            addPermit(item);
                                        }
                                    } else {
                                        new MaterialDialog.Builder(PermitRevActivity.this)
                                                .content(R.string.failed_request_leave)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } else {

                                    // Same per-day payload as the conflict-free branch above. The
                                    // two builders must stay in step if a field is added or
                                    // renamed.
                                    for (int i = 0; i < dayCount; i++) {
                                        DateTime nextDate = start.withFieldAdded(DurationFieldType.days(), i);
                                        JSONObject item = new JSONObject();
                                        try {
                                            item.put("account_id", account_id);

                                            Employee employee = (Employee) spinnerEmp.getSelectedItem();

                                            item.put("pegawai_id", employee.getPegawai_id());
                                            item.put("pin", employee.getEmp_pin());
                                            item.put("izin_urutan", "0");

                                            item.put("izin_jenis_name", spinnerIzin.getString("izin_jenis_name"));
                                            item.put("izin_tgl_pengajuan", UtilHelper.getDateTime());
                                            item.put("izin_tgl", dtf.print(nextDate));
                                            item.put("izin_jenis_id", spinnerIzin.getString("izin_jenis_id"));
                                            item.put("izin_catatan", add_permit_note.getText().toString());

                                            item.put("izin_status", 1);
                                            item.put("izin_tinggal_t1", time1.getText().toString()+":00");
                                            item.put("izin_tinggal_t2", time2.getText().toString()+":00");

                                            if(layout_leave_normative.getVisibility() == View.GONE || layout_leave_normative.getVisibility() == View.INVISIBLE) {
                                                item.put("cuti_n_id", "0");
                                            }else{
                                                item.put("cuti_n_id", spinnerCuti.getString("cuti_n_id"));
                                            }

                                            item.put("izin_ket_lain", add_other.getText().toString());
                                            item.put("izin_noscan_time", not_scan_time.getText().toString()+":00");
                                            item.put("kat_izin_id", spinnerIzinKat.getString("kat_izin_id"));
                                            item.put("ket_status", "");
                                            item.put("action", "1");

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }

                                        addPermit(item);
                                    }
                                }

                            } catch (JSONException e1) {
                                // Any JSON failure while reading the response, a selection or the
                                // dates above ends here with the data-not-valid message, and no
                                // day is added.
                                new MaterialDialog.Builder(PermitRevActivity.this)
                                        .content(R.string.data_not_valid)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e1.printStackTrace();
                            }
                        } else {
                            // The retry calls check_izin again with the same data, so the conflict
                            // check repeats against the form's current selections.
                            try {
                                new MaterialDialog.Builder(PermitRevActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                check_izin(data);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                        // Runs for every outcome, including after the retry dialog is shown, so
                        // the progress dialog never stays open behind a message.
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Posts one day's permit to permit/add. On success it shows a message and appends an entry to
     * the locally stored action log. On failure it picks a message by the response code. A request
     * error offers a retry with the same payload.
     */
    public void addPermit(final JSONObject dataJSON){
        progressDialog.show();

        System.out.println("Data JSON Permit : "+dataJSON.toString());
        System.out.println("Data encode Permit : "+UtilHelper.encodeData(dataJSON.toString()));
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"permit/add")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            Log.i("Result", result);

                            final JSONObject objResult;
                            try {
                                objResult = new JSONObject(result);
                                if(objResult.getBoolean("success")) {
                                    new MaterialDialog.Builder(PermitRevActivity.this)
                                            .content(R.string.success_to_add_permit)
                                            .positiveText("Ok")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                    /****** Add Log Action ******/
                                    try {
                                        // The log lives in the same preferences file, as JSON
                                        // under "log_admin". With the "{}" default there is no
                                        // log_permit array, so getJSONArray throws and the entry
                                        // is skipped without affecting the success message.
                                        SharedPreferences sharedPref = getSharedPreferences("CompanyDetails", 0);
                                        SharedPreferences.Editor editor = sharedPref.edit();

                                        JSONObject dataLogAdmin = new JSONObject(sharedPref.getString("log_admin", "{}"));
                                        JSONObject dataUser = new JSONObject(UtilHelper.decodeData(sharedPref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                        JSONArray logPermit = dataLogAdmin.getJSONArray("log_permit");

                                        LogAdmin logAdmin = new LogAdmin();
                                        logAdmin.setType("Leave");
                                        logAdmin.setAdmin_name(dataUser.getString("name"));
                                        // The action text carries inline font tags that colour the
                                        // permit type name and the employee pin.
                                        logAdmin.setAction(PermitRevActivity.this.getString(R.string.add_leave_with_explanation) + " <font color='black'>" + dataJSON.getString("izin_jenis_name") + "</font> " + PermitRevActivity.this.getString(R.string.and_pin) + " <font color='blue'>" + dataJSON.getString("pin") + "</font>");
                                        logAdmin.setDatetime(UtilHelper.getDateTime());

                                        // Gson's toJson gives a string, so each log entry is
                                        // stored as a JSON string element inside log_permit, not
                                        // as a nested object. apply writes the preference
                                        // asynchronously.
                                        logPermit.put(new Gson().toJson(logAdmin));
                                        editor.putString("log_admin", dataLogAdmin.toString());
                                        editor.apply();
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                } else {
                                    // Code 1 and code 2 each have their own message. Any other
                                    // code, and a response that fails to parse, shows the generic
                                    // failure message.
                                    if (objResult.getInt("code") == 1) {
                                        new MaterialDialog.Builder(PermitRevActivity.this)
                                                .content(R.string.error_add_permit)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else if (objResult.getInt("code") == 2){
                                        new MaterialDialog.Builder(PermitRevActivity.this)
                                                .content(R.string.run_out_of_leave_quota)
                                                .positiveText("Ok")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(PermitRevActivity.this)
                                                .content(R.string.failed_to_add_permit)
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
                                new MaterialDialog.Builder(PermitRevActivity.this)
                                        .content(R.string.failed_to_add_permit)
                                        .positiveText("Ok")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                e1.printStackTrace();
                            }
                        } else {
                            e.printStackTrace();
                            // The retry resends the exact same payload, including its
                            // izin_tgl_pengajuan value, instead of rebuilding it from the form.
                            new MaterialDialog.Builder(PermitRevActivity.this)
                                    .content(R.string.connection_time_out)
                                    .positiveText(R.string.try_again)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            addPermit(dataJSON);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        // Saved so the filter handler can recolour item 0 to show whether a filter is active.
        this.menu = menu;
        return true;
    }

    /**
     * Every menu selection builds and shows a new filter dialog with freshly inflated spinners,
     * then returns the superclass result. The dialog result is applied later, in the confirm
     * callback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View myView = View.inflate(this, R.layout.dialog_filter, null);
        LinearLayout layout_dialog = (LinearLayout) myView.findViewById(R.id.layout_dialog);

        final Spinner spinnerJenisIzin = (Spinner) View.inflate(this, R.layout.spinner_my_custom, null);
        ArrayList<JSONObject> spinnerIzinArray = new ArrayList<>();
        final SpinnerIzinJenisAdapter filterJenisIzinAdapter = new SpinnerIzinJenisAdapter(this, R.layout.spinner_list_item, spinnerIzinArray);
        spinnerJenisIzin.setAdapter(filterJenisIzinAdapter);

        JSONArray data;

        try {
            data = new JSONArray(jns_izin);
            // An "All" entry with an empty id is put at position 0. Selecting it sends an empty
            // type id, which means no type filter, and jenisIzinIndex 0 maps back to it.
            JSONObject all = new JSONObject();
            all.put("izin_jenis_id", "");
            all.put("izin_jenis_name", "All");

            System.out.println("Data Jenis : " + data.toString());

            spinnerIzinArray.add(all);
            for (int i = 0; i < data.length(); i++) {
                spinnerIzinArray.add(data.getJSONObject(i));
            }

            filterJenisIzinAdapter.notifyDataSetChanged();

            if (data.length() != 0) {
                spinnerJenisIzin.setSelection(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final NiceSpinner spinnerPembagian1 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian1.setTextColor(Color.BLACK);
        spinnerPembagian1.setLinkTextColor(Color.BLACK);

        final NiceSpinner spinnerPembagian2 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian2.setTextColor(Color.BLACK);
        spinnerPembagian2.setLinkTextColor(Color.BLACK);

        final NiceSpinner spinnerPembagian3 = (NiceSpinner) View.inflate(this, R.layout.material_spinner_custom, null);
        spinnerPembagian3.setTextColor(Color.BLACK);
        spinnerPembagian3.setLinkTextColor(Color.BLACK);

        // textViewPembagian1 labels the permit type spinner. Labels 2 to 4 go with the three
        // division spinners, and each is replaced below by the setting's param_value title when
        // that setting exists.
        final TextView textViewPembagian1 = new TextView(this);
        textViewPembagian1.setText(R.string.permit_type);

        final TextView textViewPembagian2 = new TextView(this);
        textViewPembagian2.setText(R.string.classification1);

        final TextView textViewPembagian3 = new TextView(this);
        textViewPembagian3.setText(R.string.classification2);

        final TextView textViewPembagian4 = new TextView(this);
        textViewPembagian4.setText(R.string.classification3);

        try {
            JSONArray dataSettingArray = new JSONArray(dataSetting);
            JSONArray D1Array = new JSONArray(dataPembagian1);
            JSONArray D2Array = new JSONArray(dataPembagian2);
            JSONArray D3Array = new JSONArray(dataPembagian3);

            // Fills a division spinner only when the settings array has a row named
            // pembagianN_judul. Each list starts with "All" followed by the division names in
            // cached order, so index 0 always means no filter.
            for(int i = 0; i < dataSettingArray.length(); i++){
                ArrayList<String> listPembagian = new ArrayList<>();
                JSONObject object = dataSettingArray.getJSONObject(i);

                switch (object.getString("param_name")){
                    case "pembagian1_judul" :{
                        listPembagian.add("All");
                        for(int j = 0; j < D1Array.length(); j++){
                            listPembagian.add(D1Array.getJSONObject(j).getString("pembagian1_nama"));
                        }
                        textViewPembagian2.setText(object.getString("param_value"));
                        spinnerPembagian1.attachDataSource(listPembagian);
                        break;
                    }
                    case "pembagian2_judul" :{
                        listPembagian.add("All");
                        for (int j = 0; j < D2Array.length(); j++){
                            listPembagian.add(D2Array.getJSONObject(j).getString("pembagian2_nama"));
                        }

                        spinnerPembagian2.attachDataSource(listPembagian);
                        textViewPembagian3.setText(object.getString("param_value"));
                        break;
                    }
                    case "pembagian3_judul" : {
                        listPembagian.add("All");

                        for (int j = 0; j < D3Array.length(); j++){
                            listPembagian.add(D3Array.getJSONObject(j).getString("pembagian3_nama"));
                        }

                        spinnerPembagian3.attachDataSource(listPembagian);
                        textViewPembagian4.setText(object.getString("param_value"));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Restores the positions saved by the last confirm. They index the rebuilt lists, so they
        // point to the same entries only while the cached data is unchanged.
        spinnerJenisIzin.setSelection(jenisIzinIndex);
        spinnerPembagian1.setSelectedIndex(pembagian1Index);
        spinnerPembagian2.setSelectedIndex(pembagian2Index);
        spinnerPembagian3.setSelectedIndex(pembagian3Index);

        System.out.println(dataSetting);
        System.out.println(dataPembagian1);
        System.out.println(dataPembagian2);
        System.out.println(dataPembagian3);

        // The labels and spinners are added in pairs: type first, then divisions 1, 2 and 3.
        layout_dialog.addView(textViewPembagian1);
        layout_dialog.addView(spinnerJenisIzin);
        layout_dialog.addView(textViewPembagian2);
        layout_dialog.addView(spinnerPembagian1);
        layout_dialog.addView(textViewPembagian3);
        layout_dialog.addView(spinnerPembagian2);
        layout_dialog.addView(textViewPembagian4);
        layout_dialog.addView(spinnerPembagian3);

        new MaterialDialog.Builder(this)
                .title("Filter")
                .customView(myView, true)
                .positiveText("Ok")
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Starts from a fresh template each time, so an id chosen earlier does
                            // not persist once "All" is picked again.
                            dataFilter = getJSONArray();
                            String id_pembagian1 = "";
                            String id_pembagian2 = "";
                            String id_pembagian3 = "";

                            JSONObject item0 = dataFilter.getJSONObject(0);
                            JSONArray pembagian1 = new JSONArray(dataPembagian1);
                            // The spinner shows a name, so the id is found by matching that name
                            // in the cached list. "All" skips the search and leaves the value "".
                            // If two entries share a name, the later one's id wins.
                            if(!spinnerPembagian1.getText().toString().equals("All")) {
                                for (int i = 0; i < pembagian1.length(); i++) {
                                    JSONObject object = pembagian1.getJSONObject(i);
                                    if (object.getString("pembagian1_nama").equals(spinnerPembagian1.getText().toString())) {
                                        item0.put("value", String.valueOf(pembagian1.getJSONObject(i).getInt("pembagian1_id")));
                                        id_pembagian1 = String.valueOf(pembagian1.getJSONObject(i).getInt("pembagian1_id"));
                                    }
                                }
                            }
                            pembagian1Index = spinnerPembagian1.getSelectedIndex();

                            JSONObject item1 = dataFilter.getJSONObject(1);
                            JSONArray pembagian2 = new JSONArray(dataPembagian2);
                            if(!spinnerPembagian2.getText().toString().equals("All")) {
                                for(int i = 0; i < pembagian2.length(); i++){
                                    JSONObject object = pembagian2.getJSONObject(i);
                                    if(object.getString("pembagian2_nama").equals(spinnerPembagian2.getText().toString())){
                                        item1.put("value", String.valueOf(pembagian2.getJSONObject(i).getInt("pembagian2_id")));
                                        id_pembagian2 = String.valueOf(pembagian2.getJSONObject(i).getInt("pembagian2_id"));
                                    }
                                }
                            }
                            pembagian2Index = spinnerPembagian2.getSelectedIndex();

                            JSONObject item2 = dataFilter.getJSONObject(2);
                            JSONArray pembagian3 = new JSONArray(dataPembagian3);
                            if(!spinnerPembagian3.getText().toString().equals("All")) {
                                for(int i = 0; i < pembagian3.length(); i++){
                                    JSONObject object = pembagian3.getJSONObject(i);
                                    if (object.getString("pembagian3_nama").equals(spinnerPembagian3.getText().toString())) {
                                        item2.put("value", String.valueOf(pembagian3.getJSONObject(i).getInt("pembagian3_id")));
                                        id_pembagian3 = String.valueOf(pembagian3.getJSONObject(i).getInt("pembagian3_id"));
                                    }
                                }
                            }
                            pembagian3Index = spinnerPembagian3.getSelectedIndex();

                            JSONObject item3 = dataFilter.getJSONObject(3);
                            // The type id comes straight from the adapter item at the selected
                            // position. For "All" this is "".
                            item3.put("value", "" + filterJenisIzinAdapter.getItem(spinnerJenisIzin.getSelectedItemPosition()).getString("izin_jenis_id"));
                            String id_izin_jenis = "" + filterJenisIzinAdapter.getItem(spinnerJenisIzin.getSelectedItemPosition()).getString("izin_jenis_id");
                            jenisIzinIndex = spinnerJenisIzin.getSelectedItemPosition();

                            // These are the instances the pager currently holds. The positions
                            // depend on the order the fragments were added in setupViewPager: 0
                            // yesterday, 1 today, 2 tomorrow. The casts fail if that order changes.
                            Fragment todayFragment = (Fragment) adapter.instantiateItem(viewPager, 1);
                            Fragment yesterdayFragment = (Fragment) adapter.instantiateItem(viewPager, 0);
                            Fragment tomorrowFragment = (Fragment) adapter.instantiateItem(viewPager, 2);
                            ((TodayPermitFragment) todayFragment).generateFirstList(id_pembagian1, id_pembagian2, id_pembagian3, id_izin_jenis);
                            ((YesterdayPermitFragment) yesterdayFragment).generateFirstList(id_pembagian1, id_pembagian2, id_pembagian3, id_izin_jenis);
                            ((TomorrowPermitFragment) tomorrowFragment).generateFirstList(id_pembagian1, id_pembagian2, id_pembagian3, id_izin_jenis);

                            // The filter icon turns white when all four ids are empty and green
                            // when any filter is set.
                            if(id_pembagian1.equals("") && id_pembagian2.equals("") && id_pembagian3.equals("") && id_izin_jenis.equals("")){
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                            }else{
                                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the four filter slots in a fixed order: pembagian1_id, pembagian2_id, pembagian3_id,
     * then izin_jenis_id. Each starts with an empty value. The confirm handler reads them by index
     * 0 to 3, so this order must match.
     */
    private JSONArray getJSONArray(){
        JSONArray array = new JSONArray();

        try {
            JSONObject c1 = new JSONObject();
            c1.put("value","");
            c1.put("column","pembagian1_id");
            c1.put("type","list");
            array.put(c1);

            JSONObject c2 = new JSONObject();
            c2.put("value","");
            c2.put("column","pembagian2_id");
            c2.put("type","list");
            array.put(c2);

            JSONObject c3 = new JSONObject();
            c3.put("value","");
            c3.put("column","pembagian3_id");
            c3.put("type","list");
            array.put(c3);

            JSONObject c4 = new JSONObject();
            c4.put("value","");
            c4.put("column","izin_jenis_id");
            c4.put("type","list");
            array.put(c4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * A pager adapter over a fixed list of fragments made up front. getItem returns the same
     * stored instance for a position every time, not a new one.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles and fragments are stored in parallel lists, so index i of one always belongs to
         * index i of the other.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Opens a date picker set to today and writes the picked date into the given spinner as
     * yyyy-MM-dd. Cancelling clears the spinner's text, which later makes the date parse in
     * clickAddPermitRev fail.
     */
    void getDate(final NiceSpinner niceSpinner){
        Calendar now = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                niceSpinner.setText("");
            }
        });

        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth){
                // The picker's month is zero-based, like Calendar's, hence the increment. Month
                // index 2 on day 7 becomes "Y-03-07": each part under 10 gets a leading zero, and
                // the four branches cover every combination.
                monthOfYear++;
                if(monthOfYear<10 && dayOfMonth<10){
                    niceSpinner.setText(year + "-0" + monthOfYear + "-0" + dayOfMonth);
                } else if(monthOfYear<10){
                    niceSpinner.setText(year + "-0" + monthOfYear + "-" + dayOfMonth);
                } else if(dayOfMonth<10){
                    niceSpinner.setText(year + "-" + monthOfYear + "-0" + dayOfMonth);
                } else{
                    niceSpinner.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
                }
            }
        });

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens a time picker at the current time and writes the chosen time into the spinner as
     * HH:mm. The false flag only gives the picker a 12-hour face; hourOfDay still arrives as 0 to
     * 23. Seconds are ignored.
     */
    void getTime(final NiceSpinner niceSpinner){
        Calendar calendar = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        timePickerDialog.enableMinutes(true);

        timePickerDialog.setOnTimeSetListener(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
                // Each part under 10 gets a leading zero: 9:05 becomes "09:05" and 14:30 stays
                // "14:30".
                if(hourOfDay<10 && minute<10){
                    niceSpinner.setText( "0"+ hourOfDay + ":" + "0"+minute);
                } else if(hourOfDay<10){
                    niceSpinner.setText( "0"+ hourOfDay + ":" + minute);
                } else if(minute<10){
                    niceSpinner.setText( hourOfDay + ":" + "0"+minute);
                } else{
                    niceSpinner.setText( hourOfDay + ":" + minute);
                }
            }
        });

        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Required by DatePickerDialog.OnDateSetListener. Picked dates are handled by the listener set
     * in getDate.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Required by TimePickerDialog.OnTimeSetListener. Picked times are handled by the listener set
     * in getTime.
     */
    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {

    }

    /**
     * Toggles the guide overlay. The interpolator is chosen from the state before the toggle:
     * linear-out-slow-in when opening, bounce when closing. After the toggle, a hidden guide
     * re-enables the main layout and hides the dimming layer and second guide button. A shown
     * guide disables the main layout and shows both.
     */
    public void showBallon(){
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ?
                        new LinearOutSlowInInterpolator() :
                        new BounceInterpolator());

        // beginDelayedTransition must be called before the visibility changes, so that those
        // changes are captured and animated.
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

        if(layout_guide.getVisibility() == View.INVISIBLE) {
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);

            fb_guide_second.setVisibility(View.GONE);
        }else{
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);

            fb_guide_second.setVisibility(View.VISIBLE);
        }
    }

}
