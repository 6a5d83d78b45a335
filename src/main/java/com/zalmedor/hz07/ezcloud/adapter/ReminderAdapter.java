/*
 * Shows reminders held as JSONObjects with label, time, days and status keys. Tapping a row calls
 * the fragment's showDetail with that object. Flipping the switch writes the new status into the
 * same JSONObject, so the list entry changes in place, and then calls the fragment's changeStatus.
 * The fragment and context given to the constructor are passed to every bind.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.fragment.EmployeeSettingFragment;
import com.zalmedor.hz07.ezcloud.object.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.MyViewHolder> {

    /**
     * These JSONObjects are the same instances the switch handler mutates, so the caller's list
     * reflects toggles without any copy.
     */
    private List<JSONObject> mDataset;
    private final OnItemClickListener listener;

    /**
     * Receives row taps and status changes from every bound row.
     */
    private EmployeeSettingFragment fragment;

    private Context context;

    public ReminderAdapter(List<JSONObject> myDataset, OnItemClickListener listener, Context context, EmployeeSettingFragment fragment) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;
        this.fragment = fragment;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ReminderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_reminder, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReminderAdapter.MyViewHolder holder, int position) {
        // Forwards the fragment as well, since both click handlers in bind call it directly.
        holder.bind(mDataset.get(position), listener, context, fragment);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Callback type receiving a User; the constructor's instance is passed into each bind.
     */
    public interface OnItemClickListener {
        void onItemClick(User item);
    }

    /**
     * Caches one list_reminder row's views, found by id once in the constructor.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public Context context;
        public String dataUser;
        public String dataCompany;
        public String dataSetting;

        public String dataPembagian1;
        public String dataPembagian2;
        public String dataPembagian3;
        public Integer account_id = 0;


        public LinearLayout layout_reminder;
        public TextView label;
        public TextView time;
        public TextView days;
        public Switch switchOnOff;
        public EmployeeSettingFragment fragment;

        public MyViewHolder(View v) {
            super(v);

            layout_reminder = (LinearLayout) v.findViewById(R.id.layout_reminder);

            label = (TextView) v.findViewById(R.id.label);

            time = (TextView) v.findViewById(R.id.time);

            days = (TextView) v.findViewById(R.id.days);


            switchOnOff = (Switch) v.findViewById(R.id.switchOnOff);




        }

        /**
         * Fills the texts and switch state from the JSON, then attaches the row click and switch
         * handlers for this item.
         */
        public void bind(final JSONObject item, final OnItemClickListener listener, Context context, final EmployeeSettingFragment fragment) {
            this.context = context;
            this.fragment = fragment;

            // Detach the listener of a recycled row so setting the state doesn't update the previous item
            switchOnOff.setOnCheckedChangeListener(null);

            // A missing key or a non-integer status jumps to the catch. Any fields after the
            // failing one keep the values of the previously bound item.
            try {

                label.setText(item.getString("label"));

                time.setText(item.getString("time"));

                days.setText(item.getString("days"));

                // Only 0 turns the switch off; any other integer, for example 2, shows it on.
                if(item.getInt("status")==0){
                    switchOnOff.setChecked(false);
                } else {
                    switchOnOff.setChecked(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Opens the detail for this exact JSONObject, including any status already changed by
            // the switch.
            layout_reminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    fragment.showDetail(item);

                }
            });

            // The handler is attached only after setChecked above, so binding never calls
            // changeStatus; only a user toggle does.
            switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {

                        if (isChecked) {
                            // put changes the object stored in the list, so a later rebind of this
                            // row shows the new state.
                            item.put("status", 1);
                        } else {
                            item.put("status", 0);
                        }

                        // Called after the status is written, so the fragment receives the object
                        // already holding 1 or 0.
                        fragment.changeStatus(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }
}
