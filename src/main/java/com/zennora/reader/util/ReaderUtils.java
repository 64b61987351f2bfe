package com.zennora.reader.util;

/**
 * Facts about a book that change how the reader lays out its pages.
 */
public class ReaderUtils {

    /**
     * A book that opens on a cover page before its first chapter.
     */
    public static boolean isSpecialBook(int bookId) {
        return UserManager.hasCoverChapter(bookId);
    }
}
