package com.zennora.reader.view;

public class GuidePayTipLayout extends android.widget.FrameLayout {
    public GuidePayTipLayout(android.content.Context context) {
        super(context);
    }

    public GuidePayTipLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
