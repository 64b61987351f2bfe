package com.zennora.reader.view;

public class AdSinglePageBase extends android.widget.FrameLayout {
    public AdSinglePageBase(android.content.Context context) {
        super(context);
    }

    public AdSinglePageBase(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
