/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: an empty screen opened over another one, in its task, to act there once it is up.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SPBlankActivity extends Activity {
    private static Callback pending;

    public interface Callback {
        void onReady(SPBlankActivity activity);
    }

    public static void start(Activity over, Callback callback) {
        pending = callback;
        over.startActivity(new Intent(over, SPBlankActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Callback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onReady(this);
        } else {
            finish();
        }
    }
}
