/*
 * Shows employee records held as org.json objects in a RecyclerView, one row per record with pin,
 * full name and a third line chosen by the type string given once to the constructor.
 * onCreateViewHolder inflates list_emp_daily, and onBindViewHolder passes the record at that
 * position, together with the adapter-wide listener, context and type, to MyViewHolder.bind. bind
 * fills the texts and makes the row open DailyReportAttDetailActivity with the record's JSON text
 * under the extra "dataDetail". The list is kept by reference, so its size at each getItemCount
 * call decides how many rows appear.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.activity.DailyReportAttDetailActivity;
import com.zalmedor.hz07.ezcloud.object.Employee;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyEmployeeAdapter extends RecyclerView.Adapter<DailyEmployeeAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private List<JSONObject> mDataset;
    private Context context;
    private String type;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView pin_emp;
        public TextView nama_emp;
        public TextView time_emp;
        public MaterialRippleLayout ripple;
        public Context context;
        public String dataCompany;
        public String dataSetting;
        public LinearLayout layout_parent;

        /**
         * Looks up the three text views and the row container once per inflated row, so later
         * binds of a recycled holder only set text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            pin_emp = itemView.findViewById(R.id.pin_emp);
            nama_emp = itemView.findViewById(R.id.nama_emp);
            time_emp = itemView.findViewById(R.id.time_emp);
            layout_parent = itemView.findViewById(R.id.layout_parent);
        }

        /**
         * The third text depends on type: for late, home_early, more_rest and overtime it is the
         * minute count followed by the localized minutes string, e.g. terlambat_mnt "15" shows "15
         * " plus that string. For not_present and indisipliner it is desc_, cut at the end. For
         * alpha and any other type the view is hidden. getString throws JSONException on a missing
         * key, which skips the rest of bind, and switching on a null type throws
         * NullPointerException.
         */
        public void bind(final JSONObject item, final OnItemClickListener listener, final Context context, final String type) {
            this.context = context;
            try {
                // set pin/nama
                pin_emp.setText(item.getString("emp_pin"));
                nama_emp.setText(item.getString("full_name"));

                switch (type) {
                    case "late":
                        time_emp.setText(item.getString("terlambat_mnt") + " " + context.getString(R.string.minutes));
                        break;
                    case "not_present":
                        time_emp.setEllipsize(TextUtils.TruncateAt.END);
                        time_emp.setText(item.getString("desc_"));
                        break;
                    case "home_early":
                        time_emp.setText(item.getString("p_awal_mnt") + " " + context.getString(R.string.minutes));
                        break;
                    case "more_rest":
                        time_emp.setText(item.getString("ist_lebih_mnt") + " " + context.getString(R.string.minutes));
                        break;
                    case "indisipliner":
                        time_emp.setEllipsize(TextUtils.TruncateAt.END);
                        time_emp.setText(item.getString("desc_"));
                        break;
                    case "overtime":
                        time_emp.setText(item.getString("lembur_mnt") + " " + context.getString(R.string.minutes));
                        break;
                    case "alpha":
                        time_emp.setVisibility(View.GONE);
                        break;
                    default:
                        time_emp.setVisibility(View.GONE);
                        break;
                }

                // on click listener
                layout_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The application context only builds the intent, while the row's context
                        // starts the activity. The detail screen receives the record as a JSON
                        // string, not as an object.
                        Intent intent = new Intent(context.getApplicationContext(), DailyReportAttDetailActivity.class);
                        intent.putExtra("dataDetail", item.toString());
                        context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // konstruktor
    public DailyEmployeeAdapter(List<JSONObject> dataset, OnItemClickListener listener, Context context, String type) {
        this.mDataset = dataset;
        this.listener = listener;
        this.context = context;
        this.type = type;
    }

    // interface OnItemClickListener
    public interface OnItemClickListener {
        void onItemClick(Employee emp);
    }

    @Override
    public DailyEmployeeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params for the inflated root.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_emp_daily, parent, false);
        DailyEmployeeAdapter.MyViewHolder vh = new DailyEmployeeAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DailyEmployeeAdapter.MyViewHolder holder, int position) {
        // Only the record changes with position; listener, context and type are the same for every
        // row.
        holder.bind(mDataset.get(position), listener, context, type);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
