package com.zennora.reader.event;

/**
 * Posted when the user skips logging in; every login screen then finishes.
 */
public class LoginSkipEvent {
}
