package com.zennora.reader.mvp.model.RespBean;

public class SignInDetailStateViewBean {
    private boolean show;

    public SignInDetailStateViewBean(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
