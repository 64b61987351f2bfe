/*
 * Shows a single customer-recommendation banner, built from the first entry of a section's list,
 * with a cover, title, subtitle and notice line. bind hides the whole item when that entry is
 * missing; otherwise it shows the item and wires a cover tap to the action listener.
 */
package com.zennora.reader.bookstore.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.adapter.BookStoreAdapter2;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.tianman.R;

public class RecommendBannerHolder extends RecyclerView.ViewHolder{
    private final BookStoreAdapter2.BookStoreActionListener listener;
    private final ImageView coverImage;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView settingView;
    private final Context context;

    public RecommendBannerHolder(View itemView, BookStoreAdapter2.BookStoreActionListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.coverImage = itemView.findViewById(R.id.iv_bg);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.contentView = itemView.findViewById(com.shengpay.aggregate.R.id.tv_content);
        this.settingView = itemView.findViewById(R.id.tv_setting);
        this.listener = listener;
    }

    public void bind(NewBookStoreListRespBean.DataBean data, int sectionPosition) {
        NewBookStoreListRespBean.CustomerRecommendBean recommendBean;
        // A null or empty link anywhere from the section down to the recommendation hides the
        // item; because the view is reused, a later valid bind has to show it again.
        if (data == null
               || data.getList() == null
               || data.getList().size()<=0
               || data.getList().get(0) == null
               || data.getList().get(0).getCustomer_recommend() == null
        ) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            recommendBean = data.getList().get(0).getCustomer_recommend();
        }

        // Restores visibility after an earlier bind hid this reused view.
        if(itemView.getVisibility()!= View.VISIBLE){
            itemView.setVisibility(View.VISIBLE);
        }

        // A gray placeholder shows until the cover loads, and every version of the bitmap is
        // cached on disk.
        Glide.with(context)
                .load(recommendBean.getCover())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.gray_99)
                .into(coverImage);
        titleView.setText(recommendBean.getTitle());
        contentView.setText(recommendBean.getSubtitle());
        settingView.setText(recommendBean.getWaring_title());

        // The listener is set again on every bind, so the lambda captures this bind's data and
        // recommendation rather than those of a previous bind.
        coverImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCustomerRecommendClick(data, recommendBean);
            }
        });
    }
}
