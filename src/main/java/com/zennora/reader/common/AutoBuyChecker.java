package com.zennora.reader.common;

/**
 * The server's auto-buy switch: 1 offers automatic purchase of the next chapters.
 */
public class AutoBuyChecker {

    public static boolean isEnabled(int autoBuyConfig) {
        return autoBuyConfig == 1;
    }
}
