package com.zennora.reader.view;

public class ExpandTextView extends android.widget.TextView {
    public ExpandTextView(android.content.Context context) {
        super(context);
    }

    public ExpandTextView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
