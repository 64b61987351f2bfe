/*
 * Lazily sets up the library reached through b.b, passing a fixed configuration and a callback
 * that supplies the account id, a logged-in user id and a login hook; the public methods are thin
 * wrappers around calls on b. The payment handle captured by the login hook is shared static state
 * that cancelPayment uses later. resetInstance clears that handle together with the singleton, so
 * the next getInstance runs the setup again.
 */
package com.zennora.reader.config;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.velvilor.wallet.api.b;
import com.velvilor.wallet.api.c_2;
import com.velvilor.wallet.api.e_2;
import com.velvilor.wallet.api.f_2;
import com.velvilor.wallet.api.k;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.UserManager;

public class WalletManager {

    public static String walletUserId;

    private volatile static WalletManager instance;

    private static e_2 paymentHandle;

    private WalletManager() {}

    public static void resetInstance() {
        paymentHandle = null;
        instance = null;
    }

    private static void initialize() {
        k walletConfig = new k();
        walletConfig.a = "READ";
        walletConfig.b = 0;
        walletConfig.c = "gray";
        walletConfig.d = "TD0801";
        walletConfig.e = "ZF1418";
        b.b(WKRApplication.getInstance(), walletConfig, new c_2() {
            @Override
            public String b() {
                return UserManager.getUserAccount().id;
            }

            @Override
            public boolean c(@NonNull Activity activity, e_2 paymentHandle) {
                // Stored for cancelPayment; after starting the login screen, the callback returns
                // false.
                WalletManager.paymentHandle = paymentHandle;
                DeviceUtils.startLogin(activity);
                return false;
            }

            @Override
            public String d() {
                return DeviceUtils.isLoggedIn() ? walletUserId : null;
            }

            @Override
            public Object a(@NonNull String s) {
                return null;
            }
        });
        b.g(false);
        instance = new WalletManager();
    }

    /**
     * Double-checked locking on the volatile instance. initialize assigns instance only after
     * setup, so other threads see a non-null instance only once setup has finished.
     */
    public static WalletManager getInstance() {
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    initialize();
                }
            }
        }

        return instance;
    }

    public void openWallet () {
        b.f();
    }

    public void cancelPayment () {
        // Reads the static once, so the null check and the call use the same handle even if
        // resetInstance clears the field in between.
        e_2 paymentHandle = WalletManager.paymentHandle;
        if (paymentHandle != null) {
            paymentHandle.b();
        }
    }

    public void pay (Activity activity, @NonNull PreOrderRespone preOrderRespone, f_2 callback) {
        b.h(activity, preOrderRespone, callback);
    }

    public void openRecharge (Activity activity) {
        b.k(activity, 0);
    }

}
