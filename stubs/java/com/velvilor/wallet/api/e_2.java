/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a payment waiting for the app's login (the SDK's own obfuscated name, as the app calls it); it goes
 * on in the cashier once the app's login has set the wallet user, and b() cancels it. Either ends it, and so does the
 * closing of the screen that asked for it.
 */
package com.velvilor.wallet.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.launcher.ServiceLauncher;

public class e_2 implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final PreOrderRespone preOrder;
    private final c_2 userProvider;
    private PayCallback callback;

    e_2(Activity activity, PreOrderRespone preOrder, PayCallback callback, c_2 userProvider) {
        this.activity = activity;
        this.preOrder = preOrder;
        this.callback = callback;
        this.userProvider = userProvider;
    }

    /** Looks for the wallet user now and then while the payment waits. */
    @Override
    public void run() {
        if (callback == null || activity.isFinishing()) {
            callback = null;
        } else if (TextUtils.isEmpty(userProvider.d())) {
            handler.postDelayed(this, 200);
        } else {
            PayCallback callback = this.callback;
            this.callback = null;
            ServiceLauncher.startPayment(activity, preOrder, callback);
        }
    }

    public void b() {
        PayCallback callback = this.callback;
        this.callback = null;
        if (callback != null) {
            callback.onResult(-3, "用户取消", null);
        }
    }
}
