package com.zennora.reader.view;

public class EarnMinuteLayout extends android.widget.LinearLayout {
    public EarnMinuteLayout(android.content.Context context) {
        super(context);
    }

    public EarnMinuteLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
