package com.zennora.reader.view;

public class AdCustomVideo extends android.widget.FrameLayout {
    public AdCustomVideo(android.content.Context context) {
        super(context);
    }

    public AdCustomVideo(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
