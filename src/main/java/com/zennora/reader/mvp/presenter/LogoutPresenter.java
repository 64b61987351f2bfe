/*
 * Runs four account-cancellation calls of LogoutPresenterService on a background thread through
 * runOnBackground, and hands each response bean to subscribers with postEvent instead of returning
 * it. Callers learn the outcome only from the posted event. The shared instance is created lazily
 * on first use.
 */
package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.ApplySmsCodeBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CancleAccountBean;
import com.zennora.reader.network.service.LogoutPresenterService;

public class LogoutPresenter extends BasePresenter {


    private static LogoutPresenter instance;

    private LogoutPresenter() {}

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance; every later call returns the same object.
     */
    public static synchronized LogoutPresenter getInstance() {
        if (instance == null) {
            instance = new LogoutPresenter();
        }
        return instance;
    }

    /**
     * The response is posted unchanged; unlike applyCancelAccount, no code normalization is done
     * here.
     */
    public void applySmsCode() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                ApplySmsCodeBean response = LogoutPresenterService.getInstance().applySmsCode();
                postEvent(response);
            }
        });
    }

    public void applyCancelAccount() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = LogoutPresenterService.getInstance().applyCancelAccount();
                // A success code with no payload is downgraded to -1, so a subscriber that sees 0
                // can rely on data being present.
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }


    public void cancelAccount() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CancleAccountBean response = LogoutPresenterService.getInstance().cancelAccount();
                postEvent(response);
            }
        });
    }

    public void getRight(String type) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean response = LogoutPresenterService.getInstance().getRight(type);
                // Same rule as applyCancelAccount: code 0 without data becomes -1 before posting.
                if (response.getCode() == 0 && !response.hasData()) {
                    response.setCode(-1);
                }
                postEvent(response);
            }
        });
    }
}
