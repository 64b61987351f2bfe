package com.zennora.reader.event;

/**
 * Posted when a charge on the deep charge screen was cancelled; the tag names the screen
 * that asked for the charge.
 */
public class DeepChargeCancelEvent extends BaseEvent<Object> {
    private long orderId;

    public DeepChargeCancelEvent(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }
}
