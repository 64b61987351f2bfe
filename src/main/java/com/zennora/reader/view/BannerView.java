package com.zennora.reader.view;

public class BannerView extends android.widget.FrameLayout {
    public BannerView(android.content.Context context) {
        super(context);
    }

    public BannerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
