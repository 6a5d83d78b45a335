/*
 * Shows one page-by-page list of daily attendance rows for the date and three pembagian values
 * carried in the "dataJSON" intent extra. onCreate reads stored preferences, wires the views and
 * list, then generateFirstList requests the first 30 rows from get_sync_detail. Scrolling to the
 * bottom moves start forward by 30 and calls generateLoadMore, which appends the next page to the
 * same list. listGeneration counts first-list loads, and callbacks from an older load are dropped.
 * isLoading keeps page requests from overlapping, and total stops paging once the list holds that
 * many rows.
 */
package com.zalmedor.hz07.ezcloud.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.DailyReportAttendanceAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.DailyReportAttendance;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyAttendanceReadMoreActivity extends AppCompatActivity {

    /**
     * Never reassigned after initialize. generateFirstList clears it, and both callbacks append to
     * it before calling notifyDataSetChanged.
     */
    List<DailyReportAttendance> listAttendance;
    DailyReportAttendanceAdapter adapter;
    Toolbar myToolbar;
    RecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;
    FrameLayout layout_loading, layout_no_data, start_loading;

    /**
     * Each is a preference value passed through UtilHelper.decodeData. dataUser supplies the
     * user_id sent with every request.
     */
    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3, dataGuide;
    String android_id;
    String ez_id;
    /**
     * start is the row offset of the next request and limit is the page size. The scroll listener
     * compares total, the row count the server returns with the first page, against the list size.
     */
    Integer account_id, user_id, start = 0, limit = 30, total = 0, pembagian1Index = 0, pembagian2Index = 0, pembagian3Index = 0, jenisScanIndex = 0;
    Boolean isLoading = false;
    /**
     * Incremented only by generateFirstList. Each request callback compares its captured copy with
     * this value to tell whether a newer reload has replaced its list.
     */
    int listGeneration = 0;

    String order_key = "full_name",
            order_value = "asc",
            filter_quote_leave = "";

    /**
     * Written by the scroll listener on each downward scroll and only read there.
     */
    Integer visibleItemCount, totalItemCount, pastVisiblesItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attendance_read_more);
        // Runs before initToolbar and generateFirstList, because it finds the toolbar and loading
        // views and decodes dataUser, which both of them use.
        initialize();
        initFont();
        initToolbar();
        generateFirstList();
    }

    private void initFont() {
        // Sets a process-wide ViewPump configuration whose Calligraphy interceptor gives inflated
        // views the semi-bold default font unless the fontPath attribute overrides it.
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
        // Wraps the base context so that layout inflation for this activity goes through ViewPump
        // and its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initialize() {
        listAttendance = new ArrayList<>();
        // The list exists before the adapter is built from it, and the field keeps that same list
        // for the activity's life.
        adapter = new DailyReportAttendanceAdapter(listAttendance, this);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        rv = (RecyclerView) findViewById(R.id.employee_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh restarts from offset 0 through generateFirstList, which also
        // invalidates any page request still in flight.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin, R.color.fbutton_color_sun_flower);
        layout_loading = (FrameLayout) findViewById(R.id.layout_loading);
        start_loading = (FrameLayout) findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) findViewById(R.id.layout_no_data);

        // Each key falls back to the same default string when absent, and that string is decoded
        // like a stored value.
        SharedPreferences prefs = getSharedPreferences("CompanyDetails", MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(prefs.getString("company",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(prefs.getString("user",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(prefs.getString("setting",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(prefs.getString("pembagian1",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(prefs.getString("pembagian2",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(prefs.getString("pembagian3",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Runs last, because it needs rv and layout_loading, which are found above.
        initializeList();
    }

    private void initToolbar() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setTitleTextColor(Color.WHITE);

        Drawable myIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        myIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        myToolbar.setNavigationIcon(myIcon);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(getString(R.string.attendance));
    }

    private void initializeList() {
        // Rows are wrapped in an alpha animation, then a scale animation. With
        // setFirstOnly(false), the animation replays each time a row is bound, not just the first
        // time it appears.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        animationAdapter.setFirstOnly(false);

        rv.setAdapter(animationAdapter);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and the zero-delta calls made on layout are ignored, so paging
                // starts only from a user scrolling down.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // Fires when the last row is on screen. For example, with 30 rows loaded,
                        // first visible position 22 and 8 rows visible, 22 + 8 = 30 >= 30, so it
                        // fires.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Paging stops once the list holds total rows. With total 45, the
                            // first page leaves 30 < 45, so a second page loads, and after it 45
                            // >= 45 stops further requests.
                            if (!(listAttendance.size() >= total)) {
                                // Set before the request so that repeated onScrolled events do not
                                // start another page. It is cleared when the load-more callback
                                // finishes, or when the list is reloaded.
                                isLoading = true;
                                layout_loading.setVisibility(View.VISIBLE);
                                // Fetch the next page
                                start = start + 30;
                                System.out.println(String.valueOf(start));
                                generateLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    public void generateFirstList() {
        // Resets the view to a blank list with the full-screen loader before any request, so a
        // refresh never shows rows from the previous load.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        listAttendance.clear();
        adapter.notifyDataSetChanged();

        // Paging state goes back to the first page. Clearing isLoading here lets scrolling start a
        // page again even if an older load-more callback is later dropped as stale.
        start = 0;
        limit = 30;
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        // The callback keeps this value. If another reload runs before it completes,
        // listGeneration has moved on and the result is discarded.
        final int generation = ++listGeneration;

        JSONObject obj = new JSONObject();
        try {
            // The extra must parse as JSON with account_id, pembagian_1, pembagian_2, pembagian_3
            // and date. On a JSONException, obj keeps only the keys put before the failure and is
            // still sent below.
            JSONObject jObj = new JSONObject(getIntent().getStringExtra("dataJSON"));
            JSONObject jUser = new JSONObject(dataUser);

            obj.put("account_id", jObj.getInt("account_id"));
            obj.put("user_id", jUser.getString("user_id"));
            obj.put("pembagian_1", jObj.getString("pembagian_1"));
            obj.put("pembagian_2", jObj.getString("pembagian_2"));
            obj.put("pembagian_3", jObj.getString("pembagian_3"));
            obj.put("date", jObj.getString("date"));

            obj.put("start", start);
            obj.put("limit", limit);

            System.out.println("Data JSON : " + obj.toString());
            System.out.println("Data encode : " + UtilHelper.encodeData(obj.toString()));

        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }
        // Sends the JSON as the string body, encoded with UtilHelper.encodeData, to
        // get_sync_detail on the configured server URL.
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "get_sync_detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(obj.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only the newest generateFirstList call may touch the list or the loading
                        // views.
                        if (generation != listGeneration) return;
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject parsedResult = new JSONObject(result);
                                // The response must be a JSON object with a "data" array of rows,
                                // plus an integer "total" when rows are present.
                                JSONArray res = parsedResult.getJSONArray("data");
                                // An empty first page shows the no-data view and leaves total
                                // unchanged.
                                if (!(res.length() == 0)) {
                                    for (int i = 0; i < res.length(); i++) {
                                        Gson gs = new Gson();
                                        // Gson maps each row object onto DailyReportAttendance by
                                        // field name.
                                        DailyReportAttendance obj = gs.fromJson(res.getJSONObject(i).toString(), DailyReportAttendance.class);
                                        listAttendance.add(obj);
                                    }
                                    // Read only when rows came back. The scroll listener uses it
                                    // to decide whether more pages exist.
                                    total = parsedResult.getInt("total");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // A body that is not the expected JSON is shown the same way as an
                                // empty result.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        } else {
                            try {
                                // On a network error, the dialog's try-again button calls
                                // generateFirstList again, which starts a new generation. Cancel
                                // only closes the dialog.
                                new MaterialDialog.Builder(DailyAttendanceReadMoreActivity.this)
                                        .content(R.string.connection_time_out)
                                        .positiveText(R.string.try_again)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                generateFirstList();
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
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Reached on every outcome of a current-generation callback, so the
                        // full-screen loader and the refresh spinner are always cleared.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Called by the scroll listener after it has set isLoading and advanced start to the page
     * wanted.
     */
    void generateLoadMore() {
        layout_loading.setVisibility(View.VISIBLE);
        // Captures the generation without incrementing it, so a reload that happens before this
        // page returns causes the page to be discarded instead of appended to the new list.
        final int generation = listGeneration;

        JSONObject obj = new JSONObject();
        try {
            // Builds the same body as generateFirstList, except that start now points past the
            // rows already shown.
            JSONObject jObj = new JSONObject(getIntent().getStringExtra("dataJSON"));
            JSONObject jUser = new JSONObject(dataUser);

            obj.put("account_id", jObj.getInt("account_id"));
            obj.put("user_id", jUser.getString("user_id"));
            obj.put("pembagian_1", jObj.getString("pembagian_1"));
            obj.put("pembagian_2", jObj.getString("pembagian_2"));
            obj.put("pembagian_3", jObj.getString("pembagian_3"));

            obj.put("date", jObj.getString("date"));

            obj.put("start", start);
            obj.put("limit", limit);

        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }
        Ion.with(getApplicationContext())
                .load(UtilHelper.getUrl_server() + "get_sync_detail")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(obj.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A dropped stale page leaves isLoading and layout_loading to the reload,
                        // which already reset them.
                        if (generation != listGeneration) return;
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject parsedResult = new JSONObject(result);
                                JSONArray res = parsedResult.getJSONArray("data");
                                // An empty page appends nothing, and start stays advanced.
                                if (!(res.length() == 0)) {
                                    for (int i = 0; i < res.length(); i++) {
                                        Gson gs = new Gson();
                                        DailyReportAttendance obj = gs.fromJson(res.getJSONObject(i).toString(), DailyReportAttendance.class);
                                        listAttendance.add(obj);
                                    }
                                    // Rows are appended after those already shown.
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e1) {
                                // Rolls start back so the next scroll to the bottom asks for the
                                // same offset again. For example, a failed request at 60 returns
                                // start to 30, and the next trigger makes it 60 once more.
                                start = start - 30;
                                e1.printStackTrace();
                            }
                        } else {
                            start = start - 30;
                            e.printStackTrace();
                        }
                        layout_loading.setVisibility(View.GONE);
                        // Cleared on every outcome of a current-generation page, so the next
                        // scroll to the bottom can request again.
                        isLoading = false;
                    }
                });
    }

}
