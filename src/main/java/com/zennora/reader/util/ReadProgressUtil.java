package com.zennora.reader.util;

/**
 * How far a book is read, in percent. The server's figure is used when it has one; otherwise it
 * is worked out from the last chapter read and the page reached in it.
 */
public class ReadProgressUtil {

    public static float getReadPercent(double readPercent, int lastChapterSeq, int lastPageIndex, int lastChapterPageCount, int maxChapterSeq) {
        if (readPercent > 0) {
            return (float) Math.min(readPercent, 100);
        }
        if (maxChapterSeq <= 0 || lastChapterSeq <= 0) {
            return 0f;
        }
        float inChapter = lastChapterPageCount > 0 ? (lastPageIndex + 1f) / lastChapterPageCount : 0f;
        float percent = (lastChapterSeq - 1 + Math.min(inChapter, 1f)) * 100f / maxChapterSeq;
        return Math.max(0f, Math.min(percent, 100f));
    }
}
