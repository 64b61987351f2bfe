package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennora.reader.util.LogUtil;

/**
 * A LinearLayoutManager that survives an adapter changed behind the list's back: the layout pass
 * that finds the data out of step is skipped instead of crashing, and the next one catches up.
 */
public class WKLinearLayoutManager extends LinearLayoutManager {

    public WKLinearLayoutManager(Context context) {
        super(context);
    }

    public WKLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("WKLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
