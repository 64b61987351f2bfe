package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;

public class PerferencesDataWraper {
    private ReaderPerferenceResp.Data.ListBeanX data;
    private boolean expand;
    private boolean selected;

    public PerferencesDataWraper(ReaderPerferenceResp.Data.ListBeanX data) {
        this.data = data;
    }

    public ReaderPerferenceResp.Data.ListBeanX getData() {
        return data;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
