/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the callback of a payment started from the SDK's entry (the SDK's own obfuscated name, as the app
 * calls it).
 */
package com.velvilor.wallet.api;

public interface f_2 extends PayCallback {
}
