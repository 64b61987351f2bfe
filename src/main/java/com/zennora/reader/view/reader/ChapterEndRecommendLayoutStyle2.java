package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle2 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle2(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle2(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
