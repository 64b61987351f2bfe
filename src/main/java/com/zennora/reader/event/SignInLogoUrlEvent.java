package com.zennora.reader.event;

/**
 * Posted when the sign-in icon's image url changed.
 */
public class SignInLogoUrlEvent {
}
