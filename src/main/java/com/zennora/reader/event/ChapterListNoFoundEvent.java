package com.zennora.reader.event;

/**
 * Posted when a book's catalogue could not be found.
 */
public class ChapterListNoFoundEvent {
}
