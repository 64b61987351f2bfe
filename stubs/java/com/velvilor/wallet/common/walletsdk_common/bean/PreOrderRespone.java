/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the app server's pre-order for the cashier; the stand-in cashier reads nothing from it.
 */
package com.velvilor.wallet.common.walletsdk_common.bean;

public class PreOrderRespone {
}
