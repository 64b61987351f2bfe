package com.zennora.reader.view.indicator.commonnavigator.titles;

public class BookStorePagerTitleView extends android.widget.TextView {
    public BookStorePagerTitleView(android.content.Context context) {
        super(context);
    }

    public BookStorePagerTitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
