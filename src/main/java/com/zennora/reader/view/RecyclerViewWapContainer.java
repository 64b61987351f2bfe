package com.zennora.reader.view;

public class RecyclerViewWapContainer extends android.widget.FrameLayout {
    public RecyclerViewWapContainer(android.content.Context context) {
        super(context);
    }

    public RecyclerViewWapContainer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
