package com.zennora.reader.event;

import android.text.TextUtils;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Carries the answer to the report of a watched reward video; the tag is the report info
 * that the watching screen passed.
 */
public class RewardVideoEndReportRespEvent extends BaseEvent<RewardEndReportResp> {
    private int real_response_code;
    private WFADRespBean.DataBean.AdsBean adsBean;
    private int bookID;
    private int chapterID;
    private String orderID;
    private int reward_loader_type;

    public int getReal_response_code() {
        return real_response_code;
    }

    public void setReal_response_code(int real_response_code) {
        this.real_response_code = real_response_code;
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

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getReward_loader_type() {
        return reward_loader_type;
    }

    public void setReward_loader_type(int reward_loader_type) {
        this.reward_loader_type = reward_loader_type;
    }

    public String getSuccessText() {
        return getData() == null || getData().getData() == null ? null : getData().getData().getSuccess_text();
    }

    public boolean hasSuccessText() {
        return !TextUtils.isEmpty(getSuccessText());
    }
}
