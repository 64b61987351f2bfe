package com.zennora.reader.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Space around the cards of a two-column theme grid.
 */
public class ThemeItemDecoration extends RecyclerView.ItemDecoration {

    private final int gap = DensityUtil.dp2px(10f);
    private final int side = DensityUtil.dp2px(10f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(side, position < 2 ? side : 0, side, position == state.getItemCount() - 1 ? side : gap);
    }
}
