package com.zennora.reader.util;

public class FontConfigUtils {

    /**
     * 1 shows the detail page's reading preview in the reader's font sizes.
     */
    public static int getFontSizeMode() {
        return ConfigCacheUtil.getInt("detail_font_size_mode", 1);
    }
}
