package com.zennora.reader.view;

import android.graphics.Point;

/**
 * A view that remembers where the last touch went down and came up, in its own coordinates, so
 * an ad click report can carry them.
 */
public interface TouchTrackingView {
    Point getPointDown();

    Point getPointUp();
}
