package com.zennora.reader.event;

/**
 * Posted once the config has been initialised at start.
 */
public class ConfigInitCompletedEvent {
}
