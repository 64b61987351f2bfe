package com.zennora.reader.event;

import java.util.List;

/**
 * Posted when chapters of a book were updated.
 */
public class CursorChapterUpdatedEvent {
    private int bookId;
    private List<Integer> updateChapters;

    public CursorChapterUpdatedEvent(int bookId, List<Integer> updateChapters) {
        this.bookId = bookId;
        this.updateChapters = updateChapters;
    }

    public int getBookId() {
        return bookId;
    }

    public List<Integer> getUpdateChapters() {
        return updateChapters;
    }
}
