package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame at the foot of a reader page into which an ad SDK's banner view is placed.
 */
public class AdPageBottomBannerSdkView extends FrameLayout {

    public AdPageBottomBannerSdkView(Context context) {
        super(context);
    }

    public AdPageBottomBannerSdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
