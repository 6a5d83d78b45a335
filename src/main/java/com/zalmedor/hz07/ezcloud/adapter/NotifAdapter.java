/*
 * Shows notifications in a RecyclerView using the list_notif row. Each row gets a title picked by
 * command type, plus a name and a date read from a JSON string in the notification's data. Taps on
 * the row's ripple layout go to the OnItemClickListener. If the JSON has no date, the date falls
 * back to the notification's creation time. If the JSON can't be parsed or has no full_name, both
 * name and date use fallbacks.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.Notif;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifAdapter  extends RecyclerView.Adapter<NotifAdapter.MyViewHolder> {

    /**
     * Held by reference, so getItemCount and each bind read the caller's current list.
     */
    private List<Notif> mDataset;
    private final OnItemClickListener listener;

    private Context context;

    public NotifAdapter(List<Notif> myDataset, OnItemClickListener listener, Context context) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotifAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notif, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must index the current list, or List.get throws.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Receives the Notif whose row was tapped; it is called only when the listener is non-null.
     */
    public interface OnItemClickListener {
        void onItemClick(Notif item);
    }

    /**
     * The ripple here is found by the smContentView id, and it is the view that takes clicks.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public MaterialRippleLayout ripple;
        public TextView notif_title;
        public TextView notif_name;
        public TextView notif_date;


        public Context context;

        public MyViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.notif_card_view);
            ripple  =(MaterialRippleLayout) v.findViewById(R.id.smContentView);
            notif_title = (TextView) v.findViewById(R.id.notif_title);
            notif_name = (TextView) v.findViewById(R.id.notif_name);
            notif_date = (TextView) v.findViewById(R.id.notif_date);

        }

        /**
         * Sets the title, then name and date, then the click handler. All three are reset on every
         * bind, so nothing carries over from the previous item of a recycled row.
         */
        public void bind(final Notif item, final OnItemClickListener listener, Context context) {
            this.context = context;



            // Only the exact, case-sensitive codes C1 and C2 get specific titles, and every other
            // code shows the "other" string.
            switch (item.getCmd_type()) {

                case "C1":

                    notif_title.setText(context.getString(R.string.request_login));
                    break;
                case "C2":

                    notif_title.setText(context.getString(R.string.request_permit));
                    break;

                default:

                    notif_title.setText(context.getString(R.string.other));


            }

            try {
                // If data is not a JSON object or has no full_name, control jumps to the outer
                // catch, and both name and date use fallbacks.
                JSONObject data = new JSONObject(item.getData());
                notif_name.setText(context.getString(R.string.name)+" : "+data.getString("full_name"));

                try {
                    // The inner try makes a missing izin_tgl affect only the date. The name stays
                    // as already set.
                    notif_date.setText(context.getString(R.string.date)+" : "+ UtilHelper.getIndonesianDateString(data.getString("izin_tgl")));

                    // A comma-separated list of dates is shown as a range
                    String[] splitDate = data.getString("izin_tgl").split(",");
                    // For example, "d1,d2,d3" splits into three parts and is shown as formatted d1
                    // - formatted d3. Middle dates are dropped, and the date label prefix is
                    // replaced. A value without a comma keeps the labeled single date set above.
                    if(splitDate.length>1) {
                        notif_date.setText(UtilHelper.getIndonesianDateString(splitDate[0])+" - "+ UtilHelper.getIndonesianDateString(splitDate[splitDate.length -1]));
                    }

                }  catch (JSONException e){

                    // With no izin_tgl in the data, the notification's own creation time is shown,
                    // including the time of day.
                    notif_date.setText(context.getString(R.string.date)+" : "+ UtilHelper.getIndonesianDateTimeString(item.getCreated_at()));

                }

            } catch (JSONException e) {

                // The name falls back to the localized no_name string, so the row never keeps a
                // name from a previously bound item.
                notif_name.setText(context.getString(R.string.name)+" : "+context.getString(R.string.no_name));
                notif_date.setText(context.getString(R.string.date)+" : "+ UtilHelper.getIndonesianDateTimeString(item.getCreated_at()));
                e.printStackTrace();
            }

            // A new click handler is set on each bind and replaces the old one, so a recycled row
            // reports its current item. A null listener makes taps do nothing.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }
}
