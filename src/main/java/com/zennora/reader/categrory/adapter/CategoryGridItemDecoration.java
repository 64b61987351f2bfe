/*
 * Adds spacing around category grid cells based on the view type and the position tag that
 * CategoryAdapter's holders store on each view. Cells of type 1 get half a column gap on one side,
 * chosen by whether the position is even or odd. Every other type is spaced as one of three
 * columns by position modulo 3, counting every earlier item including titles.
 */
package com.zennora.reader.categrory.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;

public class CategoryGridItemDecoration extends RecyclerView.ItemDecoration {
    private int hotGap = DensityUtil.dp2px(26);
    private int rowGap = DensityUtil.dp2px(7);
    private int otherRowGap = DensityUtil.dp2px(6);
    private int otherColumnGap = DensityUtil.dp2px(16);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() <= 0) {
            return;
        }

        // Unboxes the Integer tag set in bind, so every view reaching here must already have been
        // bound by CategoryAdapter's holders.
        int tagPosition = (int) view.getTag();

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemPosition = params.getViewLayoutPosition();

        LogUtil.d("CategoryListGridItemDecoration", "tagPosition = " + tagPosition + " itemPosition = " + itemPosition);
        if (itemPosition < 0) {
            return;
        }
        int type = adapter.getItemViewType(itemPosition);
        // View type 1 is laid out in two columns, everything else in three
        if (type == 1) {
            if (tagPosition % 2 == 0) {
                outRect.set(0, otherRowGap, otherColumnGap/2, otherRowGap);
            }else {
                outRect.set(otherColumnGap/2, otherRowGap, 0, otherRowGap);
            }
        }else {
            // Example with a hotGap of 78px: the first column gets 26px on its right, the middle
            // one 13px on each side and the last 26px on its left. Each column gives up 26px in
            // total, so the widths stay equal.
            boolean lastColumn = (tagPosition % 3) == 2 ? true : false;
            boolean firstColumn = (tagPosition % 3) == 0 ? true : false;

            if (lastColumn) {
                outRect.set(hotGap/3, rowGap, 0, rowGap);
            }else if (firstColumn) {
                outRect.set(0, rowGap, hotGap/3, rowGap);
            }else {
                outRect.set(hotGap/6, rowGap, hotGap/6, rowGap);
            }

        }

    }
}
