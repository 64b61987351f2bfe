/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the callback of a request to the wallet server.
 */
package com.velvilor.core.net;

import android.support.annotation.NonNull;

import sp.core.common.base.SPError;
import sp.core.common.base.SPLog;

public abstract class NetCallback<T> {

    public abstract void onSuccess(@NonNull T result, Object tag);

    /**
     * Returns whether the failure was handled; the default only logs it.
     */
    public boolean onFail(@NonNull SPError rspError, Object tag) {
        SPLog.warn("request failed: " + rspError.getCode() + " " + rspError.getMessage());
        return false;
    }
}
