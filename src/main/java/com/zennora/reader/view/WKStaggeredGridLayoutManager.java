package com.zennora.reader.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.zennora.reader.util.LogUtil;

/**
 * A StaggeredGridLayoutManager that skips, instead of crashing on, a layout pass that finds the
 * adapter out of step with the list.
 */
public class WKStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WKStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("WKStaggeredGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
