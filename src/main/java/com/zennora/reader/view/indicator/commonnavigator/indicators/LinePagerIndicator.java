package com.zennora.reader.view.indicator.commonnavigator.indicators;

public class LinePagerIndicator extends android.view.View {
    public LinePagerIndicator(android.content.Context context) {
        super(context);
    }

    public LinePagerIndicator(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
