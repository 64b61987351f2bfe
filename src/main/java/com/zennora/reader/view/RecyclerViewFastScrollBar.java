package com.zennora.reader.view;

public class RecyclerViewFastScrollBar extends android.view.View {
    public RecyclerViewFastScrollBar(android.content.Context context) {
        super(context);
    }

    public RecyclerViewFastScrollBar(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
