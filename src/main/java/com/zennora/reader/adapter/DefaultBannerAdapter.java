/*
 * Feeds a BannerView with one image page per DefaultBannerInfo, loading each cover through Glide
 * and reporting taps to an optional OnBannerClickListener. The base BannerAdapter holds the list
 * and calls onBindBannerViewHolder with each item, and this class supplies a delay for each page
 * through getDelay.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.mvp.model.RespBean.DefaultBannerInfo;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.BannerView;

import java.util.List;

public class DefaultBannerAdapter extends BannerView.BannerAdapter<DefaultBannerAdapter.BannerViewHolder, DefaultBannerInfo> {

    private final LayoutInflater inflater;
    /**
     * Captured by each page at bind time, so pages already bound keep the listener they had then.
     */
    private OnBannerClickListener listener;

    public DefaultBannerAdapter(Context context, List<DefaultBannerInfo> bannerItem) {
        super(bannerItem);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindBannerViewHolder(RecyclerView.ViewHolder holder, DefaultBannerInfo item, int position, int pagerPosition) {
        // Passes the item position, not the pager position, on to the click callback.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind(position, item, listener);
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_default_banner, parent, false);
        return new BannerViewHolder(view);
    }

    /**
     * Returns the item's interval times 1000, so 5 gives 5000. A null item, or an interval of zero
     * or less, gives 0.
     */
    @Override
    public int getDelay(int position) {
        if (getItem(position) == null) {
            return 0;
        } else if (getItem(position).getInterval() <= 0) {
            return 0;
        } else {
            return getItem(position).getInterval() * 1000;
        }
    }

    public interface OnBannerClickListener {

        void onBannerClick(int position, DefaultBannerInfo info);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
        }

        private Context getContext() {
            return itemView.getContext();
        }

        public void bind(final int position, final DefaultBannerInfo info, final OnBannerClickListener listener) {
            // Loads the cover as a bitmap over a flat colour placeholder, and caches both the
            // source image and the resized result on disk.
            Glide.with(getContext())
                    .load(info.getMsg_cover())
                    .asBitmap()
                    .placeholder(R.color.gray_f4)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            // Position and info are captured here, so a tap reports the values this page was last
            // bound with.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(position, info);
                    }
                }
            });
        }
    }
}
