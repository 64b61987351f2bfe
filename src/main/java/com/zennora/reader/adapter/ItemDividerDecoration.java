/*
 * Draws a one-pixel divider under each row whose with_divider tag is true. getItemOffsets reserves
 * that pixel below the row, and onDrawOver paints the theme's listDivider drawable into the gap
 * across the full screen width, on top of the children.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.tianman.R;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private float screenWidth;

    private int dividerHeight;

    private Drawable divider;

    public ItemDividerDecoration(Context context) {
        // The width is read once at construction and used as the right edge of every divider.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        dividerHeight = 1;
        TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr
                .listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        // The tag is parsed through toString, so either a Boolean true or the string "true"
        // counts. Untagged views get no offset.
        Object tag = view.getTag(R.id.with_divider);
        if (tag == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (Boolean.parseBoolean(tag.toString())) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag(R.id.with_divider);
            if (tag == null || !Boolean.parseBoolean(tag.toString())) {
                continue;
            }
            // The divider starts at the child's bottom edge, inside the space getItemOffsets
            // reserved.
            int top = child.getBottom();
            int bottom = top + dividerHeight;
            divider.setBounds(0, top, (int) screenWidth, bottom);
            divider.draw(c);
        }
    }
}
