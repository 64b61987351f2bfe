package com.zennora.reader.view;

public class PrivacyCheckBox extends android.widget.LinearLayout {
    public PrivacyCheckBox(android.content.Context context) {
        super(context);
    }

    public PrivacyCheckBox(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
