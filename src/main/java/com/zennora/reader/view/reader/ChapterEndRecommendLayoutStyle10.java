package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle10 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle10(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle10(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
