/*
 * Lists the device entries of the admin log kept under "log_admin" in the "CompanyDetails"
 * preferences. onCreateView runs initialize and then generateList. initialize binds the views,
 * hooks pull-to-refresh to generateList and attaches an adapter to listLogAdmin; generateList
 * depends on these. generateList reads the "log_device" array, maps each element to a LogAdmin
 * with Gson, sorts newest first and notifies the adapter. An empty array, a missing key or
 * unparsable JSON shows the no-data layout.
 */
package com.zalmedor.hz07.ezcloud.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class LogAdminDeviceFragment extends Fragment {
    List<LogAdmin> listLogAdmin;
    LogAdminAdapter adapter;
    RecyclerView rv;

    FrameLayout start_loading, layout_no_data;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_admin_device, container, false);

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
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_peter_river, R.color.fbutton_color_alizarin, R.color.fbutton_color_sun_flower);

        // The adapter keeps this exact list, so each refresh clears and refills it in place.
        listLogAdmin = new ArrayList<>();
        adapter = new LogAdminAdapter(listLogAdmin, null, getActivity().getApplicationContext());
        rv = (RecyclerView) view.findViewById(R.id.log_admin_recycler);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        rv.setLayoutManager(llm);
    }

    void generateList() {
        listLogAdmin.clear();
        // Hidden before loading, then made visible again only when nothing can be shown.
        layout_no_data.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        try {
            // The "{}" default parses fine, but getJSONArray throws when "log_device" is absent,
            // which sends control to the catch block.
            JSONObject log_admin = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
            JSONArray log_device = log_admin.getJSONArray("log_device");
            if (log_device.length() != 0) {
                for (int i = 0; i < log_device.length(); i++) {
                    // Each element is read back as JSON text and handed to Gson, which fills a
                    // LogAdmin from it.
                    listLogAdmin.add(new Gson().fromJson(log_device.getString(i), LogAdmin.class));
                    Log.i("Device", log_device.getString(i));
                }

                Collections.sort(listLogAdmin, new DateComparator());
                if (log_device.length() == 0) {
                    layout_no_data.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                layout_no_data.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            // Ends the refresh animation on both non-throwing branches; the catch block ends it
            // too.
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            layout_no_data.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Reverses the natural order of getDatetime() by comparing b with a, so an entry with a later
     * datetime is listed above an earlier one.
     */
    public class DateComparator implements Comparator<LogAdmin> {
        @Override
        public int compare(LogAdmin a, LogAdmin b) {
            return b.getDatetime().compareTo(a.getDatetime());
        }
    }
}
