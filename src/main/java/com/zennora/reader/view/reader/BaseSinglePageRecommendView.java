package com.zennora.reader.view.reader;

public abstract class BaseSinglePageRecommendView extends android.widget.FrameLayout {
    public BaseSinglePageRecommendView(android.content.Context context) {
        super(context);
    }

    public BaseSinglePageRecommendView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
