package com.zennora.reader.event;

/**
 * Asks the book store list to scroll back to its top.
 */
public class ListScroolToTopEvent {
}
