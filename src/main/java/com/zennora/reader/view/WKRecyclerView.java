package com.zennora.reader.view;

public class WKRecyclerView extends android.support.v7.widget.RecyclerView {
    public WKRecyclerView(android.content.Context context) {
        super(context);
    }

    public WKRecyclerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
