/*
 * Keeps a per-slot in-memory stock of page ads for the reader and refills it from the network.
 * pollAdBean serves the head of a slot's list, and every poll runs checkInventory. That method
 * counts the in-memory ads plus the count persisted in prefs and sends one request when the total
 * is below maxInventory. A successful response flows through cacheAdsAsync and cacheAd. Each ad's
 * cover is downloaded to disk, and only then is the ad appended to its slot's list. saveCache
 * writes the unshown ads to a JSON file, stores per-slot counts in prefs and empties memory.
 * loadCache later restores that file once for one slot and then empties it. Gdt download lookups
 * are deduplicated by URL, and their results are posted on EventBus.
 */
package com.zennora.reader.engine.ad.cache;

import android.graphics.Point;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.event.PreloadWebViewEvent;
import com.zennora.reader.helper.DeepLinkChecker;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RespBean.WifiAdRespBean;
import com.zennora.reader.network.service.AdService;
import com.zennora.reader.network.service.WifiAdService;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance. Its synchronized methods lock on this one
 * object, so cache mutations from the network workers and from the UI thread run one at a time
 * through those methods.
 */
public class PageAdHelper {
    /**
     * The field is volatile so the double-checked locking in getInstance cannot hand another
     * thread a reference to a half-constructed helper.
     */
    private static volatile PageAdHelper instance;
    /**
     * Holds the runnable most recently submitted to AdTaskExecutor by requestAdFromNetwork or by a
     * main-thread cacheAdsAsync. Each submission replaces it, and saveCache removes whichever one
     * is stored here.
     */
    private Runnable pendingTask = null;

    /**
     * Cap on requests counted inside the 3-second window of requestAdFromNetwork. setConfig clamps
     * it to 1..10, using 3 when non-positive. checkInventory then overwrites it on each call with
     * maxInventory minus the current stock, floored at 0.
     */
    private int maxRequests = 3;
    /**
     * Passed as the size argument of every page ad request; setConfig replaces non-positive values
     * with 1.
     */
    private int pageSize = 1;
    /**
     * Target stock per slot; checkInventory only requests while persisted plus in-memory ads stay
     * below it. setConfig clamps it to 1..10, with 5 for non-positive input.
     */
    private int maxInventory = 5;
    /**
     * Counts accepted requests. It is incremented before the request task is submitted and
     * decremented once when the task reads the response code.
     */
    private AtomicInteger requestingCount = new AtomicInteger(0);
    /**
     * Time of the last accepted request. Together with requestingCount it forms a 3-second
     * throttle window.
     */
    private AtomicLong lastRequestTime = new AtomicLong(0);
    /**
     * Download URLs with a Gdt lookup in flight, mapped to their ad. startGdtDownload creates the
     * map lazily, and saveCache clears it.
     */
    private ConcurrentHashMap<String, WFADRespBean.DataBean.AdsBean> downloadingAds;
    /**
     * String pairs held in memory. saveExtraParams persists them as one JSON object through
     * ReaderConfig2, and loadExtraParams merges them back.
     */
    private ConcurrentHashMap<String, String> extraParams = new ConcurrentHashMap<>();

    /**
     * Slot id to an ordered list of ready ads. Index 0 is the next ad pollAdBean serves;
     * addToCache appends at the tail and addToCacheHead inserts at the head.
     */
    private SparseArray<List<WFADRespBean.DataBean.AdsBean>> adCacheBySlot = new SparseArray<>();
    /**
     * Screen width in pixels, read once when the singleton is built. getImageSize uses it as the
     * base width for download sizes.
     */
    private int screenWidth;

    private PageAdHelper() {
        //获取屏幕宽度
        screenWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance());
    }

    /**
     * Double-checked locking: the unlocked read keeps later calls cheap, and the second check
     * inside the lock stops two threads racing past the first check from building two instances.
     */
    public static PageAdHelper getInstance() {
        if (instance == null) {
            synchronized (PageAdHelper.class) {
                if (instance == null) {
                    instance = new PageAdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only changes the in-memory map; nothing reaches storage until saveExtraParams runs.
     */
    public void putExtraParam(String key, String value) {
        extraParams.put(key, value);
    }

    /**
     * Reruns the video preload reporting for the ads currently stocked in one slot. It does
     * nothing when the slot has no list or an empty one.
     */
    public void prepareSlotVideos(int slotId) {
        List<WFADRespBean.DataBean.AdsBean> list = adCacheBySlot.get(slotId);
        if (list != null && !list.isEmpty()) {
            prepareVideos(list);
        }
    }

    /**
     * Appends a freshly downloaded ad to its slot. The ad is stamped with a creation time, and
     * each of its local images is preloaded into AdBitmapCache at the same width and height used
     * for the download. Afterwards prepareVideos reports on the whole slot list. It is
     * synchronized because the network workers call it concurrently.
     */
    private synchronized void addToCache(WFADRespBean respBean, int slotId, WFADRespBean.DataBean.AdsBean adsBean, int imgWidth, int imgHeight) {
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(slotId);
        if (adsBeans == null) {
            adsBeans = new ArrayList<>();
        }
        // contains uses equals, so a bean already in the list is neither re-stamped nor
        // re-preloaded. prepareVideos still runs for the list.
        if (!adsBeans.contains(adsBean)) {
            adsBean.setCreateTime(System.currentTimeMillis());
            LogUtil.e("线上 放入缓存池：slotId: " + slotId + " sid" + adsBean.getSid());
            adsBeans.add(adsBean);
            for (String s : adsBean.getLocal_path()) {
                AdBitmapCache.getInstance().preload(s, imgWidth, imgHeight);
            }
        }

        // The put is needed when the list was created above; for an existing list it simply stores
        // the same reference again.
        adCacheBySlot.put(slotId, adsBeans);
        prepareVideos(adsBeans);
    }

    /**
     * Re-downloads the cover of an ad restored by loadCache, because its saved local paths may
     * point at files that no longer exist. Every failure, including a failed download, is caught
     * and printed. The ad is still added to the cache afterwards, possibly without images.
     */
    private void cacheLocalImages(WFADRespBean.DataBean.AdsBean adsBean) {
        try {
            String path = StoragePaths.getAdPageDir();
            File f = new File(path);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return;
                }
            }

            List<String> imageUrls = getImageUrls(adsBean);
            if (imageUrls == null || imageUrls.isEmpty()) {
                return;
            }

            Point point = getImageSize(adsBean);
            if (point.x <= 0 || point.y <= 0) {
                return;
            }

            //清除无效的
            if (adsBean.getLocal_path().size() > 0) {
                String localPath = adsBean.getLocal_path().get(0);
                if (!new File(localPath).exists()) {
                    adsBean.getLocal_path().clear();
                }
            }

            // Glide's get() blocks until the bitmap is fetched and encoded to bytes at point.x by
            // point.y, so this must run off the main thread. loadCache calls it from the app
            // thread pool.
            for (String url : imageUrls) {
                byte[] result = Glide.with(WKRApplication.getInstance())
                        .load(url).asBitmap().toBytes().into(point.x, point.y).get();
                if (result != null && result.length > 0) {
                    String uuid = UUID.randomUUID().toString();
                    if (FileUtil2.saveBytes(result, path, uuid)) {
                        String resultPath = path + File.separator + uuid + ".0";
                        adsBean.getLocal_path().add(resultPath);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * For each video ad with a non-empty video URL, reports its preload state through
     * AdConductUtil. A non-autoplay ad reports status 1. Otherwise VideoPreloader's play state
     * maps as 0 to 0, 1 to 4 and 2 to 2, and -1 maps to 3. Any other play state reports nothing.
     * Null beans and non-video ads are skipped.
     */
    private void prepareVideos(List<WFADRespBean.DataBean.AdsBean> adsBeans) {
        if (adsBeans == null || adsBeans.isEmpty()) {
            return;
        }
        for (WFADRespBean.DataBean.AdsBean adsBean : adsBeans) {
            if (adsBean == null) {
                continue;
            }
            if (adsBean.isVideoAdBean() && !StringUtils.isEmpty(getVideoUrl(adsBean))) {
                if (!adsBean.isAutoPlay()) {
                    AdConductUtil.reportVideoPreload(adsBean, 1, 0);
                    continue;
                }
                // Starting at -1 means a lookup that throws is reported the same way as a returned
                // -1, with status 3.
                int playState = -1;
                try {
                    playState = VideoPreloader.getInstance().getPlayState(adsBean, 0);
                } catch (Exception e) {
                    //捕获可能存在的cache异常
                    e.printStackTrace();
                }
                if (playState == -1) {
                    AdConductUtil.reportVideoPreload(adsBean, 3, 0);
                } else {
                    switch (playState) {
                        case 0:
                            AdConductUtil.reportVideoPreload(adsBean, 0, 0);
                            break;
                        case 1:
                            AdConductUtil.reportVideoPreload(adsBean, 4, 0);
                            break;
                        case 2:
                            AdConductUtil.reportVideoPreload(adsBean, 2, 0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Makes one ad ready on a worker thread. It checks the work and ad directories, downloads the
     * cover at the size from getImageSize and the app icon, and records their local paths. Then it
     * fills the runtime fields and adds the ad to the slot cache. Each early exit reports its own
     * result code with the start time: 1 work dir, 7 mkdir, 2 no image URL, 3 bad size, 5 empty
     * video URL, 4 exception, and 0 on success.
     */
    @WorkerThread
    private void cacheAd(WFADRespBean respBean, WFADRespBean.DataBean.AdsBean adsBean, int slotId, int pageType, int chapterId) {
        if (adsBean == null) {
            return;
        }
        LogUtil.d("fhpfhp", "开始缓存广告");
        String uniqid = "wkr27010226";
        long startTime = System.currentTimeMillis();
        //广告加载开始
        AdConductUtil.reportCacheStart(adsBean, 0, uniqid);

        //如果工作目录创建失败，直接返回
        if (!StoragePaths.isWorkDirReady()) {
            AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 1, "工作目录创建失败", "wkr27010229");
            return;
        }

        //如果某个广告缓存过程发生错误，丢弃它
        try {
            String path = StoragePaths.getAdPageDir();
            File f = new File(path);
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 7, "无法创建保存目录", "wkr27010229");
                    return;
                }
            }

            // At most one URL comes back: the video cover first, then the book cover, then the
            // first material image.
            List<String> imageUrls = getImageUrls(adsBean);
            if (imageUrls == null || imageUrls.isEmpty()) {
                AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 2, "图片地址不可用", "wkr27010229");
                return;
            }

            // Example on a 1080-pixel-wide screen: slot 1 gives 1080x168, because 1080*5/32 is
            // 168.75, truncated. A zero width or height stops the ad here with code 3.
            Point point = getImageSize(adsBean);
            if (point.x <= 0 || point.y <= 0) {
                AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 3, "未知的图片大小", "wkr27010229");
                return;
            }

            boolean isOperationSuccess = false;
            // Each URL has its own try, so a failed download reports code 4 with the URL and
            // exception text and the loop moves on. That failure never reaches the outer catch.
            for (String url : imageUrls) {
                try {
                    byte[] result = Glide.with(WKRApplication.getInstance())
                            .load(url).asBitmap().toBytes().into(point.x, point.y).get();
                    if (result != null && result.length > 0) {
                        String uuid = UUID.randomUUID().toString();
                        if (FileUtil2.saveBytes(result, path, uuid)) {
                            isOperationSuccess = true;
                            String resultPath = path + File.separator + uuid + ".0";
                            adsBean.getLocal_path().add(resultPath);
                        }
                    }
                } catch (Throwable e) {
                    AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 4, "{\"imageUrl\":\"" + url + "\",\"exception\":\"" + e.toString() + "\"}", "wkr27010229");
                    e.printStackTrace();
                }
            }

            //app_icon
            if (adsBean != null && adsBean.getAd_app_info() != null) {
                String iconUrl = adsBean.getAd_app_info().getApp_icon();
                if (!StringUtils.isEmpty(iconUrl)) {
                    // The icon download sits outside the per-image try. If it throws, the outer
                    // catch reports code 4 and the ad is not cached, even when its cover was
                    // already saved.
                    byte[] result = Glide.with(WKRApplication.getInstance())
                            .load(iconUrl).asBitmap().toBytes().into(-1, -1).get();
                    if (result != null && result.length > 0) {
                        String uuid = UUID.randomUUID().toString();
                        if (FileUtil2.saveBytes(result, path, uuid)) {
                            // A saved icon alone also marks success, so an ad whose cover failed
                            // but whose icon saved still continues.
                            isOperationSuccess = true;
                            String resultPath = path + File.separator + uuid + ".0";
                            adsBean.setAppIconLocalPath(resultPath);
                        }
                    }
                }
            }

            // With neither cover nor icon saved, the ad is dropped without any cache result
            // report.
            if (!isOperationSuccess) {
                return;
            }

            //视频地址不可用，不做处理
            if (adsBean.isVideoAdBean() && StringUtils.isEmpty(getVideoUrl(adsBean))) {
                AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 5, "视频地址为空", "wkr27010229");
                return;
            }

            // These fields are set before addToCache because prepareVideos, which addToCache
            // calls, reads isAutoPlay. The bean must also carry its chapter id when it enters the
            // list.
            adsBean.reportShow();
            adsBean.setWIfi(NetworkUtils.isWifi(WKRApplication.getInstance()));
            adsBean.setAutoPlay(DeepLinkChecker.shouldAutoPlay(adsBean, 0));
            adsBean.setChapterid(chapterId);
            addToCache(respBean, slotId, adsBean, point.x, point.y);
            AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 0, "加载成功", "wkr27010229");
            // A WebView preload is only requested for redirect-type ads whose source is "wifi"
            // while the prefs preload mode is 6. The request is posted as a PreloadWebViewEvent
            // with the ad's landing URL after the success report.
            if (PrefsHelper.getWebViewPreloadMode() == 6
                    && "wifi".equalsIgnoreCase(adsBean.getSource())) {
                if (adsBean.isRedirectType()) {
                    AdConductUtil.reportWebViewPreload(adsBean.getUniqid(), 0, 0, "发起预加载", null, "wkr27010432");
                    EventBus.getDefault().post(new PreloadWebViewEvent(adsBean.getMaterial().getLanding_url(), adsBean));
                }
            }

        } catch (Throwable t) {
            AdConductUtil.reportCacheResult(pageType, 0, adsBean, startTime, 4, t.toString(), "wkr27010229");
            t.printStackTrace();
        }
    }

    /**
     * On the main looper, the batch is wrapped in a runnable for AdTaskExecutor and stored as
     * pendingTask so saveCache can withdraw it. On any other thread it runs inline in the caller's
     * thread. An empty or null list does nothing.
     */
    private void cacheAdsAsync(WFADRespBean adxBean, List<WFADRespBean.DataBean.AdsBean> adsBeans, int slotId, int pageType, int chapterId) {
        if (adsBeans == null || adsBeans.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    cacheAds(adxBean, adsBeans, slotId, pageType, chapterId);
                }
            };
            AdTaskExecutor.getInstance().execute(pendingTask);
        } else {
            cacheAds(adxBean, adsBeans, slotId, pageType, chapterId);
        }
    }

    /**
     * Caches the ads one after another in response order. Each cacheAd blocks on its downloads, so
     * ads reach the slot list in the same order they arrived.
     */
    @WorkerThread
    private void cacheAds(WFADRespBean adxBean, @NonNull List<WFADRespBean.DataBean.AdsBean> adsBeans, int slotId, int pageType, int chapterId) {
        for (WFADRespBean.DataBean.AdsBean adsBean : adsBeans) {
            cacheAd(adxBean, adsBean, slotId, pageType, chapterId);
        }
    }

    /**
     * Prunes beans whose isEffective is false from every slot list. Null beans are left in place,
     * and emptied lists stay in the map.
     */
    private synchronized void removeIneffective() {
        for (int i = 0; i < adCacheBySlot.size(); i++) {
            List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.valueAt(i);
            if (adsBeans == null || adsBeans.isEmpty()) {
                continue;
            }
            Iterator<WFADRespBean.DataBean.AdsBean> itr = adsBeans.iterator();
            while (itr.hasNext()) {
                WFADRespBean.DataBean.AdsBean adsBean = itr.next();
                if (adsBean != null && !adsBean.isEffective()) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Throttles, then submits one request task. Once requestingCount reaches maxRequests, a
     * request within 3000 ms of the last accepted one is skipped with code 8. An older window
     * resets the count to 0 instead. Example: maxRequests 2, two requests accepted 1 s ago, so
     * this call is skipped. Four seconds later the count resets and becomes 1.
     */
    private void requestAdFromNetwork(final String requestId, final int pageType, final int chapterId,
                                      final int pos, final int size, final int slotId, final String pageCode,
                                      final String extra, final int adCount, final WifiAdRequestDataBean.Story story) {
        if (requestingCount.get() >= maxRequests) {
            //3秒内请求数已达上限则放弃本次请求，否则重置计数
            if (System.currentTimeMillis() - lastRequestTime.get() < 3000) {
                AdConductUtil.reportRequestSkipped(requestId, slotId, 8, "加载广告，进程超限制", 0, "wkr27010213");
                return;
            } else {
                requestingCount.set(0);
            }
        }
        // The count and timestamp are updated before submission, so a call arriving while this
        // task is still queued already sees it.
        requestingCount.incrementAndGet();
        lastRequestTime.set(System.currentTimeMillis());

        pendingTask = new Runnable() {
            @Override
            public void run() {
                WFADRespBean adxBean;
                // Prefs request modes 0 and 2 use AdService directly. Any other mode calls
                // WifiAdService and converts the response with covertToAdxBean. A null result is
                // replaced by a bean with code 1, so the counter is still released below.
                if (PrefsHelper.getAdRequestMode() == 0 || PrefsHelper.getAdRequestMode() == 2) {
                    adxBean = AdService.getInstance().getPageAd(requestId, pageType, chapterId, pos, size, slotId, pageCode, extra, adCount, story);
                } else {
                    long requestTime = System.currentTimeMillis();
                    WifiAdRespBean respBean = WifiAdService.getInstance().getWifiPageAdData(requestId, pageCode, requestTime, story);
                    if (respBean != null) {
                        adxBean = respBean.covertToAdxBean(requestId, slotId);
                    } else {
                        adxBean = null;
                    }
                    if (adxBean == null) {
                        adxBean = new WFADRespBean();
                        adxBean.setCode(1);
                    } else if (adxBean.getData() != null && adxBean.getData().getAds() != null) {
                        // Builds a summary of each non-null ad for the response report and marks
                        // each of them page type 0. validCount counts every non-null ad, even one
                        // whose JSON entry threw.
                        JSONArray jsonArray = new JSONArray();
                        int validCount = 0;
                        for (WFADRespBean.DataBean.AdsBean ad : adxBean.getData().getAds()) {
                            if (ad == null) {
                                continue;
                            }

                            ad.setAdPageType(0);
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("adId", ad.getAd_id());
                                jsonObject.put("adType", ad.isVideoAdBean() ? 1 : 0);
                                jsonObject.put("source", ad.getSource());
                                jsonObject.put("effective", 1);
                                jsonObject.put("creative_type", ad.getCreative_type());
                                jsonObject.put("render_type", ad.getRender_type());
                                jsonObject.put("sid", ad.getSid());
                                jsonObject.put("qid", ad.getQid());
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            validCount++;
                        }
                        AdConductUtil.reportAdResponse(
                                null,
                                pageCode,
                                pageType,
                                0,
                                requestId,
                                requestTime,
                                validCount,
                                adxBean.getData().getQid(),
                                0,
                                200,
                                0,
                                0,
                                jsonArray,
                                "",
                                "wkr27010219");
                        AdConductUtil.reportAdsReceived(adxBean.getData().getAds(), adxBean.getData().getQid(), 0, "wkr27010223");
                    }
                }
                LogUtil.d("fhpfhp", "请求结果: " + adxBean.getCode() + " : " + slotId);
                LogUtil.i("PageAdHelper", "get adx ad return: " + adxBean.getCode() + " : " + slotId);
                // Whichever code comes back, each branch decrements the counter exactly once. Only
                // code 0 with data goes on to cache the ads.
                if (adxBean.getCode() == 0) {
                    requestingCount.decrementAndGet();
                    if (adxBean.hasData()) {
                        cacheAdsAsync(adxBean, adxBean.getData().getAds(), slotId, pageType, chapterId);
                    }
                } else if (adxBean.getCode() == -1) {
                    requestingCount.decrementAndGet();
                } else if (adxBean.getCode() == -3) {
                    requestingCount.decrementAndGet();
                } else {
                    requestingCount.decrementAndGet();
                }
            }
        };
        AdTaskExecutor.getInstance().execute(pendingTask);
    }

    /**
     * Cover priority is the video cover URL, then the book cover, then the first material image
     * URL. It returns null when none is available, including when the material or its image list
     * is missing.
     */
    private String getCoverUrl(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return null;
        }
        String coverUrl = getVideoCoverUrl(adsBean);
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }

        WFADRespBean.DataBean.AdBook adBook = adsBean.getBook_info();
        if (adBook != null) {
            coverUrl = adBook.getCover();
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }

        WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
        if (materialBean == null) {
            return null;
        }

        List<String> imageUrls = materialBean.getImage_urls();
        if (imageUrls == null || imageUrls.isEmpty()) {
            return null;
        }

        return imageUrls.get(0);
    }

    /**
     * Width is the screen width except for slot 6 book ads, which use 63x84 dp. Slot 1 uses a 32:5
     * banner, and slot 6 without a book uses height w/2. Other slots use h = 1.5w for render type
     * 1 and 16:9 otherwise. Examples on 1080 px: 540, 1620 and 607, since 1080*9/16 = 607.5
     * truncated.
     */
    private Point getImageSize(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return new Point();
        }
        int w = screenWidth;
        int h;
        switch (adsBean.getSlot_id()) {
            case 1:
                h = (int) (w * 5.0 / 32.0);
                break;
            case 6:
                if (adsBean.getBook_info() != null) {
                    w = DensityUtil.dp2px(63);
                    h = DensityUtil.dp2px(84);
                } else {
                    h = w / 2;
                }
                break;
            default:
                if ((adsBean.getRender_type()) == 1) {
                    h = (int) (w * 3.0 / 2.0);
                } else {
                    if (adsBean.isVideoAdBean()) {
                        h = (int) (w * 9.0 / 16.0);
                    } else {
                        h = (int) (w * 9.0 / 16.0);
                    }
                }
                break;
        }
        return new Point(w, h);
    }

    /**
     * Returns null for non-video ads and for empty URLs. For video ads the material and its video
     * info are dereferenced without checks, so both must be non-null.
     */
    private String getVideoUrl(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) return null;
        if (!adsBean.isVideoAdBean()) return null;
        String videoUrl = adsBean.getMaterial().getVideo_info().getVideo_url();
        if (videoUrl != null && !StringUtils.isEmpty(videoUrl)) {
            return videoUrl;
        }
        return null;
    }

    /**
     * A non-null bean always gets a list back, possibly empty, holding at most the one URL from
     * getCoverUrl. A null bean gets null.
     */
    private List<String> getImageUrls(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        String coverUrl = getCoverUrl(adsBean);
        if (!TextUtils.isEmpty(coverUrl)) {
            result.add(coverUrl);
        }
        return result;
    }

    /**
     * Like getVideoUrl, a video ad must carry non-null material and video info here.
     */
    private String getVideoCoverUrl(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean != null && adsBean.isVideoAdBean()) {
            String videoCoverUrl = adsBean.getMaterial().getVideo_info().getVideo_cover_url();
            if (videoCoverUrl != null && !StringUtils.isEmpty(videoCoverUrl)) {
                return videoCoverUrl;
            }
        }
        return null;
    }

    /**
     * Resolves the download URL from the click type. Content clicks use the material's download
     * URL, and button clicks use attach_detail's click URL; anything else reports code 5. An empty
     * URL reports 6 and a URL already in flight reports 7. Without a network the toast shows with
     * code 3, and a null ad shows it with code 4. The lookup itself runs on the app thread pool.
     */
    public void startGdtDownload(final WFADRespBean.DataBean.AdsBean adsBean, final GDTDownloadRespBean.ClickType clickType, final String tag) {
        boolean netConnected = NetworkUtils.isNetworkAvailable(WKRApplication.getInstance());
        if (netConnected && adsBean != null) {
            if (downloadingAds == null) {
                downloadingAds = new ConcurrentHashMap<>();
            }
            String url;
            if (clickType == GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT && adsBean.getMaterial() != null) {
                url = adsBean.getMaterial().getDownload_url();
            } else if (clickType == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN && adsBean.getAttach_detail() != null) {
                url = adsBean.getAttach_detail().getClick_url();
            } else {
                AdConductUtil.reportGdtDownloadError(adsBean, 5, clickType == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, "广点通下载的，未知的类型");
                return;
            }
            if (StringUtils.isEmpty(url) || downloadingAds.containsKey(url)) {
                int code = StringUtils.isEmpty(url) ? 6 : 7;
                String codeMsg = StringUtils.isEmpty(url) ? "广点通下载的，下载请求地址为空" : "广点通下载的，下载请求已存在";
                AdConductUtil.reportGdtDownloadError(adsBean, code, clickType == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, codeMsg);
                return;
            }
            downloadingAds.put(url, adsBean);
            final String finalUrl = url;
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    GDTDownloadRespBean respBean = AdService.getInstance().reuestGuangDianTongDownloadData(finalUrl);
                    // A code-0 reply without data is turned into -1, so EventBus subscribers can
                    // treat it as a failure.
                    if (respBean.getCode() == 0 && !respBean.hasData()) {
                        respBean.setCode(-1);
                    }
                    respBean.setTag(tag);
                    respBean.setClickType(clickType);
                    respBean.setAdsBean(downloadingAds.get(finalUrl));
                    // The result is posted only while the URL is still registered. saveCache
                    // clears the map, so lookups in flight at that moment finish without posting.
                    // Removing the entry first lets the same URL be requested again.
                    if (downloadingAds.containsKey(finalUrl)) {
                        downloadingAds.remove(finalUrl);
                        EventBus.getDefault().post(respBean);
                    }
                }
            });
        } else {
            ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.network_exception_tips));
            int code = adsBean == null ? 4 : 3;
            String codeMsg = adsBean == null ? "广点通下载的，无数据" : "广点通下载的，无网络";
            AdConductUtil.reportGdtDownloadError(adsBean, code, clickType == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, codeMsg);
        }
    }

    /**
     * Inserts at index 0, so ads restored by loadCache are served before newly downloaded ones.
     * Unlike addToCache, it neither stamps createTime nor preloads bitmaps. A duplicate bean is
     * not inserted again, though it is still logged.
     */
    public synchronized void addToCacheHead(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) return;
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(adsBean.getSlot_id());
        if (adsBeans == null) {
            adsBeans = new ArrayList<>();
        }
        if (!adsBeans.contains(adsBean)) {
            adsBeans.add(0, adsBean);
        }
        LogUtil.e("放入缓存池：slotId: " + adsBean.getSlot_id() + " sid：" + adsBean.getSid());
        adCacheBySlot.put(adsBean.getSlot_id(), adsBeans);
    }

    /**
     * Example: setConfig(0, 0, 20) yields maxRequests 3, pageSize 1 and maxInventory 10.
     * setConfig(15, 2, 4) yields 10, 2 and 4.
     */
    public void setConfig(int maxRequests, int pageSize, int maxInventory) {
        this.maxRequests = (maxRequests <= 0) ? 3 : maxRequests;
        this.pageSize = (pageSize <= 0) ? 1 : pageSize;
        this.maxInventory = (maxInventory <= 0) ? 5 : maxInventory;
        if (this.maxInventory > 10) {
            this.maxInventory = 10;
        }
        if (this.maxRequests > 10) {
            this.maxRequests = 10;
        }
    }

    /**
     * Writes every pair into one JSON object through ReaderConfig2 and then empties the map. An
     * empty map returns early, so the previously stored JSON is left untouched.
     */
    public void saveExtraParams() {
        if (extraParams.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (ConcurrentHashMap.Entry<String, String> entry : extraParams.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ReaderConfig2.getInstance().setAdExtraParams(jsonObject.toString());
        extraParams.clear();
    }

    /**
     * Merges the stored JSON pairs into the in-memory map without clearing the stored copy.
     * Malformed JSON is caught and printed, and pairs read before the failure remain.
     */
    public void loadExtraParams() {
        String extraJson = ReaderConfig2.getInstance().getAdExtraParams();
        if (TextUtils.isEmpty(extraJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                putExtraParam(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores persisted ads for slot seId on the app thread pool. Each saved source string is
     * parsed into a bean; nulls and adFromType 3 are skipped. Matching ads get their images
     * re-downloaded and go to the list head. All others are summarized in a custom stat event.
     * loadExtraParams runs on the calling thread before the worker does any of this.
     */
    public synchronized void loadCache(final int seId, final AdCallback adCallbak) {
        LogUtil.e("checkAdsFromCache: " + seId);
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = FileUtil2.readString(StoragePaths.getAdsCacheDir());
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject adsJson = new JSONObject(json);
                        if (adsJson.has("adlist")) {
                            JSONArray adlist = adsJson.optJSONArray("adlist");
                            JSONArray jsonArray = new JSONArray();
                            if (adlist != null && adlist.length() > 0) {
                                for (int i = 0; i < adlist.length(); i++) {
                                    JSONObject obj = adlist.getJSONObject(i);
                                    if (obj != null) {
                                        int slotId = obj.getInt("slotId");
                                        JSONArray source = obj.getJSONArray("source");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("count", source.length());
                                        jsonObject.put("slotId", slotId);
                                        JSONArray array = new JSONArray();
                                        for (int j = 0; j < source.length(); j++) {
                                            String sSource = source.getString(j);
                                            WFADRespBean.DataBean.AdsBean adsBean = new JsonConverter().fromJson(sSource, WFADRespBean.DataBean.AdsBean.class);
                                            if (adsBean == null
                                                || adsBean.getAdFromType() == 3
                                            ) {
                                                continue;
                                            }
                                            LogUtil.e("请求ID： " + seId + " 还原ID： " + adsBean.getSlot_id());
                                            // Each matching ad is prepended one at a time, so
                                            // restored ads end up in reverse of file order. A file
                                            // holding A then B leaves the list as B, A.
                                            if (slotId != 0 && seId == adsBean.getSlot_id()) {
                                                cacheLocalImages(adsBean);
                                                addToCacheHead(adsBean);
                                            } else {
                                                JSONObject jsonObject1 = new JSONObject();
                                                jsonObject1.put("adId", adsBean.getAd_id());
                                                jsonObject1.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
                                                jsonObject1.put("source", adsBean.getSource());
                                                jsonObject1.put("sid", adsBean.getSid());
                                                jsonObject1.put("qid", adsBean.getQid());
                                                jsonObject1.put("uniqid", adsBean.getUniqid());
                                                jsonObject1.put("effective", adsBean.isEffective() ? 1 : 0);
                                                jsonObject1.put("creative_type", adsBean.getCreative_type());
                                                jsonObject1.put("render_type", adsBean.getRender_type());
                                                jsonObject1.put("adFromType", adsBean.getAdFromType());
                                                array.put(jsonObject1);
                                                LogUtil.e("丢掉的数据：" + adsBean.getSlot_id() + " Sid: " + adsBean.getSid());
                                            }
                                        }
                                        jsonObject.put("adSourceDetail", array);
                                        jsonArray.put(jsonObject);
                                    }
                                }
                                // The reported event carries adlist replaced by per-slot
                                // summaries, each with its count, slotId and details of the
                                // discarded ads, rather than the raw saved beans.
                                adsJson.put("adlist", jsonArray);
                                StatReporter.getInstance().reportCustomEvent(null, null, null,
                                        "wkr27010289", -1, null, System.currentTimeMillis(), adsJson);
                            }
                        }
                        // The file is emptied only after the parsing above succeeds, so persisted
                        // ads are restored at most once. A parse exception skips this line and
                        // leaves the file in place.
                        FileUtil2.writeString("", StoragePaths.getAdsCacheDir(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs on every path. The saved count is cleared for seId
                    // only, and the callback fires with 1 even after a failure.
                    PrefsHelper.setReadAdCacheSize(seId, 0);
                    adCallbak.run(1, "loadCache", null);
                }
            }
        });
        loadExtraParams();
    }

    /**
     * Stock is the prefs count of persisted but not yet restored ads plus the pruned in-memory
     * list. Example: maxInventory 5, saved 2, list 1 gives total 3, so maxRequests becomes 2 and a
     * request is sent. At a total of 5, the call is skipped with code 9.
     */
    public synchronized void checkInventory(final int pos, final int pageType, final int chapterId,
                                            final int seId, final String pageCode, String extra, int adCount, WifiAdRequestDataBean.Story story) {
        int savedAdSize = PrefsHelper.getReadAdCacheSize(seId);
        final String requestId = UUID.randomUUID().toString();

        List<WFADRespBean.DataBean.AdsBean> list = adCacheBySlot.get(seId);
        // The inventory report receives the list as it was before removeIneffective pruned it.
        AdConductUtil.reportInventoryCheck(list, seId, requestId, 0, "wkr27010164");

        removeIneffective();//先移除无效的广告
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(seId);
        LogUtil.d("fhpfhp", "checkAdxInventory -> seId : " + seId + " adsBeans = " + adsBeans + " cacheSize = " + savedAdSize);
        // Only a missing list clears the saved count; an empty list with a positive saved count
        // keeps it.
        if (adsBeans == null && savedAdSize > 0) {
            //如果有缓存，但是广告模型无法使用了，需要删除缓存
            LogUtil.w("缓存为空 广告大小还在, cacheSize: " + savedAdSize + " 情况处理：" + "slotId " + " " + seId);
            PrefsHelper.setReadAdCacheSize(seId, 0);
            savedAdSize = 0;
        }

        int totalSize = savedAdSize + ((adsBeans == null) ? 0 : adsBeans.size());
        // This derived value feeds the throttle check in requestAdFromNetwork.
        maxRequests = maxInventory - totalSize;
        maxRequests = (maxRequests > 0) ? maxRequests : 0;
        if (totalSize < maxInventory) {
            requestAdFromNetwork(requestId, pageType, chapterId, pos, pageSize, seId, pageCode, extra, adCount, story);
        } else {
            LogUtil.d("fhpfhp", "广告库存已满，不需要请求");
            AdConductUtil.reportRequestSkipped(requestId, seId, 9, "广告库存已满", 0, "wkr27010213");
        }
    }

    /**
     * Withdraws pendingTask from AdTaskExecutor and serializes each slot's unshown ads to the
     * cache file. Each slot's written count goes to prefs. The in-memory map and downloadingAds
     * are then cleared, and the extra params are saved.
     */
    public synchronized void saveCache() {
        //清除正在执行的缓存加载任务
        AdTaskExecutor.getInstance().remove(pendingTask);
        if (adCacheBySlot != null && adCacheBySlot.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray adsJsonArray = new JSONArray();
                for (int i = 0; i < adCacheBySlot.size(); i++) {
                    // The prefs count equals the number of beans written for that slot, 0 when all
                    // were skipped. checkInventory therefore sees the same number the file holds
                    // until loadCache resets it.
                    int key = adCacheBySlot.keyAt(i);
                    List<WFADRespBean.DataBean.AdsBean> value = adCacheBySlot.get(key);
                    JSONObject object = new JSONObject();
                    object.put("slotId", key);
                    JSONArray array = new JSONArray();
                    if (value != null) {
                        for (WFADRespBean.DataBean.AdsBean ad : value) {
                            // Ads already shown, or ones whose model holds a loaded ad, are not
                            // persisted. getMaterial and getAttach_detail may be null.
                            if (!ad.isAdxShowed()) {
                                if (ad.getAdModel() != null) {
                                    if (ad.getAdModel().getLoadedAd() != null) {
                                        continue;
                                    }
                                }

                                //保存缓存自然不能包括之前已经展示过的
                                if (ad.getMaterial() != null && ad.getMaterial().getGDTDownloadRespBean() != null) {
                                    // The Gdt response objects are nulled on the live beans before
                                    // serialization, so they are not written into the file.
                                    ad.getMaterial().setGDTDownloadRespBean(null);
                                }
                                if (ad.getAttach_detail() != null && ad.getAttach_detail().getGDTDownloadRespBean() != null) {
                                    ad.getAttach_detail().setGDTDownloadRespBean(null);
                                }
                                LogUtil.e(ad.getSlot_id() + " 写入缓存持久化 " + ad.getSid());
                                array.put(new JsonConverter().toJson(ad));
                            }
                        }
                    }
                    object.put("source", array);
                    PrefsHelper.setReadAdCacheSize(key, array.length());
                    adsJsonArray.put(object);
                }
                jsonObject.put("adlist", adsJsonArray);
                FileUtil2.writeString(jsonObject.toString(), StoragePaths.getAdsCacheDir(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The clear sits outside the try, so memory is emptied even when building or writing
            // the JSON threw.
            adCacheBySlot.clear();
        }
        if (downloadingAds != null) {
            downloadingAds.clear();
        }
        saveExtraParams();
    }

    /**
     * Serves the head of the slot list and removes it. An empty or missing list returns null after
     * checkInventory runs with the caller's pos. Otherwise checkInventory runs with pos 0 after
     * the removal, so the stock counted already excludes the served ad.
     */
    @Nullable
    public synchronized WFADRespBean.DataBean.AdsBean pollAdBean(int pageType, int chapterId,
                                                                 final int pos, final int slotId, final String pageCode, final String extra, int adCount, WifiAdRequestDataBean.Story story) {
        LogUtil.d("fhpfhp", "getAdBeanByAdx: slotId: " + slotId + " adSparseArray:");
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(slotId);
        if (adsBeans == null || adsBeans.isEmpty()) {
            checkInventory(pos, pageType, chapterId, slotId, pageCode, extra, adCount, story);
            return null;
        } else {
            WFADRespBean.DataBean.AdsBean adsBean = adsBeans.get(0);
            if (adsBean != null) {
                LogUtil.d("fhpfhp", "getAdBeanByAdx() -> 移除 " + adsBean.getSid());
                adsBeans.remove(adsBean);
            } else {
                LogUtil.d("fhpfhp", "有库存，但为NULL: slotId: " + slotId + " adsBeans： " + adsBeans);
            }
            checkInventory(0, pageType, chapterId, slotId, pageCode, extra, adCount, story);
            return adsBean;
        }
    }

    /**
     * Returns the live map, so entries a caller adds or removes are what saveExtraParams later
     * writes.
     */
    public ConcurrentHashMap<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Prunes ineffective ads before counting and returns 0 for a slot with no list.
     */
    public int getCacheSize(int slotId) {
        removeIneffective();
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(slotId);
        if (adsBeans == null) {
            return 0;
        } else {
            return adsBeans.size();
        }
    }

    /**
     * Lists each stocked ad as adId, adType and isExpired, the inverse of isEffective. adType is 0
     * for video and 1 otherwise here, the reverse of the mapping in the other reports of this
     * class. No pruning happens first, so expired ads appear with isExpired 1.
     */
    public synchronized JSONArray getCacheInfo(int slotId) {
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(slotId);
        int count = (adsBeans == null) ? 0 : adsBeans.size();
        JSONArray jsonArray = new JSONArray();
        if (count == 0) {
            return jsonArray;
        }
        try {
            for (WFADRespBean.DataBean.AdsBean adsBean : adsBeans) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adId", adsBean.getAd_id());
                jsonObject.put("adType", adsBean.isVideoAdBean() ? 0 : 1);
                jsonObject.put("isExpired", adsBean.isEffective() ? 0 : 1);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Does not prune, so a slot holding only ineffective ads still reports true.
     */
    public synchronized boolean hasCache(int slotId) {
        List<WFADRespBean.DataBean.AdsBean> adsBeans = adCacheBySlot.get(slotId);
        return !(adsBeans == null || adsBeans.isEmpty());
    }
}
