/*
 * Lists the employee entries of the admin log stored as "log_admin" in the "CompanyDetails"
 * preferences. onCreateView calls initialize before generateList, because generateList clears the
 * list and toggles the views that initialize sets up. generateList parses the "log_emp" array,
 * converts each element to a LogAdmin through Gson, sorts newest first and notifies the adapter.
 * An empty array, a missing key or bad JSON shows the no-data layout, and pull-to-refresh simply
 * reruns generateList.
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

public class LogAdminEmployeeFragment extends Fragment {
    List<LogAdmin> listLogAdmin;
    LogAdminAdapter adapter;
    RecyclerView rv;

    FrameLayout start_loading, layout_no_data;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_admin_employee, container, false);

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

        // The adapter is bound to this list object, so generateList refills it in place instead of
        // replacing it.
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
        // Hidden at the start of each load; only the empty and error branches show it again.
        layout_no_data.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CompanyDetails", Context.MODE_PRIVATE);
        try {
            // An absent preference yields "{}", after which getJSONArray throws for the missing
            // "log_emp" key and the catch block shows the no-data layout.
            JSONObject log_admin = new JSONObject(sharedPreferences.getString("log_admin", "{}"));
            JSONArray log_emp = log_admin.getJSONArray("log_emp");
            if (log_emp.length() != 0) {
                for (int i = 0; i < log_emp.length(); i++) {
                    // getString returns each element's JSON text, which Gson turns into a
                    // LogAdmin.
                    listLogAdmin.add(new Gson().fromJson(log_emp.getString(i), LogAdmin.class));
                    Log.i("Employee", log_emp.getString(i));
                }

                Collections.sort(listLogAdmin, new DateComparator());
                if (log_emp.length() == 0) {
                    layout_no_data.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                layout_no_data.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            // Turns off the refresh indicator after either non-throwing branch; the catch block
            // does likewise.
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            layout_no_data.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Sorts descending by getDatetime() because b is compared with a: of two entries, the one with
     * the later datetime comes first.
     */
    public class DateComparator implements Comparator<LogAdmin> {
        @Override
        public int compare(LogAdmin a, LogAdmin b) {
            return b.getDatetime().compareTo(a.getDatetime());
        }
    }
}
