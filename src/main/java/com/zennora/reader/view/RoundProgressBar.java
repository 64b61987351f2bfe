package com.zennora.reader.view;

public class RoundProgressBar extends android.view.View {
    public RoundProgressBar(android.content.Context context) {
        super(context);
    }

    public RoundProgressBar(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
