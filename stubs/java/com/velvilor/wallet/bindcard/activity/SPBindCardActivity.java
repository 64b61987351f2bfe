/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the card-binding screen.
 */
package com.velvilor.wallet.bindcard.activity;

import android.content.Intent;

import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.bizbase.ui.SPServiceActivity;

public class SPBindCardActivity extends SPServiceActivity {

    public static Intent buildIntent(int serviceId) {
        return ActivityStackManager.getInstance().buildIntent(SPBindCardActivity.class, serviceId);
    }

    @Override
    protected String serviceKey() {
        return "SERVICE_KEY_BINDCARD_SERVICE";
    }

    @Override
    protected String title() {
        return "绑定银行卡";
    }
}
