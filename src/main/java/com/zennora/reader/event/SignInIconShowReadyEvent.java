package com.zennora.reader.event;

/**
 * Posted when the sign-in icon can be shown.
 */
public class SignInIconShowReadyEvent {
}
