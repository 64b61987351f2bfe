package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle3 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle3(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle3(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
