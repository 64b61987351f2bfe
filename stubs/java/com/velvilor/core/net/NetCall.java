/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a request to the wallet server, answered on the main thread. There is no wallet server here: the
 * request makes its own answer.
 */
package com.velvilor.core.net;

import android.os.Handler;
import android.os.Looper;

public abstract class NetCall<T> {

    protected abstract T execute();

    public void enqueue(final NetCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(execute(), null);
            }
        });
    }
}
