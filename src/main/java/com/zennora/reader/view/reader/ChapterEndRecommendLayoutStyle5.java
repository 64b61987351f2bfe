package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle5 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle5(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle5(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
