package com.zennora.reader.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The bookshelf's coordinator: while it is disabled (the banner expanding) it takes no touches,
 * so the page does not scroll under the animation.
 */
public class WKCoordinatorLayout extends CoordinatorLayout {

    public WKCoordinatorLayout(Context context) {
        super(context);
    }

    public WKCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
