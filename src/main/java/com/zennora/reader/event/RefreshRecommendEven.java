package com.zennora.reader.event;

/**
 * Asks the recommendation lists to refresh.
 */
public class RefreshRecommendEven {
}
