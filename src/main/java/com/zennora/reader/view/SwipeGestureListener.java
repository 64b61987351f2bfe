package com.zennora.reader.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zennora.reader.util.LogUtil;

/**
 * Watches a page's touches for flings and logs their direction under the page's tag.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final String tag;

    public SwipeGestureListener(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        String direction;
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            direction = velocityX > 0 ? "right" : "left";
        } else {
            direction = velocityY > 0 ? "down" : "up";
        }
        LogUtil.d(tag, "swipe " + direction);
        return false;
    }
}
