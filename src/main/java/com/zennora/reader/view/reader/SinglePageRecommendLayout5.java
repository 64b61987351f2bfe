package com.zennora.reader.view.reader;

public class SinglePageRecommendLayout5 extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public SinglePageRecommendLayout5(android.content.Context context) {
        super(context);
    }

    public SinglePageRecommendLayout5(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
