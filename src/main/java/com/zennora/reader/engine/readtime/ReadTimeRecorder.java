/*
 * Times the reading of one book and uploads the result. startRecord, switchRecord and endRecord
 * keep a running chapter record per chapter and page style; recordStartTimeFromPage and onPageEnd
 * time single pages and add each page's time to the chapter's running and cumulative records, with
 * page timing waiting until postReadTimeStart has stored order data for the chapter. Ended chapter
 * records go into ReadTimeRecordCache; flushRecords then runs postRecords in the background, which
 * spends one order's data to send pending records and deletes them on success. The record maps
 * change only under LOCK, and the recording and flushing methods return at once unless mode is 1.
 */
package com.zennora.reader.engine.readtime;

import android.support.annotation.WorkerThread;
import android.util.LruCache;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.ReadTimeRecordModel;
import com.zennora.reader.engine.BookPageLoader;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.mvp.model.RespBean.ReadTimeReportRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadTimeStartRespBean;
import com.zennora.reader.mvp.presenter.BasePresenter;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.RequestThrottle;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTimeRecorder extends BasePresenter{

    /**
     * Static, so every recorder instance shares it; it guards the three record maps and is taken
     * again re-entrantly when onPageEnd calls endAndRestart.
     */
    private static final Object LOCK = new Object();

    /**
     * 上报记录时使用的同步锁
     */
    private final Object timerLock = new Object();
    /**
     * 存储每个章节开始记录的映射表，键为 章节ID_页样式，值为ChapterLoader对象
     */
    private final Map<String, ChapterLoader> startRecords = new ConcurrentHashMap<>(); // key chapterId_pageStyle

    /**
     * Holds the first chapter record started for each chapter; nothing in this class removes
     * entries, so it keeps collecting page durations for that chapter after its own chapter record
     * has ended.
     */
    private final Map<Integer, ChapterLoader> cumulativeRecords = new ConcurrentHashMap<>(); // key chapterId

    /**
     * A page is timed from recordStartTimeFromPage until onPageEnd removes its entry.
     */
    private final Map<String, ChapterLoader> pendingRecords = new ConcurrentHashMap<>(); // key chapterId_pageStyle_pageCount

    //缓存DataBean数据
    private final LruCache<String, ReadTimeStartRespBean.DataBean> startResponses = new LruCache<>(10);

    /**
     * 上报失败次数，达到3次后清除数据
     */
    private final AtomicInteger failCount = new AtomicInteger(0);

    /**
     * 当前书籍的ID，用于关联记录数据
     */
    private final int bookId;

    /**
     * 阈值，缓存记录数量达到该值时触发上报
     */
    private int threshold;

    /**
     * 模式，为1时启用记录
     */
    private final int mode;

    /**
     * 阅读记录缓存
     */
    private final ReadTimeRecordCache recordCache;

    /**
     * Used only to find the page that is current when order data arrives, so timing can start
     * without waiting for the next page entry.
     */
    private BookPageLoader bookEngine;

    /**
     * Created on first addListener; onRecordStart and onRecordEnd run on the caller's thread,
     * onPageRecorded runs while LOCK is held, and onReportResult is posted to the main thread.
     */
    private List<RecordListener> listeners;

    private ReadTimeRecorder(Builder builder){
        this.bookId = builder.bookId;
        this.mode = builder.mode;
        this.threshold = builder.threshold;
        // The cache capacity equals the upload threshold, so the stored record count can reach the
        // threshold but never exceed it.
        this.recordCache = new ReadTimeRecordCache(threshold);
    }

    public void addListener(RecordListener listener){
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(RecordListener listener){
        if(listeners != null && listeners.size() > 0){
            listeners.remove(listener);
        }
    }


    public void release() {
    }

    /**
     * 获取当前的时间戳
     *
     * @return 返回当前的时间戳，单位为毫秒
     */
    private long currentTime() {
        // Every start, end and report timestamp in this class comes from here.
        return ServerTimeManager.getInstance().getServerTime();
    }


    /**
     * 获取指定章节的累计阅读时长
     * <p>
     * 本方法通过章节ID查询累计记录中的阅读时长，如果找不到对应的记录，则返回0
     * </p>
     *
     * @param chapterId 章节ID，用于标识特定的章节
     * @return 返回指定章节的累计阅读时长（毫秒），如果未找到记录，则返回0
     */
    private long getCumulativeDuration(int chapterId){
        if(!isEnabled()){
            return 0;
        }
        if(cumulativeRecords.get(chapterId) == null){
            return 0;
        }
        return cumulativeRecords.get(chapterId).getDuration();
    }

    public void flushBook() {
        if(!isEnabled()){
            return;
        }
        // The orders are held under chapter ids: the book's records go under the latest one held.
        int chapterId = bookId;
        // LruCache.snapshot lists entries from least to most recently used, so the loop leaves the
        // most recently used chapter key; with nothing held, the book id is used instead.
        for (String held : startResponses.snapshot().keySet()) {
            chapterId = Integer.parseInt(held);
        }
        // flushRecords uses this value only as the key of the order data to spend, not as the book
        // id sent in the payload.
        flushRecords(chapterId, getCumulativeDuration(chapterId));
    }

    /**
     * 处理页面切换逻辑，结束一个页面的阅读记录并开始另一个页面的记录
     *
     * @param newChapterId 新的章节ID
     * @param newPageStyle 新的页样式
     */
    public void switchRecord(int newChapterId, int newPageStyle){
        if(!isEnabled()){
            return;
        }
        // Ends the running record for this chapter and page style, which stores it, then starts a
        // fresh one for the same pair; if none was running only the start happens.
        endAndRestart(newChapterId, newPageStyle, false);

    }

    private void endAndRestart(int chapterId, int pageStyle, boolean force) {
        endRecordInternal(chapterId, pageStyle, force);
        // Runs whether or not a record was ended, so a record for the pair is running afterwards.
        startRecord(chapterId, pageStyle);
    }

    private boolean isEnabled() {
        return mode == 1;
    }

    private boolean isValidPage(PageItem pageItem){
        if(pageItem == null){
            return false;
        }
        // Pages of type 5 or -1, or with a non-positive chapter id or page style, are never timed
        // or keyed.
        if (pageItem.pageType == 5 || pageItem.pageType == -1
                || pageItem.getChapterId() <=0 || pageItem.getPageStyle() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 处理页面结束的记录
     *
     * @param pageend 结束的页
     */
    public void onPageEnd(PageItem pageend) {
        if(!isEnabled()){
            return;
        }
        if (!isValidPage(pageend)) {
            return;
        }
        try {
            long endTime;
            synchronized (LOCK){
                String key = buildPageKey(pageend);
                if (StringUtils.isEmpty(key)) {
                    return;
                }
                // 从 pendingRecords 移除
                ChapterLoader end = pendingRecords.remove(key);
                if (end == null) {
                    return;
                }
                endTime = currentTime();
                end.setEndTime(endTime);

                // An invalid page timer is dropped without adding any time.
                if (!end.isValid()) {
                    pendingRecords.remove(key);
                    return;
                }
                // 标记end
                end.markEnd();

                String startKey = buildKey(pageend.getChapterId(), pageend.getPageStyle());
                ChapterLoader start = startRecords.get(startKey);
                if(start == null){
                    return;
                }
                // 累加到对应的章节记录
                long duration = end.getEndTime() - end.getStartTime();
                start.addDuration(duration);

                ChapterLoader chapterLoader = cumulativeRecords.get(pageend.getChapterId());
                // When the cumulative record is the same object as the running chapter record it
                // already got the time above; the identity check keeps it from being counted
                // twice.
                if (chapterLoader != null && chapterLoader != start) {
                    chapterLoader.addDuration(duration);
                }
                if (isDebug()) {
                    LogUtil.verbose("BenefitRecorderHelper", "recordEndTimeFromPage -> key:" + key + " >> " + end.toString()
                            + " >> " + "currentRecordDuration : " + start.getDuration() + " cumduration : " + (chapterLoader == null ? null : chapterLoader.getDuration()));
                }
                boolean isFlush = false;
                // Listeners hear about the page only when the chapter has a cumulative record;
                // every listener is called, and any one returning true sets the flag.
                if(listeners != null && chapterLoader != null) {
                    for (RecordListener l : listeners) {
                        if (l.onPageRecorded(pageend.getChapterId(), pageend.getPageStyle(), start.getDuration(), chapterLoader.getDuration(), duration)) {
                            isFlush = true;
                        }
                    }
                }
                if(isFlush){
                    // Still under LOCK: the chapter record is ended with force set, so it is
                    // stored and uploaded regardless of the threshold, and a new one starts.
                    endAndRestart(pageend.getChapterId(), pageend.getPageStyle(), isFlush);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveAndFlushIfNeeded(int chapterId, int pageStyle, boolean force, ChapterLoader record, long duration) {
        int count = 0;
        // Start, end and duration are stored as a new cache entry with status 0.
        int insertId = recordCache.insert(chapterId, pageStyle, record.getStartTime(), record.getEndTime(), record.getDuration());
        // Ids start at 1, so this holds for every insert until the int counter wraps; otherwise
        // count stays 0 and the threshold cannot trigger.
        if (insertId > 0) {
            count = recordCache.count();
        }

        // Example: with threshold 5, the fifth stored record makes count 5 and sets needPost.
        boolean needPost = count >= threshold;

        // Any of three triggers uploads: threshold reached, a forced end, or a single record
        // longer than 300,000 ms even below the threshold.
        if (needPost || force || record.getDuration() > 300000 /*5分钟*/) {
            flushRecords(chapterId, duration);
        }
    }

    /**
     * 开始阅读记录，根据章节ID和页样式标识记录开始时间
     * 如果已有相同标识的记录开始，则不重复记录
     *
     * @param pageStart 开始的页
     */
    public void recordStartTimeFromPage(PageItem pageStart){
        if(!isEnabled()){
            return;
        }

        if (!isValidPage(pageStart) ) {
            return;
        }

        try {
            long startTime;
            synchronized (LOCK){

                // Page timing waits for order data for the chapter; when it is missing,
                // isOrderReady requests it and the start is retried on the main thread once the
                // response arrives.
                if (!isOrderReady(pageStart)) {
                    return;
                }

                String key = buildPageKey(pageStart);
                if (StringUtils.isEmpty(key)) {
                    return;
                }
                // 避免重复记录同一页
                if (pendingRecords.containsKey(key)) {
                    return;
                }

                startTime = currentTime();
                ChapterLoader record = new ChapterLoader();
                record.setStartTime(startTime);
                pendingRecords.put(key, record);

                if (isDebug()) {
                    LogUtil.verbose("BenefitRecorderHelper", "recordStartTimeFromPage -> key:" + key + " >> " + record.toString());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    private boolean isOrderReady(PageItem pageStart) {
        if (!isValidPage(pageStart)) {
            return false;
        }
        if(!DeviceUtils.isReadTimeOrderAvailable()){
            return false;
        }

        // Same monitor as the response callback's put, so the check and the request do not
        // interleave with storing; get also marks this chapter's data as recently used among the
        // ten held.
        synchronized (startResponses){
            ReadTimeStartRespBean.DataBean data = startResponses.get(String.valueOf(pageStart.getChapterId()));
            if(data != null){
                return true;
            }
            // Requested only when no data is held; the throttle inside postReadTimeStart limits
            // repeats while pages keep being entered.
            postReadTimeStart(pageStart.getChapterId());
            return false;
        }
    }

    private String buildPageKey(PageItem pageend) {
        if (!isValidPage(pageend)) {
            return null;
        }
        // Example: chapter 12, page style 2, page count 7 gives 12_2_7.
        return pageend.getChapterId() + "_" + pageend.getPageStyle() + "_" + pageend.pageCount;
    }

    private String buildKey(int chapterId, int pageStyle){
        return chapterId + "_" + pageStyle;
    }

    /**
     * 结束阅读记录并根据累计时间决定是否发送数据
     *
     * @param endChapterId 结束记录的章节ID
     * @param endPageStyle 结束记录的章节的页样式
     */
    public void endRecord(int endChapterId, int endPageStyle){
        if(!isEnabled()){
            return;
        }
        endRecordInternal(endChapterId, endPageStyle, false);
    }

    /**
     * 内部方法：结束阅读记录并处理数据
     *
     * @param endChapterId 结束章节的ID
     * @param endPageStyle 结束章节的页码样式
     * @param force        是否强制上报
     */
    public void endRecordInternal(int endChapterId, int endPageStyle, boolean force) {
        if(!isEnabled()){
            return;
        }
        try {
            ChapterLoader record;
            long cumulativeDuration;
            long endTime;
            synchronized (LOCK){
                String key = buildKey(endChapterId, endPageStyle);
                if(!startRecords.containsKey(key)){
                    return;
                }
                endTime = currentTime();
                // 移除并获取当前记录，避免多个线程同时处理
                record = startRecords.remove(key);
                if (record == null) {
                    return;
                }
                record.setEndTime(endTime);
                // An invalid record or one without a positive duration is dropped: no listener
                // call and nothing stored.
                if (!record.isValid() || record.getDuration() <= 0) {
                    return;
                }

                // 获取阅读时长和累计时长
                record.getDuration();
                // Read under LOCK so it reflects the cumulative record as of this end.
                cumulativeDuration = getCumulativeDuration(endChapterId);
                if(isDebug()){
                    LogUtil.verbose("BenefitRecorderHelper", "endRecord -> key: " + key + " >> " + record.toString());
                }
            }

            // Listener calls and storing happen outside LOCK.
            if(listeners != null){
                for(RecordListener l : listeners){
                    if(l != null){
                        l.onRecordEnd(endChapterId, endPageStyle, record.getDuration());
                    }
                }
            }
            // force is true only when endAndRestart comes from a listener's request in onPageEnd;
            // endRecord and switchRecord pass false.
            saveAndFlushIfNeeded(endChapterId, endPageStyle, force, record, cumulativeDuration);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 同步上报缓存的阅读记录到服务器。
     */
    @WorkerThread
    private void postRecords(int bookId, long cumulativeDuration) {
        // The parameter shadows the field and selects the order data by chapter key; removing it
        // means each order serves one upload and the next needs a fresh start response.
        ReadTimeStartRespBean.DataBean data = startResponses.remove(String.valueOf(bookId));
        if(data == null){
            LogUtil.d("BenefitRecorderHelper", "没有 orderid");
            return;
        }

        // Keeps two flushes of this recorder from picking and marking the same pending records.
        synchronized (timerLock) {
            List<ReadTimeRecordModel> records = recordCache.getPendingRecords();
            if(records == null || records.size() <= 0){
                if(isDebug()){
                    LogUtil.verbose("BenefitRecorderHelper", "postTimerDataListSync() => "
                            +(records == null ? null : records.size()));
                }

                return;
            }

            List<String> pendingIds = new ArrayList<>();
            JSONObject itemsObject = new JSONObject();
            JSONArray itemsArr = new JSONArray();

            long sumDuration = 0;
            for(ReadTimeRecordModel model : records) {
                // Records starting more than 3,000 ms before the order was created are skipped and
                // stay pending; created 20,000 and start 16,500 gives 3,500 and is skipped, start
                // 18,000 gives 2,000 and is sent.
                if( (data.getCreated_time() - model.getStart_time()) > 3000){
                    LogUtil.d("BenefitRecorderHelper", "时间校验不对 >> " + (data.getCreated_time() - model.getStart_time()));
                    continue;
                }
                JSONObject itemObj = new JSONObject();
                try {
                    itemObj.put("id", model.getId());
                    itemObj.put("book_id", model.getBook_id());
                    itemObj.put("duration", model.getDuration());
                    itemObj.put("start_time", model.getStart_time());
                    itemObj.put("end_time", model.getEnd_time());
                    itemObj.put("chapter_id", model.getChapter_id());
                    if(isDebug()){
                        LogUtil.verbose("BenefitRecorderHelper", "postTimerDataListSync() =>  orderModel: " + "[" + data.toString() + "] " + itemObj.toString());
                    }
                    // 累加
                    itemsArr.put(itemObj);
                    pendingIds.add(String.valueOf(model.getId()));
                    sumDuration+= model.getDuration();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(isDebug()){
                LogUtil.verbose("BenefitRecorderHelper", "sum doration = " + sumDuration + " ： finalMapDuration = " );
            }

            // Status 1 takes the batch out of getPendingRecords while the request is in flight.
            recordCache.updateStatus(pendingIds, 1);

            if(itemsArr.length() <= 0 || pendingIds.size() <= 0){
                return;
            }


            try {
                // The payload carries the recorder's own book id, not the parameter.
                itemsObject.put("book_id", this.bookId);
                itemsObject.put("items", itemsArr);
                itemsObject.put("timestamp", currentTime());
                itemsObject.put("order_id", data.getOrder_id());
            } catch (Exception e){
                e.printStackTrace();
            }

            // Blocking network call, which is why this runs on a worker thread.
            ReadTimeReportRespBean postBookRespBean = BookService.getInstance().postReadTimeEnd(itemsObject);
            if(isDebug()){
                LogUtil.verbose("BenefitRecorderHelper", "postTimerDataListSync() -> respBean = " + postBookRespBean.getCode());
            }

            if (postBookRespBean.getCode() == 0) {
                failCount.set(0);

                // Success without data reaches listeners as code -1, but this branch is already
                // taken, so the records are still removed below.
                if (postBookRespBean.getCode() == 0 && !postBookRespBean.hasData()) {
                    postBookRespBean.setCode(-1);
                }


                if(listeners != null && listeners.size() > 0){
                    // Posted to the main thread; the same response object goes to every listener.
                    WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(listeners != null && listeners.size() > 0){
                                for(RecordListener l : listeners){
                                    l.onReportResult(ReadTimeRecorder.this.bookId, postBookRespBean);
                                }
                            }
                        }
                    });
                }

                int deleteCount = recordCache.removeByIds(pendingIds);
                if(isDebug()){
                    LogUtil.verbose("BenefitRecorderHelper", "deleteCount = " + deleteCount);
                }
                return;
            }

            // Any other code sets the batch back to status 0 so the next flush retries it.
            recordCache.updateStatus(pendingIds, 0);
            // After three failed uploads in a row the batch is dropped and the count starts over;
            // a success resets it at any point.
            if (failCount.incrementAndGet() >= 3) {
                LogUtil.d("BenefitRecorderHelper", "上报失败次数超限，清除数据: " + pendingIds);
                recordCache.removeByIds(pendingIds);
                failCount.set(0);
            }
        }
    }

    public void setBookEngine(BookPageLoader bookEngine){
        this.bookEngine = bookEngine;
    }

    public void startRecord(int startChapterId, int startPageStyle){
        if(!isEnabled()){
            return;
        }
        try {
            // 构建记录的键值，由章节ID和页样式组成
            long startTime;
            synchronized (LOCK){
                String key = buildKey(startChapterId, startPageStyle);
                // 如果已经存在相同键值的记录，则直接返回，避免重复记录
                if (startRecords.containsKey(key)) {
                    return;
                }
                // 创建新的记录，并将其存储在映射表中
                ChapterLoader record = new ChapterLoader();
                startTime = currentTime();
                record.setStartTime(startTime);
                startRecords.put(key, record);

                // The first record started for a chapter becomes its cumulative record and stays
                // so.
                if (cumulativeRecords.get(startChapterId) == null) {
                    cumulativeRecords.put(startChapterId, record);
                }
                // 如果调试模式开启，则记录开始时间的日志
                if (isDebug()) {
                    LogUtil.verbose("BenefitRecorderHelper", "startRecord -> key: " + key + " >> " + record.toString());
                }
            }
            // Reached only when a new record was created, and outside LOCK.
            if(listeners != null){
                for(RecordListener l : listeners){
                    if(l != null){
                        l.onRecordStart(startChapterId, startPageStyle);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDebug() {
        // Always false, so every verbose log branch here is skipped.
        return false;
    }

   public void postReadTimeStart(int chapterId){
       LogUtil.d("BenefitRecorderHelper", "postReadTimeStart -> " + chapterId);
       // When the throttle reports too frequent nothing is requested; otherwise the finally block
       // releases it after the background call, on early returns and exceptions alike.
       if(RequestThrottle.isTooFrequent("postReadTimeStart")){
           LogUtil.d("BenefitRecorderHelper", "postReadTimeStart 太频繁");
           return;
       }
       runOnBackground(new Runnable(){
           @Override
           public void run() {
               try {
                   ReadTimeStartRespBean bean = BookService.getInstance().postReadTimeStart(chapterId, currentTime());
                   // A success code without data is treated as a failure.
                   if (bean.getCode() == 0 && !bean.hasData()) {
                       bean.setCode(-1);
                   }

                   if(bean.getCode() != 0){
                       return;
                   }

                   // Only data with an order id is stored; otherwise the chapter stays without
                   // order data and the next page entry requests it again.
                   if(bean.getData().hasOrderId()) {
                       synchronized (startResponses) {
                           startResponses.put(String.valueOf(chapterId), bean.getData());
                           // On the main thread, timing starts for whichever page is current now,
                           // which may differ from the page that caused the request.
                           WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                               @Override
                               public void run() {
                                   if(bookEngine == null || bookEngine.getCurrentPage() == null){
                                       LogUtil.d("BenefitRecorderHelper", "postReadTimeStart order -> " + bean.getData() + " book = " + bookEngine);
                                       return;
                                   }
                                   PageItem page = bookEngine.getCurrentPage();
                                   recordStartTimeFromPage(page);
                                   LogUtil.d("BenefitRecorderHelper", "postReadTimeStart order -> " + bean.getData() + " currentPage = " + page.pageCount);
                               }
                           });
                       }
                       return;
                   }
               }finally {
                   RequestThrottle.release("postReadTimeStart");
               }
           }});
   }

    public void flushRecords(int bookId, long finalMapDuration) {
        if (!isEnabled()) {
            return;
        }
        // Skipped only when the login state is 0 and there is no network; the records stay cached
        // for a later flush.
        if(UserManager.getLoginState() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())){
            return;
        }
        // postRecords blocks on the network, so it runs off the calling thread.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // 上报缓存的阅读记录
                postRecords(bookId, finalMapDuration);
            }
        });
    }

    /**
     * bookId is required; mode defaults to 0, which leaves the built recorder disabled.
     */
    public static class Builder{

        private int threshold;
        private final int bookId;
        private int mode;

        // 构造函数，接受bookId参数
        public Builder(int bookId) {
            this.bookId = bookId;
        }

        public ReadTimeRecorder build() {
            // A threshold left at 0, negative, or 50 and above becomes 20; 1 to 49 is kept.
            if(threshold <= 0 || threshold >= 50){
                threshold = 20;
            }
            return new ReadTimeRecorder(this);
        }

        public Builder setMode(int mode){
            this.mode = mode;
            return this;
        }

        public Builder setThreshold(int threshold){
            this.threshold = threshold;
            return this;
        }
    }
}
