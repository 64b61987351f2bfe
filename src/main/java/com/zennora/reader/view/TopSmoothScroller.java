package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smoothly scrolls a list until the target row sits at the top.
 */
public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
