package com.zennora.reader.util;

import android.graphics.Typeface;

/**
 * The typefaces the reader draws with: the body in the regular face, titles in bold.
 */
public class FontUtil {

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }
}
