/*
 * Shows each Advert in a RecyclerView as a card inflated from item_home_video. onCreateViewHolder
 * always builds an OriginalViewHolder. onBindViewHolder fills that holder's title and thumbnail
 * from the advert at its position and hides the date. A tap on the row's parent view goes to
 * whatever listener was given to setOnItemClickListener. The list passed to the constructor is
 * kept by reference, so its current size is what getItemCount reports.
 */
package com.zalmedor.hz07.ezcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.hz07.ezcloud.R;
import com.zalmedor.hz07.ezcloud.object.Advert;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class AdvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdvertAdapter.class.getSimpleName();

    /**
     * The constructor replaces this empty list with its argument, which must not be null because
     * getItemCount calls size on it.
     */
    private List<Advert> items=new ArrayList<>();

    private Context context;
    /**
     * Stays null until setOnItemClickListener is called, and row taps do nothing while it is null.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public AdvertAdapter(Context context, List<Advert> items) {
        this.items = items;
        this.context=context;
    }




    public interface OnItemClickListener {
        public void onItemClick(View view, Advert obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }



    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row does not search
     * the view tree again.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle,tvDate;
        public ImageView imgThumbnail;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent =  v.findViewById(R.id.lyt_parent);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            imgThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
        vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Since onCreateViewHolder only creates OriginalViewHolder, this check always passes; it
        // guards the cast below.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            final Advert modelCategory=items.get(position);
            String strTitle=modelCategory.getTitle();
            String strClickUrl=modelCategory.getUrl_click();
            String strImageUrl=modelCategory.getUrl_image();

            view.tvTitle.setText(strTitle);

            // Only a non-empty URL that is neither "-" nor "no-image.png" is fetched. For example,
            // "no-image.png" shows the local palm drawable instead. The else branch also replaces
            // any image a recycled holder kept from its earlier row.
            if(strImageUrl!=null&&!strImageUrl.isEmpty()
                    &&!strImageUrl.equals("-")
                    &&!strImageUrl.equals("no-image.png")){
                Ion.with(context)
                        .load(strImageUrl)
                        .withBitmap()
                        .intoImageView(view.imgThumbnail);
            }else {
                view.imgThumbnail.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
            }

            // The date view is hidden for every advert.
            view.tvDate.setVisibility(View.GONE);

            // A new listener is set on each bind, replacing the one left from the row this holder
            // showed before. The position is captured at bind time, so the click looks up whatever
            // item sits at that index when it is tapped.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        Advert obj = items.get(position);
                        mOnItemClickListener.onItemClick(v, obj,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }
}
