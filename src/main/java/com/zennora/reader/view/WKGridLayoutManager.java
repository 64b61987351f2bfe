package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennora.reader.util.LogUtil;

/**
 * A GridLayoutManager that skips, instead of crashing on, a layout pass that finds the adapter out
 * of step with the list.
 */
public class WKGridLayoutManager extends GridLayoutManager {

    public WKGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WKGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("WKGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
