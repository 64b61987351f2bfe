package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ServerTimeManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows the reward videos: an ad of the app's own ad service is fetched and played by
 * VideoAdPresenter, and each step reaches the caller's AdCallback2 on the main thread. The
 * start and end reports of a video go through the inherited RewardVideoPresenter calls, which
 * take the loader type from getRewardAdLoaderType(). An ad fetched ahead by preloadAd is used by
 * the next show.
 */
public class AdManager extends RewardVideoPresenter {
    /**
     * The loader that serves the reward videos: the app's own ad service.
     */
    public static final int LOADER_OWN_SERVICE = 1;
    /**
     * Error code of a request that found no ad.
     */
    public static final int ERROR_NO_FILL = 20001;

    private static AdManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int rewardAdLoaderType;
    private volatile WFADRespBean.DataBean.AdsBean cachedAd;
    private volatile ReportBaseModel reportModel;
    private volatile AdCallback2 activeCallback;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The loader type of the current reward video, 0 before one was requested.
     */
    public int getRewardAdLoaderType() {
        return rewardAdLoaderType;
    }

    /**
     * The reward video started showing: its show is reported (the video ad's start event).
     */
    public void reportRewardVideoShow(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType, int userStatus,
                                      int contentType, int relatedIndex, String fromSource, VideoPageConfig videoPageConfig) {
        reportRewardVideoEvent("wkr27010207", 0, bookId, chapterId, adsBean, loaderType, userStatus, contentType, fromSource, videoPageConfig);
    }

    /**
     * The reward video played to its end: its completion is reported (play status 4).
     */
    public void reportVideoComplete(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType, int userStatus,
                                    int contentType, int relatedIndex, String fromSource, VideoPageConfig videoPageConfig) {
        reportRewardVideoEvent("wkr27010205", 4, bookId, chapterId, adsBean, loaderType, userStatus, contentType, fromSource, videoPageConfig);
    }

    /**
     * The ad SDK granted the video's reward: the reward is reported.
     */
    public void reportVideoReward(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType, int userStatus,
                                  int contentType, int relatedIndex, String fromSource, VideoPageConfig videoPageConfig) {
        reportRewardVideoEvent("wkr27010206", 0, bookId, chapterId, adsBean, loaderType, userStatus, contentType, fromSource, videoPageConfig);
    }

    /**
     * The reward video was closed: its stop is reported (the video ad's stop event).
     */
    public void reportRewardVideoClose(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType, int userStatus,
                                       int contentType, int relatedIndex, String fromSource, VideoPageConfig videoPageConfig) {
        reportRewardVideoEvent("wkr27010208", 0, bookId, chapterId, adsBean, loaderType, userStatus, contentType, fromSource, videoPageConfig);
    }

    private void reportRewardVideoEvent(String itemCode, int playStatus, int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean,
                                        int loaderType, int userStatus, int contentType, String fromSource, VideoPageConfig videoPageConfig) {
        try {
            JSONObject json = new JSONObject();
            if (adsBean != null) {
                json.put("uniqid", adsBean.getUniqid());
                json.put("slotId", adsBean.getSlot_id());
                json.put("adId", adsBean.getAd_id());
                json.put("source", adsBean.getSource());
                json.put("qid", adsBean.getQid());
                json.put("sid", adsBean.getSid());
            }
            if (playStatus > 0) {
                json.put("playStatus", playStatus);
            }
            json.put("chapter_id", chapterId);
            json.put("reward_ad_loader_type", loaderType);
            json.put("user_status", userStatus);
            json.put("content_type", contentType);
            json.put("from_source", fromSource);
            if (videoPageConfig != null) {
                json.put("scenes_type", videoPageConfig.getScenes());
            }
            StatReporter.getInstance().reportCustomEvent(null, "wkr25", null, itemCode, bookId, null, System.currentTimeMillis(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReportModel(ReportBaseModel reportModel) {
        this.reportModel = reportModel;
    }

    /**
     * Whether a reward video may be offered now: a live page, a network, and no ad-free period
     * running.
     */
    public boolean isAdAllowed(Activity activity, int slotId) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            return false;
        }
        long serverTime = SystemClock.elapsedRealtime() + ServerTimeManager.getInstance().getServerTimeOffset();
        return ServerTimeManager.getInstance().getNoAdEndTime() <= serverTime;
    }

    public boolean hasCachedRewardAd(int pageType, int index) {
        return cachedAd != null;
    }

    public WFADRespBean.DataBean.AdsBean getRewardAd(int index) {
        return cachedAd;
    }

    /**
     * Forgets the state of the previous video before a new request.
     */
    public void reset() {
        activeCallback = null;
        rewardAdLoaderType = 0;
    }

    /**
     * The page that asked for videos is gone: its callback and the ad fetched ahead are dropped.
     */
    public void release() {
        reset();
        cachedAd = null;
    }

    /**
     * Fetches an ad ahead of a show, kept for the next one.
     */
    public void preloadAd(Activity activity, final int slotId, String tag, boolean isPreload) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                WFADRespBean.DataBean.AdsBean ad = fetchAd(slotId);
                if (ad != null) {
                    cachedAd = ad;
                }
            }
        });
    }

    private WFADRespBean.DataBean.AdsBean fetchAd(int slotId) {
        int bookId = reportModel != null ? reportModel.getBookid() : -1;
        WFADRespBean resp = AdService.getInstance().getEncourageVideoAd(UUID.randomUUID().toString(), 1, slotId, bookId, -1, 0);
        if (resp.getCode() == 0 && resp.hasData() && resp.getData().getAds() != null
                && !resp.getData().getAds().isEmpty()) {
            WFADRespBean.DataBean.AdsBean ad = resp.getData().getAds().get(0);
            if (ad != null) {
                ad.setAdPageType(4);
            }
            return ad;
        }
        return null;
    }

    /**
     * Requests a reward video and shows it: onRequesting, then onLoadFailed, or onLoaded and the
     * steps of the show.
     */
    public void loadRewardVideo(final Activity activity, final int slotId, final int scenes, final VideoPageConfig config, final AdCallback2 callback) {
        loadRewardVideo(activity, slotId, scenes, config, callback, true);
    }

    /**
     * As above; usePreloaded false asks the service for a fresh ad and leaves a preloaded one for
     * later.
     */
    public void loadRewardVideo(final Activity activity, final int slotId, final int scenes, final VideoPageConfig config, final AdCallback2 callback, boolean usePreloaded) {
        activeCallback = callback;
        rewardAdLoaderType = LOADER_OWN_SERVICE;
        if (callback != null) {
            callback.onRequesting(LOADER_OWN_SERVICE);
        }
        final WFADRespBean.DataBean.AdsBean preloaded = usePreloaded ? cachedAd : null;
        if (usePreloaded) {
            cachedAd = null;
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                final WFADRespBean.DataBean.AdsBean ad = preloaded != null ? preloaded : fetchAd(slotId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && activeCallback != callback) {
                            return;
                        }
                        if (ad == null) {
                            if (callback != null) {
                                callback.onLoadFailed(LOADER_OWN_SERVICE, null, ERROR_NO_FILL);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onLoaded(ad, false, scenes);
                        }
                        VideoAdPresenter.getInstance().show(activity, slotId, ad, new VideoCallback(callback), config);
                    }
                });
            }
        });
    }

    /**
     * The same request for a page that shows its own loading state.
     */
    public void showRewardVideo(Activity activity, int slotId, String tag, boolean showLoading, VideoPageConfig config, AdCallback2 callback) {
        showRewardVideo(activity, slotId, tag, showLoading, config, callback, true);
    }

    public void showRewardVideo(Activity activity, int slotId, String tag, boolean showLoading, VideoPageConfig config, AdCallback2 callback, boolean usePreloaded) {
        loadRewardVideo(activity, slotId, config != null ? config.getScenes() : 0, config, callback, usePreloaded);
    }

    /**
     * A reader page offers a video that unlocks the chapter: the video is shown, and its end
     * report asks the server to unlock, which the inherited end report applies to the chapters.
     */
    public void showAd(Activity activity, final int type, final AdRenderer page, boolean fromMenu) {
        final VideoPageConfig config = new VideoPageConfig();
        config.setScenes(type == 0 ? 1 : 2);
        final int bookId = reportModel != null ? reportModel.getBookid() : -1;
        final int chapterId = page != null ? page.chapterId : -1;
        loadRewardVideo(activity, -1, config.getScenes(), config, new AdCallback2.AdCallbackAdapter() {
            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean ad) {
                startEncourageVideo(bookId, chapterId, ad, getRewardAdLoaderType(), 0, type, 0, null, config);
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean ad, int amount) {
                reportEncourageVideoEndWithUnlock(bookId, chapterId, ad, getRewardAdLoaderType(), 0, amount, 0, type,
                        "reader_unlock", 0, null, config);
            }
        });
    }

    /**
     * Hands the steps of a shown video on to the caller's AdCallback2.
     */
    private static class VideoCallback implements AdCallback {
        private final AdCallback2 callback;

        VideoCallback(AdCallback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onAdSuccess(WFADRespBean.DataBean.AdsBean ad) {
        }

        @Override
        public void onAdShown(WFADRespBean.DataBean.AdsBean ad) {
            if (callback != null) {
                callback.onShow(ad);
            }
        }

        @Override
        public void onAdReward(WFADRespBean.DataBean.AdsBean ad, int type) {
            if (callback != null) {
                callback.onRewarded(ad, type);
            }
        }

        @Override
        public void onAdSkipped() {
            if (callback != null) {
                callback.onSkipped(null, false, 0);
            }
        }

        @Override
        public void onAdClosed(WFADRespBean.DataBean.AdsBean ad) {
            if (callback != null) {
                callback.onClosed(ad);
            }
        }

        @Override
        public void onAdFailed(WFADRespBean.DataBean.AdsBean ad, boolean allFail, int failCode) {
            if (callback != null) {
                callback.onLoadFailed(LOADER_OWN_SERVICE, ad, failCode);
            }
        }
    }
}
