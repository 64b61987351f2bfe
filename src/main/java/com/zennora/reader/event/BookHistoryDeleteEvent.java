package com.zennora.reader.event;

/**
 * Posted after reading history was deleted: the code is the number of entries left, the book
 * id is -1 when the history is now empty.
 */
public class BookHistoryDeleteEvent extends BaseEvent<Object> {
    private int bookId;
    private boolean delete;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
