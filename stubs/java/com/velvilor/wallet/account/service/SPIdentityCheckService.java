/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: checks the user's identity.
 */
package com.velvilor.wallet.account.service;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.framework.service.BaseService;

public class SPIdentityCheckService extends BaseService {
    public SPIdentityCheckService(String param, PayCallback callback) {
        super(callback);
    }
}
