package com.zennora.reader.engine.view;

public class PageReadView extends android.view.View {
    public PageReadView(android.content.Context context) {
        super(context);
    }

    public PageReadView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
