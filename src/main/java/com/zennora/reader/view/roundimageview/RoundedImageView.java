package com.zennora.reader.view.roundimageview;

public class RoundedImageView extends android.widget.ImageView {
    public RoundedImageView(android.content.Context context) {
        super(context);
    }

    public RoundedImageView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
