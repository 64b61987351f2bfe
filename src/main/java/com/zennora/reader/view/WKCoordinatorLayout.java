package com.zennora.reader.view;

public class WKCoordinatorLayout extends android.widget.FrameLayout {
    public WKCoordinatorLayout(android.content.Context context) {
        super(context);
    }

    public WKCoordinatorLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
