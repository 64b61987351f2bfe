package com.zennora.reader.view;

public class WapScrollRecyclerView extends android.support.v7.widget.RecyclerView {
    public WapScrollRecyclerView(android.content.Context context) {
        super(context);
    }

    public WapScrollRecyclerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
