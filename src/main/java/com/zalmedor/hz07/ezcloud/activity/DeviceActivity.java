/*
 * Shows a paged, searchable list of the account's devices fetched from the server, lets the user
 * register a new device through a dialog, and toggles an in-screen guide overlay. onCreate builds
 * the views and reads the stored company, user, timezone and guide data, then generateList
 * requests the first page; scrolling near the end calls generateLoadMore for the next page, and
 * both append Device rows to listDevice, which the adapter displays. Each request sends a JSON
 * body passed through UtilHelper.encodeData and posted with Ion, and its callback updates the list
 * and the loading views. A generation counter shared by the two list requests drops replies from a
 * list that has since been reloaded. The add dialog's view is inflated once and reused each time
 * the menu opens it.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.zalmedor.hz07.ezcloud.adapter.DeviceAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Device;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.CheckBox;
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

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener, but onDateSet has an empty body, so a picked date changes nothing
 * here.
 */
public class DeviceActivity extends AppCompatActivity  implements DatePickerDialog.OnDateSetListener{
    Toolbar myToolbar, mySearch;
    AlertDialog progressDialog;

    List<Device> listDevice;
    DeviceAdapter adapter;
    SwipeMenuRecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;

    EditText editSearch;
    FrameLayout layout_loading, start_loading, layout_no_data;

    /**
     * Paging state: start is the offset sent with the next list request and moves in steps of 10,
     * limit is the page size, and total is the row count the server last reported, which the
     * scroll listener uses to decide whether more pages exist.
     */
    Integer start = 0, limit = 10, total = 0;

    /**
     * Filter array built once by getJSONArray and sent unchanged with each list and load-more
     * request.
     */
    JSONArray dataFilter;
    /**
     * Filled from the stored company and user JSON before each request; account_id is set to 0
     * when that JSON fails to parse.
     */
    Integer account_id, user_id;

    /**
     * Decoded copies of the SharedPreferences entries read in initialize; each is parsed as JSON
     * again wherever it is needed.
     */
    String dataCompany, dataUser, dataSetting, dataTimezone, dataGuide;

    /**
     * True while a load-more request is in flight, so the scroll listener does not start a second
     * one; cleared by generateList and by the load-more callback.
     */
    Boolean isLoading = false;
    /**
     * Incremented by each generateList call; callbacks compare it with the value they captured and
     * return early once a newer list load has started, so a slow old reply cannot append rows to
     * the fresh list.
     */
    int listGeneration = 0;
    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    Integer visibleItemCount, totalItemCount;
    Integer pastVisiblesItems;

    /**
     * Inflated once in initialize and handed to each add dialog, so the cloud ID, name, spinners
     * and checkbox keep their last values between openings.
     */
    View dialog_add;
    EditText addCloudID, addName;
    NiceSpinner spinnerTimezone, spinnerShowroom;

    /**
     * Read by addDevice to send lock_device as 1 or 0.
     */
    CheckBox check_lock_device;

    /**
     * Views of the guide overlay that showBallon toggles.
     */
    private ViewGroup parent_layout;
    private LinearLayout layout_guide;
    private RelativeLayout layout_main;
    private FrameLayout layout_black;
    private ImageView fb_guide_second;
    /**
     * Loads the guide page for the current company and language in initialize.
     */
    private WebView content_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initialize creates the views, adapter and decoded settings that
        // initToolbar and generateList use, and generateList needs dataCompany, dataUser and
        // dataFilter already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        initialize();
        initFont();
        initToolbar();
        generateList();
    }

    private void initFont() {
        // Installs a ViewPump interceptor that applies Calligraphy's default font from assets and
        // honours the custom fontPath attribute, so views inflated through the wrapped context
        // pick up that font.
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
        // Wrapping the base context routes this activity's view inflation through ViewPump, which
        // is what lets the interceptor from initFont act.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void initialize() {
        listDevice = new ArrayList<>();
        // listDevice is handed to the adapter here and is afterwards only cleared and appended to,
        // never reassigned; each change is announced with notifyDataSetChanged.
        adapter = new DeviceAdapter(listDevice, null, this);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mySearch = (Toolbar) findViewById(R.id.my_search);
        rv = (SwipeMenuRecyclerView) findViewById(R.id.device_recycler);
        editSearch = (EditText) findViewById(R.id.editSearch);
        // One SpotsDialog instance serves as the progress indicator for add requests.
        progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveData);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads from the first page; its spinner is stopped in generateList's
        // callback through setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin, R.color.fbutton_color_sun_flower);

        // The add dialog's content is inflated without a parent, and its child views are looked up
        // once here.
        dialog_add = View.inflate(this, R.layout.dialog_device_add, null);
        addCloudID = dialog_add.findViewById(R.id.device_add_cloud_id);
        addName = dialog_add.findViewById(R.id.device_add_name);
        spinnerTimezone = dialog_add.findViewById(R.id.device_add_timezone);
        spinnerShowroom = dialog_add.findViewById(R.id.device_add_show);
        check_lock_device = dialog_add.findViewById(R.id.check_lock_device);

        layout_loading = (FrameLayout) findViewById(R.id.layout_loading);
        // start_loading covers a first-page load, layout_loading is the footer shown during
        // load-more, and layout_no_data appears when a first page is empty or unreadable.
        start_loading = (FrameLayout) findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) findViewById(R.id.layout_no_data);

        // All five keys fall back to the same default string when absent; the decoded result is
        // parsed as JSON later, and the try blocks below and in the request methods catch
        // JSONException when it does not parse.
        SharedPreferences settings = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(settings.getString("company",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(settings.getString("user",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(settings.getString("setting",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataTimezone = UtilHelper.decodeData(settings.getString("timezone",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataGuide = UtilHelper.decodeData(settings.getString("flag_menu",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // Showroom names are fixed in code, while timezone names come from the stored timezone
        // array, one per object's name field.
        List<String> dataset_timezone = new ArrayList<>();
        String[] showroom = new String[]{"Showroom", "Jakarta", "Semarang", "Yogyakarta", "Solo",
                "Surabaya", "Malang", "Denpasar", "Balikpapan"};
        LinkedList<String> dataset_showroom = new LinkedList<>(Arrays.asList(showroom));
        spinnerShowroom.attachDataSource(dataset_showroom);
        spinnerShowroom.setTextColor(Color.BLACK);
        spinnerShowroom.setLinkTextColor(Color.BLACK);

        // Any JSON error here leaves the timezone spinner without a data source; the exception is
        // only printed.
        try {
            JSONArray timezone = new JSONArray(dataTimezone);
            for (int i = 0; i < timezone.length(); i++) {
                dataset_timezone.add(timezone.getJSONObject(i).getString("name"));
            }
            spinnerTimezone.attachDataSource(dataset_timezone);
            spinnerTimezone.setTextColor(Color.BLACK);
            spinnerTimezone.setLinkTextColor(Color.BLACK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // dataFilter is built before initializeList and before the first generateList sends it.
        dataFilter = getJSONArray();

        initializeList();

        // Enter on the search field reloads the list from offset 0 with the field's text as the
        // search term; returning true consumes the key so it is not handled again.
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

        fb_guide_second = (ImageView) findViewById(R.id.fb_guide_second);
        parent_layout = (ViewGroup) findViewById(R.id.parent_layout);
        layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        layout_black = (FrameLayout) findViewById(R.id.layout_black);
        content_guide = (WebView) findViewById(R.id.content_guide);

        // The guide URL is the base URL plus guide/device/, then en for an English locale or id
        // for any other language, then the company's vkey; a device set to French, for example,
        // gets the id page.
        try {
            JSONObject jsonCompany = new JSONObject(dataCompany);
            if (Locale.getDefault().getLanguage().equals("en")) {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/device/en/" + jsonCompany.getString("vkey"));
            } else {
                content_guide.loadUrl(UtilHelper.getUrl() + "guide/device/id/" + jsonCompany.getString("vkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This button is made visible only while the guide is shown (showBallon sets it), so
        // clicking it hides the guide again.
        fb_guide_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBallon();
            }
        });

        // The guide opens automatically when the stored flag JSON has device equal to 1; a missing
        // key or bad JSON leaves it closed.
        try {
            JSONObject jsonGuide = new JSONObject(dataGuide);
            if (jsonGuide.getInt("device") == 1) {
                showBallon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initializeList() {
        // The adapter is wrapped twice so items both fade and scale in; setFirstOnly(false)
        // repeats the animation each time an item is bound, not only on its first appearance.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        alphaInAnimationAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        rv.setAdapter(scaleInAnimationAdapter);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load-more is considered only on downward scrolls.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // Example: 4 children visible from position 6 with 10 items loaded gives 4
                        // + 6 >= 10, and if the server reported a total of 23, another page is
                        // fetched with start moved from 0 to 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (listDevice.size() < total) {
                                // isLoading and the footer loader are set before the request, so
                                // scroll events during it are ignored.
                                isLoading = true;
                                layout_loading.setVisibility(View.VISIBLE);

                                // The offset step equals the page size of 10; generateLoadMore
                                // rolls it back by 10 when the request or its parsing fails.
                                start += 10;
                                System.out.println(String.valueOf(start));
                                generateLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    private void initToolbar() {
        // The up arrow is recoloured white, and both the home button and the navigation click lead
        // to onBackPressed.
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(upArrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.device);

        // Items of the search toolbar's menu are matched by order, not by id: the item with order
        // 0 reloads the list with the current search text.
        mySearch.inflateMenu(R.menu.search_menu);
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getOrder()) {
                    case 0:
                        generateList();
                        break;
                }
                return false;
            }
        });
    }

    void addDevice() {
        // The progress dialog is shown before validation, so the empty-cloud-ID warning's OK
        // button has to dismiss it too.
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject objCompany = new JSONObject(dataCompany);
            JSONArray arrayTimezone = new JSONArray(dataTimezone);
            JSONObject objUser = new JSONObject(dataUser);
            // timezone_id stays 0 when the spinner text matches no stored name; with duplicate
            // names the last match wins.
            Integer timezone_id = 0;
            for (int i = 0; i < arrayTimezone.length(); i++) {
                JSONObject jsonTimezone = arrayTimezone.getJSONObject(i);
                if (spinnerTimezone.getText().toString().equals(jsonTimezone.getString("name"))) {
                    timezone_id = jsonTimezone.getInt("timezone_id");
                }
            }
            user_id = objUser.getInt("user_id");
            account_id = objCompany.getInt("account_id");

            jsonObject.put("account_id", account_id);
            jsonObject.put("user_id", user_id);
            jsonObject.put("cloud_id", addCloudID.getText().toString());
            jsonObject.put("timezone_id", timezone_id);
            jsonObject.put("device_name", addName.getText().toString());
            // showroom_id is sent as 0; the showroom spinner's selection is not read here.
            jsonObject.put("showroom_id", 0);

            if (check_lock_device.isChecked()) {
                jsonObject.put("lock_device", 1);
            } else {
                jsonObject.put("lock_device", 0);
            }
        } catch (JSONException e) {
            // On a JSON error account_id is reset to 0, and the body holds only the fields put
            // before the failure.
            account_id = 0;
            e.printStackTrace();
        }

        // The cloud ID is the only field checked before sending, and the check uses the raw text,
        // so a value of only spaces passes.
        if (addCloudID.getText().toString().isEmpty()) {
            new MaterialDialog.Builder(this)
                    .content(R.string.please_fill_cloud_id)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            progressDialog.dismiss();
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // The body is the JSON text passed through UtilHelper.encodeData, and the reply is
            // read as a string.
            Ion.with(getApplicationContext())
                    .load(UtilHelper.getUrl_server() + "device/add")
                    .setTimeout(0)
                    .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                progressDialog.dismiss();
                                System.out.println(result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The reply's success flag picks the path; on failure its
                                    // numeric code selects the message: 1 invalid cloud ID, 0
                                    // device limit reached, 2 already registered, anything else a
                                    // generic failure.
                                    if (jsonObject.getBoolean("success")) {
                                        progressDialog.dismiss();
                                        new MaterialDialog.Builder(DeviceActivity.this)
                                                .content(R.string.success_add_device)
                                                .positiveText("OK")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    } else {
                                        progressDialog.dismiss();
                                        if (jsonObject.getInt("code") == 1) {
                                            new MaterialDialog.Builder(DeviceActivity.this)
                                                    .content(R.string.invalid_cloud_id)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        } else if (jsonObject.getInt("code") == 0) {
                                            new MaterialDialog.Builder(DeviceActivity.this)
                                                    .content(R.string.limit_device)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        } else if (jsonObject.getInt("code") == 2) {
                                            new MaterialDialog.Builder(DeviceActivity.this)
                                                    .content(R.string.device_already_registered)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        } else {
                                            new MaterialDialog.Builder(DeviceActivity.this)
                                                    .content(R.string.failed_to_add_device)
                                                    .positiveText("OK")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }
                                } catch (JSONException e1) {
                                    progressDialog.dismiss();
                                    e1.printStackTrace();
                                }
                                // Once a reply arrives, whether it reports success or failure or
                                // cannot be parsed, the list is reloaded from the first page.
                                generateList();
                            } else {
                                // A transport error shows a retry dialog whose retry button
                                // reloads the list; it does not resend the add request.
                                progressDialog.dismiss();
                                try {
                                    new MaterialDialog.Builder(DeviceActivity.this)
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
                                            }).show();
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Runs at the end of the callback whatever the outcome, so the
                            // progress dialog is closed on each path.
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    public void generateList() {
        // Clearing the list and notifying before sending makes the old rows disappear at once
        // while start_loading shows.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);

        listDevice.clear();
        adapter.notifyDataSetChanged();

        // Paging resets to the first page; total keeps its old value until a reply with rows
        // replaces it.
        start = 0;
        limit = 10;
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        // Taking a new generation invalidates any list or load-more reply still in flight.
        final int generation = ++listGeneration;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject objCompany = new JSONObject(dataCompany);
            JSONObject objUser = new JSONObject(dataUser);

            account_id = objCompany.getInt("account_id");
            user_id = objUser.getInt("user_id");

            jsonObject.put("account_id", account_id);
            jsonObject.put("user_id", user_id);
            jsonObject.put("filter", dataFilter);
            jsonObject.put("search", editSearch.getText().toString());
            jsonObject.put("start", start);
            jsonObject.put("limit", limit);

            // Both the plain and the encoded body go to the debug log.
            Log.d("Data JSON", jsonObject.toString());
            Log.d("Data encode", UtilHelper.encodeData(jsonObject.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "device/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A stale reply returns before touching any view, leaving the loader and
                        // refresh spinner to the newer request's callback.
                        if (generation != listGeneration) return;
                        if (e == null) {
                            Log.d("result", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONArray jsonArrayServer = jsonObject.getJSONArray("data_server");
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson gson = new Gson();
                                        // Each row is mapped to a Device by Gson from that row's
                                        // JSON text.
                                        Device mSession = gson.fromJson(jsonArray.getJSONObject(i).toString(), Device.class);

                                        // Every row takes server and port from the first
                                        // data_server entry; when data_server is empty a fixed
                                        // fallback host and port are used.
                                        if (jsonArrayServer.length() > 0) {
                                            mSession.setServer(jsonArrayServer.getJSONObject(0).getString("server"));
                                            mSession.setPort(jsonArrayServer.getJSONObject(0).getString("port"));
                                        } else {
                                            mSession.setServer("zalmedor.biz");
                                            mSession.setPort("8017");
                                        }

                                        listDevice.add(mSession);
                                    }
                                    // total is only updated when the page has rows; an empty first
                                    // page shows the no-data view instead.
                                    total = jsonObject.getInt("total");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // A reply that is not JSON or lacks data, data_server or total
                                // shows the no-data view.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        } else {
                            try {
                                new MaterialDialog.Builder(DeviceActivity.this)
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
                                        }).show();
                            } catch (Exception es) {
                                es.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                        // Runs for each non-stale outcome, so the first-load view and the
                        // pull-to-refresh spinner stop whether or not the request succeeded.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    void generateLoadMore() {
        layout_loading.setVisibility(View.VISIBLE);
        // Captures the current generation without incrementing it, so a generateList started while
        // this request runs causes its reply to be dropped; generateList has already reset
        // isLoading in that case.
        final int generation = listGeneration;

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject objCompany = new JSONObject(dataCompany);
            JSONObject objUser = new JSONObject(dataUser);

            account_id = objCompany.getInt("account_id");
            user_id = objUser.getInt("user_id");

            jsonObject.put("account_id", account_id);
            jsonObject.put("user_id", user_id);
            // start is the value already advanced by the scroll listener; the body carries the
            // same keys as generateList's.
            jsonObject.put("start", start);
            jsonObject.put("limit", limit);
            jsonObject.put("search", editSearch.getText().toString());
            jsonObject.put("filter", dataFilter);
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "device/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsonObject.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != listGeneration) return;
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONArray jsonArrayServer = jsonObject.getJSONArray("data_server");
                                // An empty page adds nothing and leaves total unchanged.
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson gson = new Gson();
                                        Device mSession = gson.fromJson(jsonArray.getJSONObject(i).toString(), Device.class);
                                        // The same server and port as the first page's rows.
                                        mSession.setServer(jsonArrayServer.length() > 0 ? jsonArrayServer.getJSONObject(0).getString("server") : "zalmedor.biz");
                                        mSession.setPort(jsonArrayServer.length() > 0 ? jsonArrayServer.getJSONObject(0).getString("port") : "8017");
                                        listDevice.add(mSession);
                                    }
                                    total = jsonObject.getInt("total");
                                    adapter.notifyDataSetChanged();
                                    layout_loading.setVisibility(View.GONE);
                                }
                            } catch (JSONException e1) {
                                // Rolling start back lets the same page be requested again on the
                                // next qualifying scroll.
                                start -= 10;
                                e1.printStackTrace();
                            }
                        } else {
                            // A failed transport also rolls the offset back by one page.
                            start -= 10;
                            e.printStackTrace();
                        }
                        // The footer loader is hidden and isLoading cleared on every outcome,
                        // including an empty page or a failed request.
                        layout_loading.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }

    private JSONArray getJSONArray() {
        // Builds a one-element filter on the timezone_id column of type list with an empty value;
        // a JSON error would leave the array empty.
        JSONArray jArray = new JSONArray();
        try {
            JSONObject jObj = new JSONObject();

            jObj.put("value", "");
            jObj.put("column", "timezone_id");
            jObj.put("type", "list");
            jArray.put(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the add dialog for whichever menu item is selected, reusing the shared dialog_add
        // view; Add calls addDevice and Cancel only dismisses.
        new MaterialDialog.Builder(this)
                .title(R.string.add_device)
                .customView(dialog_add, true)
                .positiveText(R.string.add)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        addDevice();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

        return super.onOptionsItemSelected(item);
    }

    public void CallTouchRV() {
        // Builds an ACTION_DOWN event at the list's top-left corner (0, 0) with no meta state, its
        // event time 100 ms after its down time, and dispatches it straight to the recycler view
        // as if it were touched there.
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0);
        rv.dispatchTouchEvent(motionEvent);
    }

    public void showBallon() {
        // The interpolator follows the state before the toggle: LinearOutSlowIn when the guide is
        // about to appear, Bounce when it is about to hide.
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(layout_guide.getVisibility() == View.INVISIBLE
                        ? new LinearOutSlowInInterpolator()
                        : new BounceInterpolator());
        TransitionManager.beginDelayedTransition(parent_layout, set);
        // Only INVISIBLE flips to VISIBLE; any other state, including GONE, becomes INVISIBLE.
        layout_guide.setVisibility(layout_guide.getVisibility() == View.INVISIBLE
                ? View.VISIBLE : View.INVISIBLE);

        // While the guide shows, the main layout is disabled, the dark overlay and close button
        // appear, and pull-to-refresh is turned off so a swipe cannot reload the list behind the
        // guide; hiding it reverses all four.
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
}
