package com.zennora.open.sec;

/**
 * The report timing: without other events, a MAX_DELAY report goes out every maxDelay milliseconds.
 */
final class Config {
    static volatile long maxDelay = 10 * 60 * 1000L;
}
