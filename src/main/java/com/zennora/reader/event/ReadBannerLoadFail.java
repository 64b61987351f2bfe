package com.zennora.reader.event;

/**
 * Posted when the reader's banner ad failed to load.
 */
public class ReadBannerLoadFail {
}
