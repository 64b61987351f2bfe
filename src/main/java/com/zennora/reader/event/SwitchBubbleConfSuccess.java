package com.zennora.reader.event;

/**
 * Posted after the bottom bubble ad config was switched.
 */
public class SwitchBubbleConfSuccess {
}
