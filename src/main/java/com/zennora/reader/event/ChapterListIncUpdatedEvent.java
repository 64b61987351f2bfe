package com.zennora.reader.event;

/**
 * Posted when new chapters were added to a book's catalogue.
 */
public class ChapterListIncUpdatedEvent {
}
