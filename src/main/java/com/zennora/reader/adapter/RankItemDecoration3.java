package com.zennora.reader.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Space between the rows of a book rank list, with margins at the sides.
 */
public class RankItemDecoration3 extends RecyclerView.ItemDecoration {

    private final int gap = DensityUtil.dp2px(10f);
    private final int side = DensityUtil.dp2px(16f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(side, position == 0 ? side : 0, side, position == state.getItemCount() - 1 ? side : gap);
    }
}
