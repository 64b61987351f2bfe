package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.ApplySmsCodeBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CancleAccountBean;
import com.zennora.reader.network.service.LogoutPresenterService;

/**
 * Account cancellation requests. Each call runs on a background thread and delivers its response
 * through postEvent.
 */
public class LogoutPresenter extends BasePresenter {


    private static LogoutPresenter instance;

    private LogoutPresenter() {}

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized LogoutPresenter getInstance() {
        if (instance == null) {
            instance = new LogoutPresenter();
        }
        return instance;
    }

    public void applySmsCode() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                ApplySmsCodeBean logoutPresenterService = LogoutPresenterService.getInstance().applySmsCode();
                postEvent(logoutPresenterService);
            }
        });
    }

    public void applyCancelAccount() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean logoutPresenterService = LogoutPresenterService.getInstance().applyCancelAccount();
                // A success code without data is downgraded to -1 so subscribers treat it as a
                // failure. The SMS code and cancel responses are posted unchanged.
                if (logoutPresenterService.getCode() == 0 && !logoutPresenterService.hasData()) {
                    logoutPresenterService.setCode(-1);
                }
                postEvent(logoutPresenterService);
            }
        });
    }


    public void cancelAccount() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                CancleAccountBean logoutPresenterService = LogoutPresenterService.getInstance().cancelAccount();
                postEvent(logoutPresenterService);
            }
        });
    }

    public void getRight(String type) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean logoutPresenterService = LogoutPresenterService.getInstance().getRight(type);
                if (logoutPresenterService.getCode() == 0 && !logoutPresenterService.hasData()) {
                    logoutPresenterService.setCode(-1);
                }
                postEvent(logoutPresenterService);
            }
        });
    }
}
