package com.zennora.reader.player.util;

/**
 * Text checks of the player.
 */
public class StringUtils {

    /**
     * Null, empty and blank text count as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
