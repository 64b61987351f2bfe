package com.zennora.reader.bookstore.event;

/**
 * Asks the book store list to remove the web section at a position.
 */
public class CloseH5Event {
    private int position;

    public CloseH5Event(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
