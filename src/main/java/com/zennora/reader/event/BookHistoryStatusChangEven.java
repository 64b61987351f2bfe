package com.zennora.reader.event;

/**
 * Posted when a book's reading history entry was written.
 */
public class BookHistoryStatusChangEven {
}
