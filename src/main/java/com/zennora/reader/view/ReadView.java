package com.zennora.reader.view;

public class ReadView extends android.view.View {
    public ReadView(android.content.Context context) {
        super(context);
    }

    public ReadView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
