package com.zennora.reader.mvp.presenter;

import com.zennora.reader.wkvideo.Jzvd;

/**
 * The video player shared by the bookstore and the reader's video pages.
 */
public class PlayerManager {
    private static PlayerManager instance;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void release() {
        Jzvd.releaseAllVideos();
    }

    public void stopPlayback() {
        Jzvd.releaseAllVideos();
    }
}
