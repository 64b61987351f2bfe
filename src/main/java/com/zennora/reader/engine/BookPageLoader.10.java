package com.zennora.reader.engine;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.presenter.BookOpenReportHelper;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterCatalogPresenter;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.model.RequestBookDetailExtParams;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.CheckChapterRespBean;
import com.zennora.reader.mvp.model.RespBean.LastUpdateChapterInfoBean;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.EventBus;

/**
 * Drives opening a book in the reader. It picks the start chapter, loads the book detail, config
 * and chapter list, and draws either the first page, a cover page or an error page through
 * ReadPageCallback.
 */
public class BookPageLoader implements PageRenderer.PageListener, ChapterLoader.ChapterListener {

    private static Handler mainHandler;

    public interface ReadPageCallback extends StatEventSink {
        void clearCanvas();
        void invalidateView();
        void invalidateRect(int chapterPos, Rect rect);
        void setBackgroundColor(@ColorInt int color);
        void setBookmarkVisible(boolean val);
        void setAutoScroll(boolean autoScroll);
        void scrollTo(int cIdx, int seqId);
        void updateProgress(int seqId, int chapterCount);
        void clearSelection();
        void showMessage(String s);
        Canvas getDrawCanvas();
        Canvas getBackCanvas();
        WifiAdRequestDataBean.Story getStoryAd();
        Activity getActivity();
        void hideLoading();
        boolean isAdAttached();
        boolean isPageReady();
        boolean acceptsChapter(int chapterId);
        void bindPage(@NonNull AdRenderer renderer, @NonNull PageRenderer page);
        int getChapterOffset();
        int getViewHeight();
        boolean isAdShown();
        void hasAd();
        void notifyPageChanged();
        void onChapterStart();
        ReportBaseModel getReportModel();
        List<AdRenderer> getLoadedChapters();
        Bitmap getPageBitmap();
    }

    private ReadPageCallback callback;
    private AdRenderer currentChapter2;
    private BookDetailModel bookDetail;
    private int pageHeight;
    private boolean hasNextChapterPending;
    private final Handler uiHandler;
    private boolean hasBottomBar;
    private ReadBookActivity.ReaderCallback activityCallback;
    private boolean autoScrollFlag;
    private ChapterLoader chapterLoader;
    private final AtomicInteger currentChapterId2;
    private BookReadStatusModel readStatus;
    private int bookId, bookId2;
    private Paint paint;
    private final AtomicBoolean loadingFlag;
    private Bitmap cachedCoverBitmap;
    private FutureTask<Object> loadTask;
    private FutureTask<Object> loadBottomTask;
    private BookShelfModel bookShelf;
    private BookChapterModel currentChapter3;
    private AutoSwitchTask autoSwitchTask;
    private int minSeqId;
    private float marginLeft;
    private float marginTop;
    private float contentWidth;
    private float contentHeight2;
    private float contentHeight3;
    private float lineHeightScale;
    private float lineSpacing;
    private float bodyLineSpacing;
    private float headingTextSize;
    private float contentHeight;
    private float lineSpacingExtra;
    private float footerOffset;
    private float chapterTitleSize;
    private float bottomPadding2;
    private Typeface customTypeface;
    private float indentWidth;
    private int chapterIndex;
    private PageRenderer previousPage;
    private final AtomicBoolean detailLock;
    private int bookId3;
    private int pageCount2;

    @ColorInt
    private int backgroundColor;

    @ColorInt
    private int textColor;

    @ColorInt
    private int textColor2;

    @ColorInt
    private int highlightColor;
    private String bookTitle;
    private Bitmap backgroundBitmap;
    private Bitmap coverBitmap;
    private Bitmap defaultCoverBitmap;
    private ReadConfig readConfig;
    private int firstBuyChapterId;
    private Bitmap drawBitmap;
    private Bitmap pageBitmap;
    private TextPaint textPaint;
    private int pageTopOffset;
    private Canvas pageCanvas;
    private boolean drawing;

    /**
     * Most of the work runs on the background executor, under the currentChapterId2 monitor, so
     * two calls to openBook run their loading bodies one after another. isInit skips the
     * BookOpenReportHelper timing marks and the open-finished reports. isFirstOpen lets chapterId
     * override the saved reading position.
     */
    public void openBook(final int chapterId, final int chapterOffset, final boolean isInit, final boolean isSwitchChapter, final boolean isFirstOpen, final boolean isSecondOpen) {
        // Pending load tasks are cancelled first. The view is then repainted from the stored page
        // bitmap so it has a frame to show while loading.
        cancelPendingTasks();
        if (pageCanvas != null) {
            pageCanvas.drawBitmap(pageBitmap, 0, 0, null);
        }
        callback.invalidateView();
        if (!isInit) {
            EventBus.getDefault().q(this);
        }
        // These calls run on the calling thread before the background load starts, so the
        // open-start mark comes before every later mark.
        BookOpenReportHelper.getInstance().markOpenStart(String.valueOf(bookId2));
        BookRepository.getInstance().fetchCoverCommentIfAllowed(bookId2, "ReadBookActivity");
        BookRepository.getInstance().fetchNewReadDetail(bookId2);
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null callback means the loader was released before or while this task ran. The
                // same check follows every blocking call below, so nothing is drawn afterwards.
                synchronized (currentChapterId2) {
                    if (callback == null) {
                        return;
                    }
                    callback.clearCanvas();
                    // A fresh ReadConfig is created on each open, for the current book.
                    readConfig = new ReadConfig(bookId2);
                    // The config response is only checked when the check is not skipped and at
                    // least one of the required flags is set. A nonzero code shows error page -1
                    // and stops the open before the detail is read.
                    if (!DeviceUtils.isConfigCheckSkipped() && (DeviceUtils.isStartupConfigRequired() || DeviceUtils.isLaunchConfigRequired() || DeviceUtils.isUserConfigRequired() || DeviceUtils.isChannelConfigRequired())) {
                        BaseRespBean data = readConfig.getConfigResponse();
                        if (data != null && data.getCode() != 0) {
                            currentChapter2 = buildPageWithIndex(null, chapterId, -1);
                            drawCurrentChapter(currentChapter2, 0);
                            callback.setBookmarkVisible(true);
                            callback.hideLoading();
                            ErrorTracker.getInstance().reportConfigCheckFailed(bookId2, data.getCode(), data.getRealResponseCode());
                            return;
                        }
                    }
                    BookBannerPresenter.getInstance().reset();
                    BookOpenReportHelper.getInstance().markDbDetailStart(String.valueOf(bookId2));
                    bookDetail = BookDetailDao.forBook(bookId2).getBookDetail(bookId2);
                    BookOpenReportHelper.getInstance().markDbDetailEnd(String.valueOf(bookId2));
                    // With the bottom bar flag set, the auto-buy page is shown right after the
                    // detail is read. The open returns before the read status or chapters are
                    // loaded.
                    if (hasBottomBar) {
                        currentChapter2 = buildAutoBuyPage(null, chapterId, true);
                        callback.setAutoScroll(false);
                        drawCurrentChapter(currentChapter2, 0);
                        callback.setBookmarkVisible(true);
                        callback.hideLoading();
                        callback.scrollTo(1, 1);
                        ErrorTracker.getInstance().reportBlockedOpen(bookId2, chapterId);
                        return;
                    } else {
                        readStatus = BookRepository.getInstance().getReadStatus(bookId2);
                        if (readStatus == null) {
                            readStatus = new BookReadStatusModel();
                            readStatus.book_id = bookId2;
                        }
                        // Captured before chapter_id is overwritten below. A book with no saved
                        // chapter counts as a first read, which later decides whether auto_buy
                        // comes from the server detail and whether read time is reported.
                        boolean isFirstRead = readStatus.chapter_id == 0;
                        // A new ChapterLoader is created on each open. Its last argument is true
                        // only when getLineCount() returns 1.
                        chapterLoader = new ChapterLoader(bookId2, BookPageLoader.this, getLineCount() == 1);
                        boolean needFetchDetail = false;
                        // Start chapter rules. On a first open, a positive chapterId replaces the
                        // saved chapter. The saved offset is reset to 0 only when the chapter
                        // differs, and a positive chapterOffset replaces it. For example, saved
                        // chapter 12 at offset 300, opened with chapter 12 and offset 0, keeps
                        // 300; opened with chapter 15 and offset 0, it starts at 0. Otherwise
                        // chapterId is used only when nothing is saved, with a negative offset
                        // clamped to 0.
                        if (chapterId > 0) {
                            if (isFirstOpen) {
                                if (readStatus.chapter_id != chapterId) {
                                    readStatus.chapter_offset = 0;
                                }
                                readStatus.chapter_id = chapterId;
                                if (chapterOffset > 0) {
                                    readStatus.chapter_offset = chapterOffset;
                                }
                                currentChapterId2.set(chapterId);
                                chapterLoader.setChapterId(chapterId);
                            } else if (readStatus.chapter_id <= 0) {
                                readStatus.chapter_id = chapterId;
                                readStatus.chapter_offset = (chapterOffset <= 0 ? 0 : chapterOffset);
                                currentChapterId2.set(readStatus.chapter_id);
                                chapterLoader.setChapterId(readStatus.chapter_id);
                            } else {
                                currentChapterId2.set(readStatus.chapter_id);
                                chapterLoader.setChapterId(readStatus.chapter_id);
                            }
                        } else if (readStatus.chapter_id > 0) {
                            currentChapterId2.set(readStatus.chapter_id);
                            chapterLoader.setChapterId(readStatus.chapter_id);
                        }
                        resetTurnInProgress();
                        if (!isInit) {
                            // On a non-init open, the chapter load starts right away with the
                            // chosen id, which may still be 0 when no chapter was chosen.
                            loadChapterAnimated(bookId2, currentChapterId2.get());
                        }
                        if (bookDetail == null || bookDetail.id < 1) {
                            needFetchDetail = true;
                            if (!isInit) {
                                BookOpenReportHelper.getInstance().markNetDetailStart(String.valueOf(bookId2));
                            }
                            ArrayList<Exception> exceptions = new ArrayList<>();
                            RequestBookDetailExtParams requestBookDetailExtParams = new RequestBookDetailExtParams.Builder().bookid(bookId2)
                                    .reportBaseModel(BookOpenReportHelper.getInstance().getReportBaseModel())
                                    .uniqidInfoWithOpenBook(isInit ? null : BookOpenReportHelper.getInstance().getUniqidInfo(String.valueOf(bookId2)))
                                    .exceptions(exceptions).build();
                            // Blocking network call. The result is assigned under detailLock, the
                            // same lock the error branches hold while checking
                            // isFastOpenComplete().
                            BookDetailModel newDetail = BookRepository.getInstance().getBookDetailWithParams(bookId2, true, currentChapterId2.get(), requestBookDetailExtParams);
                            synchronized (detailLock) {
                                bookDetail = newDetail;
                            }
                            if (!isInit) {
                                BookOpenReportHelper.getInstance().markNetDetailEnd(String.valueOf(bookId2));
                            }
                            if (callback == null) {
                                return;
                            }
                            if (bookDetail == null || bookDetail.id < 1) {
                                synchronized (detailLock) {
                                    // Every error branch below does this check under detailLock.
                                    // When isFastOpenComplete() is true, the error page is not
                                    // drawn; only the bookmark and loading state are updated.
                                    if (isFastOpenComplete()) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        return;
                                    }
                                    // Error page indexes used in this method: -1 config check
                                    // failed, 1 book detail failed, 2 config load failed, 3
                                    // chapter list failed, 4 no network, 5 first chapter missing.
                                    currentChapter2 = buildPageWithIndex(null, chapterId, 1);
                                    drawCurrentChapter(currentChapter2, 0);
                                    callback.setBookmarkVisible(true);
                                    callback.hideLoading();
                                    int code = (bookDetail == null ? -1 : bookDetail.getResponseCode());
                                    int realResponseCode = (bookDetail == null ? -1 : bookDetail.getRealResponseCode());
                                    ErrorTracker.getInstance().reportBookDetailFailed(bookId2, chapterId, code, realResponseCode, exceptions);
                                    return;
                                }
                            } else if (isFirstRead) {
                                readStatus.auto_buy = bookDetail.auto_buy;
                            }
                        }
                        // A book without a current chapter opens on its cover page
                        boolean coverPageShown = UserManager.isCoverPageBook(bookId2) && bookDetail != null && currentChapterId2.get() == 0 && !isInit;
                        if (coverPageShown) {
                            currentChapter2 = buildPageForChapter(null, 0);
                            callback.setAutoScroll(true);
                            drawCurrentChapter(currentChapter2, 0);
                            callback.setBookmarkVisible(true);
                            callback.hideLoading();
                            BookOpenReportHelper.getInstance().markCoverPageShown(String.valueOf(bookId2));
                        }
                        // The config is refreshed after a network detail fetch. If it is then
                        // still not ready with a nonzero code, error page 2 is shown.
                        if (needFetchDetail) {
                            readConfig.refresh();
                        }
                        if (!readConfig.isReady()) {
                            BaseRespBean data2 = readConfig.getConfigResponse();
                            if (data2 != null && data2.getCode() != 0) {
                                synchronized (detailLock) {
                                    if (isFastOpenComplete()) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        return;
                                    }
                                    currentChapter2 = buildPageWithIndex(null, chapterId, 2);
                                    drawCurrentChapter(currentChapter2, 0);
                                    callback.setBookmarkVisible(true);
                                    callback.hideLoading();
                                    ErrorTracker.getInstance().reportConfigLoadFailed(bookId2, data2.getCode(), data2.getRealResponseCode());
                                    return;
                                }
                            }
                        }
                        if (activityCallback != null) {
                            activityCallback.onBookDetailLoaded(bookDetail);
                        }
                        try {
                            if (bookDetail != null) {
                                // The last update chapter JSON is parsed only when no bean is set
                                // and the string is non-empty. A parse failure is only printed, so
                                // the bean stays null.
                                if (bookDetail.getLastUpdateChapterBean() == null && !TextUtils.isEmpty(bookDetail.getLast_update_chapter())) {
                                    LastUpdateChapterInfoBean lastUpdateChapterInfoBean = new JsonConverter().fromJson(bookDetail.last_update_chapter, LastUpdateChapterInfoBean.class);
                                    bookDetail.setLastUpdateChapterBean(lastUpdateChapterInfoBean);
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (bookDetail != null) {
                            // in_app is kept in bookId3 for the later preloadChapters call.
                            bookId3 = bookDetail.in_app;
                        }
                        BookRepository.getInstance().addViewHistory(bookId2);
                        PickupPresenter.getInstance().markBookOpened(bookId2);
                        // bookId holds the local chapter count from here on. It is replaced after
                        // a chapter list sync and passed to scrollTo and updateProgress.
                        bookId = countChapterPages(bookId2);
                        LogUtil.debug("WKRApplication", "bookchapter count=" + bookId);
                        // When the detail came from the database, it is refreshed asynchronously.
                        // Any exception is dropped so the open continues.
                        if (!needFetchDetail) {
                            try {
                                loadBookDetailAsync();
                            } catch (Exception e) {
                            }
                        }
                        // No local chapters, so the chapter list has to be synced. Network check
                        // mode 0 first fails fast with error page 4 when offline. Every other mode
                        // syncs directly, and the two branches are otherwise the same.
                        if (bookId < 1) {
                            if (UserManager.getNetworkCheckMode() == 0) {
                                if (!NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {
                                    synchronized (detailLock) {
                                        if (isFastOpenComplete()) {
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            return;
                                        }
                                        currentChapter2 = buildPageWithIndex(null, chapterId, 4);
                                        drawCurrentChapter(currentChapter2, 0);
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        callback.scrollTo(1, 1);
                                        ErrorTracker.getInstance().reportNoNetwork(bookId2, chapterId);
                                        return;
                                    }
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListStart(String.valueOf(bookId2));
                                }
                                BaseRespBean loadLatestChapters = ChapterCatalogPresenter.getInstance().syncChapterList(bookId2);
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListEnd(String.valueOf(bookId2));
                                }
                                if (callback == null) {
                                    return;
                                }
                                if (loadLatestChapters == null || loadLatestChapters.getCode() != 0) {
                                    synchronized (detailLock) {
                                        if (isFastOpenComplete()) {
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            return;
                                        }
                                        // Code 201000 shows the auto-buy page with auto scroll off
                                        // instead of error page 3.
                                        if (loadLatestChapters != null && loadLatestChapters.getCode() == 201000) {
                                            currentChapter2 = buildAutoBuyPage(null, chapterId, true);
                                            callback.setAutoScroll(false);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            ErrorTracker.getInstance().reportChapterListRestricted(bookId2, chapterId, loadLatestChapters.getCode(), loadLatestChapters.getRealResponseCode());
                                        } else {
                                            currentChapter2 = buildPageWithIndex(null, chapterId, 3);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            int code2 = (loadLatestChapters == null ? -1 : loadLatestChapters.getCode());
                                            int realResponseCode2 = (loadLatestChapters != null ? loadLatestChapters.getRealResponseCode() : -1);
                                            ErrorTracker.getInstance().reportChapterListFailed(bookId2, chapterId, code2, realResponseCode2);
                                        }
                                        return;
                                    }
                                }
                                // The count is read again because the sync just filled the local
                                // chapter list.
                                bookId = BookRepository.getInstance().getChapterCount(bookId2);
                            } else {
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListStart(String.valueOf(bookId2));
                                }
                                BaseRespBean loadLatestChapters2 = ChapterCatalogPresenter.getInstance().syncChapterList(bookId2);
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListEnd(String.valueOf(bookId2));
                                }
                                if (callback == null) {
                                    return;
                                }
                                if (loadLatestChapters2 == null || loadLatestChapters2.getCode() != 0) {
                                    synchronized (detailLock) {
                                        if (isFastOpenComplete()) {
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            return;
                                        }
                                        if (loadLatestChapters2 != null && loadLatestChapters2.getCode() == 201000) {
                                            currentChapter2 = buildAutoBuyPage(null, chapterId, true);
                                            callback.setAutoScroll(false);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            ErrorTracker.getInstance().reportChapterListRestricted(bookId2, chapterId, loadLatestChapters2.getCode(), loadLatestChapters2.getRealResponseCode());
                                        } else {
                                            currentChapter2 = buildPageWithIndex(null, chapterId, 3);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            int code3 = (loadLatestChapters2 == null ? -1 : loadLatestChapters2.getCode());
                                            int realResponseCode3 = (loadLatestChapters2 != null ? loadLatestChapters2.getRealResponseCode() : -1);
                                            ErrorTracker.getInstance().reportChapterListFailed(bookId2, chapterId, code3, realResponseCode3);
                                        }
                                        return;
                                    }
                                }
                                bookId = BookRepository.getInstance().getChapterCount(bookId2);
                            }
                            // Both the sync path and the local path refresh the chapter counts and
                            // the saved id list.
                            reloadChapterCounts();
                            saveChapterIdList();
                        } else {
                            reloadChapterCounts();
                            saveChapterIdList();
                        }
                        pageCount2 = BookDetailDao.forBook(bookId2).getPageCount();
                        // Chapters are preloaded only when the book has chapters and the cover
                        // page was shown. A null read status preloads with auto_buy 0.
                        if (bookId > 0 && coverPageShown) {
                            int autoBuy = (readStatus == null ? 0 : readStatus.auto_buy);
                            chapterLoader.preloadChapters(bookId3, readConfig, autoBuy);
                        }
                        if (callback == null) {
                            return;
                        }
                        BookChapterModel currentDbChapter = null;
                        // Without a saved chapter or a cover page, the start chapter is looked up
                        // by minSeqId. A switch-chapter open looks that chapter up again by its
                        // seq_id. If no chapter is found, error page 5 is shown.
                        if (readStatus.chapter_id <= 0 && !coverPageShown) {
                            currentDbChapter = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId2, minSeqId);
                            if (isSwitchChapter && currentDbChapter != null) {
                                currentDbChapter = ChapterDataManager.getInstance().getChapterBySeq(bookId2, currentDbChapter.seq_id);
                            }
                            if (callback == null) {
                                return;
                            }
                            if (currentDbChapter == null) {
                                synchronized (detailLock) {
                                    if (isFastOpenComplete()) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        return;
                                    }
                                    currentChapter2 = buildPageWithIndex(null, chapterId, 5);
                                    drawCurrentChapter(currentChapter2, 0);
                                    callback.setBookmarkVisible(true);
                                    callback.hideLoading();
                                    callback.scrollTo(1, 1);
                                    ErrorTracker.getInstance().reportFirstChapterMissing(bookId2, chapterId);
                                    return;
                                }
                            } else {
                                currentChapterId2.set(currentDbChapter.id);
                                chapterLoader.setChapterId(currentDbChapter.id);
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        // From here on, the read status's auto_buy overrides the value in the
                        // detail.
                        bookDetail.auto_buy = readStatus.auto_buy;
                        if (!coverPageShown) {
                            currentChapter3 = BookRepository.getInstance().getChapterWithNeighbors(bookId2, currentChapterId2.get());
                            // The chosen chapter is not in the local database. Any pending
                            // AutoSwitchTask is cancelled first, so only the switch posted by this
                            // open can run.
                            if (currentChapter3 == null) {
                                // Chapter is missing locally: ask the server for a neighbouring chapter and switch to it
                                if (autoSwitchTask != null) {
                                    uiHandler.removeCallbacks(autoSwitchTask);
                                    autoSwitchTask = null;
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterCheckStart(String.valueOf(bookId2));
                                }
                                ErrorTracker.getInstance().reportChapterMissing(bookId2, currentChapterId2.get());
                                synchronized (detailLock) {
                                    if (isFastOpenComplete()) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        return;
                                    }
                                }
                                BaseRespBean data3 = ChapterCatalogPresenter.getInstance().checkChapter(bookId2, currentChapterId2.get());
                                if (data3 != null && data3.getCode() == 0 && data3.getData() != null) {
                                    // A previous chapter from the server is preferred over a next
                                    // one. Finding the previous chapter sets
                                    // hasNextChapterPending, and finding the next one sets
                                    // autoScrollFlag. The next branch is entered on
                                    // next_chapter_id but looks the chapter up by next_seq_id.
                                    if (((CheckChapterRespBean.DataBean) data3.getData()).getPrev_seq_id() > 0) {
                                        currentChapter3 = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId2, ((CheckChapterRespBean.DataBean) data3.getData()).getPrev_seq_id());
                                        LogUtil.debug("PPPPPP", "open() : prechapter currentDbChapter -> " + String.valueOf(currentChapter3));
                                        if (currentChapter3 != null) {
                                            hasNextChapterPending = true;
                                        }
                                    } else if (((CheckChapterRespBean.DataBean) data3.getData()).getNext_chapter_id() > 0) {
                                        currentChapter3 = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId2, ((CheckChapterRespBean.DataBean) data3.getData()).getNext_seq_id());
                                        LogUtil.debug("PPPPPP", "open() : nextChapter currentDbChapter -> " + String.valueOf(currentChapter3));
                                        if (currentChapter3 != null) {
                                            autoScrollFlag = true;
                                        }
                                    }
                                    if (currentChapter3 != null) {
                                        LogUtil.debug("PPPPPP", "open() : \u81ea\u52a8\u5207\u6362\u7ae0\u8282");
                                        autoSwitchTask = new AutoSwitchTask(!isInit);
                                        uiHandler.post(autoSwitchTask);
                                    }
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterCheckEnd(String.valueOf(bookId2));
                                }
                                // This open ends here whether or not a switch was posted. The rest
                                // of the loading is not done for a missing chapter.
                                return;
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        if (coverPageShown) {
                            // The cover page is addressed as seq 0. Otherwise the view scrolls to
                            // the current chapter's seq_id, out of bookId chapters.
                            callback.scrollTo(bookId, 0);
                        } else {
                            callback.scrollTo(bookId, currentChapter3.seq_id);
                        }
                        loadCurrentChapter();
                        if (!isInit) {
                            BookOpenReportHelper.getInstance().markChapterContentStart(String.valueOf(bookId2));
                        }
                        if (!coverPageShown) {
                            synchronized (detailLock) {
                                // The page is built under detailLock. The result is dropped when
                                // currentChapterId2 changed while it was built, so a newer chapter
                                // choice is not overwritten; only the loading state is cleared.
                                AdRenderer renderer = buildPageWithSeq(currentChapter3, 1, !isInit, isSecondOpen ? 1 : 0);
                                if (callback == null || renderer == null || currentChapterId2.get() != renderer.chapterId) {
                                    if (callback != null) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                    }
                                    return;
                                }
                                LogUtil.debug("pultimesss", System.currentTimeMillis() + " currentChapter\u8d4b\u503c");
                                currentChapter2 = renderer;
                                drawCurrentChapter(currentChapter2, 0);
                                loadFontTypeface();
                                checkAdAndShow();
                                callback.setBookmarkVisible(true);
                                callback.hideLoading();
                            }
                            LogUtil.info("fhpfhp", "open end");
                            // The open counts as finished only on a non-init open whose first page
                            // type is neither -1 nor 5. Read time is reported as well only on a
                            // first read with report mode 1.
                            if (!isInit && currentChapter2 != null && currentChapter2.getPages() != null && currentChapter2.getPages().size() > 0 && currentChapter2.getPages().get(0) != null && ((PageRenderer) currentChapter2.getPages().get(0)).pageType != -1 && ((PageRenderer) currentChapter2.getPages().get(0)).pageType != 5) {
                                BookOpenReportHelper.getInstance().markOpenFinished(String.valueOf(bookId2), false);
                                if (isFirstRead && ReaderConfig.getReadTimeReportMode() == 1) {
                                    BookRepository.getInstance().reportReadTime(bookId2, currentChapter2.getReportChapterId(), currentChapter2.getReportOffset());
                                }
                            }
                        } else {
                            // On the cover path, the open is reported finished only when the first
                            // page type is 7.
                            if (!isInit && currentChapter2 != null && currentChapter2.getPages() != null && currentChapter2.getPages().size() > 0 && currentChapter2.getPages().get(0) != null && ((PageRenderer) currentChapter2.getPages().get(0)).pageType == 7) {
                                BookOpenReportHelper.getInstance().markOpenFinished(String.valueOf(bookId2), false);
                            }
                            callback.setBookmarkVisible(true);
                            callback.setAutoScroll(true);
                        }
                        if (PrefsHelper.isPrefetchEnabled()) {
                            if (ReaderConfigUtil.isRecommendPrefetchEnabled()) {
                                BookRepository.getInstance().prefetchRecommendData(bookId2);
                            }
                            if (ReaderConfigUtil.getRelatedPrefetchMode() == 1) {
                                BookRepository.getInstance().prefetchRelatedData(bookId2);
                            }
                        }
                        readConfig.markOpened();
                        // Progress, page state and the open event are only updated once a chapter
                        // was actually drawn. The shelf's last read time is attached when the book
                        // is on the shelf.
                        if (callback != null && currentChapter2 != null) {
                            callback.updateProgress(currentChapter2.seqId, bookId);
                            refreshPageState(0);
                            onOpenFinished();
                            BookShelfModel shelfBook = PickupPresenter.getInstance().getShelfBook(bookId2);
                            BookOpenEvent event = new BookOpenEvent(bookId2);
                            if (shelfBook != null) {
                                event.setLastReadTime(shelfBook.last_read_time);
                            }
                            EventBus.getDefault().l(event);
                        }
                    }
                }
            }
        });
    }

}
