package com.zennora.reader.event;

/**
 * Carries how much of a book is downloaded.
 */
public class DownloadOnlyInfoEvent {
    private int bookId;
    private int hasLocal;
    private int noLocalCount;

    public DownloadOnlyInfoEvent(int bookId, int hasLocal, int noLocalCount) {
        this.bookId = bookId;
        this.hasLocal = hasLocal;
        this.noLocalCount = noLocalCount;
    }

    public int getBookId() {
        return bookId;
    }

    public int getHasLocal() {
        return hasLocal;
    }

    public int getNoLocalCount() {
        return noLocalCount;
    }
}
