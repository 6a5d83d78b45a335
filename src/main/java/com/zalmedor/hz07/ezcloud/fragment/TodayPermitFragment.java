/*
 * Shows a paged, filterable list of Permit items loaded from the server's "permit/list" endpoint
 * in a swipe-menu RecyclerView. generateFirstList clears the list, stores the four filter values
 * and posts an encoded JSON request for the first ten rows. It fills listPermit from data[0].today
 * and keeps total_today. A scroll listener then calls generateLoadMore for further pages of ten
 * while the list holds fewer than total rows. Both requests share start, limit, dataFilter and
 * isLoading, and each callback compares a captured requestSeq with the current one, so responses
 * from a replaced first page are dropped.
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

public class TodayPermitFragment extends Fragment implements PermitAdapter.DayList {
    /**
     * Host activity, set in onAttach, which the fragment lifecycle runs before onCreateView;
     * initialize uses it for preferences, the adapter and the layout manager, and both requests
     * get their Ion context from it.
     */
    private Activity activity;

    Toolbar mySearch;
    SwipeMenuRecyclerView rv;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText editSearch;
    /**
     * layout_loading is the load-more indicator, start_loading covers a first-page load,
     * layout_no_data appears for an empty or unparseable first page, and layout_con_timeout
     * appears when the first-page request fails.
     */
    FrameLayout layout_loading, start_loading, layout_no_data, layout_con_timeout;
    PermitAdapter adapter;
    List<Permit> listPermit;

    String dataCompany;
    String dataUser;
    String dataSetting;
    String dataPembagian1;
    String dataPembagian2;
    String dataPembagian3;
    /**
     * Four filter entries built by getJSONArray. generateFirstList writes entries 0 to 3 and
     * load-more sends the array unchanged, so later pages use the first page's filter.
     */
    JSONArray dataFilter;
    Integer account_id;
    Integer user_id;
    /**
     * Row offset sent to the server: 0 for a first page, raised by 10 before each load-more and
     * lowered by 10 when a load-more fails. After two successful load-mores it is 20.
     */
    Integer start = 0;
    Integer limit = 10;
    /**
     * Set from total_today only when a first page returns rows; it stays from the previous first
     * page until one does. Load-more runs only while listPermit.size() is below it.
     */
    Integer total = 0;
    Boolean isLoading = false;
    /**
     * Only generateFirstList raises this. Each callback compares the value it captured with the
     * current one, so once a newer first page has started, older first-page and load-more
     * responses are ignored.
     */
    int requestSeq = 0;

    /**
     * Last filter values, initially empty; refresh, Enter, the toolbar item and reload send them
     * again.
     */
    String temp_pembagian1 = "";
    String temp_pembagian2 = "";
    String temp_pembagian3 = "";
    String temp_jenis_izin = "";

    /**
     * Layout-manager readings taken in onScrolled to decide whether the last row is showing.
     */
    Integer visibleItemCount;
    Integer pastVisiblesItems;
    Integer totalItemCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_permit, container, false);
        // initialize must run first: it creates listPermit, the adapter and dataFilter, which
        // generateFirstList writes into at indices 0 to 3.
        initialize(view);
        initToolbar();
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
        return view;
    }

    void initialize(View view) {
        listPermit = new ArrayList<>();
        // Passing this gives the adapter a handle back to the fragment, such as the reload method.
        adapter = new PermitAdapter(listPermit, null, activity, this);
        mySearch = (Toolbar) view.findViewById(R.id.my_search);
        rv = (SwipeMenuRecyclerView) view.findViewById(R.id.permit_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the first page; the first-page callback clears the spinner with
        // setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);
        editSearch = (EditText) view.findViewById(R.id.editSearch);
        layout_loading = (FrameLayout) view.findViewById(R.id.layout_loading);
        start_loading = (FrameLayout) view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) view.findViewById(R.id.layout_no_data);
        layout_con_timeout = (FrameLayout) view.findViewById(R.id.layout_con_timeout);
        // Stored values are encoded, and UtilHelper.decodeData turns them into JSON strings; a
        // missing key decodes the same fixed default. Each request parses dataCompany and dataUser
        // for account_id and user_id.
        SharedPreferences pref = activity.getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        dataCompany = UtilHelper.decodeData(pref.getString("company",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataUser = UtilHelper.decodeData(pref.getString("user",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        //PREF SETTING
        dataSetting = UtilHelper.decodeData(pref.getString("setting",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian1 = UtilHelper.decodeData(pref.getString("pembagian1",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian2 = UtilHelper.decodeData(pref.getString("pembagian2",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        dataPembagian3 = UtilHelper.decodeData(pref.getString("pembagian3",
                "FINeSJ9YXNzd29yZCI6ImR1bW15IiwiZW1haWwiOiJkdW1teyJwSPOT"));
        // Built before any generateFirstList call, because that method writes into its entries.
        dataFilter = getJSONArray();
        initializeList();
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN makes one Enter press start one reload rather than
                // two, and returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
                    return true;
                }
                return false;
            }
        });
    }

    private void initializeList() {
        // The adapter is wrapped in alpha and then scale animation adapters; setFirstOnly(false)
        // animates rows every time they are bound, not only the first time.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        rv.setAdapter(scaleInAnimationAdapter);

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
                        // True once the last row is on screen: with 10 rows, 4 visible and the
                        // first visible at position 6, 6 + 4 = 10 >= 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // With total 23, pages are requested at start 0, 10 and 20; once 23
                            // rows are loaded the check fails and paging stops.
                            if (listPermit.size() < total) {
                                // Set before the request so later scroll events do not start a
                                // second one; it goes back to false after a load-more page with
                                // at least one item, a failed load-more or a new first page.
                                isLoading = true;
                                layout_loading.setVisibility(View.VISIBLE);
                                // Raised before the request so generateLoadMore sends the next
                                // offset; the failure paths lower it again.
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
        mySearch.inflateMenu(R.menu.search_menu_black);
        mySearch.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the menu item with order 0 reloads; returning false leaves the click
                // unconsumed.
                if (item.getOrder() == 0) {
                    generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);

                }
                return false;
            }
        });
    }

    public void generateFirstList(String temp_pembagian1,
                                  String temp_pembagian2,
                                  String temp_pembagian3,
                                  String temp_jenis_izin) {
        this.temp_pembagian1 = temp_pembagian1;
        this.temp_pembagian2 = temp_pembagian2;
        this.temp_pembagian3 = temp_pembagian3;
        this.temp_jenis_izin = temp_jenis_izin;

        // The full-screen loader replaces any no-data or timeout panel from the last attempt.
        start_loading.setVisibility(View.VISIBLE);
        layout_no_data.setVisibility(View.GONE);
        layout_con_timeout.setVisibility(View.GONE);

        // Old rows are cleared before the request. isLoading is reset and the footer hidden
        // because a load-more still in flight will be dropped by the sequence check and would
        // never clear them.
        listPermit.clear();
        adapter.notifyDataSetChanged();
        isLoading = false;
        layout_loading.setVisibility(View.GONE);
        // Taking a new sequence number here makes this the only request whose callback still acts.
        final int seq = ++requestSeq;
        start = 0;
        limit = 10;
        JSONObject requestJSON = new JSONObject();
        try {
            // The shared filter array is changed in place, so later load-mores send these values
            // too.
            dataFilter.getJSONObject(0).put("value", temp_pembagian1);
            dataFilter.getJSONObject(1).put("value", temp_pembagian2);
            dataFilter.getJSONObject(2).put("value", temp_pembagian3);
            dataFilter.getJSONObject(3).put("value", temp_jenis_izin);

            // If either stored JSON fails to parse or lacks its id, the catch sets account_id to 0
            // and the request still goes out, holding only the fields put before the exception.
            JSONObject company = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);
            account_id = company.getInt("account_id");
            user_id = user.getInt("user_id");
            requestJSON.put("account_id", account_id);
            requestJSON.put("user_id", user_id);
            requestJSON.put("start", start);
            requestJSON.put("limit", limit);
            requestJSON.put("search", editSearch.getText().toString());
            requestJSON.put("filter", dataFilter);
            System.out.println("Data JSON : " + requestJSON.toString());
            System.out.println("Data encode : " + UtilHelper.encodeData(requestJSON.toString()));
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }
        String url = UtilHelper.getUrl_server() + "permit/list";
        // The body is the encoded JSON string, and the reply is read back as a plain string for
        // parsing.
        Ion.with(activity.getApplicationContext())
                .load(url)
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(requestJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The response is for a first page that a newer one replaced, so it must
                        // not touch the list or panels.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (e == null) {
                            Log.i("Result", result);
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                // Expected reply shape:
                                // {"data":[{"today":[...]}],"total_today":n}. A missing key throws
                                // and shows the no-data panel.
                                JSONArray jArray = resultObject.getJSONArray("data")
                                        .getJSONObject(0)
                                        .getJSONArray("today");
                                if (jArray.length() != 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        Permit permit = new Gson().fromJson(jArray.getJSONObject(i).toString(),
                                                Permit.class);
                                        listPermit.add(permit);
                                    }
                                    // total is updated only when rows arrive, so an empty first
                                    // page keeps the earlier value.
                                    total = resultObject.getInt("total_today");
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
                            layout_con_timeout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        // Runs on every outcome of the current request, so the loader and refresh
                        // spinner never stay up.
                        start_loading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    void generateLoadMore() {
        layout_loading.setVisibility(View.VISIBLE);
        // The current value is captured without raising it, so a load-more never makes an
        // in-flight first page stale, but a later first page makes it stale.
        final int seq = requestSeq;
        JSONObject requestJSON = new JSONObject();
        try {

            JSONObject company = new JSONObject(dataCompany);
            JSONObject user = new JSONObject(dataUser);
            account_id = company.getInt("account_id");
            user_id = user.getInt("user_id");
            requestJSON.put("account_id", account_id);
            requestJSON.put("user_id", user_id);
            // start was already raised by the scroll listener before this call.
            requestJSON.put("start", start);
            requestJSON.put("limit", limit);
            requestJSON.put("search", editSearch.getText().toString());
            requestJSON.put("filter", dataFilter);
        } catch (JSONException e) {
            account_id = 0;
            e.printStackTrace();
        }
        String url = UtilHelper.getUrl_server() + "permit/list";
        Ion.with(activity.getApplicationContext())
                .load(url)
                .setTimeout(0)
                .setStringBody(UtilHelper.encodeData(requestJSON.toString()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A newer first page has replaced the list; appending these rows would mix
                        // old results into it.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (e == null) {
                            System.out.println(result);
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                JSONArray jArray = resultObject.getJSONArray("data").getJSONObject(0).getJSONArray("today");
                                // An empty page leaves isLoading true and start raised, so no more
                                // load-mores run until a first page resets them.
                                if (jArray.length() != 0) {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        Permit permit = new Gson().fromJson(jArray.getJSONObject(i).toString(), Permit.class);
                                        listPermit.add(permit);
                                    }
                                    adapter.notifyDataSetChanged();
                                    isLoading = false;
                                }
                            } catch (JSONException e1) {
                                // Rolling start back lets the next scroll retry the same offset: a
                                // failure at 20 returns it to 10, and the next scroll raises it to
                                // 20 again.
                                isLoading = false;
                                start -= 10;
                                e1.printStackTrace();
                            }
                        } else {
                            isLoading = false;
                            start -= 10;
                            e.printStackTrace();
                        }
                        // The footer is hidden on every outcome of a current load-more.
                        layout_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the four filter entries in a fixed order matching the indices generateFirstList
     * writes: pembagian1_id, pembagian2_id, pembagian3_id, then izin_jenis_id. Each starts with an
     * empty value and type "list".
     */
    private JSONArray getJSONArray() {
        JSONArray arraySetting = new JSONArray();
        try {
            // Filter Pembagian 1
            JSONObject dataPembagian1JSON = new JSONObject();
            dataPembagian1JSON.put("value", "");
            dataPembagian1JSON.put("column", "pembagian1_id");
            dataPembagian1JSON.put("type", "list");
            arraySetting.put(dataPembagian1JSON);
            // Filter Pembagian 2
            JSONObject dataPembagian2JSON = new JSONObject();
            dataPembagian2JSON.put("value", "");
            dataPembagian2JSON.put("column", "pembagian2_id");
            dataPembagian2JSON.put("type", "list");
            arraySetting.put(dataPembagian2JSON);
            // Filter Pembagian 3
            JSONObject dataPembagian3JSON = new JSONObject();
            dataPembagian3JSON.put("value", "");
            dataPembagian3JSON.put("column", "pembagian3_id");
            dataPembagian3JSON.put("type", "list");
            arraySetting.put(dataPembagian3JSON);
            // Filter Jenis Izin
            JSONObject dataJenisIzinJSON = new JSONObject();
            dataJenisIzinJSON.put("value", "");
            dataJenisIzinJSON.put("column", "izin_jenis_id");
            dataJenisIzinJSON.put("type", "list");
            arraySetting.put(dataJenisIzinJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arraySetting;
    }

    /**
     * Reloads the first page with the filter in use; the adapter calls it after an approve or
     * delete from this list.
     */
    public void reload() {
        generateFirstList(temp_pembagian1, temp_pembagian2, temp_pembagian3, temp_jenis_izin);
    }

    /**
     * Builds an ACTION_DOWN event at (0, 0), with an event time 100 ms after its down time, and
     * dispatches it straight to the RecyclerView; no matching ACTION_UP is sent.
     */
    public void CallTouchRV() {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                0,
                0,
                metaState
        );

        rv.dispatchTouchEvent(motionEvent);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is assigned only when the context is an Activity; every later use of it depends
        // on this.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
