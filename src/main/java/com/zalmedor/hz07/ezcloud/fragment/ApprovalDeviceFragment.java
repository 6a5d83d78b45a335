/*
 * Shows a paged list of approval records from the server's approval/list endpoint in a recycler
 * view, with pull-to-refresh, a search box and scroll-triggered paging. generateFirstList resets
 * the shared list, the offset and the loading flag, then builds a request from the stored company
 * and user data, the search text and a three-entry filter array. generateLoadMore sends the same
 * request at the next offset and appends the rows it gets back. Both callbacks capture the
 * listGeneration counter, so a response from a listing that has since been restarted is dropped
 * without touching the list. initialize must run before any listing, because it creates the views,
 * the filter array and the stored strings that the requests read.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.ApprovalAdapter;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Approval;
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

public class ApprovalDeviceFragment extends Fragment {

    SwipeMenuRecyclerView rv;
    ApprovalAdapter adapter;
    FrameLayout layout_loading,start_loading,layout_con_timeout,layout_no_data;
    /**
     * start is the offset of the last requested page and moves in steps of 10. total is the row
     * count reported by a first-page response, and load-more runs only while the list is shorter
     * than it. The three scroll counters are written only by the scroll listener.
     */
    Integer totalItemCount,start = 0,limit = 10,total = 0,account_id,pastVisiblesItems,visibleItemCount,user_id;
    Boolean isLoading = false;
    /**
     * Only generateFirstList increments this, so any callback that holds an older value knows its
     * listing has been replaced.
     */
    private int listGeneration = 0;
    Toolbar myToolbar,mySearch;
    EditText editSearch;
    List<Approval> listApproval;
    /**
     * Built once in initialize. generateFirstList overwrites its value entries, and
     * generateLoadMore sends the same object, so later pages keep the filter of the listing they
     * extend.
     */
    JSONArray dataFilter;
    String dataSetting,dataCompany,dataUser;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hold the current filter values so that refresh, the Enter key and the menu item reload with
     * the same filter.
     */
    String temp_pembagian1 = "",temp_pembagian2 = "",temp_pembagian3 = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initialize must come first, because initToolbar uses mySearch and generateFirstList
        // needs the views, dataFilter and the stored strings it sets up.
        View v = inflater.inflate(R.layout.fragment_approval_device, container,false);
        initialize(v);
        initToolbar();
        generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);

        return v;
    }

    void initialize(View v)
    {
        listApproval = new ArrayList<>();
        // The adapter gets this exact list instance. Later code clears and fills listApproval in
        // place and then notifies, so assigning a new list to the field would leave the adapter
        // showing the old one.
        adapter = new ApprovalAdapter(listApproval,null, getActivity(),this);
        rv = (SwipeMenuRecyclerView) v.findViewById(R.id.approval_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner this starts is stopped in the first-list callback, once the response
                // is handled or fails.
                generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
            R.color.fbutton_color_alizarin,
            R.color.fbutton_color_sun_flower
        );
        myToolbar = (Toolbar)v.findViewById(R.id.my_toolbar);
        mySearch = (Toolbar)v.findViewById(R.id.my_search);
        editSearch = (EditText)v.findViewById(R.id.editSearch);
        layout_loading = (FrameLayout)v.findViewById(R.id.layout_loading);
        start_loading = (FrameLayout)v.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout)v.findViewById(R.id.layout_no_data);
        layout_con_timeout = (FrameLayout)v.findViewById(R.id.layout_con_timeout);
        dataFilter = getJSONArray();

        // Each stored string goes through UtilHelper.decodeData, with the same constant as
        // fallback when a key is absent. Both request builders later parse the company and user
        // strings as JSON.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);

        dataCompany = UtilHelper.decodeData(sharedPreferences.getString("company", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(sharedPreferences.getString("user", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataSetting = UtilHelper.decodeData(sharedPreferences.getString("setting", "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));

        // Needs rv and adapter, which are already assigned above.
        initializeList();

        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of an Enter press reloads, so one press gives one
                // request, and returning true consumes it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                    return true;
                }
                return false;
            }
        });
    }

    void initializeList()
    {
        // The scale adapter wraps the alpha adapter, which wraps the real adapter.
        // setFirstOnly(false) replays the animations each time a row is bound, not just the first
        // time.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        scaleAdapter.setFirstOnly(false);
        rv.setAdapter(scaleAdapter);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    // Example: with 10 rows loaded, 6 rows on screen and the first visible at
                    // position 4, 6 + 4 = 10 >= 10. The next page is then requested if 10 < total.
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (!isLoading)
                    {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if(listApproval.size() < total) {
                                // Set before the request so further scroll events cannot start a
                                // second load-more for the same page. It is cleared when the
                                // load-more callback completes or a fresh listing starts.
                                isLoading = true;
                                layout_loading.setVisibility(View.VISIBLE);
                                // The step matches limit. The load-more callback subtracts 10
                                // again on failure, so the next scroll asks for the same page.
                                start+=10;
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
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the menu item with order 0 reloads. Returning false leaves the click
                // unconsumed by this listener.
                if (menuItem.getOrder() == 0) {
                    generateFirstList(temp_pembagian1,temp_pembagian2,temp_pembagian3);
                }
                return false;
            }
        });
    }

    public void generateFirstList (final String temp_pembagian1,final String temp_pembagian2,final String temp_pembagian3)
    {
        // Stored so that later refreshes and searches reuse these filter values.
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;

        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        layout_con_timeout.setVisibility(View.GONE);
        // The old rows are removed and the adapter is notified before the request, so only the
        // start_loading layout shows while waiting.
        listApproval.clear();
        adapter.notifyDataSetChanged();
        start = 0;
        limit = 10;
        // Cleared so that a load-more still in flight does not block paging in the new listing.
        // That request's callback is ignored by the generation check.
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        // Incremented before capture. Example: if listGeneration was 2, this request keeps 3, and
        // a load-more started earlier with 2 is ignored when it returns.
        final int generation = ++listGeneration;

        JSONObject developer_object = new JSONObject();

        try {
            // Written by index, so the order getJSONArray builds must stay pembagian1, 2, 3.
            dataFilter.getJSONObject(0).put("value",temp_pembagian1);
            dataFilter.getJSONObject(1).put("value",temp_pembagian2);
            dataFilter.getJSONObject(2).put("value",temp_pembagian3);
            JSONObject company_object = new JSONObject(dataCompany);
            JSONObject user_object = new JSONObject(dataUser);

            // If parsing fails here, the catch sets account_id to 0, and the request is still sent
            // with whatever fields were put before the failure.
            account_id = company_object.getInt("account_id");
            user_id = user_object.getInt("user_id");
            developer_object.put("account_id", account_id);
            developer_object.put("user_id", user_id);
            developer_object.put("start", start);
            developer_object.put("limit", limit);
            developer_object.put("search", editSearch.getText().toString());
            developer_object.put("filter", dataFilter);

            System.out.println("Data JSON Device: "+developer_object.toString());
            System.out.println("Data encode Device: "+UtilHelper.encodeData(developer_object.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getActivity().getApplicationContext())
                .load(UtilHelper.getUrl_server()+"approval/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(developer_object.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A stale response changes nothing, including the loading layouts, which
                        // the newer listing controls.
                        if (generation != listGeneration) {
                            return;
                        }
                        if(e == null) {
                            System.out.println(result);
                            try {
                                JSONObject objectData = new JSONObject(result);
                                // The response must hold a data_approval array and a
                                // total_approval integer. total is updated only when the page has
                                // rows, so an empty page leaves its earlier value.
                                JSONArray array = objectData.getJSONArray("data_approval");
                                if(array.length() != 0)
                                {
                                    for(int i = 0; i < array.length(); i++)
                                    {
                                        // Each row is turned back into JSON text and mapped onto
                                        // Approval by Gson field names.
                                        Gson gson = new Gson();
                                        Approval dataperson = gson.fromJson(array.getJSONObject(i).toString(),Approval.class);
                                        listApproval.add(dataperson);
                                    }
                                    total = objectData.getInt("total_approval");
                                    adapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    adapter.notifyDataSetChanged();
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                // A missing key or a malformed body shows the same no-data layout
                                // as an empty result.
                                layout_no_data.setVisibility(View.VISIBLE);
                                e1.printStackTrace();
                            }
                        }
                        else {
                            // Any request exception from Ion shows the connection-timeout layout,
                            // whatever its cause.
                            layout_con_timeout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs for every current response, success or failure, hiding the
                        // first-load indicator and ending the pull-to-refresh animation.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the same request as generateFirstList but leaves dataFilter and the list as they are.
     * It captures the current generation without incrementing it, so a new first listing started
     * meanwhile makes this response stale.
     */
    void generateLoadMore () {
        layout_loading.setVisibility(View.VISIBLE);
        final int generation = listGeneration;

        JSONObject developer_object = new JSONObject();
        try {
            JSONObject company_object = new JSONObject(dataCompany);
            JSONObject user_object = new JSONObject(dataUser);

            account_id = company_object.getInt("account_id");
            user_id = user_object.getInt("user_id");
            developer_object.put("account_id", account_id);
            developer_object.put("user_id", user_id);
            // start has already been advanced by the scroll listener before this call.
            developer_object.put("start", start);
            developer_object.put("limit", limit);
            developer_object.put("search", editSearch.getText().toString());
            developer_object.put("filter", dataFilter);

        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }

        Ion.with(getActivity().getApplicationContext())
                .load(UtilHelper.getUrl_server()+"approval/list")
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(developer_object.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (generation != listGeneration) {
                            return;
                        }
                        if(e == null) {
                            System.out.println(result);
                            try {
                                JSONObject objectData = new JSONObject(result);
                                JSONArray array = objectData.getJSONArray("data_approval");
                                // An empty page adds nothing but keeps start advanced, so the next
                                // trigger asks for the following offset.
                                if(array.length() != 0)
                                {
                                    for(int i = 0; i < array.length(); i++)
                                    {
                                        Gson gson = new Gson();
                                        Approval dataperson = gson.fromJson(array.getJSONObject(i).toString(),Approval.class);
                                        listApproval.add(dataperson);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // Rolls back the offset so the failed page is requested again.
                                start = start - 10;
                                e1.printStackTrace();
                            }
                        }
                        else {
                            start = start - 10;
                            e.printStackTrace();
                        }
                        // Clears the guard the scroll listener set, letting the next scroll
                        // request another page. A stale callback skips this, leaving the flag as
                        // generateFirstList reset it.
                        layout_loading.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
    }

    /**
     * Builds three filter entries, each with an empty value, a column name and type list.
     * generateFirstList fills their values by position.
     */
    private JSONArray getJSONArray(){
        JSONArray array=new JSONArray();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject();
            jsonObject.put("value","");
            jsonObject.put("column","pembagian1_id");
            jsonObject.put("type","list");
            array.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("value","");
            jsonObject.put("column","pembagian2_id");
            jsonObject.put("type","list");
            array.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("value","");
            jsonObject.put("column","pembagian3_id");
            jsonObject.put("type","list");
            array.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Creates one ACTION_DOWN event at the recycler view's top-left corner, timed 100 ms after its
     * down time, and dispatches it as if the view had been touched there. No matching up event is
     * sent.
     */
    public void CallTouchRV()
    {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f;
        float y = 0.0f;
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
        // An event from MotionEvent.obtain is returned to the pool once dispatch has returned, and
        // must not be used after this.
        motionEvent.recycle();
    }
}
