package com.zennora.reader.view;

public class RippleBackground extends android.widget.RelativeLayout {
    public RippleBackground(android.content.Context context) {
        super(context);
    }

    public RippleBackground(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
