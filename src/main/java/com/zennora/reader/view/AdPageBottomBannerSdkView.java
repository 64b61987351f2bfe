package com.zennora.reader.view;

public class AdPageBottomBannerSdkView extends android.widget.FrameLayout {
    public AdPageBottomBannerSdkView(android.content.Context context) {
        super(context);
    }

    public AdPageBottomBannerSdkView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
