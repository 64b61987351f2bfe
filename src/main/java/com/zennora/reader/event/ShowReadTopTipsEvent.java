package com.zennora.reader.event;

/**
 * Asks the reader to show its top tips.
 */
public class ShowReadTopTipsEvent {
}
