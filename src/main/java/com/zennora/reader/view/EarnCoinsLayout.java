package com.zennora.reader.view;

public class EarnCoinsLayout extends android.widget.FrameLayout {
    public EarnCoinsLayout(android.content.Context context) {
        super(context);
    }

    public EarnCoinsLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
