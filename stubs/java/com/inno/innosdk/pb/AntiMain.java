/*
 * Stand-in for the anti-fraud SDK (com.inno.innosdk), which is not served here: it only keeps the signed-in account
 * id that the SDK would attach to its device reports; there is no report server to send them to.
 */
package com.inno.innosdk.pb;

public class AntiMain {
    private static volatile String accountId;

    public static void login(String id) {
        accountId = id;
    }
}
