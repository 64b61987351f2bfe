package com.zennora.reader.view;

public class VipAdTextLinkView extends android.widget.TextView {
    public VipAdTextLinkView(android.content.Context context) {
        super(context);
    }

    public VipAdTextLinkView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
