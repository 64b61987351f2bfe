package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the scrolling (web-like) reader mode, holding its list and pull layout.
 */
public class RecyclerViewWapContainer extends FrameLayout {

    public RecyclerViewWapContainer(Context context) {
        super(context);
    }

    public RecyclerViewWapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
