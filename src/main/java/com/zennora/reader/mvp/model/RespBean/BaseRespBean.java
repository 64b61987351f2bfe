package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.event.BaseEvent;

public class BaseRespBean<T> extends BaseEvent<T> {
    private Object customData;
    private int realResponseCode;

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public int getRealResponseCode() {
        return realResponseCode;
    }

    public void setRealResponseCode(int realResponseCode) {
        this.realResponseCode = realResponseCode;
    }

    public boolean hasTag() {
        return getTag() != null;
    }
}
