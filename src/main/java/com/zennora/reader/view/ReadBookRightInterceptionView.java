package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layer over the right edge of a reader page: while shown it takes the touches there, so a guide or panel on it is not turned away with the page.
 */
public class ReadBookRightInterceptionView extends FrameLayout {

    public ReadBookRightInterceptionView(Context context) {
        super(context);
    }

    public ReadBookRightInterceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
