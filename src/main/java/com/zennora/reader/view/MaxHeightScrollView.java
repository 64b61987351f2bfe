package com.zennora.reader.view;

public class MaxHeightScrollView extends android.widget.ScrollView {
    public MaxHeightScrollView(android.content.Context context) {
        super(context);
    }

    public MaxHeightScrollView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
