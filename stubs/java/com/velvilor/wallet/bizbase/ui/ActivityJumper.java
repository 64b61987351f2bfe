/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: opens one of the SDK's screens for a result.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityJumper {
    public static void jump(Activity from, Class<? extends Activity> screen, Bundle extras, int requestCode) {
        Intent intent = new Intent(from, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivityForResult(intent, requestCode);
    }
}
