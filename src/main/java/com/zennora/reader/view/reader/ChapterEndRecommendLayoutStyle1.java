package com.zennora.reader.view.reader;

public class ChapterEndRecommendLayoutStyle1 extends com.zennora.reader.view.reader.BaseChapterEndRecommendView {
    public ChapterEndRecommendLayoutStyle1(android.content.Context context) {
        super(context);
    }

    public ChapterEndRecommendLayoutStyle1(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
