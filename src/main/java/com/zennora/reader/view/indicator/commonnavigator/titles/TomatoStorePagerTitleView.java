package com.zennora.reader.view.indicator.commonnavigator.titles;

public class TomatoStorePagerTitleView extends android.widget.TextView {
    public TomatoStorePagerTitleView(android.content.Context context) {
        super(context);
    }

    public TomatoStorePagerTitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
