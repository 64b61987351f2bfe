package com.zennora.reader.engine.ad.cache;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Whether the video of a video ad can play from the video cache.
 */
class VideoPreloader {

    static final int STATE_CACHED = 0;
    static final int STATE_NOT_CACHED = 2;

    private static final VideoPreloader instance = new VideoPreloader();

    static VideoPreloader getInstance() {
        return instance;
    }

    /**
     * 0 when the whole video is in the cache, 2 when it still has to be fetched.
     */
    int getPlayState(WFADRespBean.DataBean.AdsBean adsBean, int index) {
        String url = adsBean.getVideoUrl();
        if (url == null || url.isEmpty()) {
            return STATE_NOT_CACHED;
        }
        return VideoProxyCache.getInstance().getProxyUrl(url).startsWith("file:") ? STATE_CACHED : STATE_NOT_CACHED;
    }
}
