package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The text button of an ad; it keeps the points of the last touch for the click report.
 */
public class WKTextView extends TextView implements TouchTrackingView {

    private final Point pointDown = new Point();
    private final Point pointUp = new Point();

    public WKTextView(Context context) {
        super(context);
    }

    public WKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        trackTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public Point getPointDown() {
        return pointDown;
    }

    @Override
    public Point getPointUp() {
        return pointUp;
    }
}
