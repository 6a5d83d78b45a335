/*
 * Supplies spinner rows for a list of JSON objects, building a fresh single-line black TextView
 * for each position instead of inflating a layout. Both the closed spinner view and the drop-down
 * rows read the same two keys from the object at that position. An empty "izin_jenis_name" shows
 * the R.string.other text; otherwise the numeric "izin_jenis_id" picks one fixed string resource.
 * The displayed label therefore comes from app resources, never from the JSON name itself. The two
 * views differ only in gravity: start for the selected item and centered for the opened list.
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

public class SpinnerIzinJenisAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    /**
     * Holds the same list object given to the constructor, so getCount and getItem see any later
     * changes the caller makes to that list.
     */
    private ArrayList<JSONObject> values;

    /**
     * txtViewResourceId only reaches the ArrayAdapter superclass; getView and getDropDownView here
     * build their own TextView and never read it.
     */
    public SpinnerIzinJenisAdapter(Context context, int txtViewResourceId,
                                      ArrayList<JSONObject> objects) {
        super(context, txtViewResourceId, objects);
        this.context = context;
        this.values = objects;
    }

    @Override
    public int getCount() {
        // Counts straight from values, so an empty list gives a spinner with no rows.
        return values.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list order changes.
        return position;
    }

    /**
     * Builds the view shown in the closed spinner for the selected position; cnvtView and prnt are
     * not read, so each call allocates a new TextView.
     */
    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {

        TextView tv = new TextView(context);

        // setPadding takes pixels, while setTextSize with a bare float is in scaled pixels, so the
        // text follows the user's font scale but the padding does not.
        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(15);
        tv.setGravity(Gravity.START);
        // Together with setSingleLine, long labels stay on one line and end in an ellipsis rather
        // than wrapping.
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine();
        tv.setTextColor(Color.BLACK);


        try {
            // The empty-name check runs before the id is read, so such an entry shows
            // R.string.other whatever its id; a missing key throws JSONException and jumps to the
            // catch.
            if (values.get(position).getString("izin_jenis_name").equals("")) {
                tv.setText(R.string.other);
            }else {
                // Each listed id maps to exactly one string resource; for example an entry with a
                // non-empty name and id 30 shows R.string.permit_late.
                switch (values.get(position).getInt("izin_jenis_id")){
                    case 10:
                        tv.setText(context.getString(R.string.permit_absent));
                        break;
                    case 20:
                        tv.setText(context.getString(R.string.permit_home_early));
                        break;
                    case 30:
                        tv.setText(context.getString(R.string.permit_late));
                        break;
                    case 40:
                        tv.setText(context.getString(R.string.sick_with_medical_certificate));
                        break;
                    case 50:
                        tv.setText(context.getString(R.string.sick_without_medical_certificate));
                        break;
                    case 60:
                        tv.setText(context.getString(R.string.permit_leaving_the_workplace));
                        break;
                    case 70:
                        tv.setText(context.getString(R.string.official_duty2));
                        break;
                    case 71:
                        tv.setText(context.getString(R.string.late_to_office_task));
                        break;
                    case 72:
                        tv.setText(context.getString(R.string.home_early_to_office_task));
                        break;
                    case 80:
                        tv.setText(context.getString(R.string.normative_leave));
                        break;
                    case 90:
                        tv.setText(context.getString(R.string.private_leave));
                        break;
                    case 100:
                        tv.setText(context.getString(R.string.no_scan_in));
                        break;
                    case 101:
                        tv.setText(context.getString(R.string.no_scan_out));
                        break;
                    case 102:
                        tv.setText(context.getString(R.string.no_scan_break_in));
                        break;
                    case 103:
                        tv.setText(context.getString(R.string.no_scan_break_out));
                        break;
                    case 104:
                        tv.setText(context.getString(R.string.no_scan_overtime_in));
                        break;
                    case 105:
                        tv.setText(context.getString(R.string.no_scan_overtime_out));
                        break;
                    case 110:
                        tv.setText(context.getString(R.string.other_permit));
                        break;
                    case 120:
                        tv.setText(context.getString(R.string.holiday_leave));
                        break;
                }
            }
        } catch (JSONException e) {
            // A missing or wrongly typed key is only logged; the view is still returned, carrying
            // whatever text had been set before the exception.
            e.printStackTrace();
        }


        return tv;
    }

    /**
     * Builds each row of the opened list with the same styling as getView except centered text.
     * The id-to-label switch repeats the one in getView, so a new id must be added to both for the
     * closed and opened spinner to agree.
     */
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        TextView tv = new TextView(context);

        tv.setPadding(10, 10, 10, 10);

        tv.setTextSize(15);

        tv.setGravity(Gravity.CENTER);

        tv.setEllipsize(TextUtils.TruncateAt.END);

        tv.setSingleLine();

        tv.setTextColor(Color.BLACK);

        try {
            // Same rule as getView: an empty name wins over any id.
            if (values.get(position).getString("izin_jenis_name").equals("")) {
                tv.setText(R.string.other);
            }else {
                switch (values.get(position).getInt("izin_jenis_id")){
                    case 10:
                        tv.setText(context.getString(R.string.permit_absent));
                        break;
                    case 20:
                        tv.setText(context.getString(R.string.permit_home_early));
                        break;
                    case 30:
                        tv.setText(context.getString(R.string.permit_late));
                        break;
                    case 40:
                        tv.setText(context.getString(R.string.sick_with_medical_certificate));
                        break;
                    case 50:
                        tv.setText(context.getString(R.string.sick_without_medical_certificate));
                        break;
                    case 60:
                        tv.setText(context.getString(R.string.permit_leaving_the_workplace));
                        break;
                    case 70:
                        tv.setText(context.getString(R.string.official_duty2));
                        break;
                    case 71:
                        tv.setText(context.getString(R.string.late_to_office_task));
                        break;
                    case 72:
                        tv.setText(context.getString(R.string.home_early_to_office_task));
                        break;
                    case 80:
                        tv.setText(context.getString(R.string.normative_leave));
                        break;
                    case 90:
                        tv.setText(context.getString(R.string.private_leave));
                        break;
                    case 100:
                        tv.setText(context.getString(R.string.no_scan_in));
                        break;
                    case 101:
                        tv.setText(context.getString(R.string.no_scan_out));
                        break;
                    case 102:
                        tv.setText(context.getString(R.string.no_scan_break_in));
                        break;
                    case 103:
                        tv.setText(context.getString(R.string.no_scan_break_out));
                        break;
                    case 104:
                        tv.setText(context.getString(R.string.no_scan_overtime_in));
                        break;
                    case 105:
                        tv.setText(context.getString(R.string.no_scan_overtime_out));
                        break;
                    case 110:
                        tv.setText(context.getString(R.string.other_permit));
                        break;
                    case 120:
                        tv.setText(context.getString(R.string.holiday_leave));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tv;

    }
}
