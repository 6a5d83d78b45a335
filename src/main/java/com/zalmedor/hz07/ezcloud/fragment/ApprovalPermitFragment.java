/*
 * Shows a paged list of permits awaiting approval, fetched from the server's approval/list
 * endpoint and shown in a swipe-menu RecyclerView. onCreateView wires the views and toolbar, then
 * generateFirstList loads the first page of 10. The refresh gesture, Enter in the search box and
 * the first toolbar menu item all restart the list with the current pembagian filters. Scrolling
 * to the bottom calls generateLoadMore while fewer than total rows are loaded. Both loaders share
 * listPermit, the paging counters, the isLoading guard and the listGeneration counter, which lets
 * replies for an abandoned list be dropped.
 */
package com.zalmedor.hz07.ezcloud.fragment;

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
import com.zalmedor.hz07.ezcloud.adapter.PermitApprovalAdapter;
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

public class ApprovalPermitFragment extends Fragment {
    SwipeMenuRecyclerView rv;
    EditText editSearch;
    FrameLayout layout_loading,layout_no_data,start_loading,layout_con_timeout;
    /**
     * start is the server offset and limit the page size, sent with each request; total comes from
     * the reply's total_permit. For example, after the first page start is 0, and the next scroll
     * load sets it to 10, asking for rows 10 to 19. The first three are a snapshot from the last
     * downward scroll.
     */
    Integer visibleItemCount, totalItemCount, pastVisiblesItems, start = 0,limit=10,account_id,user_id,total = 0;

    /**
     * Decoded preference strings; dataCompany and dataUser are parsed as JSON on every request to
     * read account_id and user_id.
     */
    String dataCompany, dataUser, dataSetting,dataPembagian1, dataPembagian2, dataPembagian3;

    /**
     * Holds three filter objects; generateFirstList writes their values by index 0 to 2, while
     * generateLoadMore sends it as it is, so later pages reuse the first page's filter.
     */
    JSONArray dataFilter;
    
    List<Permit> listPermit;
    PermitApprovalAdapter adapter;
    /**
     * Blocks the scroll listener from starting a second load-more while one is pending.
     */
    Boolean isLoading = false;
    /**
     * Each generateFirstList call increments this and its callbacks capture the value; a reply
     * whose captured value no longer matches returns early, so a late reply for an old search
     * cannot add rows to the new list.
     */
    int listGeneration = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar mySearch;
    /**
     * Current filter values, empty by default; refresh, search and the menu pass them back into
     * generateFirstList so those reloads keep the active filter.
     */
    String temp_pembagian1="",temp_pembagian2="",temp_pembagian3="";

    public ApprovalPermitFragment(){
    }

    /**
     * initialize must run first: initToolbar needs mySearch, and generateFirstList needs the
     * adapter, dataFilter and the loading views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_approval_permit, container, false);
        initialize(v);
        initToolbar();
        generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
        return v;
    }

    void initialize(View v){
        listPermit = new ArrayList<Permit>();
        // The adapter is built over listPermit itself, so both loaders add to that list and then
        // call notifyDataSetChanged to show the rows.
        adapter = new PermitApprovalAdapter(listPermit,null,getActivity(), this);
        mySearch = (Toolbar)v.findViewById(R.id.my_search);
        rv = v.findViewById(R.id.permit_recycler);
        swipeRefreshLayout =(SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                    }
                }
        );
        swipeRefreshLayout.setColorSchemeResources(
                R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower
        );

        editSearch = (EditText) v.findViewById(R.id.editSearch);
        layout_loading = (FrameLayout)v.findViewById(R.id.layout_loading);
        start_loading = (FrameLayout)v.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout)v.findViewById(R.id.layout_no_data);
        layout_con_timeout = (FrameLayout)v.findViewById(R.id.layout_con_timeout);

        // Each key falls back to the same fixed default string when it is absent; the stored or
        // default value is then passed through UtilHelper.decodeData.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(sharedPref.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sharedPref.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sharedPref.getString("setting","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(sharedPref.getString("pembagian1","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(sharedPref.getString("pembagian2","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(sharedPref.getString("pembagian3","FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        // Built here, before any load, because generateFirstList writes into indexes 0 to 2 of
        // this array.
        dataFilter = getJSONArray();
        initializeList();
        editSearch.setOnKeyListener( new EditText.OnKeyListener(){
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only ACTION_DOWN with Enter reloads, so one key press (down then up) starts one
                // load; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                    return true;
                }
                return false;
            }
        });
    }
    
    private void initializeList() {
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        // The scale adapter wraps the alpha adapter, which wraps the permit adapter;
        // setFirstOnly(false) on both animates rows on every bind, not only the first time they
        // appear.
        alphaAdapter.setFirstOnly(false);

        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        scaleAdapter.setFirstOnly(false);

        rv.setAdapter(scaleAdapter);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. With 10 loaded rows, 6 on screen and the
                // first visible at 4, 6 + 4 >= 10 reaches the end, and a page loads if total is,
                // say, 23.
                if(dy > 0){
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();
                    if (!isLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (listPermit.size() < total) {
                            // Set before the request so further scroll events don't start a
                            // duplicate load. The load-more callback clears it when the request
                            // finishes.
                            isLoading = true;
                            layout_loading.setVisibility(View.VISIBLE);
                            // The offset advances before the request; on a failed reply
                            // generateLoadMore subtracts 10 again, so the next scroll retries the
                            // same offset.
                            start = start + 10;
                            System.out.println(String.valueOf(start));
                            generateLoadMore();
                        }
                    }
                }
            }
        });
    }

    private void initToolbar(){
        mySearch.inflateMenu(R.menu.search_menu_black);

        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the item with order 0 triggers a reload; returning false leaves the click
                // unconsumed.
                if (item.getOrder() == 0) {
                    generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                }
                return false;
            }
        });
    }

    /**
     * Restarts the list: it stores and applies the filter, clears the rows, bumps the generation
     * and resets start, limit and isLoading. Resetting isLoading matters because a pending
     * load-more from the old generation returns early without clearing it, and would otherwise
     * block scroll loads.
     */
    public void generateFirstList(String tempPembagian1, String tempPembagian2, String tempPembagian3) {
        temp_pembagian1 = tempPembagian1;
        temp_pembagian2 = tempPembagian2;
        temp_pembagian3 = tempPembagian3;
        adapter.setFilter(temp_pembagian1,temp_pembagian2,temp_pembagian3);
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        layout_con_timeout.setVisibility(View.GONE);
        listPermit.clear();
        listGeneration++;
        final int generation = listGeneration;
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        start = 0;
        limit = 10;
        adapter.notifyDataSetChanged();
        JSONObject jo = new JSONObject();
        try {
            // These writes assume getJSONArray produced exactly three entries in pembagian1, 2, 3
            // order.
            dataFilter.getJSONObject(0).put("value",tempPembagian1);
            dataFilter.getJSONObject(1).put("value",tempPembagian2);
            dataFilter.getJSONObject(2).put("value",tempPembagian3);
            JSONObject company = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);
            account_id = company.getInt("account_id");
            user_id = user.getInt("user_id");
            jo.put("account_id",account_id);
            jo.put("user_id",user_id);
            jo.put("start",start);
            jo.put("limit",limit);
            jo.put("search",editSearch.getText().toString());
            jo.put("filter",dataFilter);
            Log.d("Data JSON Permit: ",jo.toString());
            Log.d("Data encode Permit: ",UtilHelper.encodeData(jo.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getActivity().getApplicationContext())
                .load( UtilHelper.getUrl_server()+"approval/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jo.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != listGeneration) {
                            return;
                        }
                        if (e == null) {
                            Log.i("Result", result);
                            try {
                                JSONObject jResult = new JSONObject(result);
                                JSONArray jArray = jResult.getJSONArray("data_permit");
                                // total is updated only when rows arrive; an empty page shows the
                                // no-data layout and leaves total as it was.
                                if (jArray.length() != 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        Permit perm = new Gson().fromJson(jArray.getJSONObject(i).toString(), Permit.class);
                                        listPermit.add(perm);
                                    }
                                    total = jResult.getInt("total_permit");
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException pe) {
                                // A reply that is not the expected JSON, or lacks data_permit or
                                // total_permit, is shown as no data rather than as a connection
                                // error.
                                layout_no_data.setVisibility(View.VISIBLE);
                                pe.printStackTrace();
                            }
                        } else {
                            layout_con_timeout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs after success, empty, parse error and network error alike, so the
                        // first-load indicator and the refresh spinner always stop for the current
                        // generation.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches the page at the current start with the same search text and filter, and appends it
     * to listPermit; it never clears rows or touches total.
     */
    void generateLoadMore(){
        // Captured so the reply is dropped if generateFirstList restarts the list in the meantime.
        final int generation = listGeneration;
        layout_loading.setVisibility(View.VISIBLE);
        JSONObject jo = new JSONObject();
        try {
            JSONObject company = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);
            account_id = company.getInt("account_id");
            user_id = user.getInt("user_id");
            jo.put("account_id",account_id);
            jo.put("user_id",user_id);
            jo.put("start",start);
            jo.put("limit",limit);
            jo.put("search",editSearch.getText().toString());
            jo.put("filter",dataFilter);
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getActivity().getApplicationContext())
                .load( UtilHelper.getUrl_server()+"approval/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(jo.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != listGeneration) {
                            return;
                        }
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject jResult = new JSONObject(result);
                                JSONArray jArray = jResult.getJSONArray("data_permit");
                                // An empty page adds nothing, and start keeps its advanced value.
                                if (jArray.length() != 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        Permit perm = new Gson().fromJson(jArray.getJSONObject(i).toString(), Permit.class);
                                        listPermit.add(perm);
                                    }
                                    adapter.notifyDataSetChanged();
                                    isLoading = false;
                                }
                            } catch (JSONException pe) {
                                // Rolls back the advance made by the scroll listener; for example,
                                // a failed load at start 20 returns it to 10, and the next scroll
                                // sets 20 again.
                                start = start - 10;
                                pe.printStackTrace();
                            }
                        } else {
                            start = start - 10;
                            e.printStackTrace();
                        }
                        // Cleared on every path of the current generation, so the next scroll to
                        // the bottom can start another load.
                        isLoading = false;
                        layout_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the three filter entries for columns pembagian1_id, pembagian2_id and pembagian3_id,
     * each of type list with an empty value. generateFirstList writes filter values into them by
     * position, so their order must stay the same.
     */
    private JSONArray getJSONArray() {
        JSONArray jArray = new JSONArray();
        try {
            JSONObject jData = new JSONObject();
            jData.put("value", "");
            jData.put("column", "pembagian1_id");
            jData.put("type", "list");
            jArray.put(jData);

            jData = new JSONObject();
            jData.put("value", "");
            jData.put("column", "pembagian2_id");
            jData.put("type", "list");
            jArray.put(jData);

            jData = new JSONObject();
            jData.put("value", "");
            jData.put("column", "pembagian3_id");
            jData.put("type", "list");
            jArray.put(jData);
        } catch (JSONException pe) {
            pe.printStackTrace();
        }
        return jArray;
    }

    /**
     * Builds an ACTION_DOWN event at view position (0, 0), with an event time 100 ms after its
     * down time, and dispatches it straight to the RecyclerView; it is public, so it can be called
     * from outside the fragment.
     */
    public void CallTouchRV() {
        final MotionEvent tapEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()+100, MotionEvent.ACTION_DOWN, 0, 0, 0);
        rv.dispatchTouchEvent(tapEvent);
    }

}
