package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space of the given dp between the rows of a pay way (or book) list.
 */
public class PayWayItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public PayWayItemDecoration(Context context, int spaceDp) {
        this.space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position == state.getItemCount() - 1 ? 0 : space);
    }
}
