package com.zennora.reader.view;

public class EasyScrollView extends android.widget.ScrollView {
    public EasyScrollView(android.content.Context context) {
        super(context);
    }

    public EasyScrollView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
