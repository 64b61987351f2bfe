package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadBubbleConfigBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.AdPageHelper;
import com.zennora.reader.engine.ad.AdRuntime;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChapterDecodedCompleteEvent;
import com.zennora.reader.event.ShowReadTopTipsEvent;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.prefs.LocalDataManager;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.EventBus;

public class BookPageLoader implements PageItem.PageDrawProvider, ChapterLoader.Listener {
    private static Handler mainHandler;
    private int chapterSeqId;
    private Bitmap pageBitmap;
    private Bitmap cacheBitmap;
    private Bitmap coverBitmap;
    private FutureTask<Object> loadTask;
    private Bitmap cachedCoverBitmap;
    private ReadConfig readConfig;
    private float margin;
    private BookChapterModel lastChapter;
    private float header;
    private float chapterTitleSize;
    private CountdownTask freeCountdownTask;
    private String bookTitle;
    private BookDetailModel bookDetail;
    private int bookId3;
    private float viewHeight;
    private BookReadStatusModel readStatus;
    private int chapterCount;
    private float lineSpacingExtra;
    private ChapterPage currentChapter2;
    private float indentRatio;
    private ChapterPage previousChapter;
    private PageItem currentPage;
    private PageItem previousPage;  //上一页
    private float bodyBottomGap;
    private float bodyTextSize;
    private float marginTop;
    private float marginBottom;
    private int minSeqId;
    private int maxSeqId;
    private final Handler uiHandler;
    private final AtomicInteger currentChapterId2;
    private BookChapterModel currentChapter;
    private final AtomicBoolean loadingFlag;
    private int batteryLevel;
    private AutoSwitchTask autoSwitchTask;
    private ScrollTask pendingPageTurnTask;
    private int pageCount;
    private ChapterLoader chapterLoader;
    private boolean vipTipShown;
    private CouponExpireData couponData;
    private int currentChapterId;
    private long maxCallTime;
    private long lastDecodeTime;
    private long avgCallTime;
    private long callCount;
    private long maxPreloadTime;
    private long minPreloadTime;
    private long avgPreloadTime;
    private int bookId2;
    private Canvas pageCanvas;
    private Canvas backCanvas;
    private ReadPageCallback callback;
    private ReadBookActivity.ReaderCallback activityCallback;
    private Bitmap defaultCoverBitmap;
    private boolean drawing;

    public interface ReadPageCallback extends StatEventSink {

        Activity getActivity();

        Canvas getDrawCanvas();

        Bitmap getPageBitmap();

        void bindPage(@NonNull ChapterPage chapter, @NonNull PageItem page);

        void showMessage(String msg);

        void showLoading();

        void scrollTo(int pageCount, int targetOffset);

        void notifyPageChanged();

        void onPageChanged();

        void invalidateView();

        void onChapterStart();

        List<ChapterPage> getChapterPages();

        WifiAdRequestDataBean.Story getStoryAd();

        boolean hasAd();

        boolean isPageVisible(int pageNum);

        int getCurrentPageIndex();

        void clearCanvas();

        Canvas getBackCanvas();

        void setAutoScroll(boolean scrollMode);

        void clearSelection();

        void setBookmarkVisible(boolean show);

        ReportBaseModel getReportModel();

        int getChapterOffset();

        void invalidateRegion(int seqId, int pageId);

        void invalidateRect(int styleId, Rect dirtyRect);

        boolean isAdAttached();

        boolean isAdShown();

        void setBackgroundColor(@ColorInt int color);
    }

    public void openCurrentChapter() {
        cancelPendingTasks2();
        BookBannerPresenter.getInstance().reset();
        BookBannerPresenter.getInstance().setEnabled(true);
        currentChapter = findDisplayChapter();
        if (currentChapter == null) { // 没获取到章节
            if (callback!=null) {
                callback.clearSelection();
            }
            if (activityCallback!=null){
                activityCallback.onChapterMissing(true);
            }
            return;
        }
        callback.clearCanvas();
        currentChapterId2.set(currentChapter.id);
        chapterLoader.setCurrentChapterId(currentChapter.id);
        // The chapter and page being left are kept in previousChapter and previousPage, so the old
        // page can still be drawn on the back canvas during the turn.
        recycleOldChapter();
        previousChapter = currentChapter2;
        previousPage = currentPage;
        // 在IO线程执行页面构建
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Page building runs on a background thread under this lock. The chapter id is
                // checked again after building, so a result for a chapter the reader has already
                // left is dropped instead of replacing the newer one.
                synchronized (currentChapterId2) {
                    final ChapterPage chapterPage = buildPageWithFlags(currentChapter, false, 0, 1);
                    if (callback!=null&&chapterPage != null && currentChapterId2.get() == chapterPage.chapterId) {
                        currentChapter2 = chapterPage;
                        List<PageItem> displayPages = currentChapter2.getPages();
                        // Opening lands on the first page that is not a full-page single ad. If
                        // every page is an ad, currentPage keeps the value it had before.
                        for (int i = 0; i < displayPages.size(); i++) {
                            PageItem page = displayPages.get(i);
                            if (!(page.getAdPresenter() instanceof PageSingleAd)) {
                                currentPage = displayPages.get(i);
                                break;
                            }
                        }
                        callback.clearSelection();
                        redrawPage(1);
                        // When the recommend view is visible, the decode event goes out first, and
                        // the chapter is loaded and its ad checked only if an ad view is attached.
                        // Otherwise the load and ad check always run before the region is
                        // invalidated.
                        if (isRecommendVisible()) {
                            ChapterDecodedCompleteEvent event=new ChapterDecodedCompleteEvent();
                            event.setBookId(bookId2);
                            event.setPage(currentPage);
                            event.setChapter(chapterPage);
                            event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.NORMAL);
                            EventBus.getDefault().post(event);
                            if (callback != null && currentChapter2 != null) {
                                callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                                if (callback.isAdAttached()) {
                                    loadCurrentChapter();
                                    checkAdAndShow();
                                    stopLoadingPage();
                                }
                            }
                        } else {
                            if (callback != null && currentChapter2 != null) {
                                loadCurrentChapter();
                                checkAdAndShow();
                                callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                                stopLoadingPage();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.clearSelection();
                        }
                        return;
                    }

                }
            }
        });
    }

    /**
     * 显示阅读顶部提示
     */
    public synchronized void showReadTopTipsIfNeeded() {
        if (currentChapter2 != null && ReaderConfigUtil.shouldShowReadSubscribeTips()) {
            // With no book detail loaded, the buy type is treated as 0.
            int buyType = bookDetail == null ? 0 : bookDetail.buy_type;
            if (bookId3 == 1 && !BuyTypeChecker.isExcludedBuyType(buyType)) {
                EventBus.getDefault().post(new ShowReadTopTipsEvent());
            }
        }
    }

    @Override
    public void clearCache() {
        loadingFlag.set(false);
    }

    @Override
    public Bitmap createBitmap(int width, int height, int round) {
        // The first rounded cover is cached and returned on every later call, so width, height and
        // round from later calls are ignored.
        if (cachedCoverBitmap != null) {
            return cachedCoverBitmap;
        }
        if (coverBitmap != null) {
            cachedCoverBitmap = createRoundedBitmap(coverBitmap, width, height, round);
            return cachedCoverBitmap;
        }
        if (bookDetail != null) {
            String cover = bookDetail.getCover();
            final int width2 = width;
            final int height2 = height;
            final int round2 = round;
            // The download is asynchronous. This call still falls through to the default cover,
            // and onResourceReady later overwrites the cached bitmap with the real one.
            Glide.with(WKRApplication.getInstance())
                    .load(cover).asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            coverBitmap = resource;
                            cachedCoverBitmap = createRoundedBitmap(coverBitmap, width2, height2, round2);
                            recycleBitmaps();
                            // Returning true means the loaded bitmap is not passed on to the
                            // target; it is only kept here.
                            return true;
                        }
                    }).preload();
        }
        if (defaultCoverBitmap != null) {
            cachedCoverBitmap = createRoundedBitmap(defaultCoverBitmap, width, height, round);
            return cachedCoverBitmap;
        }
        return null;
    }

    public void release() {
        if (chapterLoader != null) {//释放章节加载器
            chapterLoader.release();
        }
        EventBus.getDefault().unregister(this);
        // mainHandler is static, so this clears pending work for every loader that shares it, not
        // only this one.
        mainHandler.removeCallbacksAndMessages(null);
        final Looper mainLooper = Looper.getMainLooper();
        Looper looper = mainHandler.getLooper();
        // Only a background looper is quit. Quitting the main looper would throw, and would end
        // the app's UI thread if it did not.
        if (looper != null && mainLooper != looper) {
            looper.quit();
        }
        if (freeCountdownTask != null) {
            freeCountdownTask.cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
        autoSwitchTask = null;
        pendingPageTurnTask = null;
        pageCanvas = null;
        backCanvas = null;
        if (currentChapter2 != null) {
            currentChapter2.release();
        }
        if (previousChapter != null) {//上一章节释放
            previousChapter.release();
        }
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
        recycleBitmaps2();

        BitmapUtils.clear();

        if (cachedCoverBitmap != null && !cachedCoverBitmap.isRecycled()) {
            cachedCoverBitmap.recycle();
            cachedCoverBitmap = null;
        }

        // 上报翻页耗时统计
        com.zennora.reader.monitor.ReadTimeMonitor.report(bookId2, lastDecodeTime, maxCallTime, avgCallTime, minPreloadTime,
                maxPreloadTime, avgPreloadTime);
    }

    public BookChapterModel getCurrentChapter2() {
        // Resolves which sequence number to look up. For books with a chapter 0, only negative
        // values are invalid: -1 falls back to currentChapter.seq_id, and then to 0. Otherwise 0
        // is invalid too: 0 falls back to currentChapter.seq_id, and then to minSeqId.
        int seqId = currentChapter2 != null ? currentChapter2.seqId : 0;
        if (UserManager.supportsChapterZero(bookId2)) {
            seqId = seqId < 0 ? (currentChapter != null ? currentChapter.seq_id : seqId) : seqId;
        } else {
            seqId = seqId <= 0 ? (currentChapter != null ? currentChapter.seq_id : seqId) : seqId;
        }
        if (UserManager.supportsChapterZero(bookId2)) {
            seqId = seqId < 0 ? 0 : seqId;
        } else {
            seqId = seqId <= 0 ? minSeqId : seqId;
        }
        return ChapterDataManager.getInstance().getChapterBySeqId(bookId2, seqId);
    }

    public boolean isPointOnAdLink(PageItem page, float x, float y) {
        // Link hit-testing applies only to pages with exactly three lines.
        if (page == null || page.getLineCount() != 3 || currentChapter2 == null)
            return false;
        return currentChapter2.isTouchOnLink(x, y);
    }

    public void moveToNextPage() {
        movePage(0);
    }

    public void showBookmarkMark(BookmarkModel bookmarkModel) {
        if (bookmarkModel != null && callback != null && currentChapter2 != null) {
            currentChapter2.addBookmark(bookmarkModel);
            if (currentPage != null &&
                    bookmarkModel.offset >= currentPage.startIndex && bookmarkModel.offset <= currentPage.endIndex) {
                // 当前页面
                if (currentPage.getAdPresenter() instanceof PageSingleAd) {
                    return;
                }
                // Only the top-right marker is redrawn, and only its dirty rectangle is
                // invalidated, instead of the whole page.
                if (currentPage != null && pageCanvas != null) {
                    Rect dirtyRect = currentPage.drawTopRightBitmap(pageCanvas);
                    if (dirtyRect != null) {
                        callback.invalidateRect(currentPage.getPageStyle(), dirtyRect);
                    }
                }

            }
        }
    }

    public void reloadAds() {
        if (currentChapter2 == null || currentPage == null)
            return;
        AdRuntime.BannerAdHelper.getInstance().suppressAds();
        recycleBitmaps();
    }

    public ReadBookInRespBean.DataBean getPageData(PageItem item) {
        if (item == null) {
            return null;
        }

        return item.getReadBookInData();
    }

    public boolean isPointOnPage(PageItem pageItem, float x, float y) {
        return pageItem != null && pageItem.isLongDescriptionTouched(x, y);
    }

    /**
     * 翻页并记录耗时统计
     */
    public void movePage(final int direction) {
        // Wall-clock duration of one page turn, including any synchronous chapter switch inside
        // advancePage.
        long parseTime = System.currentTimeMillis();
        advancePage(direction);
        parseTime = System.currentTimeMillis() - parseTime;
        if (parseTime > maxCallTime) {
            maxCallTime = parseTime;
        }
        // lastDecodeTime holds the minimum duration. A value of 0 means unset, so a 0 ms turn is
        // overwritten by the next measurement.
        if (lastDecodeTime == 0) {
            lastDecodeTime = parseTime;
        } else if (parseTime < lastDecodeTime) {
            lastDecodeTime = parseTime;
        }
        callCount++;
        // Running mean in long arithmetic, truncated on each step. For example, an average of 10
        // after two calls and a new value of 16 gives (10*2+16)/3 = 12.
        avgCallTime = (avgCallTime * (callCount - 1) + parseTime) / callCount;
        LogUtil.info("duration", "maxNextTime:" + maxCallTime + " minNextTime:" + lastDecodeTime
                + " avgNextTime:" + avgCallTime + " current:" + parseTime);

    }

    @Override
    public float getLetterSpacing() {
        return viewHeight;
    }

    public void skipAdPage(ChapterPage content) {
        if (null == currentChapter2 || null == currentPage) return;
        List<PageItem> pageItems = currentChapter2.getPages();
        // Skipping needs at least two pages in the chapter. With one page there is nowhere to
        // move.
        if (null == pageItems || pageItems.size() <= 1) return;

        if (currentPage.getAdPresenter() instanceof PageSingleAd) {
            ((PageSingleAd) currentPage.getAdPresenter()).playHorizAdOut();
        }
        AdPageHelper.onSkip(content);

        currentChapterId = currentChapter2.getCurrentChapterId();
        loadChapterForPage(currentChapter, false, 1);
    }

    public ReadBubbleConfigBean getReadBubbleConfig() {
        return readConfig == null ? null : readConfig.getReadBubbleConfig();
    }

    public boolean isTouchOnBottomLayout(PageItem pageItem, float x, float y) {
        return pageItem != null && pageItem.isBottomLayoutTouched(x, y);
    }

    public void advancePage(final int direction) {
        // Page turns are ignored entirely unless isPaidContentMode() is true.
        if (!isPaidContentMode()) return;
        pageCount = 1;
        PageItem page = this.currentPage;
        // 不是本章最后一页，在本章内翻页
        if (page.pageCount < page.contentOffset) {
            BookBannerPresenter.getInstance().setEnabled(false);
            previousPage = page;
            // 设置新页面
            if (previousPage.pageCount >= 0 && previousPage.pageCount <= currentChapter2.getPages().size() - 1) {
                // Counts turns. On the second turn the first-turn flag is cleared once.
                if (++batteryLevel == 2) {
                    LocalDataManager.getInstance().setFirstTurn(false);
                }
                if (this.currentPage.pageCount >= 0 && this.currentPage.pageCount < currentChapter2.getPages().size()) {
                    // The current page's pageCount is used directly as the index of the page that
                    // follows it.
                    this.currentPage = currentChapter2.getPages().get(this.currentPage.pageCount);
                }
                // The old page goes to the back canvas and the new one to the front canvas, which
                // the turn animation uses.
                if (backCanvas != null && previousPage != null) {
                    previousPage.draw(backCanvas, false, 0, false);
                }
                if (pageCanvas != null && this.currentPage != null) {
                    this.currentPage.draw(pageCanvas, true, 0, false);
                }
                callback.invalidateView();
                redrawPageTurn(1, direction);
            }
        } else {
            if (readConfig != null) {
                readConfig.onChapterChanged();
            }
            cancelPendingTasks2();
            BookBannerPresenter.getInstance().reset();
            BookBannerPresenter.getInstance().setEnabled(true);
            if (callback!=null) {
                callback.clearCanvas();
            }
            //请求下一章节数据
            currentChapter = findDisplayChapter();
            if (currentChapter == null) {
                // Reaching here means the chapter to show could not be resolved. The turn is
                // abandoned and the activity is told the chapter is missing.
                LogUtil.debug("Book", "has next chapter, but can't get " + bookId2 + "||" + currentChapter2.chapterId);
                if (callback!=null) {
                    callback.clearSelection();
                }
                if (activityCallback!=null) {
                    activityCallback.onChapterMissing(true);
                }
                return;
            }
            currentChapterId2.set(currentChapter.id);
            if (chapterLoader != null) {
                chapterLoader.setCurrentChapterId(currentChapter.id);
            }
            recycleOldChapter();
            previousChapter = currentChapter2;
            previousPage = currentPage;
            // A page built synchronously is shown right away, so the turn has something to draw.
            // It is replaced below once the background build finishes.
            currentChapter2 = buildPageForModel(currentChapter);
            // Assumes the synchronously built chapter always has at least one page.
            this.currentPage = currentChapter2.getPages().get(0);
            if (previousPage != null && backCanvas != null) {
                previousPage.draw(backCanvas, false, 0, false);
            }
            if (pageCanvas != null && currentPage != null) {
                currentPage.draw(pageCanvas, true, 0, false);
            }
            // When the new page has no content, the canvas is cleared so the previous chapter's
            // text does not stay visible.
            if (currentPage == null || currentPage.content == null) {
                if (callback != null) {
                    callback.clearCanvas();
                }
            }
            callback.invalidateView();

            WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Same lock and stale-id check as in openCurrentChapter. A build for a chapter
                    // already left is discarded.
                    synchronized (currentChapterId2) {
                        final ChapterPage chapterPage = buildSimplePage(currentChapter, 1);
                        if (callback!=null&&chapterPage != null && currentChapterId2.get() == chapterPage.chapterId) {
                            currentChapter2 = chapterPage;
                            currentPage = currentChapter2.getPages().get(0);
                            if (pageCanvas != null && currentPage != null) {
                                currentPage.draw(pageCanvas, true, 0, false);
                                // 页面尚无内容时通知加载器解码
                                if (chapterLoader != null && currentPage.pageType == -1) {
                                    int autoBuy = readStatus == null ? 0 : readStatus.auto_buy;
                                    chapterLoader.decodeChapter(currentChapter, bookId3, readConfig, autoBuy, currentChapter2.chapterId, readConfig.getChapterConfig());
                                }
                            }
                            callback.invalidateView();
                            callback.clearSelection();
                            redrawPageTurn(1, direction);
                            loadCurrentChapter();
                            if (callback != null && currentChapter2 != null) {
                                callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                                stopLoadingPage();
                            }
                        } else {
                            if (callback!=null) {
                                callback.clearSelection();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public float getLineSpacing() {
        return bodyBottomGap;
    }

    /**
     * 如果有广告，暂停广告
     */
    public void pauseAd() {
        if (null == currentChapter2 || null == currentPage) return;
        if (null == currentPage.getAdPresenter()) return;

        // Only the current page's ad is paused. Ads on other pages are left as they are.
        currentPage.getAdPresenter().setPaused(true);
        recycleBitmaps();
    }

    public ReadConfig getReadConfig() {
        // Created lazily on first access, so this never returns null.
        if (readConfig == null) {
            readConfig = new ReadConfig(bookId2);
        }
        return readConfig;
    }

    public boolean isTapOnBottomLayout(PageItem pageItem, float x, float y) {
        return pageItem != null && pageItem.isBottomLayoutTapped(x, y);
    }

    public void setReadTheme(int theme) {
        if (pageCanvas == null || backCanvas == null || callback == null || currentChapter2 == null)
            return;
        if (readConfig != null) {
            readConfig.setTheme(theme);
        }
        if (null != chapterLoader) { // 设置ChapterLoader
            // Theme 1 is passed to the loader as night mode.
            chapterLoader.setNightMode(theme == 1);
        }
        if (currentPage != null && currentChapter2 != null) {
            for (PageItem tempItem : currentChapter2.getPages()) {
                // Every ad on the chapter's pages gets the new theme, but only the current page is
                // redrawn now. The others pick up the theme when they are next drawn.
                if (currentPage.pageCount == tempItem.pageCount) {
                    if (currentPage.getAdPresenter() != null) {
                        currentPage.getAdPresenter().setTheme(theme);
                        currentPage.draw(pageCanvas, false, 11, false);
                    }
                } else {
                    if (tempItem.getAdPresenter() != null) {
                        tempItem.getAdPresenter().setTheme(theme);
                    }
                }
            }
            callback.invalidateView();
        }
    }

    @Override
    public Bitmap getBitmapCache() {
        // Reloaded from resources if it was never set or has since been recycled. It is still null
        // if the drawable is not a bitmap.
        if (cacheBitmap == null || cacheBitmap.isRecycled()) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) WKRApplication.getInstance().getResources()
                    .getDrawable(com.zennora.reader.tianman.R.drawable.ic_get);
            if (bitmapDrawable != null) {
                cacheBitmap = bitmapDrawable.getBitmap();
            }
        }
        return cacheBitmap;
    }

    public AdInfoBean getAdInfo(PageItem pageItem, float x, float y) {
        // getAdInfo and getSecondAdInfo return null unless the touch is on the ad or on its
        // button.
        if (isTouchOnAd(pageItem, x, y)) {
            return pageItem.getAdPresenter().getAdInfo(x, y);
        }
        return null;
    }

    public List<ShareInfoBean> getShareInfoList() {
        return readConfig == null ? null : readConfig.getShareInfoList();
    }

    public boolean isTouchOnRankButton(PageItem pageItem, float x, float y) {
        return pageItem != null && pageItem.isRankBtnTouched(x, y);
    }

    public void refreshCurrentPage() {
        if (pageCanvas == null || backCanvas == null || callback == null ||
                currentChapter2 == null || currentChapter2.isEmpty())
            return;
        if (currentPage != null) {
            currentPage.draw(pageCanvas, true, 10, false);
            callback.invalidateView();
        }
    }

    public AdInfoBean getSecondAdInfo(PageItem pageItem, float x, float y) {
        if (isTouchOnAdButton(pageItem, x, y)) {
            return pageItem.getAdPresenter().getSecondAdInfo(x, y);
        }
        return null;
    }


}
