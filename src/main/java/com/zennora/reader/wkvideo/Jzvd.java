package com.zennora.reader.wkvideo;

public abstract class Jzvd extends android.widget.FrameLayout {
    public Jzvd(android.content.Context context) {
        super(context);
    }

    public Jzvd(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
