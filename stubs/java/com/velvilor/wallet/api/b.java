/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the SDK's entry (the SDK's own obfuscated names, as the app calls them): b() starts it with the
 * app's configuration and user provider, g() switches debug logging, f() opens the wallet's home over the current
 * screen (in a task of its own when the SDK has seen none yet), h() pays a pre-order in the cashier (after the app's
 * login when no wallet user is logged in), k() opens the wallet for a recharge.
 */
package com.velvilor.wallet.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.launcher.ServiceLauncher;

import sp.core.common.base.SPLog;

public class b {
    private static c_2 userProvider;
    private static Context appContext;

    public static void b(Context context, k walletConfig, c_2 provider) {
        userProvider = provider;
        appContext = context.getApplicationContext();
        ActivityStackManager.getInstance().init((Application) context.getApplicationContext());
    }

    public static void g(boolean debug) {
        SPLog.setDebug(debug);
    }

    public static void f() {
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        if (top != null) {
            ServiceLauncher.goHome(top, -1);
        } else if (appContext != null) {
            // Started before any screen of the app was seen: the home opens in a task of its own.
            appContext.startActivity(new Intent(appContext, SPHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void h(Activity activity, PreOrderRespone preOrder, f_2 callback) {
        if (userProvider != null && TextUtils.isEmpty(userProvider.d())) {
            e_2 payment = new e_2(activity, preOrder, callback, userProvider);
            if (!userProvider.c(activity, payment)) {
                // The payment waits for the app's login; the handle the app keeps can cancel it.
                payment.run();
                return;
            }
        }
        ServiceLauncher.startPayment(activity, preOrder, callback);
    }

    public static void k(Activity activity, int requestCode) {
        ServiceLauncher.goHome(activity, requestCode);
    }
}
