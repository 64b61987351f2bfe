package com.zennora.reader.view;

public class FittableStatusBar extends android.view.View {
    public FittableStatusBar(android.content.Context context) {
        super(context);
    }

    public FittableStatusBar(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
