package com.zennora.reader.view;

public class TouchTrackingView extends android.widget.FrameLayout {
    public TouchTrackingView(android.content.Context context) {
        super(context);
    }

    public TouchTrackingView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
