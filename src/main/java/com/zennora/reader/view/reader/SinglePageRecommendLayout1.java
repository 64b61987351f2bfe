package com.zennora.reader.view.reader;

public class SinglePageRecommendLayout1 extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public SinglePageRecommendLayout1(android.content.Context context) {
        super(context);
    }

    public SinglePageRecommendLayout1(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
