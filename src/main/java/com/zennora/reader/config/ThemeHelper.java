package com.zennora.reader.config;

import android.graphics.drawable.GradientDrawable;

import com.zennora.reader.util.DensityUtil;

/**
 * The filled, rounded button of the ad and exit dialogs.
 */
public class ThemeHelper {

    private static final int BUTTON_COLOR = 0xFFFF5A3C;

    public static GradientDrawable getButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(BUTTON_COLOR);
        drawable.setCornerRadius(DensityUtil.dp2px(20));
        return drawable;
    }
}
