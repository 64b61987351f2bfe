package com.zennora.reader.wkvideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player of the bookshelf's recommended-video row; it plays like {@link TomatoVideoView}.
 */
public class WkVideoView extends TomatoVideoView {

    public WkVideoView(Context context) {
        super(context);
    }

    public WkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
