package com.zennora.reader.view;

public class ExpandBannerView extends android.widget.FrameLayout {
    public ExpandBannerView(android.content.Context context) {
        super(context);
    }

    public ExpandBannerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
