package com.zennora.reader.event;

/**
 * Posted when a finger moves on the charge history screen.
 */
public class ChargeDetailTouchMoveEvent {
}
