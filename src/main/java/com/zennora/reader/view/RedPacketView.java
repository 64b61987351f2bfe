package com.zennora.reader.view;

public class RedPacketView extends android.widget.FrameLayout {
    public RedPacketView(android.content.Context context) {
        super(context);
    }

    public RedPacketView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
