package com.zennora.reader.view;

public class NewReadDetailBannerView extends android.widget.FrameLayout {
    public NewReadDetailBannerView(android.content.Context context) {
        super(context);
    }

    public NewReadDetailBannerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
