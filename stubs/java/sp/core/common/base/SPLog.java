/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the SDK's log; info lines only in debug mode.
 */
package sp.core.common.base;

import android.util.Log;

public class SPLog {
    private static final String TAG = "WalletSdk";
    private static volatile boolean debug;

    public static void setDebug(boolean debug) {
        SPLog.debug = debug;
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
