/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the identity-check screen.
 */
package com.velvilor.wallet.home.bankcard.activity;

import android.content.Intent;

import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.bizbase.ui.SPServiceActivity;

public class SPIdentityCheckActivity extends SPServiceActivity {

    public static Intent buildIntent(int serviceId) {
        return ActivityStackManager.getInstance().buildIntent(SPIdentityCheckActivity.class, serviceId);
    }

    @Override
    protected String serviceKey() {
        return "SERVICE_KEY_IDENTITY_CHECK_SERVICE";
    }

    @Override
    protected String title() {
        return "身份验证";
    }
}
