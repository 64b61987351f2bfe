/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the cashier screen, showing the order it pays; nothing is paid here.
 */
package com.velvilor.wallet.pay.pay.ui;

import android.content.Intent;

import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.bizbase.ui.SPServiceActivity;
import com.velvilor.wallet.cashier.core.service.PaymentService;

public class SPPayEntryActivity extends SPServiceActivity {

    public static Intent buildIntent(int serviceId) {
        return ActivityStackManager.getInstance().buildIntent(SPPayEntryActivity.class, serviceId);
    }

    @Override
    protected String serviceKey() {
        return "SERVICE_KEY_PAYMENT_SERVICE";
    }

    @Override
    protected String title() {
        return "收银台\n订单号 " + ((PaymentService) service).getOrderNo();
    }
}
