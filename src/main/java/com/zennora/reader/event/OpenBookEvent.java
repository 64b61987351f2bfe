package com.zennora.reader.event;

/**
 * Posted when the auth answer names a book to open.
 */
public class OpenBookEvent {
}
