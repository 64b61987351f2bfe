package com.zennora.reader.view.indicator.commonnavigator.titles;

public class HotReadingTitleView extends android.widget.TextView {
    public HotReadingTitleView(android.content.Context context) {
        super(context);
    }

    public HotReadingTitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
