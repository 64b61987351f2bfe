package com.zennora.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout with a background whose top corners are rounded (a bottom sheet's panel).
 */
public class RoundCornerRelativeLayout extends RelativeLayout {

    private final GradientDrawable background = new GradientDrawable();

    public RoundCornerRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = 12 * getResources().getDisplayMetrics().density;
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        background.setColor(0xFFFFFFFF);
        setBackground(background);
    }

    public void setBgColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
