package com.zennora.reader.event;

/**
 * Carries the number of a book's chapters that are not downloaded yet.
 */
public class UndownloadedChaptersCountEvent extends BaseEvent<Object> {
    private int bookId;
    private int count;
    private String fromItemCode;

    public UndownloadedChaptersCountEvent(int bookId, int count) {
        this.bookId = bookId;
        this.count = count;
    }

    public int getBookId() {
        return bookId;
    }

    public int getCount() {
        return count;
    }

    public String getFromItemCode() {
        return fromItemCode;
    }

    public void setFromItemCode(String fromItemCode) {
        this.fromItemCode = fromItemCode;
    }
}
