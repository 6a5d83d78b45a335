/*
 * Shows one card per DailyReportDate: the title as an Indonesian date string and, below it, a
 * table built in code with one row per element of the item's scan JSON array. Each element is
 * parsed into an EmployeeScan with Gson. Its row has three columns of weight 0.33: pin and name, a
 * fixed "Pembagian 1" label, and a status label inflated from one of four layouts. Because
 * RecyclerView reuses holders, bind empties content_layout before adding rows, so rows from an
 * earlier item do not pile up. A full-width divider follows each row, and even-indexed rows get a
 * fixed background color.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.DailyReportDate;
import com.zalmedor.hz07.ezcloud.object.EmployeeScan;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class DailyReportDateAdapter extends RecyclerView.Adapter<DailyReportDateAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private List<DailyReportDate> mDataset;
    private Context context;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView txt_date;
        public LinearLayout content_layout;
        public Context context;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.user_card_view);
            content_layout = itemView.findViewById(R.id.content_layout);
            txt_date = itemView.findViewById(R.id.txt_date);
        }

        /**
         * Rebuilds the whole table on every call, so the cost grows with the number of scans for
         * that date.
         */
        public void bind(final DailyReportDate item, final OnItemClickListener listener, final Context context) {
            this.context = context;
            // The raw title is shown only after conversion by UtilHelper.getIndonesianDateString.
            txt_date.setText(UtilHelper.getIndonesianDateString(item.getTitle()));
            try {
                // Clearing first keeps a recycled card from still showing the previous date's
                // employees. The count check only skips the call when there is nothing to remove.
                if (content_layout.getChildCount() > 0) {
                    content_layout.removeAllViews();
                }

                // getJSONObject throws JSONException when an element is not an object. That ends
                // the loop, leaving the rows already added in place, and the error is only
                // printed.
                for (int i = 0; i < item.getListPegawaiScan().length(); i++) {
                    // Each element is turned back into text and parsed by Gson into EmployeeScan,
                    // so the JSON keys must match how Gson maps that class, or those fields keep
                    // their defaults.
                    EmployeeScan empScan = new Gson().fromJson(item.getListPegawaiScan().getJSONObject(i).toString(), EmployeeScan.class);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(parentParams);
                    // Padding is given in raw pixels, so it is not scaled by screen density.
                    linearLayout.setPadding(10, 15, 5, 15);// in pixels (left, top, right, bottom)

                    //LL Child 1 (item emp pin nama)
                    LinearLayout layoutEmp = new LinearLayout(context);
                    layoutEmp.setOrientation(LinearLayout.HORIZONTAL);
                    // A width of 0 with a weight lets the row split its width among the columns by
                    // weight. With three weights of 0.33, each column gets a third.
                    LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams1.weight = 0.33F;
                    layoutEmp.setLayoutParams(lparams1);
                    layoutEmp.setGravity(Gravity.CENTER);

                    // Inflating with a null root means the TextView gets no layout params from its
                    // XML. LinearLayout gives it its default wrap-content params when it is added.
                    TextView item_emp_pin = (TextView) View.inflate(context, R.layout.txt_pin, null);
                    item_emp_pin.setText(empScan.getEmp_pin());
                    item_emp_pin.setSingleLine();
                    item_emp_pin.setEllipsize(TextUtils.TruncateAt.END);
                    TextView item_emp_name = (TextView) View.inflate(context, R.layout.txt_fullname, null);
                    item_emp_name.setText(empScan.getFull_name());
                    item_emp_name.setSingleLine();
                    item_emp_name.setEllipsize(TextUtils.TruncateAt.END);

                    layoutEmp.addView(item_emp_pin);
                    layoutEmp.addView(item_emp_name);

                    //LL Child 2 (item pembagian 1)
                    LinearLayout layoutPembagian1 = new LinearLayout(context);
                    layoutPembagian1.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lparams2.weight = 0.33F;
                    layoutPembagian1.setLayoutParams(lparams2);
                    layoutPembagian1.setGravity(Gravity.CENTER);

                    TextView item_pembagian1 = (TextView) View.inflate(context, R.layout.txt_pembagian1, null);
                    item_pembagian1.setText("Pembagian 1");
                    item_pembagian1.setSingleLine();
                    item_pembagian1.setEllipsize(TextUtils.TruncateAt.END);
                    layoutPembagian1.addView(item_pembagian1);

                    //LL Child 3 (item status)
                    LinearLayout layoutPresent = new LinearLayout(context);
                    layoutPresent.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams3.weight = 0.33F;
                    // This column uses lparams1, the same params object as the pin/name column, so
                    // both share width 0, wrap-content height and weight 0.33.
                    layoutPresent.setLayoutParams(lparams1);
                    layoutPresent.setGravity(Gravity.CENTER);
                    //TextView
                    TextView txtPresent = (TextView) View.inflate(context, R.layout.txt_present, null);
                    txtPresent.setSingleLine();
                    txtPresent.setEllipsize(TextUtils.TruncateAt.END);
                    txtPresent.setGravity(Gravity.CENTER);
                    TextView txtLate = (TextView) View.inflate(context, R.layout.txt_late, null);
                    txtLate.setSingleLine();
                    txtLate.setEllipsize(TextUtils.TruncateAt.END);
                    txtLate.setGravity(Gravity.CENTER);
                    TextView txtAbsent = (TextView) View.inflate(context, R.layout.txt_absent, null);
                    txtAbsent.setSingleLine();
                    txtAbsent.setEllipsize(TextUtils.TruncateAt.END);
                    txtAbsent.setGravity(Gravity.CENTER);
                    TextView other = (TextView) View.inflate(context, R.layout.txt_other, null);
                    other.setSingleLine();
                    other.setEllipsize(TextUtils.TruncateAt.END);
                    other.setGravity(Gravity.CENTER);
                    // The flags are checked in the order present, late, absent, so a scan with
                    // both present and late equal to 1 shows only the present label. Any scan
                    // without one of these flags shows the other label.
                    if (empScan.getPresent() == 1) {
                        layoutPresent.addView(txtPresent);
                    } else if (empScan.getLate() == 1) {
                        //add late minutes
                        txtLate.setText(txtLate.getText().toString() + " " + empScan.getLate_mnt() + " " + context.getString(R.string.minutes));
                        layoutPresent.addView(txtLate);
                    } else if (empScan.getAbsent() == 1) {
                        layoutPresent.addView(txtAbsent);
                    } else {
                        layoutPresent.addView(other);
                    }

                    //Add View
                    View v = new View(context);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    linearLayout.addView(layoutEmp);
                    linearLayout.addView(layoutPembagian1);
                    linearLayout.addView(layoutPresent);

                    //change color per 2 row
                    if (i % 2 == 0) {
                        linearLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
                    }

                    //Add View To Layout
                    content_layout.addView(linearLayout);
                    content_layout.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // konstruktor
    public DailyReportDateAdapter(List<DailyReportDate> dataset, OnItemClickListener listener, Context context) {
        // Stores the list by reference along with the listener and context. Every bind receives
        // the same listener and context.
        this.mDataset = dataset;
        this.listener = listener;
        this.context = context;
    }

    // interface OnItemClickListener
    public interface OnItemClickListener {
        void onItemClick(EmployeeScan empScan);
    }

    @Override
    public DailyReportDateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_daily_report_by_date, parent, false);
        DailyReportDateAdapter.MyViewHolder vh = new DailyReportDateAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DailyReportDateAdapter.MyViewHolder holder, int position) {
        // The card at each position is rebuilt from that position's DailyReportDate.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
