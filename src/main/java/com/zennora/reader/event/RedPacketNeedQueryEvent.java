package com.zennora.reader.event;

/**
 * Posted when a purchase came with a red packet that must be queried.
 */
public class RedPacketNeedQueryEvent {
    private String redPackageId;
    private int bookId;

    public RedPacketNeedQueryEvent(String redPackageId, int bookId) {
        this.redPackageId = redPackageId;
        this.bookId = bookId;
    }

    public String getRedPackageId() {
        return redPackageId;
    }

    public int getBookId() {
        return bookId;
    }
}
