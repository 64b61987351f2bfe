package com.zennora.reader.event;

/**
 * Posted when a download-only batch of a book's chapters has finished.
 */
public class ChapterBatchDownloadOnlyEvent {
    private int bookId;

    public ChapterBatchDownloadOnlyEvent(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }
}
