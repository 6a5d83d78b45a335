/*
 * Supplies spinner rows for a list of JSON objects, showing each object's "kat_izin_nama" text
 * directly, or the R.string.other text when that value is empty. Each call builds a new
 * single-line black TextView. The selected item is start-aligned and drop-down rows are centered,
 * with the same key lookup in both.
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

public class SpinnerIzinKategoriAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    /**
     * Same list object passed to the constructor; getCount and getItem read it directly.
     */
    private ArrayList<JSONObject> values;

    public SpinnerIzinKategoriAdapter(Context context, int txtViewResourceId,
                                  ArrayList<JSONObject> objects) {
        super(context, txtViewResourceId, objects);
        this.context = context;
        this.values = objects;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {

        TextView tv = new TextView(context);

        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(15);
        tv.setGravity(Gravity.START);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine();
        tv.setTextColor(Color.BLACK);


        try {
            // The key is read twice, once for the empty check and once for the text. A missing key
            // throws before any text is set, and the catch then returns the view with no label.
            if (values.get(position).getString("kat_izin_nama").equals("")) {
                tv.setText(R.string.other);
            }else {
                tv.setText(values.get(position).getString("kat_izin_nama"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return tv;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        TextView tv = new TextView(context);

        tv.setPadding(10, 10, 10, 10);

        tv.setTextSize(15);

        // Centered here, unlike the start gravity of the selected view in getView.
        tv.setGravity(Gravity.CENTER);

        tv.setEllipsize(TextUtils.TruncateAt.END);

        tv.setSingleLine();

        tv.setTextColor(Color.BLACK);

        try {
            if (values.get(position).getString("kat_izin_nama").equals("")) {
                tv.setText(R.string.other);
            }else {
                tv.setText(values.get(position).getString("kat_izin_nama"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tv;

    }
}
