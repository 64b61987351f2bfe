package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle4 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle4(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle4(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
