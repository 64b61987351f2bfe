package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

/**
 * Carries the answer to the report of an independently exposed reward video.
 */
public class IndendentExposeRespEvent extends RewardVideoRespEvent<BaseRespBean> {
    private int userStatus;

    public IndendentExposeRespEvent(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
