package com.zennora.reader.event;

/**
 * Posted when automatic chapter buying was switched for a book.
 */
public class AutoBuyChangeEvent {
    private int autoBuy;
    private int bookId;

    public AutoBuyChangeEvent(int autoBuy, int bookId) {
        this.autoBuy = autoBuy;
        this.bookId = bookId;
    }

    public int getAutoBuy() {
        return autoBuy;
    }

    public int getBookId() {
        return bookId;
    }
}
