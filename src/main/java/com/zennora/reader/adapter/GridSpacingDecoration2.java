/*
 * Adds spacing around items in a two-column grid, reading each item's position from its view tag.
 * Even positions get the full edge spacing on the left and half on the right, and odd positions
 * the reverse. The first spanCount items get only the top spacing, and later rows also add the row
 * gap.
 */
package com.zennora.reader.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {
    private int edgeSpacing = DensityUtil.dp2px(16f);
    private int rowGap = DensityUtil.dp2px(8f);
    private int topSpacing=DensityUtil.dp2px(8f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        int pos = (int) view.getTag();
        boolean leftFlag = pos % 2 == 0;
        int stG = leftFlag ? edgeSpacing : edgeSpacing / 2;
        int endG = leftFlag ? edgeSpacing / 2 : edgeSpacing;
        if (pos >= 0 && pos < spanCount) {
            outRect.set(stG, topSpacing, endG, 0);
        } else {
            outRect.set(stG, topSpacing+rowGap, endG, 0);
        }
    }
}
