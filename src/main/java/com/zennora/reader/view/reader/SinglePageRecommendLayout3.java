package com.zennora.reader.view.reader;

public class SinglePageRecommendLayout3 extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public SinglePageRecommendLayout3(android.content.Context context) {
        super(context);
    }

    public SinglePageRecommendLayout3(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
