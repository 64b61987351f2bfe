/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the app server's pre-order for the cashier: the merchant's order number, which the cashier shows.
 */
package com.velvilor.wallet.common.walletsdk_common.bean;

public class PreOrderRespone {
    private String merchantOrderNo;

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }
}
