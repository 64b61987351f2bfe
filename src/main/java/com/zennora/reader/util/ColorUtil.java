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

    /**
     * The colour at ratio (0 to 1) of a fade: fromTransparent fades from transparent to the
     * colour, otherwise from the colour to transparent. The colour's own alpha is the full value.
     */
    public static int getGradientColor(int color, float ratio, boolean fromTransparent) {
        float r = Math.max(0f, Math.min(1f, ratio));
        if (!fromTransparent) {
            r = 1f - r;
        }
        int alpha = Math.round((color >>> 24) * r);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
