package com.zennora.reader.mvp.presenter;

/**
 * Callbacks for a reward ad: ready, video play, reward, close.
 */
public interface RewardAdListener {
    /**
     * 广告准备完成
     */
    void onAdReady();

    /**
     * 广告关闭
     *
     * @param isSuccess 是否成功
     */
    void onAdClose(boolean isSuccess);

    /**
     * 广告播放
     */
    void onAdVideoPlay();

    /**
     * 广告获取奖励
     */
    void onReward();
}
