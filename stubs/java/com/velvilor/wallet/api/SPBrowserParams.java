/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the wallet web page to open.
 */
package com.velvilor.wallet.api;

public class SPBrowserParams {
    public String url;
}
