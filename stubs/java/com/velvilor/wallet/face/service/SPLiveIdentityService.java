/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a liveness (face) check, entered from a flow (0) or directly (1).
 */
package com.velvilor.wallet.face.service;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.framework.service.BaseService;

public class SPLiveIdentityService extends BaseService {
    private int entryType;

    public SPLiveIdentityService(String param, PayCallback callback) {
        super(callback);
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }
}
