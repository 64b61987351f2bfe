package com.zennora.reader.view.reader;

public class SinglePageRecommendLayout2 extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public SinglePageRecommendLayout2(android.content.Context context) {
        super(context);
    }

    public SinglePageRecommendLayout2(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
