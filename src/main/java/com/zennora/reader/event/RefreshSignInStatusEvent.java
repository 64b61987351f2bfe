package com.zennora.reader.event;

/**
 * Asks the account screen to refresh its sign-in entry.
 */
public class RefreshSignInStatusEvent {
}
