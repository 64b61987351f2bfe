package com.zennora.reader.event;

/**
 * Posted when the earn-online switch of the account changed.
 */
public class EarnOnlineOpenChangedEvent {
}
