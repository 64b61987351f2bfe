package com.zennora.reader.event;

/**
 * Posted after the global switch config was fetched.
 */
public class SwitchConfSuccess {
}
