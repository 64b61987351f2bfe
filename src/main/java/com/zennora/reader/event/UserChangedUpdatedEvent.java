package com.zennora.reader.event;

/**
 * Posted when the account data now belongs to another user.
 */
public class UserChangedUpdatedEvent {
}
