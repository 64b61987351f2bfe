package com.zennora.reader.event;

/**
 * Posted when the user's time subscription changed.
 */
public class TimeSubscribeChangeEvent {
}
