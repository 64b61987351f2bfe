/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the result of a wallet service: code 0 for done, -3 for cancelled, with a message and data.
 */
package com.velvilor.wallet.api;

import java.util.Map;

public interface PayCallback {
    void onResult(int resultCode, String reqMap, Map<String, Object> resMap);
}
