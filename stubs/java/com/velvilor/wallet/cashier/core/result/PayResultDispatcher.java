/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: ends the payment running in a screen's task with the given result, and closes that screen.
 */
package com.velvilor.wallet.cashier.core.result;

import android.app.Activity;
import android.util.SparseArray;

import com.velvilor.wallet.framework.registry.ServiceRegistry;
import com.velvilor.wallet.framework.service.BaseService;

import java.util.HashMap;
import java.util.Map;

public class PayResultDispatcher {
    public static void dispatch(Activity activity, int resultCode, String message, Map<String, String> data) {
        SparseArray<BaseService> services = ServiceRegistry.getServices("SERVICE_KEY_PAYMENT_SERVICE");
        for (int i = 0; i < services.size(); i++) {
            BaseService service = services.valueAt(i);
            if (service.getTaskId() == activity.getTaskId()) {
                service.finish(resultCode, message, data == null ? null : new HashMap<String, Object>(data));
                break;
            }
        }
        activity.finish();
    }
}
