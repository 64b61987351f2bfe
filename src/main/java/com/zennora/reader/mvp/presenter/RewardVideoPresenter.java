/*
 * Drives the server side of a rewarded video: a start report that obtains an order id, an end
 * report that claims the reward, and exposure reports. Each runs off the main thread and is
 * answered through posted events and statistics events. startEncourageVideo empties both caches
 * and then repeats the start report until it yields an order id, which is kept in orderIdCache.
 * The end report first clears requestLocks, which makes any start loop that is still running stop
 * at its next check, then reuses the cached order id or requests a new one. Each map is guarded by
 * synchronizing on the map itself.
 */
package com.zennora.reader.mvp.presenter;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.bean.FreeAudioBookAdConf;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.GetFreeAudioBookEvent;
import com.zennora.reader.event.IndendentExposeRespEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.EncourageVideoRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;
import com.zennora.reader.mvp.model.RespBean.RewardStartReportResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.network.service.EncourageVideoAdService;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideoPresenter extends BasePresenter {
    private static final String TAG = "k";

    /**
     * Order ids from successful start reports, keyed by buildOrderKey; cacheOrderId fills it, the
     * end report reads it, and clearCaches empties it when a new video starts.
     */
    private final Map<String, String> orderIdCache = new HashMap<>();
    /**
     * One RequestLock per running start-report loop, keyed by buildRequestKey; removing the entry,
     * as clearRequestLocks does, is how other code makes that loop stop.
     */
    private final HashMap<String, RequestLock> requestLocks = new HashMap<>();


    /**
     * Blocks the worker thread, repeating the start report until the server returns a non-empty
     * order id, the loop's lock disappears from requestLocks, or the attempt limit is reached. On
     * success it caches the order id and returns without posting anything; on giving up it shows a
     * timeout toast and sends a start-failure statistic with the elapsed time.
     */
    @WorkerThread
    private void startReportWithRetry(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType,
                                      int userStatus, int contentType, int relatedIndex,@Nullable String fromSource,@Nullable VideoPageConfig videoPageConfig) {

        final long beginTime = System.currentTimeMillis();

        RewardStartReportResp reportResp = null;
        String cacheKey = buildRequestKey(bookId, chapterId, loaderType, userStatus);

        // Putting a fresh lock replaces any earlier one under the same key, so a repeated start
        // for the same book, chapter, loader and user status begins again at count 0.
        synchronized (requestLocks) {
            requestLocks.put(cacheKey, new RequestLock(true));
        }
        while (true) {
            synchronized (requestLocks) {
                // The check runs under the map's monitor, so it cannot interleave with
                // clearRequestLocks. incrementRequestCount returns the count before adding one, so
                // checks see 0 through 10 and pass, which allows at most 11 attempts; the twelfth
                // check sees 11 and breaks.
                RequestLock requestLock = requestLocks.get(cacheKey);
                // 锁被清除、已释放或请求次数超过10次时停止
                if (requestLock == null || requestLock.incrementRequestCount() > 10 || !requestLock.isLocked()) {
                    break;
                }
                LogUtil.d(TAG, "requestLock : " + requestLock.getRequestCount() + " : " + requestLock.isLocked());
            }

            String adId = "";
            long videoDuration = 0;
            if (adsBean != null) {
                adId = adsBean.getAd_id();
                if (adsBean.getMaterial() != null && adsBean.getMaterial().getVideo_info() != null) {
                    videoDuration = adsBean.getMaterial().getVideo_info().getVideo_duration();
                }
            }

            reportResp = EncourageVideoAdService.getInstance()
                    .postEncourageVideoStartReport(bookId, chapterId, adId, videoDuration,
                            loaderType, userStatus, contentType, relatedIndex,fromSource);

            // A code of 0 counts only if it carries data with a non-empty order_id; otherwise it
            // is changed to -1 and the loop goes round again.
            if (reportResp.getCode() == 0) {
                if (!reportResp.hasData() || StringUtils.isEmpty(reportResp.getData().getOrder_id())) {
                    reportResp.setCode(-1);
                }
            }

            if (reportResp.getCode() == 0) {
                String orderId = reportResp.getData().getOrder_id();
                // Stored under the order key rather than the request key, because getCachedOrderId
                // in the end report looks it up with buildOrderKey.
                cacheOrderId(bookId, chapterId, adsBean, orderId, loaderType);
                LogUtil.d(TAG, "postEncourageVideoStartReport（） -> " + reportResp.getCode() + " order_id = " + orderId);
                return;
            }

            if (StringUtils.isEmpty("")) {
                SystemClock.sleep(2 * 1000);
            }
        }

        // Reached only when the loop breaks without success; the time is measured from before the
        // first attempt.
        long time = System.currentTimeMillis() - beginTime;
        if (StringUtils.isEmpty("")) {
            if (WKRApplication.getInstance() != null) {
                ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.wait_net_response_timeout));
            }
            // Sends the most recent response, if any attempt ran, together with an empty order id,
            // since none was obtained.
            reportStartReportFailed(bookId, reportResp, adsBean, "", time, videoPageConfig);
        }
    }

    /**
     * Statistic for a successful independent exposure: the ad identifiers when an ad is given,
     * scene 1 and the current loader type. It shares event id wkr27010206 with
     * reportRewardEndSuccess, which sends scene 2. Any exception while building or sending is
     * caught and only printed, so the statistic cannot interrupt the caller.
     */
    private void reportRewardAdShow(int bookId, WFADRespBean.DataBean.AdsBean adsBean) {
        try {
            JSONObject jsonObject = new JSONObject();

            if (adsBean != null) {
                jsonObject.put("uniqid", adsBean.getUniqid());
                jsonObject.put("slotId", adsBean.getSlot_id());
                jsonObject.put("adId", adsBean.getAd_id());
                jsonObject.put("qid", adsBean.getQid());
                jsonObject.put("sid", adsBean.getSid());
            }

            jsonObject.put("scene", 1);

            jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());

            StatReporter.getInstance().reportCustomEvent(null, "wkr25"
                    , null, "wkr27010206"
                    , bookId, null
                    , System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励视频结束上报失败
     */
    private static void reportEndReportFailed(int bookId, int chapterId, RewardEndReportResp respBean,
                                              WFADRespBean.DataBean.AdsBean adsBean, String orderId, long time, int openStatus, @Nullable VideoPageConfig videoPageConfig) {
        // Records both the server's real response code and the client code, which may be the -1
        // the caller set when data was missing, under event id wkr27010312.
        try {
            // dataBean may be null on failure, so success_text and unlock_num fall back to an
            // empty string and 0 below.
            RewardEndReportResp.DataBean dataBean = respBean.getData();
            JSONObject jsonObject = new JSONObject();

            if (adsBean != null) {
                jsonObject.put("uniqid", adsBean.getUniqid());
                jsonObject.put("slotId", adsBean.getSlot_id());
                jsonObject.put("adId", adsBean.getAd_id());
                jsonObject.put("qid", adsBean.getQid());
                jsonObject.put("sid", adsBean.getSid());
            }

            jsonObject.put("scene", 2);
            jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());
            jsonObject.put("response_code", respBean.getRealResponseCode());
            jsonObject.put("client_code", respBean.getCode());
            jsonObject.put("response_message", respBean.getMessage());
            jsonObject.put("response_data_message", dataBean != null ? dataBean.getSuccess_text() : "");
            jsonObject.put("unlock_num", dataBean != null ? dataBean.getUnlock_num() : 0);
            jsonObject.put("order_id", orderId);
            jsonObject.put("response_duration", time);
            jsonObject.put("open_status", openStatus);
            jsonObject.put("chapter_id", chapterId);
            if (videoPageConfig != null) {
                jsonObject.put("scenes_type", videoPageConfig.getScenes());
            }

            StatReporter.getInstance().reportCustomEvent(null, "wkr25"
                    , null, "wkr27010312"
                    , bookId, null
                    , System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励视频开始上报失败
     */
    private static void reportStartReportFailed(int bookId, RewardStartReportResp respBean, WFADRespBean.DataBean.AdsBean adsBean, String orderId, long time,@Nullable VideoPageConfig videoPageConfig) {
        // Same payload as the end-failure statistic, but without the data fields, open_status and
        // chapter_id, and sent under event id wkr27010313.
        try {
            JSONObject jsonObject = new JSONObject();

            if (adsBean != null) {
                jsonObject.put("uniqid", adsBean.getUniqid());
                jsonObject.put("slotId", adsBean.getSlot_id());
                jsonObject.put("adId", adsBean.getAd_id());
                jsonObject.put("qid", adsBean.getQid());
                jsonObject.put("sid", adsBean.getSid());
            }

            jsonObject.put("scene", 2);
            jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());
            jsonObject.put("response_code", respBean.getRealResponseCode());
            jsonObject.put("client_code", respBean.getCode());
            jsonObject.put("response_message", respBean.getMessage());
            jsonObject.put("order_id", orderId);
            jsonObject.put("response_duration", time);
            if (videoPageConfig != null) {
                jsonObject.put("scenes_type", videoPageConfig.getScenes());
            }
            
            StatReporter.getInstance().reportCustomEvent(null, "wkr25"
                    , null, "wkr27010313"
                    , bookId, null
                    , System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only with a non-null dataBean, which the end report checks first; it records the
     * unlock count, duration, open status and chapter with scene 2.
     */
    private void reportRewardEndSuccess(int bookId, int chapterId, RewardEndReportResp.DataBean dataBean,
                                        WFADRespBean.DataBean.AdsBean adsBean, long time, int openStatus,@Nullable VideoPageConfig videoPageConfig) {

        try {
            JSONObject jsonObject = new JSONObject();

            if (adsBean != null) {
                jsonObject.put("uniqid", adsBean.getUniqid());
                jsonObject.put("slotId", adsBean.getSlot_id());
                jsonObject.put("adId", adsBean.getAd_id());
                jsonObject.put("qid", adsBean.getQid());
                jsonObject.put("sid", adsBean.getSid());
            }

            jsonObject.put("scene", 2);
            jsonObject.put("unlock_num", dataBean.getUnlock_num());

            jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());
            jsonObject.put("response_duration", time);
            jsonObject.put("open_status", openStatus);
            jsonObject.put("chapter_id", chapterId);
            if (videoPageConfig != null) {
                jsonObject.put("scenes_type", videoPageConfig.getScenes());
            }

            StatReporter.getInstance().reportCustomEvent(null, "wkr25"
                    , null, "wkr27010206"
                    , bookId, null
                    , System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A later success for the same key overwrites the earlier order id.
     */
    private void cacheOrderId(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, String orderId, int loaderType) {
        synchronized (orderIdCache) {
            orderIdCache.put(buildOrderKey(bookId, chapterId, adsBean, loaderType), orderId);
        }
    }

    /**
     * For book 12, slot s1, ad a7, source 3 and loader 1 this gives "_12_s1_a7_3_1", and with no
     * ad it gives "_12_1". Writer and reader must pass the same adsBean and loader type, or the
     * lookup misses.
     */
    private String buildOrderKey(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType) {
        StringBuilder builder = new StringBuilder();
        if (adsBean != null) {
            builder.append("_")
                    .append(bookId)
                    .append("_")
                    .append(adsBean.getSlot_id())
                    .append("_")
                    .append(adsBean.getAd_id())
                    .append("_")
                    .append(adsBean.getSource())
                    .append("_")
                    .append(loaderType);
        } else {
            builder.append("_").append(bookId)
                    .append("_").append(loaderType);
        }

        return builder.toString();
    }

    /**
     * Book and chapter are joined with underscores, then loader type and user status are written
     * back to back: book 12, chapter 34, loader 1 and status 0 give "12_34_10".
     */
    private String buildRequestKey(int bookId, int chapterId, int loaderType, int userStatus) {
        StringBuilder builder = new StringBuilder();

        builder.append(bookId)
                .append("_").append(chapterId).append("_")
                .append(loaderType).append(userStatus);

        return builder.toString();
    }

    /**
     * Run at the start of every new video, so no order id and no retry loop from a previous video
     * carries over.
     */
    private void clearCaches() {
        synchronized (orderIdCache) {
            orderIdCache.clear();
        }
        clearRequestLocks();
    }

    /**
     * Emptying the map makes every running start loop find a null lock and stop at its next check.
     */
    private void clearRequestLocks() {
        synchronized (requestLocks) {
            requestLocks.clear();
        }
    }

    /**
     * Returns null when no start report has succeeded for this key since the last clearCaches.
     */
    private String getCachedOrderId(int bookId, int chapterId, WFADRespBean.DataBean.AdsBean adsBean, int loaderType) {
        synchronized (orderIdCache) {
            return orderIdCache.get(buildOrderKey(bookId, chapterId, adsBean, loaderType));
        }
    }

    /**
     * Delegates to reportEncourageVideoEndWithUnlock with 0 as its fifth argument; no extras are
     * sent.
     */
    public void reportEncourageVideoEnd(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean adsBean, final int loaderType, final int openStatus, final int userStatus, final int contentType, final String reportInfo, final int firstShowStatus,@Nullable String fromSource,@Nullable VideoPageConfig videoPageConfig) {
        reportEncourageVideoEndWithUnlock(bookId, chapterId, adsBean, loaderType, 0, openStatus, userStatus, contentType, reportInfo, firstShowStatus,fromSource,videoPageConfig);
    }

    /**
     * Clearing and the blocking retry loop both run on one background task in that order; on
     * success the caller gets no event, only the cached order id that the later end report uses.
     */
    public void startEncourageVideo(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean adsBean, final int loaderType, final int userStatus, final int contentType, final int relatedIndex,@Nullable String fromSource,@Nullable VideoPageConfig videoPageConfig) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                clearCaches();
                startReportWithRetry(bookId, chapterId, adsBean, loaderType, userStatus, contentType, relatedIndex,fromSource,videoPageConfig);
            }
        });
    }

    /**
     * Code 0 without data becomes -1, and the caller's tag is attached so subscribers can tell
     * which request a response answers.
     */
    public void reportFreeExpose(final int bookId, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = EncourageVideoAdService.getInstance().postFreeExpose(bookId);

                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                respBean.setTag(tag);
                RewardVideoPresenter.this.postEvent(respBean);
            }
        });
    }

    public void reportIndependentExpose(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean adsBean, final int loaderType, final int userStatus) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                String adId = "";
                long videoDuration = 0;

                if (adsBean != null) {
                    adId = adsBean.getAd_id();
                    if (adsBean.getMaterial() != null && adsBean.getMaterial().getVideo_info() != null) {
                        videoDuration = adsBean.getMaterial().getVideo_info().getVideo_duration();
                    }
                }

                BaseRespBean respBean = EncourageVideoAdService.getInstance().postIndependentExpose(bookId, chapterId, adId, videoDuration, loaderType, userStatus);

                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                // Only a normalized success, which therefore has data, updates server time and the
                // no-ad window below.
                if (respBean.getCode() == 0) {
                    EncourageVideoRespBean.DataBean dataBean = (EncourageVideoRespBean.DataBean) respBean.getData();

                    if (dataBean != null) {
                        ServerTimeManager.ServerTimeEditor editor = ServerTimeManager.getInstance().edit();
                        // The offset is server_time in milliseconds minus device uptime:
                        // server_time 1000 s and uptime 4000 ms give 996000, and current server
                        // time is later uptime plus this offset.
                        editor.setTimeOffset(dataBean.server_time * 1000L - SystemClock.elapsedRealtime());
                        editor.setNoAdEndTime(dataBean.no_ad_end_time * 1000L);
                        editor.apply();

                        long curServerTime = SystemClock.elapsedRealtime() + ServerTimeManager.getInstance().getServerTimeOffset();

                        long savedTime = PrefsHelper.getNoAdEndTime();
                        // The saved no-ad end time is replaced, and the no-ad state reset to 0,
                        // only when the server's value differs from it and still lies in the
                        // future.
                        if (savedTime != dataBean.no_ad_end_time * 1000L
                                && dataBean.no_ad_end_time * 1000L > curServerTime) {
                            PrefsHelper.setNoAdEndTime(dataBean.no_ad_end_time * 1000L);
                            PrefsHelper.setNoAdState(0);
                        }
                    }
                }

                // The event is posted whether or not the call succeeded; subscribers read the code
                // to decide.
                IndendentExposeRespEvent respEvent = new IndendentExposeRespEvent(userStatus);
                respEvent.setCode(respBean.getCode());
                respEvent.setData(respBean);
                respEvent.setAdsBean(adsBean);
                respEvent.setBookID(bookId);
                respEvent.setChapterID(chapterId);
                respEvent.setReward_loader_type(loaderType);

                if (respBean.getCode() == 0 && respBean.getData() != null) {
                    respEvent.setData(respBean);

                    // The show statistic is sent only for a success that carries data.
                    reportRewardAdShow(bookId, adsBean);
                }

                RewardVideoPresenter.this.postEvent(respEvent);
            }
        });
    }


    /**
     * 激励视频上报结束
     */
    public void reportEncourageVideoEndWithUnlock(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean adsBean, final int loaderType, final int firstShowStatus, final int openStatus, final int userStatus, final int contentType, final String reportInfo, final int adIndex,@Nullable String fromSource,@Nullable VideoPageConfig videoPageConfig) {
        // Same as the extras variant, with no extras.
        reportEncourageVideoEndWithExtras(bookId, chapterId, adsBean, loaderType, firstShowStatus, openStatus, userStatus, contentType, reportInfo, adIndex, fromSource,videoPageConfig,null);
    }

    /**
     * Sends the end report that claims the reward, on a background thread. It first clears
     * requestLocks so any start loop still retrying gives up, then uses the cached order id. If
     * none is cached, it makes one direct start report and takes its order id when that returns
     * code 0 with data; otherwise the end report goes out with the null or empty id that is left.
     */
    public void reportEncourageVideoEndWithExtras(final int bookId, final int chapterId, final WFADRespBean.DataBean.AdsBean adsBean, final int loaderType, final int firstShowStatus, final int openStatus, final int userStatus, final int contentType, final String reportInfo, final int adIndex,@Nullable String fromSource,@Nullable VideoPageConfig videoPageConfig,HashMap<String, String> extras) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                clearRequestLocks();

                final long beginTime = System.currentTimeMillis();
                String adId = "";
                long videoDuration = 0;

                if (adsBean != null) {
                    adId = adsBean.getAd_id();
                    if (adsBean.getMaterial() != null && adsBean.getMaterial().getVideo_info() != null) {
                        videoDuration = adsBean.getMaterial().getVideo_info().getVideo_duration();
                    }
                }

                String cacheOrderId = RewardVideoPresenter.this.getCachedOrderId(bookId, chapterId, adsBean, loaderType);

                if (TextUtils.isEmpty(cacheOrderId)) {
                    BaseRespBean respBean = EncourageVideoAdService.getInstance()
                            .postEncourageVideoStartReport(bookId, chapterId, adId,
                                    videoDuration, loaderType, userStatus, contentType, adIndex,fromSource);

                    if (respBean.getCode() == 0 && respBean.hasData()) {
                        RewardStartReportResp.DataBean dataBean = (RewardStartReportResp.DataBean) respBean.getData();
                        cacheOrderId = dataBean.getOrder_id();
                    }
                }

                RewardEndReportResp reportResp = EncourageVideoAdService.getInstance()
                        .postEncourageVideoEndReport(bookId, chapterId, adId,
                                videoDuration, cacheOrderId, loaderType, firstShowStatus, userStatus, contentType, adIndex,fromSource,extras);

                LogUtil.d(TAG, "postEncourageVideoEndReport（） -> " + reportResp.getCode() + " order_id = " + cacheOrderId);

                // Code 0 without data is normalized to -1 before any use, so the unlock branch and
                // the success statistic both see a payload.
                if (reportResp.getCode() == 0 && !reportResp.hasData()) {
                    reportResp.setCode(-1);
                }

                if (reportResp.getCode() == 0) {
                    RewardEndReportResp.DataBean dataBean = reportResp.getData();
                    if (dataBean != null && dataBean.unlock_chapter_ids != null) {
                        // Chapters the server lists are unlocked in the local data for this book.
                        BookDetailDao.forBook(bookId).unlockChapters(dataBean.unlock_chapter_ids, 2);
                    }
                    // A video watched for free listening grants the minutes its offer named (30
                    // when the config names none), and the player carries on.
                    if ("tag_get_audio_book_free_time".equalsIgnoreCase(reportInfo)) {
                        FreeAudioBookAdConf conf = ReaderConfigUtil.getFreeAudioBookAdConfig();
                        // A null config or a configured duration of 0 falls back to 30 * 60 =
                        // 1800.
                        ReaderConfig2.getInstance().setAudioBookFreeTime(conf == null || conf.getEveryday_free_duration() == 0
                                ? 30 * 60 : conf.getEveryday_free_duration());
                        postEvent(new GetFreeAudioBookEvent());
                    }
                }

                // Built and posted for both outcomes; it carries the real server code, the order
                // id that was used and reportInfo as its tag.
                RewardVideoEndReportRespEvent respEvent = new RewardVideoEndReportRespEvent();
                respEvent.setCode(reportResp.getCode());
                respEvent.setReal_response_code(reportResp.getRealResponseCode());
                respEvent.setData(reportResp);
                respEvent.setMessage(reportResp.getMessage());
                respEvent.setAdsBean(adsBean);
                respEvent.setBookID(bookId);
                respEvent.setChapterID(chapterId);
                respEvent.setOrderID(cacheOrderId);
                respEvent.setReward_loader_type(loaderType);
                respEvent.setTag(reportInfo);

                long time = System.currentTimeMillis() - beginTime;
                // Exactly one statistic is sent, for success or for failure, with the time since
                // the task began.
                if (reportResp.getCode() == 0 && reportResp.getData() != null) {
                    respEvent.setData(reportResp);

                    reportRewardEndSuccess(bookId, chapterId, reportResp.getData(),
                            adsBean, time, openStatus, videoPageConfig);
                } else {
                    reportEndReportFailed(bookId, chapterId, reportResp, adsBean, cacheOrderId, time, openStatus, videoPageConfig);
                }

                RewardVideoPresenter.this.postEvent(respEvent);
            }
        });
    }

    /**
     * Per-key state of one start loop: the attempt counter that the loop check advances, and a
     * locked flag that must be true for the loop to go on.
     */
    private class RequestLock {
        private boolean locked;
        private int requestCount;

        RequestLock(boolean lock) {
            this.locked = lock;
            requestCount = 0;
        }

        public int getRequestCount() {
            return requestCount;
        }

        /**
         * Post-increment returns the count before adding one, so the first call yields 0.
         */
        int incrementRequestCount() {
            return requestCount++;
        }

        boolean isLocked() {
            return locked;
        }
    }
}
