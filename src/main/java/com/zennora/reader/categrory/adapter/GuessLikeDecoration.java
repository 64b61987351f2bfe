package com.zennora.reader.categrory.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Space around the cells of the two-column grid of guessed categories.
 */
public class GuessLikeDecoration extends RecyclerView.ItemDecoration {

    private final int space = DensityUtil.dp2px(6f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
