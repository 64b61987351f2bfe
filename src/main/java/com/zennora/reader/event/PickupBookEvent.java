package com.zennora.reader.event;

/**
 * Carries the result of picking up a book list.
 */
public class PickupBookEvent {
    private int code;
    private int level;
    private int unpickupNum;

    public PickupBookEvent(int code, int level, int unpickupNum) {
        this.code = code;
        this.level = level;
        this.unpickupNum = unpickupNum;
    }

    public int getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public int getUnpickupNum() {
        return unpickupNum;
    }
}
