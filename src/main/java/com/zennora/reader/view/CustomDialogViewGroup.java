package com.zennora.reader.view;

public class CustomDialogViewGroup extends android.widget.FrameLayout {
    public CustomDialogViewGroup(android.content.Context context) {
        super(context);
    }

    public CustomDialogViewGroup(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
