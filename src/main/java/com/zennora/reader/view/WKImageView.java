package com.zennora.reader.view;

public class WKImageView extends android.widget.ImageView {
    public WKImageView(android.content.Context context) {
        super(context);
    }

    public WKImageView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
