package com.zennora.reader.wkvideo;

import java.util.LinkedHashMap;

/**
 * What a player plays: the url it opens (usually the proxy cache's url), the original url behind
 * it and a title. {@code urlsMap} holds the playable urls by name, the current one first.
 */
public class VideoDataSource {

    public final LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
    public final String originUrl;
    public final String title;
    public int currentUrlIndex;

    public VideoDataSource(String currentUrl, String originUrl, String title) {
        if (currentUrl != null) {
            urlsMap.put("URL_KEY_DEFAULT", currentUrl);
        }
        this.originUrl = originUrl;
        this.title = title;
    }

    public Object getCurrentUrl() {
        int index = 0;
        for (Object url : urlsMap.values()) {
            if (index++ == currentUrlIndex) {
                return url;
            }
        }
        return null;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public boolean isSameSource(VideoDataSource other) {
        return other != null && getCurrentUrl() != null && getCurrentUrl().equals(other.getCurrentUrl());
    }
}
