package com.zennora.reader.event;

/**
 * Posted when the auth answer names a book whose detail page is to be opened.
 */
public class OpenBookDetailEvent {
}
