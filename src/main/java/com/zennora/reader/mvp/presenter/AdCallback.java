package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * What becomes of a video ad that VideoAdPresenter shows.
 */
public interface AdCallback {

    void onAdSuccess(WFADRespBean.DataBean.AdsBean ad);

    void onAdShown(WFADRespBean.DataBean.AdsBean ad);

    void onAdReward(WFADRespBean.DataBean.AdsBean ad, int type);

    void onAdSkipped();

    void onAdClosed(WFADRespBean.DataBean.AdsBean ad);

    void onAdFailed(WFADRespBean.DataBean.AdsBean ad, boolean allFail, int failCode);
}
