/*
 * Lists DailyReportAttendance objects, one row each with pin, full name and a scan-in to scan-out
 * time range. Tapping a row opens DailyReportAttDetailActivity with the object serialized by Gson.
 * onCreateViewHolder inflates list_emp_daily_detail, and onBindViewHolder passes the item at that
 * position and the adapter's context to MyViewHolder.bind, which does all the formatting and sets
 * the click handler.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zalmedor.hz07.ezcloud.object.DailyReportAttendance;
import com.google.gson.Gson;

import java.util.List;

public class DailyReportAttendanceAdapter extends RecyclerView.Adapter<DailyReportAttendanceAdapter.MyViewHolder> {

    private List<DailyReportAttendance> mDataset;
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
        LinearLayout layout_parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            pin_emp = itemView.findViewById(R.id.pin_emp);
            nama_emp = itemView.findViewById(R.id.nama_emp);
            time_emp = itemView.findViewById(R.id.time_emp);
            layout_parent = itemView.findViewById(R.id.layout_parent);
        }

        /**
         * Sets pin and name, turns the two scan times into one range text, then sets the row's
         * click handler. Each call replaces the previous handler, so a recycled holder always
         * opens the item it was last bound to.
         */
        public void bind(final DailyReportAttendance item, final Context context) {
            this.context = context;

            pin_emp.setText(item.getEmp_pin());
            nama_emp.setText(item.getFull_name());

            //Convert date time scan
            String scan_in = "N/A";
            // A time of exactly 00:00:00 counts as no scan and shows as N/A. getScan_in and
            // getScan_out must not return null, because equals is called on their results.
            String scan_out = "N/A";
            if (!item.getScan_in().equals("00:00:00")) {
                scan_in = item.getScan_in();
            }
            if (!item.getScan_out().equals("00:00:00")) {
                scan_out = item.getScan_out();
            }

            // The last three characters, the ":ss" seconds part, are cut only from real times. For
            // example, in 08:05:30 and out 00:00:00 gives "08:05 - N/A", and when both are missing
            // the text is a single "N/A". A real time shorter than three characters would make
            // substring throw.
            if (scan_in.equals("N/A") && scan_out.equals("N/A")) {
                time_emp.setText("N/A");
            } else {
                if (scan_in.equals("N/A")) {
                    time_emp.setText(scan_in + " - " + scan_out.substring(0, scan_out.length() - 3));
                } else if (scan_out.equals("N/A")) {
                    time_emp.setText(scan_in.substring(0, scan_in.length() - 3) + " - " + scan_out);
                } else {
                    time_emp.setText(scan_in.substring(0, scan_in.length() - 3) + " - " + scan_out.substring(0, scan_out.length() - 3));
                }
            }

            // on click listener
            layout_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context.getApplicationContext(), DailyReportAttDetailActivity.class);
                    // The item goes to the detail screen as Gson JSON under "dataDetail", the same
                    // extra key that DailyEmployeeAdapter fills with org.json text.
                    intent.putExtra("dataDetail", new Gson().toJson(item));
                    context.startActivity(intent);
                }
            });
        }

    }

    // konstruktor
    public DailyReportAttendanceAdapter(List<DailyReportAttendance> dataset, Context context) {
        // The list is kept by reference, and the context is the one later passed to every bind to
        // start the detail activity.
        this.mDataset = dataset;
        this.context = context;
        this.type = type;
    }

    @Override
    public DailyReportAttendanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_emp_daily_detail, parent, false);
        DailyReportAttendanceAdapter.MyViewHolder vh = new DailyReportAttendanceAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DailyReportAttendanceAdapter.MyViewHolder holder, int position) {
        // Each bind gets the item at this position and the same adapter context.
        holder.bind(mDataset.get(position), context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
