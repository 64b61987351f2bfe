package com.zennora.reader.wxfeedad.config;

/**
 * The own feed ad switch of the config ("220112_self_feed_ad"): status 1 turns it on.
 */
public class FeedAdConfig {
    private int status;

    public int getStatus() {
        return status;
    }
}
