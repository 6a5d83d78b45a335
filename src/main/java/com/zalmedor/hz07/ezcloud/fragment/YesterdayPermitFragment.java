/*
 * Shows a paged list of permits taken from the "yesterday" array of the server's permit/list
 * response, narrowed by search text and four filter values. onAttach supplies the activity.
 * onCreateView runs initialize, which binds the views, reads stored company and user data and
 * builds the recycler, then initToolbar, then loads the first page. generateFirstList resets the
 * list and offset and starts a new query generation. A downward scroll that reaches the end calls
 * generateLoadMore for the next 10 rows. Both share listPermit, start, total, isLoading,
 * dataFilter and queryGen, and any response from an older generation is dropped.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.PermitAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Permit;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to PermitAdapter as the DayList callback, so the adapter can call reload and
 * CallTouchRV on this fragment.
 */
public class YesterdayPermitFragment extends Fragment implements PermitAdapter.DayList {
    private Activity activity;
    SwipeMenuRecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText editSearch;
    FrameLayout layout_loading, start_loading, layout_no_data, layout_con_timeout;
    PermitAdapter adapter;
    Toolbar mySearch;
    List<Permit> listPermit;
    /**
     * Four filter objects in a fixed order. generateFirstList writes their values by index 0 to 3.
     * generateLoadMore sends the same array, so later pages keep the filter of the first page.
     */
    JSONArray dataFilter;
    /**
     * The last three are updated only inside the scroll listener, where they decide whether the
     * end of the list is visible.
     */
    Integer account_id, user_id, visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * start is the row offset sent to the server and limit is the page size. total comes from
     * total_yesterday on the first page. For example, with total 23, pages load at start 0, 10 and
     * 20, and scrolling stops loading once listPermit holds 23 items.
     */
    Integer start = 0, limit = 10, total = 0;
    /**
     * Set when a load-more begins and cleared when its callback finishes, so repeated scroll
     * events can't start a second page request.
     */
    Boolean isLoading = false;
    /**
     * Generation counter for queries. Each first-list request increments it, and callbacks compare
     * it with their captured value. If Enter is pressed twice, requests get gen 1 and 2, and a
     * late reply for gen 1 is ignored.
     */
    int queryGen = 0;

    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3;

    /**
     * The last filter values used. Refresh, Enter, the toolbar item and reload all pass them back
     * in, so a reload keeps the current filter. The first load uses these empty values.
     */
    String temp_pembagian1 = "", temp_pembagian2 = "", temp_pembagian3 = "", temp_jenis_izin = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yesterday_permit, container, false);
        // Must run before generateFirstList, which needs the views, dataCompany, dataUser and
        // dataFilter it sets up.
        initialize(view);
        initToolbar();
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);

        return view;
    }

    void initialize(View i) {
        // The same list instance is handed to the adapter. Later code only clears it, adds to it
        // and notifies, and never replaces it, so the adapter always sees the current rows.
        listPermit = new ArrayList<>();

        // activity is assigned in onAttach, which runs before onCreateView.
        adapter = new PermitAdapter(listPermit, null, activity, this);
        mySearch = i.findViewById(R.id.my_search);

        rv = i.findViewById(R.id.permit_recycler);
        swipeRefreshLayout = i.findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh reloads from the first page with the stored filter and the current
        // search text. The refresh spinner stops in the first-list callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);
        editSearch = i.findViewById(R.id.editSearch);
        layout_loading = i.findViewById(R.id.layout_loading);
        start_loading = i.findViewById(R.id.start_loading);
        layout_no_data = i.findViewById(R.id.layout_no_data);
        layout_con_timeout = i.findViewById(R.id.layout_con_timeout);

        // Each stored value goes through UtilHelper.decodeData, and a missing key falls back to a
        // fixed default. dataCompany must parse as JSON with account_id and dataUser with user_id,
        // or the request body is built only partly.
        SharedPreferences preferences = activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(preferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(preferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(preferences.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(preferences.getString("pembagian1", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(preferences.getString("pembagian2", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(preferences.getString("pembagian3", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // Built once per view, and generateFirstList only overwrites the value fields.
        dataFilter = getJSONArray();

        initializeList();

        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps the matching key-up from starting a second
                // search. Returning true consumes Enter, while other keys return false so the
                // field still takes typing.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void initializeList() {

        // Two animation wrappers are chained around the real adapter. setFirstOnly(false) replays
        // the fade and scale each time a row is bound, not only on its first appearance.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        scaleAdapter.setFirstOnly(false);
        rv.setAdapter(scaleAdapter);

        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls never trigger paging.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // The end is reached when the first visible position plus the visible
                        // count covers every item. For example, 10 items, 4 visible and first
                        // visible at 6 give 10 >= 10, and if total is 23 a page loads. isLoading
                        // is set first so the following scroll events skip this block.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && listPermit.size() < total) {
                            isLoading = true;
                            layout_loading.setVisibility(View.VISIBLE);

                            // The offset moves forward before the request, because
                            // generateLoadMore reads start. Its callback moves it back by 10 on
                            // failure so the next scroll retries the same page.
                            start += 10;
                            System.out.println(String.valueOf(start));
                            generateLoadMore();
                        }
                    }
                }
            }
        });
    }

    private void initToolbar() {
        mySearch.inflateMenu(R.menu.search_menu_black);
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Only the menu item with order 0 acts, and it reloads the first page. Returning
                // false leaves the click unconsumed.
                switch (menuItem.getOrder()) {
                    case 0: {
                        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
                        break;
                    }
                }

                return false;
            }
        });
    }

    public void generateFirstList(String temp_pembagian1, String temp_pembagian2, String temp_pembagian3, String temp_jenis_izin) {
        // The arguments are stored in the fields so that later refreshes, searches and load-more
        // calls reuse this filter.
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;
        this.temp_jenis_izin = temp_jenis_izin;
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        layout_con_timeout.setVisibility(View.GONE);
        // Emptying the list and notifying at once clears the screen while the new request is in
        // flight.
        listPermit.clear();
        adapter.notifyDataSetChanged();
        start = 0;
        limit = 10;
        // Incrementing makes any pending first-list or load-more callback stale, so it returns
        // without touching the list.
        final int gen = ++queryGen;
        // A load-more from the old query may still be pending. Resetting isLoading and hiding its
        // footer here lets paging work for the new query, since the old reply will be discarded.
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        JSONObject jsoRoot = new JSONObject();
        try{
            // Indices follow the order built in getJSONArray: pembagian1, pembagian2, pembagian3,
            // then jenis izin.
            dataFilter.getJSONObject(0).put("value", temp_pembagian1);
            dataFilter.getJSONObject(1).put("value", temp_pembagian2);
            dataFilter.getJSONObject(2).put("value", temp_pembagian3);
            dataFilter.getJSONObject(3).put("value", temp_jenis_izin);

            JSONObject jsonObject = new JSONObject(dataCompany);
            JSONObject jsonObject1 = new JSONObject(dataUser);
            account_id = jsonObject.getInt("account_id");
            user_id = jsonObject1.getInt("user_id");

            jsoRoot.put("account_id", account_id);
            jsoRoot.put("user_id", user_id);
            jsoRoot.put("start", start);
            jsoRoot.put("limit", limit);
            jsoRoot.put("search", editSearch.getText().toString());
            jsoRoot.put("filter", dataFilter);

            System.out.println("Data JSON : " + jsoRoot.toString());
            System.out.println("Data encode : " + UtilHelper.encodeData(jsoRoot.toString()));
        }catch (JSONException e){
            account_id = 0;
            e.printStackTrace();
        }
        // Both load methods post the encoded JSON body to the same endpoint. They differ only in
        // the start value and in how the reply is applied.
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "permit/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsoRoot.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (gen != queryGen) {
                            return;
                        }
                        if(e == null){
                            Log.i("Result", result);
                            try {
                                JSONObject jsoResult = new JSONObject(result);
                                // Rows are read from data[0].yesterday. A missing key throws
                                // JSONException and shows the no-data view.
                                JSONArray jsonArray = jsoResult.getJSONArray("data").getJSONObject(0).getJSONArray("yesterday");

                                if(jsonArray.length() != 0){
                                    Permit item;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        item = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Permit.class);
                                        listPermit.add(item);
                                    }
                                    // total is updated only when the first page has rows. It
                                    // limits paging in the scroll listener.
                                    total = jsoResult.getInt("total_yesterday");
                                    adapter.notifyDataSetChanged();
                                }else{
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        }else{
                            layout_con_timeout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs on every outcome of a current-generation reply. A stale reply
                        // returns early and leaves these to the newer request.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    void generateLoadMore() {
        // Also shown by the scroll listener; repeating it here keeps the footer visible when this
        // method is the one called.
        layout_loading.setVisibility(View.VISIBLE);

        JSONObject jsoRoot = new JSONObject();
        try{
            JSONObject jsonObject = new JSONObject(dataCompany);
            JSONObject jsonObject1 = new JSONObject(dataUser);
            account_id = jsonObject.getInt("account_id");
            user_id = jsonObject1.getInt("user_id");

            jsoRoot.put("account_id", account_id);
            jsoRoot.put("user_id", user_id);
            jsoRoot.put("start", start);
            jsoRoot.put("limit", limit);
            // The search box's current text is sent, together with the filter stored by the last
            // first-list load.
            jsoRoot.put("search", editSearch.getText().toString());
            jsoRoot.put("filter", dataFilter);
        }catch (JSONException e){
            account_id = 0;
            e.printStackTrace();
        }
        // The generation is captured without incrementing, so a new first list cancels this reply,
        // but a load-more never cancels a first list.
        final int gen = queryGen;
        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "permit/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jsoRoot.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (gen != queryGen) {
                            return;
                        }
                        if(e == null){
                            System.out.println(result);
                            try {
                                JSONArray jar = new JSONObject(result).getJSONArray("data").getJSONObject(0).getJSONArray("yesterday");
                                // An empty page adds nothing and leaves start at the advanced
                                // value.
                                if(jar.length() != 0){
                                    Permit item;
                                    for (int i = 0; i < jar.length(); i++) {
                                        item = new Gson().fromJson(jar.getJSONObject(i).toString(), Permit.class);
                                        listPermit.add(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // A parse failure rolls the offset back so the same page is
                                // requested on the next scroll.
                                start = start - 10;
                                e1.printStackTrace();
                            }
                        }else{
                            start = start - 10;
                            e.printStackTrace();
                        }
                        // isLoading is cleared on every outcome, which re-enables the scroll trigger.
                        isLoading = false;
                        layout_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the four filter objects with column names pembagian1_id, pembagian2_id, pembagian3_id
     * and izin_jenis_id, type "list" and an empty value. The order here is the index order used by
     * generateFirstList.
     */
    private JSONArray getJSONArray(){
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object_pembagian1 = new JSONObject();
            object_pembagian1.put("value", "");
            object_pembagian1.put("column", "pembagian1_id");
            object_pembagian1.put("type", "list");
            jsonArray.put(object_pembagian1);

            JSONObject object_pembagian2 = new JSONObject();
            object_pembagian2.put("value", "");
            object_pembagian2.put("column", "pembagian2_id");
            object_pembagian2.put("type", "list");
            jsonArray.put(object_pembagian2);

            JSONObject object_pembagian3 = new JSONObject();
            object_pembagian3.put("value", "");
            object_pembagian3.put("column", "pembagian3_id");
            object_pembagian3.put("type", "list");
            jsonArray.put(object_pembagian3);

            JSONObject object_jenis_izin = new JSONObject();
            object_jenis_izin.put("value", "");
            object_jenis_izin.put("column", "izin_jenis_id");
            object_jenis_izin.put("type", "list");
            jsonArray.put(object_jenis_izin);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Reloads the first page with the filter in use; the adapter calls it after an approve or
     * delete from this list.
     */
    public void reload() {
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
    }

    public void CallTouchRV() {
        // Builds an event with action 0 (ACTION_DOWN) at (0,0), with a down time of now and an
        // event time 100 ms later. It is dispatched straight to the recycler rather than through
        // the window.
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, 0, 0, 0, 0);
        rv.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept only when it is an Activity. It is used for preferences, the
        // adapter, the layout manager and the Ion request context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
