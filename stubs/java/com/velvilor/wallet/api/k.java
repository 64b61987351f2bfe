/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the SDK's start configuration (the SDK's own obfuscated names, as the app sets them): the app's
 * business type, the environment, the channel and the two merchant codes.
 */
package com.velvilor.wallet.api;

public class k {
    public String a;
    public int b;
    public String c;
    public String d;
    public String e;
}
