package com.zennora.reader.view.horizontalpull;

public class HorizontalPullLayout extends android.widget.FrameLayout {
    public HorizontalPullLayout(android.content.Context context) {
        super(context);
    }

    public HorizontalPullLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
