package com.zennora.reader.event;

/**
 * Posted when a charge succeeded for the screen that the tag names.
 */
public class NewChargeSuccessEvent {
    private String tag;
    private long orderId;

    public NewChargeSuccessEvent(String tag, long orderId) {
        this.tag = tag;
        this.orderId = orderId;
    }

    public String getTag() {
        return tag;
    }

    public long getOrderId() {
        return orderId;
    }
}
