package com.zennora.reader.view.reader;

public abstract class BaseChapterEndRecommendView extends android.widget.FrameLayout {
    public BaseChapterEndRecommendView(android.content.Context context) {
        super(context);
    }

    public BaseChapterEndRecommendView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
