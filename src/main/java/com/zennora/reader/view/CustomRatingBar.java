package com.zennora.reader.view;

public class CustomRatingBar extends android.widget.LinearLayout {
    public CustomRatingBar(android.content.Context context) {
        super(context);
    }

    public CustomRatingBar(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
