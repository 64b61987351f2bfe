package com.zennora.reader.view;

public class AdVideoView extends android.widget.FrameLayout {
    public AdVideoView(android.content.Context context) {
        super(context);
    }

    public AdVideoView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
