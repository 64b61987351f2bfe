package com.zennora.reader.engine.ad.loader;

import android.app.Activity;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Loads one ad of a slot for a screen outside the reader, from the ad cache, which refills itself.
 * The callback runs on a pool thread: code 1 with the ad, or 0 when there is none.
 */
public class AdLoader {

    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public void loadAd(final String requestId, Activity activity, final int slotId, final String extSourceId, final AdCallback callback) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                WFADRespBean.DataBean.AdsBean ad = PageAdHelper.getInstance().pollAdBean(0, 0, 0, slotId, extSourceId, requestId, 1, null);
                if (ad != null) {
                    callback.run(1, "", ad);
                } else {
                    callback.run(0, "no ad", null);
                }
            }
        });
    }
}
