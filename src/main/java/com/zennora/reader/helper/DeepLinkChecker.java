package com.zennora.reader.helper;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;

/**
 * Whether an ad opens an app through its deep link, and whether its video may start by itself.
 */
public class DeepLinkChecker {

    private static String deepLink(WFADRespBean.DataBean.AdsBean ad) {
        return ad == null || ad.getMaterial() == null ? null : ad.getMaterial().getDeeplink_url();
    }

    public static boolean isDeepLinkAd(WFADRespBean.DataBean.AdsBean ad) {
        return !StringUtils.isEmpty(deepLink(ad));
    }

    /**
     * A deep link ad whose link some installed app can open.
     */
    public static boolean shouldOpenDeepLink(WFADRespBean.DataBean.AdsBean ad) {
        return isDeepLinkAd(ad) && ClickUtils.canOpenDeepLink(deepLink(ad));
    }

    /**
     * Videos start by themselves only on Wi-Fi, unless the scene asks for mobile data too (1).
     */
    public static boolean shouldAutoPlay(WFADRespBean.DataBean.AdsBean ad, int scene) {
        return ad != null && (scene == 1 || NetworkUtils.isWifi(WKRApplication.getInstance()));
    }
}
