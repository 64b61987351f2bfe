package com.zennora.reader.event;

/**
 * Asks the screens that show banner ads to refresh them.
 */
public class RefreshAdBannerEvent {
}
