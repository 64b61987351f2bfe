package com.zennora.reader.view;

public class WKRelativeLayout extends android.widget.RelativeLayout {
    public WKRelativeLayout(android.content.Context context) {
        super(context);
    }

    public WKRelativeLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
