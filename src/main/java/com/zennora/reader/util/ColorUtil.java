package com.zennora.reader.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * A text colour readable on the background colour: dark on a light background, light on a
     * dark one; invert swaps them. alpha from 0 to 1 fades the text, 0 keeps it opaque.
     */
    public static int calculateTextColor(int background, float alpha, boolean invert) {
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255;
        boolean light = luminance > 0.5;
        if (invert) {
            light = !light;
        }
        int text = light ? 0x333333 : 0xFFFFFF;
        int a = alpha <= 0 ? 255 : (int) (255 * (1 - Math.min(alpha, 1f)));
        return (a << 24) | text;
    }
}
