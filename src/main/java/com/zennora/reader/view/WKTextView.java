package com.zennora.reader.view;

public class WKTextView extends android.widget.TextView {
    public WKTextView(android.content.Context context) {
        super(context);
    }

    public WKTextView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
