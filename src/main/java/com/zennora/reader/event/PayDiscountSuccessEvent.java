package com.zennora.reader.event;

/**
 * Posted when a discounted charge was paid.
 */
public class PayDiscountSuccessEvent {
}
