package com.zennora.reader.view;

public class WrapSmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {
    public WrapSmartRefreshLayout(android.content.Context context) {
        super(context);
    }

    public WrapSmartRefreshLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
