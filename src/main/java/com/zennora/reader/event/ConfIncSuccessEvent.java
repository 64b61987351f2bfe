package com.zennora.reader.event;

/**
 * Posted after the incremental config was fetched and saved.
 */
public class ConfIncSuccessEvent {
}
