package com.zennora.reader.engine.ad.video;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zennora.reader.engine.ad.cache.VideoProxyCache;

/**
 * The video cache under the name the shelf uses; it is the one the video ads play through.
 */
public class VideoProxyManager {

    private static final VideoProxyManager instance = new VideoProxyManager();

    public static VideoProxyManager getInstance() {
        return instance;
    }

    public HttpProxyCacheServer getProxy() {
        return VideoProxyCache.getInstance().getProxyServer();
    }
}
