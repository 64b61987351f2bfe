package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Carries the answer to the report of an independently exposed reward video.
 */
public class IndendentExposeRespEvent extends BaseEvent<BaseRespBean> {
    private int userStatus;
    private WFADRespBean.DataBean.AdsBean adsBean;
    private int bookID;
    private int chapterID;
    private int reward_loader_type;

    public IndendentExposeRespEvent(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public int getChapterID() {
        return chapterID;
    }

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    public int getReward_loader_type() {
        return reward_loader_type;
    }

    public void setReward_loader_type(int reward_loader_type) {
        this.reward_loader_type = reward_loader_type;
    }
}
