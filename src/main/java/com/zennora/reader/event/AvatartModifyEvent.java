package com.zennora.reader.event;

/**
 * Posted after the user's avatar was replaced.
 */
public class AvatartModifyEvent {
}
