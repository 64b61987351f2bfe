package com.zennora.reader.view.reader;

public class BookLongDescriptionLayout extends com.zennora.reader.view.reader.BaseSinglePageRecommendView {
    public BookLongDescriptionLayout(android.content.Context context) {
        super(context);
    }

    public BookLongDescriptionLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
