package com.zennora.reader.event;

/**
 * Posted after the app switched to another user.
 */
public class UserSwitchEvent {
}
