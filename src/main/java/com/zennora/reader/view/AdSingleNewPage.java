package com.zennora.reader.view;

public class AdSingleNewPage extends com.zennora.reader.view.AdSinglePageBase {
    public AdSingleNewPage(android.content.Context context) {
        super(context);
    }

    public AdSingleNewPage(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
