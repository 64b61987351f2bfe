package com.zennora.reader.view;

public class WKBadgeView extends android.widget.TextView {
    public WKBadgeView(android.content.Context context) {
        super(context);
    }

    public WKBadgeView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
