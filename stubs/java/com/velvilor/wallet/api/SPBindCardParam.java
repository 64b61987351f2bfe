/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the parameters of a card binding; the app passes none that the stand-in reads.
 */
package com.velvilor.wallet.api;

public class SPBindCardParam {
}
