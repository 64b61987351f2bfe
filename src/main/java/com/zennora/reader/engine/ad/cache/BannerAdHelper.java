/*
 * Supplies the banner ad for the reading page and decides, on each getAd call, whether the ad now
 * shown has stayed long enough to be replaced. A one-second Timer raises elapsedSeconds while not
 * paused, and getAd compares it with the configured interval, which a per-DSP eCPM band can
 * override. A replacement comes either from TradPlusAdManager's cached ad, rebuilt as an AdsBean,
 * or from a per-slot stock. That stock fills asynchronously: requestAdIfNeeded, requestAdNow, then
 * requestNativeAd, whose success hands the ads to a CacheTask that saves images to disk and calls
 * addToCache. For logged-in users a material ad can fill gaps; init must run before getInstance
 * returns non-null.
 */
package com.zennora.reader.engine.ad.cache;

import android.app.Activity;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bx.xmsdk.bean.MaterialBean;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.ad.bases.base.TKBean;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdImage;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdModel;
import com.zennora.reader.engine.ad.material.AdRequestManager;
import com.zennora.reader.engine.ad.tradplus.AdRequestInfo;
import com.zennora.reader.engine.ad.tradplus.TradPlusAdManager;
import com.zennora.reader.event.ReadBannerLoadFail;
import com.zennora.reader.event.ReadBannerStockEven;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdHelper {
    /**
     * Assigned only inside init, so getInstance returns null until init has been called once.
     */
    private static BannerAdHelper instance;
    /**
     * Null until init supplies it; getAd may replace it with built-in defaults.
     */
    private ReadConfigBean.BannerAdInfo bannerInfo;
    /**
     * Seconds the current ad has been on screen. TickTask raises it, every code path that replaces
     * or clears currentAd sets it back to 0, and getAd compares it against the expire time.
     */
    private int elapsedSeconds;
    private Timer timer;
    /**
     * While true, TickTask runs without counting, so elapsedSeconds freezes without the Timer
     * being cancelled.
     */
    private boolean timerPaused;
    private TickTask tickTask;
    /**
     * The ad that getAd returns; it persists across calls until its display time is exceeded.
     */
    private WFADRespBean.DataBean.AdsBean currentAd;
    /**
     * Set by suppressAds and cleared by resumeAds. While set, getAd returns currentAd without
     * refreshing it.
     */
    private boolean suppressed;
    /**
     * Ready-to-show ads keyed by slot id, oldest first. CacheTask threads write it through
     * addToCache, and it is read and pruned under this object's monitor.
     */
    private final SparseArray<List<WFADRespBean.DataBean.AdsBean>> adCache = new SparseArray<>();
    /**
     * Upper bound on in-flight requests checked by requestAdNow; requestAdIfNeeded recomputes it
     * as the number of ads still missing from the stock.
     */
    private int maxConcurrent = 2;
    /**
     * Target number of stocked ads per slot.
     */
    private int cacheSize = 1;
    /**
     * Requests in flight: raised in requestAdNow, lowered in either listener callback, and reset
     * to 0 when the last request is older than 3 seconds.
     */
    private AtomicInteger requestCount = new AtomicInteger(0);
    private AtomicLong lastRequestTime = new AtomicLong(0);
    /**
     * Counts CacheTasks that have been submitted but have not yet finished, including those still
     * queued.
     */
    private AtomicInteger pendingCacheCount = new AtomicInteger(0);
    private ConcurrentHashMap<String, Object> reportBannerVarConcurrentHashMap = new ConcurrentHashMap<>();
    /**
     * Starts true so that, before any load has succeeded, an empty stock lets getAd fall back to
     * the material ad. Each load callback overwrites it.
     */
    private boolean lastLoadFailed = true;

    public static BannerAdHelper getInstance() {
        return instance;
    }

    /**
     * Double-checked creation of the singleton. The config is overwritten on every call, even when
     * the instance already exists, so the most recent init wins.
     */
    public static BannerAdHelper init(ReadConfigBean.BannerAdInfo bannerAdInfo) {
        if (instance == null) {
            synchronized (BannerAdHelper.class) {
                if (instance == null) {
                    instance = new BannerAdHelper();
                }
            }
        }
        instance.bannerInfo = bannerAdInfo;
        return instance;
    }

    private BannerAdHelper() {
    }

    /**
     * stopTimer nulls both references, so the timer counts as running only between startTimer and
     * stopTimer.
     */
    private boolean isTimerRunning() {
        return timer != null && tickTask != null;
    }

    /**
     * Turns TradPlusAdManager's cached native ad into an AdsBean, installs it as currentAd and
     * restarts the display clock. It returns null when there is no cached ad or the ad has no
     * native view. getAd performs the same conversion inline.
     */
    public WFADRespBean.DataBean.AdsBean getTradPlusAd() {
        AdRequestInfo adRequestInfo = TradPlusAdManager.getInstance().getCachedAd();
        if (adRequestInfo != null && adRequestInfo.nativeAd != null && adRequestInfo.nativeAd.getNativeAdView() != null) {
            TPCustomNativeAd tpCustomNativeAd = adRequestInfo.nativeAd;
            WFADRespBean.DataBean.AdsBean adsBean = new WFADRespBean.DataBean.AdsBean();
            adsBean.setSid("-1");
            adsBean.setQid("-1");
            adsBean.setSource(AdBitmapUtil.getSourceName(tpCustomNativeAd.getCustomNetworkName()));
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = new WFADRespBean.DataBean.AdsBean.AdAppInfoBean();
            adAppInfoBean.setApp_icon(tpCustomNativeAd.getNativeAdView().getIconImageUrl());
            adAppInfoBean.setApp_name(tpCustomNativeAd.getNativeAdView().getAppName());
            adAppInfoBean.setApp_version(tpCustomNativeAd.getNativeAdView().getVersionName());
            adsBean.setAd_app_info(adAppInfoBean);
            AdModel adModel = new AdModel();
            adModel.setAppInfo(adAppInfoBean);
            adModel.setTpNativeAdView(tpCustomNativeAd.getNativeAdView());
            adModel.setTradPlusAd(adRequestInfo);
            adsBean.setAdModel(adModel);
            // Without a main image URL, the image comes from the tkBean content. Only image_mode 3
            // with a non-empty image_urls array adds its first URL and preloads it at the ad's
            // reported size. ad_type records the mode whenever the content exists, so image_mode 2
            // gives ad_type "2" and no image.
            if (TextUtils.isEmpty(tpCustomNativeAd.getNativeAdView().getMainImageUrl())) {
                TKBean tkBean = adRequestInfo.tkBean;
                if (tkBean != null) {
                    JSONObject jsonObject = tkBean.getAdContent(false);
                    if (jsonObject != null) {
                        int imageMode = jsonObject.optInt("image_mode");
                        if (imageMode == 3) {
                            JSONArray array = jsonObject.optJSONArray("image_urls");
                            if (array != null && array.length() > 0) {
                                String s = array.optString(0);
                                adsBean.getLocal_path().add(s);
                                AdBitmapCache.getInstance().preloadImage(array.optString(0), adModel.getTradPlusAd().adInfo.width, adModel.getTradPlusAd().adInfo.height, null);
                            }
                        }
                        adsBean.setAd_type(imageMode + "");
                    }
                }
            } else {
                // The remote URL goes straight into local_path and is preloaded with -1,-1, which
                // passes no size to the bitmap cache.
                adsBean.getLocal_path().add(tpCustomNativeAd.getNativeAdView().getMainImageUrl());
                AdBitmapCache.getInstance().preloadImage(tpCustomNativeAd.getNativeAdView().getMainImageUrl(), -1, -1, null);
            }
            adsBean.setAppIconLocalPath(adModel.getAppIconLocalPath());
            // This replaces the source set from the network name above, so adSourceName is the
            // value the bean keeps.
            adsBean.setSource(adRequestInfo.adInfo.adSourceName);
            currentAd = adsBean;
            elapsedSeconds = 0;
            return currentAd;
        }
        return null;
    }

    /**
     * Wraps AdRequestManager's current material into an AdsBean. The material path serves as both
     * image and icon, and both deep links point to the same in-app route. It returns null when no
     * material is available and never sets currentAd; callers do that.
     */
    public WFADRespBean.DataBean.AdsBean buildMaterialAd() {
        MaterialBean m = AdRequestManager.getInstance().getMaterial();
        if (m != null) {
            WFADRespBean.DataBean.AdsBean ad = new WFADRespBean.DataBean.AdsBean();
            ad.getLocal_path().add(m.materialPath);
            ad.setAd_id("");
            ad.setId("");
            ad.setSid("-1");
            ad.setQid("-1");
            ad.setSource("小满");
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean app = new WFADRespBean.DataBean.AdsBean.AdAppInfoBean();
            app.setApp_icon(m.materialPath);
            app.setApp_name(m.title);
            ad.setAd_app_info(app);
            AdModel adModel = new AdModel();
            adModel.setMaterial(m);
            adModel.setAppInfo(app);
            ad.setAdModel(adModel);
            WFADRespBean.DataBean.AdsBean.MaterialBean material = new WFADRespBean.DataBean.AdsBean.MaterialBean();
            material.setTitle(m.title);
            material.setContent(m.subTitle);
            material.setDeeplink_url("wkwfreader://app/go/xmactivity?placeId=&from=1");
            ad.setMaterial(material);
            WFADRespBean.DataBean.AdsBean.AttachDetailBean attachDetail = new WFADRespBean.DataBean.AdsBean.AttachDetailBean();
            attachDetail.setButton_text(m.buttonTitle);
            attachDetail.setSub_title(m.subTitle);
            attachDetail.setAttach_deeplink_url("wkwfreader://app/go/xmactivity?placeId=&from=1");
            attachDetail.setButton_type(1);
            ad.setAttach_detail(attachDetail);
            return ad;
        }
        return null;
    }

    /**
     * Only sets the flag; the Timer keeps firing and TickTask simply skips counting.
     */
    public void pauseTimer() {
        timerPaused = true;
    }

    /**
     * getAd calls this on every refresh-type request, so the Timer starts lazily on the first such
     * call and restarts after stopTimer. elapsedSeconds is left unchanged.
     */
    public void resumeTimer() {
        timerPaused = false;
        if (!isTimerRunning()) {
            startTimer();
        }
    }

    /**
     * Any existing timer is cancelled first so that only one TickTask counts. The zero initial
     * delay means the first increment happens immediately, and elapsedSeconds is not reset here.
     */
    public void startTimer() {
        if (isTimerRunning()) {
            stopTimer();
        }
        timer = new Timer();
        tickTask = new TickTask();
        timer.scheduleAtFixedRate(tickTask, 0, 1000);
        timerPaused = false;
    }

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            // Locks the outer instance, the same monitor used by the synchronized getAd, so an
            // increment cannot interleave with getAd's comparison and reset.
            synchronized (BannerAdHelper.this) {
                if (timerPaused) {
                    return;
                }
                elapsedSeconds++;
            }
        }
    }

    /**
     * Leaves timerPaused true. resumeTimer clears it and, seeing no timer, starts a fresh one.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        timerPaused = true;
    }

    /**
     * Because currentAd is now null, the next refresh-type getAd looks for a new ad immediately,
     * whatever the elapsed time.
     */
    public void clearCurrentAd() {
        currentAd = null;
        elapsedSeconds = 0;
    }

    /**
     * True only when read tips are configured, an ad is showing, the configured minimum is
     * non-zero, and the ad's eCPM reaches it. For example, a minimum of 50 with eCPM 60 gives
     * true; a minimum of 0 always gives false.
     */
    public boolean isEcpmQualified() {
        boolean hasRandomReadTipEcpmMin = ReaderConfigUtil.hasReadTips();
        LogUtil.d("tip", "当前广告ecpm:" + (currentAd != null ? currentAd.getEcpm() : 0) + " 设置的广告底价:" + ReaderConfigUtil.getReadTipEcpmMin());
        boolean adConfigValid = hasRandomReadTipEcpmMin && !(currentAd == null) && ReaderConfigUtil.getReadTipEcpmMin() != 0 && currentAd.getEcpm() >= ReaderConfigUtil.getReadTipEcpmMin();
        return hasRandomReadTipEcpmMin && adConfigValid;
    }

    /**
     * Read tip chosen at random by ReaderConfigUtil; empty until refreshSource or the first
     * getReadTip.
     */
    private String sourceTag = "";

    public void refreshSource() {
        sourceTag = ReaderConfigUtil.getRandomReadTip();
    }

    /**
     * Picks a tip lazily and keeps returning the same one until refreshSource draws again.
     */
    public String getReadTip() {
        if (StringUtils.isEmpty(sourceTag)) {
            sourceTag = ReaderConfigUtil.getRandomReadTip();
        }
        return sourceTag;
    }

    /**
     * Has no body: the timer, the stock and currentAd are all left as they are.
     */
    public void release() {
    }

    /**
     * Runs cacheAdResources on a CacheThreadPool thread. Any throwable is reported with result
     * code 4. The finally block always lowers pendingCacheCount and clears cacheRequestPending, so
     * takeFromCache may request again even after a failure.
     */
    private class CacheTask implements Runnable {
        private final String requestId;
        private final int sourceType;
        private final int slotId;
        private final List<WXAdvNativeAd> ads;

        CacheTask(String requestId, int sourceType, int slotId, List<WXAdvNativeAd> ads) {
            this.sourceType = sourceType;
            this.requestId = requestId;
            this.slotId = slotId;
            this.ads = ads;
        }

        @Override
        public void run() {
            try {
                cacheAdResources(requestId, sourceType, slotId, ads);
            } catch (Throwable e) {
                AdConductUtil.reportCacheResult(sourceType, requestId, slotId,
                        4,
                        e.toString(), "wkr27010229");
            } finally {
                pendingCacheCount.decrementAndGet();
                LogUtil.d("cache", "底部横幅图片等资源缓存成功");
                cacheRequestPending = false;
            }
        }
    }

    @WorkerThread
    private void cacheAdResources(String requestId, int sourceType, int slotId, List<WXAdvNativeAd> ads) {
        // Walks the ads in order and downloads each image at banner size, saving it under a random
        // UUID name. The first ad with at least one saved image becomes an AdsBean in the slot's
        // stock, and the method returns. Later ads in the list are never cached. An ad whose
        // images all fail is reported with code 4, and the loop moves on to the next ad.
        AdConductUtil.reportCacheStart(requestId, slotId, 6,
                "wkr27010226");

        final String rootPath = StoragePaths.getAdPageDir();
        File rootPathFile = new File(rootPath);

        // When the ad directory is missing and cannot be created, code 1 is reported and none of
        // the ads are processed.
        if (!rootPathFile.exists()) {
            if (!rootPathFile.mkdirs()) {
                AdConductUtil.reportCacheResult(sourceType, requestId, slotId,
                        1,
                        "图片缓存目录创建失败", "wkr27010229");
                return;
            }
        }

        for (WXAdvNativeAd ad : ads) {
            List<AdImage> adImages = ad.getImages();
            // Ads without images are skipped silently, with no result report.
            if (adImages == null || adImages.size() <= 0) {
                continue;
            }
            boolean hasDownloadSuccess = false;
            AdModel adModel = new AdModel();
            for (AdImage adImage : adImages) {
                if (StringUtils.isEmpty(adImage.getImageUrl())) {
                    continue;
                }
                try {
                    // get() blocks until Glide has fetched and encoded the bitmap, which is why
                    // the method must run on a worker thread. The override and into sizes are the
                    // banner's pixel size, so the stored bytes are already scaled for display.
                    byte[] bitmapByte = Glide.with(WKRApplication.getInstance())
                            .load(adImage.getImageUrl())
                            .asBitmap()
                            .toBytes()
                            .dontAnimate()
                            .dontTransform()
                            .override(getBannerWidth(), getBannerHeight())
                            .into(getBannerWidth(), getBannerHeight())
                            .get();

                    // An empty or null result just moves on to the ad's next image.
                    if (bitmapByte == null || bitmapByte.length <= 0) {
                        continue;
                    }

                    String cacheFileName = UUID.randomUUID().toString();
                    boolean saveSuccess = FileUtil2.saveBytes(bitmapByte, rootPath, cacheFileName);
                    if (!saveSuccess) {
                        continue;
                    }

                    // The stock entry refers to this path, so it must name the file that saveBytes
                    // actually wrote for that UUID.
                    final String path = rootPath + File.separator + cacheFileName + ".0";
                    try {
                        // An error while registering the bitmap in AdBitmapCache is swallowed, and
                        // the image still counts as downloaded.
                        adModel.getImagePaths().add(path);
                        AdBitmapCache.getInstance().cacheImage(path, getBannerWidth(), getBannerHeight());
                    } catch (Throwable throwable) {

                    }

                    hasDownloadSuccess = true;
                } catch (Throwable e) {

                }
            }

            // 缓存logo
            String logoPath = downloadLogo(rootPath, ad.getAdLogo());

            if (!hasDownloadSuccess) {
                AdConductUtil.reportCacheResult(sourceType, requestId, slotId,
                        4,
                        "资源缓存失败", "wkr27010229");
            } else {
                // Holds the adCache lock, and addToCache then also takes this object's lock.
                synchronized (adCache) {
                    AdConductUtil.reportCacheResult(sourceType, requestId, slotId, 0,
                            "资源加载成功", "wkr27010229");

                    adModel.setLogoPath(logoPath);
                    adModel.setCreateTime(System.currentTimeMillis());
                    adModel.setNativeAd(ad);
                    adModel.setSid(ad.getSid());
                    adModel.setQid(ad.getQid());
                    adModel.setEcpm(ad.getECPM());
                    adModel.setDspId(ad.getDspId());
                    adModel.setSlotId(slotId);
                    WFADRespBean.DataBean.AdsBean adsBean = new WFADRespBean.DataBean.AdsBean();
                    adsBean.setSid(adModel.getNativeAd().getSid());
                    adsBean.setQid(adModel.getNativeAd().getQid());
                    adsBean.setEcpm(ad.getECPM());
                    adsBean.setDspId(ad.getDspId());
                    adsBean.setSource(adModel.getNativeAd().getSource());
                    // Marks the bean as coming from this native-ad cache path.
                    adsBean.setAdFromType(3);
                    adsBean.setRender_type(adModel.getNativeAd().renderType());
                    // For DSP 1, the ad's own app-info JSON is parsed into an AdAppInfoBean, but
                    // only when it contains app_name.
                    if (adModel.getNativeAd() instanceof WXAdvNativeAd && adModel.getNativeAd().getDspId() == 1) {
                        JSONObject appInfoLocal = adModel.getNativeAd().getAPPInfo();
                        if (appInfoLocal.has("app_name")) {
                            WFADRespBean.DataBean.AdsBean.AdAppInfoBean appInfo = new JsonConverter().fromJson(appInfoLocal.toString(), WFADRespBean.DataBean.AdsBean.AdAppInfoBean.class);
                            adsBean.setAd_app_info(appInfo);
                        }
                    }
                    adsBean.setAdModel(adModel);
                    // Every image saved for this ad becomes a local path of the bean.
                    adsBean.getLocal_path().addAll(adModel.getImagePaths());
                    LogUtil.d("duyp", "广告名称是" + ad.getDesc());
                    addToCache(slotId, adsBean);
                }
                // Ends the whole method, so at most one ad per CacheTask reaches the stock.
                return;
            }
        }

    }

    /**
     * 42 dp converted to pixels; at density 3 this is 126 px. It is used both as the Glide target
     * height and as the bitmap cache size.
     */
    private int getBannerHeight() {
        return DensityUtil.dp2px(42f);
    }

    /**
     * 75 dp converted to pixels; at density 3 this is 225 px.
     */
    private int getBannerWidth() {
        return DensityUtil.dp2px(75f);
    }

    @WorkerThread
    private String downloadLogo(String rootPath, String logoUrl) {
        if (StringUtils.isEmpty(logoUrl)) {
            return "";
        }
        try {
            String saveName = Md5Util.md5(logoUrl);
            if (StringUtils.isEmpty(saveName)) {
                saveName = logoUrl;
            }
            File logoFile = new File(rootPath + File.separator + saveName);
            if (logoFile.exists()) {
                return logoFile.getAbsolutePath();
            }

            File f = Glide.with(WKRApplication.getInstance())
                    .load(logoUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (f != null && f.exists() && f.length() > 0) {
                boolean success = FileUtil2.copyFile(f, logoFile);
                if (success) {
                    return logoFile.getAbsolutePath();
                }
            }
        } catch (Throwable e) {
        }
        LogUtil.w("BannerAdHelper", "下载 logo 失败！");
        return "";
    }

    @WorkerThread
    private synchronized void addToCache(int slotId, WFADRespBean.DataBean.AdsBean adsBean) {
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCache.get(slotId);
        if (adsBeans == null) {
            adsBeans = new ArrayList<>();
        }
        if (!adsBeans.contains(adsBean)) {
            adsBean.setCreateTime(System.currentTimeMillis());
            LogUtil.e("B缓存池-2：slotId: " + slotId + " sid: " + adsBean.getUniqid() + " size: " + adsBeans.size());
            adsBeans.add(adsBean);
        }
        adCache.put(slotId, adsBeans);
        EventBus.getDefault().post(new ReadBannerStockEven());
    }

    /**
     * Forwards unchanged to requestAdNow.
     */
    private void requestAd(final Activity activity, final String uniqid, final int slotId, final String abScreen, final int position, final int levelBookId) {
        requestAdNow(activity, uniqid, slotId, abScreen, position, levelBookId);
    }

    /**
     * In high-value mode, loading is delegated to HighValueAdCache for scene "6", and the callback
     * fires on load. Otherwise the code builds a one-ad SDK-policy AdSlot whose slot id is the
     * fixed "6", not the slotId argument, with the user id or "" and the stored AB status, and
     * loads it.
     */
    private void requestNativeAd(Activity activity, NativeAdListener<List<WXAdvNativeAd>> adListener, int slotId, final String uniqid, HighValueAdCache.LoadCallback callback) {
        if (ReaderConfigUtil.isHighValueAdEnabled()) {
            HighValueAdCache.getInstance().loadAdvNativeAd(activity, adListener, "6", callback);
        } else {
            User.UserAccount userAccount = User.getInstance().getAccount();
            AdSlot adSlot = new AdSlot.Builder()
                    .setSlotId("6")
                    .setPolicyType(AdSlot.POLICY_TYPE_SDK)
                    .setUserID(userAccount != null ? userAccount.id : "")
                    .setAbTypeStatus(PrefsHelper.getPrefString("key_ad_screen_5"))
                    .setDedupKey(ClickUtils.getDedupKey())
                    .setAdCount(1)
                    .build();
            LianWxAd.loadAdvNativeAd(adSlot, activity, adListener).loadAds();
        }
    }

    private void requestAdNow(final Activity activity, final String uniqid, int slotId, final String abScreen, final int position, final int levelBookId) {
        // Throttles requests. When requestCount has reached maxConcurrent and the last request
        // started less than 3000 ms ago, the call is reported as blocked with code 8. If the last
        // request is older, the count is reset to 0. For example, with maxConcurrent 1 and one
        // request started 1 s earlier, the call is blocked; started 4 s earlier, it proceeds.
        if (requestCount.get() >= maxConcurrent) {
            LogUtil.d("duyp", "请求超过同时请求数");
            if (System.currentTimeMillis() - lastRequestTime.get() < 3000) { // 3 seconds
                AdConductUtil.reportLoadBlocked(uniqid, slotId, 8, "加载广告，进程超限制",
                        position,
                        "wkr27010423");
                return;
            }
            requestCount.set(0);
        }
        requestCount.incrementAndGet();
        lastRequestTime.set(System.currentTimeMillis());
        AdConductUtil.reportRequestStart(0,
                slotId,
                uniqid,
                1,
                6,
                "wkr27010216");

        //触发高价值广告请求
        {
            // The high-value preload is triggered here before the request and again from the
            // LoadCallback once loading finishes.
            if (ReaderConfigUtil.isHighValueAdEnabled()) {
                HighValueAdCache.getInstance().preloadAd("6", uniqid, levelBookId);
            }
        }

        requestNativeAd(activity, new NativeAdListener<List<WXAdvNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> data) {
                // The first returned ad supplies the DSP id, eCPM and platform slot id for the
                // report; an empty list reports 0, 0 and "". The list is then queued for caching,
                // and submitCacheTask ignores null or empty lists.
                lastLoadFailed = false;
                requestCount.decrementAndGet();

                String platformSlotId = "";
                int ecpm = 0;
                int dspId = 0;
                if (data != null && data.size() > 0) {
                    dspId = data.get(0).getDspId();
                    ecpm = data.get(0).getECPM();
                    platformSlotId = data.get(0).getPlatformAdId();
                }
                AdConductUtil.reportRequestSuccess(0,
                        slotId,
                        uniqid,
                        data == null ? 0 : data.size(),
                        null,
                        0,
                        0,
                        0,
                        6, "",
                        "wkr27010219", ecpm, dspId, platformSlotId);
                submitCacheTask(uniqid, 0, slotId, data);


                //上报高价值广告请求成功
                if (ReaderConfigUtil.isHighValueAdEnabled()) {
                    try {
                        StatParams statParams = new StatParams();
                        statParams.put("uniqid", uniqid);
                        statParams.put("ecpm", ecpm);
                        statParams.put("pl_slot_id", platformSlotId);
                        statParams.put("rank_bookid", levelBookId);
                        statParams.put("sceneid", "6");
                        StatReporter.getInstance().reportCustomEvent(null, "", null, "wkr27010747", -1, null, System.currentTimeMillis(), statParams);

                        StatParams statParams2 = new StatParams();
                        statParams2.put("uniqid", uniqid);
                        statParams2.put("ecpm", ecpm);
                        statParams2.put("pl_slot_id", platformSlotId);
                        statParams2.put("rank_bookid", levelBookId);
                        statParams2.put("sceneid", "6");
                        EventTracker.getInstance().track("sdk_ad_gjz_rank_detail", statParams2);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                // Marks the failure so that getAd may show the material ad for an empty stock, and
                // notifies subscribers with ReadBannerLoadFail.
                lastLoadFailed = true;
                EventBus.getDefault().post(new ReadBannerLoadFail());
                requestCount.decrementAndGet();
                AdConductUtil.reportRequestFailed(0,
                        slotId,
                        uniqid, 0,
                        null,
                        1,
                        code,
                        -1,
                        6, msg,
                        "wkr27010219");
            }
        }, slotId, uniqid, new HighValueAdCache.LoadCallback() {
            @Override
            public void onLoaded() {
                if (ReaderConfigUtil.isHighValueAdEnabled()) {
                    HighValueAdCache.getInstance().preloadAd("6", uniqid, levelBookId);
                }
            }
        });
    }

    /**
     * pendingCacheCount is raised before execute, so it also covers tasks still queued;
     * CacheTask's finally block lowers it.
     */
    private void submitCacheTask(String uniqid, int sourceType, int slotId, List<WXAdvNativeAd> data) {
        if (data != null && data.size() > 0) {
            pendingCacheCount.incrementAndGet();
            CacheThreadPool.getInstance()
                    .execute(new CacheTask(uniqid, sourceType, slotId, data));
        }
    }

    /**
     * Removes ads whose isEffective is false from every slot's list. Emptied lists stay in the
     * SparseArray, which callers treat the same as a missing entry.
     */
    private synchronized void removeExpiredAds() {
        for (int i = 0; i < adCache.size(); i++) {
            List<WFADRespBean.DataBean.AdsBean> adsBeans = adCache.valueAt(i);
            if (adsBeans == null || adsBeans.isEmpty()) {
                continue;
            }
            Iterator<WFADRespBean.DataBean.AdsBean> iterator = adsBeans.iterator();
            while (iterator.hasNext()) {
                WFADRespBean.DataBean.AdsBean adsBean = iterator.next();
                if (adsBean != null && !adsBean.isEffective()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Set by takeFromCache when it requests in high-value mode on an empty stock. It is cleared
     * when any CacheTask finishes, or effectively bypassed after 3000 ms via lastCacheRequestTime.
     */
    private boolean cacheRequestPending = false;
    private AtomicLong lastCacheRequestTime = new AtomicLong(0);

    /**
     * Purges expired ads, then either returns the oldest stocked ad or returns null. With an empty
     * stock it requests more. Outside high-value mode it always requests; in high-value mode it
     * requests only when no empty-stock request is pending or the last one is over 3000 ms old.
     * After taking an ad, it refills only outside high-value mode.
     */
    private synchronized WFADRespBean.DataBean.AdsBean takeFromCache(final Activity activity, final int slotId, final String abScreen, final int from, int levelBookId, final int pageType) {
        removeExpiredAds();
        List<WFADRespBean.DataBean.AdsBean> adsBeanList = adCache.get(slotId);
        if (adsBeanList == null || adsBeanList.isEmpty()) {
            if (!ReaderConfigUtil.isHighValueAdEnabled()) {
                LogUtil.d("duyp", "没有库存，请求广告");
                requestAdIfNeeded(activity, slotId, abScreen, from, levelBookId, pageType);
            } else {
                long now_time = System.currentTimeMillis();
                Log.d("cache", "没有库存，请求广告 ，是否已经有空缓存逻辑下的广告请求了:" + cacheRequestPending
                        + " now:" + now_time + " 上一次请求时间:" + lastCacheRequestTime.get());
                if (!cacheRequestPending || now_time - lastCacheRequestTime.get() > 3000) {
                    cacheRequestPending = true;
                    lastCacheRequestTime.set(now_time);
                    requestAdIfNeeded(activity, slotId, abScreen, from, levelBookId, pageType);
                } else {
                    Log.d("cache", "上一个底部横幅为空的已经在请求并且距离上次时间还不够3000ms 忽略。。");
                }
            }
            return null;
        } else {
            WFADRespBean.DataBean.AdsBean adsBean = adsBeanList.get(0);
            if (adsBean != null) {
                adsBeanList.remove(adsBean);
            }

            if (!ReaderConfigUtil.isHighValueAdEnabled()) {//先使用高价值缓存，没有的话再使用当前Banner层次缓存
                LogUtil.d("duyp", "清库存，请求广告");
                requestAdIfNeeded(activity, slotId, abScreen, from, levelBookId, pageType);
            } else {
                LogUtil.d("cache", "底部横幅：高价值缓存打开了，无需这个层次缓存");
            }

            return adsBean;
        }
    }

    /**
     * With the TradPlus SDK enabled, this only asks TradPlusAdManager to load and returns.
     * Otherwise it reports the stock before purging and sets maxConcurrent to the shortfall. With
     * cacheSize 1, an empty stock gives maxConcurrent 1 and a request; one stocked ad gives 0, and
     * the call is reported blocked with code 9.
     */
    public synchronized void requestAdIfNeeded(Activity activity, int slotId, String abScreen, int from, int levelBookId, int pageType) {
        if (ReaderConfigUtil.isTradPlusAdSdkEnabled()) {
            TradPlusAdManager.getInstance().loadAd(activity, false, levelBookId, pageType);
            return;
        }
        String uniqid = UUID.randomUUID().toString();
        AdConductUtil.reportCacheStock(adCache.get(slotId), slotId, uniqid, from, "wkr27010451");
        removeExpiredAds();
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCache.get(slotId);
        int stockSize;
        if (adsBeans == null) {
            stockSize = 0;
        } else {
            stockSize = adsBeans.size();
        }
        // 只放行补足库存所需的并发请求数
        maxConcurrent = Math.max(cacheSize - stockSize, 0);
        if (stockSize < cacheSize) {
            requestAd(activity, uniqid, slotId, abScreen, from, levelBookId);
        } else {
            LogUtil.d("duyp", "广告库存已满");
            LogUtil.w("BannerAdHelper", "广告库存已满，不需要请求");
            AdConductUtil.reportLoadBlocked(uniqid, slotId, 9, "广告库存已满", from, "wkr27010423");
        }
    }

    /**
     * Returns the ad to display. A null config means no ad unless this is the push master process,
     * which gets built-in defaults. has_ad 0 gives null. Suppression resets the config to the
     * defaults and returns currentAd unchanged. Only freq_type 1 refreshes; any other type just
     * returns currentAd and never resumes the timer.
     */
    public synchronized WFADRespBean.DataBean.AdsBean getAd(Activity activity, final String abScreen, final int from, int levelBookId, final int pageType) {
        if (bannerInfo == null) {
            if (!WKRApplication.getInstance().isPushMaster()) {
                return null;
            }
            bannerInfo = new ReadConfigBean.BannerAdInfo(1, 443, "海量好书 免费畅读", "支持正版 无广告畅读", 1,
                    120);
        }

        if (bannerInfo.getHas_ad() == 0) {
            return null;
        }

        if (suppressed) {
            bannerInfo = new ReadConfigBean.BannerAdInfo(1, 443, "海量好书 免费畅读", "支持正版 无广告畅读", 1,
                    120);
            return currentAd;
        }

        if (bannerInfo.getFreq_type() == 1) {
            this.resumeTimer();

            int expireTime = bannerInfo.getFreq_interval();
            // Overrides freq_interval with the first matching band of the current ad's DSP entry,
            // where eCPM is positive and within [min, max). The first entry with the same DSP id
            // ends the search even when none of its bands match. For example, with an interval of
            // 120 and DSP 5 band [100,200) expiring after 30, an ad from DSP 5 at eCPM 150 expires
            // after 30 seconds.
            if (currentAd != null && bannerInfo.getDsp() != null && !bannerInfo.getDsp().isEmpty()) {
                int dspid = currentAd.getDspId();
                int ecpm = currentAd.getEcpm();
                LogUtil.d("duyp", "currentAd dspid = " + dspid + " :::::::  currentAd ecpm =" + ecpm);
                for (ReadConfigBean.DspInfo dspInfo : bannerInfo.getDsp()) {
                    if (dspInfo != null && dspid == dspInfo.dspid) {
                        for (ReadConfigBean.DspConf dspConf : dspInfo.conf) {
                            if (dspConf != null && ecpm > 0 && ecpm >= dspConf.min && ecpm < dspConf.max) {
                                expireTime = dspConf.expire_time;
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            LogUtil.d("duyp", "currentAd expireTime = " + expireTime);
            // The ad is replaced when none is showing or when elapsedSeconds strictly exceeds the
            // limit; with a 30-second limit, that means from 31 onwards. A band expire time of 0
            // or less falls back to freq_interval.
            if (currentAd == null || elapsedSeconds > (expireTime <= 0 ? bannerInfo.getFreq_interval() : expireTime)) {
                if (ReaderConfigUtil.isTradPlusAdSdkEnabled()) {//新的拉取广告方式
                    // When time is up, a fresh load is started. A logged-in user gets the material
                    // ad at once, while others keep the old ad with the clock unreset, so later
                    // calls start another load.
                    boolean isShow = elapsedSeconds > (expireTime <= 0 ? bannerInfo.getFreq_interval() : expireTime);
                    if (isShow) {
                        TradPlusAdManager.getInstance().loadAd(activity, true, levelBookId, pageType);
                        if (UserManager.isLoggedIn()) {
                            currentAd = buildMaterialAd();
                            elapsedSeconds = 0;
                        }
                    } else {//时间没到，直接从缓存获取。
                        // This branch runs only when currentAd is null before its time is up. It
                        // converts the cached TradPlus ad the same way getTradPlusAd does, or else
                        // shows the material ad to logged-in users and starts a load.
                        AdRequestInfo adRequestInfo = TradPlusAdManager.getInstance().getCachedAd();//拿取存好的缓存。
                        if (adRequestInfo != null && adRequestInfo.nativeAd != null && adRequestInfo.nativeAd.getNativeAdView() != null) {
                            TPCustomNativeAd tpCustomNativeAd = adRequestInfo.nativeAd;
                            WFADRespBean.DataBean.AdsBean adsBean = new WFADRespBean.DataBean.AdsBean();
                            adsBean.setSid("-1");
                            adsBean.setQid("-1");
                            adsBean.setSource(AdBitmapUtil.getSourceName(tpCustomNativeAd.getCustomNetworkName()));
                            WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = new WFADRespBean.DataBean.AdsBean.AdAppInfoBean();
                            adAppInfoBean.setApp_icon(tpCustomNativeAd.getNativeAdView().getIconImageUrl());
                            adAppInfoBean.setApp_name(tpCustomNativeAd.getNativeAdView().getAppName());
                            adAppInfoBean.setApp_version(tpCustomNativeAd.getNativeAdView().getVersionName());
                            adsBean.setAd_app_info(adAppInfoBean);
                            AdModel adModel = new AdModel();
                            adModel.setAppInfo(adAppInfoBean);
                            adModel.setTpNativeAdView(tpCustomNativeAd.getNativeAdView());
                            adModel.setTradPlusAd(adRequestInfo);
                            adsBean.setAdModel(adModel);
                            if (TextUtils.isEmpty(tpCustomNativeAd.getNativeAdView().getMainImageUrl())) {
                                TKBean tkBean = adRequestInfo.tkBean;
                                if (tkBean != null) {
                                    JSONObject jsonObject = tkBean.getAdContent(false);
                                    if (jsonObject != null) {
                                        int imageMode = jsonObject.optInt("image_mode");
                                        if (imageMode == 3) {
                                            JSONArray array = jsonObject.optJSONArray("image_urls");
                                            if (array != null && array.length() > 0) {
                                                String s = array.optString(0);
                                                adsBean.getLocal_path().add(s);
                                                AdBitmapCache.getInstance().preloadImage(array.optString(0), adModel.getTradPlusAd().adInfo.width, adModel.getTradPlusAd().adInfo.height, null);
                                            }
                                        }
                                        adsBean.setAd_type(imageMode + "");
                                    }
                                }
                            } else {
                                adsBean.getLocal_path().add(tpCustomNativeAd.getNativeAdView().getMainImageUrl());
                                AdBitmapCache.getInstance().preloadImage(tpCustomNativeAd.getNativeAdView().getMainImageUrl(), -1, -1, null);
                            }
                            adsBean.setAppIconLocalPath(adModel.getAppIconLocalPath());
                            adsBean.setSource(adRequestInfo.adInfo.adSourceName);
                            currentAd = adsBean;
                            elapsedSeconds = 0;
                        } else {
                            if (UserManager.isLoggedIn()) {
                                currentAd = buildMaterialAd();
                                elapsedSeconds = 0;
                            }
                            TradPlusAdManager.getInstance().loadAd(activity, true, levelBookId, pageType);
                        }

                    }

                } else {//原来的获取广告的方式
                    // On a miss, the material ad is shown only when the last load failed and the
                    // user is logged in. Otherwise the old ad stays and elapsedSeconds keeps
                    // growing, so the next call tries the stock again.
                    WFADRespBean.DataBean.AdsBean adsBean = takeFromCache(activity, bannerInfo.getSlot_id(), abScreen, from, levelBookId, pageType);
                    if (adsBean != null) {
                        currentAd = adsBean;
                        elapsedSeconds = 0;
                    } else if (lastLoadFailed && UserManager.isLoggedIn()) {
                        currentAd = buildMaterialAd();
                        elapsedSeconds = 0;
                    }
                }

            }
        }
        return currentAd;
    }

    /**
     * Lets callers stop counting without first checking whether a timer exists.
     */
    public void stopTimerIfRunning() {
        if (isTimerRunning()) {
            stopTimer();
        }
    }

    /**
     * Clears the ad and sets the flag, so getAd returns null until resumeAds.
     */
    public void suppressAds() {
        currentAd = null;
        elapsedSeconds = 0;
        suppressed = true;
    }

    /**
     * currentAd stays null after suppressAds, so the next refresh-type getAd fetches a new ad at
     * once.
     */
    public void resumeAds() {
        suppressed = false;
    }
}
