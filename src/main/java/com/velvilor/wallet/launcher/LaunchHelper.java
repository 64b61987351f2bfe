package com.velvilor.wallet.launcher;

import android.app.Activity;
import android.content.Intent;

/**
 * <p>Starts a wallet screen for a result, which comes back to the caller's onActivityResult.</p>
 */
final class LaunchHelper {

    static final int REQUEST_CODE = 1001;

    static void startForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
