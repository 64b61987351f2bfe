package com.zennora.reader.stat;

/**
 * A place on a page that clicks and shows are counted for.
 */
public interface StatisticsPosition {
    String getCode();
}
