package com.zennora.reader.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Space between the rows of a rank list.
 */
public class RankItemDecoration extends RecyclerView.ItemDecoration {

    private final int gap = DensityUtil.dp2px(8f);
    private final int side = DensityUtil.dp2px(0f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(side, position == 0 ? side : 0, side, position == state.getItemCount() - 1 ? side : gap);
    }
}
