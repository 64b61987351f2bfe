package com.zennora.reader.view;

public class LoginCircleView extends android.view.View {
    public LoginCircleView(android.content.Context context) {
        super(context);
    }

    public LoginCircleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
