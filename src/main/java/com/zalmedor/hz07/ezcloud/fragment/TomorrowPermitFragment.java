/*
 * Shows a paged, searchable list of permits taken from the "tomorrow" part of the server's
 * permit/list response. onAttach stores the host activity. onCreateView then inflates the layout,
 * reads decoded company and user data from shared preferences, builds a four-entry filter array,
 * wires the search box, toolbar and pull-to-refresh, and loads the first page. generateFirstList
 * resets paging and starts a new request generation. Scrolling to the end calls generateLoadMore,
 * which appends pages of 10 in the same generation. Both callbacks fill the single listPermit that
 * the adapter shows, and they drop any response that belongs to an older generation.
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
 * Passes itself to PermitAdapter as the adapter's DayList callback, so the adapter can call public
 * methods such as reload.
 */
public class TomorrowPermitFragment extends Fragment implements PermitAdapter.DayList {
    SwipeRefreshLayout swipeRefreshLayout;
    FrameLayout layout_loading, layout_no_data, layout_con_timeout, start_loading;
    EditText editSearch;
    Toolbar mySearch;

    SwipeMenuRecyclerView rv;
    PermitAdapter adapter;
    List<Permit> listPermit;
    private Activity activity;

    /**
     * Scroll metrics that onScrolled overwrites on each downward scroll; they are only read inside
     * that listener.
     */
    Integer pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Offset of the page asked for next. It grows by 10 for each load-more, goes back to 0 on a
     * new query, and drops by 10 when a load-more fails.
     */
    Integer start = 0;
    Integer limit = 10;
    /**
     * Server-side count read from "total_tomorrow"; load-more runs only while fewer permits than
     * this are in listPermit.
     */
    Integer total = 0;
    Boolean isLoading = false;
    /**
     * Raised by each first-page query. Callbacks compare it with the value they captured, so a
     * late reply to an earlier search cannot fill the current list.
     */
    int requestGeneration = 0;
    /**
     * Last filter values passed to generateFirstList; refresh, Enter, the toolbar item and reload
     * reuse them.
     */
    String temp_pembagian1 = "", temp_pembagian2 = "", temp_pembagian3 = "", temp_jenis_izin = "";

    String dataCompany, dataUser, dataSetting, dataPembagian1, dataPembagian2, dataPembagian3;
    /**
     * Filter entries built once and changed in place; load-more sends this same array, so every
     * page uses the filter of the current query.
     */
    JSONArray dataFilter;
    Integer user_id, account_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tomorrow_permit, container, false);
        initialize(view);
        initToolbar();
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);

        return view;
    }

    void initialize(View view) {
        listPermit = new ArrayList<>();
        // The fragment adds to and clears listPermit in place and then notifies the adapter; this
        // field is assigned only here.
        adapter = new PermitAdapter(listPermit,null, activity,this);

        mySearch = view.findViewById(R.id.my_search);
        rv = view.findViewById(R.id.permit_recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower
        );
        editSearch = view.findViewById(R.id.editSearch);
        layout_loading = view.findViewById(R.id.layout_loading);
        start_loading = view.findViewById(R.id.start_loading);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_con_timeout = view.findViewById(R.id.layout_con_timeout);

        // Needs activity, which onAttach sets, so initialize must run after the fragment is
        // attached.
        SharedPreferences pref = activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);

        String dataDefault = "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT";
        // Each stored value goes through UtilHelper.decodeData; a missing key falls back to
        // dataDefault, which is decoded the same way.
        dataCompany = pref.getString("company", dataDefault); // getting String
        dataCompany = UtilHelper.decodeData(dataCompany);

        dataUser = pref.getString("user", dataDefault); // getting String
        dataUser = UtilHelper.decodeData(dataUser);

        dataSetting = pref.getString("setting", dataDefault);
        dataSetting = UtilHelper.decodeData(dataSetting);

        dataPembagian1 = pref.getString("pembagian1", dataDefault);
        dataPembagian1 = UtilHelper.decodeData(dataPembagian1);

        dataPembagian2 = pref.getString("pembagian2", dataDefault);
        dataPembagian2 = UtilHelper.decodeData(dataPembagian2);

        dataPembagian3 = pref.getString("pembagian3", dataDefault);
        dataPembagian3 = UtilHelper.decodeData(dataPembagian3);
        // Must exist before the first query, because generateFirstList writes into entries 0 to 3
        // by index.
        dataFilter = getJSONArray();

        initializeList();

        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so the matching key-up does not send
                // a second request; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
                    return true;
                }
                return false;
            }
        });
    }

    private void initializeList() {
        // Two animation wrappers are chained around the adapter; setFirstOnly(false) runs the
        // animation on every bind, not just on an item's first appearance.
        final AlphaInAnimationAdapter animationAdapter1 = new AlphaInAnimationAdapter(adapter);
        animationAdapter1.setFirstOnly(false);

        final ScaleInAnimationAdapter animationAdapter2 = new ScaleInAnimationAdapter(animationAdapter1);
        animationAdapter2.setFirstOnly(false);

        rv.setAdapter(animationAdapter2);


        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward scrolls and layout passes with dy of 0 never trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // Fires when the last visible row reaches the end: with 10 items, 4
                        // visible from position 6, 6 + 4 = 10 >= 10, so a page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // With total 23, pages start at 10 and 20; after that 23 items are
                            // present and 23 < 23 fails, so paging stops.
                            if (listPermit.size() < total) {
                                // isLoading is cleared in generateLoadMore's callback or by a new
                                // query, so at most one page request is pending.
                                isLoading = true;
                                layout_loading.setVisibility(View.VISIBLE);
                                // Moved forward before the request, so generateLoadMore sends
                                // start 10 and limit 10 for the second page.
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

    private void initToolbar() {
        mySearch.inflateMenu(R.menu.search_menu_black);
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the item with order 0 reruns the query with the current search text; the
                // click is never reported as handled.
                if (item.getOrder() == 0) {
                    generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
                }
                return false;
            }
        });
    }

    /**
     * Starts a new query: stores the filter, clears the list and the status views, resets paging
     * to start 0 and limit 10, and posts the first page.
     */
    public void generateFirstList(String pembagian1, String pembagian2, String pembagian3, String jenis_izin) {
        temp_pembagian1 = pembagian1;
        temp_pembagian2 = pembagian2;
        temp_pembagian3 = pembagian3;
        temp_jenis_izin = jenis_izin;
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        layout_con_timeout.setVisibility(View.GONE);
        listPermit.clear();
        adapter.notifyDataSetChanged();
        // Capturing the new generation makes every pending callback stale. A stale load-more
        // returns before it clears isLoading, so isLoading and the footer spinner are reset here.
        final int generation = ++requestGeneration;
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        start = 0;
        limit = 10;
        JSONObject dataSend = new JSONObject();

        try {

            // Writes into the shared filter array in place, so later load-more calls send these
            // values without being passed them again.
            dataFilter.getJSONObject(0).put("value", pembagian1);
            dataFilter.getJSONObject(1).put("value", pembagian2);
            dataFilter.getJSONObject(2).put("value", pembagian3);
            dataFilter.getJSONObject(3).put("value", jenis_izin);

            // If the decoded company or user text is not valid JSON, the catch sets account_id to
            // 0 and the request is still sent with whatever fields were put before the failure.
            JSONObject jsonObject = new JSONObject(dataCompany);
            JSONObject jsonObject2 = new JSONObject(dataUser);
            account_id = jsonObject.getInt("account_id");
            user_id = jsonObject2.getInt("user_id");
            dataSend.put("account_id", account_id);
            dataSend.put("user_id", user_id);
            dataSend.put("start", start);
            dataSend.put("limit", limit);
            dataSend.put("search", editSearch.getText().toString());
            dataSend.put("filter", dataFilter);

            System.out.println("Data JSON : " + dataSend.toString());
            System.out.println("Data encode : " + UtilHelper.encodeData(dataSend.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "permit/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataSend.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A reply to an older generation changes nothing, not even the spinners.
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (e == null) {
                            Log.i("Result", result);

                            try {
                                JSONObject data = new JSONObject(result);
                                JSONArray array = data.getJSONArray("data");
                                // Permits are read from data[0].tomorrow; the count comes from the
                                // top-level "total_tomorrow".
                                JSONObject jsonObject = array.getJSONObject(0);
                                JSONArray dataDays = jsonObject.getJSONArray("tomorrow");
                                if (dataDays.length() != 0) {
                                    for (int i = 0; i < dataDays.length(); i++) {
                                        JSONObject categories = dataDays.getJSONObject(i);
                                        // Gson maps each JSON object to a Permit, and it is
                                        // appended in server order.
                                        Permit appealLogin = new Gson().fromJson(categories.toString(), Permit.class);
                                        listPermit.add(appealLogin);
                                    }
                                    // total is read only when the page has items; an empty page
                                    // shows the no-data view instead.
                                    total = data.getInt("total_tomorrow");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // A reply with the wrong shape is shown as no data, not as a
                                // connection error.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        } else {
                            layout_con_timeout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs on every path of a current reply, so the first-load spinner and the
                        // pull-to-refresh indicator always stop.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    void generateLoadMore() {
        // Uses the current generation without raising it, so a new query made while this page is
        // in flight makes the page stale.
        final int generation = requestGeneration;
        layout_loading.setVisibility(View.VISIBLE);
        JSONObject dataSend = new JSONObject();

        try {
            JSONObject jsonObject = new JSONObject(dataCompany);
            JSONObject jsonObject2 = new JSONObject(dataUser);
            account_id = jsonObject.getInt("account_id");
            user_id = jsonObject2.getInt("user_id");
            dataSend.put("account_id", account_id);
            dataSend.put("user_id", user_id);
            // Sends the start that the scroll listener already advanced, with the search text read
            // from the box now.
            dataSend.put("start", start);
            dataSend.put("limit", limit);
            dataSend.put("search", editSearch.getText().toString());
            dataSend.put("filter", dataFilter);

        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(activity.getApplicationContext())
                .load(UtilHelper.getUrl_server() + "permit/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(dataSend.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject data = new JSONObject(result);
                                JSONArray array = data.getJSONArray("data");
                                JSONObject jsonObject = array.getJSONObject(0);
                                JSONArray dataTomorrow = jsonObject.getJSONArray("tomorrow");
                                // An empty page appends nothing.
                                if (dataTomorrow.length() != 0) {
                                    for (int i = 0; i < dataTomorrow.length(); i++) {
                                        JSONObject categories = dataTomorrow.getJSONObject(i);
                                        Permit appealLogin = new Gson().fromJson(categories.toString(), Permit.class);
                                        listPermit.add(appealLogin);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // Moves start back so the next scroll asks for the same page
                                // again: a failed request for 20 leaves start at 10, and the next
                                // scroll moves it back to 20.
                                start = start - 10;
                                e1.printStackTrace();
                            }
                        } else {
                            start = start - 10;
                            e.printStackTrace();
                        }
                        // The footer spinner is hidden and isLoading cleared on every path.
                        isLoading = false;
                        layout_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the four filter entries, all with empty values and type "list". Their order matters
     * because generateFirstList fills them by index 0 to 3.
     */
    private JSONArray getJSONArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("value", "");
            object.put("column", "pembagian1_id");
            object.put("type", "list");
            jsonArray.put(object);

            JSONObject object2 = new JSONObject();
            object2.put("value", "");
            object2.put("column", "pembagian2_id");
            object2.put("type", "list");
            jsonArray.put(object2);

            JSONObject object3 = new JSONObject();
            object3.put("value", "");
            object3.put("column", "pembagian3_id");
            object3.put("type", "list");
            jsonArray.put(object3);

            JSONObject object4 = new JSONObject();
            object4.put("value", "");
            object4.put("column", "izin_jenis_id");
            object4.put("type", "list");
            jsonArray.put(object4);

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

    /**
     * Sends one synthetic ACTION_DOWN at (0, 0) to the recycler view, as if it had been touched.
     */
    public void CallTouchRV() {
        // make a fake motion event
        long downTime = SystemClock.uptimeMillis();
        // Puts the event time 100 ms after the down time.
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
        // no meta keys pressed
        int metaState = 0;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        );

        rv.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the context is an Activity; otherwise it stays null, and
        // initialize and the requests depend on it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
}
