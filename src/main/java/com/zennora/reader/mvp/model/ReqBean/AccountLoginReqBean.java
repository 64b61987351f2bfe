package com.zennora.reader.mvp.model.ReqBean;

public class AccountLoginReqBean {
    private String app;
    private String authCode;
    private int from_type;
    private int isFromWelcomeLogin;
    private boolean is_auto;
    private String one_id;
    private String sm_id;

    public void setApp(String app) {
        this.app = app;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public void setIsFromWelcomeLogin(int isFromWelcomeLogin) {
        this.isFromWelcomeLogin = isFromWelcomeLogin;
    }

    public void setIs_auto(boolean is_auto) {
        this.is_auto = is_auto;
    }

    public void setOne_id(String one_id) {
        this.one_id = one_id;
    }

    public void setSm_id(String sm_id) {
        this.sm_id = sm_id;
    }
}
