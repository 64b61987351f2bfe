package com.zennora.reader.engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.Log;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.UserManager;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 单本书的页面加载与翻页调度。
 */
public class BookPageLoader implements PageRenderer.ChapterPage, ChapterLoader.ChapterListener {
    /** 加载器线程 */
    private static final String LOADER_THREAD = "book_work_handler";

    /** 前一章节 */
    protected AdRenderer previousChapter;
    /** 当前章节 */
    protected AdRenderer currentChapter2;
    protected BookChapterModel currentChapter3;
    /** 前一页 */
    protected PageRenderer previousPage;
    /** 当前页 */
    protected PageRenderer currentPage;
    private int bookId2, bookId3;
    private BookDetailModel bookDetail;
    private BookReadStatusModel readStatus;
    private ChapterLoader chapterLoader;

    private Canvas pageCanvas;
    private Canvas backCanvas;
    private String bookTitle;
    private int maxSeqId, minSeqId;
    private int firstBuyChapterId;
    private int pageWidth;
    private boolean hasBottomBar;
    private boolean autoScrollFlag;

    private float contentTop;
    /** 当前章节 ID */
    private final AtomicInteger currentChapterId2;
    private Paint paint;
    private int pageHeight;
    private float headingTextSize;
    private float chapterTitleSize;
    private float fontSize2;
    private float indentWidth;
    private float marginTop;
    private float ascent;
    private float lineSpacingExtra;
    private float bodyLineSpacing;
    private float baseLineHeight;
    private float bottomPadding2;
    private float bottomPadding;
    private float contentHeight3;
    private float lastLineGap;
    private float marginLeft;
    private float lineSpacing;
    private float contentHeight;
    private long lastDecodeTime;

    private final AtomicBoolean loadingFlag;
    private final Handler uiHandler;
    private static Handler mainHandler;
    private ReadPageCallback callback;
    private ReadBookActivity.ReaderCallback activityCallback;
    private List<ImageSegment> bitmapItems;
    private float contentHeight2;
    private int chapterSeqId;
    private DelayedTask delayedTask;

    private FutureTask<Object> loadTask;
    private FutureTask<Object> loadBottomTask;

    private ReadConfig readConfig;

    /**
     * This is a bitmap entry with its cache key, caption and flags, returned by
     * getChapterBannerBooks.
     */
    class ImageSegment {
        int index;
        String cacheKey;
        String caption;
        Bitmap bitmap;
        private String mText;
        int flags;

        public ImageSegment(int index, String cacheKey, String caption, Bitmap bitmap, int flags) {
            this.index = index;
            this.cacheKey = cacheKey;
            this.caption = caption;
            this.bitmap = bitmap;
            this.flags = flags;

        }

        public String getText() {
            // Callers always get a non-null string.
            return this.mText == null ? "" : this.mText;
        }

        public void setText(String text) {
            this.mText = text;
        }
    }


    /**
     * This is the loader's link to the view host. Drawing, invalidation and selection all go
     * through it, and the loader re-checks it for null after each slow step.
     */
    public interface ReadPageCallback extends StatEventSink {
        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        void clearCanvas();

        void showMessage(String msg);

        void invalidateView();

        void notifyPageChanged();

        Activity getActivity();

        void scrollTo(int scrollY, int scrollX);

        void setBackgroundColor(@ColorInt int color);

        void setBookmarkVisible(boolean visible);

        void onChapterStart();

        int getCurrentPageIndex();

        boolean isAdAttached();

        boolean hasAd();

        boolean isAdShown();

        Bitmap getPageBitmap();

        void invalidateRegion(int flip, int reg);

        void bindPage(@NonNull AdRenderer adRenderer, @NonNull PageRenderer pageRenderer);

        boolean isPageVisible(int pageId);

        void invalidateRect(int direction, Rect ad);

        int getChapterOffset();

        ReportBaseModel getReportModel();

        WifiAdRequestDataBean.Story getStoryAd();

        void setAutoScroll(boolean autoScroll);

        void clearSelection();

        void showLoading();

        void refreshPage();

        List<AdRenderer> getVisibleChapters();
    }

    public void setOffsetAndRedraw(int readPosition, boolean full) {
        // A partial call only stores the position and skips the redraw.
        if (!full) {
            currentChapter2.setReadPosition(readPosition);
            return;
        }

        if (pageCanvas == null || callback == null) {
            return;
        }

        if (currentChapter2 == null || currentPage == null) {
            return;
        }
        currentChapter2.setReadPosition(readPosition);
        currentPage.draw(pageCanvas, true, 17, false);
        callback.invalidateView();
    }

    @Override
    public float getAdPadding(boolean forContent) {
        // Content padding uses the base line height, and other padding uses the ascent.
        return forContent ? baseLineHeight : ascent;
    }

    public void cancelPendingTasks() {
        // Both tasks are cancelled with interruption allowed. Tasks that have not started yet will
        // never run.
        if (loadBottomTask != null) {
            loadBottomTask.cancel(true);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public boolean isHitTopArea(PageRenderer pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInTopArea(x, y);
    }

    public void loadChapterForPage(BookChapterModel chapter, boolean seek, int flags) {
        loadChapterWithFlags(chapter, seek, false, 0, flags);
    }

    public void redrawCurrentPageAsync() {
        if (pageCanvas == null || backCanvas == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.draw(pageCanvas, false, 0, false);
                    if (callback != null) {
                        callback.invalidateView();
                    }
                }
            }
        });
    }

    @Override
    public void onPageImageReady(int pageId, Rect changedRect) {
        if (pageCanvas == null || callback == null) {
            return;
        }

        // Image callbacks for any chapter other than the one on screen are ignored.
        if (currentPage == null || currentPage.getChapterId() != pageId) {
            return;
        }

        // A null rect redraws with mode 16, and a non-null rect redraws with mode -1.
        if (changedRect == null) {
            currentPage.draw(pageCanvas, true, 16, false);
        } else {
            currentPage.draw(pageCanvas, true, -1, false);
        }
        callback.invalidateView();
    }

    @MainThread
    public void swapCurrentPage() {
        if (pageCanvas == null || backCanvas == null || callback == null) {
            return;
        }

        // The two page slots are swapped, so the page just left becomes the back buffer.
        PageRenderer pageRenderer = currentPage;
        currentPage = previousPage;
        previousPage = pageRenderer;
        if (currentPage == null || currentChapter2 == null) {
            Log.e("Book", "current page and chapter are null");
            return;
        }

        // The page now shown belongs to the other chapter, so the chapter slots are swapped to
        // match it.
        if (currentPage.getChapterId() != currentChapter2.chapterId) {
            AdRenderer chapterRenderer = currentChapter2;
            currentChapter2 = previousChapter;
            previousChapter = chapterRenderer;
            callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
        }
        // The chapter id falls back to the model's id when no renderer exists, and the loader is
        // kept in step with it.
        if (currentChapter2 != null) {
            currentChapterId2.set(currentChapter2.chapterId);
            if (chapterLoader != null) {
                chapterLoader.setCurrentChapterId(currentChapter2.chapterId);
            }
        } else if (currentChapter3 != null) {
            currentChapterId2.set(currentChapter3.id);
            if (chapterLoader != null) {
                chapterLoader.setCurrentChapterId(currentChapter3.id);
            }
        }
        // A page of type 0 is not drawn directly. Its chapter is reloaded through the load path
        // with flags 1.
        if (currentPage != null && currentPage.pageType == 0) {
            loadChapterForPage(BookRepository.getInstance().getChapterWithNeighbors(bookId2, currentChapterId2.get()), false, 1);
        } else {
            if (currentPage == null || pageCanvas == null) {
                return;
            }
            currentPage.draw(pageCanvas, false, 3, false);
            if (callback == null) {
                return;
            }
            callback.invalidateView();
            callback.clearSelection();
            reload_chapterNeighbors(0);
            if (callback == null) {
                return;
            }
            if (currentChapter2 == null) {
                return;
            }
        }
    }

    public boolean isHitBottomArea(PageRenderer pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInBottomArea(x, y);
    }

    /**
     * 加载章节。
     *
     * @param bookChapterModel  待加载章节
     * @param showLoading       为 true 时重置阅读位置
     * @param remoteOnly        透传给章节解析
     * @param chapterOffset     章节内的位置偏移
     * @param flags             透传给章节解析
     */
    public void loadChapterWithFlags(BookChapterModel bookChapterModel, boolean showLoading, boolean remoteOnly, int chapterOffset, int flags) {
        loadChapterInternal(bookChapterModel, showLoading, remoteOnly, chapterOffset, flags, false, null, null, 0L);
    }

    public void redrawCurrentPageSync() {
        if (pageCanvas == null || backCanvas == null) {
            return;
        }
        // This posts to the UI handler and returns before the draw happens.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.draw(pageCanvas, false, 0, false);
                    callback.invalidateView();
                }
            }
        });
    }

    @Override
    public float getBodyHeight() {
        return contentTop;
    }

    /**
     * 在工作线程上按顺序执行字号调整，线程失效时重建。
     *
     * @param size 新的字号
     */
    public void scheduleScroll(float size) {
        // Any queued font-size task is dropped first, so only the latest size is applied. The
        // handler is static and shared by every loader, and it is rebuilt on a fresh thread if its
        // looper thread has died.
        mainHandler.removeCallbacksAndMessages(null);
        if (!mainHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(LOADER_THREAD);
            thread.start();
            mainHandler = new Handler(thread.getLooper());
        }
        mainHandler.post(new FontSizeTask(size));
    }

    /**
     * With a cover chapter the test is seq >= minSeqId, otherwise seq > minSeqId. For minSeqId 10
     * and seq 10 the result is true with a cover and false without one. A seq of 0 or less always
     * gives false.
     */
    public boolean isAfterLastChapter() {
        if (bookDetail == null || minSeqId <= 0) {
            return false;
        }
        int seq_id = 0;
        if (currentChapter2 != null) {
            seq_id = currentChapter2.seqId;
        }
        if (UserManager.hasCoverChapter(bookId2)) {
            // With a cover chapter only a negative renderer seq falls back to the model's seq_id.
            // Without a cover, 0 also falls back.
            if (seq_id < 0 && currentChapter3 != null) {
                seq_id = currentChapter3.seq_id;
            }
            return seq_id > 0 && seq_id >= minSeqId;
        }
        if (seq_id <= 0 && currentChapter3 != null) {
            seq_id = currentChapter3.seq_id;
        }
        return seq_id > 0 && seq_id > minSeqId;
    }

    public boolean isHitCenterArea(PageRenderer pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInCenterArea(x, y);
    }

    /**
     * 加载章节，附带关键词与锚点参数。
     *
     * @param bookChapterModel   待加载章节
     * @param showLoading        为 true 时重置阅读位置
     * @param remoteOnly         透传给章节解析
     * @param chapterOffset      章节内的位置偏移
     * @param flags              透传给章节解析
     * @param searchKeyword      透传给章节解析
     * @param anchorId           透传给章节解析
     * @param highlightId        透传给章节解析
     */
    public void loadChapterWithAnchor(BookChapterModel bookChapterModel, boolean showLoading, boolean remoteOnly, int chapterOffset, int flags, boolean searchKeyword, String anchorId, String highlightId) {
        loadChapterInternal(bookChapterModel, showLoading, remoteOnly, chapterOffset, flags, searchKeyword, anchorId, highlightId, 0L);
    }

    /**
     * 更新阅读设定参数
     */
    public void setReadConfigValue(int readConfigValue) {
        if (readConfig != null) {
            readConfig.setValue(readConfigValue);
        }
    }

    @Override
    public float getIndentWidth() {
        return contentHeight3;
    }

    @Override
    public List<ImageSegment> getChapterBannerBooks() {
        return bitmapItems;
    }

    public boolean isPageFlipAnimated() {
        if (UserManager.isNewPageMode()) {
            return isPageFlipAnimatedNew();
        }
        return isPageFlipAnimatedOld();
    }

    public boolean isHitLeftArea(PageRenderer pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInLeftArea(x, y);
    }

    public void loadChapterInternal(BookChapterModel bookChapterModel, boolean showLoading, boolean remoteOnly, int chapterOffset, int flags, boolean searchKeyword, String anchorId, String highlightId, long anchorTimestamp) {
        // Pending tasks are cancelled even when the call returns early below. cancel(true) also
        // interrupts tasks that are already running.
        cancelPendingTasks();
        if (bookChapterModel == null) {
            return;
        }
        if (callback == null) {
            return;
        }

        // Without a read status the request is sent through loadChapterById. The offset, flags and
        // anchor arguments are not passed on.
        if(readStatus == null) {
            loadChapterById(bookChapterModel.id,0,true,false,false,false);
            return;
        }

        callback.clearCanvas();

        // The target id is published before the background step starts, so the id check after
        // decoding can detect a newer request.
        currentChapterId2.set(bookChapterModel.id);
        chapterLoader.setCurrentChapterId(bookChapterModel.id);

        WKRApplication.getInstance().getBackgroundExecutor().execute((new Runnable() {
            public void run() {
                // Loads, option restores and backward moves all lock on this same object, so their
                // background steps never interleave.
                synchronized (currentChapterId2) {

                    saveChapterIdList();
                    currentChapter3 = BookRepository.getInstance().getChapterWithNeighbors(bookId2, currentChapterId2.get());
                    AdRenderer pageRenderer;
                    // A chapter missing from the repository still gets a placeholder page built
                    // with type 5, and the miss is reported.
                    if (currentChapter3 == null) {
                        currentChapter2 = buildPageWithIndex(null, currentChapterId2.get(), 5);
                        drawCurrentChapter(currentChapter2, 0);
                        if (callback == null) {
                            return;
                        }
                        callback.setBookmarkVisible(true);
                        callback.clearSelection();

                        callback.scrollTo(1, 1);
                        ErrorTracker.getInstance().reportMissingChapter(bookId2, currentChapterId2.get());
                        return;
                    }

                    pageRenderer = decodeChapter2(currentChapter3, remoteOnly, chapterOffset, flags, searchKeyword, anchorId, highlightId, anchorTimestamp, false);
                    if (callback == null) {
                        return;
                    }
                    if (pageRenderer == null) {
                        return;
                    }

                    // The user may have moved to another chapter while decoding ran. A result
                    // whose id no longer matches the current id is dropped without touching the
                    // page state.
                    if (currentChapterId2.get() != pageRenderer.chapterId) {
                        return;
                    }
                    previousChapter = currentChapter2;
                    previousPage = currentPage;
                    currentChapter2 = pageRenderer;
                    // The saved offset is reset when a reset is requested or when the chapter
                    // changed. It is never reset when the same chapter is reloaded with
                    // showLoading false.
                    if (showLoading || readStatus.chapter_id != currentChapter2.chapterId) {
                        readStatus.chapter_id = currentChapter2.chapterId;
                        readStatus.chapter_offset = 0;
                        readStatus.chapter_name = currentChapter2.getChapterName();
                    }
                    drawCurrentChapter(currentChapter2, 0);
                    callback.clearSelection();

                    if (callback == null || currentChapter2 == null) {
                        return;
                    }

                    load_continuous_async();

                    checkAdAndShow();
                    callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                    reload_chapterNeighbors(1);
                    stopLoadingPage();
                }
            }
        }));
    }

    

    public void restoreFromIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        WKRApplication.getInstance().getBackgroundExecutor().execute((
                new Runnable() {
                    public void run() {
                        synchronized (currentChapterId2) {
                            boolean hasLineSpacing = false;
                            boolean hasContentTop = false;
                            boolean hasBottomMargin = false;
                            if (intent.hasExtra(String.valueOf(1))) {
                                int lineSpacingIn = intent.getIntExtra(String.valueOf(1), 3);
                                hasLineSpacing = true;
                                // 设置正文行间距
                                bodyLineSpacing = computeParagraphHeight(lineSpacingIn, true);
                                // With an ad attached, the gap is the body spacing plus
                                // contentHeight2. Otherwise it is computed separately with the
                                // false variant.
                                if(callback != null && callback.isAdAttached()) {
                                    lastLineGap = bodyLineSpacing + contentHeight2;
                                } else {
                                    lastLineGap = computeParagraphHeight(lineSpacingIn, false);
                                }
                            }

                            hasContentTop = intent.hasExtra(String.valueOf(3));
                            if (hasContentTop) {
                                if (intent.getBooleanExtra(String.valueOf(3), true)) {
                                    // Example: a pageHeight of 1920 and a contentTop of 60 give
                                    // 1920 - 2*60 = 1800. When the extra is false and indentWidth
                                    // is 100, the result is 1700.
                                    contentHeight3 = pageHeight - contentTop * 2;
                                } else {
                                    contentHeight3 = pageHeight - indentWidth - contentTop * 2;
                                }
                                // The header height is taken off only while an ad exists but is
                                // not yet shown.
                                if (callback != null && callback.hasAd() && !callback.isAdShown()) {
                                    contentHeight3 -= getHeaderHeight();
                                }
                            }

                            boolean hasTextColor = intent.hasExtra(String.valueOf(8));
                            if (hasTextColor) {
                                refreshThemeColors(false);
                            }

                            hasBottomMargin = intent.hasExtra(String.valueOf(12));
                            // If only the text color changed, the current page is redrawn and no
                            // relayout happens. If nothing relevant changed, nothing is redrawn.
                            if (hasBottomMargin == false && hasLineSpacing == false && hasContentTop == false) {
                                if (hasTextColor) {
                                    if (currentPage != null && pageCanvas != null) {
                                        currentPage.draw(pageCanvas, false, 1, false);
                                    }
                                }
                                return;
                            }

                            if (currentChapter3 == null) {
                                return;
                            }

                            if (callback == null) {
                                return;
                            }

                            currentChapterId2.set(currentChapter3.id);
                            chapterLoader.setCurrentChapterId(currentChapter3.id);
                            currentChapter3 = BookRepository.getInstance().getChapterWithNeighbors(bookId2, currentChapterId2.get());
                            AdRenderer pageRenderer = buildSimplePage(currentChapter3, 1);
                            if (callback == null) {
                                return;
                            }

                            if (pageRenderer == null) {
                                return;
                            }

                            if (currentChapterId2.get() != pageRenderer.chapterId) {
                                return;
                            }
                            currentChapter2 = pageRenderer;
                            if (readStatus.chapter_id != currentChapter2.chapterId) {
                                readStatus.chapter_id = currentChapter2.chapterId;
                                readStatus.chapter_offset = 0;
                                readStatus.chapter_name = currentChapter3.name;
                            }
                            // drawCurrentChapter is called with mode 1 here, unlike the 0 used by
                            // the normal load path.
                            loadingFlag.set(true);
                            drawCurrentChapter(currentChapter2, 1);

                            // The flag is raised just before the draw, and this loop polls it
                            // every 2 ms while still holding the lock. Interrupts are swallowed,
                            // so the wait ends only when the flag is cleared elsewhere.
                            while (loadingFlag.get()) {
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {

                                }
                            }

                            callback.clearSelection();
                            callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                            reload_chapterNeighbors(1);
                            stopLoadingPage();
                        }
                    }
                }));

    }

    @Override
    public Paint getDividerPaint(boolean isSolid, float strokeWidth) {

        paint.setColor(getTextColor());
        int mTextColor = getTextColor();
        // One specific text color is replaced by another before use. The paint's earlier setColor
        // is overwritten below.
        if (mTextColor == -2635603) {
            mTextColor = -4213344;
        }
        if (isSolid) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        } else {
            // The RGB part is kept and alpha is forced to 0x66, about 40% opacity. For example,
            // 0xFF333333 becomes 0x66333333.
            mTextColor &= 0xFFFFFF;
            mTextColor |= 0x66000000;
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(mTextColor);
        return paint;
    }

    /**
     * This is the same single-queue rule as scheduleScroll, applied to a chapter refresh task.
     */
    public void reloadCurrentPage() {
        mainHandler.removeCallbacksAndMessages(null);

        if (!mainHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(LOADER_THREAD);
            thread.start();
            mainHandler = new Handler(thread.getLooper());
        }

        mainHandler.post(new ChapterRefreshTask());
    }

    public boolean isHitRightArea(PageRenderer pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInRightArea(x, y);
    }

    public void initReadPosition() {
        if (callback == null) {
            return;
        }
        cancelPendingTasks2();
        ChapterDataManager.getInstance().stopPreload();
        ChapterDataManager.getInstance().setBackward(true);
        currentChapter3 = getPreviousChapter();
        if (currentChapter3 == null) {
            Log.e("Book", "there is't pre chapter, book_id: " + bookId2 + ", current_chapter_id: " + currentChapterId2.get());
            if (callback != null) {
                callback.clearSelection();
            }
            if (!UserManager.hasCoverChapter(bookId2)) {
                return;
            }
        }

        final boolean first;
        // With a cover chapter, having no previous chapter means stepping back onto the cover,
        // which uses chapter id 0. Without a cover this point is reached only when a previous
        // chapter exists, because of the early return above.
        if (UserManager.hasCoverChapter(bookId2)) {
            first = currentChapter3 == null;
            if (currentChapter3 == null) {
                currentChapterId2.set(0);
                chapterLoader.setCurrentChapterId(0);
            } else {
                currentChapterId2.set(currentChapter3.id);
                chapterLoader.setCurrentChapterId(currentChapter3.id);
            }

        } else {
            currentChapterId2.set(currentChapter3.id);
            chapterLoader.setCurrentChapterId(currentChapter3.id);
            first = false;
        }
        recycleOldChapter();
        previousChapter = currentChapter2;
        previousPage = currentPage;
        // A page is built and shown at once so the flip has something to display. The background
        // step below then replaces it with the fully laid-out chapter.
        currentChapter2 = buildPageForModel(currentChapter3);
        currentPage = (PageRenderer) currentChapter2.getPages().get(0);
        if (previousPage != null && backCanvas != null) {
            previousPage.draw(backCanvas, false, 0, false);
        }

        if (pageCanvas != null) {
            currentPage.draw(pageCanvas, true, 0, false);
        }
        callback.invalidateView();
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            public void run() {
                synchronized (currentChapterId2) {
                    if (UserManager.hasCoverChapter(bookId2)) {
                        if (first) {
                            currentChapter2 = buildPageForChapter(currentChapter3, 0);
                        } else {
                            AdRenderer pageRenderer = buildSimplePage(currentChapter3, -1);
                            if (callback == null || pageRenderer == null || currentChapterId2.get() != pageRenderer.chapterId) {
                                if (callback != null) {
                                    callback.clearSelection();
                                }
                                return;
                            }
                            currentChapter2 = pageRenderer;
                        }
                    } else {
                        AdRenderer pageRenderer = buildSimplePage(currentChapter3, -1);
                        if (callback == null || pageRenderer == null || currentChapterId2.get() != pageRenderer.chapterId) {
                            if (callback != null) {
                                callback.clearSelection();
                            }
                            return;
                        }
                        currentChapter2 = pageRenderer;
                    }

                    // Auto-scroll lands on the last page of the previous chapter and moves the
                    // saved offset to that page's start, then clears the flag. Otherwise the first
                    // page that is not a single-ad page is chosen. If every page is an ad page,
                    // the page built above stays current.
                    if (autoScrollFlag && currentChapter2.getPages() != null && currentChapter2.getPages().size() > 0) {
                        currentPage = (PageRenderer) currentChapter2.getPages().get(currentChapter2.getPages().size() - 1);
                        if (currentPage != null) {
                            readStatus.chapter_offset = currentPage.startOffset;
                        }
                        autoScrollFlag = false;
                    } else {
                        List<PageRenderer> pages = currentChapter2.getPages();
                        for (int i = 0; i < pages.size(); i++) {
                            if (pages.get(i).getAd() instanceof PageSingleAd) {
                                continue;
                            }
                            currentPage = pages.get(i);
                            break;
                        }
                    }

                    if (pageCanvas != null && currentPage != null) {
                        currentPage.draw(pageCanvas, true, 0, false);
                    }

                    callback.invalidateView();
                    callback.clearSelection();
                    reload_chapterNeighbors(-1);
                    load_continuous_async();
                    checkAdAndShow();
                    if (callback == null || currentChapter2 == null) {
                        return;
                    }
                    callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                    stopLoadingPage();
                }
            }
        });
    }

    public void redrawCurrentPageDeferred() {
        if (pageCanvas == null || backCanvas == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != null) {
                    currentPage.draw(pageCanvas, false, 0, false);
                    if (callback != null) {
                        callback.invalidateView();
                    }
                }
            }
        });
    }

    @Override
    public void onReadStateChanged() {
        // The canvas is cleared only while the recommend view is not visible.
        if (!isRecommendVisible()) {
            if (callback != null) {
                callback.clearCanvas();
            }
        }
    }

    public boolean isHitAdArea(PageRenderer pageRenderer, float x, float y, ChapterBannerBookModel chapterBannerBookModel) {
        return pageRenderer != null && pageRenderer.isInAdArea(x, y, chapterBannerBookModel);
    }
}
