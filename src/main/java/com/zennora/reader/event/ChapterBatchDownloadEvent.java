package com.zennora.reader.event;

/**
 * Posted when a batch chapter download of a book ended; the code is 0 on success and -2 for
 * an empty catalogue.
 */
public class ChapterBatchDownloadEvent extends BaseEvent<Object> {
    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
