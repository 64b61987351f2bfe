/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the liveness (face) check screen.
 */
package com.velvilor.wallet.ksface.ui;

import android.content.Intent;

import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.bizbase.ui.SPServiceActivity;

public class SPFaceLivenessEntryActivity extends SPServiceActivity {

    public static Intent buildIntent(int serviceId) {
        return ActivityStackManager.getInstance().buildIntent(SPFaceLivenessEntryActivity.class, serviceId);
    }

    @Override
    protected String serviceKey() {
        return "SERVICE_KEY_LIVE_IDENTITY_SERVICE";
    }

    @Override
    protected String title() {
        return "人脸识别";
    }
}
