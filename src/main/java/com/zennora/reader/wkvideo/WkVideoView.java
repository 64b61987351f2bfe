package com.zennora.reader.wkvideo;

public class WkVideoView extends com.zennora.reader.wkvideo.TomatoVideoView {
    public WkVideoView(android.content.Context context) {
        super(context);
    }

    public WkVideoView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
