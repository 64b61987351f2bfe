package com.zennora.reader.view;

public class ReadExitRecommendView extends android.widget.FrameLayout {
    public ReadExitRecommendView(android.content.Context context) {
        super(context);
    }

    public ReadExitRecommendView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
