/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a wallet web page opened for the caller's request code.
 */
package com.velvilor.wallet.bizbase.hybrid.service;

import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.framework.service.BaseService;

public class SPBrowserService extends BaseService {
    public final SPBrowserParams params;

    public SPBrowserService(SPBrowserParams params, int requestCode) {
        super(null);
        this.params = params;
    }
}
