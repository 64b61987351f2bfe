package com.zennora.reader.engine.ad.cache;

import android.graphics.Bitmap;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * The ad that the chapter-end block shows now: an ad, or the default ad with its image.
 */
public class AdSlotManager {

    private static final AdSlotManager instance = new AdSlotManager();

    private Slot currentSlot;

    public static AdSlotManager getInstance() {
        return instance;
    }

    public synchronized Slot getCurrentSlot() {
        return currentSlot;
    }

    public synchronized void setCurrentSlot(Slot slot) {
        currentSlot = slot;
    }

    public static class Slot {
        private final WFADRespBean.DataBean.AdsBean adBean;
        private final ConfigRespBean.DataBean.DefaultAdBean defaultAd;

        public Slot(WFADRespBean.DataBean.AdsBean adBean, ConfigRespBean.DataBean.DefaultAdBean defaultAd) {
            this.adBean = adBean;
            this.defaultAd = defaultAd;
        }

        public WFADRespBean.DataBean.AdsBean getAdBean() {
            return adBean;
        }

        public ConfigRespBean.DataBean.DefaultAdBean getDefaultAd() {
            return defaultAd;
        }

        /**
         * The ad's first image, once it is in the ad image cache.
         */
        public Bitmap getBitmap() {
            if (adBean == null || adBean.getLocal_path() == null || adBean.getLocal_path().isEmpty()) {
                return null;
            }
            return AdBitmapCache.getInstance().getBitmap(adBean.getLocal_path().get(0));
        }
    }
}
