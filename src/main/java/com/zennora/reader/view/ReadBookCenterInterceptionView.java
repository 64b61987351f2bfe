package com.zennora.reader.view;

public class ReadBookCenterInterceptionView extends android.widget.FrameLayout {
    public ReadBookCenterInterceptionView(android.content.Context context) {
        super(context);
    }

    public ReadBookCenterInterceptionView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
