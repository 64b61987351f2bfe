package com.zennora.reader.util;

/**
 * Whether the user has charged during this run of the app.
 */
public class ChargeState {
    public static volatile boolean charged;
}
