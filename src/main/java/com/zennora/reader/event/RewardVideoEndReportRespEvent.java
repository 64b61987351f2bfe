package com.zennora.reader.event;

import android.text.TextUtils;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;

/**
 * Carries the answer to the report of a watched reward video; the tag is the report info
 * that the watching screen passed.
 */
public class RewardVideoEndReportRespEvent extends RewardVideoRespEvent<RewardEndReportResp> {
    private int real_response_code;
    private String orderID;

    public int getReal_response_code() {
        return real_response_code;
    }

    public void setReal_response_code(int real_response_code) {
        this.real_response_code = real_response_code;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getSuccessText() {
        return getData() == null || getData().getData() == null ? null : getData().getData().getSuccess_text();
    }

    public boolean hasSuccessText() {
        return !TextUtils.isEmpty(getSuccessText());
    }
}
