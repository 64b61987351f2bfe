package com.zennora.reader.util;

public class ChapterConfigUtils {

    /**
     * The style of the detail page's "next chapter" controls; 1 hides them.
     */
    public static int getNextChapterStyle() {
        return ConfigCacheUtil.getInt("next_chapter_style", 0);
    }
}
