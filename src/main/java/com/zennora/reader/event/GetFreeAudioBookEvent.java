package com.zennora.reader.event;

/**
 * Posted when free audio book listening time was granted.
 */
public class GetFreeAudioBookEvent {
}
