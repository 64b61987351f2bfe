package com.zennora.reader.event;

/**
 * Carries a count of chapters.
 */
public class ChapterCountResult {
    private int count;

    public ChapterCountResult(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
