/*
 * Shows employee log entries with the same row layout as the admin log, list_log_emp. Each row
 * shows the entry's message rendered as HTML and an icon picked by a numeric image id. The adapter
 * keeps a reference to the caller's list and reads it by position whenever the RecyclerView binds
 * a row. The constructor's listener and context are forwarded to each bind unchanged.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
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
import com.zalmedor.hz07.ezcloud.object.LogEmployee;

import java.util.List;

public class LogEmpAdapter extends RecyclerView.Adapter<LogEmpAdapter.MyViewHolder> {

    /**
     * Not copied, so changes the caller makes to this list are what later binds and getItemCount
     * see.
     */
    private List<LogEmployee> mDataset;
    private final OnItemClickListener listener;

    private Context context;

    public LogEmpAdapter(List<LogEmployee> myDataset, OnItemClickListener listener, Context context) {
        mDataset = myDataset;
        this.listener = listener;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public LogEmpAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_log_emp, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must be a valid index into the current list, or List.get throws.
        holder.bind(mDataset.get(position), listener, context);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Callback type receiving one LogEmployee; it is passed along to every bind.
     */
    public interface OnItemClickListener {
        void onItemClick(LogEmployee item);
    }

    /**
     * Caches the four child views of one list_log_emp row, looked up by id once per holder.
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
         * Renders the message as HTML and then chooses the icon. Both steps run on every bind,
         * because a recycled holder still shows the previous item.
         */
        public void bind(final LogEmployee item, final OnItemClickListener listener, Context context) {
            this.context = context;

            // The message is parsed as HTML, so markup in it is rendered rather than shown as
            // literal tags. The one-argument form is used on all API levels.
            message.setText(Html.fromHtml(item.getMessage()));
            // Ids 1, 2 and 3 map to the login, permit and attendance icons. Ids 21, 22 and 23 map
            // to ic_add_permit, ic_dec_permit and ic_acc_permit. An id not listed here clears
            // the icon.
            switch (item.getId_image()) {

                case 1:
                            log_icon.setImageResource(R.mipmap.seo_login);

                    break;
                case 21:
                            log_icon.setImageResource(R.mipmap.ic_add_permit);

                    break;
                case 22:
                            log_icon.setImageResource(R.mipmap.ic_dec_permit);

                    break;
                case 23:
                            log_icon.setImageResource(R.mipmap.ic_acc_permit);

                    break;
                case 2:
                            log_icon.setImageResource(R.mipmap.ic_seo_permit);

                    break;
                case 3:
                            log_icon.setImageResource(R.mipmap.ic_seo_att);

                    break;
                default:
                            // Clearing is needed because holders are reused, and without it an
                            // unknown id would keep the icon of the item this row showed before.
                            log_icon.setImageDrawable(null);

                    break;



            }
        }
    }
}
