package com.zennora.reader.event;

/**
 * Posted when the user's balance changed; the tag names the request that changed it.
 */
public class BalanceChangedEvent {
    private Object tag;

    public BalanceChangedEvent() {
    }

    public BalanceChangedEvent(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
