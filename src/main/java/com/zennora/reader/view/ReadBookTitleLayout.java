package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The strip at the top of a reader page that holds the book and chapter title views declared in the layout.
 */
public class ReadBookTitleLayout extends FrameLayout {

    public ReadBookTitleLayout(Context context) {
        super(context);
    }

    public ReadBookTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
