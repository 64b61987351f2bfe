package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * A strip as tall as the status bar, placed at the top of a full-screen page so its content
 * starts below the bar. With the cutout switch on it grows to cover a display cutout taller than
 * the bar.
 */
public class FittableStatusBar extends View {

    private boolean cutoutSwitchOn;

    public FittableStatusBar(Context context) {
        super(context);
    }

    public FittableStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCutoutSwitchOn(boolean on) {
        if (cutoutSwitchOn != on) {
            cutoutSwitchOn = on;
            requestLayout();
        }
    }

    private int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        if (cutoutSwitchOn) {
            WindowInsets insets = getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                height = Math.max(height, insets.getDisplayCutout().getSafeInsetTop());
            }
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight());
    }
}
