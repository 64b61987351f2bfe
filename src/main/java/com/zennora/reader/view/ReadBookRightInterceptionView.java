package com.zennora.reader.view;

public class ReadBookRightInterceptionView extends android.widget.FrameLayout {
    public ReadBookRightInterceptionView(android.content.Context context) {
        super(context);
    }

    public ReadBookRightInterceptionView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
