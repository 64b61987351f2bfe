package com.zennora.reader.view.indicator;

public class WKReaderIndicator extends android.widget.FrameLayout {
    public WKReaderIndicator(android.content.Context context) {
        super(context);
    }

    public WKReaderIndicator(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
