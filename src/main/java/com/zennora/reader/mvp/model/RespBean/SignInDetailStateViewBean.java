package com.zennora.reader.mvp.model.RespBean;

public class SignInDetailStateViewBean {
    public SignInDetailStateViewBean() {
    }

    public SignInDetailStateViewBean(boolean arg0) {
    }
}
