package com.zennora.reader.event;

/**
 * Asks the reader to refresh the VIP reminder of a book.
 */
public class VipRemindEvent {
    private boolean refresh;
    private int bookId;

    public VipRemindEvent(boolean refresh, int bookId) {
        this.refresh = refresh;
        this.bookId = bookId;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public int getBookId() {
        return bookId;
    }
}
