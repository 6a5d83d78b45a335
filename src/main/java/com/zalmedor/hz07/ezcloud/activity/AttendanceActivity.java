/*
 * Shows a paged, searchable and filterable list of attendance records fetched from a server, with
 * a guide overlay and a per-record detail dialog holding a map and a photo. onCreate wires the
 * views and reads decoded JSON strings from shared preferences; generateList then fetches the
 * first page. Scrolling to the end calls generateLoadMore, which appends further pages using the
 * shared start, limit, total and isLoading fields. A generation counter, raised by every
 * generateList call, lets replies from superseded requests be dropped. The filter dialog rebuilds
 * a four-entry JSON filter array that every list request sends, and remembers its choices in index
 * fields so they reappear when it is reopened.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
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
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.AttendanceAdapter;
import com.zalmedor.hz07.ezcloud.adapter.SpinnerDeviceAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Attendance;
import com.zalmedor.hz07.ezcloud.object.Device;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed to DatePickerDialog.newInstance as its date listener, but the filter
 * dialog installs its own listener on the picker before showing it.
 */
public class AttendanceActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    /**
     * Views of the guide overlay; showBallon toggles them together with the main layout and the
     * refresh gesture.
     */
    private FrameLayout layout_black;
    private ImageView fb_guide_second;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private ViewGroup parent_layout;
    private WebView content_guide;

    FrameLayout layout_no_data;
    FrameLayout start_loading;
    FrameLayout layout_loading;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText editSearch;

    Toolbar myToolbar;
    Toolbar mySearch;

    AttendanceAdapter adapter;
    SwipeMenuRecyclerView rv;

    /**
     * The same list object is handed to the adapter, so it is cleared and appended in place and
     * never reassigned; notifyDataSetChanged then refreshes the rows.
     */
    List<Attendance> listAttendance;

    /**
     * Paging state: start is the offset sent to the server, limit the page size, and total the
     * record count from the last non-empty first-page reply. Before any reply total is 0, so the
     * scroll listener never loads more.
     */
    Integer start = 0;
    Integer limit = 10;
    Integer total = 0;
    /**
     * Filled by the scroll listener on each downward scroll and read only there.
     */
    Integer visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * Positions last confirmed in the filter dialog, restored when it reopens; position 0 is the
     * "All" entry in each list.
     */
    Integer cloud_id_index = 0;
    Integer log_tipe_index = 0;
    Integer verify_tipe_index = 0;

    Integer account_id;
    Integer user_id;

    /**
     * True while a load-more request is in flight, so one scroll cannot start a second page
     * request.
     */
    Boolean isLoading = false;
    /**
     * Raised by each generateList call; callbacks compare it with the value they captured and
     * return early when a newer list request has started.
     */
    int listGeneration = 0;

    /**
     * Decoded JSON text read from shared preferences in initialize and parsed again on each
     * request.
     */
    String dataDevice, dataCompany, dataUser, dataSetting, dataGuide;

    SpinnerDeviceAdapter spinnerDevAdapter;
    ArrayList<Device> spinnerDevArray;

    /**
     * Display text of the date chosen at the last OK in the filter dialog; stays empty until the
     * first OK, and then holds either a formatted date or "All".
     */
    String date_time_text = "";

    /**
     * Filter sent with every list request: four objects with value, column and type, always in the
     * order cloud_id, date_time, log_type, verify_type.
     */
    JSONArray dataFilter;
    private Menu menu;

    private GoogleMap gMap;
    /**
     * Inflated once in initialize and reused by every showDetail call.
     */
    View dialog_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, since initialize looks up its views with
        // findViewById.
        setContentView(R.layout.activity_attendance);

        // Order matters: initialize creates the adapter, reads the stored data and finds the
        // toolbars, which initToolbar and generateList both need.
        initialize();
        initFont();
        initToolbar();
        generateList();
    }

    /**
     * Sets the process-wide ViewPump configuration with a Calligraphy interceptor whose default
     * font is the asset path given here; it acts through the context wrapper installed in
     * attachBaseContext.
     */
    private void initFont()
    {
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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Creates the list and adapter, finds views, decodes the stored preference data, builds the
     * default filter, sets up the list and its listeners, loads the guide page, and inflates the
     * reusable detail view.
     */
    void initialize()
    {
        listAttendance = new ArrayList<>();
        adapter = new AttendanceAdapter(listAttendance, null, this);

        myToolbar = findViewById(R.id.my_toolbar);
        mySearch = findViewById(R.id.my_search);

        rv = findViewById(R.id.scan_recycler);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull to refresh restarts from the first page; generateList's reply callback turns the
        // refresh indicator off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);

        editSearch = findViewById(R.id.editSearch);

        layout_loading = findViewById(R.id.layout_loading);
        start_loading = findViewById(R.id.start_loading);
        layout_no_data = findViewById(R.id.layout_no_data);

        // Each stored value goes through UtilHelper.decodeData; when a key is missing the same
        // fixed default string is decoded instead. Parsing these strings as JSON happens later,
        // and failures there are caught and logged.
        SharedPreferences prefs = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(prefs.getString("company","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(prefs.getString("user","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(prefs.getString("setting","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataDevice = UtilHelper.decodeData(prefs.getString("device","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(prefs.getString("flag_menu","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // Every filter value starts empty, so the first request is sent unfiltered.
        dataFilter = getJSONArray();

        // Needs rv and adapter, both set above.
        initializeList();

        // Only the key-down event of Enter reruns the search from the first page and is consumed
        // by returning true; every other key event returns false and reaches the field as usual.
        editSearch.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    generateList();

                    return true;
                }
                return false;
            }
        });

        fb_guide_second = findViewById(R.id.fb_guide_second);
        parent_layout = findViewById(R.id.parent_layout);
        layout_guide = findViewById(R.id.layout_guide);
        layout_main = findViewById(R.id.layout_main);
        layout_black = findViewById(R.id.layout_black);
        content_guide = findViewById(R.id.content_guide);

        // The guide page depends on the device language: "en" gets the en path and every other
        // language the id path, each followed by the company's vkey. If dataCompany is not valid
        // JSON or has no vkey, the exception is logged and no page is loaded.
        try {
            JSONObject company_data = new JSONObject(dataCompany);
            if(Locale.getDefault().getLanguage().equals("en"))
            {
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/attendance/en/"+company_data.getString("vkey"));
            }else{
                content_guide.loadUrl(UtilHelper.getUrl()+"guide/attendance/id/"+company_data.getString("vkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        // A stored "attendance" flag of 1 opens the guide at start-up. A missing flag or
        // unreadable JSON throws JSONException, which is logged, and the guide stays in its layout
        // state.
        try {
            JSONObject data_guide = new JSONObject(dataGuide);
            int key = data_guide.getInt("attendance");
            if(key == 1)
            {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inflated with no parent so showDetail can place it into a new dialog each time.
        dialog_detail = View.inflate(this, R.layout.dialog_attendance_detail, null);
    }

    /**
     * Wraps the adapter in an alpha animation adapter and then a scale one; setFirstOnly(false)
     * lets rows animate every time they are bound, not only on first appearance.
     */
    private void initializeList() {
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        animationAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(animationAdapter);
        scaleAdapter.setFirstOnly(false);
        rv.setAdapter(scaleAdapter);
        final LinearLayoutManager llm = new LinearLayoutManager(this);

        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Upward scrolls (dy <= 0) and purely horizontal ones never trigger loading.
                if(dy > 0)
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // The last row is on screen when visible rows plus the first visible
                        // position reach the item count: with 10 rows loaded, 6 on screen and the
                        // first visible at position 4, 6 + 4 = 10 >= 10 triggers.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // More is requested only while fewer records are held than the server
                            // reported, e.g. 10 held and total 25.
                            if(listAttendance.size() < total)
                            {
                                isLoading = true;

                                layout_loading.setVisibility(View.VISIBLE);

                                // The offset moves by 10, the same as limit, before the request so
                                // generateLoadMore sends the next page. isLoading blocks further
                                // triggers until the page's reply comes back.
                                start = start + 10;
                                System.out.println(String.valueOf(start));
                                generateLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes myToolbar the action bar with a white title and a white back arrow, and gives the
     * separate mySearch toolbar its menu with a search item and a filter item.
     */
    private void initToolbar()
    {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        myToolbar.setTitleTextColor(Color.WHITE);

        // The SRC_ATOP color filter paints the arrow's visible pixels white while keeping its
        // shape.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        myToolbar.setNavigationIcon(drawable);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.attendance);

        // The menu is kept so the filter dialog's OK handler can swap the filter item's icon.
        mySearch.inflateMenu(R.menu.search_menu_filter);
        menu = mySearch.getMenu();
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are told apart by their order value, not by id: order 0 reruns the list
                // request and order 1 opens the filter dialog, so these numbers must match the
                // order values in the search_menu_filter resource. Every click returns false.
                switch (menuItem.getOrder())
                {
                    case 0:
                        generateList();
                        break;
                    case 1:

                        // The dialog's views are created anew on each opening and added to
                        // layout_dialog in code further down.
                        View view = View.inflate(AttendanceActivity.this, R.layout.dialog_filter, null);
                        LinearLayout layout_dialog = view.findViewById(R.id.layout_dialog);

                        final Spinner spinnerDevice = (Spinner) View.inflate(AttendanceActivity.this, R.layout.spinner_my_custom, null);

                        // A new device list and adapter are made for each opening; generateDevice
                        // puts an "All" entry first and then appends the devices when the server
                        // reply arrives.
                        spinnerDevArray = new ArrayList<>();
                        spinnerDevAdapter = new SpinnerDeviceAdapter(AttendanceActivity.this, R.layout.spinner_list_item, spinnerDevArray);
                        spinnerDevice.setAdapter(spinnerDevAdapter);
                        generateDevice();

                        final NiceSpinner spinnerLogType = (NiceSpinner) View.inflate(AttendanceActivity.this, R.layout.material_spinner_custom, null);
                        // Position 0 is the "All" entry; on OK any other position p is sent as p -
                        // 1, so the second entry (position 1) is sent as "0".
                        List<String> log_type = new LinkedList<>(Arrays.asList(
                                new String[]{getString(R.string.all), getString(R.string.scan_in),
                                        getString(R.string.scan_out), getString(R.string.break_in),
                                        getString(R.string.break_out)
                                }));
                        spinnerLogType.setTextColor(Color.BLACK);
                        spinnerLogType.setLinkTextColor(Color.BLACK);
                        spinnerLogType.attachDataSource(log_type);
                        final NiceSpinner spinnerVerifyType = (NiceSpinner) View.inflate(AttendanceActivity.this, R.layout.material_spinner_custom, null);
                        // On OK the position is sent unchanged, e.g. the card entry at position 3
                        // as "3", except "Scan GPS", which is sent as "9".
                        List<String> verify_type = new LinkedList<>(Arrays.asList(
                                new String[]{getString(R.string.all), getString(R.string.fingerprint),
                                        "Password", getString(R.string.card), getString(R.string.face),
                                        "Scan GPS"
                                }));
                        spinnerVerifyType.setTextColor(Color.BLACK);
                        spinnerVerifyType.setLinkTextColor(Color.BLACK);
                        spinnerVerifyType.attachDataSource(verify_type);

                        TextView label_device_name = new TextView(AttendanceActivity.this);
                        TextView label_date_time = new TextView(AttendanceActivity.this);
                        TextView label_scan_status = new TextView(AttendanceActivity.this);
                        TextView label_verify_status = new TextView(AttendanceActivity.this);

                        label_device_name.setText(R.string.device_name);

                        label_date_time.setText(R.string.date_time);

                        final EditText dateTimeText = new EditText(AttendanceActivity.this);

                        // The picker always opens on today's date, not on the previously chosen
                        // one.
                        Calendar now = Calendar.getInstance();

                        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                                AttendanceActivity.this,
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                        // The literal "All" marks "no date filter"; the OK handler compares
                        // against the same literal.
                        dateTimeText.setText("All");
                        dateTimeText.setTextSize(14);
                        // Not focusable, so a tap runs the click listener and opens the picker
                        // instead of a keyboard.
                        dateTimeText.setFocusable(false);
                        dateTimeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling the picker clears any chosen date back to "All".
                                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dateTimeText.setText("All");
                                    }
                                });
                                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, so 1 is added, and month and
                                        // day are zero-padded to two digits: monthOfYear 2 and
                                        // dayOfMonth 5 give year + "-03-05". The padded text is
                                        // then turned into display form by
                                        // UtilHelper.toDateString, and the OK handler turns it
                                        // back with fromDateString.
                                        if((monthOfYear + 1)<10 && dayOfMonth<10)
                                        {
                                            dateTimeText.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                            dateTimeText.setText(UtilHelper.toDateString(dateTimeText.getText().toString()));
                                        }else if((monthOfYear + 1)<10)
                                        {
                                            dateTimeText.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                                            dateTimeText.setText(UtilHelper.toDateString(dateTimeText.getText().toString()));
                                        }else if(dayOfMonth<10)
                                        {
                                            dateTimeText.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                            dateTimeText.setText(UtilHelper.toDateString(dateTimeText.getText().toString()));
                                        }else{
                                            dateTimeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                            dateTimeText.setText(UtilHelper.toDateString(dateTimeText.getText().toString()));
                                        }

                                    }
                                });

                                // The picker is shown through the platform fragment manager
                                // returned by getFragmentManager.
                                dpd.show(getFragmentManager(), "Datepickerdialog");
                            }
                        });

                        label_scan_status.setText(R.string.scan_status);

                        label_verify_status.setText(R.string.verify_status);

                        // Previous choices are restored before the views are added to the dialog
                        // layout; the device choice again once the device list has arrived.
                        if(cloud_id_index < spinnerDevice.getAdapter().getCount())
                            spinnerDevice.setSelection(cloud_id_index);
                        spinnerDevAdapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                if(cloud_id_index < spinnerDevice.getAdapter().getCount())
                                    spinnerDevice.setSelection(cloud_id_index);
                            }
                        });
                        // Before the first OK the field keeps its "All" text.
                        if(!date_time_text.equals(""))
                        {
                            dateTimeText.setText(date_time_text);
                        }
                        spinnerLogType.setSelectedIndex(log_tipe_index);
                        spinnerVerifyType.setSelectedIndex(verify_tipe_index);

                        layout_dialog.addView(label_device_name);
                        layout_dialog.addView(spinnerDevice);
                        layout_dialog.addView(label_date_time);
                        layout_dialog.addView(dateTimeText);
                        layout_dialog.addView(label_scan_status);
                        layout_dialog.addView(spinnerLogType);
                        layout_dialog.addView(label_verify_status);
                        layout_dialog.addView(spinnerVerifyType);

                        // The filter dialog: OK rebuilds the filter from the current choices and
                        // reloads the list; Cancel only closes it, leaving the filter and the
                        // remembered positions as they were.
                        new MaterialDialog.Builder(AttendanceActivity.this)
                                .title("Filter")
                                .customView(view, true)
                                .positiveText("OK")
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            // Rebuilt from scratch with the same four columns and
                                            // types, in the same order, as getJSONArray.
                                            dataFilter = new JSONArray();

                                            JSONObject filter = new JSONObject();
                                            // The "All" device entry carries an empty cloud_id, so
                                            // selecting it sends an empty value.
                                            filter.put("value", ((Device)spinnerDevice.getSelectedItem()).getCloud_id());
                                            filter.put("column", "cloud_id");
                                            filter.put("type", "list");
                                            dataFilter.put(filter);

                                            filter = new JSONObject();
                                            // The displayed date is converted back to the request
                                            // format; "All" is sent as an empty value.
                                            if(!dateTimeText.getText().toString().equals("All"))
                                                filter.put("value", UtilHelper.fromDateString(dateTimeText.getText().toString()));
                                            else
                                                filter.put("value", "");
                                            filter.put("column", "date_time");
                                            filter.put("type", "date");
                                            dataFilter.put(filter);

                                            filter = new JSONObject();
                                            filter.put("value", "");
                                            // The value stays empty unless the shown text differs
                                            // from "All".
                                            if(!spinnerLogType.getText().toString().equals("All"))
                                                filter.put("value", ""+(spinnerLogType.getSelectedIndex()-1));
                                            filter.put("column", "log_type");
                                            filter.put("type", "list");
                                            dataFilter.put(filter);

                                            filter = new JSONObject();
                                            filter.put("value", "");
                                            if(!spinnerVerifyType.getText().toString().equals("All"))
                                            {
                                                if(!spinnerVerifyType.getText().toString().equals("Scan GPS"))
                                                {
                                                    filter.put("value", ""+spinnerVerifyType.getSelectedIndex());
                                                }else{
                                                    filter.put("value", "9");
                                                }
                                            }
                                            filter.put("column", "verify_type");
                                            filter.put("type", "list");
                                            dataFilter.put(filter);

                                            // Saved only after all four filter entries were built,
                                            // so a JSONException above leaves the previous
                                            // positions and the previous date text in place.
                                            cloud_id_index = spinnerDevice.getSelectedItemPosition();
                                            log_tipe_index = spinnerLogType.getSelectedIndex();
                                            verify_tipe_index = spinnerVerifyType.getSelectedIndex();
                                            date_time_text = dateTimeText.getText().toString();

                                            // Reloads from offset 0 with the new filter; the
                                            // generation check drops any reply still pending from
                                            // before.
                                            generateList();

                                            // The filter icon is white when all four choices are
                                            // at their defaults and green when any filter is
                                            // active; getItem(1) addresses the item by its
                                            // position in the menu.
                                            if(cloud_id_index == 0 && log_tipe_index == 0 && verify_tipe_index == 0 && date_time_text.equals("All"))
                                            {
                                                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                                            }else{
                                                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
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
                }

                return false;
            }
        });
    }

    /**
     * Resets paging, raises the generation, posts the encoded request to attlog/list and fills the
     * list from the reply, or offers a retry dialog when the request fails.
     */
    void generateList()
    {
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);

        // Old rows are removed at once, so the list stays empty until the reply arrives.
        listAttendance.clear();
        adapter.notifyDataSetChanged();

        start = 0;
        limit = 10;
        // Clearing isLoading here lets a new scroll trigger loading after a reset; a load-more
        // reply from before the reset is dropped by its generation check.
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        final int generation = ++listGeneration;

        JSONObject data_content = new JSONObject();

        try {
            JSONObject company_data = new JSONObject(dataCompany);
            JSONObject user_data = new JSONObject(dataUser);
            // Account and user ids are read again from the stored JSON on each request. If parsing
            // fails, account_id becomes 0 and the request is still sent with whatever keys were
            // put before the failure.
            account_id = company_data.getInt("account_id");
            user_id = user_data.getInt("user_id");
            data_content.put("account_id", account_id);
            data_content.put("user_id", user_id);
            data_content.put("start", start);
            data_content.put("limit", limit);
            data_content.put("search", editSearch.getText().toString());
            data_content.put("filter", dataFilter);
            System.out.println("Data JSON : "+data_content.toString());
            System.out.println("Data encode : "+ UtilHelper.encodeData(data_content.toString()));

        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        // Unlike generateLoadMore and generateDevice, this request sets no timeout, so Ion's
        // default applies.
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"attlog/list")
                .setStringBody(UtilHelper.encodeData(data_content.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only the reply to the latest generateList call touches the list or the
                        // loading views.
                        if (generation != listGeneration) return;
                        if(e == null)
                        {
                            try {
                                System.out.println(result);

                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray dataJSON = jsonObject.getJSONArray("data");

                                // total is only updated when the page has rows; an empty reply
                                // shows the no-data view and leaves total unchanged.
                                if(dataJSON.length() != 0)
                                {
                                    for(int i=0;i<dataJSON.length();i++)
                                    {
                                        // Each data object is mapped to an Attendance by Gson,
                                        // field by field.
                                        Attendance attendance = new Gson().fromJson(dataJSON.getJSONObject(i).toString(), Attendance.class);
                                        listAttendance.add(attendance);
                                    }
                                    total = jsonObject.getInt("total");
                                    adapter.notifyDataSetChanged();
                                }else{
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e1) {
                                // An unreadable reply, or one missing "data" or "total", shows the
                                // no-data view; rows added before the failure stay in the list.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        }else{
                            // A failed request offers "try again", which calls generateList and
                            // starts a new generation; any exception while building or showing
                            // this dialog is caught and logged.
                            try {
                                new MaterialDialog.Builder(AttendanceActivity.this)
                                        .content(R.string.timeout)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                generateList();
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                        // Runs for every reply that passes the generation check, so the first-load
                        // and refresh indicators are hidden on success and on failure alike.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Fetches the page at the current start, which the scroll listener has already advanced, and
     * appends it. It captures the current generation without raising it, so a later generateList
     * makes this reply stale.
     */
    void generateLoadMore()
    {
        layout_loading.setVisibility(View.VISIBLE);
        final int generation = listGeneration;

        JSONObject data_content = new JSONObject();

        try {
            JSONObject company_data = new JSONObject(dataCompany);
            JSONObject user_data = new JSONObject(dataUser);
            account_id = company_data.getInt("account_id");
            user_id = user_data.getInt("user_id");
            data_content.put("account_id", account_id);
            data_content.put("user_id", user_id);
            data_content.put("start", start);
            data_content.put("limit", limit);
            data_content.put("search", editSearch.getText().toString());
            data_content.put("filter", dataFilter);
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"attlog/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(data_content.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != listGeneration) return;
                        if(e == null)
                        {
                            try {
                                System.out.println(result);

                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray dataJSON = jsonObject.getJSONArray("data");

                                // An empty page adds nothing and leaves start advanced; total is
                                // not read from this reply.
                                if(dataJSON.length() != 0)
                                {
                                    for(int i=0;i<dataJSON.length();i++)
                                    {
                                        Attendance attendance = new Gson().fromJson(dataJSON.getJSONObject(i).toString(), Attendance.class);
                                        listAttendance.add(attendance);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // On an unreadable reply or a failed request start is moved back
                                // by 10, so the next trigger asks for the same page again.
                                start = start - 10;
                                e1.printStackTrace();
                            }
                        }else{
                            start = start - 10;
                            e.printStackTrace();
                        }
                        // Reached by every reply that passes the generation check, so the scroll
                        // listener can trigger again; for a stale reply generateList has already
                        // cleared the flag.
                        isLoading = false;
                        layout_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the default filter: the same four columns and types as the OK handler, with every
     * value empty.
     */
    private JSONArray getJSONArray()
    {
        JSONArray jsonArray = new JSONArray();

        try {

            JSONObject filter = new JSONObject();
            filter.put("value", "");
            filter.put("column", "cloud_id");
            filter.put("type", "list");
            jsonArray.put(filter);

            filter = new JSONObject();
            filter.put("value", "");
            filter.put("column", "date_time");
            filter.put("type", "date");
            jsonArray.put(filter);

            filter = new JSONObject();
            filter.put("value", "");
            filter.put("column", "log_type");
            filter.put("type", "list");
            jsonArray.put(filter);

            filter = new JSONObject();
            filter.put("value", "");
            filter.put("column", "verify_type");
            filter.put("type", "list");
            jsonArray.put(filter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Resets the shared device list to a single "All" entry with an empty cloud_id, posts the
     * account id to device/combobox and appends the returned devices. On a failed request or an
     * unreadable reply the list keeps only "All".
     */
    public void generateDevice()
    {
        spinnerDevArray.clear();
        Device dev = new Device();
        dev.setDevice_name("All");
        dev.setCloud_id("");
        spinnerDevArray.add(dev);

        JSONObject data_content = new JSONObject();

        try {
            JSONObject company_data = new JSONObject(dataCompany);
            JSONObject user_data = new JSONObject(dataUser);
            account_id = company_data.getInt("account_id");
            user_id = user_data.getInt("user_id");
            data_content.put("account_id", account_id);
            System.out.println("Data JSON Device "+data_content.toString());
            System.out.println("Data Encode Device "+UtilHelper.encodeData(data_content.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server()+"device/combobox")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(data_content.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if(e == null)
                        {
                            System.out.println(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray dataJSON = jsonObject.getJSONArray("data");

                                if(dataJSON.length() != 0)
                                {
                                    for(int i=0;i<dataJSON.length();i++)
                                    {
                                        Device device = new Gson().fromJson(dataJSON.getJSONObject(i).toString(), Device.class);
                                        spinnerDevArray.add(device);
                                    }
                                }

                                // Called even when the reply has no devices; the observer
                                // registered in the filter dialog then restores the remembered
                                // device position once it exists.
                                spinnerDevAdapter.notifyDataSetChanged();

                            }catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Toggles the guide overlay between visible and invisible with a fade. The interpolator is
     * chosen from the state before the toggle: showing uses LinearOutSlowIn, hiding uses Bounce.
     * While the guide shows, the main layout and pull to refresh are disabled and the dimming
     * layer and fb_guide_second appear; that button calls this method again to close the guide.
     */
    public void showBallon()
    {
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE
                        ? new LinearOutSlowInInterpolator()
                        : new BounceInterpolator());

        // The transition must begin before the visibility change so the change is animated.
        TransitionManager.beginDelayedTransition(parent_layout, set);
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE
                ? View.VISIBLE : View.INVISIBLE);

        if(layout_guide.getVisibility() == View.INVISIBLE)
        {
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);
            fb_guide_second.setVisibility(View.GONE);

            swipeRefreshLayout.setEnabled(true);

        }else{
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);
            fb_guide_second.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Fills the reused detail view with the record's note, map position and photo, and shows it in
     * a dialog; the location and note headers toggle their sections open and closed.
     */
    public void showDetail(final Attendance dataAttendance)
    {
        ImageView img_attendance = (ImageView) dialog_detail.findViewById(R.id.img_attendance);

        final ViewGroup transitionsContainer = (ViewGroup) dialog_detail.findViewById(R.id.dialog_detail);
        LinearLayout title_lokasi = (LinearLayout) dialog_detail.findViewById(R.id.title_lokasi);
        LinearLayout title_note = (LinearLayout) dialog_detail.findViewById(R.id.title_note);
        final FrameLayout location_map = (FrameLayout) dialog_detail.findViewById(R.id.location_map);

        final TextView txt_note = (TextView) dialog_detail.findViewById(R.id.txt_note);

        txt_note.setText(dataAttendance.getNote());

        // The map fragment is looked up in the activity's own fragment manager. In the ready
        // callback, clear removes the previous record's marker; latitude and longitude are parsed
        // with Double.parseDouble, so non-numeric text throws NumberFormatException there. Zoom 16
        // centres closely on the single marker.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;
                gMap.clear();
                LatLng loc = new LatLng(Double.parseDouble(dataAttendance.getLatitude()), Double.parseDouble(dataAttendance.getLongitude()));

                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc,16));
                gMap.addMarker(new MarkerOptions().position(loc));
                gMap.getUiSettings().setZoomControlsEnabled(true);
            }
        });

        loadImageOriFromUrl(dataAttendance.getPhoto(), img_attendance);

        // setOnClickListener replaces the listener from an earlier call, so each header keeps one
        // listener bound to the current record's views.
        title_lokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(transitionsContainer);

                if(location_map.getVisibility()==View.VISIBLE)
                {
                    location_map.setVisibility(View.GONE);
                }else{
                    location_map.setVisibility(View.VISIBLE);
                }
            }
        });

        title_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(transitionsContainer);

                if(txt_note.getVisibility()==View.VISIBLE)
                {
                    txt_note.setVisibility(View.GONE);
                }else{
                    txt_note.setVisibility(View.VISIBLE);
                }
            }
        });

        // A view can only have one parent, so the view is detached from the previous dialog's
        // container before it is given to the new dialog.
        if(dialog_detail.getParent() != null)
            ((ViewGroup) dialog_detail.getParent()).removeView(dialog_detail);

        new MaterialDialog.Builder(AttendanceActivity.this)
                .title("Detail")
                .customView(dialog_detail, true)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Loads the image at the image base URL plus "attlog/ori_" and the given code into img,
     * showing the default device icon while loading and when loading fails.
     */
    void loadImageOriFromUrl(String code, ImageView img)
    {
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrlImage()+"attlog/ori_"+code)
                .setTimeout(0)
                .withBitmap()
                .placeholder(R.drawable.ic_device_default)
                .error(R.drawable.ic_device_default)
                .intoImageView(img);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

    }
}
