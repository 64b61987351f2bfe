package com.zennora.reader.event;

/**
 * Posted when a discount offer was shown for an earlier order.
 */
public class ReadIntroducePsyDiscountEvent {
    private long lastOrderId;

    public ReadIntroducePsyDiscountEvent(long lastOrderId) {
        this.lastOrderId = lastOrderId;
    }

    public long getLastOrderId() {
        return lastOrderId;
    }
}
