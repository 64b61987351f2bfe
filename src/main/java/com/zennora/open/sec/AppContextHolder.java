package com.zennora.open.sec;

/**
 * The defaults a risk config falls back to where it says nothing.
 */
final class AppContextHolder {
    static volatile boolean debugDefault = false;
    static volatile boolean defensiveDefault = false;
    static volatile boolean diffDisableDefault = false;
}
