package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ChapterIdentityBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.data.BookDetailDao;
import com.zennora.reader.data.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChapterDecodedCompleteEvent;
import com.zennora.reader.event.ChapterListIncUpdatedEvent;
import com.zennora.reader.event.ChapterListNoFoundEvent;
import com.zennora.reader.event.CursorChapterUpdatedEvent;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 章节加载器
 */
public class BookPageLoader implements PageItem.Callback, ChapterLoader.LoadListener {

    private int totalChapterCount;
    private FutureTask<Object> chapterLoadTask;
    @ColorInt
    private int backgroundColor;
    private ReadConfig readConfig;
    private RewardAuthorBean rewardAuthor;
    private float chapterTitleSize;
    private float startX;
    private Bitmap encourageBitmap;
    private float indentWidth;
    private String bookTitle;
    private BookDetailModel bookDetail;
    private float fontSizePx;
    private int unlockMode;
    private int firstBuyChapterId;
    private float paragraphSpacingPx;
    private BookReadStatusModel readStatus;
    private BookChapterModel cachedChapterModel;
    private float firstPageTopPadding;
    private ChapterPage currentChapter;
    private float lineSpacingPx;
    private ChapterPage previousChapter;
    private PageItem currentPage;
    private float bodyTopPadding;
    private PageItem previousPage;
    private float titleSpacingPx;
    private float contentWidth;
    private float contentTop;
    private float contentHeight;
    private float lineHeight;
    private int maxChapterOrder;
    private final Handler handler;
    private final AtomicInteger chapterIdObj;
    private BookChapterModel targetChapterModel;
    private final AtomicBoolean loadingFlag;
    private boolean autoScrollFlag;
    private ChapterLoader chapterLoader;
    private long lastTimestamp;
    private long maxPreloadTime;
    private long minPreloadTime;
    private long avgPreloadTime;
    private long preloadCount;
    private int bookId;
    private Canvas currentCanvas;
    private Canvas previousCanvas;
    private ReadPageCallback callback;
    private ReadBookActivity.ReaderCallback activityCallback;

    public interface ReadPageCallback extends StatEventSink {

        void setAutoScroll(boolean autoScroll);

        ReportBaseModel getReportModel();

        int getChapterOffset();

        void setBackgroundColor(@ColorInt int color);

        void setBookmarkVisible(boolean isVisible);

        void showLoading();

        void clearSelection();

        void showMessage(String message);

        List<ChapterPage> getChapterPages();

        WifiAdRequestDataBean.Story getStoryAd();

        Canvas getDrawCanvas();

        Activity getActivity();

        /**
         * 重绘全部 View
         */
        void invalidateView();

        boolean hasAd();

        Bitmap getPageBitmap();

        void onChapterStart();

        void invalidateRect(int type, Rect rect);

        int getCurrentPageIndex();

        void onPageChanged();

        void notifyPageChanged();

        boolean isAdAttached();

        boolean isPageVisible(int index);

        void bindPage(@NonNull ChapterPage chapterPage, @NonNull PageItem pageItem);

        Canvas getBackCanvas();

        void clearCanvas();

        void scrollTo(int x, int y);

        void invalidateRegion(int top, int bottom);

        boolean isAdShown();
    }

    public void loadPreChapter() {
        if (callback == null) {
            return;
        }
        // Pending loads are cancelled and the banner presenter is reset and marked pending before
        // the chapter switches. Otherwise an older load could still deliver into the new chapter.
        cancelPendingTasks();
        BookBannerPresenter.getInstance().reset();
        BookBannerPresenter.getInstance().setPending(true);

        // With no previous chapter, only the selection is cleared. The chapter id, pages and
        // canvas stay as they were.
        if ((targetChapterModel = getPreChapter()) == null) {
            Log.e("Book", "there is't pre chapter, book_id: " + bookId + ", current_chapter_id: " + this.chapterIdObj.get());
            ReadPageCallback pageCallback = callback;
            if (pageCallback != null) {
                pageCallback.clearSelection();
            }
            return;
        }

        callback.clearCanvas();

        // The target id is set before the background build starts. A build that finishes for an
        // older id then fails the check inside the task and is discarded.
        chapterIdObj.set(targetChapterModel.id);
        chapterLoader.setCurrentChapterId(targetChapterModel.id);
        recycleOldChapter();

        // The chapter and page being left are kept as the previous pair before the current pair is
        // replaced.
        previousChapter = currentChapter;
        previousPage = currentPage;
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Holding chapterIdObj keeps background chapter builds from overlapping. Each
                // build checks the current id itself, so a build started for a chapter the reader
                // has already left is dropped.
                synchronized (chapterIdObj) {
                    ChapterPage chapter = buildSimplePage(targetChapterModel, -1);
                    // If the reader moved on while this chapter was being built, chapterIdObj now
                    // holds a different id. The result is then thrown away and only the selection
                    // is cleared.
                    if (callback == null || chapter == null || chapterIdObj.get() != chapter.chapterId) {
                        if (callback != null) {
                            callback.clearSelection();
                        }
                        return;
                    }

                    currentChapter = chapter;
                    // In normal backward paging, the first page that is not a single-page ad
                    // becomes current. If every page is a single ad, currentPage keeps its old
                    // value.
                    if (!autoScrollFlag || currentChapter.getPages() == null || currentChapter.getPages().size() <= 0) {
                        // 跳过单页广告，取第一个正文页
                        List<PageItem> pageList = currentChapter.getPages();
                        for (int i = 0; i < pageList.size(); i++) {
                            if (!(pageList.get(i).getAdPresenter() instanceof PageSingleAd)) {
                                currentPage = pageList.get(i);
                                break;
                            }
                        }
                    } else {
                        // When auto-scrolling backward, the reader lands on the last page of the
                        // previous chapter and its start index becomes the saved offset. The flag
                        // is reset so this happens only once.
                        PageItem page = currentChapter.getPages().get(currentChapter.getPages().size() - 1);
                        if (page != null) {
                            readStatus.chapter_offset = page.startIndex;
                        }
                        currentPage = page;
                        autoScrollFlag = false;
                    }

                    callback.clearSelection();

                    onChapterPrepared(-1);

                    loadRecommendData();

                    onChapterLoaded();

                    // The callback can be cleared while the chapter is being prepared, so it is
                    // checked again here.
                    if (callback == null || currentChapter == null) {
                        return;
                    }
                    // Without a recommend block, the region is redrawn and loading stops without
                    // posting the decoded event.
                    if (!isRecommendVisible()) {
                        callback.invalidateRegion(currentChapter.seqId, maxChapterOrder);
                        // 停止加载中状态显示
                        stopLoadingPage();
                        return;
                    }
                    //发送异步事件通知
                    ChapterDecodedCompleteEvent decodedCompleteEvent = new ChapterDecodedCompleteEvent();
                    decodedCompleteEvent.setBookId(BookPageLoader.this.bookId);
                    decodedCompleteEvent.setPage(currentPage);
                    decodedCompleteEvent.setChapter(currentChapter);
                    decodedCompleteEvent.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.NORMAL);//回调是正常渲染
                    EventBus.getDefault().post(decodedCompleteEvent);

                    if (callback != null) {
                        callback.invalidateRegion(currentChapter.seqId, maxChapterOrder);
                    }
                    // Loading stops here only when an ad is attached. Otherwise the loading state
                    // is left for the ad path to end.
                    if (callback != null && callback.isAdAttached()) {
                        // 停止加载中状态显示
                        stopLoadingPage();
                    }
                }
            }
        });
    }

    /**
     * 重绘当前页
     */
    public void redrawCurrentPage() {
        // Redraws only when dismissRewardAuthorBottom reports that something changed.
        if (currentCanvas == null || callback == null) {
            return;
        }
        if (currentPage != null && currentPage.dismissRewardAuthorBottom()) {
            currentPage.draw(currentCanvas, true, 17, false);
            callback.invalidateView();
        }
    }

    @Override
    public void onChapterAutoBought(BookChapterModel chapter) {
        // A missing read status counts as auto-buy off, so nothing is reported.
        int autoBuy = readStatus == null ? 0 : readStatus.auto_buy;
        if (chapter != null && autoBuy == 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("chapterid", chapter.id);
                jsonObject.put("payamount", chapter.price);
                StatReporter.getInstance().report(getBookName(), getPageCode(), null,
                        "wkr2501201", bookId, null,
                        System.currentTimeMillis(), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null or non-VIP chapter, and whenever any free channel, version, read or
     * user flag or free read mode applies. Otherwise two cases return true: try-reading is allowed
     * (unlockMode not 1), buy is 2 and buy type is 0 or 1; or unlockMode is 1, buy type is not 2
     * and buy is not 1.
     */
    public boolean isChapterNeedBuy(BookChapterModel chapter) {
        boolean shouldBuy = false;
        if (chapter == null) {
            return false;
        }
        if (chapter.vip == 0) {
            return false;
        }
        if (!DeviceUtils.isFreeChannel() && !DeviceUtils.isFreeVersion()
                && !DeviceUtils.isFreeReadEnabled() && !DeviceUtils.isFreeUser()
                && !readConfig.isFreeReadMode()) {
            boolean canTryRead = unlockMode != 1;
            if (canTryRead && chapter.buy == 2 && (readConfig.getBuyType() == 0
                    || readConfig.getBuyType() == 1)) {
                return true;
            }
            if (!canTryRead && readConfig.getBuyType() != 2 && chapter.buy != 1) {
                shouldBuy = true;
            }
        }
        return shouldBuy;
    }

    public void jumpInCurrentChapter(int page) {
        // Same as jumpToChapter, but passes false as the third argument.
        jumpTo(page, chapterIdObj.get(), false);
    }

    /**
     * 重绘当前章节页
     */
    public void drawChapterPage() {
        if (currentCanvas == null || callback == null) {
            return;
        }
        if (currentChapter != null && currentPage != null && currentChapter.isChapterSwitchPage()) {
            currentPage.draw(currentCanvas, true, 17, false);
            callback.invalidateView();
        }
    }

    public boolean isTouchOnChapter(PageItem page, float x, float y) {
        if (page != null && page.getLineCount() == 3) {
            if (currentChapter != null && currentChapter.hitTest(x, y)) {
                return true;
            }
        }
        return false;
    }

    public void preloadChapter() {
        preloadTimed(0);
    }

    public void updateRewardCounts(int rewardCount, int likeCount, int giftCount) {
        RewardAuthorBean authorBean = this.rewardAuthor;
        if (authorBean != null) {
            authorBean.setReward_count(rewardCount);
            authorBean.setLike_count(likeCount);
            authorBean.setGift_count(giftCount);
            setAuthorReward(authorBean);
        }
    }

    /**
     * 阅读页书章节加载失败事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handChapterFailRetryLoad(BookReadRespBean event) {
        // Only a retry event with non-empty chapter content rebuilds the page. The chapter is
        // built forward and opens on its first page.
        if (event != null && event.getData() != null && !TextUtils.isEmpty(event.getData().getContent())) {
            if ("fail_retry_download_chapter".equals(event.getTag())) {
                WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (chapterIdObj) {
                            ChapterPage chapter = buildSimplePage(targetChapterModel, 1);
                            if (callback == null || chapter == null || chapterIdObj.get() != chapter.chapterId) {
                                if (callback != null) {
                                    callback.clearSelection();
                                }
                                return;
                            }

                            currentChapter = chapter;
                            currentPage = currentChapter.getPages().get(0);

                            if (currentCanvas != null && currentPage != null) {
                                currentPage.draw(currentCanvas, true, 0, false);
                            }

                            callback.invalidateView();
                            callback.clearSelection();
                            loadRecommendData();
                            if (callback == null || currentChapter == null) {
                                return;
                            }
                            callback.invalidateRegion(currentChapter.seqId, maxChapterOrder);
                            // 停止加载中状态显示
                            stopLoadingPage();
                        }
                    }
                });
            }
        }
    }

    /**
     * 翻页触发;自动购买和解锁接口
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handChapterPreload(BookReadRespBean event) {
        // Both background subscribers receive every BookReadRespBean, so the tag decides which one
        // acts.
        if (event == null || !"read_preload_autobuy_download_chapter".equals(event.getTag())) {
            return;
        }
        int readAutoBuy = readStatus == null ? 0 : readStatus.auto_buy;
        // With no data, the current auto_buy value is kept and no update follows.
        int newAutoBuy = event.getData() == null ? readAutoBuy : event.getData().getAuto_buy();

        // A changed auto_buy is saved to the shelf and in memory only for VIP chapters.
        if (event.getData() != null && event.getData().getVip() == 1 && readAutoBuy != newAutoBuy) {
            BookShelfDao.getInstance().updateAutoBuy(bookId, newAutoBuy);
            setAutoBuy(newAutoBuy);
        }

        if (isAdEnabled() || (event.getData() != null && event.getData().getAuto_buy() == 1)) {
            BookChapterModel chapterModel = null;
            if (event.getCustomData() instanceof ChapterIdentityBean) {
                // This bookId hides the field only inside this block. The VipRemindEvent below
                // uses the field.
                int bookId = ((ChapterIdentityBean) event.getCustomData()).getBook_id();
                int chapterId = ((ChapterIdentityBean) event.getCustomData()).getChapter_id();
                if (bookId > 0 && chapterId > 0) {
                    chapterModel = BookDetailDao.getInstance(bookId).getChapter(chapterId);
                }
            }
            boolean hasBuy = event.getData() != null && event.getData().getChapter_has_buy() == 1;
            if (chapterModel != null && chapterModel.vip >= 1) {
                EventBus.getDefault().post(new VipRemindEvent(hasBuy, bookId));
            }
        }

        if (event.getData() != null && event.getData().getBuy_now() == 1) {
            // Today's spending is added up under today's key. For example, a stored 30 plus a
            // price of 5 stores 35.
            String key = DateUtils.getTodayString();
            PrefsHelper.setAmount(key, PrefsHelper.getAmount(key) + event.getData().getPrice());
        }

        if (readAutoBuy == 1 || (event.getData() != null && event.getData().getAuto_buy() == 1)) {
            BookReadModel bookReadModel = event.getData();

            // Only successful reads that cost something are reported as a purchase.
            if (bookReadModel != null && bookReadModel.getPrice() > 0 && event.getCode() == 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subscribetype", 1);
                    jsonObject.put("chapterid", bookReadModel.getChapter_id());
                    jsonObject.put("chaptercount", 1);
                    jsonObject.put("payamount", bookReadModel.getPrice());
                    StatReporter.getInstance().report(getBookName(), getPageCode(), null,
                            "wkr2701032", bookId, null,
                            System.currentTimeMillis(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            BookChapterModel chapter = null;
            if (event.getCustomData() instanceof ChapterIdentityBean) {
                int bookId = ((ChapterIdentityBean) event.getCustomData()).getBook_id();
                int chapterId = ((ChapterIdentityBean) event.getCustomData()).getChapter_id();
                if (bookId > 0 && chapterId > 0) {
                    chapter = BookDetailDao.getInstance(bookId).getChapter(chapterId);
                }
            }

            if (chapter != null && chapter.vip >= 1) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subscribetype", 1);
                    jsonObject.put("chapter", chapter.id);
                    jsonObject.put("chaptercount", 1);
                    // A VIP user is charged the VIP price when response data exists; everyone else
                    // is charged the chapter price.
                    jsonObject.put("amount", UserManager.getInstance().isVip() ? (event.getData() != null ? event.getData().getVip_price() : chapter.price) : chapter.price);
                    jsonObject.put("source", null);
                    // A failed request reports its error code. Success reports "0" when buy_now is
                    // 1, "c_50001" otherwise, and "-1" when there is no data.
                    jsonObject.put("status", event.getCode() != 0 ? ErrorCodeUtil.getErrorCode(event) + "" : (event.hasData() ? (event.getData().getBuy_now() == 1 ? "0" : "c_50001") : "-1"));
                    jsonObject.put("sourceid", 4);
                    jsonObject.put("charge_source_id", 3);
                    StatReporter.getInstance().report(getBookName(), getPageCode(), null,
                            "wkr2701059", bookId, null,
                            System.currentTimeMillis(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bookReadModel != null && bookReadModel.getFirst_buy() == 1) {
                firstBuyChapterId = bookReadModel.getChapter_id();
            }
        }
    }

    /**
     * 章节列表增量更新事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleChapterListIncUpdatedEvent(ChapterListIncUpdatedEvent event) {
        // POSTING mode runs this on the thread that posted the event.
        reloadChapterCounts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListNoFoundEvent(ChapterListNoFoundEvent event) {
        // Runs on the main thread, so page turning is locked and the page refreshed from there.
        setTurnLocked(true);
        refreshCurrentPage();
    }

    /**
     * 章节更新事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleCursorChapterUpdatedEvent(CursorChapterUpdatedEvent event) {

        // Updates for other books are ignored.
        if (bookId != event.getBookId()) {
            return;
        }

        // 不受影响的更新
        boolean inUpdatedChapters = false;
        // Only an update that includes the chapter currently shown needs a reload.
        for (Integer updatedChapter : event.getUpdateChapters()) {
            if (chapterIdObj.get() == updatedChapter) {
                inUpdatedChapters = true;
                break;
            }
        }
        if (!inUpdatedChapters) {
            return;
        }

        String chapterFilePath = chapterFilePath(bookId, chapterIdObj.get());
        File chapterFile = new File(chapterFilePath);

        // With no local file there is nothing cached to invalidate.
        if (!chapterFile.exists()) {
            return;
        }

        BookChapterModel chapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, chapterIdObj.get());
        if (chapterModel != null) {
            String md5 = chapterModel.md5;
            // The reload is skipped when the md5 is unknown or matches the file. If the chapter
            // record itself is missing, the reload still happens.
            if (md5 == null || md5.isEmpty() || chapterModel.md5.equals(FileUtil2.getFileMd5(chapterFile))) {
                return;
            }
        }

        // Invalidation and refresh are posted to the handler's thread instead of running on this
        // background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chapterLoader != null) {
                    chapterLoader.invalidateChapter(chapterIdObj.get());
                }
                refreshCurrentPage();
            }
        });
    }

    @Override
    public float getContentHeight() {
        return contentHeight;
    }

    @Override
    public float getBottomBarHeight() {
        // A 54dp bottom bar is reserved when the next chapter is ready or the page has its own
        // bar; otherwise no space is reserved.
        if (isNextChapterReady() || (currentPage != null && currentPage.hasBottomBar())) {
            return DensityUtil.dp2px(54.0F);
        }
        return 0.0F;
    }

    public void jumpToChapter(int page, int chapterId) {
        jumpTo(page, chapterId, true);
    }

    public boolean isTouchOnPage(PageItem page, float x, float y) {
        if (page != null && PageTypeChecker.isInteractive(page.pageType)) {
            return page.isTouchInside(x, y);
        }
        return false;
    }

    /**
     * 预加载延时计时器
     */
    public void preloadTimed(int type) {
        // Times one turnToPreviousPage call and keeps the max, min and running average.
        long st = System.currentTimeMillis();
        turnToPreviousPage(type);
        long et = System.currentTimeMillis();
        long current = et - st;
        if (current > maxPreloadTime) {
            maxPreloadTime = current;
        }
        // A min of 0 means no sample yet. A real 0 ms sample therefore lets the next sample
        // replace it.
        if (minPreloadTime == 0) {
            minPreloadTime = current;
        } else if (current < minPreloadTime) {
            minPreloadTime = current;
        }
        preloadCount++;
        // Integer running mean, truncated. For example, an average of 10 over 3 calls plus a 30 ms
        // call gives (10*3+30)/4 = 15.
        avgPreloadTime = (avgPreloadTime * (preloadCount - 1) + current) / preloadCount;
        LogUtil.d("duration", "maxPreTime:" + maxPreloadTime + " minPreTime:" + minPreloadTime + " avgPreTime:" + avgPreloadTime + " current:" + current);
    }

    public void refreshPages() {

        // Both canvases must exist before either clock is redrawn.
        if (currentCanvas == null || previousCanvas == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Pages of type 6 showing their long description get no clock text. Only the
                // current page's clock rect is invalidated.
                if (previousPage != null && (previousPage.pageType != 6
                        || !previousPage.isLongDescVisible())) {
                    previousPage.drawClockText(previousCanvas, true);
                }
                if (currentPage != null && (currentPage.pageType != 6
                        || !currentPage.isLongDescVisible())) {
                    Rect rect = currentPage.drawClockText(currentCanvas, true);
                    if (callback != null) {
                        callback.invalidateRect(currentPage.getPageStyle(), rect);
                    }
                }
            }
        });
    }

    @Override
    public boolean isAdAttached() {
        // Reports no ad without a callback.
        if (callback == null) {
            return false;
        }
        return callback.isAdAttached();
    }

    @Override
    public float getTopPadding(boolean isFirstPage) {
        if (isFirstPage) {
            return firstPageTopPadding;
        } else {
            return bodyTopPadding;
        }
    }
}
