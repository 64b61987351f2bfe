package com.zennora.reader.view;

public class RedPacketRainView extends android.view.View {
    public RedPacketRainView(android.content.Context context) {
        super(context);
    }

    public RedPacketRainView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
