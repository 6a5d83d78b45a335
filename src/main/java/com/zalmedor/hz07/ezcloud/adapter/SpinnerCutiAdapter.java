/*
 * Supplies spinner rows for JSON entries, showing each entry's "cuti_n_nama" value. Both the
 * closed view and the drop-down build a new single-line black TextView on every call instead of
 * reusing convertView. The closed view aligns text to the start, and the drop-down centers it.
 * Item ids equal positions.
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

import com.zalmedor.hz07.ezcloud.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerCutiAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    /**
     * The same list given to the superclass; getCount and getItem read this field directly.
     */
    private ArrayList<JSONObject> values;

    public SpinnerCutiAdapter(Context context, int textViewResourceId,
                          ArrayList<JSONObject> object) {
        super(context, textViewResourceId, object);
        this.context = context;
        this.values = object;
    }

    /**
     * Counts the caller's list as it is now, since it is held by reference.
     */
    public int getCount(){
        return values.size();
    }

    public JSONObject getItem(int position){
        return values.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on every call and convertView is ignored, so no state from another
        // position can leak into it.
        TextView label = new TextView(context);
        label.setPadding(10, 10, 10, 10);
        label.setTextSize(15);
        label.setGravity(Gravity.START);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();

        label.setTextColor(Color.BLACK);


        try {
            // An empty name shows the localized "other" string. A missing key leaves the label
            // blank, because the exception is caught and only printed.
            if(values.get(position).getString("cuti_n_nama").equals("")){
                label.setText(R.string.other);
            } else {
                label.setText(values.get(position).getString("cuti_n_nama"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same text rules as getView, but the text is centered for the open drop-down list.
        TextView label = new TextView(context);
        label.setPadding(10, 10, 10, 10);
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();
        label.setTextColor(Color.BLACK);
        try {
            if(values.get(position).getString("cuti_n_nama").equals("")){
                label.setText(R.string.other);
            } else {
                label.setText(values.get(position).getString("cuti_n_nama"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return label;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after the list is reordered the same entry gets a
        // different id.
        return position;
    }

}
