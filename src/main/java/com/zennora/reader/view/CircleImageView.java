package com.zennora.reader.view;

public class CircleImageView extends android.widget.ImageView {
    public CircleImageView(android.content.Context context) {
        super(context);
    }

    public CircleImageView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
