package com.zennora.reader.event;

import com.zennora.reader.database.model.BookReadStatusModel;

/**
 * Carries a book's new reading progress from one screen to another.
 */
public class ReadProgressChangedEvent extends BaseEvent<BookReadStatusModel> {
    private String from;
    private String to;
    private int bookid;

    public ReadProgressChangedEvent(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    /**
     * Whether the event is meant for the screen named target.
     */
    public boolean arrived(String target) {
        return to != null && to.equals(target);
    }
}
