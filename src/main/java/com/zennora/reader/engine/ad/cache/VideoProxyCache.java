package com.zennora.reader.engine.ad.cache;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zennora.reader.application.WKRApplication;

/**
 * The cache that video ads play through.
 */
public class VideoProxyCache {

    private static VideoProxyCache instance;

    private final HttpProxyCacheServer server;

    private VideoProxyCache() {
        server = new HttpProxyCacheServer(WKRApplication.getInstance());
    }

    public static synchronized VideoProxyCache getInstance() {
        if (instance == null) {
            instance = new VideoProxyCache();
        }
        return instance;
    }

    public HttpProxyCacheServer getProxyServer() {
        return server;
    }

    public String getProxyUrl(String url) {
        return server.getProxyUrl(url);
    }
}
