/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: starts a face check with a bioassay ticket.
 */
package com.velvilor.wallet.api;

import android.app.Activity;

import com.velvilor.wallet.launcher.ServiceLauncher;

public class WalletSdk {
    public static void startFaceCheck(Activity activity, String bioassayTicket, PayCallback callback) {
        ServiceLauncher.startFaceLiveness(activity, bioassayTicket, callback, true);
    }
}
