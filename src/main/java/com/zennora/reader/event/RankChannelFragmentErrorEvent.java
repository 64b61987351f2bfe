package com.zennora.reader.event;

/**
 * Posted when a rank channel failed to load.
 */
public class RankChannelFragmentErrorEvent {
}
