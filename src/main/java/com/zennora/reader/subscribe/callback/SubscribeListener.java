package com.zennora.reader.subscribe.callback;

import com.zennora.reader.mvp.model.RespBean.AdVideoConfInfo;

/**
 * What the page that opened a subscription hears of it.
 */
public interface SubscribeListener {

    void onChaptersSubscribed(java.util.List<Integer> chapterIds);

    void onChapterSubscribed(int chapterId);

    /**
     * The user asked for the reward video that unlocks chapters; true when the opener shows it.
     */
    boolean handleVideoAd(AdVideoConfInfo videoConf);
}
