package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle11 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle11(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle11(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
