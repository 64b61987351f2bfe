package com.zennora.reader.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The bookshelf's banner with its pages kept a margin from the sides and the top.
 */
public class ShelfBannerAdapter extends BookshelfBannerAdapter {

    private final int horizontalMargin;
    private final int verticalMargin;

    public ShelfBannerAdapter(Context context, int horizontalMargin, int verticalMargin) {
        super(context);
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    /** Starts the banner with no pages. */
    public void init() {
        setItems(new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                    .setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        }
    }
}
