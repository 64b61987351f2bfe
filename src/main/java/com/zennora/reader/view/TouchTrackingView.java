package com.zennora.reader.view;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * A view that remembers where the last touch went down and came up, in its own coordinates, so
 * an ad click report can carry them.
 */
public interface TouchTrackingView {
    Point getPointDown();

    Point getPointUp();

    /** Keeps the points of a touch that goes down or comes up. */
    default void trackTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getPointDown().set((int) event.getX(), (int) event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            getPointUp().set((int) event.getX(), (int) event.getY());
        }
    }
}
