/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: sets the wallet's pay password after a card binding. Setting a password needs the user at the
 * wallet's own keypad, which is not here: the request is answered as cancelled.
 */
package com.velvilor.wallet.cashier.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sp.core.common.base.SPError;

public class SetPayPasswordService {
    private String requestNo;
    private Object result;

    public interface Listener {
        void onSuccess(Object data);

        void onFail(SPError rspError);
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public Object getResult() {
        return result;
    }

    public void start(Context context, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(new SPError("-3", "用户取消设置密码"));
            }
        });
    }
}
