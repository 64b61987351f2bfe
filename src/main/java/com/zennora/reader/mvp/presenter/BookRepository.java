/*
 * Runs the app's book-related server requests and local database work, and reports most results by
 * posting events on a background thread instead of returning them. Most public methods hand a
 * BookService call to runOnBackground, turn a success code that has no data into -1, attach a tag
 * so subscribers can match the reply, and post the response; the @WorkerThread methods that do not
 * schedule their own work read or return results directly. Paid chapter purchases mark chapter ids
 * as pending in ChapterIdCache before the request, then unmark them on success or on any failure
 * code other than -3. On success they also update local chapter rows, the saved account and
 * BookSubscribeManager. The class keeps shared in-memory state: subscribe-charge options under
 * chargeLock, gift lists under giftLock or the interned "gift_list.json" string, and a one-entry
 * reward record cache. Book detail responses are turned into detail, read-status and bookshelf
 * rows.
 */
package com.zennora.reader.mvp.presenter;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.LruCache;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BookChapterIdList;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.bookdetail.cache.BookDetailCache;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.data.BookChapterDao;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookConfigModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.engine.config.ReadConfigManager;
import com.zennora.reader.engine.exceptions.RequestBookDetailException;
import com.zennora.reader.event.BaseEvent;
import com.zennora.reader.event.BookHistoryDeleteEvent;
import com.zennora.reader.event.BookHistoryListEvent;
import com.zennora.reader.event.BookHistoryStatusChangEven;
import com.zennora.reader.event.BookmarkLoadEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.ChapterCountResult;
import com.zennora.reader.event.ChapterLikeCountEvent;
import com.zennora.reader.event.ChapterLikeEvent;
import com.zennora.reader.event.CoverCommentEvent;
import com.zennora.reader.event.FixBookShelfEvent;
import com.zennora.reader.event.RedPacketNeedQueryEvent;
import com.zennora.reader.event.SwitchBubbleConfSuccess;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.AudioBookFreeTimeBean;
import com.zennora.reader.mvp.model.BookHistoryBean;
import com.zennora.reader.mvp.model.BookHistoryStatusBean;
import com.zennora.reader.mvp.model.BookMarkBean;
import com.zennora.reader.mvp.model.GiftBean;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.ReqBean.BookMarkReqBean;
import com.zennora.reader.mvp.model.ReqBean.BuyBookReqBean;
import com.zennora.reader.mvp.model.RequestBookDetailExtParams;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryRespBean;
import com.zennora.reader.mvp.model.RespBean.BookHistoryStatusRespBean;
import com.zennora.reader.mvp.model.RespBean.BookMarkRespBean;
import com.zennora.reader.mvp.model.RespBean.BookSyncRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterTextAdInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeOptionsBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.LikeChaptersRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.ReadConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.ReportBookAdRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardGiftListV2RespBean;
import com.zennora.reader.mvp.model.RespBean.RewardRecordRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.VipBookListRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.network.Downloader;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.ChapterIdCache;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.RewardReportUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理类，处理书籍相关的网络请求等。
 */
public class BookRepository extends BasePresenter {
    /**
     * Set to true by getCachedSubscribeCharge when it serves cached options to an init request.
     * refreshSubscribeCharge re-requests only while it is true. It is cleared when an init request
     * succeeds or by clearSubscribeCache. Every read and write happens under chargeLock.
     */
    private boolean chargeRefreshPending;
    /**
     * Lazily created by getInstance and shared by every caller, including the background runnables
     * that call back into it.
     */
    private static BookRepository instance;

    /**
     * SimpleDateFormat keeps mutable state, so currentTimeString locks on this shared instance
     * before formatting.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static cache keyed by book id with a maximum size of 1, so it only holds the reward records
     * of the most recently fetched book. Fetching another book evicts the previous entry, and
     * loadRewardRecord then finds nothing for the older id.
     */
    private static final LruCache<Integer, List<RewardRecordRespBean.RewardRecordBean>> rewardRecordCache = new LruCache<>(1);

    /**
     * Written by both reward-gift-list V2 fetchers under giftLock. Once it is non-null,
     * fetchRewardGiftListV2Async serves it without a network call.
     */
    private RewardGiftListV2RespBean.DataBean rewardGiftListV2;
    /**
     * Only compared against a style in resetChargeIfStyleMismatch and reset in
     * clearSubscribeCache. Guarded by chargeLock.
     */
    private SubscribeChargeRespBean.DataBean subscribeChargeFallback = null;
    /**
     * Holds the data of the last successful init charge-option request. getCachedSubscribeCharge
     * returns it only when both its charge items and its pay ways are non-empty.
     */
    private SubscribeChargeRespBean.DataBean subscribeChargeData = null;
    /**
     * Zero-length arrays used purely as monitors: chargeLock guards the three subscribe-charge
     * fields, and giftLock guards rewardGiftListV2.
     */
    private final byte[] chargeLock = new byte[0];
    private final byte[] giftLock = new byte[0];

    /**
     * Filled by refreshGiftList from the network, or from the cache file when the network fails.
     * requestGiftList reads it. Both use the same interned string lock.
     */
    private List<GiftBean> giftList;

    /**
     * Double-checked creation: the outer null test avoids taking the class lock once the instance
     * exists, and the inner test stops two threads that both saw null from each creating an
     * instance.
     */
    public static BookRepository getInstance() {
        if (instance == null) {
            synchronized (BookRepository.class) {
                if (instance == null) {
                    instance = new BookRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Reports which retry was made for a book-detail request, with the final code and message.
     * Every exception is swallowed, so a failure to build or send the stat can never abort the
     * detail request that calls it.
     */
    @WorkerThread
    private void reportRetry(int bookId, int chapterId, int code, int type, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("book_id", bookId);
            json.put("chapter_id", chapterId);
            json.put("retry_type", type);
            json.put("code", code);
            json.put("message", msg);
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010404", -1, null, System.currentTimeMillis(), json);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the book id and shelf status of each non-null history entry, then writes every status
     * the server returns into the bookshelf table. Returns true if at least one returned item was
     * applied. It returns false on a nonzero code, on a response without data, or on an empty or
     * null item list. syncBookHistoryStatuses calls it with batches of history rows.
     */
    @WorkerThread
    private boolean syncBookHistoryStatus(List<BookHistoryModel> list) {
        List<BookHistoryStatusBean> statusBeanList = new ArrayList<>();
        for (BookHistoryModel historyModel : list) {
            if (historyModel == null) {
                continue;
            }
            BookHistoryStatusBean historyStatusBean = new BookHistoryStatusBean();
            historyStatusBean.setBook_id(historyModel.book_id);
            historyStatusBean.setBook_shelf_status(historyModel.read_book_shelf_status);
            statusBeanList.add(historyStatusBean);
        }

        BaseRespBean<BookHistoryStatusRespBean.DataBean> respBean = BookService.getInstance().getBookHistoryStatus(statusBeanList);
        boolean updated = false;
        // Success with data is required. Otherwise nothing is written and the method reports no
        // update.
        if (respBean.getCode() == 0 && respBean.hasData()) {
            List<BookHistoryStatusBean> beanList = respBean.getData().getItems();
            if (beanList != null && !beanList.isEmpty()) {
                for (BookHistoryStatusBean bean : beanList) {
                    if (bean == null) {
                        continue;
                    }
                    BookShelfDao.getInstance().updateShelfStatus(bean.getBook_id(), bean.getBook_shelf_status());

                    // The flag only ever moves from false to true, so after the loop it means
                    // "some status was written", not a count.
                    if (!updated) {
                        updated = true;
                    }
                }
            }
        }

        return updated;
    }

    /**
     * These three codes count as transient. getBookDetailSync repeats the request once for them
     * when the retry switch is 1. Any other code, including 0, is kept as is.
     */
    private boolean isRetryableCode(int code) {
        return code == -3 || code == -5 || code == -2;
    }

    /**
     * Invalidates PickupPresenter's entry for the book before writing, so that copy is dropped
     * before the row changes. Returns true when the DAO's save result is positive.
     */
    private boolean saveReadStatus(int bookId, BookReadStatusModel bookReadStatusModel) {
        PickupPresenter.getInstance().invalidateReadStatus(bookId);
        return BookShelfDao.getInstance().saveReadStatus(bookReadStatusModel) > 0L;
    }

    /**
     * Copies the purchase, type and audio fields from a freshly saved detail into the bookshelf
     * row. It derives the last-update chapter fields and the new_update flag, saves the row, and
     * posts FixBookShelfEvent so shelf views can refresh. It does nothing if either model is null.
     * getBookDetailSync calls it only when a mirrored field differs.
     */
    private void updateShelfFromDetail(BookDetailModel bookDetailModel, BookShelfModel bookShelfModel) {
        if (bookDetailModel == null || bookShelfModel == null) {
            return;
        }

        bookShelfModel.disable_dl = bookDetailModel.disable_dl;
        bookShelfModel.mark = bookDetailModel.mark;
        bookShelfModel.book_type = bookDetailModel.book_type;
        bookShelfModel.has_buy = bookDetailModel.has_buy;
        bookShelfModel.price = bookDetailModel.price;
        bookShelfModel.in_app = bookDetailModel.in_app;
        bookShelfModel.buy_type = bookDetailModel.buy_type;
        bookShelfModel.cate1_id = bookDetailModel.cate1_id;
        bookShelfModel.is_audio_book = bookDetailModel.getIs_audio_book();
        bookShelfModel.audio_flag = bookDetailModel.getAudio_flag();
        bookShelfModel.audio_book_id = bookDetailModel.getAudio_book_id();
        // Defaults used when the detail carries no last-update chapter JSON or it fails to parse.
        // The shelf then shows an empty name and text and a chapter id of 0.
        String lastUpdateChapterName = "";
        int lastUpdateChapterId = 0;
        String lastUpdateChapterContent = "";

        if (!TextUtils.isEmpty(bookDetailModel.last_update_chapter)) {
            // The last-update chapter is stored as JSON in the detail. Its time also overwrites
            // the detail's last_update_time, so when a chapter is present, the timestamp compared
            // below comes from the chapter rather than the book.
            BookChapterModel lastUpdateChapterModel = new JsonConverter().fromJson(bookDetailModel.last_update_chapter, BookChapterModel.class);
            if (lastUpdateChapterModel != null) {
                lastUpdateChapterName = lastUpdateChapterModel.name;
                lastUpdateChapterId = lastUpdateChapterModel.id;
                lastUpdateChapterContent = lastUpdateChapterModel.text;
                bookDetailModel.last_update_time = lastUpdateChapterModel.time;
            }
        }

        // The server can send the literal text "null", which is normalised to empty so it is never
        // shown as a chapter name.
        if (TextUtils.isEmpty(lastUpdateChapterName) || "null".equals(lastUpdateChapterName)) {
            lastUpdateChapterName = "";
        }

        if (StringUtils.isBlank(lastUpdateChapterContent)) {
            lastUpdateChapterContent = "";
        }

        String lastUpdateTime = bookDetailModel.last_update_time;

        // Same "null" normalisation for the time. An empty time leaves the server timestamp at 0
        // below.
        if (TextUtils.isEmpty(lastUpdateTime) || "null".equals(lastUpdateTime)) {
            lastUpdateTime = "";
        }

        long serverLastUpdateTimestamp = 0;

        try {
            // Empty and "0" times are not parsed. The result is converted from milliseconds to
            // seconds to match last_read_time. The shared StringUtils.timeFormat is locked while
            // parsing because other threads use the same instance.
            if (!TextUtils.isEmpty(lastUpdateTime) && !"0".equals(lastUpdateTime)) {
                synchronized (StringUtils.timeFormat) {
                    serverLastUpdateTimestamp = StringUtils.timeFormat.parse(lastUpdateTime).getTime() / 1000;
                }
            }

            // The book counts as newly updated when the user last read it before the server's
            // update. For example, last_read_time 1000 and a server timestamp of 1500 give
            // new_update 1. With a server timestamp of 0, the flag is 0 for any non-negative read
            // time.
            if (bookShelfModel.last_read_time < serverLastUpdateTimestamp) {
                bookShelfModel.new_update = 1;
            } else {
                bookShelfModel.new_update = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bookShelfModel.last_update_chapter_name = lastUpdateChapterName;
        bookShelfModel.last_update_chapter_id = lastUpdateChapterId;
        bookShelfModel.last_update_chapter_time = lastUpdateTime;
        bookShelfModel.last_update_chapter_text = lastUpdateChapterContent;
        bookShelfModel.setFinish(bookDetailModel.finish);

        // The row is saved before the event is posted, so subscribers that reload the shelf see
        // the stored values.
        BookShelfDao.getInstance().save(bookShelfModel);

        BaseEvent<BookShelfModel> baseEvent = new FixBookShelfEvent();
        baseEvent.setData(bookShelfModel);
        postEvent(baseEvent);
    }

    /**
     * Schedules the charge-option request and always posts the response. Only init requests update
     * the cached options. The payment capability mask sent to the server is built from what the
     * device can open: bit 1 and bit 4 for two installed packages, and bit 2 for a URL scheme that
     * can be opened. For example, all three present gives 7, and only the scheme gives 2.
     */
    private void requestSubscribeCharge(final String tag, final int styleType, final boolean isInit) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int payMask = 0;
                if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    payMask |= 1;
                }

                if (ClickUtils.canOpenScheme(WKRApplication.getInstance(), "alipays://platformapi/startApp")) {
                    payMask |= 2;
                }

                if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.snda.wifilocating")) {
                    payMask |= 4;
                }

                String userIdentify = ReaderConfig2.getInstance().getUserIdentifier();
                // The user identifier and the pay mask let the server tailor the options.
                // styleType is passed through unchanged.
                BaseRespBean<SubscribeChargeRespBean.DataBean> respBean = BookService.getInstance().getSubscribeChargeOptionV2(userIdentify, payMask, styleType);

                // The tag lets the caller of getCachedSubscribeCharge recognise its reply.
                // customData 1 marks the response as coming from this path.
                respBean.setTag(tag);
                respBean.setCustomData(1);

                // A success code without data is treated as failure, so subscribers never receive
                // code 0 with null data.
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                if (respBean.getCode() == 0) {
                    synchronized (chargeLock) {
                        // Only an init request replaces the cache and clears the pending-refresh
                        // flag. Non-init requests just post their result.
                        if (isInit) {
                            chargeRefreshPending = false;
                            subscribeChargeData = respBean.getData();
                        }
                    }
                }
                // The response is posted on success and failure alike, so every caller that
                // received null from getCachedSubscribeCharge gets an answer.
                postEvent(respBean);
            }
        });
    }

    /**
     * With online false, it only posts a synthetic success built from the one-entry cache, and
     * posts nothing on a miss. With online true, it calls the server on the current thread, posts
     * the result, and caches the items after posting on success. requestGiftList uses the offline
     * mode and requestRewardRecords uses the online mode.
     */
    private void loadRewardRecord(boolean online, int bookId) {
        if (!online) {
            List<RewardRecordRespBean.RewardRecordBean> rewardRecordBeans = rewardRecordCache.get(bookId);
            if (rewardRecordBeans != null) {
                BaseRespBean<RewardRecordRespBean.DataBean> rewardRecordResp = new RewardRecordRespBean();
                rewardRecordResp.setCode(0);

                RewardRecordRespBean.DataBean data = new RewardRecordRespBean.DataBean();
                data.setItems(rewardRecordBeans);

                rewardRecordResp.setData(data);
                postEvent(rewardRecordResp);
            }

            return;
        }

        BaseRespBean<RewardRecordRespBean.DataBean> rewardRecord = BookService.getInstance().getRewardRecord(bookId);
        // After this normalisation, code 0 guarantees getData() is non-null, which the cache write
        // below relies on.
        if (rewardRecord.getCode() == 0 && !rewardRecord.hasData()) {
            rewardRecord.setCode(-1);
        }

        postEvent(rewardRecord);
        if (rewardRecord.getCode() == 0) {
            // Putting a different book id evicts the previous one because the cache size is 1.
            rewardRecordCache.put(bookId, rewardRecord.getData().getItems());
        }
    }

    /**
     * Formats the current device time as "yyyy-MM-dd HH:mm:ss" under the formatter's lock. It is
     * used for read-status times and bookmark creation and sync stamps.
     */
    private String currentTimeString() {
        Date now = new Date();
        synchronized (dateFormat) {
            return dateFormat.format(now);
        }
    }

    /**
     * Reports step 4 of the scenario-1 detail load with the final response code and elapsed
     * milliseconds. JSON errors are only printed.
     */
    private void reportReadStep(int bookId, int step, int code, long duration) {
        try {
            JSONObject json = new JSONObject();
            json.put("bookid", bookId);
            json.put("step", step);
            json.put("code", code);
            json.put("duration", duration);
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010529", 0, null, System.currentTimeMillis(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as reportReadStep but without a code. getBookDetailSync uses it for step 2
     * (request start, duration 0) and step 3 (time until a successful response).
     */
    private void reportReadDuration(int bookId, int step, long duration) {
        try {
            JSONObject json = new JSONObject();
            json.put("bookid", bookId);
            json.put("step", step);
            json.put("duration", duration);
            StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010529", 0, null, System.currentTimeMillis(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paid batch subscription of chapterCount chapters starting at chapterId. The ids come from
     * the local chapter table and are marked pending before the request, so that if the purchase
     * result is lost, fetchChapterSubscribeFaceValue can resubmit them later from ChapterIdCache.
     * On success it updates chapter rows, the daily spend, the saved balance and coupon, and
     * voucher and red-packet listeners, then hands the confirmed ids to BookSubscribeManager.
     */
    public void batchSubscribeChapters(final int bookId, final int chapterId, final int chapterCount, final int price, final int acType, final String tag,
                                final String fcode, final String welfareType, final String wid, final String cui, final String ac_id) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The range is read locally before the request. These are the ids marked and later
                // unmarked, which may differ from the ids the server confirms.
                List<Integer> subscribeChapterIdList = BookDetailDao.forBook(bookId).getChapterIdsRange(chapterId, chapterCount);
                ChapterIdCache.getInstance().markPending(bookId, subscribeChapterIdList);
                BaseRespBean respBean = BookService.getInstance().batchSubChapters(bookId, chapterId, chapterCount, ac_id, acType);

                // Charge statistics are sent only for these two tags, with a different source
                // value for each. The status comes from the response's error code, so failures are
                // reported too.
                if ("READ_COUPON_SUBSCRIBE".equals(tag) || "single_sub_charge_ac".equals(tag)) {
                    try {
                        JSONObject chargeObject = new JSONObject();
                        chargeObject.put("amount", price);
                        chargeObject.put("status", ErrorCodeUtil.getErrorCode(respBean));
                        if ("READ_COUPON_SUBSCRIBE".equals(tag)) {
                            chargeObject.put("source", "wkr2507802");
                        } else {
                            chargeObject.put("source", "wkr250501");
                        }
                        chargeObject.put("chaptercount", chapterCount);
                        chargeObject.put("sourceid", 5);
                        chargeObject.put("charge_source_id", 2);
                        chargeObject.put("chapter", chapterId);
                        StatReporter.getInstance().reportCustomEvent(fcode, welfareType, wid, "wkr2701059", bookId, null, System.currentTimeMillis(), chargeObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                respBean.setTag(tag);
                // Success requires data because the cast below reads balance, coupon and chapter
                // ids from it.
                if (respBean.getCode() == 0 && respBean.hasData()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("subscribetype", "pldy");
                        json.put("chapterid", chapterId);
                        json.put("chaptercount", chapterCount);
                        json.put("payamount", price);
                        json.put("fromitemcode", cui);
                        StatReporter.getInstance().reportCustomEvent(fcode, welfareType, wid, "wkr2701032", bookId, null, System.currentTimeMillis(), json);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Adds the price to the running total stored for today's date. For example, 30
                    // already spent plus a price of 20 stores 50. A new date starts from whatever
                    // getDailySpent returns for that key.
                    String date = DateUtils.getTodayDateString();
                    int totalAmount = PrefsHelper.getDailySpent(date);
                    PrefsHelper.setDailySpent(date, totalAmount + price);

                    ChapterBatchBuyRespBean.DataBean dataBean = (ChapterBatchBuyRespBean.DataBean) respBean.getData();
                    // Only the ids the server confirmed are marked subscribed, while the whole
                    // locally computed range is unmarked as pending.
                    BookDetailDao.forBook(bookId).setChapterSubscribed(dataBean.getChapter_ids(), 1);
                    ChapterIdCache.getInstance().unmarkPending(bookId, subscribeChapterIdList);

                    // The saved account JSON is rewritten with the balance and coupon from the
                    // purchase response, so later reads of the account see the new amounts.
                    User.UserAccount accountModel = UserManager.getUserAccount();
                    accountModel.balance = dataBean.getBalance();
                    accountModel.coupon = dataBean.getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(accountModel));

                    // The success response goes out before the voucher and red-packet events and
                    // before the confirmed ids are checked. When no ids come back, subscribers see
                    // this success first and then the same object reposted with code -1.
                    postEvent(respBean);
                    if (!TextUtils.isEmpty(dataBean.getUser_voucher_id())) {
                        postEvent(new VoucherChangeEvent(2, ((ChapterBatchBuyRespBean.DataBean) respBean.getData()).getUser_voucher_id()));
                    }

                    if (!TextUtils.isEmpty(dataBean.getRed_package_id())) {
                        // Red-packet queries go straight to the default EventBus, carrying the id
                        // from the response and the book id.
                        EventBus.getDefault().post(new RedPacketNeedQueryEvent(dataBean.getRed_package_id(), bookId));
                    }

                    List<Integer> chapterIds = dataBean.getChapter_ids();

                    // Non-empty confirmed ids are passed on with flag 1, and the method ends
                    // there.
                    if (chapterIds != null && chapterIds.size() > 0) {
                        BookSubscribeManager.getInstance().subscribeChapters(bookId, chapterIds, tag, 1);
                        return;
                    }

                    // An empty id list turns the already posted response into a failure and posts
                    // it again with the same tag.
                    respBean.setCode(-1);
                    respBean.setTag(tag);
                    postEvent(respBean);

                    return;
                }

                // Failure path: the response is posted as it is, with its tag already set.
                postEvent(respBean);

                // Code -3 leaves the chapters marked pending so fetchChapterSubscribeFaceValue can
                // retry them. Any other failure clears the mark.
                if (respBean.getCode() != -3) {
                    ChapterIdCache.getInstance().unmarkPending(bookId, subscribeChapterIdList);
                }
            }
        });
    }

    /**
     * Requests one page of a pickup list and posts it with the caller's tag. Success without data
     * becomes -1.
     */
    public void fetchPickupBookList(final String tag, final int pickupId, final int page, final int pageSize, final int style) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getPickupBookList(pickupId, page, pageSize, style);
                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }
                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Forwards every progress field to the server unchanged and posts whatever comes back, without
     * a tag or code normalisation.
     */
    public void uploadReadProgressAsync(final int bookId,
                                        final int chapterId,
                                        final int chapterOffset,
                                        final int percent,
                                        final String chapterName,
                                        final int lastReadTime,
                                        final int readFlag,
                                        final int seqId,
                                        final int version,
                                        final int weight,
                                        final int readDuration,
                                        final long readDurationInSeconds,
                                        final int pushFlag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance()
                        .uploadReadProgress(bookId, chapterId, chapterOffset, percent, chapterName, lastReadTime, readFlag, seqId, version, weight, readDuration, readDurationInSeconds, pushFlag);

                postEvent(respBean);
            }
        });
    }

    /**
     * Buys specific chapters (type 0) and posts the response with the caller's tag in every case.
     * The last sync time from ChapterDataManager is sent with the request. Pending marks follow
     * the same rule as batch subscription: cleared on success and on every failure except -3.
     */
    public void buyChapters(final int bookId, final List<Integer> chapters, final Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BuyBookReqBean buyBookReqBean = new BuyBookReqBean();
                buyBookReqBean.setBook_id(bookId);
                buyBookReqBean.setType(0);
                buyBookReqBean.setChapter_ids(chapters);

                long lastSyncTime = ChapterDataManager.getInstance().getLastSyncTime(bookId);
                buyBookReqBean.setLast_sync_time(lastSyncTime);
                ChapterIdCache.getInstance().markPending(bookId, chapters);
                // requestLimit(1) is applied to this purchase call only.
                BaseRespBean<BuyBookRespBean.DataBean> baseRespBean = BookService.getInstance().requestLimit(1).buyBookWithChapter(buyBookReqBean);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                // At this point code 0 means data is present, because of the normalisation just
                // above.
                if (baseRespBean.getCode() == 0) {
                    ChapterIdCache.getInstance().unmarkPending(bookId, chapters);
                    User.UserAccount accountModel = UserManager.getUserAccount();
                    accountModel.balance = baseRespBean.getData().getBalance();
                    accountModel.coupon = baseRespBean.getData().getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(accountModel));

                    // The bought ids are recorded in the book's chapter table through
                    // addChapterIds, which ignores an empty or null list.
                    BookRepository.getInstance().addChapterIds(bookId, chapters);
                    if (!TextUtils.isEmpty(baseRespBean.getData().getRed_package_id())) {
                        EventBus.getDefault().post(new RedPacketNeedQueryEvent(baseRespBean.getData().getRed_package_id(), bookId));
                    }
                } else {
                    if (baseRespBean.getCode() != -3) {
                        ChapterIdCache.getInstance().unmarkPending(bookId, chapters);
                    }
                }

                baseRespBean.setTag(tag);
                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Refreshes the gift list from the server. On failure it falls back to the cache file and
     * posts nothing. On success it posts the response, keeps the list in memory and rewrites the
     * cache file through a temporary file, so the old file is only removed once the new content is
     * fully written.
     */
    public void refreshGiftList() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // String literals are interned, so this block and the one in requestGiftList
                // lock the same object and never run at once.
                synchronized ("gift_list.json") {
                    BaseRespBean baseRespBean = BookService.getInstance().getRewardGiftList(ReaderConfigUtil.getGiftListStyle());

                    // Failure or an empty response leaves giftList as the file content, which is
                    // null when there is no file or it cannot be read.
                    if (baseRespBean.getCode() != 0 || !baseRespBean.hasData()) {
                        giftList = loadGiftListFromFile();
                        return;
                    }

                    postEvent(baseRespBean);
                    giftList = (List<GiftBean>) baseRespBean.getData();

                    File cacheFile = new File(WKRApplication.getInstance().getFilesDir()
                            .getAbsolutePath() + File.separator + "gift_list.json");

                    File tmpCacheFile = new File(WKRApplication.getInstance().getFilesDir()
                            .getAbsolutePath() + File.separator + "gift_list.json.tmp");

                    // A temp file left over from an earlier run is removed first, because
                    // createNewFile below returns false when the file already exists, and then
                    // nothing is written.
                    if (tmpCacheFile.exists()) {
                        try {
                            tmpCacheFile.delete();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    FileOutputStream outputStream = null;

                    try {
                        if (tmpCacheFile.createNewFile()) {
                            List<GiftBean> gifts = (List<GiftBean>) baseRespBean.getData();
                            JSONArray jsonArray = new JSONArray();

                            // Each gift is serialised with its own toJson, and
                            // loadGiftListFromFile reads the array back with the
                            // GiftBean(JSONObject) constructor.
                            for (GiftBean gift : gifts) {
                                jsonArray.put(gift.toJson());
                            }

                            outputStream = new FileOutputStream(tmpCacheFile);
                            byte[] contentBytes = jsonArray.toString().getBytes(Charset.forName("UTF-8"));
                            outputStream.write(contentBytes);
                            outputStream.flush();
                            // The stream is closed before the rename so all bytes are on disk.
                            // closeQuietly in finally covers the paths where an exception skipped
                            // this close.
                            outputStream.close();

                            // The old cache is deleted before the rename. If that delete fails,
                            // the rename is skipped and the previous file stays in place.
                            if (!cacheFile.exists() || cacheFile.delete()) {
                                tmpCacheFile.renameTo(cacheFile);
                            }

                            // After a successful rename the temp file no longer exists. This
                            // delete only cleans up when the rename was skipped or failed.
                            tmpCacheFile.delete();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        FileUtil2.closeQuietly(outputStream);
                    }
                }
            }
        });
    }

    /**
     * Reads the whole cache file and rebuilds the gift list. Returns null when the file is missing
     * or on any read or JSON error, so callers must handle null.
     */
    @Nullable
    private List<GiftBean> loadGiftListFromFile() {
        File cacheFile = new File(WKRApplication.getInstance().getFilesDir()
                .getAbsolutePath() + File.separator + "gift_list.json");

        if (!cacheFile.exists()) {
            return null;
        }

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(cacheFile);
            // available() is used as the file size, so the whole file is expected to fit in a
            // single read.
            byte[] buffer = new byte[inputStream.available()];
            int len = inputStream.read(buffer);

            // Only the len bytes actually read are decoded as UTF-8, matching the encoding used
            // when writing.
            String json = new String(buffer, 0, len, Charset.forName("UTF-8"));
            JSONArray jsonArray = new JSONArray(json);
            List<GiftBean> giftBeanList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                GiftBean giftBean = new GiftBean(object);
                giftBeanList.add(giftBean);
            }

            return giftBeanList;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            FileUtil2.closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * Fetches level recommendations for a book and feed type and posts the result without a tag.
     * Success without data becomes -1.
     */
    public void fetchLevelRecommendBook(final int bookId, final int feedType) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getLevelRecommendBook(bookId, feedType);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Warms rewardGiftListV2 without posting anything. Failures are ignored and leave the previous
     * value in place.
     */
    public void fetchRewardGiftListV2() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean rewardGiftList = BookService.getInstance().getRewardGiftListV2();

                if (rewardGiftList.getCode() == 0 && !rewardGiftList.hasData()) {
                    rewardGiftList.setCode(-1);
                }

                if (rewardGiftList.getCode() == 0) {
                    synchronized (giftLock) {
                        rewardGiftListV2 = (RewardGiftListV2RespBean.DataBean) rewardGiftList.getData();
                    }
                }
            }
        });
    }

    /**
     * First posts the locally stored like count and reward-guide flag straight away, then
     * refreshes the liked chapters from the server no more often than the configured frequency.
     * The cooldown compares server time with like_update_time. For example, with a frequency of
     * 600000, a last update at 1000000 and now at 1300000, the difference of 300000 is too small
     * and it returns.
     */
    public void refreshLikeChapters(final int bookId, final int chapterId, final int action) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int likeCount = BookDetailDao.forBook(bookId).getLikeCount();
                BookConfigModel configModel = BookShelfDao.getInstance().getBookConfig(bookId);
                // A missing config row reports a reward-guide flag of 0.
                postEvent(new ChapterLikeCountEvent(likeCount, configModel == null ? 0 : configModel.has_reward_guide));

                long nowTime = ServerTimeManager.getInstance().getServerTime();

                if (configModel == null) {
                    // A fresh config has like_update_time 0, so a book without a row passes the
                    // cooldown check as long as the server time is at least the frequency.
                    configModel = new BookConfigModel();
                }

                if (nowTime - configModel.like_update_time < ReaderConfigUtil.getLikeUpdateFrequencyMillis()) {
                    return;
                }

                if (configModel.book_id <= 0) {
                    configModel.book_id = bookId;
                }

                // The new time is set on the object before the request but saved only on success,
                // so a failed request does not start the cooldown.
                configModel.like_update_time = nowTime;

                BaseRespBean<LikeChaptersRespBean.DataBean> baseRespBean = BookService.getInstance().getLikeChapters(bookId);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                if (baseRespBean.getCode() == 0) {
                    BookShelfDao.getInstance().saveBookConfig(configModel);
                    // Only the ids the server returns are marked liked. Chapters already marked
                    // locally are not cleared here.
                    BookDetailDao.forBook(bookId).setChapterLiked(baseRespBean.getData().chapter_ids, 1);
                    // Action 0 posts a "liked" event when the server list contains the chapter.
                    // Action 1 posts an "unliked" event when the list lacks it or is null. Any
                    // other action, or a matching state, posts nothing.
                    if (action == 0 && baseRespBean.getData().chapter_ids != null && baseRespBean.getData().chapter_ids.contains(chapterId)) {
                        postEvent(new ChapterLikeEvent(chapterId, 1));
                    } else if (action == 1 && (baseRespBean.getData().chapter_ids == null || !baseRespBean.getData().chapter_ids.contains(chapterId))) {
                        postEvent(new ChapterLikeEvent(chapterId, 0));
                    }
                }
            }
        });
    }

    /**
     * Calls setAdBookSubscribe with posting on, using extra as the tag and fromType as the source
     * type.
     */
    public void subscribeAdBook(int bookId, int chapterId, int autoBuy, String extra, int fromType) {
        setAdBookSubscribe(bookId, chapterId, autoBuy, extra, fromType, true);
    }

    /**
     * Cancels any queued download of this book in the shared Downloader.
     */
    public void cancelDownload(int bookId) {
        Downloader.getInstance().cancel(bookId);
    }

    /**
     * Runs the same local query with arguments (0, 0) as getAllChapterList.
     */
    public List<BookChapterModel> getChapterList(int bookId) {
        return BookDetailDao.forBook(bookId).queryChapters(0, 0);
    }

    /**
     * Saves auto_buy locally first, but only when a real read-status row exists (book_id > 0),
     * then sends it to the server. The response carries the tag and sourceType as custom data, and
     * it is posted only when isSubscribe is true.
     */
    public void setAdBookSubscribe(final int bookId, final int chapterId, final int autoBuy, final String tag, final int sourceType, boolean isSubscribe) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);

                if (readStatusModel != null && readStatusModel.book_id > 0) {
                    readStatusModel.auto_buy = autoBuy;
                    BookShelfDao.getInstance().saveReadStatus(readStatusModel);
                }

                BaseRespBean baseRespBean = BookService.getInstance().setAdBookSubscribe(bookId, chapterId, autoBuy);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(tag);
                baseRespBean.setCustomData(sourceType);

                if (isSubscribe) {
                    postEvent(baseRespBean);
                }
            }
        });
    }

    /**
     * A positive chapterId checks that one chapter row exists and is downloaded. Otherwise the
     * whole book counts as downloaded when every chapter is either downloaded or is a VIP chapter
     * that has not been bought. For example, chapters {downloaded, unbought VIP, free but not
     * downloaded} give false because of the third. No chapters gives false.
     */
    @WorkerThread
    public boolean isChapterDownloaded(int bookId, int chapterId) {
        BookChapterDao chapterDao = BookDetailDao.forBook(bookId);
        if (chapterId > 0) {
            BookChapterModel chapterModel = chapterDao.getChapterById(chapterId);
            return chapterModel != null && chapterModel.id > 0 && chapterModel.downloaded > 0;
        } else {
            List<BookChapterModel> chapterModelList = chapterDao.getAllChapters();
            if (chapterModelList == null || chapterModelList.isEmpty()) {
                return false;
            }

            for (BookChapterModel chapterModel : chapterModelList) {
                if (chapterModel.downloaded > 0) {
                    continue;
                }

                if (chapterModel.vip > 0 && chapterModel.buy < 1) {
                    continue;
                }

                return false;
            }

            return true;
        }
    }

    /**
     * Same query as getChapterList. It returns every chapter row the DAO yields for (0, 0).
     */
    public List<BookChapterModel> getAllChapterList(int bookId) {
        return BookDetailDao.forBook(bookId).queryChapters(0, 0);
    }

    /**
     * Resends the ad-book subscription until it succeeds or the retry budget runs out. Each
     * failure schedules a new background run with one less retry, so retryCount 3 makes at most
     * three server calls. autoBuy -2 skips the local write, and the local row is only rewritten
     * when its value differs.
     */
    public void retrySetAdBookSubscribe(final int bookId, final int chapterId, final int autoBuy, final int retryCount) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (retryCount <= 0) {
                    return;
                }

                if (autoBuy != -2) {
                    BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);

                    if (readStatusModel != null && readStatusModel.book_id > 0 && readStatusModel.auto_buy != autoBuy) {
                        readStatusModel.auto_buy = autoBuy;
                        BookShelfDao.getInstance().saveReadStatus(readStatusModel);
                    }
                }

                BaseRespBean baseRespBean = BookService.getInstance().setAdBookSubscribe(bookId, chapterId, autoBuy);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                if (baseRespBean.getCode() != 0) {
                    retrySetAdBookSubscribe(bookId, chapterId, autoBuy, retryCount - 1);
                }
            }
        });
    }

    /**
     * Keeps the cached charge options only when each of the two entries is null or already has the
     * requested style. For example, cached data of style 1 with a request for style 2 clears
     * everything. clearSubscribeCache locks chargeLock again, which a thread already holding it
     * may do.
     */
    public void resetChargeIfStyleMismatch(int styleType) {
        synchronized (chargeLock) {
            if ((subscribeChargeData == null || subscribeChargeData.style == styleType)
                    && (subscribeChargeFallback == null || subscribeChargeFallback.style == styleType)) {
                return;
            }

            clearSubscribeCache();
        }
    }

    /**
     * Loads the locally stored detail and turns its str_tags JSON array into the tags list.
     * Returns null when there is no row. A malformed tag string is ignored and leaves tags
     * untouched.
     */
    @WorkerThread
    public BookDetailModel getBookDetailWithTags(int bookId) {
        BookDetailModel bookDetailModel = BookDetailDao.forBook(bookId).getBookDetail(bookId);
        if (bookDetailModel == null) {
            return null;
        }

        if (!TextUtils.isEmpty(bookDetailModel.str_tags)) {
            try {
                JSONArray jsonArray = new JSONArray(bookDetailModel.str_tags);
                List<String> tags = new ArrayList<>(jsonArray.length());

                for (int i = 0; i < jsonArray.length(); ++i) {
                    tags.add(jsonArray.getString(i));
                }

                bookDetailModel.tags = tags;
            } catch (Exception e) {

            }
        }

        return bookDetailModel;
    }

    /**
     * Calls setAutoBuy with the server call and posting turned on.
     */
    public void setAutoBuyDefault(int bookId, int autoBuy) {
        setAutoBuy(bookId, autoBuy, true);
    }

    /**
     * Re-requests the init charge options only after getCachedSubscribeCharge has served cached
     * data since the last successful init request. requestSubscribeCharge only schedules work, so
     * the lock is held just while scheduling.
     */
    public void refreshSubscribeCharge() {
        synchronized (chargeLock) {
            if (!chargeRefreshPending) {
                return;
            }

            requestSubscribeCharge(null, 0, true);
        }
    }

    /**
     * Posts every bookmark the DAO returns for the book in a BookmarkLoadEvent, without contacting
     * the server.
     */
    public void loadLocalBookmarks(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BookmarkModel> bookmarkModels = BookDetailDao.forBook(bookId).getAllBookmarks();
                BaseEvent<List<BookmarkModel>> baseEvent = new BookmarkLoadEvent();
                baseEvent.setData(bookmarkModels);
                postEvent(baseEvent);
            }
        });
    }

    /**
     * Writes auto_buy to the local read-status row when one exists. When isSubscribe is true, it
     * also sends it to the server and posts the response with its code forced to 0, so subscribers
     * see success whatever the server answered.
     */
    public void setAutoBuy(final int bookId, final int autoBuy, final boolean isSubscribe) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);
                if (readStatusModel != null && readStatusModel.book_id > 0) {
                    readStatusModel.auto_buy = autoBuy;
                    BookShelfDao.getInstance().saveReadStatus(readStatusModel);
                }

                if (isSubscribe) {
                    BaseRespBean baseRespBean = BookService.getInstance().setAutoBuy(bookId, autoBuy);
                    baseRespBean.setCode(0);
                    postEvent(baseRespBean);
                }
            }
        });
    }

    /**
     * Null means "sync all stored history". The sync runs with requestSync true, so a
     * BookHistoryDeleteEvent follows. syncBookHistory schedules its own background task, so this
     * runnable only gathers the list.
     */
    public void addViewHistories(final List<BookHistoryModel> historyModelList) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                syncBookHistory(historyModelList == null ? BookShelfDao.getInstance().getAllBookHistory() : historyModelList, true);
            }
        });
    }

    /**
     * Never returns null. A book without a stored row gets an unsaved placeholder marked as not
     * local.
     */
    public BookReadStatusModel getReadStatus(int bookId) {
        return getReadStatusOrDefault(bookId, false);
    }

    public void collectBookList(final int bookId, final String msg) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService.getInstance().setBookListDetailBookCollectionData(bookId, msg);
            }
        });
    }

    /**
     * Resets all three charge-cache fields together under chargeLock, so readers never see a
     * partly cleared cache.
     */
    public void clearSubscribeCache() {
        synchronized (chargeLock) {
            this.chargeRefreshPending = false;
            this.subscribeChargeData = null;
            this.subscribeChargeFallback = null;
        }
    }

    /**
     * Returns the stored row as it is when it has a real book id. Otherwise it returns a new,
     * unsaved placeholder whose is_local_book comes from loadLocal. The placeholder is not written
     * to the database.
     */
    public BookReadStatusModel getReadStatusOrDefault(int bookId, boolean loadLocal) {
        BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);
        if (readStatusModel == null || readStatusModel.book_id < 1) {
            readStatusModel = new BookReadStatusModel();
            readStatusModel.book_id = bookId;
            readStatusModel.is_local_book = loadLocal ? 1 : 0;
        }

        return readStatusModel;
    }

    /**
     * Sends the like for a book inside a book list and ignores the response.
     */
    public void likeBookInBookList(final int bookId, final String msg, final int likeCount) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService.getInstance().setBookListDetailBookLikeData(bookId, msg, likeCount);
            }
        });
    }

    /**
     * Passes the chapter id straight to the book's chapter DAO.
     */
    public void updateChapterStatus(int bookId, int chapterId) {
        BookDetailDao.forBook(bookId).updateChapterStatus(chapterId);
    }

    /**
     * Synchronous query on the book's chapter table, so it must not run on the main thread.
     */
    @WorkerThread
    public boolean hasLocalChapters(int bookId) {
        BookChapterDao chapterDao = BookDetailDao.forBook(bookId);
        return chapterDao.hasLocalChapters();
    }

    /**
     * Null or empty input is ignored, so buyChapters can pass any list it has.
     */
    public void addChapterIds(int bookId, List<Integer> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }

        BookDetailDao.forBook(bookId).insertChapterIds(chapters);
    }

    /**
     * Wraps a single history entry in a list and syncs it with requestSync true. Null input does
     * nothing.
     */
    public void syncHistoryItem(final BookHistoryModel historyModel) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (historyModel != null) {
                    List<BookHistoryModel> list = new ArrayList<>();
                    list.add(historyModel);
                    syncBookHistory(list, true);
                }
            }
        });
    }

    /**
     * Reads one page of local history and drops entries with shelf status 3 before posting. The
     * page can therefore hold fewer than pageSize items. The tag is set only when non-null.
     */
    public void loadBookHistoryList(final int page, final int pageSize, final Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseEvent<List<BookHistoryModel>> baseEvent = new BookHistoryListEvent();

                List<BookHistoryModel> bookHistories = BookShelfDao.getInstance().getBookHistoryPage(page, pageSize);

                if (bookHistories != null && !bookHistories.isEmpty()) {
                    // Iterates backwards so removing an item does not shift the indexes still to
                    // be visited.
                    for (int i = bookHistories.size() - 1; i >= 0; --i) {
                        if (bookHistories.get(i).read_book_shelf_status == 3) {
                            bookHistories.remove(i);
                        }
                    }
                }
                baseEvent.setData(bookHistories);

                if (tag != null) {
                    baseEvent.setTag(tag);
                }

                postEvent(baseEvent);
            }
        });
    }

    /**
     * Deletes every bookmark of the chapter whose offset lies in the inclusive range [startOffset,
     * endOffset]. For example, with 100 and 200, offsets 100, 150 and 200 are deleted and 250 is
     * kept. Each bookmark is flagged deleted locally, a delete (action 2) is sent, the row is
     * removed on server success, and one event per bookmark is posted.
     */
    public void uploadBookmarksInRange(final int bookId, final int chapterId, final int startOffset, final int endOffset, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterDao chapterDao = BookDetailDao.forBook(bookId);
                List<BookmarkModel> list = chapterDao.getBookmarksForChapter(chapterId);

                for (BookmarkModel mark : list) {
                    if (mark.offset < startOffset || mark.offset > endOffset) {
                        continue;
                    }

                    // The local deleted flag is set before the upload, so if the upload fails,
                    // syncBookmarks later resends the bookmark because it selects rows with
                    // deleted != 0.
                    chapterDao.setBookmarkDeleted(bookId, chapterId, mark.offset, 1);

                    BookMarkReqBean bookMarkReqBean = new BookMarkReqBean();
                    bookMarkReqBean.setBook_id(bookId);
                    bookMarkReqBean.setChapter_id(chapterId);
                    bookMarkReqBean.setChapter_offset(mark.offset);
                    bookMarkReqBean.setAction(2);

                    BookMarkRespBean bookMarkRespBean = BookService.getInstance().uploadBookmark(bookMarkReqBean);
                    if (bookMarkRespBean != null
                            && bookMarkRespBean.getCode() == 0) {
                        BookDetailDao.forBook(bookId).removeBookmark(bookId, chapterId, mark.offset);
                    }

                    // The posted code is forced to 0, so the UI treats the bookmark as removed
                    // even when the server call failed. The flagged row stays until a later sync.
                    bookMarkRespBean.setCode(0);
                    bookMarkRespBean.setBookId(bookId);
                    bookMarkRespBean.setTag(tag);

                    postEvent(bookMarkRespBean);
                }
            }
        });
    }

    /**
     * Private so that getInstance is the only way to obtain the repository.
     */
    private BookRepository() {

    }

    /**
     * Does nothing for logged-out users. The response is tagged with the book id and posted on the
     * default EventBus.
     */
    public void fetchNewReadDetail(int bookId) {
        if (!UserManager.isLoggedIn()) {
            return;
        }

        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getNewReadDetail(bookId);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(bookId);
                EventBus.getDefault().post(baseRespBean);
            }
        });
    }

    /**
     * Optimistic delete: it flags the bookmark locally and posts a synthetic success carrying the
     * book, chapter and offset before contacting the server. Only a successful upload removes the
     * row and posts a second event tagged "delete_from_list". On failure the flagged row remains
     * for syncBookmarks.
     */
    public void deleteBookmark(final int bookId, final int chapterId, final int offset, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookDetailDao.forBook(bookId).setBookmarkDeleted(bookId, chapterId, offset, 1);

                BaseRespBean<BookMarkRespBean.DataBean> respBean = new BookMarkRespBean();
                respBean.setCode(0);
                respBean.setTag(tag);

                BookMarkBean bookMarkBean = new BookMarkBean();
                bookMarkBean.setBook_id(bookId);
                bookMarkBean.setChapter_id(chapterId);
                bookMarkBean.setOffset(offset);

                respBean.setCustomData(bookMarkBean);
                postEvent(respBean);

                BookMarkReqBean bookMarkReqBean = new BookMarkReqBean();
                bookMarkReqBean.setBook_id(bookId);
                bookMarkReqBean.setChapter_id(chapterId);
                bookMarkReqBean.setChapter_offset(offset);
                bookMarkReqBean.setAction(2);

                BookMarkRespBean bookMarkRespBean = BookService.getInstance().uploadBookmark(bookMarkReqBean);
                if (bookMarkRespBean != null
                        && bookMarkRespBean.getCode() == 0) {
                    BookDetailDao.forBook(bookId).removeBookmark(bookId, chapterId, offset);
                    bookMarkRespBean.setTag("delete_from_list");
                    bookMarkRespBean.setBookId(bookId);
                    postEvent(bookMarkRespBean);
                }
            }
        });
    }

    /**
     * Posts the raw response tagged with the book id, with pos as custom data. There is no code
     * normalisation.
     */
    public void fetchNewUserRecommend(final int bookId, final int feedType, final String pos) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getNewUserRecomBook(bookId, feedType);
                baseRespBean.setTag(bookId);
                baseRespBean.setCustomData(pos);

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Posts the raw submit result with the caller's tag and the pickup id as custom data.
     */
    public void submitPickupBook(final String tag, final int bookId, final int pickupId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().submitPickupBook(bookId, pickupId);
                baseRespBean.setTag(tag);
                baseRespBean.setCustomData(pickupId);

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Pushes each chapter id into the shared Downloader queue in list order. Null or empty does
     * nothing.
     */
    public void pushDownloadQueue(ArrayList<Integer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Integer chapterId : list) {
            Downloader.getInstance().push(chapterId);
        }
    }

    /**
     * Posts the response only on success with data. Failures are silent.
     */
    public void uploadNotificationPermission() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().postNotificationPermissionInfo();
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                if (baseRespBean.getCode() == 0) {
                    postEvent(baseRespBean);
                }
            }
        });
    }

    /**
     * Adds the book to the shelf automatically once the count from getUnreadChapterCount reaches
     * the configured threshold. A threshold of 0 turns the feature off. For example, a threshold
     * of 5 adds the book at a count of 5 but not at 4.
     */
    public void autoBuyIfNeeded(final int bookId, final String fcode, final String wid) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int countTime = ReaderConfig2.getInstance().getAutoBuyThreshold();

                if (countTime == 0) {
                    return;
                }

                int unreadChapterCountTime = BookShelfDao.getInstance().getUnreadChapterCount(bookId);

                if (countTime > unreadChapterCountTime) {
                    return;
                }

                PickupPresenter.getInstance().addToBookshelf(bookId, true, "book_auto", fcode, wid, "", "", "", false, "wkr27010345");
            }
        });
    }

    /**
     * Hands every locally known chapter id to BookSubscribeManager with flag 1. When the book has
     * no chapter rows, it posts a ChapterBatchDownloadEvent with code -2 instead, so the caller
     * still gets an answer.
     */
    public void queueChapterDownload(final int bookId, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BookChapterModel> chapterModels = BookDetailDao.forBook(bookId).queryChapters(0, 0);

                if (chapterModels != null && !chapterModels.isEmpty()) {
                    List<Integer> chapterIds = new ArrayList<>();

                    for (BookChapterModel chapter : chapterModels) {
                        chapterIds.add(chapter.id);
                    }

                    BookSubscribeManager.getInstance().subscribeChapters(bookId, chapterIds, tag, 1);
                } else {
                    ChapterBatchDownloadEvent event = new ChapterBatchDownloadEvent();
                    event.setTag(tag);
                    event.setBookId(bookId);
                    event.setCode(-2);
                    postEvent(event);
                }
            }
        });
    }

    /**
     * Fetches pickup options and posts them with the caller's tag. Success without data becomes
     * -1.
     */
    public void fetchPickupBookOptions(final String tag, final int pickupId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getPickupBookOptions(pickupId);
                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Fetches exit recommendations for a book and posts them untagged. Success without data
     * becomes -1.
     */
    public void fetchQuitRecommend(final int bookId, final int in) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getQuitRecommend(bookId, in);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Calls syncBookHistoryAsync without recording sync success in preferences.
     */
    public void syncBookHistory(List<BookHistoryModel> list, boolean requestSync) {
        syncBookHistoryAsync(list, requestSync, false);
    }

    /**
     * Saves a detail response locally and returns the saved model, or null for a book id below 1.
     * It seeds a read-status row from the response's chapter only when no real row exists yet.
     * Otherwise it only updates auto_buy on the existing row, so local reading progress is not
     * overwritten by the server's.
     */
    public BookDetailModel saveBookDetail(int bookId, BookDetailRespBean.DataBean bookDetail) {
        if (bookId < 1) {
            return null;
        }

        BookDetailModel bookDetailModel = convertToBookDetailModel(bookDetail);
        // has_local is read from the existing local state before the save, because the converted
        // model does not carry it.
        bookDetailModel.setHas_local(BookDetailDao.forBook(bookId).hasLocalCopy(bookId));
        BookDetailDao.forBook(bookId).saveDetail(bookDetailModel);

        BookDetailRespBean.DataBean.ChapterBean chapterBean = bookDetail.getChapter();
        BookReadStatusModel bookReadStatusModel = BookShelfDao.getInstance().getReadStatus(bookDetail.getId());
        if (chapterBean != null && (bookReadStatusModel == null || bookReadStatusModel.book_id < 1)) {
            BookReadStatusModel readStatusModel = new BookReadStatusModel();
            readStatusModel.book_id = bookDetail.getId();
            readStatusModel.chapter_id = chapterBean.getChapter_id();
            readStatusModel.chapter_name = chapterBean.getChapter_name();
            readStatusModel.chapter_offset = chapterBean.getChapter_offset();
            // The seeded read time is the current device time, not a server value.
            readStatusModel.last_read_time = currentTimeString();
            readStatusModel.percent = chapterBean.getPercent();
            readStatusModel.auto_buy = bookDetail.getAuto_buy();
            readStatusModel.auto_remind_update = chapterBean.getAuto_remind_update();
            readStatusModel.read_chapter_id = chapterBean.getRead_chapter_id();
            readStatusModel.setProgress(readStatusModel.percent);

            saveReadStatus(bookDetail.getId(), readStatusModel);
        } else {
            BookShelfDao.getInstance().updateAutoBuy(bookDetail.getId(), bookDetail.getAuto_buy());
        }

        return bookDetailModel;
    }

    /**
     * Synchronous fetch of the reading config. On success it may report a stat and then resyncs
     * server time. The offset stored is the server's epoch milliseconds minus device uptime at
     * this moment. For example, server_time 1,700,000,000 seconds and elapsedRealtime 50,000 ms
     * give an offset of 1,699,999,950,000. A server_time of 0 or less leaves the offset unchanged.
     */
    @WorkerThread
    public ReadConfigRespBean fetchReadConfig(final int bookId, final int source) {
        ReadConfigRespBean respBean = BookService.getInstance().getReadConfig(bookId, source);

        if (respBean.getCode() == 0 && !respBean.hasData()) {
            respBean.setCode(-1);
        }

        if (respBean.getCode() == 0) {
            ReadConfigBean bean = respBean.getData();
            long version = bean.server_time;

            try {
                // The stat comes from the ReadConfig built for this book id, and it is sent only
                // when that config has an end-of-chapter dialog. Any error here is printed and
                // does not affect the response.
                ReadConfig readConfig = new ReadConfig(bookId);
                if (readConfig.getChapterEndOptimizationInfo() != null) {
                    ReadConfigBean.ChapterEndOptimizationInfo optInfo = readConfig.getChapterEndOptimizationInfo();
                    if (optInfo != null) {
                        if (optInfo.dialog != null) {
                            JSONObject object = new JSONObject();
                            object.put("user_type", optInfo.user_type);
                            StatReporter.getInstance().reportCustomEvent(null, "wkr25", null, "wkr250207", bookId, null, System.currentTimeMillis(), object);
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (version > 0) {
                ServerTimeManager.ServerTimeEditor serverTimeEditor = ServerTimeManager.getInstance().edit();
                serverTimeEditor.setTimeOffset(version * 1000L - SystemClock.elapsedRealtime());
                serverTimeEditor.apply();
            }
        }

        return respBean;
    }

    /**
     * Uploads history rows in batches and reports the outcome. A null list is replaced by all
     * stored history only when updateSyncStatus is true, otherwise it returns. Only index 1000
     * flushes a batch, so the first request carries items 0–999 and the final one everything
     * after. For example, 2500 items become requests of 1000 and 1500.
     */
    public void syncBookHistoryAsync(List<BookHistoryModel> list, boolean requestSync, boolean updateSyncStatus) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BookHistoryModel> bookHistoryModelList = list;

                if (updateSyncStatus && bookHistoryModelList == null) {
                    bookHistoryModelList = BookShelfDao.getInstance().getAllBookHistory();
                }

                if (bookHistoryModelList == null || bookHistoryModelList.isEmpty()) {
                    return;
                }

                List<BookHistoryModel> subList = new ArrayList<>();
                // Becomes true if any batch returns code 0, so a partial success still counts as
                // synced.
                boolean synced = false;

                for (int index = 0; index < bookHistoryModelList.size(); ++index) {
                    if (index == 1000) {
                        BaseRespBean baseRespBean = BookService.getInstance().syncBookHistory(subList, 0, requestSync);
                        if (baseRespBean.getCode() == 0) {
                            synced = true;
                        }

                        subList.clear();
                    }
                    subList.add(bookHistoryModelList.get(index));
                }

                if (!subList.isEmpty()) {
                    BaseRespBean baseRespBean = BookService.getInstance().syncBookHistory(subList, 0, requestSync);
                    if (baseRespBean.getCode() == 0) {
                        synced = true;
                    }

                    subList.clear();
                }

                // After a requested sync it posts the stored history count as the event code. The
                // book id is -1 for a multi-item list and the single item's id otherwise.
                if (requestSync) {
                    BookHistoryDeleteEvent event = new BookHistoryDeleteEvent();
                    event.setDelete(requestSync);
                    event.setCode(BookShelfDao.getInstance().getBookHistoryCount());

                    if (bookHistoryModelList.size() > 1) {
                        event.setBookId(-1);
                    } else {
                        if (bookHistoryModelList.get(0) != null) {
                            event.setBookId(bookHistoryModelList.get(0).book_id);
                        }
                    }

                    postEvent(event);
                }

                // The preference records the result only for background full syncs, meaning no
                // request flag and updateSyncStatus set.
                if (!requestSync && updateSyncStatus) {
                    PrefsHelper.setBookHistorySyncSuccess(synced);
                }
            }
        });
    }

    /**
     * Copies a detail response into a database model field by field. Returns null for null input,
     * so callers must check the result.
     */
    public BookDetailModel convertToBookDetailModel(BookDetailRespBean.DataBean dataBean) {
        if (dataBean == null) {
            return null;
        }

        BookDetailModel bookDetailModel = new BookDetailModel();
        bookDetailModel.id = dataBean.getId();
        bookDetailModel.name = dataBean.getName();
        bookDetailModel.cover = dataBean.getCover();
        bookDetailModel.author_name = dataBean.getAuthor_name();
        bookDetailModel.cate1_id = dataBean.getCate1_id();
        bookDetailModel.cate1_name = dataBean.getCate1_name();
        bookDetailModel.cate2_id = dataBean.getCate2_id();
        bookDetailModel.cate2_name = dataBean.getCate2_name();
        bookDetailModel.cate_cover = dataBean.getCate_cover();
        bookDetailModel.description = dataBean.getDescription();
        bookDetailModel.state = dataBean.getState();
        bookDetailModel.finish = dataBean.getFinish();
        bookDetailModel.finish_cn = dataBean.getFinish_cn();
        bookDetailModel.word_count = dataBean.getWord_count();
        bookDetailModel.word_count_cn = dataBean.getWord_count_cn();
        bookDetailModel.rank = dataBean.getRank();
        bookDetailModel.comment_count = dataBean.getComment_count();
        bookDetailModel.comment_count_cn = dataBean.getComment_count_cn();
        bookDetailModel.read_count = dataBean.getRead_count();
        bookDetailModel.read_count_cn = dataBean.getRead_count_cn();
        bookDetailModel.week_click_count = dataBean.getWeek_click_count();
        bookDetailModel.week_click_count_cn = dataBean.getWeek_click_count_cn();
        bookDetailModel.month_click_count = dataBean.getMonth_click_count();
        bookDetailModel.month_click_count_cn = dataBean.getMonth_click_count_cn();
        bookDetailModel.recommend_count = dataBean.getRecommend_count();
        bookDetailModel.recommend_count_cn = dataBean.getRecommend_count_cn();
        bookDetailModel.favorite_count = dataBean.getFavorite_count();
        bookDetailModel.favorite_count_cn = dataBean.getFavorite_count_cn();
        bookDetailModel.click_count = dataBean.getClick_count();
        bookDetailModel.click_count_cn = dataBean.getClick_count_cn();
        bookDetailModel.version = dataBean.getVersion();
        bookDetailModel.price = dataBean.getPrice();
        bookDetailModel.vip = dataBean.getVip();
        bookDetailModel.auto_buy = dataBean.getAuto_buy();
        bookDetailModel.provider = dataBean.getProvider();
        // Stored as the string form of the numeric value. updateShelfFromDetail later replaces it
        // with the chapter's time when last_update_chapter is present.
        bookDetailModel.last_update_time = String.valueOf(dataBean.getLast_update_time());

        if (dataBean.getLast_update_chapter() != null) {
            // The last-update chapter is kept as JSON text, which updateShelfFromDetail parses
            // back into a BookChapterModel.
            bookDetailModel.last_update_chapter = dataBean.getLast_update_chapter().toJson();
        }

        bookDetailModel.str_tags = dataBean.getTagsJson();
        bookDetailModel.str_author_tags = dataBean.getAuthorTagsJson();

        // Converts the relative free time into an absolute end in epoch seconds. For example, now
        // 1,700,000,000 plus 3600 stores 1,700,003,600. getFreeLeftSeconds reverses this.
        bookDetailModel.free_end_time = (int) ((new Date().getTime() / 1000) + dataBean.getFree_left_time());
        bookDetailModel.disable_dl = dataBean.getDisable_dl();
        bookDetailModel.mark = dataBean.getMark();
        bookDetailModel.book_type = dataBean.getBook_type();
        bookDetailModel.has_buy = dataBean.getHas_buy();
        bookDetailModel.in_app = dataBean.getIn_app();
        bookDetailModel.buy_type = dataBean.getBuy_type();
        bookDetailModel.setIsbn(dataBean.getIsbn());
        bookDetailModel.setAuthor_reward(dataBean.getAuthor_reward());
        bookDetailModel.setAuthor_avatar(dataBean.getAuthor_avatar());
        bookDetailModel.setIs_reward_video(dataBean.getIs_reward_video());
        bookDetailModel.setPublish_info(dataBean.getPublish_info());
        bookDetailModel.setBook_score_cn(dataBean.getBook_score_cn());
        bookDetailModel.setHot_cn(dataBean.getHot_cn());
        bookDetailModel.setHot_cn1(dataBean.getHot_cn1());
        bookDetailModel.setHot_cn2(dataBean.getHot_cn2());
        bookDetailModel.setEditor(dataBean.getEditor());
        bookDetailModel.setIs_audio_book(dataBean.getIs_audio_book());
        bookDetailModel.setAudio_flag(dataBean.getAudio_flag());
        bookDetailModel.setAudio_book_id(dataBean.getAudio_book_id());
        bookDetailModel.setChapter_url(dataBean.getChapter_url());
        return bookDetailModel;
    }

    /**
     * Schedules the request itself and posts the tagged result on the default EventBus. Success
     * without data becomes -1.
     */
    @WorkerThread
    public void fetchReadEarnCoinsInfo(final int bookId, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getReadEarnCoinsInfo(bookId);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                respBean.setTag(tag);
                EventBus.getDefault().post(respBean);
            }
        });
    }

    /**
     * Two-way bookmark sync: it sends bookmarks never synced or flagged deleted, and when the
     * server returns data, it replaces the local table with the server's list. It always finishes
     * by posting the response with the current local bookmarks as custom data.
     */
    public void syncBookmarks(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterDao chapterDao = BookDetailDao.forBook(bookId);
                List<BookmarkModel> bookmarkModelList = chapterDao.getAllBookmarks();
                List<BookmarkModel> fetchBookmarks = new ArrayList<>();

                if (bookmarkModelList != null && !bookmarkModelList.isEmpty()) {
                    for (BookmarkModel model : bookmarkModelList) {
                        // An empty sync_dt means the bookmark was never confirmed by the server. A
                        // nonzero deleted flag means a delete has not been confirmed.
                        if (TextUtils.isEmpty(model.sync_dt) || model.deleted != 0) {
                            fetchBookmarks.add(model);
                        }
                    }
                }

                if (fetchBookmarks.isEmpty()) {
                    // With nothing pending, a single entry for chapter 0 at offset 0 is sent so
                    // the request still goes out and can bring back the server's list.
                    BookmarkModel syncMark = new BookmarkModel();
                    syncMark.book_id = bookId;
                    syncMark.chapter_id = 0;
                    syncMark.offset = 0;
                    fetchBookmarks.add(syncMark);
                }

                BaseRespBean baseRespBean = BookService.getInstance().syncBookmark(fetchBookmarks);

                if (baseRespBean.getCode() == 0) {
                    if (baseRespBean.hasData()) {
                        // Local rows are cleared before the server items are inserted, so local
                        // changes that the server did not return are dropped.
                        chapterDao.clearBookmarks();

                        List<BookMarkBean> bookMarkBeans = ((BookSyncRespBean.DataBean) baseRespBean.getData()).getItems();
                        if (bookMarkBeans != null && !bookMarkBeans.isEmpty()) {
                            for (BookMarkBean bookMarkBean : bookMarkBeans) {
                                BookmarkModel bookmarkModel = new BookmarkModel();
                                bookmarkModel.book_id = bookMarkBean.getBook_id();
                                bookmarkModel.chapter_id = bookMarkBean.getChapter_id();
                                bookmarkModel.chapter_name = bookMarkBean.getChapter_name();
                                bookmarkModel.offset = bookMarkBean.getOffset();
                                bookmarkModel.content = bookMarkBean.getContent();
                                // Each inserted row gets the current time as its sync stamp and is
                                // not deleted, so the next sync will not resend it.
                                bookmarkModel.sync_dt = currentTimeString();
                                bookmarkModel.deleted = 0;
                                bookmarkModel.create_dt = bookMarkBean.getAdd_dt();

                                chapterDao.insert(bookmarkModel);
                            }
                        }

                        // A separate event tagged "delete" tells listeners that the local list was
                        // replaced.
                        BookMarkRespBean bookMarkRespBean = new BookMarkRespBean();
                        bookMarkRespBean.setCode(0);
                        bookMarkRespBean.setBookId(bookId);
                        bookMarkRespBean.setTag("delete");
                        postEvent(bookMarkRespBean);
                    } else {
                        // Success without data is reported as -1 and leaves the local table
                        // untouched.
                        baseRespBean.setCode(-1);
                    }
                }

                baseRespBean.setCustomData(chapterDao.getAllBookmarks());
                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Free activity version of batch subscription. The same pending-mark rules apply, but its
     * charge statistic is sent for every outcome before the success check. It does not touch the
     * daily spend, vouchers or red packets.
     */
    public void freeSubscribeBatch(final int bookId, final int chapterId, final int chapterCount, final int price, final String ac_id, final String tag, final String fcode, final String welfareType, final String wid, final String cui) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<Integer> chapterIds = BookDetailDao.forBook(bookId).getChapterIdsRange(chapterId, chapterCount);
                ChapterIdCache.getInstance().markPending(bookId, chapterIds);

                BaseRespBean baseRespBean = BookService.getInstance().freeActiveSubBatch(bookId, chapterId, chapterCount, ac_id);
                baseRespBean.setTag(tag);

                try {
                    JSONObject json = new JSONObject();
                    json.put("subscribetype", "adpldy");
                    json.put("chapterid", chapterId);
                    json.put("chaptercount", chapterCount);
                    json.put("payamount", price);
                    json.put("fromitemcode", cui);
                    json.put("source", cui);
                    if (!TextUtils.isEmpty(ac_id)) {
                        json.put("ac_id", ac_id);
                    }
                    json.put("status", ErrorCodeUtil.getErrorCode(baseRespBean));
                    json.put("sourceid", 10);
                    json.put("charge_source_id", -1);
                    // status carries the error code of this response, so failed attempts are also
                    // counted.
                    StatReporter.getInstance().reportCustomEvent(fcode, welfareType, wid, "wkr2701059", bookId, null, System.currentTimeMillis(), json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (baseRespBean.getCode() == 0 && baseRespBean.hasData()) {
                    ChapterBatchBuyRespBean.DataBean dataBean = (ChapterBatchBuyRespBean.DataBean) baseRespBean.getData();
                    BookDetailDao.forBook(bookId).setChapterSubscribed(dataBean.getChapter_ids(), 1);
                    ChapterIdCache.getInstance().unmarkPending(bookId, chapterIds);

                    User.UserAccount accountModel = UserManager.getUserAccount();
                    accountModel.balance = dataBean.getBalance();
                    accountModel.coupon = dataBean.getCoupon();
                    UserManager.saveAccountJson(new JsonConverter().toJson(accountModel));
                    postEvent(baseRespBean);

                    List<Integer> subscribedChapterIds = dataBean.getChapter_ids();
                    if (subscribedChapterIds != null && subscribedChapterIds.size() > 0) {
                        BookSubscribeManager.getInstance().subscribeChapters(bookId, subscribedChapterIds, tag, 1);
                        return;
                    }

                    // An empty list of confirmed ids turns the already posted success into a
                    // failure and posts it again with the same tag.
                    baseRespBean.setCode(-1);
                    baseRespBean.setTag(tag);
                    postEvent(baseRespBean);

                    return;
                }

                postEvent(baseRespBean);
                // -3 keeps the chapters pending for a later resubmission, and every other failure
                // clears them.
                if (baseRespBean.getCode() != -3) {
                    ChapterIdCache.getInstance().unmarkPending(bookId, chapterIds);
                }
            }
        });
    }

    /**
     * Synchronous database read of the most recent history entry.
     */
    @WorkerThread
    public BookHistoryModel getLastBookHistory() {
        return BookShelfDao.getInstance().getLastBookHistory();
    }

    /**
     * Skips the request entirely when UserManager does not allow cover comments for the book.
     */
    public void fetchCoverCommentIfAllowed(int bookId, final String tag) {
        if (!UserManager.isCoverCommentAllowed(bookId)) {
            return;
        }

        fetchCoverComment(bookId, tag);
    }

    /**
     * Posts the result with an empty-string tag. Success without data becomes -1.
     */
    public void fetchAudioBookFreeTime() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean r = BookService.getInstance().getAudioBookFreeTime();
                if (r.getCode() == 0 && !r.hasData()) {
                    r.setCode(-1);
                }
                r.setTag("");
                postEvent(r);
            }
        });
    }

    public void fetchRecommendSameAuthor(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // cache(3600) is applied to this request, and success without data becomes -1
                // before posting.
                BaseRespBean baseRespBean = BookService.getInstance().cache(3600).getRecommendSameAuthorInfo(bookId);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Posts a CoverCommentEvent only when the request succeeds and the data has a comment list.
     * Failures and empty lists post nothing.
     */
    public void fetchCoverComment(final int bookId, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<ReadCommentListResp.DataBean> baseRespBean = BookService.getInstance().readCommentList(bookId);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                if (baseRespBean.getCode() == 0
                        && baseRespBean.hasData()
                        && baseRespBean.getData().hasCommentList()) {
                    BaseEvent<ReadCommentListResp.DataBean> baseEvent = new CoverCommentEvent();
                    baseEvent.setTag(tag);
                    baseEvent.setData(baseRespBean.getData());
                    EventBus.getDefault().post(baseEvent);
                }
            }
        });
    }

    /** The second-level categories of a main category, posted as BookCateListRespBean. */
    public void requestCateList(final int bookId, final int listType, final int cate1Id, final boolean useCache, Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // useCache selects cache(3600), otherwise cache(0). The tag is applied only when
                // the caller gave one.
                BaseRespBean respBean = BookService.getInstance().cache(useCache ? 3600 : 0).getBookCategory(bookId, listType, cate1Id);

                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                if (tag != null) {
                    respBean.setTag(tag);
                }

                EventBus.getDefault().post(respBean);
            }
        });
    }

    /**
     * On success it stamps the book id onto the data and reports an exposure. The response is
     * posted whatever the code.
     */
    public void fetchRewardConfig(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<RewardAuthorBean> baseRespBean = BookService.getInstance().getRewardConfig(bookId);

                if (baseRespBean.getCode() == 0) {
                    RewardAuthorBean rewardAuthorBean = baseRespBean.getData();
                    if (rewardAuthorBean != null) {
                        rewardAuthorBean.setBookId(bookId);
                    }

                    RewardReportUtil.reportExpose(bookId, 0, "2");
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Persists has_reward_guide = 1 for the book, creating the config row if needed, then posts
     * the local like count with that flag and the tag "hide". refreshLikeChapters reads the same
     * flag later.
     */
    public void hideRewardGuide(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int likeCount = BookDetailDao.forBook(bookId).getLikeCount();
                BookConfigModel configModel = BookShelfDao.getInstance().getBookConfig(bookId);
                if (configModel == null) {
                    configModel = new BookConfigModel();
                }

                if (configModel.book_id <= 0) {
                    configModel.book_id = bookId;
                }

                configModel.has_reward_guide = 1;

                BookShelfDao.getInstance().saveBookConfig(configModel);

                BaseEvent baseEvent = new ChapterLikeCountEvent(likeCount, configModel.has_reward_guide);
                baseEvent.setTag("hide");
                postEvent(baseEvent);
            }
        });
    }

    /**
     * Schedules the request itself. canCache selects cache(3600) or cache(0). The response is
     * tagged with the book id.
     */
    @WorkerThread
    public void fetchBookDetailChapter(final int bookId, final boolean canCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().cache(canCache ? 3600 : 0).getBookDetailChapter(bookId);
                baseRespBean.setTag(bookId);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    public void fetchRewardDanmakus(final int bookId, final int chapterId, final int count, final boolean canCache, final String source, final int danmuId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // canCache selects requestLimit(0), otherwise requestLimit(10). The response is
                // tagged with the source string.
                BaseRespBean baseRespBean = BookService.getInstance().requestLimit(canCache ? 0 : 10).getRewardDanmakus(bookId, chapterId, count, danmuId);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(source);
                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Synchronous write of the reader's position. A new row starts with auto_buy and
     * auto_remind_update at 0. An existing row keeps those two values and takes every position
     * field from the arguments. Both paths go through saveReadStatus, so PickupPresenter's entry
     * is invalidated as well.
     */
    public void saveReadProgress(final int bookId, final int chapterId, final String chapterName, final int offset, final int percent, final String readTime, final int readChapterId,
                                 final float totalPercent, final int lastChapterSeqId, final int lastChapterInnerIndex, final int lastChapterPageCount, final int maxChapterSeqId, final boolean isLocalBook, final int tingChapterId, final long tingChapterOffset) {
        BookReadStatusModel readStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);

        if (readStatusModel == null || readStatusModel.book_id <= 0) {
            readStatusModel = new BookReadStatusModel();
            readStatusModel.book_id = bookId;
            readStatusModel.chapter_id = chapterId;
            readStatusModel.chapter_name = chapterName;
            readStatusModel.chapter_offset = offset;
            readStatusModel.last_read_time = readTime;
            readStatusModel.percent = percent;
            readStatusModel.auto_buy = 0;
            readStatusModel.auto_remind_update = 0;
            readStatusModel.read_chapter_id = readChapterId;
            readStatusModel.setProgress(totalPercent);
            readStatusModel.max_chapter_seq_id = maxChapterSeqId;
            readStatusModel.last_chapter_inner_index = lastChapterInnerIndex;
            readStatusModel.last_chapter_page_count = lastChapterPageCount;
            readStatusModel.last_chapter_seq_id = lastChapterSeqId;
            readStatusModel.is_local_book = isLocalBook ? 1 : 0;
            readStatusModel.ting_chapter_id = tingChapterId;
            readStatusModel.ting_chapter_offset = tingChapterOffset;

            saveReadStatus(bookId, readStatusModel);
        } else {
            readStatusModel.chapter_id = chapterId;
            readStatusModel.chapter_name = chapterName;
            readStatusModel.chapter_offset = offset;
            readStatusModel.last_read_time = readTime;
            readStatusModel.percent = percent;
            readStatusModel.read_chapter_id = readChapterId;
            readStatusModel.setProgress(totalPercent);
            readStatusModel.max_chapter_seq_id = maxChapterSeqId;
            readStatusModel.last_chapter_inner_index = lastChapterInnerIndex;
            readStatusModel.last_chapter_page_count = lastChapterPageCount;
            readStatusModel.last_chapter_seq_id = lastChapterSeqId;
            readStatusModel.is_local_book = isLocalBook ? 1 : 0;
            readStatusModel.ting_chapter_id = tingChapterId;
            readStatusModel.ting_chapter_offset = tingChapterOffset;

            saveReadStatus(bookId, readStatusModel);
        }
    }

    /**
     * Fetches and posts the detail with from -1, no extra parameters and scenario 0, so no step
     * timings are reported.
     */
    @WorkerThread
    public BookDetailModel getBookDetailSync(int bookId) {
        return getBookDetailWithParams(bookId, true, -1, null);
    }

    public void requestGiftList(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                synchronized ("gift_list.json") {
                    // The in-memory list wins when it is non-empty. Otherwise the network result
                    // is posted but not stored in giftList, which only refreshGiftList fills.
                    if (giftList == null || giftList.isEmpty()) {
                        BaseRespBean baseRespBean = BookService.getInstance().getRewardGiftList(ReaderConfigUtil.getGiftListStyle());

                        if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                            baseRespBean.setCode(-1);
                        }

                        postEvent(baseRespBean);

                        // The offline mode only reads the reward record cache and posts only when
                        // it holds an entry, so the records may not be posted.
                        if (ReaderConfigUtil.getGiftListStyle() == 1) {
                            loadRewardRecord(false, bookId);
                        }
                    } else {
                        BaseRespBean baseRespBean = new RewardGiftListRespBean();
                        baseRespBean.setCode(0);
                        baseRespBean.setData(giftList);
                        postEvent(baseRespBean);

                        if (ReaderConfigUtil.getGiftListStyle() == 1) {
                            loadRewardRecord(false, bookId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as the full getBookDetailSync with scenario 0.
     */
    @WorkerThread
    public BookDetailModel getBookDetailWithParams(int bookId, boolean post, int from, @Nullable RequestBookDetailExtParams params) {
        return getBookDetailSync(bookId, post, from, params, 0);
    }

    /**
     * Serves rewardGiftListV2 from memory when present. Otherwise it fetches it while still
     * holding giftLock, so concurrent callers wait and then receive the cached copy. The inner
     * block locks giftLock again, which Java allows for the thread that already holds it.
     */
    public void fetchRewardGiftListV2Async(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (giftLock) {
                    if (rewardGiftListV2 != null) {
                        BaseRespBean baseRespBean = new RewardGiftListV2RespBean();
                        baseRespBean.setCode(0);
                        baseRespBean.setData(rewardGiftListV2);
                        baseRespBean.setTag(tag);
                        postEvent(baseRespBean);
                        return;
                    }

                    BaseRespBean rewardGiftList = BookService.getInstance().getRewardGiftListV2();

                    if (rewardGiftList.getCode() == 0 && !rewardGiftList.hasData()) {
                        rewardGiftList.setCode(-1);
                    }

                    if (rewardGiftList.getCode() == 0) {
                        synchronized (giftLock) {
                            rewardGiftListV2 = (RewardGiftListV2RespBean.DataBean) rewardGiftList.getData();
                        }
                    }

                    // Failures are posted too, with the caller's tag, and leave the cache null so
                    // the next call tries again.
                    rewardGiftList.setTag(tag);
                    postEvent(rewardGiftList);
                }
            }
        });
    }

    /**
     * 需要在线程中执行，不面向主线程暴露
     */
    @WorkerThread
    public BookDetailModel getBookDetailSync(int bookId, boolean post, int from, @Nullable RequestBookDetailExtParams params, int scenario) {
        // Fetches the detail, with one optional retry. On success it stores the read config, the
        // detail, the read status and, when needed, the bookshelf row, and caches the response. It
        // then attaches chapter previews and shelf status and optionally posts. Returns null when
        // the request fails, when the response has no data, or when a Throwable is caught before
        // the model is built. Scenario 1 reports three timed steps for the open-book flow.
        long startTime = System.currentTimeMillis();
        if (scenario == 1) {
            reportReadDuration(bookId, 2, 0L);
        }

        // cache(10) is applied to the first request and to the retry.
        BookDetailRespBean respBean = BookService.getInstance().cache(10).getBookDetail(bookId, from, params);
        // When the retry switch is 1, the three codes from isRetryableCode cause one more request,
        // and the second code is reported. A second failure is not retried again.
        if (UserManager.getRetrySwitch() == 1) {
            boolean retry = false;
            if (isRetryableCode(respBean.getCode())) {
                respBean = BookService.getInstance().cache(10).getBookDetail(bookId, from, params);
                retry = true;
            }

            if (retry) {
                reportRetry(bookId, from, respBean.getCode(), 2, respBean.getMessage());
            }
        }

        respBean.setTag(bookId);

        BookDetailModel bookDetailModel = null;

        // Open-book flows report the raw server outcome before any local processing.
        if (params != null && params.isOpenBookOperator()) {
            BookOpenReportHelper.getInstance()
                    .reportServerDetailResponse(String.valueOf(bookId), respBean.getCode(), respBean.getRealResponseCode());
        }

        try {
            if (respBean.getCode() == 0) {
                if (respBean.hasData()) {
                    if (scenario == 1) {
                        long parsedTime = System.currentTimeMillis();
                        reportReadDuration(bookId, 3, parsedTime - startTime);
                        // The start time is reset here so step 4 measures only from receiving the
                        // data to posting it.
                        startTime = parsedTime;
                    }

                    // The hot chapter ids and the free read count are stored only when the
                    // response carries a read config.
                    if (respBean.getData().read_config != null) {
                        BookDetailDao.forBook(bookId).setHotChapterIds(respBean.getData().read_config.hot_chapter_ids);
                        PrefsHelper.setFreeReadCount(respBean.getData().read_config.free_read_count);
                    }

                    ReadConfigManager.saveReadConfig(bookId, respBean.getData().read_config);
                    bookDetailModel = saveBookDetail(bookId, respBean.getData());

                    if (bookDetailModel != null) {
                        BookShelfModel bookShelfModel = BookShelfDao.getInstance().getBook(bookId);

                        // The bookshelf row is rewritten only for books on the local shelf and
                        // only when one of the fields that updateShelfFromDetail copies differs,
                        // which avoids a shelf save and event on every detail load.
                        if (bookShelfModel != null &&
                                (bookShelfModel.disable_dl != bookDetailModel.disable_dl
                                        || bookShelfModel.mark != bookDetailModel.mark
                                        || (!TextUtils.isEmpty(bookDetailModel.last_update_chapter) && !bookDetailModel.last_update_chapter.equals(bookShelfModel.last_update_chapter_name))
                                        || bookShelfModel.book_type != bookDetailModel.book_type
                                        || bookShelfModel.has_buy != bookDetailModel.has_buy
                                        || bookShelfModel.price != bookDetailModel.price
                                        || bookShelfModel.in_app != bookDetailModel.in_app
                                        || bookShelfModel.buy_type != bookDetailModel.buy_type
                                        || bookShelfModel.cate1_id != bookDetailModel.cate1_id
                                        || bookShelfModel.is_audio_book != bookDetailModel.getIs_audio_book()
                                        || bookShelfModel.audio_flag != bookDetailModel.getAudio_flag()
                                        || bookShelfModel.audio_book_id != bookDetailModel.getAudio_book_id())) {
                            if (params != null && params.isOpenBookOperator()) {
                                BookOpenReportHelper.getInstance().reportServerDetailFixShelf(String.valueOf(bookId));
                            }

                            updateShelfFromDetail(bookDetailModel, bookShelfModel);
                        }
                    }
                    // The full response is cached by book id only after everything above has been
                    // stored.
                    BookDetailCache.cacheDetail(bookId, respBean);
                } else {
                    // Success without data is reported as -1, and the method returns null.
                    respBean.setCode(-1);
                }
            }

            if (bookDetailModel != null && respBean.getData() != null) {
                // The chapter previews are set after saveBookDetail has stored the row, so they go
                // out on the returned model.
                bookDetailModel.setFirstChapterContent(respBean.getData().getFirst_chapter_content());
                bookDetailModel.setFirstChapterModel(respBean.getData().getFirst_chapter_model());
                bookDetailModel.setNChapterContent(respBean.getData().getN_chapter_content());
                bookDetailModel.setNChapterModel(respBean.getData().getN_chapter_model());

            }
            // The shelf status is set on both the returned model and the response data, so the
            // posted event and the return value agree.
            boolean isOnShelf = PickupPresenter.getInstance().isOnShelf(bookId);
            if (bookDetailModel != null) {
                bookDetailModel.setIsOnShelf(isOnShelf);
            }

            if (respBean != null && respBean.getData() != null) {
                respBean.getData().setIsOnShelf(isOnShelf);
            }

            if (post) {
                postEvent(respBean);

                if (scenario == 1) {
                    int result = -1;
                    if (respBean != null) {
                        result = respBean.getCode();
                    }
                    // The final step is reported only when the response is posted, with the code
                    // and the milliseconds since step 3 or, on failure, since the start.
                    reportReadStep(bookId, 4, result, System.currentTimeMillis() - startTime);
                }
            }

            if (bookDetailModel != null) {
                // Copies the final code, including a normalised -1, onto the returned model.
                bookDetailModel.setResponseCode(respBean.getCode());
            }
        } catch (Throwable e) {
            if (params != null) {
                if (params.isOpenBookOperator()) {
                    BookOpenReportHelper.getInstance()
                            .reportServerDetailError(String.valueOf(bookId), e);
                }

                if (params.hasInitExceptionList()) {
                    params.getExtParams().mExceptions.add(new RequestBookDetailException("getBookDetailSync() -> " + e.getClass().getSimpleName() + " : " + e.getMessage()));
                }
            }
        }

        return bookDetailModel;
    }

    /**
     * Posts the tagged reward package list. Success without data becomes -1.
     */
    public void fetchRewardPackageList(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().getRewardPackageList();
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }

    /**
     * Loads one page of server history (first argument 0), converts it, and saves and posts only
     * entries whose shelf status is not 3. If any step throws, for example Integer.parseInt on an
     * id or type, the entries collected so far are still posted with the tag.
     */
    public void fetchBookHistory(final int page, final int pageSize, final Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseEvent<List<BookHistoryModel>> baseEvent = new BookHistoryListEvent();
                List<BookHistoryModel> bookHistories = new ArrayList<>();

                try {
                    BaseRespBean<BookHistoryRespBean.DataBean> baseRespBean = BookService.getInstance().getBookHistory(0, page);

                    if (baseRespBean != null
                            && baseRespBean.getData() != null
                            && baseRespBean.getData().getBookhistory() != null
                            && !baseRespBean.getData().getBookhistory().isEmpty()) {
                        List<BookHistoryBean> historyBeans = baseRespBean.getData().getBookhistory();
                        for (int i = 0; i < historyBeans.size(); i++) {
                            BookHistoryBean bookHistoryBean = historyBeans.get(i);

                            if (bookHistoryBean != null) {
                                BookHistoryModel bookHistoryModel = new BookHistoryModel();
                                bookHistoryModel.book_id = Integer.parseInt(bookHistoryBean.getId());
                                bookHistoryModel.book_name = bookHistoryBean.getName();
                                bookHistoryModel.cover = bookHistoryBean.getCover();
                                // The server's updated value is multiplied by 1000 so it matches
                                // the millisecond times that addViewHistory stores.
                                bookHistoryModel.time = bookHistoryBean.getUpdated() * 1000L;
                                bookHistoryModel.author_name = bookHistoryBean.getAuthor_name();
                                bookHistoryModel.cate1_name = bookHistoryBean.getCate1_name();
                                bookHistoryModel.cate2_name = bookHistoryBean.getCate2_name();
                                bookHistoryModel.description = bookHistoryBean.getDescription();
                                bookHistoryModel.word_count = bookHistoryBean.getWord_count_cn();
                                bookHistoryModel.mark = bookHistoryBean.getMark();
                                bookHistoryModel.book_type = Integer.parseInt(bookHistoryBean.getType());
                                bookHistoryModel.read_chapter_count = 0;
                                bookHistoryModel.read_book_shelf_status = bookHistoryBean.getBookshelf_status();
                                bookHistoryModel.audio_flag = bookHistoryBean.getAudio_flag();
                                bookHistoryModel.audio_book_id = bookHistoryBean.getAudio_book_id();

                                if (bookHistoryBean.getBookshelf_status() != 3) {
                                    bookHistories.add(bookHistoryModel);
                                    BookShelfDao.getInstance().saveBookHistory(bookHistoryModel);
                                }
                            }
                        }
                    }

                    baseEvent.setData(bookHistories);

                    if (tag != null) {
                        baseEvent.setTag(tag);
                    }

                    postEvent(baseEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    baseEvent.setData(bookHistories);

                    if (tag != null) {
                        baseEvent.setTag(tag);
                    }

                    postEvent(baseEvent);
                }
            }
        });
    }

    /**
     * Runs the online mode of loadRewardRecord in the background, which posts the result and fills
     * the one-entry cache on success.
     */
    public void requestRewardRecords(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                loadRewardRecord(true, bookId);
            }
        });
    }

    /**
     * Pushes the shelf status of all stored history to the server and applies the statuses it
     * returns. It posts BookHistoryStatusChangEven only when some batch changed a row. As in
     * syncBookHistoryAsync, only index 1000 flushes, so 2500 rows become calls of 1000 and 1500.
     */
    public void syncBookHistoryStatuses() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BookHistoryModel> list = BookShelfDao.getInstance().getAllBookHistory();
                if (list == null || list.isEmpty()) {
                    return;
                }

                int i = 0;
                List<BookHistoryModel> batch = new ArrayList<>();
                boolean notifyUiSync = false;

                for (i = 0; i < list.size(); ++i) {
                    if (i == 1000) {
                        // syncBookHistoryStatus is the left operand, so it runs for every batch
                        // even after the flag is already set.
                        if (syncBookHistoryStatus(batch) && !notifyUiSync) {
                            notifyUiSync = true;
                        }

                        batch.clear();
                    }

                    batch.add(list.get(i));
                }

                if (!batch.isEmpty()) {
                    if (syncBookHistoryStatus(batch) && !notifyUiSync) {
                        notifyUiSync = true;
                    }

                    batch.clear();
                }

                if (notifyUiSync) {
                    postEvent(new BookHistoryStatusChangEven());
                }
            }
        });
    }

    /**
     * The url chooses the endpoint and its path parts. Any url not listed falls through to the
     * default index page request. Every branch uses cache(0).
     */
    public void fetchBookIndexPage(final String tag, final String url, final String title, final String cateName, final int cateIndex, final int size, final boolean refresh, final String cateId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean;

                if ("/index/vippage".equals(url)) {
                    baseRespBean = BookService.getInstance().cache(0).getBookIndexPage("index", "vippage", title, cateIndex, size);
                } else if ("/bookmall/page".equals(url)) {
                    baseRespBean = BookService.getInstance().cache(0).getBookMallPage("bookmall", "page", title, cateName, cateIndex, size, cateId);
                } else if ("/bookmallvip/page".equals(url)) {
                    baseRespBean = BookService.getInstance().cache(0).getBookMallPage("bookmallvip", "page", title, cateName, cateIndex, size, cateId);
                } else if ("/recommend/readdoudi".equals(url)) {
                    baseRespBean = BookService.getInstance().cache(0).getBookReadAdDef("recommend", "readdoudi", title, cateIndex, size);
                } else {
                    baseRespBean = BookService.getInstance().cache(0).getBookIndexPage("index", "page", title, cateIndex, size);
                }

                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Returns cached init charge options only when they have non-empty charge items and pay ways,
     * styleType is below 100 and isInit is true. In that case it sets the pending flag so
     * refreshSubscribeCharge fetches fresh options later. In every other case it schedules a
     * request and returns null, and the result arrives as an event. For example, styleType 120
     * always goes to the network.
     */
    @Nullable
    public SubscribeChargeRespBean.DataBean getCachedSubscribeCharge(String tag, int styleType, final boolean isInit) {
        synchronized (chargeLock) {
            if (subscribeChargeData != null && subscribeChargeData.charge_items != null && !subscribeChargeData.charge_items.isEmpty() &&
                    subscribeChargeData.pay_way != null && !subscribeChargeData.pay_way.isEmpty()) {

                if (styleType < 100 && isInit) {
                    chargeRefreshPending = true;
                    return subscribeChargeData;
                }
            }
        }

        // Called outside the lock. requestSubscribeCharge only schedules work and takes chargeLock
        // itself when the result arrives.
        requestSubscribeCharge(tag, styleType, isInit);
        return null;
    }

    /**
     * Seconds of free reading left, from the stored absolute end time. For example, an end of
     * 1,700,003,600 with now at 1,700,000,000 gives 3600. A past end or a missing detail row gives
     * 0. It reads the database synchronously.
     */
    public long getFreeLeftSeconds(int bookId) {
        BookDetailModel bookDetailModel = getBookDetailWithTags(bookId);

        long leftSeconds = new Date().getTime() / 1000;

        if (bookDetailModel != null && bookDetailModel.free_end_time > leftSeconds) {
            leftSeconds = bookDetailModel.free_end_time - leftSeconds;
        } else {
            leftSeconds = 0L;
        }

        return leftSeconds;
    }

    public void fetchThemeList(final int cate1Id) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Tagged with the category id so listeners for several categories can tell the
                // replies apart.
                BaseRespBean baseRespBean = BookService.getInstance().getThemeList(cate1Id);
                baseRespBean.setTag(cate1Id);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    public void searchBooks(final SearchBookBean searchBookBean, final boolean refresh, final int pageIndex, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // refresh true selects cache(3600) and false selects cache(0). The tagged result
                // goes to the default EventBus.
                BaseRespBean baseRespBean = BookService.getInstance().cache(refresh ? 3600 : 0).getBookList(searchBookBean, pageIndex);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(tag);
                EventBus.getDefault().post(baseRespBean);
            }
        });
    }

    /**
     * Requests page 0 through searchBooks.
     */
    public void fetchBookListDefault(SearchBookBean searchBookBean, boolean refresh, String tag) {
        searchBooks(searchBookBean, refresh, 0, tag);
    }

    public void fetchTjBookHistory(final int cate1Id) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getTjBookHistory(cate1Id);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    public void getBookListDetail(final String key, final int page, final int cateIndex, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().getBookListDetailData(key, page, cateIndex);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(tag);
                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Runs postUndownloadedCount without an item code.
     */
    public void fetchUndownloadedChapterCount(int bookId, String tag) {
        postUndownloadedCount(bookId, tag, null);
    }

    public void requestBookOptions(boolean refresh) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // refresh true selects cache(86400), otherwise cache(0). The result is posted
                // untagged.
                BaseRespBean baseRespBean = BookService.getInstance().cache(refresh ? 86400 : 0).getBookOptions();

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Posts the number of chapters not yet downloaded, or -1 when the book has no chapter rows, so
     * listeners can tell "unknown" apart from "all downloaded" (0).
     */
    public void postUndownloadedCount(final int bookId, final String tag, final String cui) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterDao dao = BookDetailDao.forBook(bookId);
                int undownloadedCount;

                if (dao.getTotalChapterCount() == 0) {
                    undownloadedCount = -1;
                } else {
                    undownloadedCount = dao.getUndownloadedCount();
                }

                UndownloadedChaptersCountEvent event = new UndownloadedChaptersCountEvent(bookId, undownloadedCount);
                event.setFromItemCode(cui);
                event.setTag(tag);
                postEvent(event);
            }
        });
    }

    public void fetchBookOptionsV2(boolean refresh, int oneId, int sex, int gender, int start, int limit) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Same cache choice as requestBookOptions, but the result goes directly to the
                // default EventBus.
                BaseRespBean baseRespBean = BookService.getInstance().cache(refresh ? 86400 : 0).getBookOptionsV2(oneId, sex, gender, start, limit);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                EventBus.getDefault().post(baseRespBean);
            }
        });
    }

    /**
     * On success it posts the response, refreshes the account and marks the popup as shown: type 1
     * sets one preference and any other type sets the daily one. Failures post nothing and leave
     * both flags unchanged.
     */
    public void notifyReward(final int notifyType) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean baseRespBean = BookService.getInstance().notificationReward(notifyType);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                if (baseRespBean.getCode() == 0) {
                    postEvent(baseRespBean);
                    AccountManager.getInstance().refreshAccountInfo("");

                    if (notifyType == 1) {
                        PrefsHelper.setRewardPopupShown(true);
                    } else {
                        PrefsHelper.setRewardDailyPopupShown(true);
                    }
                }
            }
        });
    }

    public void fetchBookRecommendEndPage(final int bookId, final int page, final int pageSize, final boolean refresh) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // refresh true selects cache(60), otherwise cache(0).
                BaseRespBean baseRespBean = BookService.getInstance().cache(refresh ? 60 : 0).getBookRecommendEndPage(bookId, page, pageSize);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Posts the local chapter count that countChaptersFrom returns for oneId.
     */
    public void countChapters(final int bookId, final int oneId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                int itemCount = BookDetailDao.forBook(bookId).countChaptersFrom(oneId);
                postEvent(new ChapterCountResult(itemCount));
            }
        });
    }

    public void fetchBookRecommendPage(final int bookId, final String qurl, final int pos, final int page, final boolean refresh, final String tag, final int dbt) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Same cache choice as the end-page request, with the caller's tag on the result.
                BaseRespBean baseRespBean = BookService.getInstance().cache(refresh ? 60 : 0).getBookRecommendPage(bookId, qurl, pos, page, dbt);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(tag);
                postEvent(baseRespBean);
            }
        });
    }

    public void fetchVipBookList(final String tag, final String title, final int page, final int refresh) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The int refresh is passed straight to cache(), and the page number is stored as
                // the response's refresh value.
                VipBookListRespBean baseRespBean = BookService.getInstance().cache(refresh).getVipListData(title, page);
                baseRespBean.setRefresh(page);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                baseRespBean.setTag(tag);
                postEvent(baseRespBean);
            }
        });
    }

    public void fetchRecommendSimilar(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                RecommendSimilarRespBean baseRespBean = BookService.getInstance().getBookRecommendSimilar(bookId);
                // The book id is set before normalisation, so failed responses also carry it.
                baseRespBean.setBookid(bookId);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    public void fetchVipListTabs(final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                VipListTabRespBean baseRespBean = BookService.getInstance().cache(0).getVipListTabs();

                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                // Only successful tab lists are saved globally. The response is posted whatever
                // the code.
                if (baseRespBean.getCode() == 0 && baseRespBean.getData() != null) {
                    GlobalConfigManager.getInstance().saveVipListTabs(baseRespBean);
                }

                postEvent(baseRespBean);
            }
        });

    }

    public void fetchBookShelfBubbleAd() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<BottomBubbleAdConfBean> baseRespBean = BookService.getInstance().getBookShelfBubbleAd();

                // Saves the bubble ad config and signals success only when the response has code 0
                // and data. A null response or a failure posts nothing.
                if (baseRespBean != null) {
                    if (baseRespBean.getCode() == 0 && baseRespBean.hasData()) {
                        GlobalConfigManager.getInstance().saveBubbleAdConf(baseRespBean.getData());

                        postEvent(new SwitchBubbleConfSuccess());
                    }
                }
            }
        });
    }

    /**
     * Synchronous count of locally stored chapters for the book.
     */
    @WorkerThread
    public int getLocalChapterCount(int bookId) {
        BookChapterDao doa = BookDetailDao.forBook(bookId);
        return doa.countLocalChapters();
    }

    public void fetchCate1Theme(final int cate1Id) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Posts the category theme resources untagged. Success without data becomes -1.
                BaseRespBean baseRespBean = BookService.getInstance().getCate1IdThemeResourceModel(cate1Id);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    public void fetchVoucherBookOptions(final String tag, final HashMap<String, String> params) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The caller's map is passed as the request parameters. The result is tagged and
                // normalised before posting.
                BaseRespBean baseRespBean = BookService.getInstance().getVoucherBookOptions(params);

                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Synchronous read of the bookmarks of one chapter from the book's table.
     */
    @WorkerThread
    public List<BookmarkModel> getBookmarks(int bookId, int chapterId) {
        return BookDetailDao.forBook(bookId).getBookmarksForChapter(chapterId);
    }

    /**
     * True only when a signed chapter row exists and both its sign_key and url are non-empty.
     */
    @WorkerThread
    public boolean hasChapterSignedUrl(int bookId) {
        BookChapterModel signed = BookDetailDao.forBook(bookId).getSignedChapter();
        return signed != null
                && !TextUtils.isEmpty(signed.sign_key)
                && !TextUtils.isEmpty(signed.url);
    }

    /**
     * Loads a chapter by id and fills in its next and previous chapter ids from the rows
     * queryNeighbors returns around its seq_id. If more than one row lies on a side, the last one
     * in list order wins. For example, a chapter at seq 10 with neighbours at 9 and 11 gets prev =
     * the id at 9 and next = the id at 11. Returns null when the id is unknown.
     */
    public BookChapterModel getChapterWithNeighbors(int bookId, int nextId) {
        BookChapterModel chapterModel = BookDetailDao.forBook(bookId).getChapterById(nextId);
        if (chapterModel == null) {
            return chapterModel;
        }

        List<BookChapterModel> chapterModels = BookDetailDao.forBook(bookId).queryNeighbors(chapterModel.seq_id, 3);
        if (chapterModels != null && !chapterModels.isEmpty()) {
            for (BookChapterModel model : chapterModels) {
                if (model.seq_id > chapterModel.seq_id) {
                    chapterModel.next_chapter_id = model.id;
                } else if (model.seq_id < chapterModel.seq_id) {
                    chapterModel.prev_chapter_id = model.id;
                }
            }
        }

        return chapterModel;
    }

    /**
     * True when the book's chapter table has no rows.
     */
    @WorkerThread
    public boolean isChapterTableEmpty(int bookId) {
        return BookDetailDao.forBook(bookId).getTotalChapterCount() <= 0;
    }

    /**
     * Same neighbour linking as getChapterWithNeighbors, but the starting chapter is looked up by
     * seq_id.
     */
    public BookChapterModel getChapterBySeqId(int bookId, int nextSeq) {
        BookChapterModel chapterModel = BookDetailDao.forBook(bookId).getChapterBySeq(nextSeq);
        if (chapterModel == null) {
            return chapterModel;
        }

        List<BookChapterModel> chapterModels = BookDetailDao.forBook(bookId).queryNeighbors(chapterModel.seq_id, 3);
        if (chapterModels != null && !chapterModels.isEmpty()) {
            for (BookChapterModel model : chapterModels) {
                if (model.seq_id > chapterModel.seq_id) {
                    chapterModel.next_chapter_id = model.id;
                } else if (model.seq_id < chapterModel.seq_id) {
                    chapterModel.prev_chapter_id = model.id;
                }
            }
        }

        return chapterModel;
    }

    /**
     * Loads and posts the detail in the background, which also stores it locally through
     * getBookDetailSync.
     */
    public void prefetchBookDetail(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                getBookDetailSync(bookId);
            }
        });
    }

    /**
     * chapterId is used as a seq_id here, both for the lookup and for comparing neighbours. The
     * neighbour linking matches the other two lookups.
     */
    public BookChapterModel getChapterWithNeighborsByOffset(int bookId, int chapterId) {
        BookChapterModel chapterModel = BookDetailDao.forBook(bookId).getChapterBySeq(chapterId);
        if (chapterModel == null) {
            return null;
        }

        List<BookChapterModel> chapterModels = BookDetailDao.forBook(bookId).queryNeighbors(chapterId, 3);
        if (chapterModels != null && !chapterModels.isEmpty()) {
            for (BookChapterModel model : chapterModels) {
                if (model.seq_id > chapterId) {
                    chapterModel.next_chapter_id = model.id;
                } else if (model.seq_id < chapterId) {
                    chapterModel.prev_chapter_id = model.id;
                }
            }
        }

        return chapterModel;
    }

    /**
     * Scenario 1 makes getBookDetailSync report its step timings for the open-book flow.
     */
    public void prefetchBookDetailAndRecord(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                getBookDetailSync(bookId, true, -1, null, 1);
            }
        });
    }

    /**
     * Synchronous count of all chapter rows of the book.
     */
    @WorkerThread
    public int getChapterCount(int bookId) {
        return BookDetailDao.forBook(bookId).getTotalChapterCount();
    }

    /**
     * Synchronous read of the chapter title from the book's chapter DAO.
     */
    @WorkerThread
    public String getChapterTitle(int bookId) {
        return BookDetailDao.forBook(bookId).getChapterTitle();
    }

    public void fetchRecommendBook(final int bookId, final boolean useCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Requests recommendations with arguments 0 and 9. useCache selects cache(600),
                // otherwise cache(0).
                BaseRespBean baseRespBean = BookService.getInstance().cache(useCache ? 600 : 0).getRecommendBook(bookId, 0, 9);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Synchronous ad request. The response is cast to WFADRespBean, so the service must return
     * that type.
     */
    @WorkerThread
    public WFADRespBean fetchChapterPayAd(int bookId, int cateId) {
        BaseRespBean baseRespBean = BookService.getInstance().getChapterPayAd(bookId, cateId);
        if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
            baseRespBean.setCode(-1);
        }

        return (WFADRespBean) baseRespBean;
    }

    /**
     * Reports audio listening time and stores the remaining duration the server returns. Values
     * below 5 are stored as 0, so 3 becomes 0 and 12 stays 12. Failures leave the stored value
     * unchanged.
     */
    public void reportAudioBookUsedTime() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<AudioBookFreeTimeBean.DataBean> resp = BookService.getInstance().postAudioBookUsedTime();
                if (resp.getCode() == 0 && resp.hasData()) {
                    if (resp.getData().getRemain_duration() < 5) {
                        ReaderConfig2.getInstance().setRemainDuration(0);
                    } else {
                        ReaderConfig2.getInstance().setRemainDuration(resp.getData().getRemain_duration());
                    }

                    LogUtil.d("audio_time", "上报返回时长： " + resp.getData().getRemain_duration());
                }
            }
        });
    }

    /**
     * Returns the seq value the DAO holds for the chapter id.
     */
    public int getChapterSeq(int bookId, int chapterId) {
        return BookDetailDao.forBook(bookId).getChapterSeq(chapterId);
    }

    /**
     * Schedules the read-time report and ignores its response.
     */
    @WorkerThread
    public void reportReadTime(final int bookId, final int seconds, final int percent) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService.getInstance().readreport(bookId, seconds, percent);
            }
        });
    }

    /**
     * First resubmits any chapters still pending from an interrupted purchase (left by a -3
     * failure) and unmarks them when BookSubscribeManager returns 0. It then fetches the face
     * values and stores the pay ways and charge options in ReaderConfig2, and posts the tagged
     * response with the book id.
     */
    public void fetchChapterSubscribeFaceValue(final int bookId, final int chapterId, final Object tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookChapterIdList chapterIdList = ChapterIdCache.getInstance().getPending(bookId);

                // The account is refreshed before the resubmission so the balance used is current.
                if (chapterIdList != null && chapterIdList.isValid()) {
                    AccountManager.getInstance().refreshAccountInfo(null);
                    List<Integer> list = new ArrayList<>();
                    list.addAll(chapterIdList.getChapterIdSet());
                    int errorCode = BookSubscribeManager.getInstance().batchSubscribe(chapterIdList.getBookId(), list);
                    if (errorCode == 0) {
                        ChapterIdCache.getInstance().unmarkPending(chapterIdList.getBookId(), list);
                    }
                }

                ChapterSubscribeFaceValueRespBean respBean = BookService.getInstance().getChapterSubFaceValue(bookId, chapterId);
                respBean.setBook_id(bookId);

                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }

                if (respBean.getCode() == 0) {
                    ChargeValueTypeResBean.DataBean chargeValueTypeResBean = new ChargeValueTypeResBean.DataBean();

                    List<PayWaysBean> payWaysBeans = respBean.getData().getPayways();
                    // Empty or missing lists are not set, so the stored bean leaves those fields
                    // unset rather than empty.
                    if (payWaysBeans != null && !payWaysBeans.isEmpty()) {
                        chargeValueTypeResBean.setPayWays(payWaysBeans);
                    }

                    List<ChargeOptionsBean> chargeOptionsBeans = respBean.getData().getCharge_options();
                    if (chargeOptionsBeans != null && !chargeOptionsBeans.isEmpty()) {
                        chargeValueTypeResBean.setCharge_options(chargeOptionsBeans);
                    }

                    ReaderConfig2.getInstance().setChargeValueType(chargeValueTypeResBean);
                }

                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }

    public void reportBookAd(final ReportAdBean reportAdBean) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Posts the ad report response as it is, without normalisation.
                ReportBookAdRespBean respBean = BookService.getInstance().reportBookAd(reportAdBean);
                postEvent(respBean);
            }
        });
    }

    public void addLikeChapter(int bookId, int chapterId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().addLikeChapter(bookId, chapterId);
                // Code 0 and the two other listed codes all lead to the chapter being marked liked
                // locally. Any other code leaves the local state unchanged.
                if (respBean.getCode() == 0 || respBean.getCode() == 6003 || respBean.getCode() == 301002) {
                    ArrayList<Integer> likeChapters = new ArrayList<>();
                    likeChapters.add(chapterId);
                    BookDetailDao.forBook(bookId).setChapterLiked(likeChapters, 1);
                }
            }
        });
    }

    /**
     * Synchronous request. The result is cast to ChapterTextAdInfoRespBean after the usual
     * normalisation of success without data to -1.
     */
    @WorkerThread
    public ChapterTextAdInfoRespBean fetchChapterTextAd(int bookId) {
        BaseRespBean baseRespBean = BookService.getInstance().getChapterTextAd(bookId);

        if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
            baseRespBean.setCode(-1);
        }

        return (ChapterTextAdInfoRespBean) baseRespBean;
    }

    public void reportNotificationEvent(final boolean isEnableNotification) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Sends whether notifications are enabled and ignores the result.
                AccountService.getInstance().reportNotificationCommonEvent(isEnableNotification);
            }
        });
    }

    /**
     * Always returns true at once, and the work runs in the background. An existing bookmark at
     * the same chapter and offset is undeleted and updated. A new one gets its id from the insert.
     * After the add (action 1) is uploaded, a successful reply stamps sync_dt, and an event tagged
     * "add" is posted with its code forced to 0.
     */
    public boolean saveBookmark(final int bookId, int chapterId, int offset, String title, String startText) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookmarkModel bookmarkModel = BookDetailDao.forBook(bookId).getBookmark(chapterId, offset);
                boolean existed = false;

                if (bookmarkModel == null) {
                    bookmarkModel = new BookmarkModel();
                } else {
                    existed = true;
                    bookmarkModel.deleted = 0;
                }

                bookmarkModel.book_id = bookId;
                bookmarkModel.chapter_id = chapterId;
                bookmarkModel.chapter_name = title;
                bookmarkModel.offset = offset;
                bookmarkModel.content = startText;
                bookmarkModel.create_dt = currentTimeString();

                if (existed) {
                    BookDetailDao.forBook(bookId).update(bookmarkModel);
                } else {
                    // The row id returned by the insert is cast to int and kept on the model.
                    bookmarkModel.id = (int) BookDetailDao.forBook(bookId).insert(bookmarkModel);
                }

                BookMarkReqBean bookMarkReqBean = new BookMarkReqBean();
                bookMarkReqBean.setBook_id(bookId);
                bookMarkReqBean.setChapter_id(chapterId);
                bookMarkReqBean.setChapter_offset(offset);
                bookMarkReqBean.setAction(1);
                bookMarkReqBean.setChapter_name(title);
                bookMarkReqBean.setShort_chapter(startText);
                bookMarkReqBean.setAdd_dt(currentTimeString());

                BookMarkRespBean bookMarkRespBean = BookService.getInstance().uploadBookmark(bookMarkReqBean);
                if (bookMarkRespBean.getCode() == 0) {
                    // The row is read again before stamping, so the update applies to whatever is
                    // stored now.
                    bookmarkModel = BookDetailDao.forBook(bookId).getBookmark(chapterId, offset);
                    if (bookmarkModel != null) {
                        bookmarkModel.sync_dt = currentTimeString();
                        BookDetailDao.forBook(bookId).update(bookmarkModel);
                    }
                }

                // Subscribers always see success. A failed upload leaves sync_dt empty, so
                // syncBookmarks resends the bookmark later.
                bookMarkRespBean.setCode(0);
                bookMarkRespBean.setBookId(bookId);
                bookMarkRespBean.setTag("add");
                postEvent(bookMarkRespBean);
            }
        });

        return true;
    }

    public void fetchVoucherFitBookList(final String tag, final int page, final int pageSize, final HashMap<String, String> params) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The caller's map is changed in place: page is written as "offset" and pageSize
                // as "limit". Null params skip this and are passed on as null.
                if (params != null) {
                    params.put("offset", String.valueOf(page));
                    params.put("limit", String.valueOf(pageSize));
                }

                BaseRespBean baseRespBean = BookService.getInstance().getVoucherFitBookList(params);

                baseRespBean.setTag(tag);

                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }

                postEvent(baseRespBean);
            }
        });
    }

    /**
     * Records a view in local history and syncs it without a delete event. Book data comes from
     * the stored detail, or from the bookshelf row when there is no detail, and nothing happens
     * when neither exists. The entry is kept only for a positive id with non-empty name, author
     * and description.
     */
    public void addViewHistory(final int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookDetailModel bookDetailModel = BookDetailDao.forBook(bookId).getBookDetail(bookId);
                String bookName, authorName, logo, cate1, cate2, desc, count;
                int mark, bookType, audioFlag, audioBookId;

                if (bookDetailModel == null) {
                    BookShelfModel bookShelfModel = BookShelfDao.getInstance().getBook(bookId);
                    if (bookShelfModel == null) {
                        return;
                    }

                    bookName = bookShelfModel.book_name;
                    authorName = bookShelfModel.author_name;
                    logo = bookShelfModel.cover;
                    cate1 = "";
                    cate2 = "";
                    mark = bookShelfModel.mark;
                    // Without a detail row, the shelf's last-update chapter name serves as the
                    // description, and the category and word count are left empty.
                    desc = bookShelfModel.last_update_chapter_name;
                    count = "";
                    bookType = bookShelfModel.book_type;
                    audioFlag = bookShelfModel.audio_flag;
                    audioBookId = bookShelfModel.audio_book_id;
                } else {
                    bookName = bookDetailModel.name;
                    authorName = bookDetailModel.author_name;
                    logo = bookDetailModel.cover;
                    cate1 = bookDetailModel.cate1_name;
                    cate2 = bookDetailModel.cate2_name;
                    desc = bookDetailModel.description;
                    count = bookDetailModel.word_count_cn;
                    mark = bookDetailModel.mark;
                    bookType = bookDetailModel.book_type;
                    audioFlag = bookDetailModel.getAudio_flag();
                    audioBookId = bookDetailModel.getAudio_book_id();
                }

                if (bookId < 1
                        || TextUtils.isEmpty(bookName)
                        || TextUtils.isEmpty(authorName)
                        || TextUtils.isEmpty(desc)) {
                    return;
                }

                BookHistoryModel oldModel = BookShelfDao.getInstance().getBookHistoryByBookId(bookId);

                BookHistoryModel bookHistoryModel = new BookHistoryModel();
                bookHistoryModel.book_id = bookId;
                // The view time is the current device time in milliseconds.
                bookHistoryModel.time = new Date().getTime();
                bookHistoryModel.book_name = bookName;
                bookHistoryModel.author_name = authorName;
                bookHistoryModel.cover = logo;
                bookHistoryModel.cate1_name = cate1;
                bookHistoryModel.cate2_name = cate2;
                bookHistoryModel.description = desc;
                bookHistoryModel.word_count = count;
                bookHistoryModel.mark = mark;
                bookHistoryModel.book_type = bookType;
                bookHistoryModel.audio_book_id = audioBookId;
                bookHistoryModel.audio_flag = audioFlag;
                LogUtil.d("XXXXXX", "addViewHistory = audio_flag = " + audioFlag + " audio_book_id = " + audioBookId);

                // The read chapter count and shelf status are carried over from the previous entry
                // so a new view does not reset them.
                if (oldModel != null) {
                    bookHistoryModel.read_chapter_count = oldModel.read_chapter_count;
                    bookHistoryModel.read_book_shelf_status = oldModel.read_book_shelf_status;
                }

                BookShelfDao.getInstance().saveBookHistory(bookHistoryModel);

                List<BookHistoryModel> list = new ArrayList<>();
                list.add(bookHistoryModel);
                // requestSync false means syncBookHistoryAsync posts no BookHistoryDeleteEvent for
                // a plain view.
                syncBookHistory(list, false);
            }
        });
    }

    /**
     * Returns the current chapter itself when it is a VIP chapter that has not been bought.
     * Otherwise it asks the DAO for a chapter at or after the current chapter's seq_id, or from
     * seq 0 when the current id is unknown.
     */
    @WorkerThread
    public BookChapterModel getChapterForSubscribe(int bookId, int currentChapterId) {
        int baseSeqId = 0;
        BookChapterModel chapter = BookDetailDao.forBook(bookId).getChapterById(currentChapterId);
        if (chapter != null) {
            if (chapter.vip > 0 && chapter.buy < 1) {
                return chapter;
            }
            baseSeqId = chapter.seq_id;
        }

        return BookDetailDao.forBook(bookId).getChapterAtOrAfter(baseSeqId);
    }

    /**
     * The explore page's recommendations for a gender, posted as RecommendListRespBean. useCache
     * lets them come from the cache when there is no network.
     */
    public void loadRecommendList(final int gender, final boolean useCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // useCache selects cache(24 * 3600), otherwise cache(0). Success without data
                // becomes -1 before posting.
                BaseRespBean baseRespBean = BookService.getInstance().cache(useCache ? 24 * 3600 : 0).getRecommendList(gender);
                if (baseRespBean.getCode() == 0 && !baseRespBean.hasData()) {
                    baseRespBean.setCode(-1);
                }
                postEvent(baseRespBean);
            }
        });
    }
}
