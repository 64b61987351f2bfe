/*
 * Runs on the main thread once EncourageVideoTask posts it. It shows the fetched ad through
 * VideoAdPresenter with a fresh AdListener, which reads this task's slot, prize and config data.
 */
package com.zennora.reader.activity;

import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.VideoAdPresenter;

final class ShowAdTask implements Runnable {

    final EncourageVideoTask encourageTask;
    final WFADRespBean.DataBean.AdsBean ad;
    final VideoPageConfig config;

    ShowAdTask(EncourageVideoTask encourageTask, WFADRespBean.DataBean.AdsBean ad, VideoPageConfig config) {
        this.encourageTask = encourageTask;
        this.ad = ad;
        this.config = config;
    }

    @Override
    public void run() {
        // Skips showing the ad if the activity is already finishing when the post runs.
        if(encourageTask.activity.isFinishing()) return;
        VideoAdPresenter presenter = VideoAdPresenter.getInstance();
        presenter.show(encourageTask.activity, encourageTask.slotId, ad, new AdListener(this), config);
    }
}
