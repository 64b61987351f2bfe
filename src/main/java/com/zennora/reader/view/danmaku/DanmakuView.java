package com.zennora.reader.view.danmaku;

public class DanmakuView extends android.view.View {
    public DanmakuView(android.content.Context context) {
        super(context);
    }

    public DanmakuView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
