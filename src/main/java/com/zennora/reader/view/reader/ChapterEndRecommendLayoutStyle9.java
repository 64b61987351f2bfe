package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle9 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle9(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle9(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
