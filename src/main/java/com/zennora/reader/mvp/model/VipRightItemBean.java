package com.zennora.reader.mvp.model;

public class VipRightItemBean {
    public VipRightItemBean() {
    }

    public VipRightItemBean(int arg0, String arg1, String arg2, String arg3) {
    }
}
