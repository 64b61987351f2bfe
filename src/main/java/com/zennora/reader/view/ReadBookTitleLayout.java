package com.zennora.reader.view;

public class ReadBookTitleLayout extends android.widget.FrameLayout {
    public ReadBookTitleLayout(android.content.Context context) {
        super(context);
    }

    public ReadBookTitleLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
