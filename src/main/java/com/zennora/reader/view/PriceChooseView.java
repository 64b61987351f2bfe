package com.zennora.reader.view;

public class PriceChooseView extends android.widget.LinearLayout {
    public PriceChooseView(android.content.Context context) {
        super(context);
    }

    public PriceChooseView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
