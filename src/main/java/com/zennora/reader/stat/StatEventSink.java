package com.zennora.reader.stat;

/**
 * A page whose views report stat events under its own codes.
 */
public interface StatEventSink {
    String getPageCode();

    String getExtSourceId();
}
