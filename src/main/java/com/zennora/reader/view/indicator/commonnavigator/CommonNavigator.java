package com.zennora.reader.view.indicator.commonnavigator;

public class CommonNavigator extends android.widget.FrameLayout {
    public CommonNavigator(android.content.Context context) {
        super(context);
    }

    public CommonNavigator(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
