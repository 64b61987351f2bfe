/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: what the app tells the SDK about its user (the SDK's own obfuscated names, as the app implements
 * them): b() the account id, d() the wallet user id while logged in, c() asks the app to log the user in before a
 * payment goes on (true when it may go on now), a() an extra value by name.
 */
package com.velvilor.wallet.api;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface c_2 {
    String b();

    boolean c(@NonNull Activity activity, e_2 paymentHandle);

    String d();

    Object a(@NonNull String key);
}
