/*
 * Fetches one encourage video ad on a worker thread for a benefit or task on the level screen,
 * then hands it to the main thread for display. The request is synchronous, and while it runs the
 * activity's pendingRequests counter stays above zero, so requestEncourageVideo ignores further
 * taps. A usable first ad is wrapped in a ShowAdTask and posted to the activity's main-thread
 * handler; any other outcome shows a retry toast and records a stat event.
 */
package com.zennora.reader.activity;

import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;

import java.util.UUID;

final class EncourageVideoTask implements Runnable {

    final UserLevelActivity activity;
    final int slotId;
    final int prizeType;
    final int prizeNum;
    final int sourceType;
    final String tag;

    EncourageVideoTask(UserLevelActivity activity, int slotId, int prizeType, int prizeNum, int sourceType, String tag) {
        this.activity = activity;
        this.slotId = slotId;
        this.prizeType = prizeType;
        this.prizeNum = prizeNum;
        this.sourceType = sourceType;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The counter brackets only the network call, so it is back to zero before the ad is
        // shown.
        activity.pendingRequests.incrementAndGet();
        BaseRespBean<WFADRespBean.DataBean> baseRespBean = AdService.getInstance().getEncourageVideoAd(UUID.randomUUID().toString(), 1, slotId, -1, -1, 0);
        activity.pendingRequests.decrementAndGet();
        if (baseRespBean.getCode() == 0) {
            if (baseRespBean.hasData()) {
                WFADRespBean.DataBean data = baseRespBean.getData();
                // Only the first ad of the list is used. A non-zero code, no data, an empty or
                // null list, or a null first entry all fall through to the retry toast below.
                if (data.getAds() != null && data.getAds().size() != 0) {
                    WFADRespBean.DataBean.AdsBean bean = data.getAds().get(0);
                    if (bean != null) {
                        VideoPageConfig config = new VideoPageConfig();
                        config.setScenes(7);
                        bean.setAdPageType(4);
                        activity.handler.post(new ShowAdTask(this, bean, config));
                        return;
                    }
                }
            }
        }
        ToastUtil.show(R.string.retry_toast_tips);
        StatReporter.getInstance().reportCustomEvent(activity.getExtSourceId(), "wkr27", "wkr2701", "wkr27010359", -1, null, System.currentTimeMillis(), null);
    }
}
