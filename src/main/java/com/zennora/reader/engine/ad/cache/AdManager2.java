package com.zennora.reader.engine.ad.cache;

import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.AdService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

/**
 * The bubble ad at the bottom of the bookshelf. An ad is fetched ahead and handed out once; each
 * fetch ends with a BottomBubbleAdEvent, code 0 when an ad is ready.
 */
public class AdManager2 {

    private static final AdManager2 instance = new AdManager2();

    private WFADRespBean.DataBean.AdsBean readyAd;
    private boolean loading;

    public static AdManager2 getInstance() {
        return instance;
    }

    /**
     * Hands out the ad fetched ahead, or null; either way the next one is fetched.
     */
    public synchronized WFADRespBean.DataBean.AdsBean fetchBubbleAd(BottomBubbleAdConfBean conf, String extSourceId) {
        WFADRespBean.DataBean.AdsBean ad = readyAd;
        readyAd = null;
        if (conf != null) {
            load(conf.getPositionId(), extSourceId);
        }
        return ad;
    }

    private void load(String positionId, final String extSourceId) {
        final int slotId;
        try {
            slotId = Integer.parseInt(positionId);
        } catch (NumberFormatException e) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                WFADRespBean resp = AdService.getInstance().getPageAd(UUID.randomUUID().toString(), 0, 0, 0, 1, slotId,
                        extSourceId, null, 1, null);
                WFADRespBean.DataBean.AdsBean ad = null;
                if (resp != null && resp.getCode() == 0 && resp.hasData()) {
                    List<WFADRespBean.DataBean.AdsBean> ads = resp.getData().getAds();
                    ad = ads == null || ads.isEmpty() ? null : ads.get(0);
                }
                synchronized (AdManager2.this) {
                    loading = false;
                    if (ad != null) {
                        readyAd = ad;
                    }
                }
                EventBus.getDefault().post(new BottomBubbleAdEvent(ad != null ? 0 : 1));
            }
        });
    }

    /**
     * The image the bubble shows: the first image of the ad's material.
     */
    public String getBubbleImageUrl(WFADRespBean.DataBean.AdsBean ad) {
        if (ad == null || ad.getMaterial() == null) {
            return null;
        }
        List<String> images = ad.getMaterial().getImage_urls();
        return images == null || images.isEmpty() || TextUtils.isEmpty(images.get(0)) ? null : images.get(0);
    }

    public static class BottomBubbleAdEvent {
        private final int code;

        public BottomBubbleAdEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
