package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle8 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle8(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle8(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
