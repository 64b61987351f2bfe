package com.zennora.reader.view.flowlayout;

public class TagFlowLayout extends com.zennora.reader.view.flowlayout.FlowLayout {
    public TagFlowLayout(android.content.Context context) {
        super(context);
    }

    public TagFlowLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
