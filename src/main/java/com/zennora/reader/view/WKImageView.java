package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture of an ad; it keeps the points of the last touch for the click report.
 */
public class WKImageView extends ImageView implements TouchTrackingView {

    private final Point pointDown = new Point();
    private final Point pointUp = new Point();

    public WKImageView(Context context) {
        super(context);
    }

    public WKImageView(Context context, AttributeSet attrs) {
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
