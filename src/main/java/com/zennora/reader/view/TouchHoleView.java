package com.zennora.reader.view;

public class TouchHoleView extends android.view.View {
    public TouchHoleView(android.content.Context context) {
        super(context);
    }

    public TouchHoleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
