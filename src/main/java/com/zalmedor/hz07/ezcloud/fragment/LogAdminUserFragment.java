/*
 * Lists the admin log's user entries from cached JSON, newest datetime first, with an empty-state
 * panel and swipe-to-refresh. onCreateView runs initialize to bind the views and hand one shared
 * list to the adapter, then generateList fills that list from the log_user array in the stored
 * log_admin JSON. Pulling to refresh repeats generateList. The order matters: generateList reads
 * the fields that initialize assigns.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.adapter.LogAdminAdapter;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogAdminUserFragment extends Fragment {
    /**
     * Shared with the adapter by reference; generateList clears and refills this exact object,
     * then notifies the adapter.
     */
    List<LogAdmin> listLogAdmin;
    RecyclerView rv;
    LogAdminAdapter adapter;
    FrameLayout start_loading, layout_no_data;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_log_admin_user, container, false);

        initialize(view);
        generateList();
        return view;
    }

    void initialize(View view) {
        start_loading = (FrameLayout) view.findViewById(R.id.start_loading);
        layout_no_data = (FrameLayout) view.findViewById(R.id.layout_no_data);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                generateList();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.fbutton_color_peter_river,
                R.color.fbutton_color_alizarin,
                R.color.fbutton_color_sun_flower);

        listLogAdmin = new ArrayList<>();
        adapter = new LogAdminAdapter(listLogAdmin, null, getActivity().getApplicationContext());

        rv = (RecyclerView) view.findViewById(R.id.log_admin_recycler);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        rv.setLayoutManager(llm);
    }

    void generateList() {
        // Clearing before parsing keeps repeated refreshes from piling up duplicate rows.
        listLogAdmin.clear();
        layout_no_data.setVisibility(View.GONE);
        SharedPreferences sp = getActivity().getSharedPreferences("CompanyDetails", 0);

        try {
            // If log_admin was never saved, {} is parsed and getJSONArray("log_user") throws,
            // which sends control to the catch block and its empty panel.
            JSONObject json = new JSONObject(sp.getString("log_admin", "{}"));
            JSONArray arrDevice = json.getJSONArray("log_user");

            if (arrDevice.length() != 0) {
                for (int i = 0; i < arrDevice.length(); i++) {
                    // Gson turns the text of each array element into a LogAdmin.
                    listLogAdmin.add(new Gson().fromJson(arrDevice.getString(i), LogAdmin.class));
                    Log.i("Device", arrDevice.getString(i));
                }

                Collections.sort(listLogAdmin, new DateComparator());
                if (arrDevice.length() == 0)
                    layout_no_data.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                layout_no_data.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            // Ends the spinner whether or not entries were found; a parse failure ends it in the
            // catch block instead.
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            layout_no_data.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Sorts in descending datetime order by swapping the operands: for A before B the result is
     * B.compareTo(A), which is positive, so B is placed first.
     */
    public class DateComparator implements Comparator<LogAdmin> {
        public int compare(LogAdmin left, LogAdmin right) {
            return right.getDatetime().compareTo(left.getDatetime());
        }
    }
}
