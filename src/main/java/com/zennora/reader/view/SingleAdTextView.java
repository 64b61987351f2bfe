package com.zennora.reader.view;

public class SingleAdTextView extends android.widget.TextView {
    public SingleAdTextView(android.content.Context context) {
        super(context);
    }

    public SingleAdTextView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
