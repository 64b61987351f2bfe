/*
 * Bridges the ad player's callbacks back into the level screen's reward flow. When the video ad
 * loads, it reports the start of an encourage video. When the reward callback fires, it reports
 * the end with unlock. Both reports go through the presenter returned by AdManager.getInstance().
 * Slot, prize, tag and page config data come from the owning ShowAdTask and its
 * EncourageVideoTask, and a new listener is created for each shown ad.
 */
package com.zennora.reader.activity;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdCallback;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.RewardVideoPresenter;

final class AdListener implements AdCallback {

    /**
     * Supplies the prize type, prize count, source type, tag and page config that both reports
     * pass on.
     */
    final ShowAdTask showAdTask;

    AdListener(ShowAdTask showAdTask) {
        this.showAdTask = showAdTask;
    }

    /**
     * The shown, closed, failed and skipped callbacks take no action; only success and reward send
     * a report.
     */
    @Override
    public void onAdShown(WFADRespBean.DataBean.AdsBean infoBean) {}

    @Override
    public void onAdReward(WFADRespBean.DataBean.AdsBean infoBean, int type) {
        RewardVideoPresenter presenter = AdManager.getInstance();
        int requestId = AdManager.getInstance().getRewardAdLoaderType();
        presenter.reportEncourageVideoEndWithUnlock(-1, 0, infoBean, requestId, showAdTask.encourageTask.sourceType, type, showAdTask.encourageTask.prizeType, showAdTask.encourageTask.prizeNum,
                showAdTask.encourageTask.tag, 0, null, showAdTask.config);
    }

    @Override
    public void onAdClosed(WFADRespBean.DataBean.AdsBean infoBean) {}

    @Override
    public void onAdFailed(WFADRespBean.DataBean.AdsBean infoBean, boolean allFail, int failCode) {}

    @Override
    public void onAdSuccess(WFADRespBean.DataBean.AdsBean infoBean) {
        RewardVideoPresenter presenter = AdManager.getInstance();
        int requestId = AdManager.getInstance().getRewardAdLoaderType();
        presenter.startEncourageVideo( -1, 0, infoBean, requestId, showAdTask.encourageTask.prizeType, showAdTask.encourageTask.prizeNum, 0, null, showAdTask.config);
    }

    @Override
    public void onAdSkipped() {}
}
