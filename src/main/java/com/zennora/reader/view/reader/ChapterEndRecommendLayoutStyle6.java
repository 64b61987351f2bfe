package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle6 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle6(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle6(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
