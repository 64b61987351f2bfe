package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * An answer about a reward video: the ad it was for, the book and chapter it was watched for,
 * and the kind of loader that showed it.
 */
public class RewardVideoRespEvent<T> extends BaseEvent<T> {
    private WFADRespBean.DataBean.AdsBean adsBean;
    private int bookID;
    private int chapterID;
    private int reward_loader_type;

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
