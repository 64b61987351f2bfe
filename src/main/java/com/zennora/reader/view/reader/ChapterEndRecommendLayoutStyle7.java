package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle7 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle7(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle7(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
