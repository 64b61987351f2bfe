package com.zennora.reader.ad.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area a native ad draws its image or video into.
 */
public class AdMediaView extends FrameLayout {

    public AdMediaView(Context context) {
        super(context);
    }

    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
