package com.zennora.reader.view;

public class AdSingleNewPageV2 extends com.zennora.reader.view.AdSinglePageBase {
    public AdSingleNewPageV2(android.content.Context context) {
        super(context);
    }

    public AdSingleNewPageV2(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
