package com.zennora.reader.event;

/**
 * Posted when the app comes back from the background.
 */
public class OnBecomeBackEvent {
}
