package com.zennora.reader.view;

public class AdSingleNewPageWithSDK extends android.widget.FrameLayout {
    public AdSingleNewPageWithSDK(android.content.Context context) {
        super(context);
    }

    public AdSingleNewPageWithSDK(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
