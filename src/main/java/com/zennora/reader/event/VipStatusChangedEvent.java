package com.zennora.reader.event;

import com.zennora.reader.mvp.model.VipInfoBean;

/**
 * Posted when the user's VIP state changed; from is 1 when the user changed.
 */
public class VipStatusChangedEvent {
    private VipInfoBean vipInfo;
    private int from;

    public VipStatusChangedEvent(VipInfoBean vipInfo) {
        this.vipInfo = vipInfo;
    }

    public VipStatusChangedEvent(VipInfoBean vipInfo, int from) {
        this.vipInfo = vipInfo;
        this.from = from;
    }

    public VipInfoBean getVipInfo() {
        return vipInfo;
    }

    public int getFrom() {
        return from;
    }
}
