package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layer over the middle of a reader page: while shown it takes the touches there, so they do not open the reader's menu.
 */
public class ReadBookCenterInterceptionView extends FrameLayout {

    public ReadBookCenterInterceptionView(Context context) {
        super(context);
    }

    public ReadBookCenterInterceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
