package com.zennora.reader.view;

public class SimpleListView extends android.widget.LinearLayout {
    public SimpleListView(android.content.Context context) {
        super(context);
    }

    public SimpleListView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
