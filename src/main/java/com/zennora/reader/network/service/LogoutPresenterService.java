package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.ApplySmsCodeBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CancleAccountBean;

/**
 * Account cancellation.
 */
public class LogoutPresenterService extends BaseService<LogoutPresenterService> {

    private static final LogoutPresenterService instance = new LogoutPresenterService();

    public static LogoutPresenterService getInstance() {
        return instance;
    }

    public ApplySmsCodeBean applySmsCode() {
        return post(Api.APPLY_SMS_CODE, ApplySmsCodeBean.class, null);
    }

    public BaseRespBean applyCancelAccount() {
        return post(Api.APPLY_CANCEL_ACCOUNT, BaseRespBean.class, null);
    }

    public CancleAccountBean cancelAccount() {
        return post(Api.CANCEL_ACCOUNT, CancleAccountBean.class, null);
    }

    public BaseRespBean getRight(String type) {
        return get(Api.GET_RIGHT, BaseRespBean.class, "type", type);
    }
}
