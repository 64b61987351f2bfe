package com.zennora.reader.view;

public class NewChapterSubscribeView extends android.widget.FrameLayout {
    public NewChapterSubscribeView(android.content.Context context) {
        super(context);
    }

    public NewChapterSubscribeView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
