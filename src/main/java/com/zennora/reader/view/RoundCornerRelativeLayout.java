package com.zennora.reader.view;

public class RoundCornerRelativeLayout extends android.widget.RelativeLayout {
    public RoundCornerRelativeLayout(android.content.Context context) {
        super(context);
    }

    public RoundCornerRelativeLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
