package com.zennora.reader.view.indicator.commonnavigator.titles;

public class BookChapterTitleView extends android.widget.TextView {
    public BookChapterTitleView(android.content.Context context) {
        super(context);
    }

    public BookChapterTitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
