package com.zennora.reader.event;

/**
 * Posted when books were added to or removed from the shelf, so the book store can update its shelf marks.
 */
public class BookStoreShelfBookUpdateEvent {
}
