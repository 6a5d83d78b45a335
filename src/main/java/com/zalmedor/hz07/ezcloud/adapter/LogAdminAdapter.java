/*
 * Shows admin log entries in a RecyclerView. Each row is inflated from list_log_emp, and its
 * holder turns one LogAdmin into an HTML-styled sentence and an icon chosen by the entry's type.
 * The adapter keeps a reference to the caller's list and reads it by position on every bind, so
 * edits to that list appear when rows are rebound. The listener and context given to the
 * constructor are passed unchanged to each bind call.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.helper.UtilHelper;
import com.zalmedor.hz07.ezcloud.object.LogAdmin;

import java.util.List;

public class LogAdminAdapter extends RecyclerView.Adapter<LogAdminAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always see the caller's
     * current contents.
     */
    private List<LogAdmin> mDataset;
    private final OnItemClickListener listener;

    private Context context;

    public LogAdminAdapter(List<LogAdmin> myDataset, OnItemClickListener listener, Context context) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public LogAdminAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_log_emp, parent, false);
        // The holder looks up its child views once here, so each later bind only fills them in.
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position comes from the RecyclerView and must lie in 0..size-1 of the current list,
        // or List.get throws.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Callback type that receives one LogAdmin; the instance given to the constructor is handed to
     * every bind.
     */
    public interface OnItemClickListener {
        void onItemClick(LogAdmin item);
    }

    /**
     * Holds one row's views, found by id in the inflated list_log_emp layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public MaterialRippleLayout ripple;
        public TextView message;
        public ImageView log_icon;


        public Context context;

        public MyViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.notif_card_view);
            ripple  =(MaterialRippleLayout) v.findViewById(R.id.ripple);
            message = (TextView) v.findViewById(R.id.log_text);
            log_icon = (ImageView) v.findViewById(R.id.log_icon);

        }

        /**
         * Builds one line of text: the admin name in black, then the action, the localized "at"
         * string, and the formatted datetime in orange. For example, name X, action Y and datetime
         * D render as "X Y at D", with X black and D orange.
         */
        public void bind(final LogAdmin item, final OnItemClickListener listener, Context context) {
            this.context = context;
            // The two-argument Html.fromHtml exists only from API 24 (N). Older devices use the
            // one-argument form, and legacy mode keeps both paths parsing the same way.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message.setText(Html.fromHtml("<font color='black'>" + item.getAdmin_name() + "</font> "+item.getAction() +" "+context.getString(R.string.at)+" <font color='#f39c12'>"+ UtilHelper.getIndonesianDateTimeString(item.getDatetime())+"</font>",Html.FROM_HTML_MODE_LEGACY));
            } else {
                message.setText(Html.fromHtml("<font color='black'>" + item.getAdmin_name() + "</font> "+item.getAction() +" "+context.getString(R.string.at)+" <font color='#f39c12'>"+ UtilHelper.getIndonesianDateTimeString(item.getDatetime())+"</font>"));
            }

            // The type is matched exactly and case-sensitively, so "device" falls to the default
            // icon, and a null type throws NullPointerException in the String switch.
            switch (item.getType()) {

                case "Device":

                    log_icon.setImageResource(R.mipmap.ic_seo_device);

                    break;
                case "Employee":

                    log_icon.setImageResource(R.mipmap.ic_seo_emp);

                    break;
                case "User":

                    log_icon.setImageResource(R.mipmap.ic_seo_user_m);

                    break;
                case "Leave":

                    log_icon.setImageResource(R.mipmap.ic_seo_permit);

                    break;
                case "Approval":

                    log_icon.setImageResource(R.mipmap.ic_seo_approval);
                    break;
                default:

                    // Any type not listed above, including an empty string, gets the generic
                    // admin-log icon.
                    log_icon.setImageResource(R.mipmap.ic_seo_log_admin);

            }
        }
    }
}
