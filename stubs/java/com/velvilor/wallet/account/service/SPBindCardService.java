/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: binds a bank card.
 */
package com.velvilor.wallet.account.service;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.framework.service.BaseService;

public class SPBindCardService extends BaseService {
    public SPBindCardService(SPBindCardParam param, PayCallback callback) {
        super(callback);
    }
}
