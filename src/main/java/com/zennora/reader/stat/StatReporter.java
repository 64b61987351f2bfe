/*
 * Collects analytics events, turns each one into a JSON record and uploads the records to
 * StatService in batches. Each public report method builds its record on dbReportExecutor. When
 * canReportOnline allows it, the record goes into the in-memory queue held by ChapterLoader;
 * otherwise it is written to the StatDbHelper database. Two periodic tasks drain these stores:
 * LiveReportTask every 3 seconds for the in-memory queue, and DbReportTask every 10 minutes for
 * the database, each guarded by its own AtomicBoolean so that only one run of each kind uploads at
 * a time. Both tasks mark records as in flight, delete the ids the server returns, mark the rest
 * pending again and back off exponentially after rounds without confirmed ids. Page, bookshelf and
 * open-book paths, per-book extra parameters and reader context are kept as shared state and
 * folded into every record.
 */
package com.zennora.reader.stat;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ExtParamsBen;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.config.User;
import com.zennora.reader.config.TokenPreferences;
import com.zennora.reader.database.model.StatDbModel;
import com.zennora.reader.db.StatDbHelper;
import com.zennora.reader.download.DownloadNetUtils;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.presenter.ReportCounter;
import com.zennora.reader.mvp.presenter.ShowStatManager;
import com.zennora.reader.network.service.StatService;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.AppUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.DeviceIdUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StatFilter;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.channelutils.ChannelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计数据上报工具
 *
 */
public class StatReporter {

    // DbReportTask 重用间隔，单位：分钟
    private static final long REPORT_REUSE_MINUTES = 10;
    // Live Report Task 重用间隔，单位: 秒
    private static final long LIVE_REPORT_REUSE_SECONDS = 3;

    /**
     * Lazily created singleton. getInstance builds it under a class lock, and the constructor also
     * starts both periodic tasks.
     */
    private static StatReporter instance;

    /**
     * The periodic database task that is currently scheduled. resetLiveTimer cancels it and swaps
     * in a new instance.
     */
    private DbReportTask dbReportTask;

    /**
     * The periodic live task scheduled by the constructor. The extra runs from startLiveReport use
     * fresh instances, not this one.
     */
    private LiveReportTask liveReportTask;

    /**
     * Time of the last database upload attempt, whether it succeeded or not. checkDbReport
     * measures its backoff window from this value.
     */
    private long lastDbReportTime;

    /**
     * Time of the last live upload attempt. LiveReportTask measures its own backoff window from
     * this value.
     */
    private long lastLiveReportTime;

    /**
     * Consecutive database rounds without confirmed ids. It is capped at 10 and is reset to 0 only
     * when the server returns a non-empty id list; it is the exponent of the backoff interval.
     */
    private int dbReportFailCount;

    /**
     * Consecutive live rounds without confirmed ids, following the same cap and reset rule as the
     * database counter.
     */
    private int liveReportFailCount;

    /**
     * Shared source of the 0–4 seconds of jitter added to both backoff intervals.
     */
    private static final Random random = new Random();

    /**
     * Cached flip permission. Once it becomes true it stays true; a false value is checked again
     * on every call to isFlipEnabled.
     */
    private boolean flipEnabled = false;//flip开关字段，true：允许上报，false：不允许上报；

    /**
     * Cached permission to add user info. It follows the same rule as flipEnabled: true sticks,
     * false is checked again each time.
     */
    private boolean userInfoEnabled = false;//用户信息字段，true：允许上报，false：不允许上报；

    /**
     * Extra parameters keyed by book id. putExtParams writes them and reportCustomEvent reads them
     * to add a flow_id; all access synchronizes on the map itself.
     */
    private Map<Integer, ExtParamsBen> extParamsMap = new HashMap<Integer, ExtParamsBen>();

    /**
     * Recent page codes, oldest first, kept to at most PAGE_CODE_PATH_COUNT. getPrePageCode reads
     * the list backwards to fill prepagecode.
     */
    private List<String> pageCodePaths = new ArrayList<String>();

    /**
     * Book ids, newest first, kept to at most OPEN_BOOK_PATH_COUNT. Only the head is ever read,
     * through getOpenBookPath.
     */
    private List<String> openBookPaths = new ArrayList<String>();

    /**
     * Book ids, newest first, kept to at most BOOKSHELF_PATH_COUNT. They are joined with commas
     * into the src of one custom event code.
     */
    private List<String> bookshelfPaths = new ArrayList<String>();

    /**
     * Each path list removes one entry before adding once it holds this many, so none of the lists
     * grows past 10.
     */
    private static final int BOOKSHELF_PATH_COUNT = 10;

    private static final int OPEN_BOOK_PATH_COUNT = 10;

    private static final int PAGE_CODE_PATH_COUNT = 10;

    /**
     * Runs the periodic and triggered DbReportTask instances. It also runs the record building of
     * every report method, so event building shares these three threads with database uploads.
     */
    private ScheduledThreadPoolExecutor dbReportExecutor = new ScheduledThreadPoolExecutor(3);

    /**
     * Runs the periodic LiveReportTask, the cache-count check from checkLiveReport and the extra
     * runs started by startLiveReport.
     */
    private ScheduledThreadPoolExecutor liveReportExecutor = new ScheduledThreadPoolExecutor(3);

    /**
     * Row limit for both queryBatch calls and the row-count threshold in checkDbReport. It
     * defaults to 100 and can be changed through setReportBatchSize.
     */
    private int dbReportBatchSize = 100;

    /**
     * When the mode is 1, reportFailedIds sends failed report ids back as a custom event; any
     * other value turns this off.
     */
    private int reportMode = 0;

    /**
     * True while a DbReportTask holds the upload slot. Another task that finds it true returns at
     * once.
     */
    private AtomicBoolean dbReporting = new AtomicBoolean(false);

    /**
     * True while a LiveReportTask holds the upload slot. Another task that finds it true returns
     * at once.
     */
    private AtomicBoolean liveReporting = new AtomicBoolean(false);

    /**
     * Reader context set by setReportContext. reportStatus reads these four values, and
     * getFromItemCode reads the item code on its own.
     */
    private AtomicReference<String> fromPageId = new AtomicReference<>();
    private AtomicReference<String> fromModuleId = new AtomicReference<>();
    private AtomicReference<String> fromItemCode = new AtomicReference<>();
    private AtomicReference<String> pageId = new AtomicReference<>();
    /**
     * Current chapter id and page index. They are copied into every record's ext as chapter_id and
     * page_index.
     */
    private AtomicInteger chapterId = new AtomicInteger(0);
    private AtomicInteger pageIndex = new AtomicInteger(0);
    /**
     * OS release string, captured once when the singleton is built.
     */
    private String sysVersion = String.valueOf(Build.VERSION.RELEASE);
    /**
     * Language captured once at construction, so a later locale change does not reach
     * userlanguage.
     */
    private String language = Locale.getDefault().getLanguage();

    /**
     * Channel resolved in the constructor and stamped on every record.
     */
    private String channel;

    /**
     * 清除拓展参数
     */
    public void clearExtParams() {
        // Locks the same map that putExtParams and getExtParams lock, so clearing cannot
        // interleave with their reads or writes.
        synchronized (extParamsMap) {
            if (!extParamsMap.isEmpty()) {
                extParamsMap.clear();
            }
        }
    }

    /**
     * 获取来源itemcode
     *
     * @return
     */
    public String getFromItemCode() {
        return fromItemCode.get();
    }

    /**
     * The place clicked last, which the next page's events carry as their source.
     */
    public void setFromItemCode(String itemCode) {
        // Only the item code changes; the other context values keep what setReportContext last
        // stored.
        fromItemCode.set(itemCode);
    }

    /**
     * 获取前一次页面code
     *
     * @param pageCode
     * @return
     */
    public String getPrePageCode(String pageCode) {
        // An empty or null page code has no predecessor and yields the empty string.
        if (TextUtils.isEmpty(pageCode)) {
            return "";
        }
        synchronized (pageCodePaths) {
            // Walks from the newest entry backwards and returns the first entry that differs from
            // pageCode. For example, with [A, B, C, C] and pageCode C, it skips both C entries and
            // returns B.
            for (int i = pageCodePaths.size() - 1; i >= 0; i--) {
                String item = pageCodePaths.get(i);
                if (!pageCode.equals(item)) {
                    return item;
                }
            }
            // Reached when the list is empty or holds only pageCode.
            return "";
        }
    }

    /**
     * 获取flip是否允许上报标识
     *
     * @return
     */
    private boolean isFlipEnabled() {
        if (flipEnabled) {
            return true;
        }

        // Flip reporting follows whether StoragePaths reports a setting json. A false result is
        // not cached, so the check repeats until it succeeds.
        if (StoragePaths.hasSettingJson()) {
            flipEnabled = true;
        } else {
            flipEnabled = false;
        }
        return flipEnabled;
    }

    /**
     * 获取是否上报用户信息
     *
     * @return
     */
    private boolean isUserInfoEnabled() {
        if (userInfoEnabled) {
            return true;
        }

        // Same pattern as isFlipEnabled, keyed on the user json this time.
        if (StoragePaths.hasUserJson()) {
            userInfoEnabled = true;
        } else {
            userInfoEnabled = false;
        }
        return userInfoEnabled;
    }

    /**
     * 获取书架路径
     *
     * @return
     */
    public String getBookshelfPaths() {
        synchronized (bookshelfPaths) {
            StringBuilder sb = new StringBuilder();
            // Joins the entries newest first with commas: [b3, b2, b1] gives "b3,b2,b1". The
            // trailing comma is removed, and an empty list gives "".
            for (String item : bookshelfPaths) {
                sb.append(item).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }
    }

    /**
     * 获取拓展参数
     *
     * @param bookId
     * @return
     */
    public ExtParamsBen getExtParams(int bookId) {
        // putExtParams never stores negative ids, so they return null without taking the lock.
        if (bookId < 0) {
            return null;
        }
        synchronized (extParamsMap) {
            if (extParamsMap.containsKey(bookId)) {
                return extParamsMap.get(bookId);
            }
            return null;
        }
    }

    /**
     * 检测是否可以联网上报
     *
     * @return true：表示可以上报；false：表示不可以上报
     */
    private boolean canReportOnline() {
        // In stat net mode 0, the pull-open and recent-activation branches also need a live
        // network; other modes accept them without a network check. In both modes, an auth status
        // other than 2 allows online reporting on its own.
        if (AppUtil.getStatNetMode() == 0) {
            return WKRApplication.getInstance().getAuthStatus() != 2 || (WKRApplication.getInstance().isPullOpen() && NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) || (isRecentlyActivated() && NetworkUtils
                    .isNetworkAvailable(WKRApplication.getInstance()));
        } else {
            return WKRApplication.getInstance().getAuthStatus() != 2 || WKRApplication.getInstance().isPullOpen() || isRecentlyActivated();
        }
    }

    /**
     * 激活后3天内是否允许上报
     *
     * @return true：表示可以上报；false：表示不可以上报
     */
    private boolean isRecentlyActivated() {
        // Stays false unless the time window is met. Any exception also yields false.
        boolean isRecentlyActivate = false;

        try {
            // When flip reporting is off this returns true at once, so the activation window only
            // matters while flip is on.
            if (!isFlipEnabled()) {
                return true;
            }

            long lastActivatedTime = ReaderConfig2.getInstance().getLastActivatedTime();
            long curTime = System.currentTimeMillis();

            // The window is 3×24×60×60×1000 = 259,200,000 ms, about three days. An activation time
            // in the future gives a negative difference and also counts as recent.
            if ((curTime - lastActivatedTime) <= (3 * 24 * 60 * 60 * 1000l)) {
                isRecentlyActivate = true;
            }
        } catch (Exception e) {
            isRecentlyActivate = false;
            e.printStackTrace();
        }

        return isRecentlyActivate;
    }

    /**
     * 获取开始阅读的书籍ID
     *
     * @return
     */
    public String getOpenBookPath() {
        // The head is the most recently recorded book. An empty list gives "".
        synchronized (openBookPaths) {
            if (openBookPaths.size() > 0) {
                return openBookPaths.get(0);
            }
            return "";
        }
    }

    /**
     * 上报失败的report_id
     *
     * @param live:     1：即时上报；0：离线上报
     * @param reportId: 上报失败的 report_id 列表
     */
    private void reportFailedIds(int live, final List<String> reportId) {
        // Does nothing unless reportMode is 1 and the list is non-null.
        if (reportMode == 1 && reportId != null) {
            try {
                JSONObject ext = new JSONObject();
                List<String> failedIds = null;
                // At most 100 ids are sent, and out_of is 1 when the list was cut. For example,
                // 150 failed ids send the first 100 with out_of 1.
                if (reportId.size() <= 100) {
                    ext.put("out_of", 0);
                    failedIds = reportId;
                } else {
                    failedIds = reportId.subList(0, 100);
                    ext.put("out_of", 1);
                }

                ext.put("live", live);
                // List.toString renders the ids as one bracketed, comma-separated string such as
                // "[12, 13]".
                ext.put("failed_ids", failedIds.toString());
                // Goes through reportCustomEvent, so this failure notice is itself built, queued
                // and uploaded like any other record.
                reportCustomEvent(null, null, null, "wkr27010108", -1, null, System.currentTimeMillis(), ext);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // ReportCounter receives the full count, not the truncated one: 150 in the example
            // above.
            HashMap<String, String> params = new HashMap<>();
            params.put("api", "stat/report");
            params.put("count", String.valueOf(reportId.size()));
            ReportCounter.getInstance().record(params);
        }
    }

    /**
     * 获取静态实例，单例模式
     *
     * @return
     */
    public static StatReporter getInstance() {
        // Double-checked locking. The thread that wins builds the instance, which starts both
        // schedules.
        if (instance == null) {
            synchronized (StatReporter.class) {
                if (instance == null) {
                    instance = new StatReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Both schedules start with zero delay, so a database round and a live round run as soon as
     * the instance exists.
     */
    private StatReporter() {
        channel = ChannelUtils.getChannel(WKRApplication.getInstance(), "g_NSlenovoXtm");
        // 每隔10分钟, 开始执行上报任务
        dbReportExecutor.scheduleAtFixedRate(dbReportTask = new DbReportTask(), 0, REPORT_REUSE_MINUTES, TimeUnit.MINUTES);
        //每隔3秒钟， 开启直接上报检查
        liveReportExecutor.scheduleAtFixedRate(liveReportTask = new LiveReportTask(), 0, LIVE_REPORT_REUSE_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 刷新缓存队列到数据库
     */
    public synchronized void flushLiveToDb() {
        // Moves each pending in-memory record into the database. The method is synchronized on
        // this, so concurrent callers run their flushes one after another.
        Map<String, StatCacheItem> statList = ChapterLoader.getInstance().getPendingStats(false);
        if (statList != null && statList.size() > 0) {
            for (String id : statList.keySet()) {
                String content = "";
                if(statList.get(id) != null) {
                    content = statList.get(id).getData();
                }
                // Blank payloads are skipped and stay in the cache.
                if (!StringUtils.isBlank(content)) {
                    LogUtil.i("_LiveSystem", Thread.currentThread().getName() + " 插入数据到DB -->> " + content);
                    // A record leaves the cache only after insert returns a positive value, so a
                    // failed insert keeps it for a later flush or upload.
                    if (StatDbHelper.getInstance().insert(content) > 0) {
                        ChapterLoader.getInstance().removeStat(id);
                    }
                }
            }
        }
    }

    /**
     * 检测是否需要联网上报
     */
    private void checkLiveReport() {
        // In mode 0, records are flushed to the database only while there is no network and the
        // work directory is ready.
        if (AppUtil.getStatNetMode() == 0) {
            if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance()) && StoragePaths.isWorkDirReady()) {
                flushLiveToDb();
                return;
            }
        } else {
            // In other modes, a ready work directory alone sends everything to the database. The
            // live check below is reached only while the work directory is not ready.
            if (StoragePaths.isWorkDirReady()) {
                flushLiveToDb();
                return;
            }
        }
        // The count check runs on liveReportExecutor, so the calling thread does not wait for it.
        liveReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 判断离线缓存的数量是否大于20条, 大于20, 并且可以上报时, 开始上报
                if (ChapterLoader.getInstance().getCachedCount() > 20) {
                    // More than 20 cached records trigger an extra live upload on top of the
                    // 3-second schedule; 20 or fewer wait for the next tick.
                    startLiveReport();
                }
            }
        });
    }

    /**
     * 开始联网上报
     */
    private void startLiveReport() {
        // A fresh task instance. Its run still returns early if another live upload holds
        // liveReporting.
        liveReportExecutor.execute(new LiveReportTask());
    }

    /**
     * 判断是否需要本地数据库缓存
     */
    private void checkDbReport() {
        // Runs on dbReportExecutor. Fewer rows than dbReportBatchSize trigger nothing here and
        // wait for the periodic task.
        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int count = StatDbHelper.getInstance().count();
                LogUtil.d("NewStat", "left statistics count: " + count);
                if (count >= dbReportBatchSize) {
                    if (dbReportFailCount != 0) {
                        // 基础间隔时间是 3 秒，被动因子：0~4，最大间隔时间是：100秒
                        int interval = 3 << (dbReportFailCount - 1);
                        // The interval doubles per failure from a 3 s base: 1 failure gives 3, 3
                        // give 12, 6 give 96, and 7 give 192, which is capped to 100. Then 0–4 s
                        // of jitter is added.
                        if (interval > 100) {
                            interval = 100;
                        }
                        interval += random.nextInt(5);

                        LogUtil.d("StatDebug","checkStatisticsCount-->"+interval+"---reportFailCount-->"+dbReportFailCount);

                        // Skips this round if the last attempt is too recent. For example, with
                        // interval 14 and the last attempt 10 s ago, nothing is sent.
                        if (System.currentTimeMillis() - lastDbReportTime < interval * 1000) {
                            return;
                        }
                    }else {
                        LogUtil.d("StatDebug","checkStatisticsCount-->"+"0"+"---reportFailCount-->"+dbReportFailCount);
                    }
                    // With no recorded failure, the upload is triggered at once.
                    triggerDbReport();
                }
            }
        });
    }

    /**
     * 触发本地数据库数据上报
     */
    public void triggerDbReport() {
        // Also called by LiveReportTask whenever database rows are waiting. Every call queues a
        // new task on dbReportExecutor.
        dbReportExecutor.execute(new DbReportTask());
    }

    /**
     * Uploads one batch of database rows per run, unless a guard, a check or cancellation stops it
     * first.
     */
    private class DbReportTask implements Runnable {

        /**
         * Set by cancel(). It is checked twice: before querying and again after the payload is
         * built.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * Does not interrupt an upload already in progress. It only stops a run that has not yet
         * passed a cancelled check.
         */
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            // The check and the set happen under one lock, so only one task of this type gets past
            // here. Every exit path below must clear the flag, or database uploads stop
            // permanently.
            synchronized (dbReporting) {
                if (dbReporting.get()) {
                    return;
                }
                dbReporting.set(true);
            }
            // Mode 0 requires a network. Both modes need a non-empty work directory and an auth
            // status of 2 or 3.
            if (AppUtil.getStatNetMode() == 0) {
                if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                    dbReporting.set(false);
                    return;
                }
                if (TextUtils.isEmpty(StoragePaths.getFilesWorkDir())
                        || (WKRApplication.getInstance().getAuthStatus() != 2
                        && WKRApplication.getInstance().getAuthStatus() != 3)) {
                    dbReporting.set(false);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(StoragePaths.getFilesWorkDir())
                        || (WKRApplication.getInstance().getAuthStatus() != 2
                        && WKRApplication.getInstance().getAuthStatus() != 3)) {
                    dbReporting.set(false);
                    return;
                }
            }
            // A cancelled task releases the slot without touching the database.
            if (cancelled.get()) {
                dbReporting.set(false);
                return;
            }
            // Always reads from offset 0, up to dbReportBatchSize rows.
            List<StatDbModel> stats = StatDbHelper.getInstance().queryBatch(0, dbReportBatchSize);
            if (stats == null || stats.isEmpty()) {
                dbReporting.set(false);
                return;
            }
            JSONArray data = new JSONArray();
            List<String> reportIds = new ArrayList<String>();
            // 解析stats中的每个元素，提取出每个元素里的report_id和data，分别添加到reportIds和data中
            for (StatDbModel stat : stats) {
                // A row whose data is not valid JSON is skipped: its id is not sent and the row
                // stays in the database.
                try {
                    JSONObject item = new JSONObject(stat.data);
                    // report_id carries the database id, so the ids the server returns can be
                    // matched back to rows.
                    item.put("report_id", stat.id);
                    data.put(item);
                    reportIds.add(String.valueOf(stat.id));
                    LogUtil.i("_LiveSystem", "上报库里面的数据 ---> " + item.toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 如果data为空或者cancelled，则直接退出
            if (data.length() < 1 || cancelled.get()) {
                dbReporting.set(false);
                return;
            }
            List<String> deleteIds;
            try {
                // Rows are marked 1 before the request. Each response branch below sets the
                // unconfirmed ones back to 0.
                StatDbHelper.getInstance().updateStatus(reportIds, 1);
                LogUtil.d("NewStat", "begin send statistics data to server, count: " + data.length());
                JSONObject param = new JSONObject();
                // 将data数据存放在param中，并且放上is_realtime信息
                param.put("data", data);
                // is_realtime 0 tells database uploads apart from live uploads, which send 1.
                param.put("is_realtime", 0);
                // 通过StatService服务向服务器发送数据,并得到返回值
                BaseRespBean result = StatService.getInstance().report(param);
                // 设置上次上报的时间
                lastDbReportTime = System.currentTimeMillis();
                // 失败次数加1
                dbReportFailCount++;
                // 失败次数最多记为10
                if (dbReportFailCount > 10) {
                    // The cap keeps the shift exponent at 9 or less: 3<<9 = 1536, which
                    // checkDbReport then caps to 100.
                    dbReportFailCount = 10;
                }
                // 发送请求成功
                if (result.getCode() == 0 && result.hasData()) {
                    // 获取成功返回的id列表,并重置失败次数
                    deleteIds = (List<String>) result.getData();
                    // Only a non-empty id list counts as success. The counter is incremented
                    // before this check and reset here, so it counts consecutive rounds without
                    // confirmed ids.
                    if (deleteIds != null && !deleteIds.isEmpty()) {
                        dbReportFailCount = 0;
                        LogUtil.d("NewStat", "end send statistics data to server: success, ids count: " + deleteIds.size());
                        // 删除成功的ids
                        StatDbHelper.getInstance().deleteByIds(deleteIds);
                        // 将已成功上报的ids在reportIds中删除
                        reportIds.removeAll(deleteIds);
                        // 将未成功上报的在数据库中置为未上报状态
                        StatDbHelper.getInstance().updateStatus(reportIds, 0);
                    } else {
                        // 如果id列表为空，则将所有的新统计置为未上报状态
                        LogUtil.d("NewStat", "end send statistics data to server: success, but ids is empty");
                        // An empty id list resets all rows to pending and leaves the failure count
                        // incremented. Failed ids are not reported in this case.
                        StatDbHelper.getInstance().updateStatus(reportIds, 0);
                    }
                } else {
                    // 发送请求失败，将所有的新统计置为未上报状态
                    LogUtil.d("NewStat", "end send statistics data to server: failed!");
                    StatDbHelper.getInstance().updateStatus(reportIds, 0);
                    // 如果离库上报失败，则进行上报
                    reportFailedIds(0, reportIds);
                }
            } catch (Exception e) {
                // Exceptions are only printed; the finally block still clears dbReporting.
                e.printStackTrace();
            } finally {
                // 重置上报标志为，false
                dbReporting.set(false);
            }
        }
    }

    /**
     * Uploads the whole in-memory queue in one request, and starts a database upload whenever
     * database rows are waiting.
     */
    private class LiveReportTask implements Runnable {

        private AtomicBoolean cancelled = new AtomicBoolean(false);

        @Override
        public void run() {
            // 如果不能上报，则直接返回
            if (!canReportOnline()) {
                return;
            }
            synchronized (liveReporting) {
                // 正在上报,直接退出
                if (liveReporting.get()) {
                    return;
                }
                liveReporting.set(true);
            }
            // Only mode 0 needs a live network for this path.
            if (AppUtil.getStatNetMode() == 0) {
                // 重置上报标志为，false
                if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                    liveReporting.set(false);
                    return;
                }
            }
            // 如果被取消，则退出,重置上报标志为，false
            if (cancelled.get()) {
                liveReporting.set(false);
                return;
            }
            // Pending database rows trigger a DbReportTask from here, so they are picked up on the
            // 3-second tick as well as on the 10-minute schedule. DbReportTask's own guard keeps
            // those runs from overlapping.
            if (StoragePaths.isWorkDirReady()) {
                List<StatDbModel> dbModels = StatDbHelper.getInstance().queryBatch(0, dbReportBatchSize);
                if (dbModels != null && !dbModels.isEmpty()) {
                    triggerDbReport();
                }
            }

            if (liveReportFailCount != 0) {
                // 基础间隔时间是 3 秒，被动因子：0~4，最大间隔时间是：200秒
                int interval = 3 << (liveReportFailCount - 1);
                // Same doubling as the database path but capped at 200: 7 failures give 192, and 8
                // give 384, which is capped to 200. Then 0–4 s of jitter is added.
                if (interval > 200) {
                    interval = 200;
                }
                interval += random.nextInt(5);

                long now = System.currentTimeMillis();

                // Too soon after the last attempt: the task releases the slot and waits for a
                // later tick.
                if (System.currentTimeMillis() - lastLiveReportTime < interval * 1000) {
                    liveReporting.set(false);
                    return;
                }
                LogUtil.d("StatDebug", "可以调用接口上报 now:" + now + " lastLiveReportTime:" + lastLiveReportTime);
            } else {
                LogUtil.d("StatDebug", "checkStatisticsCountWithLive-->" + 0 + "---reportFailLiveCount-->" + liveReportFailCount);
            }
            // Every pending record goes into a single request; this path has no batch limit.
            Map<String, StatCacheItem> statList = ChapterLoader.getInstance().getPendingStats(false);
            if (statList == null || statList.isEmpty()) {
                LogUtil.i("_LiveSystem", "暂无数据");
                liveReporting.set(false);
                return;
            }
            JSONArray data = new JSONArray();
            List<String> reportIds = new ArrayList<String>();
            // 解析stats中的每个元素，提取出每个元素里的report_id和data，分别添加到reportIds和data中
            for (String id : statList.keySet()) {
                // A null entry or invalid JSON throws inside the try and is silently skipped; the
                // record stays in the cache.
                try {
                    JSONObject item = new JSONObject(statList.get(id).getData());
                    // report_id is the cache key, so the ids the server returns map back to cached
                    // records.
                    item.put("report_id", id);
                    data.put(item);
                    reportIds.add(String.valueOf(id));
                    LogUtil.i("_LiveSystem", "Live ---> " + item.toString());
                } catch (Exception e) {

                }
            }
            // 如果data为空或者cancelled，则直接退出
            if (data.length() < 1 || cancelled.get()) {
                LogUtil.i("_LiveSystem", "暂无数据");
                liveReporting.set(false);
                return;
            }
            List<String> deleteIds;
            try {
                // Records are marked 1 before sending. Each response branch resets the unconfirmed
                // ones to 0.
                ChapterLoader.getInstance().markUploaded(reportIds, 1);
                JSONObject param = new JSONObject();
                // 将data数据存放在param中，并且放上is_realtime信息
                param.put("data", data);
                // is_realtime 1 marks a live upload.
                param.put("is_realtime", 1);
                // 通过StatService服务向服务器发送数据,并得到返回值
                BaseRespBean result = StatService.getInstance().report(param);
                // 设置上次上报的时间
                lastLiveReportTime = System.currentTimeMillis();
                // 失败次数加1
                liveReportFailCount++;
                // 失败次数最多记为10
                if (liveReportFailCount > 10) {
                    liveReportFailCount = 10;
                }
                // 发送请求成功
                if (result.getCode() == 0 && result.hasData()) {
                    // 获取成功返回的id列表,并重置失败次数
                    deleteIds = (List<String>) result.getData();
                    // Only a non-empty id list counts as success and resets the failure count.
                    if (deleteIds != null && !deleteIds.isEmpty()) {
                        liveReportFailCount = 0;
                        // 删除成功的ids
                        ChapterLoader.getInstance().deleteByIds(deleteIds);
                        // 将已成功上报的ids在reportIds中删除
                        reportIds.removeAll(deleteIds);
                        // 将未成功上报的置为未上报状态
                        ChapterLoader.getInstance().markUploaded(reportIds, 0);
                    } else {
                        // 如果id列表为空，则将所有的新统计置为未上报状态
                        ChapterLoader.getInstance().markUploaded(reportIds, 0);
                        LogUtil.i("_LiveSystem", "上报失败 ！！reportIds = " + reportIds);
                        LogUtil.d("StatDebug", "上报失败");
                    }
                } else {
                    // 发送请求失败，将所有的新统计置为未上报状态
                    ChapterLoader.getInstance().markUploaded(reportIds, 0);
                    LogUtil.i("_LiveSystem", "上报失败 ！！reportIds = " + reportIds);
                    LogUtil.d("StatDebug", "上报失败2");
                    // Failed ids are reported only on an error code or missing data, not when the
                    // id list comes back empty.
                    reportFailedIds(1, reportIds);
                }
            } catch (Exception e) {
                // Exceptions are only printed; the finally block still clears liveReporting.
                e.printStackTrace();
            } finally {
                // 重置上报标志为，false
                liveReporting.set(false);
            }
        }
    }

    /**
     * 记录拓展参数
     *
     * @param bookId
     * @param extParamsBen
     */
    public void putExtParams(int bookId, ExtParamsBen extParamsBen) {
        // Negative ids and null beans are ignored. A second put for the same id replaces the
        // earlier bean.
        if (bookId < 0 || extParamsBen == null) {
            return;
        }
        synchronized (extParamsMap) {
            extParamsMap.put(bookId, extParamsBen);
        }
    }

    /**
     * 记录页面路径
     *
     * @param pageCode
     */
    public void recordPageCodePath(String pageCode) {
        // Null codes are ignored. At 10 entries the oldest (index 0) is removed before appending.
        // Repeats are stored, so opening the same page twice adds it twice.
        synchronized (pageCodePaths) {
            if (pageCode == null) {
                return;
            }
            if (pageCodePaths.size() >= PAGE_CODE_PATH_COUNT) {
                pageCodePaths.remove(0);
            }
            pageCodePaths.add(pageCode);

            LogUtil.d("NewStat", "record page code path: " + pageCode);
        }
    }

    /**
     * 加入到书架
     *
     * @param bookId
     */
    public void recordBookshelfPath(String bookId) {
        if (bookId == null) {
            return;
        }
        synchronized (bookshelfPaths) {
            int size = bookshelfPaths.size();
            // The same id as the current head is not added again. This return also leaves the
            // method, so openBookPaths is not updated in that case either.
            if (size > 0 && bookId.equals(bookshelfPaths.get(0))) {
                return;
            }
            // At capacity the oldest entry, which is at the tail, is dropped before the new id
            // goes to the front.
            if (bookshelfPaths.size() >= BOOKSHELF_PATH_COUNT) {
                bookshelfPaths.remove(bookshelfPaths.size() - 1);
            }
            bookshelfPaths.add(0, bookId);

            LogUtil.d("NewStat", "record add bookshelf path: " + bookId);
        }

        // The open-book list follows the same head-duplicate and capacity rules on its own
        // contents.
        synchronized (openBookPaths) {
            int size = openBookPaths.size();
            if (size > 0 && bookId.equals(openBookPaths.get(0))) {
                return;
            }
            if (openBookPaths.size() >= OPEN_BOOK_PATH_COUNT) {
                openBookPaths.remove(openBookPaths.size() - 1);
            }
            openBookPaths.add(0, bookId);

            LogUtil.d("NewStat", "record open book path: " + bookId);
        }
    }

    /**
     * 设置当前章节ID
     *
     * @param chapterId 当前章节ID
     */
    public void setChapterId(int chapterId) {
        this.chapterId.set(chapterId);
    }

    /**
     * 设置当前章节索引页码
     *
     * @param pageIndex 当前翻页章节索引
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex.set(pageIndex);
    }

    /**
     * 设置上报时统计数据的数量
     *
     * @param size 上报时, 每次数量
     */
    public void setReportBatchSize(int size) {
        // No range check is made. The value becomes the queryBatch limit and the checkDbReport
        // threshold.
        this.dbReportBatchSize = size;
    }

    /**
     * 动态设定触发上报的间隔
     *
     * @param minutes 时间间隔, 单位: 分钟
     */
    public void resetLiveTimer(long minutes) {
        // Reschedules the periodic DbReportTask, not the live task, using a period given in
        // minutes.
        if (dbReportTask != null) {
            dbReportExecutor.remove(dbReportTask);
            // cancel() makes the old task return at its cancelled check on any later run.
            dbReportTask.cancel();
        }
        dbReportTask = new DbReportTask();
        // The first run comes after one full period, not immediately. scheduleAtFixedRate throws
        // IllegalArgumentException when minutes is 0 or negative.
        dbReportExecutor.scheduleAtFixedRate(dbReportTask, minutes, minutes, TimeUnit.MINUTES);
    }

    /**
     * 设置上报模式，为1时上报失败的report_id
     *
     * @param mode 上报模式
     */
    public void setLiveReportMode(int mode) {
        // Only the value 1 turns on failed-id reporting in reportFailedIds.
        this.reportMode = mode;
    }

    /**
     * Stores the four values read by reportStatus and getFromItemCode. Null values are stored as
     * given.
     */
    public void setReportContext(String pageId, String fromPageId, String fromModuleId, String fromItemCode) {
        this.pageId.set(pageId);
        this.fromPageId.set(fromPageId);
        this.fromModuleId.set(fromModuleId);
        this.fromItemCode.set(fromItemCode);
    }

    /**
     * Records a click. It is dropped when poscode and itemCode are empty and scBookId is 0 or
     * less, or when StatFilter filters the item code. Online, the record goes to the in-memory
     * cache and checkLiveReport runs. Offline, the cache is flushed to the database first, then
     * the record is inserted and checkDbReport runs.
     */
    public void reportNativeClick(final String extSourceId, final String pageCode, final String poscode, final String itemCode,
                                  final int bookId, final String query, final long startTime, final int scBookId,
                                  final JSONObject ext) {
        // 如果页面坐标点和itemcode都为空,则不记录这个日志
        if (TextUtils.isEmpty(poscode) && TextUtils.isEmpty(itemCode) && (scBookId <= 0)) {
            return;
        }
        if (StatFilter.getInstance().isFiltered(itemCode)) {
            return;
        }
        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.CLICK_EVENT,
                        null, extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        poscode, itemCode, scBookId, null, ext, canReportOnline());
                // null means buildEventWithCheck declined the record or failed to build it, so
                // nothing is stored.
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Records a show event, with the same drop rules and the same cache-or-database routing as
     * reportNativeClick.
     */
    public void reportShow(final String extSourceId, final String pageCode, final String poscode, final String itemCode,
                           final int bookId, final String query, final long startTime, final int scBookId,
                           final JSONObject ext) {
        // 如果页面坐标点和itemcode都为空,则不记录这个日志
        if (TextUtils.isEmpty(poscode) && TextUtils.isEmpty(itemCode) && (scBookId <= 0)) {
            return;
        }
        if (StatFilter.getInstance().isFiltered(itemCode)) {
            return;
        }
        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.SHOW_EVENT,
                        null, extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        poscode, itemCode, scBookId, null, ext, canReportOnline());
                if (data == null) {
                    return;
                }
                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * A custom event needs a non-empty item code that StatFilter does not filter; pageCode may be
     * empty.
     */
    public void reportCustomEvent(final String extSourceId, final String pageCode, final String poscode, final String itemCode,
                                  final int bookId, final String query, final long startTime, final JSONObject ext1) {
        // 如果itemcode为空,则不记录这个日志
        if (TextUtils.isEmpty(itemCode)) {
            return;
        }
        if (StatFilter.getInstance().isFiltered(itemCode)) {
            return;
        }
        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String src = null;
                JSONObject ext = null;
                // Two item codes get a src path: wkr270101 gets the joined bookshelf paths, and
                // wkr250101 gets the head of the open-book list.
                if ("wkr270101".equals(itemCode)) {
                    src = getBookshelfPaths();
                } else if ("wkr250101".equals(itemCode)) {
                    src = getOpenBookPath();
                }

                if ("wkr270101".equals(itemCode) || "wkr250101".equals(itemCode)) {
                    // For those two codes, a flow_id from the extra parameters of bookId is added
                    // into the caller's ext1 when one is given, or into a new object otherwise.
                    ext = ext1 == null ? new JSONObject() : ext1;
                    try {
                        ExtParamsBen extParamsBen = getExtParams(bookId);
                        if (extParamsBen != null && extParamsBen.hasFlowID()) {
                            ext.put("flow_id", extParamsBen.getFlowID());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other codes pass ext1 through unchanged.
                    ext = ext1;
                }

                // scBookId is -1 here, so no scbookid field is written.
                JSONObject data = buildEventWithCheck("native", StatEventType.CUSTOM_EVENT,
                        null, extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        poscode, itemCode, -1, src, ext, canReportOnline());
                if (data == null) {
                    return;
                }
                // Records taken over by reportChargeStat are not queued here; that method handles
                // its own fallback.
                if (reportChargeStat(itemCode, data)) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Uploads a wkr2701017 record directly when ReaderConfigUtil enables it; mode 0 also needs a
     * network. It returns true as soon as the upload is scheduled, before the result is known.
     */
    private boolean reportChargeStat(String itemCode, final JSONObject data) {
        if (AppUtil.getStatNetMode() == 0) {
            if (data != null
                    && "wkr2701017".equals(itemCode) && ReaderConfigUtil.isChargeLiveStatEnabled()
                    && NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                // Runs on dbReportExecutor but outside the dbReporting guard, so it can run
                // alongside a DbReportTask upload.
                dbReportExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Copied through toString, so charge_live_stat and report_id -1 go
                            // only into the copy that is sent. The fallback path uses the
                            // unmodified data.
                            JSONObject directData = new JSONObject(data.toString());
                            JSONObject ext = null;
                            if (directData.has("ext")) {
                                ext = directData.getJSONObject("ext");
                            }

                            if (ext == null) {
                                ext = new JSONObject();
                            }
                            ext.put("charge_live_stat", 1);
                            directData.put("ext", ext);
                            // report_id is -1 because no database row or cache entry holds this
                            // copy.
                            directData.put("report_id", -1);

                            JSONArray dataArray = new JSONArray();
                            dataArray.put(directData);

                            // This request has no is_realtime field, unlike the batch uploads.
                            JSONObject param = new JSONObject();
                            // 将data数据存放在param中
                            param.put("data", dataArray);

                            BaseRespBean baseRespBean = StatService.getInstance().report(param);
                            boolean success = false;
                            // Success needs code 0 and a non-empty id list. Anything else sends
                            // the original record through the normal cache or database route.
                            if (baseRespBean.getCode() == 0 && baseRespBean.hasData()) {
                                List<String> ids = (List<String>) baseRespBean.getData();
                                if (!(ids == null || ids.isEmpty())) {
                                    success = true;
                                }
                            }

                            if (!success) {
                                if (canReportOnline()) {
                                    ChapterLoader.getInstance().saveStat(data.toString());
                                    checkLiveReport();
                                } else {
                                    flushLiveToDb();
                                    StatDbHelper.getInstance().insert(data.toString());
                                    checkDbReport();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            } else {
                return false;
            }

        } else {
            if (data != null
                    && "wkr2701017".equals(itemCode) && ReaderConfigUtil.isChargeLiveStatEnabled()) {
                // Same body as the mode 0 branch; the only difference is that no network check
                // gates it.
                dbReportExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject directData = new JSONObject(data.toString());
                            JSONObject ext = null;
                            if (directData.has("ext")) {
                                ext = directData.getJSONObject("ext");
                            }

                            if (ext == null) {
                                ext = new JSONObject();
                            }
                            ext.put("charge_live_stat", 1);
                            directData.put("ext", ext);
                            directData.put("report_id", -1);

                            JSONArray dataArray = new JSONArray();
                            dataArray.put(directData);

                            JSONObject param = new JSONObject();
                            // 将data数据存放在param中
                            param.put("data", dataArray);

                            BaseRespBean baseRespBean = StatService.getInstance().report(param);
                            boolean success = false;
                            if (baseRespBean.getCode() == 0 && baseRespBean.hasData()) {
                                List<String> ids = (List<String>) baseRespBean.getData();
                                if (!(ids == null || ids.isEmpty())) {
                                    success = true;
                                }
                            }

                            if (!success) {
                                if (canReportOnline()) {
                                    ChapterLoader.getInstance().saveStat(data.toString());
                                    checkLiveReport();
                                } else {
                                    flushLiveToDb();
                                    StatDbHelper.getInstance().insert(data.toString());
                                    checkDbReport();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            return false;

        }
    }

    /**
     * Sends a wkr27010109 custom event carrying status, user type and fromitemcode. pageId,
     * fromPageId and fromModuleId fill the extSourceId, pageCode and poscode parameters, in that
     * order.
     */
    public void reportStatus(int status) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("status", status);
            ext.put("type", AppUtil.getUserType());
            ext.put("fromitemcode", fromItemCode.get());
            // bookId -1 means no bookid field and no extra-parameter lookup for this event.
            StatReporter.getInstance().reportCustomEvent(pageId.get(), fromPageId.get(), fromModuleId.get(), "wkr27010109", -1, null, System.currentTimeMillis(), ext);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * A browse-open record needs a non-empty page code. It is built with BROWSE_EVENT and
     * actiontype open.
     */
    public void reportBrowseOpen(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.BROWSE_EVENT,
                        "open", extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        null, null, -1, null, null, canReportOnline());

                // The tracker is called before the null check, so it receives null when the build
                // was declined.
                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Same as reportBrowseOpen, but passes the caller's ext, which buildEvent then adds its own
     * fields into.
     */
    public void reportBrowseOpenWithExt(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime, final JSONObject ext) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.BROWSE_EVENT,
                        "open", extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        null, null, -1, null, ext, canReportOnline());

                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * A browse-close record carries endTime and stayTime; buildEvent writes each of them only when
     * it is positive.
     */
    public void reportBrowseClose(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime, final long endTime, final long stayTime) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.BROWSE_EVENT,
                        "close", extSourceId, pageCode, bookId, query, startTime, endTime, stayTime,
                        null, null, -1, null, null, canReportOnline());

                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Same as reportBrowseClose, but passes the caller's ext into buildEvent.
     */
    public void reportBrowseCloseWithExt(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime,
                                         final long endTime, final long stayTime, final JSONObject ext) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithCheck("native", StatEventType.BROWSE_EVENT,
                        "close", extSourceId, pageCode, bookId, query, startTime, endTime, stayTime,
                        null, null, -1, null, ext, canReportOnline());

                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Hybrid records use the logtype "hybird" as spelled. host, path, referer and userAgent are
     * written only when non-empty.
     */
    public void reportHybridOpen(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime,
                                 final String host, final String path, final String refererUrl, final String userAgent) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithFlag("hybird", StatEventType.BROWSE_EVENT,
                        "open", extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                        null, null, -1, null, null, host, path, refererUrl, userAgent, canReportOnline());

                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Hybrid close record carrying end time, stay time and the four request fields.
     */
    public void reportHybridClose(final String extSourceId, final String pageCode, final int bookId, final String query, final long startTime, final long endTime, final long stayTime,
                                  final String host, final String path, final String refererUrl, final String userAgent) {
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }

        dbReportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = buildEventWithFlag("hybird", StatEventType.BROWSE_EVENT,
                        "close", extSourceId, pageCode, bookId, query, startTime, endTime, stayTime,
                        null, null, -1, null, null, host, path, refererUrl, userAgent, canReportOnline());

                EventTracker.getInstance().track("wx_page_expose_event", data);
                if (data == null) {
                    return;
                }

                if (canReportOnline()) {
                    ChapterLoader.getInstance().saveStat(data.toString());
                    checkLiveReport();
                } else {
                    flushLiveToDb();
                    StatDbHelper.getInstance().insert(data.toString());
                    checkDbReport();
                }
            }
        });
    }

    /**
     * Builds the record on the caller's thread and returns it without storing or uploading it.
     * Returns null when declined.
     */
    public JSONObject reportH5Show(final String extSourceId, final String pageCode, final String poscode, final String itemCode,
                                   final int bookId, final String query, final long startTime, final int scBookId,
                                   final JSONObject ext) {
        return buildEventWithCheck("h5", StatEventType.SHOW_EVENT,
                null, extSourceId, pageCode, bookId, query, startTime, 0l, 0,
                poscode, itemCode, scBookId, null, ext, canReportOnline());
    }

    /**
     * Passes null for host, path, referer and user agent, so those fields are left out.
     */
    private JSONObject buildEventWithCheck(String logType, StatEventType reportType, String atp, String extSrc, String pageCode, int bookId, String cli, long stt, long ett, long dt, String poc, String eci, int scBookId, String src, JSONObject ext, boolean canReportOnline) {
        return buildEventWithFlag(logType, reportType, atp, extSrc, pageCode, bookId, cli, stt, ett, dt, poc, eci, scBookId, src, ext, null, null,
                null, null, canReportOnline);
    }

    /**
     * Returns null, so callers drop the event, when online reporting is not allowed and the work
     * directory is not ready.
     */
    private JSONObject buildEventWithFlag(String logType, StatEventType reportType, String atp, String extSrc, String pageCode, int bookId, String cli, long stt, long ett, long dt, String poc, String eci, int scBookId, String src, JSONObject ext,
                                          String host, String path, String referer, String useragent, boolean canReportOnline) {
        // 既不能联网上报、工作目录也未就绪时不构建日志
        if (!canReportOnline && !StoragePaths.isWorkDirReady()) {
            return null;
        }

        return buildEvent(logType, reportType, atp, extSrc, pageCode, bookId, cli, stt, ett, dt, poc, eci, scBookId, src, ext, host, path, referer, useragent);
    }

    /**
     * 构建一条统计日志
     *
     * @param logType    日志类型: native | h5 | hybird
     * @param reportType 日志上报类型：StatEventType 中的某个值
     * @param atp        actionType: open | close
     * @param extSrc     外部跳转参数: 类似于 pagecode
     * @param pageCode   页面代码
     * @param bookId     书籍id
     * @param cli        页面搜索关键字
     * @param stt        日志开始时间
     * @param ett        日志结束时间
     * @param dt         驻留时长
     * @param poc        页面坐标点
     * @param eci        itemcode
     * @param src        来源路径
     * @param ext        上传的额外属性
     * @return 构建的json对象
     */
    private JSONObject buildEvent(String logType, StatEventType reportType, String atp, String extSrc, String pageCode, int bookId, String cli, long stt, long ett, long dt, String poc, String eci, int scBookId, String src, JSONObject ext,
                                  String host, String path, String referer, String useragent) {
        // A null event type yields null instead of a record.
        if (reportType == null) {
            return null;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("logtype", logType);
            item.put("report_type", reportType.getValue());
            if (!TextUtils.isEmpty(atp)) {
                item.put("actiontype", atp);
            }
            item.put("appid", "TD0801");
            item.put("channel", channel);
            item.put("sysversion", sysVersion);
            // Brand, model and real screen size are added only when canCollectDeviceInfo allows
            // it. Resolution is written as width x height, for example 1080x2400.
            if (WKRApplication.canCollectDeviceInfo()) {
                String brand = Build.BRAND;
                item.put("brand", (brand != null) ? brand.trim() : brand);
                String deviceModel = Build.MODEL;
                item.put("model", (deviceModel != null) ? deviceModel.trim() : deviceModel);
                WindowManager wm = (WindowManager) WKRApplication.getInstance().getSystemService("window");
                if (wm != null) {
                    Point sizePoint = new Point();
                    wm.getDefaultDisplay().getRealSize(sizePoint);
                    String realSizeString = sizePoint.x + "x" + sizePoint.y;
                    item.put("resolution", realSizeString);
                }
            }
            if (!TextUtils.isEmpty(extSrc)) {
                item.put("extsourceid", extSrc);
            }
            item.put("userlanguage", language);

            //用户信息字段处理
            if (isUserInfoEnabled()) {
                // sex is added only while user info reporting is enabled.
                item.put("sex", User.getInstance().getSex());
            }

            item.put("pagecode", pageCode);
            // bookid, starttime, staytime and endtime are written only when positive, so 0 means
            // the field is absent.
            if (bookId > 0) {
                item.put("bookid", bookId);
            }
            if (stt > 0) {
                item.put("starttime", stt);
            }
            if (dt > 0) {
                item.put("staytime", dt);
            }
            if (ett > 0) {
                item.put("endtime", ett);
            }
            // prepagecode is the most recent recorded page code that differs from this one.
            String prePageCode = getPrePageCode(pageCode);
            if (!TextUtils.isEmpty(prePageCode)) {
                item.put("prepagecode", prePageCode);
            }

            if (!TextUtils.isEmpty(cli)) {
                item.put("query", cli);
            }
            if (scBookId > 0) {
                item.put("scbookid", scBookId);
            }
            if (!TextUtils.isEmpty(poc)) {
                item.put("poscode", poc);
            }
            if (!TextUtils.isEmpty(eci)) {
                item.put("itemcode", eci);
            }
            if (!TextUtils.isEmpty(src)) {
                item.put("src", src);
            }

            item.put("app_launch_count", PrefsHelper.getAppLauncherCount());

            // Flip permission is read once here and used for the flip block below.
            boolean isSetting = isFlipEnabled();  // flip是否允许上报

            // A caller-supplied ext is modified in place; every field below is added into that
            // same object.
            if (ext == null) {
                ext = new JSONObject();
            }
            ext.put("network", DownloadNetUtils.getNetworkType(WKRApplication.getInstance()));

            // user_type and big_cover_conf need the user json to be present.
            if (StoragePaths.hasUserJson()) {
                ext.put("user_type", UserManager.getUserAccount().getIsVip());
                ext.put("big_cover_conf", AppUtil.getBigCoverConf());
            }

            ext.put("uuid_no_auth", TokenPreferences.getUuid(WKRApplication.getInstance()));
            ext.put("isNotch", ActivityUtil.isNotch(WKRApplication.getInstance()));
            ext.put("xClientId", ReaderConfig.getXClientId());
            ext.put("chapter_id", chapterId.get());
            ext.put("page_index", pageIndex.get());
            ext.put("sex_detect", WKRApplication.sLaunchCount);
            ext.put("uuid_no_auth", TokenPreferences.getUuid(WKRApplication.getInstance()));
            // an_id is written only when the Android id is not blank.
            if (!StringUtils.isBlank(DeviceIdUtils.getAndroidId(WKRApplication.getInstance()))) {
                ext.put("an_id", DeviceIdUtils.getAndroidId(WKRApplication.getInstance()));
            }
            ext.put("one_id", ClickUtils.getOneId());

            ext.put("open_toufang_book_id", WKRApplication.getInstance().getOpenBookIdStr());
            ext.put("open_last_book_id", WKRApplication.getInstance().getChannelId());

            // ext is attached before the later puts. JSONObject keeps the reference, so fields
            // added afterwards still appear in the record.
            item.put("ext", ext);
            // Flip fields are added only for page wkr25, with flip enabled and the setting json
            // present. book_detail_read_conf and flipmenus are always 0.
            if (isSetting && "wkr25".equals(pageCode) && StoragePaths.hasSettingJson()) {  //在flip允许上报的情况下进行Flip上报
                ext.put("flip", ReaderConfig2.getInstance().getFlipEnabled());
                ext.put("book_detail_read_conf", 0);
                ext.put("flipmenus", 0);
                ext.put("read_ui_conf", ReaderConfig2.getInstance().getReadBookActivityUiStyleConf());
            }

            // Session keys are added for wkr1 and for store pages (wkr72, or codes starting with
            // wkr93 or wkr73). A key the caller already supplied is kept.
            if (!TextUtils.isEmpty(pageCode) && "wkr1".equals(pageCode) && !(ext.has("session_bookshelf"))) {
                ext.put("session_bookshelf", ShowStatManager.getInstance().getBookshelfSession().getId());
            }
            if (!TextUtils.isEmpty(pageCode) && ("wkr72".equals(pageCode) ||
                    pageCode.startsWith("wkr93") ||
                    pageCode.startsWith("wkr73"))
                    && !(ext.has("session_bookstore"))) {
                ext.put("session_bookstore", ShowStatManager.getInstance().getBookstoreSession().getId());
            }
            // Foreground and background session ids are added to every record.
            ext.put("foreground_session_id", ShowStatManager.getInstance().getForegroundSessionId());
            ext.put("background_session_id", getBackgroundSessionId());

            if (!TextUtils.isEmpty(host)) {
                item.put("host", host);
            }
            if (!TextUtils.isEmpty(path)) {
                item.put("path", path);
            }

            if (!TextUtils.isEmpty(referer)) {
                item.put("referer", referer);
            }
            if (!TextUtils.isEmpty(useragent)) {
                item.put("useragent", useragent);
            }
            // Client version is a fixed number, sent with every record.
            item.put("clientversion", 220323);
            return item;
        } catch (Exception e) {
            // Any exception during building yields null, so the caller drops the event.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Synchronized on this, the same lock flushLiveToDb uses.
     */
    private synchronized String getBackgroundSessionId() {
        return ShowStatManager.getInstance().getSessionId();
    }
}
