package com.zennora.reader.engine.ad;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.text.TextUtils;

import com.zennora.reader.engine.ad.cache.AdBitmapCache;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.ConfigCacheUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The page-ad rules of the reader (which page of a chapter gets an ad, when a chapter ends with
 * one) and the factory of the ads the page loader places, with the shared bitmaps they draw.
 * Ads created while a chapter is split are kept until the split is done, so a re-split can give
 * their ads back to the cache first.
 */
public class AdBitmapUtil {

    private static final Deque<AdController> pendingAds = new ArrayDeque<>();
    private static int pendingTextLinks;
    private static ConfigRespBean.DataBean.DefaultAdBean defaultAd;
    private static Bitmap defaultIcon;
    private static Bitmap chargeLogo;

    /**
     * A page of a chapter gets an in-text ad when the chapter carries an ad with a usable slot and
     * the 1-based page number is a multiple of the ad's page interval (every page when the
     * interval is 0 or 1).
     */
    public static boolean shouldInsertAd(ReadConfigBean.PageAdInfo pageAdInfo, ReadConfigBean.ChapterAdInfo adConfig, int pageNumber) {
        if (pageAdInfo == null || !pageAdInfo.hasAd() || !AdController.isSlotAvailable(pageAdInfo.slot_id) || pageNumber <= 0) {
            return false;
        }
        int interval = pageAdInfo.page_interval;
        return interval <= 1 || pageNumber % interval == 0;
    }

    /**
     * Same rule for the ad page of a chapter, counted by the page's position.
     */
    public static boolean shouldShowPageAd(ReadConfigBean.PageAdInfo pageAdInfo, int adPosition, int seqId) {
        return shouldInsertAd(pageAdInfo, null, adPosition + 1);
    }

    /**
     * The single ad page after a chapter: only full-page ads (style 4) with a usable slot.
     */
    public static boolean shouldShowSinglePageAd(ReadConfigBean.PageAdInfo pageAdInfo, ReadConfigBean.ChapterAdInfo adConfig) {
        return pageAdInfo != null && pageAdInfo.ad_style == 4 && pageAdInfo.hasAd() && AdController.isSlotAvailable(pageAdInfo.slot_id);
    }

    /**
     * A chapter ends with an ad page when its chapter ad is on with a usable slot and the chapter's
     * number is a multiple of the chapter interval.
     */
    public static boolean shouldShowChapterEndAd(int chapterNumber, int bookType, ReadConfigBean.ChapterAdInfo adConfig) {
        if (adConfig == null || adConfig.getHas_ad() != 1 || !AdController.isSlotAvailable(adConfig.slot_id) || chapterNumber <= 0) {
            return false;
        }
        int interval = adConfig.chapter_interval;
        return interval <= 1 || chapterNumber % interval == 0;
    }

    public static boolean hasAdContent(ReadConfigBean.PageAdInfo pageAdInfo) {
        if (pageAdInfo == null || !AdController.isSlotAvailable(pageAdInfo.slot_id)) {
            return false;
        }
        return PageAdHelper.getInstance().hasCache(Integer.parseInt(pageAdInfo.slot_id.trim()));
    }

    public static boolean isFreeAdValid(Object freeAdInfo) {
        return freeAdInfo instanceof ReadConfigBean.ChapterAdInfo
                && ((ReadConfigBean.ChapterAdInfo) freeAdInfo).getFree_chapter_has_ad() == 1
                && AdController.isSlotAvailable(((ReadConfigBean.ChapterAdInfo) freeAdInfo).slot_id);
    }

    /**
     * A text link needs its underlined word between "<u>" and "</u>"; one link is placed per
     * chapter split until it is rolled back.
     */
    public static synchronized boolean isTextLinkValid(BookReadModel.ChapterTextAdInfo info) {
        if (info == null || TextUtils.isEmpty(info.getContent()) || pendingTextLinks > 0) {
            return false;
        }
        String content = info.getContent();
        int start = content.indexOf("<u>");
        int end = content.indexOf("</u>");
        if (start < 0 || end <= start + 3) {
            return false;
        }
        pendingTextLinks++;
        return true;
    }

    public static synchronized void rollbackTextLink() {
        if (pendingTextLinks > 0) {
            pendingTextLinks--;
        }
    }

    public static AdController createPageAd(ReadConfigBean.PageAdInfo pageAdInfo, ReadConfigBean.ChapterAdInfo adConfig, int bookId,
                                            int chapterId, String pvRefer, int adPosition, int readState, boolean fullScreen,
                                            Object adSlotInfo, Object adTrackInfo, String chapterName) {
        ReadConfigBean.RemoveAdOptionItem option = removeAdOption(adConfig);
        PageSingleAd ad = new PageSingleAd(bookId, chapterId, readState, pvRefer, chapterName, adPosition, fullScreen,
                option.is_open != 0, option, pageAdInfo, 0, null);
        return keep(ad, bookId, chapterId);
    }

    public static AdController createPageAd(ReadConfigBean.PageAdInfo pageAdInfo, int adPosition, int bookId, int chapterId,
                                            String bookName, String chapterTitle, int reportType, boolean fullScreen,
                                            int payType, int unlockType, Object adExtra) {
        ReadConfigBean.RemoveAdOptionItem option = removeAdOption(null);
        PageSingleAd ad = new PageSingleAd(bookId, chapterId, reportType, null, chapterTitle, adPosition, fullScreen,
                false, option, pageAdInfo, payType, null);
        return keep(ad, bookId, chapterId);
    }

    public static AdController createChapterEndAd(int bookId, int chapterId, ReadConfigBean.ChapterAdInfo adConfig, String pvRefer,
                                                  int adPosition, int readState, boolean fullScreen, Object adTrackInfo) {
        ReadConfigBean.RemoveAdOptionItem option = removeAdOption(adConfig);
        ChapterAdView ad = new ChapterAdView(bookId, chapterId, readState, pvRefer, "", adPosition, fullScreen, adConfig,
                option.is_open != 0, option, 0);
        return keep(ad, bookId, chapterId);
    }

    public static AdController createFreeAd(int bookId, int chapterId, ReadConfigBean.ChapterAdInfo adConfig, String pvRefer,
                                            int adPosition, int readState, boolean fullScreen, Object freeAdInfo,
                                            Object adSlotInfo, Object adTrackInfo) {
        AdPageRenderer ad = new AdPageRenderer(bookId, chapterId, readState, pvRefer, "", adPosition, fullScreen, 0);
        return keep(ad, bookId, chapterId);
    }

    private static ReadConfigBean.RemoveAdOptionItem removeAdOption(ReadConfigBean.ChapterAdInfo adConfig) {
        if (adConfig != null && adConfig.remove_ad_option != null) {
            return adConfig.remove_ad_option;
        }
        return new ReadConfigBean.RemoveAdOptionItem();
    }

    private static AdController keep(AdController ad, int bookId, int chapterId) {
        ad.bindAd(String.valueOf(bookId), String.valueOf(chapterId), chapterId);
        synchronized (AdBitmapUtil.class) {
            pendingAds.push(ad);
        }
        return ad;
    }

    /**
     * Undoes the last ad created in this split: its ad goes back to the head of the cache.
     */
    public static synchronized void rollbackPageAd() {
        AdController ad = pendingAds.poll();
        if (ad != null && ad.getAdData() != null) {
            PageAdHelper.getInstance().addToCacheHead(ad.getAdData());
        }
    }

    /**
     * The split is done: its ads and text link stay where they were placed.
     */
    public static synchronized void recycle() {
        pendingAds.clear();
        pendingTextLinks = 0;
    }

    /**
     * The seq id of the chapter the server names for the reward-author page.
     */
    public static int getRewardAuthorSeqId() {
        return ConfigCacheUtil.getInt("0825reward_author_seq_id", -1);
    }

    public static void loadDefaultAd(int scene) {
        if (defaultAd == null) {
            defaultAd = ConfigCacheUtil.getObject("default_ad", ConfigRespBean.DataBean.DefaultAdBean.class);
        }
    }

    public static void preloadChapter(int chapterId) {
        loadDefaultAd(chapterId);
    }

    public static ConfigRespBean.DataBean.DefaultAdBean getDefaultAd() {
        return defaultAd;
    }

    public static Bitmap getDefaultBitmap() {
        return AdBitmapCache.getInstance().getDefaultBitmap();
    }

    /**
     * The icon beside the remove-ad text: a small solid square in the link colour.
     */
    public static synchronized Bitmap getDefaultIcon() {
        if (defaultIcon == null || defaultIcon.isRecycled()) {
            defaultIcon = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
            defaultIcon.eraseColor(Color.parseColor("#4A90E2"));
        }
        return defaultIcon;
    }

    public static synchronized Bitmap getChargeLogoBitmap() {
        if (chargeLogo == null || chargeLogo.isRecycled()) {
            chargeLogo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            chargeLogo.eraseColor(Color.parseColor("#F29B38"));
        }
        return chargeLogo;
    }

    /**
     * The label background behind "广告"; the app ships no nine-patch for it, so the label is
     * drawn on the image alone.
     */
    public static NinePatch host() {
        return null;
    }

    /**
     * The logo of an ad network by its source name; the app ships no network logos, so the
     * label shows the source as text.
     */
    public static Bitmap loadBitmap(String source) {
        return null;
    }

    public static int getSourceLogo(String source) {
        return -1;
    }

    /**
     * The source name shown on an ad for the network that filled it.
     */
    public static String getSourceName(String networkName) {
        if (networkName == null) {
            return "";
        }
        String name = networkName.toLowerCase();
        if (name.contains("pangle") || name.contains("csj") || name.contains("toutiao")) {
            return "穿山甲";
        } else if (name.contains("gdt") || name.contains("tencent")) {
            return "广点通";
        } else if (name.contains("kuaishou") || name.contains("ks")) {
            return "快手";
        } else if (name.contains("baidu")) {
            return "百度";
        }
        return networkName;
    }
}
