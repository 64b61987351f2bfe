package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line between the rows of a list (or between its columns for a horizontal one),
 * optionally also before the first row and after the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();
    private boolean drawFirst;
    private boolean drawLast;

    public DividerDecoration(Context context) {
        this(context, LinearLayoutManager.VERTICAL);
    }

    public DividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        this.size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    /** Whether a line goes before the first row and after the last. */
    public void setDrawEdges(boolean first, boolean last) {
        this.drawFirst = first;
        this.drawLast = last;
    }

    private boolean hasLineAfter(int position, int count) {
        return position >= 0 && (position < count - 1 || drawLast);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int before = position == 0 && drawFirst ? size : 0;
        int after = hasLineAfter(position, state.getItemCount()) ? size : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (orientation == LinearLayoutManager.VERTICAL) {
                if (position == 0 && drawFirst) {
                    c.drawRect(child.getLeft(), child.getTop() - size, child.getRight(), child.getTop(), paint);
                }
                if (hasLineAfter(position, count)) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                }
            } else {
                if (position == 0 && drawFirst) {
                    c.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
                }
                if (hasLineAfter(position, count)) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                }
            }
        }
    }
}
