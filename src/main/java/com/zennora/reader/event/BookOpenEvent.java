package com.zennora.reader.event;

/**
 * Posted when a book was opened for reading.
 */
public class BookOpenEvent {
    private int book_id;
    private long lastReadTime;

    public BookOpenEvent(int book_id) {
        this.book_id = book_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
