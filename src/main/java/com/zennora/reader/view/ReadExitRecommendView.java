package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel of books offered when the reader is about to leave, holding the views its layout declares.
 */
public class ReadExitRecommendView extends FrameLayout {

    public ReadExitRecommendView(Context context) {
        super(context);
    }

    public ReadExitRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
