package com.zennora.reader.view.reader;

public class SinglePageRecommendLayout4 extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public SinglePageRecommendLayout4(android.content.Context context) {
        super(context);
    }

    public SinglePageRecommendLayout4(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
