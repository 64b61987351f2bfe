package com.zennora.reader.view;

public class LinePageIndicator extends android.view.View {
    public LinePageIndicator(android.content.Context context) {
        super(context);
    }

    public LinePageIndicator(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
