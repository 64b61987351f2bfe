package com.zennora.reader.view;

public class WKAppRateView extends android.widget.ImageView {
    public WKAppRateView(android.content.Context context) {
        super(context);
    }

    public WKAppRateView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
