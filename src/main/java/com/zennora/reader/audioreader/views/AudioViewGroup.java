package com.zennora.reader.audioreader.views;

public class AudioViewGroup extends android.widget.FrameLayout {
    public AudioViewGroup(android.content.Context context) {
        super(context);
    }

    public AudioViewGroup(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
