package com.zennora.reader.subscribe.listener.impl;

import com.zennora.reader.mvp.model.RespBean.AdVideoConfInfo;
import com.zennora.reader.subscribe.callback.SubscribeListener;

import java.util.List;

/**
 * A SubscribeListener that lets the caller pick what it hears; the video is left to the
 * subscription screen.
 */
public class SubscribeCallback implements SubscribeListener {

    @Override
    public void onChaptersSubscribed(List<Integer> chapterIds) {
    }

    @Override
    public void onChapterSubscribed(int chapterId) {
    }

    @Override
    public boolean handleVideoAd(AdVideoConfInfo videoConf) {
        return false;
    }
}
