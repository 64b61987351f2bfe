package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;

public class PerferencesDataWraper {
    private ReaderPerferenceResp.Data.ListBeanX data;
    private boolean expand;
    private boolean selected;

    public PerferencesDataWraper() {
    }

    public PerferencesDataWraper(ReaderPerferenceResp.Data.ListBeanX arg0) {
    }

    public ReaderPerferenceResp.Data.ListBeanX getData() {
        return data;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
