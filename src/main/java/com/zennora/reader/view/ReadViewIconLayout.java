package com.zennora.reader.view;

public class ReadViewIconLayout extends android.widget.LinearLayout {
    public ReadViewIconLayout(android.content.Context context) {
        super(context);
    }

    public ReadViewIconLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
