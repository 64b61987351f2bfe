package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.zennora.reader.fragment.VideoAdFragment;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Plays a video ad of the app's own ad service over the activity's content, in VideoAdFragment,
 * and tells the callback how it went. The reward comes when the video was watched to its end.
 */
public class VideoAdPresenter {
    private static VideoAdPresenter instance;

    public static synchronized VideoAdPresenter getInstance() {
        if (instance == null) {
            instance = new VideoAdPresenter();
        }
        return instance;
    }

    public void show(Activity activity, int slotId, final WFADRespBean.DataBean.AdsBean ad, final AdCallback callback, VideoPageConfig config) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || ad == null) {
            if (callback != null) {
                callback.onAdFailed(ad, true, -1);
            }
            return;
        }
        final FragmentActivity host = (FragmentActivity) activity;
        final VideoAdFragment fragment = VideoAdFragment.newInstance(-1, -1, config);
        fragment.setAdsBean(ad);
        fragment.setAdListener(new VideoAdFragment.AdEventListener() {
            @Override
            public void onAdBound(WFADRespBean.DataBean.AdsBean adsBean) {
                if (callback != null) {
                    callback.onAdSuccess(adsBean);
                    callback.onAdShown(adsBean);
                }
            }

            @Override
            public void onAdClose(WFADRespBean.DataBean.AdsBean adsBean, int operator, int openStatus, boolean homeClick) {
                if (!host.isFinishing()) {
                    host.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                if (callback != null) {
                    callback.onAdClosed(adsBean);
                }
            }

            @Override
            public void onAdClick(WFADRespBean.DataBean.AdsBean adsBean) {
            }

            @Override
            public void onAdSkip(WFADRespBean.DataBean.AdsBean adsBean) {
                if (callback != null) {
                    callback.onAdSkipped();
                }
            }

            @Override
            public void onAdComplete(WFADRespBean.DataBean.AdsBean adsBean, int openStatus) {
                if (callback != null) {
                    callback.onAdReward(adsBean, openStatus);
                }
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
