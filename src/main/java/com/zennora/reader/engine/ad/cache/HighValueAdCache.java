/*
 * Keeps a per-scene pool of native ads, split into priority layers, where each layer covers an
 * eCPM range taken from the scene's group config. requestAdsFromSdk asks the SDK through LianWxAd,
 * telling it how many ads each layer still lacks. Each returned ad is filed by addAdToCache into
 * the first layer whose range fits, and sortAds then orders every layer. loadAdvNativeAdWithRepeat
 * hands out the head ad of the first non-empty layer in config order, and requests from the SDK
 * when the pool has nothing. Refilling is driven in three ways: by timers (refresh_type 1, through
 * startRefreshTimer and RefreshTask), by page-turn checks with a minimum interval (refresh_type 0,
 * through checkInventory), and by preload timers that run until reading starts. Scene "6" has its
 * own timer, check time and config getters; every other scene shares articleTimer and the
 * scene-keyed getters.
 */
package com.zennora.reader.engine.ad.cache;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.BaseNativeAds;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.bean.HighValueAdConfig;
import com.zennora.reader.bean.PreloadHighValueConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A lazily created singleton holding the pool, the layer configs, the refresh and preload timers,
 * and the request throttle for every scene.
 */
public class HighValueAdCache {
    /**
     * Created by getInstance; peekInstance returns it without creating it, so it can be null.
     */
    private static HighValueAdCache instance;
    /**
     * Refresh timer for scene "6"; it is non-null only while a refresh is scheduled, because
     * RefreshRunnable and stopTimer set it back to null when they cancel it.
     */
    Timer bottomTimer;
    /**
     * Refresh timer shared by every scene other than "6", so only one such scene can be refreshing
     * at a time.
     */
    Timer articleTimer;
    /**
     * Preload timers are cancelled by PreloadRunnable but never set back to null here, so
     * startPreload starts each of them at most once.
     */
    Timer bottomPreloadTimer;
    Timer articlePreloadTimer;
    // 场景ID -> SparseArray(key=分组优先级, value=广告列表)
    private Map<String, SparseArray<List<WXAdvNativeAd>>> sceneAdCache;
    // 场景ID -> 分组配置列表
    private Map<String, List<HighValueAdConfig.GroupItemConf>> sceneGroupConfigs;
    /**
     * Time in ms of the last page-turn inventory request for scene "6"; 0 means none has been made
     * yet, and the next checkInventory then requests at once.
     */
    private long bottomLastCheckTime = 0;
    /**
     * Last page-turn inventory request time for each scene other than "6"; a scene with no entry
     * counts as never checked.
     */
    private HashMap<String, Long> lastCheckTimes;
    /**
     * Layer configs are read once here; checkSceneConfigs reloads them later if scene "6" or "8"
     * is still missing.
     */
    private HighValueAdCache() {
        sceneAdCache = new ArrayMap<>();
        sceneGroupConfigs = new ArrayMap<>();
        lastCheckTimes = new HashMap<>();
        // 从配置中加载各场景的请求配置
        loadSceneGroupConfigs();
    }
    /**
     * At most this many SDK requests may be counted as in flight before requestAdsFromSdk starts
     * throttling.
     */
    private int maxConcurrentRequests = 2;
    /**
     * Raised just before each SDK load and lowered in both the success and the failure callback;
     * requestAdsFromSdk resets it to 0 once 2 s have passed since the last request.
     */
    private AtomicInteger activeRequests = new AtomicInteger(0);
    /**
     * Time in ms of the last SDK request; this drives the 2 s throttle window.
     */
    private AtomicLong lastRequestTime = new AtomicLong(0);
    /**
     * Finds the scene's expire list, takes the first entry whose dsp id matches the ad's, and
     * treats expire_time as minutes after the ad's creation time. If there is no list, no matching
     * entry, or the creation time is now or later, the ad never expires.
     */
    private boolean isAdExpired(WXAdvNativeAd ad, String scene_id) {
        HighValueAdConfig conf = ReaderConfigUtil.getHighValueAdConfig(scene_id);
        List<HighValueAdConfig.AdExpireConf> ad_expire_conf_list = getExpireConfigs(scene_id);
        if (ad_expire_conf_list != null && ad_expire_conf_list.size() > 0) {
            for (int i = 0; i < ad_expire_conf_list.size(); i++) {
                HighValueAdConfig.AdExpireConf ad_expire_conf = ad_expire_conf_list.get(i);
                if (ad_expire_conf.getDsp_id() == ad.getDspId()) {
                    long currentTime = System.currentTimeMillis();
                    long adCreateTime = ad.getCreateTime();
                    // 如果广告创建时间不早于当前时间，则认为广告有效
                    if (currentTime <= adCreateTime) {
                        return false;
                    }
                    // 判断当前时间是否超过了 (广告创建时间 + 过期时间配置)
                    long expiryTime = adCreateTime + ad_expire_conf.getExpire_time() * 60L * 1000L;
                    return currentTime > expiryTime;
                }
            }
            // 没有找到对应dsp_id的配置，认为广告不过期
            return false;
        } else {
            // 如果配置不存在或配置无效，则认为广告永不过期
            return false;
        }

    }
    /**
     * Schedules a PreloadTask on the given timer. The first run starts at once and later runs
     * repeat every request_frequency seconds with fixed delay: 5 gives 5000 ms. java.util.Timer
     * rejects a period of 0 or less with IllegalArgumentException.
     */
    private void schedulePreload(
            Timer timer,
            PreloadHighValueConfig cfg,
            Activity activity,
            String scene,
            PreloadGate gate
    ) {
        timer.schedule(
                new PreloadTask(
                        this,
                        timer,
                        scene,
                        cfg,
                        gate,
                        activity
                ),
                0,
                1000 * cfg.getRequest_frequency()
        );
    }
    /**
     * Debug dump of one layer, one line per ad; a null list prints nothing.
     */
    private void logAds(int group_num, List<WXAdvNativeAd> bidding_list) {
        if (bidding_list != null) {
            for (int j = 0; j < bidding_list.size(); j++) {
                LogUtil.d("cache", "分组：" + group_num + " 广告 ecpm：" + bidding_list.get(j).getECPM() + " 标题：" + bidding_list.get(j).getTitle() + " 描述：" + bidding_list.get(j).getDesc() + " Qid:" + bidding_list.get(j).getQid());
            }
        }
    }
    /**
     * Drops expired ads from every layer of one scene, calling onAdExpire on each before removing
     * it. Null entries are skipped and stay in the list. Any exception ends the pass early, but
     * removals already done remain.
     */
    private void removeExpiredAds(SparseArray<List<WXAdvNativeAd>> groupAdList, String scene_id) {
        try {
            if (groupAdList != null && groupAdList.size() > 0) {
                for (int i = 0; i < groupAdList.size(); i++) {
                    int group_num = groupAdList.keyAt(i);
                    List<WXAdvNativeAd> bidding_list = groupAdList.get(group_num);
                    if (bidding_list != null && bidding_list.size() > 0) {
                        // Walks from the end so that removing index j does not shift the ads still
                        // to be checked.
                        for (int j = bidding_list.size() - 1; j >= 0; j--) {
                            WXAdvNativeAd ad = bidding_list.get(j);
                            if (ad == null) continue;
                            if (isAdExpired(ad, scene_id)) {
                                ad.onAdExpire();
                                bidding_list.remove(j);
                                LogUtil.d("cache", "清理了一个过期广告,分组：" + group_num + " 广告 ecpm：" + ad.getECPM() + " 标题：" + ad.getTitle() + " 描述：" + ad.getDesc() + " Qid:" + ad.getQid());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Sorts each layer of the scene in place: higher eCPM first, and for equal eCPM the newer ad
     * (larger createTime) first. Heads of the lists are therefore the ads
     * loadAdvNativeAdWithRepeat hands out next.
     */
    private void sortAds(String scene_id) {
        SparseArray<List<WXAdvNativeAd>> groupAdList = sceneAdCache.get(scene_id);
        if (groupAdList != null && groupAdList.size() > 0) {
            for (int i = 0; i < groupAdList.size(); i++) {
                int group_num = groupAdList.keyAt(i);
                List<WXAdvNativeAd> bidding_list = groupAdList.get(group_num);
                LogUtil.d("cache", "排序前,分组:" + group_num);
                logAds(group_num, bidding_list);
                // For example, eCPMs 50 and 30 sort to 50 first; two ads at 50 created at 1000 and
                // 2000 sort to the one from 2000 first. Equal eCPM and equal createTime compare as
                // 0.
                Collections.sort(bidding_list, new Comparator<WXAdvNativeAd>() {
                    @Override
                    public int compare(WXAdvNativeAd wxAdvNativeAd, WXAdvNativeAd t1) {
                        if (wxAdvNativeAd.getECPM() < t1.getECPM()) return 1;
                        else if (wxAdvNativeAd.getECPM() == t1.getECPM()) {
                            if (wxAdvNativeAd.getCreateTime() < t1.getCreateTime()) return 1;
                        } else return -1;
                        return wxAdvNativeAd.getCreateTime() == t1.getCreateTime() ? 0 : -1;
                    }
                });
                LogUtil.d("cache", "排序后,分组:" + group_num);
                logAds(group_num, bidding_list);
            }
        }
    }

    /**
     * Files an ad into the first layer, in config order, whose range holds its eCPM. The lower
     * bound is inclusive, the upper bound is exclusive, and an upper bound of 0 means no upper
     * bound. An ad that fits no layer, or a scene with no group config, leaves the pool unchanged.
     */
    private void addAdToCache(String scene_id, WXAdvNativeAd ad) {
        //判断广告的ecpm归属到哪一组配置
        int ecpm = 0;
        if (ad != null) {
            ecpm = ad.getECPM();
            LogUtil.d("cache", "adComes slotid:" + ad.getAdSlotId() + " ecpm:" + ecpm + " 标题：" + ad.getTitle() + " 描述:" + ad.getDesc() + " Qid:" + ad.getQid() + " 场景id：" + scene_id);
        }

        List<HighValueAdConfig.GroupItemConf> groupConfigs = sceneGroupConfigs.get(scene_id);
        SparseArray<List<WXAdvNativeAd>> groupAdList = sceneAdCache.get(scene_id);
        if (groupConfigs != null) {
            if (groupAdList == null) {
                groupAdList = new SparseArray<>();
                // 为当前场景创建分组缓存
                sceneAdCache.put(scene_id, groupAdList);
            }
            for (int i = 0; i < groupConfigs.size(); i++) {
                HighValueAdConfig.GroupItemConf groupItemConf = groupConfigs.get(i);
                // For example, with layers [100, 0) at priority 1 and [50, 100) at priority 2,
                // eCPM 80 fails the first and lands in priority 2, and eCPM 30 lands nowhere.
                if (ecpm >= groupItemConf.getEcpm_min() && (groupItemConf.getEcpm_max() == 0 || ecpm < groupItemConf.getEcpm_max())) {
                    // 找到分组
                    List<WXAdvNativeAd> tempAds = groupAdList.get(groupItemConf.getPriority());
                    if (tempAds == null) {
                        tempAds = new ArrayList<>();
                    }
                    LogUtil.d("cache", "增加广告之前，信息打印出来");
                    logAds(groupItemConf.getPriority(), tempAds);
                    tempAds.add(ad);
                    // The list is put back because it may have just been created and would not be
                    // in the SparseArray otherwise.
                    groupAdList.put(groupItemConf.getPriority(), tempAds);
                    LogUtil.d("cache", " 增加一个广告 ecpm:" + ad.getECPM() + " 到分组：" + groupItemConf.getPriority());
                    LogUtil.d("bidding", "adComes slotid:" + ad.getAdSlotId() + " ecpm:" + ecpm + " 标题：" + ad.getTitle() + " 描述:" + ad.getDesc() + " Qid:" + ad.getQid() + " 场景id：" + scene_id + " 分组:" + groupItemConf.getPriority() + " index:" + i);
                    break;
                }
            }
        }
    }

    /**
     * Prunes expired ads, then reports full when the layer of the first config entry holds at
     * least that entry's cache_count ads. Bid-type-3 ads count here, unlike in requestAdsFromSdk.
     * A scene with no config is never full. For example, cache_count 3 with 3 cached ads gives
     * true.
     */
    final boolean isFirstLayerFull(String scene_id) {
        List<HighValueAdConfig.GroupItemConf> groupConfigs = sceneGroupConfigs.get(scene_id);
        SparseArray<List<WXAdvNativeAd>> temp = sceneAdCache.get(scene_id);
        Map<String, Object> params = new HashMap<>();
        removeExpiredAds(temp, scene_id);
        boolean full = false;
        if (groupConfigs != null && groupConfigs.size() > 0) {
            int group_num = groupConfigs.get(0).getPriority();
            List<WXAdvNativeAd> ad_list = null;
            if (temp != null) ad_list = temp.get(group_num);
            int sizeCache = 0;
            if (ad_list != null) sizeCache = ad_list.size();
            LogUtil.d("cache", "场景：" + scene_id + " 第一个分组广告缓存大小：" + sizeCache + " 缓存池配置:" + groupConfigs.get(0).getCache_count() + " 在timer情况");
            if (sizeCache >= groupConfigs.get(0).getCache_count()) {
                full = true;
            }
        }
        return full;
    }

    /**
     * Returns the singleton only if getInstance has already built it, otherwise null.
     */
    public static HighValueAdCache peekInstance() {
        return instance;
    }
    /**
     * Prunes expired ads of one scene; it does nothing when the scene has no cache yet.
     */
    private void cleanExpiredScene(String scene_id) {
        // 安全检查并清理当前场景的过期数据
        if (sceneAdCache != null) {
            SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
            removeExpiredAds(useCache, scene_id);
        }
    }
    /**
     * Debug dump, in config order, of the ads with bid type 3 in each configured layer of the
     * scene.
     */
    private void logBiddingAds(String scene_id) {
        // 仅在调试日志开启时打印
        if (LogUtil.isDebugEnabled()) {
            List<HighValueAdConfig.GroupItemConf> groupConfigs = sceneGroupConfigs.get(scene_id);
            SparseArray<List<WXAdvNativeAd>> groupAdList = sceneAdCache.get(scene_id);
            if (groupConfigs != null && groupConfigs.size() > 0 && groupAdList != null) {
                LogUtil.d("cache", ">>>>> 打印每层bidding广告");
                for (int i = 0; i < groupConfigs.size(); i++) {
                    HighValueAdConfig.GroupItemConf conf = groupConfigs.get(i);
                    List<WXAdvNativeAd> bidding_list = groupAdList.get(conf.getPriority());
                    if (bidding_list != null && bidding_list.size() > 0) {
                        for (int j = 0; j < bidding_list.size(); j++) {
                            BaseNativeAds baseNativeAds = bidding_list.get(j);
                            if (baseNativeAds.getBidType() == 3) {
                                LogUtil.d("cache", "bidding广告, 分组:" + conf.getPriority() + " 广告位id:" + baseNativeAds.getPlatformAdId() + " ecpm:" + baseNativeAds.getECPM() + " 广告标题:" + baseNativeAds.getTitle());
                            }
                        }
                    }
                }
                LogUtil.d("cache", "<<<<<< 打印每层bidding广告 结束");
            }
        }
    }
    /**
     * Counts non-null, unexpired ads over all layers of the scene, including keys not in the
     * current config, without removing expired ones.
     */
    final int countValidAds(String scene_id) {
        int cnt = 0;
        SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
        if (useCache != null && useCache.size() > 0) {
            for (int j = 0; j < useCache.size(); j++) {
                List<WXAdvNativeAd> tempAds = useCache.get(useCache.keyAt(j));
                if (tempAds != null && tempAds.size() > 0) {
                    for (int k = 0; k < tempAds.size(); k++) {
                        if (tempAds.get(k) != null && !isAdExpired(tempAds.get(k), scene_id)) {
                            cnt++;
                        }
                    }
                }
            }
        }
        return cnt;
    }
    /**
     * Double-checked lazy creation; the constructor runs at most once, guarded by the class lock.
     */
    public static HighValueAdCache getInstance() {
        if (instance == null) {
            synchronized (HighValueAdCache.class) {
                if (instance == null) {
                    instance = new HighValueAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * While true, startPreload does not start preload timers, and a running PreloadRunnable
     * cancels its timer.
     */
    final boolean isReading() {
        return reading;
    }
    boolean reading = false;
    /**
     * Reads the configs of "6" and "8"; each may list group configs for several scenes. Entries
     * are put in that order, so a scene listed under both keeps the list from "8". Scenes already
     * present but not listed keep their old lists.
     */
    private void loadSceneGroupConfigs() {
        HighValueAdConfig highValueAdConfig = ReaderConfigUtil.getHighValueAdConfig("6");
        if (highValueAdConfig != null && highValueAdConfig.getScene_group_conf_list() != null) {
            List<HighValueAdConfig.SceneGroupConf> sceneGroupConfList = highValueAdConfig.getScene_group_conf_list();
            for (int i = 0; i < sceneGroupConfList.size(); i++) {
                sceneGroupConfigs.put(sceneGroupConfList.get(i).getScene_id(), sceneGroupConfList.get(i).getGroup_conf_list());
            }
        }
        highValueAdConfig = ReaderConfigUtil.getHighValueAdConfig("8");
        if (highValueAdConfig != null && highValueAdConfig.getScene_group_conf_list() != null) {
            List<HighValueAdConfig.SceneGroupConf> sceneGroupConfList = highValueAdConfig.getScene_group_conf_list();
            for (int i = 0; i < sceneGroupConfList.size(); i++) {
                sceneGroupConfigs.put(sceneGroupConfList.get(i).getScene_id(), sceneGroupConfList.get(i).getGroup_conf_list());
            }
        }

    }
    /**
     * Same as loadAdvNativeAdWithRepeat with can_repeat true, so a miss goes on to an SDK request.
     */
    public void loadAdvNativeAd(Activity activity, NativeAdListener<List<WXAdvNativeAd>> listener, String scene_id, LoadCallback callback) {
        loadAdvNativeAdWithRepeat(activity, listener, scene_id, true, callback);
    }
    /**
     * Called after a successful SDK load that brought ads, just before the pool is tried again for
     * the waiting listener.
     */
    public interface LoadCallback {
        void onLoaded();
    }
    /**
     * Takes the head of the first non-empty layer, walking the layers in config order rather than
     * by priority number, and gives it to the listener as a one-item list. With a null listener
     * nothing is removed, but the pool still counts as a hit. On a hit the refresh timer may
     * start. On a miss with can_repeat, an SDK request is made, and its success path calls back
     * here with can_repeat false, so at most one retry follows.
     */
    public void loadAdvNativeAdWithRepeat(final Activity activity, final NativeAdListener<List<WXAdvNativeAd>> listener, final String scene_id, boolean can_repeat, final LoadCallback callback) {
        LogUtil.d("cache", "loadAdvNativeAd,can_repeat:" + can_repeat);
        cleanExpiredScene(scene_id);

        // 根据场景配置尝试从缓存获取广告
        List<HighValueAdConfig.GroupItemConf> groupConfigs = sceneGroupConfigs.get(scene_id);
        boolean find = false;
        if (groupConfigs != null && groupConfigs.size() > 0) {
            for (int i = 0; i < groupConfigs.size(); i++) {
                int group_num = groupConfigs.get(i).getPriority();
                SparseArray<List<WXAdvNativeAd>> temp = sceneAdCache.get(scene_id);
                List<WXAdvNativeAd> ad_list = null;
                if (temp != null) ad_list = temp.get(group_num);
                // 检查获取到的列表是否为空
                if (ad_list != null && ad_list.size() > 0) {
                    if (listener != null) {
                        // 如果有广告，移除第一个并返回成功
                        List<WXAdvNativeAd> tempList = new ArrayList<>();
                        // The ad is copied before removal so that each cached ad is handed out
                        // only once.
                        tempList.add(0, ad_list.get(0));
                        ad_list.remove(0);
                        listener.onAdLoadSuccess(tempList);
                        LogUtil.d("cache", "场景：" + scene_id + " 从高价值缓存里面取到广告,ecpm:" + tempList.get(0).getECPM() + " 标题：" + tempList.get(0).getTitle() + " 描述：" + tempList.get(0).getDesc() + " find：true");
                    }
                    find = true;
                    break; // 找到后跳出循环
                }
            }
        }
        // 根据获取结果执行后续操作
        if (find) {
            LogUtil.d("cache", "从高价值里面取到广告了:scene:" + scene_id);
            // 取到广告后检查是否需要启动定时刷新
            LogUtil.d("cache", "取到广告了:scene:" + scene_id + " 需要重新看一下是否要启动timer进行请求广告");
            // After taking an ad the first layer may have dropped below its target, so a
            // time-based refresh may be needed.
            startRefreshTimer(activity, scene_id);
        }
        // requestAdsFromSdk can return early, when the first layer is full or the throttle
        // applies, and then the listener gets no callback at all.
        if (!find && can_repeat) {
            LogUtil.d("cache", "尝试取广告，但是没有取到，调用checkAdInventory");
            requestAdsFromSdk(activity, scene_id, listener, callback);
        }
    }
    /**
     * Scene "6" stops bottomTimer and any other scene stops articleTimer. The field is cleared
     * because a cancelled Timer cannot be scheduled again, and startRefreshTimer only creates a
     * new one when the field is null.
     */
    public void stopTimer(Activity activity, String scene_id) {
        if (scene_id.equals("6")) {
            if (bottomTimer != null) {
                LogUtil.d("cache", "停掉底部横幅timer请求");
                bottomTimer.cancel();
                bottomTimer.purge();
                bottomTimer = null;
            }
        } else {
            if (articleTimer != null) {
                LogUtil.d("cache", "停掉文中广告timer请求");
                articleTimer.cancel();
                articleTimer.purge();
                articleTimer = null;
            }
        }
    }
    /**
     * Reloads layer configs when scene "6" or scene "8" has none; loadSceneGroupConfigs overwrites
     * entries by scene and adds new ones.
     */
    public void checkSceneConfigs() {
        if (sceneGroupConfigs != null) {
            boolean bottomConf = sceneGroupConfigs.containsKey("6");
            boolean wenzhongConf = sceneGroupConfigs.containsKey("8");
            LogUtil.d("cache", "需要看看高价值的配置是否需要添加必要场景,bottom:" + bottomConf + " wenzhong:" + wenzhongConf);
            if (!bottomConf || !wenzhongConf) {
                LogUtil.d("cache", "底部横幅或者文中无配置，wenzhong:" + wenzhongConf + " bottom:" + bottomConf);
                loadSceneGroupConfigs();
            }
        }
    }
    /**
     * Joins the eCPMs and platform ad ids of all unexpired cached ads into comma lists, each with
     * a trailing comma. SparseArray keys come out ascending, so lower priority numbers come first:
     * ads at 120 and 80 give "120,80,". The same fields go to EventTracker and to StatReporter,
     * and any exception while reporting is ignored.
     */
    public void reportRank(String scene_id, String uniq_id, int book_id) {
        String ecpm_array = "";
        String pl_slot_id_array = "";
        if (sceneAdCache != null) {
            SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
            if (useCache != null && useCache.size() > 0) {
                for (int j = 0; j < useCache.size(); j++) {
                    List<WXAdvNativeAd> tempAds = useCache.get(useCache.keyAt(j));
                    if (tempAds != null && tempAds.size() > 0) {
                        for (int k = 0; k < tempAds.size(); k++) {
                            WXAdvNativeAd ad = tempAds.get(k);
                            if (ad != null && !isAdExpired(ad, scene_id)) {
                                ecpm_array = ecpm_array + ad.getECPM() + ",";
                                pl_slot_id_array = pl_slot_id_array + ad.getPlatformAdId() + ",";
                            }
                        }
                    }
                }
            }
        }
        try {
            String bottom_ab_status = "";
            // The A/B status comes from a scene-specific preference; scenes other than "6" and "8"
            // report an empty string.
            if (scene_id.equals("6")) {
                bottom_ab_status = PrefsHelper.getPrefString("key_ad_screen_5");
            } else if(scene_id.equals("8"))
            {
                bottom_ab_status = PrefsHelper.getPrefString("key_ad_screen_1");
            }
            StatParams statParams = new StatParams();
            statParams.put("uniqid", uniq_id);
            statParams.put("ecpm_array", ecpm_array);
            statParams.put("pl_slot_id_array", pl_slot_id_array);
            statParams.put("rank_bookid", book_id);
            statParams.put("sceneid", scene_id);
            statParams.put("ab_type_status", bottom_ab_status);
            EventTracker.getInstance().track("sdk_ad_gjz_rank", statParams);
            StatParams customStatParams = new StatParams();
            customStatParams.put("uniqid", uniq_id);
            customStatParams.put("ecpm_array", ecpm_array);
            customStatParams.put("pl_slot_id_array", pl_slot_id_array);
            customStatParams.put("rank_bookid", book_id);
            customStatParams.put("sceneid", scene_id);
            customStatParams.put("ab_type_status", bottom_ab_status);
            StatReporter.getInstance().reportCustomEvent(null, "", null, "wkr27010746", -1, null, System.currentTimeMillis(), customStatParams);
        } catch (Exception e) {
        }
    }
    /**
     * Plain setter for the reading flag checked by startPreload and PreloadRunnable.
     */
    public void setReading(boolean isReading) {
        this.reading = isReading;
    }
    /**
     * Only in refresh_type 1, with a positive refresh_timer in seconds and a first layer that is
     * not full, does this schedule a RefreshTask. It runs at once and then every refresh_timer
     * seconds, so 10 gives 10000 ms. Scene "6" reads the config through the getters without a
     * scene id. An existing timer for the scene is left running, so repeated calls never stack
     * timers.
     */
    public void startRefreshTimer(Activity activity, String scene_id) {
        long refreshTimer = 0;
        int refresh_type = 0;
        if (scene_id.equals("6")) {
            refreshTimer = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_timer() : 0;
            refresh_type = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_type() : 0;
        } else {
            refreshTimer = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_timer(scene_id) : 0;
            refresh_type = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_type(scene_id) : 0;
        }
        if (refresh_type == 1) {//时间刷新
            if (refreshTimer > 0) {
                if (!isFirstLayerFull(scene_id)) {
                    // Stays null when the scene's timer already exists; that is how a second
                    // schedule is avoided.
                    Timer newTimer = null;
                    if (scene_id.equals("6")) {
                        if (bottomTimer == null) {
                            newTimer = new Timer();
                            bottomTimer = newTimer;
                        }
                    } else {
                        if (articleTimer == null) {
                            newTimer = new Timer();
                            articleTimer = newTimer;
                        }
                    }
                    if (newTimer != null) {
                        newTimer.schedule(new RefreshTask(this, scene_id, activity), 0, 1000 * refreshTimer);
                    } else {
                        LogUtil.d("cache", "场景id：" + scene_id + " 已经启动刷新的timer了");
                    }
                } else {
                    LogUtil.d("cache", "场景id：" + scene_id + " 第一层还是满了 不用动");
                }

            }
        } else {
            LogUtil.d("cache", "高价值缓存，当前配置是根据翻页来定期刷新缓存，忽略此加载请求,场景ID:" + scene_id);
        }
    }
    /**
     * Picks the layer for this eCPM by the same range rule as addAdToCache, then asks
     * isBiddingPriorityFull for that slot and layer. An eCPM that fits no layer, a missing config
     * or a null slot id gives false.
     */
    public boolean isBiddingEcpmFull(String scene_id, String pl_slot_id, int ecpm) {
        HighValueAdConfig config = ReaderConfigUtil.getHighValueAdConfig(scene_id);
        boolean full = false;
        if (config != null && sceneGroupConfigs != null && pl_slot_id != null) {
            List<HighValueAdConfig.GroupItemConf> groupConfigList = sceneGroupConfigs.get(scene_id);
            if (groupConfigList != null && groupConfigList.size() > 0) {
                for (int i = 0; i < groupConfigList.size(); i++) {
                    if (ecpm >= groupConfigList.get(i).getEcpm_min() && (groupConfigList.get(i).getEcpm_max() == 0 || ecpm < groupConfigList.get(i).getEcpm_max())) {
                        LogUtil.d("bidding", "ecpm:" + ecpm + " biddingEcpmFull找到分组:" + groupConfigList.get(i).getPriority());
                        full = isBiddingPriorityFull(scene_id, pl_slot_id, groupConfigList.get(i).getPriority());
                        LogUtil.d("bidding", "biddingEcpmFull找到分组:" + groupConfigList.get(i).getPriority() + " 结果full:" + full);
                        break;
                    }
                }
            }
        }
        return full;
    }
    /**
     * Counts the cached ads in this layer whose platform ad id equals pl_slot_id. The cap is the
     * cache_count of the first bidding group config matching both slot and priority, and it
     * defaults to 2. A missing scene config or null slot id gives false.
     */
    public boolean isBiddingPriorityFull(String scene_id, String pl_slot_id, int group_index) {
        HighValueAdConfig config = ReaderConfigUtil.getHighValueAdConfig(scene_id);
        LogUtil.d("bidding", "进入 biddingPriorityFull：" + pl_slot_id + " 分组：" + group_index + " sceneId:" + scene_id);
        int max_count = 2;
        if (config != null && sceneAdCache != null && pl_slot_id != null) {
            int cnt = 0;
            SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
            if (useCache != null && useCache.size() > 0) {
                for (int j = 0; j < useCache.size(); j++) {
                    int priority = useCache.keyAt(j);
                    LogUtil.d("bidding", "key:" + priority + " priority:" + group_index);
                    if (priority != group_index) continue;
                    List<WXAdvNativeAd> tempAds = useCache.get(priority);
                    if (tempAds != null && tempAds.size() > 0) {
                        for (int k = 0; k < tempAds.size(); k++) {
                            BaseNativeAds baseNativeAds = tempAds.get(k);
                            if (baseNativeAds.getPlatformAdId() != null && baseNativeAds.getPlatformAdId().equals(pl_slot_id)) {
                                cnt++;
                            }
                        }
                    }
                }
            }
            List<HighValueAdConfig.BiddingConf> biddings = config.getBidding_conf_list();
            if (biddings != null) {
                boolean find = false;
                for (int i = 0; i < biddings.size(); i++) {
                    if (biddings.get(i).getPl_slot_id().equals(pl_slot_id)) {
                        List<HighValueAdConfig.BiddingGroupConf> groups = biddings.get(i).getBidding_group_conf_list();
                        // The group list of a matching slot is used without a null check, so a
                        // matching slot entry must carry one.
                        for (int g = 0; g < groups.size(); g++) {
                            if (groups.get(g).getPriority() == group_index) {
                                find = true;
                                max_count = groups.get(g).getCache_count();
                                break;
                            }
                        }
                    }
                    if (find) break;
                }
            }
            LogUtil.d("bidding", "广告位置：" + pl_slot_id + " 分组：" + group_index + " config_count:" + max_count + " cache_count:" + cnt);
            // A count of 0 is never full, so a cap of 0 still lets the first ad in. For example,
            // cap 2 with 2 matching ads gives true, and with 1 gives false.
            if (cnt >= max_count && cnt != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * In page-turn mode (refresh_type 0), requests at most once per refresh_frequency seconds per
     * scene, defaulting to 30. The first call for a scene requests at once. For a scene other than
     * "6" with no recorded time, the config is not read on that first call, so refresh_type stays
     * 0 and one request is made whatever the config says.
     */
    public void checkInventory(Activity activity, String scene_id) {
        long lastCheckInventoryTime = 0;
        long refreshFrequency = 30;//取30s
        int refresh_type = 0;
        if (scene_id.equals("6")) {
            lastCheckInventoryTime = bottomLastCheckTime;
            refreshFrequency = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_frequency() : 30;
            refresh_type = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_type() : 0;
        } else {
            if (lastCheckTimes.containsKey(scene_id)) {
                lastCheckInventoryTime = lastCheckTimes.get(scene_id);
                refreshFrequency = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_frequency(scene_id) : 30;
                refresh_type = ReaderConfigUtil.getHighValueAdConfig(scene_id) != null ? ReaderConfigUtil.getHighValueAdConfig(scene_id).getRefresh_type(scene_id) : 0;
            }
        }
        if (refresh_type == 0) {//按翻页刷新 检测时间片
            if (lastCheckInventoryTime == 0) {
                LogUtil.d("cache", "高价值缓存，第一次check，请求缓存,场景ID:" + scene_id);
                requestAd(activity, scene_id, null);
                if (scene_id.equals("6")) {
                    bottomLastCheckTime = System.currentTimeMillis();
                } else {
                    lastCheckTimes.put(scene_id, System.currentTimeMillis());
                }
            } else {
                long now = System.currentTimeMillis();
                LogUtil.d("cache", "高价值缓存，刷新频率：" + refreshFrequency + " lastCheckInventoryTime:" + lastCheckInventoryTime + " now:" + now + ",场景ID:" + scene_id);
                // For example, a last check at 10,000 ms with frequency 30 requests only once now
                // exceeds 40,000; a clock that reads earlier than the stored time blocks requests.
                if (now > lastCheckInventoryTime && (now - lastCheckInventoryTime) > refreshFrequency * 1000) {
                    if (scene_id.equals("6")) {
                        bottomLastCheckTime = System.currentTimeMillis();
                    } else {
                        lastCheckTimes.put(scene_id, System.currentTimeMillis());
                    }
                    requestAd(activity, scene_id, null);
                } else {
                    LogUtil.d("cache", "高价值缓存，刷新太快，暂时不请求,场景ID:" + scene_id);
                }
            }
        } else {
            LogUtil.d("cache", "高价值缓存，当前配置是根据时间来定期刷新缓存，忽略此加载请求,场景ID:" + scene_id);
        }
    }
    /**
     * Request with no callback; with a null listener, the loaded ads only fill the pool.
     */
    public void requestAd(Activity activity, String scene_id, NativeAdListener<List<WXAdvNativeAd>> listener) {
        requestAdsFromSdk(activity, scene_id, listener, null);
    }
    /**
     * Prunes expired ads, then requests only while the first layer holds fewer non-bidding ads
     * than its cache_count. It sends each layer's shortfall and eCPM range to the SDK, applies the
     * concurrency throttle, and asks for one ad along with the total count of valid cached ads. A
     * scene with no layer config skips the fullness check and is requested with empty layer
     * params.
     */
    public void requestAdsFromSdk(final Activity activity, final String scene_id, final NativeAdListener<List<WXAdvNativeAd>> listener, final LoadCallback callback) {
        List<HighValueAdConfig.GroupItemConf> groupConfigs = sceneGroupConfigs.get(scene_id);
        SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
        Map<String, Object> params = new HashMap<>();
        removeExpiredAds(useCache, scene_id);
        if (groupConfigs != null && groupConfigs.size() > 0) {
            int group_num = groupConfigs.get(0).getPriority();
            List<WXAdvNativeAd> tempAds = null;
            if (useCache != null) tempAds = useCache.get(group_num);
            // Bid-type-3 ads are not counted here, so a first layer filled only with them still
            // triggers a request.
            if (tempAds == null || countNonBiddingAds(tempAds) < groupConfigs.get(0).getCache_count()) {
                LogUtil.d("cache", "场景：" + scene_id + " 最高级别缓存未满，先构建请求配置");
                for (int i = 0; i < groupConfigs.size(); i++) {
                    HighValueAdConfig.GroupItemConf itemConf = groupConfigs.get(i);
                    int priority = itemConf.getPriority();
                    int configCount = itemConf.getCache_count();
                    int requestCount = configCount;
                    if (useCache != null) {
                        // 分组有数据 计算已有广告数量 但排除bidding广告
                        List<WXAdvNativeAd> ad_list = useCache.get(priority);
                        int effectiveCount = ad_list != null ? countNonBiddingAds(ad_list) : 0;
                        // 只有当实际不bidding广告数量小于配置数量时才请求
                        if (effectiveCount < configCount) {
                            // For example, cache_count 3 with 1 non-bidding ad cached gives a need
                            // of 2; a scene with no cache yet asks for the full cache_count of
                            // every layer.
                            requestCount = configCount - effectiveCount;
                        } else {
                            requestCount = 0; // 该组已满，不再请求
                        }
                    }
                    LogUtil.d("cache", "场景：" + scene_id + " 层：" + priority + " 配置缓存个数:" + itemConf.getCache_count() + " 还缺少:" + requestCount + " 个缓存");
                    params.put("priority_" + priority + "_need", requestCount);
                    params.put("priority_" + priority + "_ecpm_max", itemConf.getEcpm_max());
                    params.put("priority_" + priority + "_ecpm_min", itemConf.getEcpm_min());
                    params.put("priority_" + priority + "_timeout", itemConf.getTimeout());
                }
            } else {
                //如果最高级别已经满了 且不是bidding则不需要请求
                LogUtil.d("cache", "场景：" + scene_id + " 最高级别缓存满了，不用请求, 总广告个数：" + tempAds.size() + " 剔除bidding后个数：" + countNonBiddingAds(tempAds) + " 缓存池配置:" + groupConfigs.get(0).getCache_count());
                return;
            }
        }
        // With 2 counted in flight, a request less than 2 s after the previous one is dropped
        // without any callback. Otherwise the counter is reset to 0, treating older in-flight
        // requests as done.
        if (activeRequests.get() >= maxConcurrentRequests) {
            LogUtil.d("cache", "请求超过同时请求数");
            if (System.currentTimeMillis() - lastRequestTime.get() < 2000) {
                //时间太短直接返回
                LogUtil.d("cache", "时间太短还不能请求");
                return;
            } else {
                LogUtil.d("cache", "时间长了可以请求");
                activeRequests.set(0);
            }
        }
        activeRequests.incrementAndGet();
        lastRequestTime.set(System.currentTimeMillis());
        User.UserAccount account = User.getInstance().getAccount();
        // This total includes bid-type-3 ads, unlike the layer needs above.
        int cache_count = countValidAds(scene_id);
        int bidding_min_price = 0;
        if (ReaderConfigUtil.getHighValueAdConfig(scene_id) != null) {
            if (scene_id.equals("6")) {
                bidding_min_price = ReaderConfigUtil.getHighValueAdConfig(scene_id).getBidding_min_price();
            } else
                bidding_min_price = ReaderConfigUtil.getHighValueAdConfig(scene_id).getBidding_min_price(scene_id);
        }
        String ab_type_status = "";
        if (scene_id.equals("6")) {
            ab_type_status = PrefsHelper.getPrefString("key_ad_screen_5");
        } else if(scene_id.equals("8"))
        {
            ab_type_status = PrefsHelper.getPrefString("key_ad_screen_1");
        }
        LogUtil.d("cache", "串并行：场景id：" + scene_id + "请求sdk层广告:" + ab_type_status + " total_cache_count:" + cache_count);

        // One SDK load per call; the layer shortfalls travel in the request priority config map
        // built above.
        LianWxAd.loadAdvNativeAd(new AdSlot.Builder()
                .setSlotId(scene_id)
                .setPolicyType(AdSlot.POLICY_TYPE_SDK)
                .setUserID(account != null ? account.id : "")
                .setAbTypeStatus(ab_type_status)
                .setDedupKey(ClickUtils.getDedupKey())
                .setRequestPriorityConfig(params)
                .setTotalCacheCount(cache_count)
                .setBiddingMinPrice(bidding_min_price)
                .setAdCount(1)
                .build(), activity, new NativeAdListener<List<WXAdvNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> ads) {
                // Lowered first, so that a throwing callback path cannot keep this slot counted.
                activeRequests.decrementAndGet();
                if (ads != null && ads.size() > 0) {
                    for (int i = 0; i < ads.size(); i++) {
                        addAdToCache(scene_id, ads.get(i));
                    }
                    // Sorted after all new ads are filed, so every layer's head is its best ad
                    // before the retry reads it.
                    sortAds(scene_id);
                    if (listener != null) {
                        // The callback runs only when a listener waits and ads arrived; an empty
                        // result invokes neither.
                        if (callback != null) {
                            callback.onLoaded();
                        }
                        // 成功后再次尝试从缓存加载
                        loadAdvNativeAdWithRepeat(activity, listener, scene_id, false, callback);
                    }
                }
                logBiddingAds(scene_id);
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                LogUtil.d("cache", "高价值缓存，onAdLoadFailed,code:" + code + " error:" + message);
                activeRequests.decrementAndGet();
                // Failures are only forwarded to the caller's listener; no retry is made here.
                if (listener != null) {
                    listener.onAdLoadFailed(code, message);
                }
            }
        }).loadAds();
    }
    /**
     * Counts cached ads of this platform slot across all layers of the scene against a limit that
     * defaults to 3 without a config. Scene "6" uses the scene-less getter. There is no zero guard
     * here, so a limit of 0 reports full even with an empty pool.
     */
    public boolean isBiddingCacheFull(String scene_id, String pl_slot_id) {
        HighValueAdConfig config = ReaderConfigUtil.getHighValueAdConfig(scene_id);
        int max_count = 3;
        if (config != null) {
            if (scene_id.equals("6")) {
                max_count = config.getBidding_cache_limit();
            } else
                max_count = config.getBidding_cache_limit(scene_id);
        }
        boolean full = false;
        int cnt = 0;
        if (sceneAdCache != null && pl_slot_id != null) {
            //找到对应场景的整个缓存，统计该广告位已缓存的广告个数
            SparseArray<List<WXAdvNativeAd>> useCache = sceneAdCache.get(scene_id);
            if (useCache != null && useCache.size() > 0) {
                for (int j = 0; j < useCache.size(); j++) {
                    List<WXAdvNativeAd> tempAds = useCache.get(useCache.keyAt(j));
                    if (tempAds != null && tempAds.size() > 0) {
                        for (int k = 0; k < tempAds.size(); k++) {
                            BaseNativeAds baseNativeAds = tempAds.get(k);
                            if (baseNativeAds.getPlatformAdId() != null && baseNativeAds.getPlatformAdId().equals(pl_slot_id)) {
                                cnt++;
                            }
                        }
                    }
                }
            }
        }
        if (cnt >= max_count) {
            full = true;
        }
        LogUtil.d("cache", "场景id：" + scene_id + " 检查bidding广告位置缓存是否满，广告位：" + pl_slot_id + " 当前缓存个数：" + cnt + " 限制个数：" + max_count);
        return full;
    }
    /**
     * Starts up to two preload timers, one for scene "6" and one for scene "8", each only if its
     * config has status 1, the scene is enabled, reading has not started, its request count is
     * still 0 or below, and its timer is null. Each gate counts runs against max_request_count.
     */
    public void startPreload(Activity activity) {
        final PreloadHighValueConfig bottomConfig = ReaderConfigUtil.getBottomPreloadHighValueConfig();
        final PreloadHighValueConfig articleConfig = ReaderConfigUtil.getWenzhongPreloadHighValueConfig();
        if (bottomConfig != null && bottomConfig.getStatus() == 1 && ReaderConfigUtil.isHighValueAdEnabled() && !isReading() && bottomRequestCount <= 0 && bottomPreloadTimer == null) {
            bottomPreloadTimer = new Timer();
            schedulePreload(bottomPreloadTimer, bottomConfig, activity, "6", new PreloadGate() {
                @Override
                public boolean canRequest() {
                    // PreloadRunnable calls finishRequest before canRequest, so with
                    // max_request_count 3 the counts 1, 2 and 3 pass and the 4th run cancels the
                    // timer, giving at most 3 requests.
                    return bottomRequestCount <= bottomConfig.getMax_request_count();
                }

                @Override
                public void finishRequest() {
                    bottomRequestCount++;
                }
            });
        }
        if (articleConfig != null && articleConfig.getStatus() == 1 && ReaderConfigUtil.isHighValueAdSceneEnabled("8") && !isReading() && articleRequestCount <= 0 && articlePreloadTimer == null) {
            articlePreloadTimer = new Timer();
            schedulePreload(articlePreloadTimer, articleConfig, activity, "8", new PreloadGate() {
                @Override
                public boolean canRequest() {
                    return articleRequestCount <= articleConfig.getMax_request_count();
                }

                @Override
                public void finishRequest() {
                    articleRequestCount++;
                }
            });
        }
    }
    /**
     * Preload run counters for scenes "6" and "8"; startPreload only starts a scene's timer while
     * its counter is 0 or below.
     */
    int bottomRequestCount = 0;
    int articleRequestCount = 0;
    /**
     * Lets a PreloadRunnable count a run with finishRequest and then ask canRequest whether the
     * scene's quota still allows a request.
     */
    public interface PreloadGate {
        boolean canRequest();

        void finishRequest();
    }

    /**
     * 统计广告缓存的个数，排除bidding广告
     */
    public int countNonBiddingAds(List<WXAdvNativeAd> ad_list) {
        int cnt = 0;
        if (ad_list != null && ad_list.size() > 0) {
            for (int l = 0; l < ad_list.size(); l++) {
                // Bid type 3 marks the ads left out; every entry must be non-null here.
                if (ad_list.get(l).getBidType() != 3) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * Scene "6" uses the top-level expire list; other scenes use the first scene entry whose id
     * matches. The result is null when there is no config or no match, which isAdExpired treats as
     * never expiring.
     */
    List<HighValueAdConfig.AdExpireConf> getExpireConfigs(String scene_id) {
        HighValueAdConfig config = ReaderConfigUtil.getHighValueAdConfig(scene_id);
        List<HighValueAdConfig.AdExpireConf> ad_expire_conf_list = null;
        if (config != null) {
            if (scene_id.equals("6")) {
                ad_expire_conf_list = config.getAd_expire_conf_list();
            } else {
                List<HighValueAdConfig.SceneAdExpireConf> scene_ad_expire_list = config.getScene_ad_expire_list();
                if (scene_ad_expire_list != null) {
                    for (int i = 0; i < scene_ad_expire_list.size(); i++) {
                        if (scene_ad_expire_list.get(i).getScene_id() != null && scene_ad_expire_list.get(i).getScene_id().equals(scene_id)) {
                            ad_expire_conf_list = scene_ad_expire_list.get(i).getAd_expire_conf_list();
                            break;
                        }
                    }
                }
            }
        }
        return ad_expire_conf_list;
    }

    /**
     * Runs with a banner request: the ranking of the cached ads is reported under the request's
     * id, and the scene is refilled when its first layer is not full.
     */
    public void preloadAd(String scene_id, String uniqid, int bookId) {
        reportRank(scene_id, uniqid, bookId);
        // isFirstLayerFull also prunes expired ads and counts bid-type-3 ads; the refill request
        // is made with no activity.
        if (!isFirstLayerFull(scene_id)) {
            requestAd(null, scene_id, null);
        }
    }
}
