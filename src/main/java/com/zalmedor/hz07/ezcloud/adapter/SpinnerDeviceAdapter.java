/*
 * Supplies spinner rows for Device objects, showing each device's name. The closed view and the
 * drop-down each build a new single-line black TextView on every call without reusing convertView.
 * The closed view aligns text to the start, and the drop-down centers it. Item ids are positions.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalmedor.hz07.ezcloud.object.Device;

import java.util.ArrayList;

public class SpinnerDeviceAdapter extends ArrayAdapter<Device> {

    private Context context;
    /**
     * The caller's list, shared with the superclass; getCount and getItem read it directly.
     */
    private ArrayList<Device> values;

    public SpinnerDeviceAdapter(Context context, int textViewResourceId,
                           ArrayList<Device> object) {
        super(context, textViewResourceId, object);
        this.context = context;
        this.values = object;
    }

    public int getCount(){
        return values.size();
    }

    public Device getItem(int position){
        return values.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is made on each call and convertView is ignored, so every row is built from
        // scratch.
        TextView label = new TextView(context);
        label.setPadding(10, 10, 10, 10);
        label.setTextSize(15);
        label.setGravity(Gravity.START);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();

        label.setTextColor(Color.BLACK);
        // An empty name shows the fixed text "No Name", and a null name throws
        // NullPointerException on equals.
        if(values.get(position).getDevice_name().equals("")){
            label.setText("No Name");
        } else {
            label.setText(values.get(position).getDevice_name());
        }

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same text rules as getView, but the text is centered in the drop-down.
        TextView label = new TextView(context);
        label.setPadding(10, 10, 10, 10);
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();
        label.setTextColor(Color.BLACK);
        if(values.get(position).getDevice_name().equals("")){
            label.setText("No Name");
        } else {
            label.setText(values.get(position).getDevice_name());
        }

        return label;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't follow an entry if the list is reordered.
        return position;
    }

}
