package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The page ad in the second style, made for video ads: the picture is the video's place and shows
 * how far the video has played.
 */
public class AdSingleNewPageV2 extends AdSinglePageBase {

    private final TextView positionView;

    public AdSingleNewPageV2(Context context) {
        this(context, null);
    }

    public AdSingleNewPageV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        positionView = text(context, 11, 0xFFFFFFFF);
        positionView.setPadding(dp(6), dp(2), dp(6), dp(2));
        positionView.setBackgroundColor(0x66000000);
        positionView.setVisibility(GONE);
        imageFrame.addView(positionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /** The video's position in ms; shown as minutes and seconds on the picture. */
    public void setVideoPosition(int positionMs) {
        int seconds = Math.max(0, positionMs) / 1000;
        positionView.setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        positionView.setVisibility(VISIBLE);
    }

    public Rect getCloseButtonClickArea() {
        Rect rect = locationOf(closeMark);
        return rect == null ? new Rect() : rect;
    }
}
