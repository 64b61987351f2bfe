/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a payment waiting for the app's login (the SDK's own obfuscated name, as the app calls it); b()
 * cancels it.
 */
package com.velvilor.wallet.api;

public class e_2 {
    private PayCallback callback;

    e_2(PayCallback callback) {
        this.callback = callback;
    }

    public void b() {
        PayCallback callback = this.callback;
        this.callback = null;
        if (callback != null) {
            callback.onResult(-3, "用户取消", null);
        }
    }
}
