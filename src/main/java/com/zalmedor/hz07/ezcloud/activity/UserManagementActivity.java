/*
 * Lists an account's users page by page from the server, lets an administrator search them and
 * filter them by status, and adds new users through a dialog that is kept and reused. onCreate
 * builds the views and reads the company, user, setting and division data cached in
 * SharedPreferences; generateList then fetches the first page. Scrolling to the end calls
 * generateLoadMore, which appends the next page. Both list calls share start, limit, total,
 * isLoading and listRequestId, so starting a fresh list makes any page request still in flight
 * stale. The add dialog's view, its three multi-select spinners and the device checkboxes are
 * built once in initialize and read by addUser, which reloads the list after the server answers.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.UserAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Device;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.zalmedor.hz07.ezcloud.object.User;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.CheckBox;
import com.thomashaertel.widget.MultiSpinner;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.tubb.smrv.SwipeMenuRecyclerView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list, filter and add-user state lives in instance fields, so the network callbacks, the
 * scroll listener and the menu handlers read and write the same values.
 */
public class UserManagementActivity extends AppCompatActivity {
    /**
     * Holds listUser itself, so changes made to listUser appear on screen only after
     * notifyDataSetChanged is called on this adapter.
     */
    UserAdapter adapter;
    Toolbar myToolbar;
    SwipeMenuRecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Both are set again from the cached company and user JSON before each request. List responses
     * compare every row against user_id so that the signed-in user is left out.
     */
    Integer account_id;
    Integer user_id;
    /**
     * Index into the filter dialog's status choices Active, Suspend and All. The default 2 means
     * All, which matches the empty status value that getJSONArray builds for the first request.
     */
    Integer statusIndex = 2;
    /**
     * Paging offset and page size sent with each list request. generateList resets them to 0 and
     * 10, and the scroll listener moves start forward by 10 for each extra page.
     */
    Integer start = 0;
    Integer limit = 10;
    /**
     * The first three are scratch values for the end-of-list check. total is the row count the
     * server reports, and it stops paging once listUser reaches it.
     */
    Integer pastVisiblesItems, visibleItemCount, totalItemCount, total = 0;
    Toolbar mySearch;
    /**
     * Menu of the search toolbar. The icon of item 1 is swapped to show whether a status filter is
     * active.
     */
    private Menu menu;
    EditText editSearch;
    FrameLayout start_loading;
    /**
     * Spinner dialog shown while an add-user request is pending. It is dismissed on every outcome
     * of that request.
     */
    AlertDialog progressDialog;
    FrameLayout layout_loading;
    EditText addUserNama, addUserEmail, addUserPassword, addUserConfirmPassword;
    /**
     * JSON text decoded from SharedPreferences in initialize. Each request parses these strings
     * again rather than keeping parsed objects.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide;
    /**
     * Filter list sent with every list request. It starts as the status-All filter and is replaced
     * as a whole when the filter dialog is confirmed.
     */
    JSONArray dataFilter;
    NiceSpinner spinnerPembagian1, spinnerPembagian2, spinnerPembagian3;

    /**
     * When checked, addUser assigns every loaded device. When unchecked, it assigns only the
     * devices whose boxes are ticked in choose_device.
     */
    AppCompatCheckBox check_all_device;
    /**
     * Holds one checkbox per device from generateDevice, in the same order as listDevice, so child
     * i and listDevice element i describe the same device.
     */
    private LinearLayout choose_device;
    /**
     * Shown when a list response has no other users to display or cannot be parsed, and hidden at
     * the start of each generateList.
     */
    FrameLayout layout_no_data;

    List<User> listUser;
    List<Device> listDevice;

    /**
     * True while a list or load-more request is outstanding; it keeps the scroll listener from
     * firing duplicate page requests.
     */
    Boolean isLoading = false;
    /**
     * Generation counter for list requests. generateList increments it, and each response checks
     * the value it captured, so answers from an older generation are dropped.
     */
    int listRequestId = 0;

    /**
     * Views of the help overlay. content_guide loads a web guide page, and layout_black dims the
     * main layout while the guide is shown.
     */
    private WebView content_guide;
    private ImageView fb_guide_second;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;

    /**
     * Inflated once and handed to each new add-user dialog, so typed text and selections persist
     * between openings until resetAddUserInput clears them.
     */
    View dialog_add;

    //MULTI SELECT
    private MultiSpinner pembagian1Spinner, pembagian2Spinner, pembagian3Spinner;
    private ArrayAdapter<String> pembagian1Adapter, pembagian2Adapter, pembagian3Adapter;
    private List<JSONObject> pembagian1Data = new ArrayList<>(), pembagian2Data = new ArrayList<>(), pembagian3Data = new ArrayList<>();
    /**
     * Rebuilt by each level's selection listener. addUser reads the id fields from these objects.
     */
    private JSONArray pembagian1DataSelected = new JSONArray(), pembagian2DataSelected = new JSONArray(), pembagian3DataSelected = new JSONArray();
    /**
     * Summary text views that show the selected names, or All when none is selected. Tapping one
     * opens its spinner.
     */
    private TextView text_pembagian1, text_pembagian2, text_pembagian3;
    private ViewGroup parent_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initialize must run before initToolbar and
        // generateList, because both use views and cached data that it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_management);
        initialize();
        initFont();
        initToolbar();
        generateList();
    }

    /**
     * Registers a Calligraphy interceptor with ViewPump that applies the default font asset to
     * views inflated through the wrapped context.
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
        // Wraps the base context so that layout inflation in this activity passes through ViewPump
        // and its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Finds the views, decodes the cached data, builds the add-user dialog's controls, fills the
     * division spinners from the settings, wires the list and search, and loads the guide page. It
     * also starts the device request and opens the guide on first use.
     */
    private void initialize() {
        myToolbar = findViewById(R.id.my_toolbar);
        // The list must exist before the adapter is built, because the adapter keeps this same
        // list object.
        listUser = new ArrayList<>();
        adapter = new UserAdapter(listUser, null, this);
        mySearch = findViewById(R.id.my_search);
        rv = findViewById(R.id.user_management_recycler);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads from offset 0 with the current search text and filter.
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
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);

        // Each value is stored encoded, and decodeData turns it back into JSON text. When a key is
        // absent, a fixed fallback string is decoded instead, and the parsing that follows may
        // then fail and be caught.
        SharedPreferences sharedPref = getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(sharedPref.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sharedPref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sharedPref.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sharedPref.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sharedPref.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sharedPref.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(sharedPref.getString("flag_menu", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // Inflated without a parent because MaterialDialog attaches it as a custom view each time
        // the add dialog is shown.
        dialog_add = View.inflate(this, R.layout.dialog_user_add, null);
        addUserNama = dialog_add.findViewById(R.id.user_add_name);
        addUserEmail = dialog_add.findViewById(R.id.user_add_email);
        addUserPassword = dialog_add.findViewById(R.id.user_add_password);
        addUserConfirmPassword = dialog_add.findViewById(R.id.user_add_confirm_password);

        // Must be created before generateDevice runs, because that method clears it and its
        // callback appends to it.
        listDevice = new ArrayList<>();
        choose_device = dialog_add.findViewById(R.id.choose_device);
        check_all_device = dialog_add.findViewById(R.id.check_all_device);
        // Aligns the device list with the box's initial state. The listener below only flips the
        // visibility, so this first alignment is what keeps the two in step.
        if (check_all_device.isChecked()) {
            choose_device.setVisibility(View.GONE);
        }

        // Toggles the current visibility instead of reading the new checked value. Each change
        // event therefore flips choose_device once.
        check_all_device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (choose_device.getVisibility() == View.VISIBLE) {
                    choose_device.setVisibility(View.GONE);
                } else {
                    choose_device.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts an asynchronous request. The checkboxes appear in choose_device only when the
        // response arrives, possibly after the dialog has been opened.
        generateDevice();

        // These locals are the title views pembagian_1 to pembagian_3, and they shadow the fields
        // of the same names. The JSON loop below writes level titles to these locals, while the
        // fields assigned next hold the selection summaries.
        TextView text_pembagian1 = dialog_add.findViewById(R.id.pembagian_1);
        TextView text_pembagian2 = dialog_add.findViewById(R.id.pembagian_2);
        TextView text_pembagian3 = dialog_add.findViewById(R.id.pembagian_3);

        // The adapters start empty and are filled from the cached division arrays in the settings
        // loop below.
        pembagian1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        pembagian2Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        pembagian3Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        pembagian1Spinner = dialog_add.findViewById(R.id.spinnerMulti1);
        pembagian2Spinner = dialog_add.findViewById(R.id.spinnerMulti2);
        pembagian3Spinner = dialog_add.findViewById(R.id.spinnerMult3);

        this.text_pembagian1 = dialog_add.findViewById(R.id.text_pembagian1);
        this.text_pembagian2 = dialog_add.findViewById(R.id.text_pembagian2);
        this.text_pembagian3 = dialog_add.findViewById(R.id.text_pembagian3);

        // The second argument is false, and each level gets its own listener that rebuilds that
        // level's selected array and summary text.
        pembagian1Spinner.setAdapter(pembagian1Adapter, false, onSelectedListener1);
        pembagian2Spinner.setAdapter(pembagian2Adapter, false, onSelectedListener2);
        pembagian3Spinner.setAdapter(pembagian3Adapter, false, onSelectedListener3);

        // The adapters are still empty at this point, so these arrays have length zero.
        // resetAddUserInput later sizes them from the filled adapters.
        boolean[] selectedItems1 = new boolean[pembagian1Adapter.getCount()];
        pembagian1Spinner.setSelected(selectedItems1);

        boolean[] selectedItems2 = new boolean[pembagian2Adapter.getCount()];
        pembagian2Spinner.setSelected(selectedItems2);

        boolean[] selectedItems3 = new boolean[pembagian3Adapter.getCount()];
        pembagian3Spinner.setSelected(selectedItems3);

        // The summary text acts as the tap target for its hidden spinner, opening the same picker.
        this.text_pembagian1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pembagian1Spinner.callOnClick();
            }
        });

        this.text_pembagian2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pembagian2Spinner.callOnClick();
            }
        });

        this.text_pembagian3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pembagian3Spinner.callOnClick();
            }
        });

        // All four arrays are parsed before the loop. If any cached value is not valid JSON, no
        // level is filled.
        try {
            JSONArray jsonArray = new JSONArray(dataSetting);
            JSONArray pembagian1 = new JSONArray(dataPembagian1);
            JSONArray pembagian2 = new JSONArray(dataPembagian2);
            JSONArray pembagian3 = new JSONArray(dataPembagian3);

            // Only settings whose param_name is one of the three *_judul keys have an effect. Each
            // such key fills its adapter and data list from the matching cached array and shows
            // param_value as that level's title.
            for (int i = 0; i < jsonArray.length(); i++) {
                List<String> data = new ArrayList<>();
                JSONObject object = jsonArray.getJSONObject(i);

                switch (object.getString("param_name")) {
                    case "pembagian1_judul":
                        data.add("All");
                        for (int j = 0; j < pembagian1.length(); j++) {
                            data.add(pembagian1.getJSONObject(j).getString("pembagian1_nama"));
                            pembagian1Adapter.add(pembagian1.getJSONObject(j).getString("pembagian1_nama"));
                            pembagian1Data.add(pembagian1.getJSONObject(j));
                        }
                        text_pembagian1.setText(object.getString("param_value"));
                        break;
                    case "pembagian2_judul":
                        data.add("All");
                        for (int j = 0; j < pembagian2.length(); j++) {
                            data.add(pembagian2.getJSONObject(j).getString("pembagian2_nama"));
                            pembagian2Adapter.add(pembagian2.getJSONObject(j).getString("pembagian2_nama"));
                            pembagian2Data.add(pembagian2.getJSONObject(j));
                        }
                        text_pembagian2.setText(object.getString("param_value"));
                        break;
                    case "pembagian3_judul":
                        data.add("All");
                        for (int j = 0; j < pembagian3.length(); j++) {
                            data.add(pembagian3.getJSONObject(j).getString("pembagian3_nama"));
                            pembagian3Adapter.add(pembagian3.getJSONObject(j).getString("pembagian3_nama"));
                            pembagian3Data.add(pembagian3.getJSONObject(j));
                        }
                        text_pembagian3.setText(object.getString("param_value"));
                        break;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        layout_loading = findViewById(R.id.layout_loading);
        start_loading = findViewById(R.id.start_loading);
        layout_no_data = findViewById(R.id.layout_no_data);

        // The first request filters status with an empty value, the same as choosing All in the
        // filter dialog.
        dataFilter = getJSONArray();
        initializeList();

        // Pressing Enter in the search box reloads the list from offset 0 using the typed text.
        // Only the key-down event is consumed.
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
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

        // Picks the English guide path when the default locale's language is en and the id path
        // otherwise, adding the company's vkey.
        try {
            JSONObject jComp = new JSONObject(dataCompany);
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equals("en")) {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/manage_user/en/" + jComp.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/manage_user/id/" + jComp.getString("vkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This button toggles the guide overlay, so it closes the guide that is currently shown.
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBallon();
            }
        });

        // A user_management value of 1 in the cached flag_menu data opens the guide when the
        // screen starts. Any other value, or a missing key, leaves it closed.
        try {
            JSONObject jGuide = new JSONObject(dataGuide);
            int userManagement = jGuide.getInt("user_management");
            if (userManagement == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the user adapter in alpha and scale entry animations and attaches a scroll listener
     * that asks for the next page near the end of the list.
     */
    private void initializeList() {
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        // false makes rows animate on every bind, not only the first time each position appears.
        alphaInAnimationAdapter.setFirstOnly(false);

        ScaleInAnimationAdapter adapter_wrapper = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        adapter_wrapper.setFirstOnly(false);

        rv.setAdapter(adapter_wrapper);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                // Upward scrolls and layout passes with dy of zero never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    // Example: with 10 rows loaded, 6 visible and the first visible at position 4,
                    // 6 + 4 >= 10 holds. If total is 25, another page is requested. isLoading
                    // blocks repeat triggers until the callback clears it.
                    if (!isLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && listUser.size() < total) {
                        isLoading = true;
                        layout_loading.setVisibility(View.VISIBLE);
                        // Advances by one page of 10 rows. The next request asks the server for
                        // rows starting at this offset.
                        start = start + 10;
                        Log.d("start", String.valueOf(start));
                        generateLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Sets up the action bar with a white title and a white back arrow that leads to
     * onBackPressed. It also inflates the search toolbar's menu with its reload and filter
     * actions.
     */
    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setTitleTextColor(Color.WHITE);
        // The back icon drawable is tinted white with SRC_ATOP before it is set as the navigation
        // icon.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(drawable);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.manage_user);

        mySearch.inflateMenu(R.menu.search_menu_filter);
        menu = mySearch.getMenu();
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatches on the item's order value from the menu resource. Order 0 reloads the
                // list and order 1 opens the status filter.
                switch (item.getOrder()) {
                    case 0:
                        generateList();
                        break;
                    case 1:
                        // The filter view is inflated fresh each time, so the spinner only
                        // reflects past choices through statusIndex.
                        View dialog = View.inflate(UserManagementActivity.this, R.layout.dialog_filter, null);
                        LinearLayout layout_dialog = dialog.findViewById(R.id.layout_dialog);

                        final NiceSpinner spinnerStatus = (NiceSpinner) View.inflate(UserManagementActivity.this, R.layout.material_spinner_custom, null);
                        // The positions here define statusIndex: 0 is Active, 1 is Suspend and 2
                        // is All.
                        List<String> dataStatus = new LinkedList<String>(Arrays.asList("Active", "Suspend", "All"));
                        spinnerStatus.attachDataSource(dataStatus);
                        spinnerStatus.setTextColor(Color.BLACK);
                        spinnerStatus.setLinkTextColor(Color.BLACK);

                        spinnerStatus.setSelectedIndex(statusIndex);

                        TextView text_status = new TextView(UserManagementActivity.this);
                        text_status.setText("Status");

                        layout_dialog.addView(text_status);
                        layout_dialog.addView(spinnerStatus);

                        new MaterialDialog.Builder(UserManagementActivity.this)
                                .title("Filter")
                                .customView(dialog, true)
                                .positiveText("Ok")
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            // A new array replaces the old filter, so exactly one
                                            // status entry is sent from now on.
                                            dataFilter = new JSONArray();

                                            JSONObject status = new JSONObject();
                                            // The server value is the position plus one, so Active
                                            // sends 1 and Suspend sends 2.
                                            status.put("value", spinnerStatus.getSelectedIndex() + 1);

                                            // All sends an empty value and shows the white icon.
                                            // Any real status shows the green icon to mark that a
                                            // filter is active.
                                            if (spinnerStatus.getSelectedIndex() == 2) {
                                                status.put("value", "");
                                                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_settings_white));
                                            } else {
                                                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_settings_green));
                                            }

                                            status.put("column", "status");
                                            status.put("type", "list");

                                            dataFilter.put(status);

                                            statusIndex = spinnerStatus.getSelectedIndex();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Reloads even if building the filter JSON failed, in
                                        // which case dataFilter may be the empty array created
                                        // above.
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
                        break;
                }
                // Returning false leaves the click unconsumed for other handlers.
                return false;
            }
        });
    }

    /**
     * Starts a new list generation: it resets paging, clears the shown rows and posts the first
     * page request. The callback replaces the list only if no newer generation has started in the
     * meantime.
     */
    public void generateList() {
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        // Any generateLoadMore callback that captured the previous value will now be ignored.
        final int requestId = ++listRequestId;
        // Keeps the scroll listener from starting a page request while this first page is pending.
        isLoading = true;
        layout_loading.setVisibility(View.GONE);
        // Rows are cleared before the request, so the list stays empty while loading and after a
        // failure.
        listUser.clear();
        adapter.notifyDataSetChanged();
        start = 0;
        limit = 10;

        JSONObject jsonRequested = new JSONObject();
        try {
            JSONObject comp = new JSONObject(dataCompany);
            JSONObject userClient = new JSONObject(dataUser);
            account_id = comp.getInt("account_id");
            user_id = userClient.getInt("user_id");
            jsonRequested.put("account_id", account_id);
            jsonRequested.put("user_id", user_id);
            jsonRequested.put("start", start);
            jsonRequested.put("limit", limit);
            jsonRequested.put("search", editSearch.getText().toString());
            jsonRequested.put("filter", dataFilter);
            Log.d("Data JSON : ", jsonRequested.toString());
            Log.d("Data encode : ", UtilHelper.encodeData(jsonRequested.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "user/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonRequested.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A stale answer exits without touching any view or isLoading. The newer
                        // request in flight will clear those itself when it completes.
                        if (requestId != listRequestId) {
                            return;
                        }
                        if (e == null) {
                            Log.d("result", result);
                            try {
                                JSONObject jResult = new JSONObject(result);
                                JSONArray jArray = jResult.getJSONArray("data");
                                if (jArray.length() != 0) {
                                    // x stays true while no row other than the signed-in user has
                                    // been added.
                                    Boolean x = true;
                                    for (int i = 0; i < jArray.length(); i++) {
                                        User user_obj = new Gson().fromJson(jArray.getJSONObject(i).toString(), User.class);
                                        if (!user_obj.getUser_id().equals(user_id)) {
                                            listUser.add(user_obj);
                                            x = false;
                                        }
                                    }
                                    // Example: the server returns one row and it is the current
                                    // user. Nothing is added, x stays true, and the no-data view
                                    // is shown. With two or more rows, the view stays hidden.
                                    if (x && jArray.length() == 1) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                    // Stored only when rows came back. The scroll listener
                                    // compares listUser's size against it.
                                    total = jResult.getInt("total");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        } else {
                            // A request error offers a retry dialog whose positive button starts a
                            // fresh generation.
                            try {
                                new MaterialDialog.Builder(UserManagementActivity.this)
                                        .content(R.string.connection_time_out)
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
                                e.printStackTrace();
                            } catch (Exception e1) {
                                new MaterialDialog.Builder(UserManagementActivity.this)
                                        .content(R.string.connection_time_out)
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
                                e1.printStackTrace();
                            }
                        }
                        // Runs for every current-generation answer, success or failure, so the
                        // spinner, the refresh indicator and the paging lock are always released.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                    }
                });
    }

    /**
     * Fetches the page at the current start offset and appends it to listUser. It does not
     * increment listRequestId, so it joins the current generation, and a generateList started
     * meanwhile makes its answer stale.
     */
    void generateLoadMore() {
        final int requestId = listRequestId;
        layout_loading.setVisibility(View.VISIBLE);
        JSONObject jsonRequested = new JSONObject();
        try {
            JSONObject comp = new JSONObject(dataCompany);
            JSONObject userClient = new JSONObject(dataUser);
            account_id = comp.getInt("account_id");
            user_id = userClient.getInt("user_id");
            jsonRequested.put("account_id", account_id);
            jsonRequested.put("user_id", user_id);
            jsonRequested.put("start", start);
            jsonRequested.put("limit", limit);
            jsonRequested.put("search", editSearch.getText().toString());
            jsonRequested.put("filter", dataFilter);
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "user/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonRequested.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (requestId != listRequestId) {
                            return;
                        }
                        // Appends rows except the signed-in user. An empty page leaves the list
                        // unchanged, and errors are only logged.
                        if (e == null) {
                            Log.d("result", result);
                            try {
                                JSONObject jArray = new JSONObject(result);
                                JSONArray array = jArray.getJSONArray("data");
                                if (array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        User user_obj = new Gson().fromJson(array.getJSONObject(i).toString(), User.class);
                                        if (!Objects.equals(user_obj.getUser_id(), user_id)) {
                                            listUser.add(user_obj);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    layout_loading.setVisibility(View.GONE);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            e.printStackTrace();
                        }

                        // Always releases the paging lock for a current-generation answer, so the
                        // scroll listener can request again.
                        layout_loading.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
    }

    /**
     * Builds the add-user request from the dialog: name, email, comma-joined division ids and
     * comma-joined device cloud ids. It then posts it and reports the result in a dialog.
     */
    void addUser() {
        JSONObject jOBJ = new JSONObject();
        try {
            JSONObject comp = new JSONObject(dataCompany);
            account_id = comp.getInt("account_id");
            jOBJ.put("account_id", account_id);
            jOBJ.put("name", addUserNama.getText().toString());
            jOBJ.put("email", addUserEmail.getText().toString());
            String[] pembagian1 = text_pembagian1.getText().toString().split(", ");
            String[] pembagian2 = text_pembagian2.getText().toString().split(", ");
            String[] pembagian3 = text_pembagian3.getText().toString().split(", ");

            // Example: selected level-1 objects with ids 3 and 7 build "3,7,", and the step below
            // cuts the last character to give "3,7".
            String pembagian1Selected = "", pembagian2Selected = "", pembagian3Selected = "";
            for (int i = 0; i < pembagian1DataSelected.length(); i++) {
                pembagian1Selected += pembagian1DataSelected.getJSONObject(i).getString("pembagian1_id") + ",";
            }
            for (int i = 0; i < pembagian2DataSelected.length(); i++) {
                pembagian2Selected += pembagian2DataSelected.getJSONObject(i).getString("pembagian2_id") + ",";
            }
            for (int i = 0; i < pembagian3DataSelected.length(); i++) {
                pembagian3Selected += pembagian3DataSelected.getJSONObject(i).getString("pembagian3_id") + ",";
            }
            // An empty string fails both tests and stays empty, so "" is sent when nothing is
            // selected at a level.
            if (!pembagian1Selected.isEmpty() || !pembagian1Selected.equals("")) {
                pembagian1Selected = pembagian1Selected.substring(0, pembagian1Selected.length() - 1).trim();
            }
            if (!pembagian2Selected.isEmpty() || !pembagian2Selected.equals("")) {
                pembagian2Selected = pembagian2Selected.substring(0, pembagian2Selected.length() - 1).trim();
            }
            if (!pembagian3Selected.isEmpty() || !pembagian3Selected.equals("")) {
                pembagian3Selected = pembagian3Selected.substring(0, pembagian3Selected.length() - 1).trim();
            }

            jOBJ.put("pembagian1", pembagian1Selected);
            jOBJ.put("pembagian2", pembagian2Selected);
            jOBJ.put("pembagian3", pembagian3Selected);
            String user_device = "";
            // With all devices checked, every cloud id in listDevice is joined, each followed by a
            // comma.
            if (check_all_device.isChecked()) {
                for (int i = 0; i < listDevice.size(); i++) {
                    if (i == listDevice.size()) {
                        user_device += listDevice.get(i).getCloud_id();
                    } else {
                        user_device += listDevice.get(i).getCloud_id() + ",";
                    }
                }
                jOBJ.put("user_device", user_device);
            } else {
                user_device = "";
                // Child i of choose_device maps to listDevice element i, because generateDevice
                // adds the checkbox and the device together in the same order.
                for (int i = 0; i < choose_device.getChildCount(); i++) {
                    if (((CheckBox) choose_device.getChildAt(i)).isChecked()) {
                        if (i == listDevice.size()) {
                            user_device += listDevice.get(i).getCloud_id();
                        } else {
                            user_device += listDevice.get(i).getCloud_id() + ",";
                        }
                    }
                }
                jOBJ.put("user_device", user_device);
            }
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        // Shown before the request. Every callback path ends by dismissing it.
        progressDialog.show();
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "user/add")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jOBJ.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            progressDialog.dismiss();
                            Log.d("result", result);
                            try {
                                JSONObject object = new JSONObject(result);
                                // A success flag of true resets the form, confirms to the user and
                                // appends an entry to the locally stored admin log.
                                if (object.getBoolean("success")) {
                                    resetAddUserInput();
                                    progressDialog.dismiss();

                                    new MaterialDialog.Builder(UserManagementActivity.this)
                                            .content(R.string.success_add_user)
                                            .positiveText("OK")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                    try {
                                        SharedPreferences sharedPref = getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();

                                        // If log_admin is absent, the default {} has no log_user
                                        // array. getJSONArray then throws, and the catch below
                                        // skips the log entry.
                                        JSONObject jLog = new JSONObject(sharedPref.getString("log_admin", "{}"));
                                        JSONObject jUser = new JSONObject(UtilHelper.decodeData(sharedPref.getString("user",
                                                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT")));
                                        JSONArray logUserArray = jLog.getJSONArray("log_user");
                                        LogAdmin logAdmin = new LogAdmin();
                                        logAdmin.setType("User");
                                        logAdmin.setAdmin_name(jUser.getString("name"));
                                        // The action text embeds the new user's name in an HTML
                                        // font tag.
                                        logAdmin.setAction(getString(R.string.add_data_user) + " <font color='black'>" + jOBJ.getString("name") + "</font>");
                                        logAdmin.setDatetime(UtilHelper.getDateTime());
                                        // The entry is stored as a JSON string element, not as a
                                        // nested object.
                                        logUserArray.put(new Gson().toJson(logAdmin));

                                        // Only the mutated log JSON is written back. apply saves
                                        // it without blocking the UI thread.
                                        editor.putString("log_admin", jLog.toString());
                                        editor.apply();
                                    } catch (JSONException ee) {
                                        ee.printStackTrace();
                                    }
                                } else {
                                    progressDialog.dismiss();

                                    // Failure code 0 shows the user-limit message and 1 shows the
                                    // email-taken message. Any other code shows the generic
                                    // failure.
                                    if (object.getInt("code") == 0) {
                                        new MaterialDialog.Builder(UserManagementActivity.this)
                                                .content(R.string.limit_user)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else if (object.getInt("code") == 1) {
                                        new MaterialDialog.Builder(UserManagementActivity.this)
                                                .content(R.string.email_has_taken)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new MaterialDialog.Builder(UserManagementActivity.this)
                                                .content(R.string.failed_add_user)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            } catch (JSONException ee) {
                                new MaterialDialog.Builder(UserManagementActivity.this)
                                        .content(R.string.failed_add_user)
                                        .positiveText("OK")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                progressDialog.dismiss();
                                ee.printStackTrace();
                            }
                            // Any server answer, whether parsed or not, reloads the list. A
                            // request error shows a failure dialog without reloading.
                            generateList();
                        } else {
                            new MaterialDialog.Builder(UserManagementActivity.this)
                                    .content(R.string.failed_add_user)
                                    .positiveText("OK")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Clears the name and email, resets the division selections and summaries to All, and checks
     * the all-devices box.
     */
    private void resetAddUserInput() {
        addUserNama.setText("");
        addUserEmail.setText("");
        text_pembagian1.setText("All");
        text_pembagian2.setText("All");
        text_pembagian3.setText("All");
        pembagian1DataSelected = new JSONArray();
        pembagian2DataSelected = new JSONArray();
        pembagian3DataSelected = new JSONArray();
        // The adapters are filled by now, so these arrays match their item counts with every flag
        // false.
        pembagian1Spinner.setSelected(new boolean[pembagian1Adapter.getCount()]);
        pembagian2Spinner.setSelected(new boolean[pembagian2Adapter.getCount()]);
        pembagian3Spinner.setSelected(new boolean[pembagian3Adapter.getCount()]);
        // This fires the toggle listener only if the box was unchecked. In that case it hides
        // choose_device again.
        check_all_device.setChecked(true);
    }

    /**
     * Builds the default filter: a single status entry with an empty value, meaning All.
     */
    private JSONArray getJSONArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject status = new JSONObject();
            status.put("value", "");
            status.put("column", "status");
            status.put("type", "list");

            jsonArray.put(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the action-bar menu. Returning true shows it.
        getMenuInflater().inflate(R.menu.add_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the add-user dialog for whichever action-bar item is selected, because no item id
        // is checked. The positive button calls addUser.
        new MaterialDialog.Builder(this)
                .title(R.string.add_new_user)
                .customView(dialog_add, true)
                .positiveText(R.string.add)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        addUser();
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
     * Sends one synthetic MotionEvent with action 0, which is ACTION_DOWN, at (0,0) to the
     * recycler. Its event time is 100 ms after its down time.
     */
    public void CallTouchRV() {
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, 0, 0, 0, 0);
        rv.dispatchTouchEvent(motionEvent);
    }

    /**
     * Toggles the guide overlay. Showing it disables the main layout and pull-to-refresh and
     * reveals the dim layer and close button; hiding it reverses each of these.
     */
    public void showBallon() {
        // The interpolator is chosen before the flip: LinearOutSlowIn when the overlay is about to
        // appear, Bounce when it is about to hide.
        final TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE ? new LinearOutSlowInInterpolator() : new BounceInterpolator());
        TransitionManager.beginDelayedTransition(parent_layout, set);
        // Only INVISIBLE turns into VISIBLE. Any other state, including GONE, becomes INVISIBLE.
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        if (layout_guide.getVisibility() == View.INVISIBLE) {
            layout_main.setEnabled(true);
            layout_black.setVisibility(View.GONE);
            fb_guide_second.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
        } else {
            layout_main.setEnabled(false);
            layout_black.setVisibility(View.VISIBLE);
            fb_guide_second.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Reloads the account's devices and builds one checkbox per device in choose_device. The
     * children and listDevice stay index-aligned for addUser.
     */
    public void generateDevice() {
        // Both containers are emptied together, so the checkboxes and listDevice start the reload
        // in step.
        choose_device.removeAllViews();
        listDevice.clear();

        JSONObject jOBJ = new JSONObject();
        try {
            JSONObject comp = new JSONObject(dataCompany);
            JSONObject userClient = new JSONObject(dataUser);
            account_id = comp.getInt("account_id");
            user_id = userClient.getInt("user_id");
            jOBJ.put("account_id", account_id);
            Log.d("Data JSON Device ", jOBJ.toString());
            Log.d("Data Encode Device ", UtilHelper.encodeData(jOBJ.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "device/combobox")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jOBJ.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A request error, an empty data array or a parse failure leaves both
                        // containers empty. Nothing is shown to the user.
                        if (e == null) {
                            Log.d("result", result);
                            try {
                                JSONObject jResult = new JSONObject(result);
                                JSONArray jData = jResult.getJSONArray("data");
                                if (jData.length() != 0) {
                                    for (int i = 0; i < jData.length(); i++) {
                                        Device cc = new Gson().fromJson(jData.getJSONObject(i).toString(), Device.class);

                                        // Each checkbox is inflated from chk_device and labelled
                                        // with the device name. It is added before its Device, so
                                        // child i matches listDevice element i.
                                        CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.chk_device, null);
                                        checkBox.setText(cc.getDevice_name());
                                        choose_device.addView(checkBox);
                                        listDevice.add(cc);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Runs when the level-1 picker closes. It rebuilds the selected objects and the summary text
     * from the flag array, whose index i refers to adapter item i and pembagian1Data element i.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener1 = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            StringBuilder stringBuilder = new StringBuilder();
            Integer numSelected = 0;
            // Replaced on each call, so deselected entries are dropped rather than left in the
            // array.
            pembagian1DataSelected = new JSONArray();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    numSelected++;
                    stringBuilder.append(pembagian1Adapter.getItem(i));
                    stringBuilder.append(", ");
                    pembagian1DataSelected.put(pembagian1Data.get(i));
                }
            }

            // With no flags set, the summary reads All and pembagian1DataSelected stays empty, so
            // addUser sends "" for this level.
            if (numSelected == 0) {
                text_pembagian1.setText("All");
            } else {
                // Example: selecting A and B builds "A, B, ". Removing the last two characters
                // leaves "A, B".
                text_pembagian1.setText(stringBuilder.substring(0, stringBuilder.length() - 2));
            }
            Log.d("Data Selected 1", new Gson().toJson(pembagian1DataSelected));
        }
    };

    /**
     * Level-2 version of the listener above. Its flags index pembagian2Adapter and pembagian2Data,
     * and it writes text_pembagian2.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener2 = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            StringBuilder stringBuilder = new StringBuilder();
            Integer numSelected = 0;
            // A fresh array per call keeps only the current picks for addUser's level-2 ids.
            pembagian2DataSelected = new JSONArray();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    numSelected++;
                    stringBuilder.append(pembagian2Adapter.getItem(i));
                    stringBuilder.append(", ");
                    pembagian2DataSelected.put(pembagian2Data.get(i));
                }
            }

            if (numSelected == 0) {
                text_pembagian2.setText("All");
            } else {
                // Drops the trailing comma and space added after the last selected name.
                text_pembagian2.setText(stringBuilder.substring(0, stringBuilder.length() - 2));
            }
            Log.d("Data Selected 2", new Gson().toJson(pembagian2DataSelected));
        }
    };

    /**
     * Level-3 version, which fills pembagian3DataSelected and text_pembagian3 from the spinner's
     * flag array.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener3 = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            StringBuilder stringBuilder = new StringBuilder();
            Integer numSelected = 0;
            // Rebuilt on every close of the picker, so it always mirrors the latest flags.
            pembagian3DataSelected = new JSONArray();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    numSelected++;
                    stringBuilder.append(pembagian3Adapter.getItem(i));
                    stringBuilder.append(", ");
                    pembagian3DataSelected.put(pembagian3Data.get(i));
                }
            }

            // No selection shows All, and addUser then sends an empty id list for level 3.
            if (numSelected == 0) {
                text_pembagian3.setText("All");
            } else {
                text_pembagian3.setText(stringBuilder.substring(0, stringBuilder.length() - 2));
            }
            Log.d("Data Selected 3", new Gson().toJson(pembagian3DataSelected));
        }
    };
}
