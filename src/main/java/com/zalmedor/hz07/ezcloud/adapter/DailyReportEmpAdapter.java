/*
 * Shows one card per DailyReportEmp: a pin/name header and a table built in code with one row per
 * date scan from the item's JSON array. Each array element is parsed into a DateScan with Gson.
 * Its row has two half-width columns, the date as an Indonesian date string and a status label
 * picked from four inflated layouts. The build steps match DailyReportDateAdapter, but each card
 * lists dates for one employee instead of employees for one date. bind likewise empties the
 * content layout first because holders are recycled.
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
import com.zalmedor.hz07.ezcloud.object.DailyReportEmp;
import com.zalmedor.hz07.ezcloud.object.DateScan;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class DailyReportEmpAdapter extends RecyclerView.Adapter<DailyReportEmpAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private List<DailyReportEmp> mDataset;
    private Context context;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView daily_emp_pin_name;
        public TextView daily_emp_pembagian1;
        public LinearLayout layout_content;
        public Context context;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.daily_emp_card_view);
            daily_emp_pin_name = itemView.findViewById(R.id.daily_emp_pin_name);
            daily_emp_pembagian1 = itemView.findViewById(R.id.daily_emp_pembagian1);
            layout_content = itemView.findViewById(R.id.layout_content);
        }

        /**
         * Rebuilds every row of the card on each call, from the header text down to the last
         * divider.
         */
        public void bind(final DailyReportEmp item, final OnItemClickListener listener, final Context context) {
            this.context = context;
            // The header joins pin and name with a slash, e.g. pin "102" and name "X" give
            // "102/X". A null from either getter is printed as "null".
            daily_emp_pin_name.setText(item.getEmp_pin() + "/" + item.getFull_name());
            try {
                // Without this clearing, a recycled card would keep the rows of the employee it
                // showed before and add the new ones below them.
                if(layout_content.getChildCount() > 0) {
                    layout_content.removeAllViews();
                }

                // getJSONObject throws JSONException when an element is not an object. That stops
                // the loop, keeps the rows already built, and only prints the error.
                for (int i=0; i < item.getData_scan().length(); i++) {
                    // Each element goes from JSON text to a DateScan through Gson, so keys that do
                    // not match how Gson maps that class leave those fields at their defaults.
                    DateScan dateScan = new Gson().fromJson(item.getData_scan().getJSONObject(i).toString(), DateScan.class);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Centre gravity is set on the row's own params, and the padding is given in
                    // raw pixels, so it is not scaled by density.
                    lparams1.gravity = Gravity.CENTER;
                    linearLayout.setLayoutParams(lparams1);
                    linearLayout.setPadding(5, 7, 5, 7);// in pixels (left, top, right, bottom)

                    LinearLayout layoutEmp = new LinearLayout(context);
                    layoutEmp.setOrientation(LinearLayout.HORIZONTAL);
                    // A width of 0 with weight 0.50 gives this column half the row width. The
                    // other half goes to the status column.
                    LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams2.weight = 0.50F;
                    layoutEmp.setLayoutParams(lparams2);
                    layoutEmp.setGravity(Gravity.CENTER);

                    // Inflating with a null root gives the TextView no layout params of its own,
                    // so LinearLayout applies its default wrap-content params when it is added.
                    TextView item_date = (TextView) View.inflate(context, R.layout.txt_date_scan, null);
                    item_date.setText(UtilHelper.getIndonesianDateString(dateScan.getDate()));
                    item_date.setSingleLine();
                    item_date.setEllipsize(TextUtils.TruncateAt.END);
                    layoutEmp.addView(item_date);

                    LinearLayout layoutPresent = new LinearLayout(context);
                    layoutPresent.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparams3.weight = 0.50F;
                    // The status column uses lparams2, the same params object as the date column,
                    // so both have weight 0.50 and split the row evenly.
                    layoutPresent.setLayoutParams(lparams2);
                    layoutPresent.setGravity(Gravity.CENTER);

                    // All four status views are inflated and styled on every pass, though exactly
                    // one of them is added.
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

                    // The flags are checked in the order present, late, absent. A date with
                    // several flags set shows only the first match, and a date with none set shows
                    // the other label.
                    if (dateScan.getPresent() == 1) {
                        layoutPresent.addView(txtPresent);
                    } else if (dateScan.getLate() == 1) {
                        //add late minutes
                        txtLate.setText(txtLate.getText().toString() + " " + dateScan.getLate_mnt() + " " + context.getString(R.string.minutes));
                        layoutPresent.addView(txtLate);
                    } else if (dateScan.getAbsent() == 1) {
                        layoutPresent.addView(txtAbsent);
                    } else {
                        layoutPresent.addView(other);
                    }

                    //Add View
                    View v = new View(context);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    linearLayout.addView(layoutEmp);
                    linearLayout.addView(layoutPresent);

                    //change color per 2 row
                    if (i % 2 == 0) {
                        linearLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
                    }

                    //Add View To Layout
                    layout_content.addView(linearLayout);
                    layout_content.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // konstruktor
    public DailyReportEmpAdapter(List<DailyReportEmp> dataset, OnItemClickListener listener, Context context) {
        // Stores the list by reference along with the listener and context. Every bind receives
        // the same listener and context.
        this.mDataset = dataset;
        this.listener = listener;
        this.context = context;
    }

    // interface OnItemClickListener
    public interface OnItemClickListener {
        void onItemClick(DateScan dateScan);
    }

    @Override
    public DailyReportEmpAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_daily_report_by_emp, parent, false);
        DailyReportEmpAdapter.MyViewHolder vh = new DailyReportEmpAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DailyReportEmpAdapter.MyViewHolder holder, int position) {
        // Each card is rebuilt from the DailyReportEmp at its position with the shared listener
        // and context.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
