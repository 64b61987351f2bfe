package com.zennora.reader.config;

/**
 * Values the server hands out at sign-in and the payment calls need later.
 */
public class ConstantHelper {
    /**
     * The user's token for the wallet payment, from the last account answer.
     */
    public static volatile String WIFI_PAY_TOKEN;
}
