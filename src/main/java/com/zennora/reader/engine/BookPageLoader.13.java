package com.zennora.reader.engine;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.Log;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.BookOpenReportHelper;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.EstrStatManager;
import com.zennora.reader.stat.StatSource;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lays out and draws the reader's pages and moves between them. It fills the chapter and page
 * fields used by drawing: currentChapter2 and currentPage are on screen, previousChapter and
 * previousPage are the other side of a page turn. Both the UI thread and background executor tasks
 * write these fields.
 */
public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {
    private static final String TAG = "FastOpenHelper";
    private static final String TAG2 = "Book";

    private TextPaint textPaint;
    private int bookId3;
    @ColorInt
    private int textColor;
    @ColorInt
    private int textColor2;
    private FutureTask<Object> loadTask;
    private ReadConfig readConfig;
    private float horizontalPadding;
    private float footerGap;
    private float contentTop;
    private float subtitleTextSize;
    private float marginTop;
    private float marginLeft;
    private float fontSize1;
    private float fontSize2;
    private float headingTextSize;
    private float subheadingTextSize;
    private float captionTextSize;
    private String pageTag;
    private float hintTextSize;
    private BookDetailModel bookDetail;
    private float chapterTitleSize;
    private int pageCount;
    private float viewHeight;
    private float footerOffset;
    private BookReadStatusModel readStatus;
    private float ascent2;
    private float ascent;
    private int pageOffset;
    private float bottomPadding;
    private AdRenderer currentChapter2;
    private float bodyBottomGap;
    private AdRenderer previousChapter;
    private float bodyTopPadding;
    private PageItem currentPage;
    private float extraLineHeight;
    private PageItem previousPage;
    private float batteryBorderWidth;
    private float bottomMargin;
    private float smallPadding;
    private float bottomPadding2;
    private float lastLineGap;
    private float footerLineHeight;
    private float lineSpacingExtra;
    private float contentHeight3;
    private float bodyLineSpacing;
    private float contentWidth;
    private PageSettings pageAnimationHolder;
    private float indentWidth;
    private Paint titlePaint;
    private Paint paint;
    private int maxSeqId;
    /**
     * This flag is also the lock object in fastOpen. It is set only after fast open has drawn a
     * chapter, and isFastOpenComplete reads it as "fast open produced the visible chapter".
     */
    private final AtomicBoolean detailLock = new AtomicBoolean(false);
    /**
     * Id of the chapter the reader is on. Background builds check it before publishing a result,
     * so a build for a chapter the user has already left is dropped. It is also the lock around
     * the rebuild in turnToPreviousPage.
     */
    private final AtomicInteger currentChapterId2 = new AtomicInteger();
    private BookChapterModel currentChapter3;
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private boolean drawing;
    private AutoSwitchTask autoSwitchTask;
    private int pendingIndex;
    private boolean hasBottomBar;
    private ChapterLoader chapterLoader;
    private boolean adEnabled;
    private long lastDecodeTime;
    private long startTime;
    private int bookId;
    private Canvas pageCanvas;
    private Canvas backCanvas;
    private ReadPageCallback callback;
    private ReadBookActivity.ReaderCallback activityCallback;
    private int pageHeight;
    private boolean autoScrollFlag;

    /**
     * One embedded item on a page: its type, key, text, bitmap and position.
     */
    class ImageItem {
        private String extra;
        int type;
        String key;
        String text;
        Bitmap bitmap;
        int position;

        public ImageItem(int type, String key, String text, Bitmap bitmap, int position) {
            this.type = type;
            this.key = key;
            this.text = text;
            this.bitmap = bitmap;
            this.position = position;
        }

        /**
         * Returns "" rather than null, so callers can use the value directly.
         */
        public String getExtra() {
            String value = extra;
            return value == null ? "" : value;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    /**
     * Host view callbacks that the loader uses to draw, scroll, report and query ad and
     * recommendation state.
     */
    public interface ReadPageCallback extends StatSource {
        void setAutoScroll(boolean enabled);

        ReportBaseModel getReportModel();

        int getPageMode();

        void setBackgroundColor(@ColorInt int color);

        void setContentVisible(boolean visible);

        void onPageDrawn();

        void clearSelection();

        void showMessage(String message);

        List<AdRenderer> getCachedChapters();

        WifiAdRequestDataBean.Story getAdStory();

        Canvas getCurrentCanvas();

        Activity getActivity();

        void invalidateView();

        boolean isAdShown();

        Bitmap getBackgroundBitmap();

        void onContentChanged();

        void invalidateRect(int index, Rect rect);

        int getViewState();

        void onChapterChanged();

        void notifyPageChanged();

        boolean isAdAttached();

        boolean isPageVisible(int index);

        void onPageShown(@NonNull AdRenderer chapter, @NonNull PageItem page);

        Canvas getNextCanvas();

        void clearCanvas();

        void scrollTo(int maxSeqId, int chapterSeqId);

        void updateChapterProgress(int chapterSeqId, int maxSeqId);

        boolean hasAd();
    }

    /**
     * Opens a chapter from a direct fetch, before the normal load path finishes. It does nothing
     * for a logged-out user. All work runs on the background executor, so the caller never blocks.
     */
    public void fastOpen(final int bookId, final int chapterId, final boolean needLoadFirst) {
        if (!UserManager.isLoggedIn()) {
            return;
        }

        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BookOpenReportHelper.getInstance().reportFastOpenStart(String.valueOf(bookId), chapterId);
                    int chapterSumCount = countChapterPages(bookId);
                    LogUtil.debug(TAG, "fastOpen -> 1. chapterSumCount = " + chapterSumCount);
                    // With needLoadFirst, a known chapter count and a real chapter id, a chapter
                    // found with its neighbours in the repository means the normal path can open
                    // it, so fast open stops here.
                    if (needLoadFirst && chapterSumCount > 0 && chapterId > 0) {
                        //是否有缓存直接打开
                        BookChapterModel bookChapterModel = BookRepository.getInstance()
                                .getChapterWithNeighbors(BookPageLoader.this.bookId, chapterId);
                        if (bookChapterModel != null) {
                            LogUtil.debug(TAG, "fastOpen -> end. bookChapterModel != null");
                            BookOpenReportHelper.getInstance().reportSecondNoFastOpen(String.valueOf(bookId), chapterId);
                            return;
                        }
                    }
                    // Without a read status the fetch runs with auto_buy 0.
                    int auto_buy = 0;
                    if (readStatus != null) {
                        auto_buy = readStatus.auto_buy;
                    }

                    final ArrayList<Exception> errorLog = new ArrayList<>();
                    ChapterDataManager manager = new ChapterDataManager();
                    BookOpenReportHelper.getInstance().reportSecondFastOpenDecodeStart(String.valueOf(bookId), chapterId);
                    if (readConfig == null) {
                        readConfig = new ReadConfig(bookId);
                    }

                    // A null layout means the fetch failed; the errors collected in errorLog are
                    // recorded in the else branch.
                    ChapterLayout chapterLayout = manager.fetch(readConfig, bookId, chapterId, false,
                            auto_buy,getLineCount(), errorLog);
                    if (chapterLayout != null) {
                        BookChapterModel bookChapterModel = chapterLayout.getChapter();
                        BookReadModel bookReadModel = chapterLayout.response.getData();
                        if (bookReadModel == null || bookChapterModel == null) {
                            return;
                        }
                        BaseRespBean model = chapterLayout.response;
                        // Chapters that show an ad keep a snapshot of the read config, so later
                        // config changes do not alter their layout.
                        if (shouldShowAd(bookChapterModel)) {
                            chapterLayout.config = readConfig.snapshot();
                        }
                        applyBookReadModel(bookReadModel, bookChapterModel);
                        scheduleFreeCountdown((BookReadModel) model.getData());
                        if (PrefsHelper.isEstrEnabled() && bookChapterModel.vip == 1 && bookChapterModel.buy == 0 && !isFullScreenEnabled()
                                && chapterLayout.status == 0 && EstrStatManager.getInstance().isReported(BookPageLoader.this.bookId)) {
                            EstrStatManager.getInstance().markReported(BookPageLoader.this.bookId);
                        }

                        // The server's max chapter seq id is used only while none is known yet. A
                        // positive maxSeqId is never overwritten here.
                        if (bookReadModel.getPull_short_detail() != null && bookReadModel.getPull_short_detail().getMax_chapter_seq_id() > 0 && maxSeqId <= 0) {
                            maxSeqId = bookReadModel.getPull_short_detail().getMax_chapter_seq_id();
                        }

                        // A detail already loaded from another source is kept. Only a missing
                        // detail, or one whose source type is 1, is replaced, and only by a
                        // non-null result.
                        synchronized (detailLock) {
                            if (bookDetail == null || bookDetail.getFromSourceType() == 1) {
                                BookDetailModel bookDetailModel = manager.buildDetail(bookReadModel, bookReadModel.getPull_short_detail());
                                LogUtil.debug(TAG, "bookDetailModel -> " + bookDetailModel);
                                if (bookDetailModel != null) {
                                    bookDetail = bookDetailModel;
                                }
                            }
                        }
                        bookChapterModel.is_hot_chapter = BookDetailDao.getInstance(BookPageLoader.this.bookId).getHotChapterFlag(bookChapterModel.id);
                        AdRenderer splitResult = splitChapterPages(bookChapterModel, chapterLayout, 0);
                        // A chapter that splits into no pages cannot be drawn, so the split error
                        // is recorded and nothing is shown.
                        if (splitResult == null || splitResult.getPages() == null || splitResult.getPages().isEmpty()) {
                            LogUtil.debug(TAG, "fastOpen -> 9. splitChapterPages result = " + splitResult);
                            ErrorTracker.getInstance().recordSplitError(bookId, chapterId);
                            return;
                        }
                        splitResult.setHotChapter(bookChapterModel.is_hot_chapter);
                        synchronized (detailLock) {
                            LogUtil.debug(TAG, "currentChapter:" + currentChapter2 + " currentPage:" + currentPage);
                            // If another path has already set a current chapter, or the current
                            // page has line count 7, fast open drops its result so it does not
                            // replace what is on screen. It reports only the decode end.
                            if ((currentChapter2 != null) ||
                                    (currentPage != null && currentPage.getLineCount() == 7)) {
                                BookOpenReportHelper.getInstance().reportSecondFastOpenDecodeEnd(String.valueOf(bookId), chapterId);
                                return;
                            }
                            boolean drawSuccess = drawChapter(splitResult, 0, 1);
                            if (!drawSuccess) {
                                ErrorTracker.getInstance().recordDrawError(bookId, chapterId);
                                return;
                            }
                            // Chapter model and id are filled only if nothing has set them yet, so
                            // values set elsewhere take precedence.
                            if (currentChapter3 == null) {
                                currentChapter3 = bookChapterModel;
                            }

                            if (currentChapterId2.get() <= 0) {
                                currentChapterId2.set(bookChapterModel.id);
                            }

                            currentChapter2 = splitResult;
                            // Set last, after the chapter is drawn and published, so
                            // isFastOpenComplete cannot see true with a half-set state.
                            detailLock.set(true);
                            LogUtil.debug(TAG, "fastOpen -> 10. drawChapter = " + drawSuccess + " maxSeqId:" + getPageOffset() + " ChapterSeqId : " + splitResult.getChapterSeqId() + " pages:" + splitResult.getPages().size());
                            BookOpenReportHelper.getInstance().reportSecondFastOpenSuccess(String.valueOf(bookId), chapterId);
                        }
                        int maxSeqId2 = getPageOffset();
                        if (callback != null)
                            callback.scrollTo(maxSeqId2 <= 1 ? 1 : maxSeqId2, splitResult.getChapterSeqId() <= 1 ? 1 : splitResult.getChapterSeqId());
                        if (callback != null) {
                            callback.clearSelection();
                        }
                        if (callback != null)
                            callback.setAutoScroll(true);
                    } else {
                        ErrorTracker.getInstance().recordFetchError(bookId, chapterId, errorLog);
                    }
            }
        });
    }

    public boolean isPointInPage(PageItem page, float x, float y) {
        return page != null && page.isTouchOnAd(x, y);
    }

    /**
     * Moves back one page. At the first page of a chapter it switches to the previous chapter.
     * First it draws a quick page from the chapter model, then a background task builds the full
     * chapter and redraws it. It does nothing unless page-flip animation is active.
     */
    public void turnToPreviousPage(int lineCount) {
        if (!isPageFlipAnimated()) return;
        pendingIndex = -1;
        // pageCount holds the 1-based number of the page shown, so 1 or less means the first page
        // of the chapter.
        if (currentPage.pageCount <= 1) {
            if (readConfig != null) {
                readConfig.resetPagination();
            }
            cancelPendingTasks2();
            BookBannerPresenter.getInstance().reset();
            BookBannerPresenter.getInstance().setBannerEnabled(true);
            if (callback != null) {
                callback.clearCanvas();
            }
            int seqId = 0;
            if (currentChapter3 != null) {
                seqId = currentChapter3.seq_id;
            }
            currentChapter3 = getCurrentChapter2();
            // For a VIP book, a missing previous chapter is accepted when the current seq id is 0
            // or 1. The flow then goes "fresh" and builds the page with no chapter. Other books
            // abort when no previous chapter is found.
            if (UserManager.isVipBook(bookId)) {
                if (currentChapter3 == null && seqId != 1 && seqId != 0) {
                    Log.e(TAG2, "has pre chapter, but can't get " + bookId + "||" + currentChapter2.chapterId);
                    return;
                }
            } else {
                if (currentChapter3 == null) {
                    Log.e(TAG2, "has pre chapter, but can't get " + bookId + "||" + currentChapter2.chapterId);
                    return;
                }
            }
            boolean fresh = false;
            if (UserManager.isVipBook(bookId)) {
                fresh = currentChapter3 == null;
                if (currentChapter3 != null) {
                    currentChapterId2.set(currentChapter3.id);
                    if (chapterLoader != null) {
                        chapterLoader.setCurrentChapterId(currentChapter3.id);
                    }
                } else {
                    currentChapterId2.set(0);
                    if (chapterLoader != null) {
                        chapterLoader.setCurrentChapterId(0);
                    }
                }
            } else {
                currentChapterId2.set(currentChapter3.id);
                if (chapterLoader != null) {
                    chapterLoader.setCurrentChapterId(currentChapter3.id);
                }
            }
            recycleOldChapter();
            previousChapter = this.currentChapter2;
            previousPage = this.currentPage;
            // The placeholder chapter is shown right away. The task below replaces it once the
            // full chapter is built.
            AdRenderer request2 = buildPageForModel(currentChapter3);
            currentChapter2 = request2;
            currentPage = currentChapter2.getPages().get(0);
            // The page being left goes to the back canvas and the new page to the front canvas.
            // The flip animation needs both.
            if (previousPage != null && backCanvas != null) {
                previousPage.draw(backCanvas, false, 0, false);
            }
            if (pageCanvas != null && currentPage != null) {
                currentPage.draw(pageCanvas, true, 0, false);
            }
            callback.invalidateView();
            boolean finalFresh = fresh;
            WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The build result is published only if the chapter id still matches
                    // currentChapterId2. If the user moved on meanwhile, the result is dropped and
                    // only the selection is cleared.
                    synchronized (currentChapterId2) {
                        AdRenderer bookChapter;
                        if (UserManager.isVipBook(bookId)) {
                            if (finalFresh) {
                                currentChapter2 = buildPageForChapter(null, 0);
                            } else {
                                bookChapter = buildSimplePage(currentChapter3, -1);
                                if (callback == null || bookChapter == null || currentChapterId2.get() != bookChapter.chapterId) {
                                    if (callback != null) {
                                        callback.clearSelection();
                                    }
                                    return;
                                }
                                currentChapter2 = bookChapter;
                            }
                        } else {
                            bookChapter = buildSimplePage(currentChapter3, -1);
                            if (callback == null || bookChapter == null || currentChapterId2.get() != bookChapter.chapterId) {
                                if (callback != null) {
                                    callback.clearSelection();
                                }
                                return;
                            }
                            currentChapter2 = bookChapter;
                        }
                        // getPageIndex is 1-based, so a value below 1 means no page position is
                        // known and nothing is redrawn.
                        if (currentChapter2.getPageIndex() < 1 || currentChapter2.getPageIndex() - 1 > currentChapter2.getPages().size()) {
                            return;
                        }
                        currentPage = currentChapter2.getPages().get(currentChapter2.getPageIndex() - 1);
                        if (pageCanvas != null && currentPage != null) {
                            currentPage.draw(pageCanvas, true, 0, false);
                        }
                        callback.invalidateView();
                        callback.clearSelection();
                        callback.notifyPageChanged();
                        onAnimationPageChanged(-1, lineCount);
                        loadCurrentChapter();
                        if (callback != null && currentChapter2 != null) {
                            callback.updateChapterProgress(currentChapter2.chapterSeqId, maxSeqId);
                            stopLoadingPage();
                        }
                    }
                }
            });
        } else {
            BookBannerPresenter.getInstance().setBannerEnabled(false);
            previousPage = currentPage;
            // Zero-based index of the page before the current one. If page 3 is shown, pageCount
            // is 3 and the index is 1, which is page 2. Out of range, currentPage is left as it
            // is.
            int currentPageIndex = previousPage.pageCount - 2;
            if (currentPageIndex >= 0 && currentPageIndex < currentChapter2.getPages().size()) {
                currentPage = currentChapter2.getPages().get(currentPageIndex);
            }
            if (previousPage != null && backCanvas != null) {
                previousPage.draw(backCanvas, false, 0, false);
            }
            if (pageCanvas != null && currentPage != null) {
                currentPage.draw(pageCanvas, true, 0, false);
            }
            callback.invalidateView();
            onAnimationPageChanged(-1, lineCount);
        }
    }

    @Override
    public PageSettings getAdTitleStyle() {
        if (this.pageAnimationHolder == null) {
            this.pageAnimationHolder = new PageSettings();
        }
        PageSettings settings = this.pageAnimationHolder;
        return settings;
    }

    /**
     * True only once fast open has published its chapter and that chapter reports as loaded.
     */
    public boolean isFastOpenComplete() {
        LogUtil.debug(TAG, "fastOpenComplete -> " + detailLock.get() + " " + isChapterLoaded(currentChapter2)
                + " " + (currentChapter2 != null ? currentChapter2.getPageCount() : "null")
        );
        return detailLock.get() && isChapterLoaded(currentChapter2);
    }

    public boolean isPointInRecommend(int i,PageItem page, float x, float y, RecommendItemBean recomItem) {
        return page != null && page.hitTestRecommendItem(x, y,i,recomItem);
    }

    /**
     * Recomputes the text area height. With recommendations visible there is no footer gap and the
     * content starts below the title padding. Otherwise the footer gap applies at top and bottom
     * and the top offset is 0.
     */
    public void updateContentHeight() {
        Resources resources = WKRApplication.getInstance().getResources();
        if (isRecommendVisible()) {
            footerGap = 0;
            this.contentTop = resources.getDimension(R.dimen.scroll_read_vertical_page_title_padding);
        } else {
            this.footerGap = resources.getDimension(R.dimen.read_vertical_padding_new);
            this.contentTop = 0;
        }
        if (ReaderConfig2.getInstance().isPaddingFree()) {
            // Example: pageHeight 1920, footerGap 40, navigation bar 120. That gives 1840 when
            // padding-free and 1720 otherwise.
            this.contentHeight3 = pageHeight - 2 * this.footerGap;
        } else {
            this.contentHeight3 = pageHeight - indentWidth - 2 * this.footerGap;
        }
        // The header height is also subtracted when an ad is shown but hasAd is false.
        if (callback != null && callback.isAdShown() && !callback.hasAd()) {
            contentHeight3 = contentHeight3 - getHeaderHeight();
        }
    }

    @Override
    public boolean isButtonVisible(int i) {
        return callback.isPageVisible(i);
    }

    @Override
    public void notifyReadStateChanged() {
        BookRepository.getInstance().refreshBook(bookId);
    }

    public boolean isTextSizeChanged() {
        return adEnabled;
    }

    /**
     * Recomputes every size that depends on resources and the reader's text settings, then the
     * content height and line metrics. Call it after a text size, paragraph style or padding
     * setting changes.
     */
    public void updatePaintSizes() {
        Resources resources = WKRApplication.getInstance().getResources();
        this.horizontalPadding = resources.getDimension(R.dimen.read_horizontal_padding);
        if (isRecommendVisible()) {
            this.footerGap = 0;
            if (callback != null && callback.isAdAttached()) {
                this.contentTop = resources.getDimension(R.dimen.margin_or_padding_16);
            } else {
                this.contentTop = resources.getDimension(R.dimen.scroll_read_vertical_page_title_padding);
            }
        } else {
            this.footerGap = resources.getDimension(R.dimen.read_vertical_padding_new);
            this.contentTop = 0;
        }
        resources.getDimension(R.dimen.read_status_margin_vertical);
        resources.getDimension(R.dimen.margin_or_padding_16);
        resources.getDimension(R.dimen.read_chapter_title_spacing_min);
        resources.getDimension(R.dimen.read_chapter_title_spacing_max);
        resources.getDimension(R.dimen.reading_min_text_size_new);
        resources.getDimension(R.dimen.reading_max_text_size);
        int textSizeSp = ReaderConfig2.getInstance().getTextSizeSp();
        // text size clamped to the range allowed for unbought chapters
        int sp = textSizeSp;
        if (sp < WKRApplication.getInstance().getResources().getInteger(R.integer.reading_min_unbought_text_sp_size)) {
            sp = WKRApplication.getInstance().getResources().getInteger(R.integer.reading_min_unbought_text_sp_size);
        } else if (sp > WKRApplication.getInstance().getResources().getInteger(R.integer.reading_max_unbought_text_sp_size)) {
            sp = WKRApplication.getInstance().getResources().getInteger(R.integer.reading_max_unbought_text_sp_size);
        }
        this.fontSize1 = DensityUtil.getTextSizePx(textSizeSp);
        this.fontSize2 = DensityUtil.spToPx(WKRApplication.getInstance(), sp);

        this.subheadingTextSize = DensityUtil.spToPx(WKRApplication.getInstance(), 15.0f);
        this.subtitleTextSize = DensityUtil.spToPx(WKRApplication.getInstance(), 10.0f);
        this.marginTop = DensityUtil.spToPx(WKRApplication.getInstance(), 10.5f);
        this.marginLeft = DensityUtil.spToPx(WKRApplication.getInstance(), 18.0f);
        this.headingTextSize = DensityUtil.spToPx(WKRApplication.getInstance(), 15.0f);
        this.captionTextSize = DensityUtil.spToPx(WKRApplication.getInstance(), 22.0f);
        this.hintTextSize = DensityUtil.spToPx(WKRApplication.getInstance(), 16.0f);
        this.chapterTitleSize = DensityUtil.spToPx(WKRApplication.getInstance(), 12.0f);

        // measure line metrics for each text style
        this.applyTextStyleFlags(12);
        this.ascent2 = this.measureLineHeight(this.titlePaint);

        this.applyTextStyleFlags(5);
        this.ascent = this.measureLineHeight(this.titlePaint);

        this.applyTextStyleFlags(8);
        this.bottomPadding = this.measureLineHeight(this.titlePaint);

        this.bodyBottomGap = this.measureCharWidth(this.titlePaint);
        this.bodyTopPadding = this.measureBottomOffset(this.titlePaint);

        this.applyTextStyleFlags(1);
        this.extraLineHeight = this.measureLineHeight(this.titlePaint);
        this.applyTextStyleFlags(16);
        this.viewHeight = this.measureLineHeight(this.titlePaint);
        this.footerOffset = this.measureCharWidth(this.titlePaint);

        this.measureTopOffset(this.titlePaint);
        this.applyTextStyleFlags(16);
        this.lastLineGap = measureTopOffset(this.titlePaint);
        this.bottomPadding2 = this.measureLineHeight(this.titlePaint);

        this.applyTextStyleFlags(256);
        this.footerLineHeight = this.measureLineHeight(this.titlePaint);

        this.applyTextStyleFlags(512);
        this.measureLineHeight(this.titlePaint);
        this.applyTextStyleFlags(1024);
        this.measureLineHeight(this.titlePaint);

        // indentWidth holds the navigation bar height. It must be set before the content height
        // below is computed.
        this.indentWidth = DensityUtil.getNavigationBarHeight(WKRApplication.getInstance());
        if (ReaderConfig2.getInstance().isPaddingFree()) {
            this.contentHeight3 = pageHeight - 2 * this.footerGap;
            // Here the header is subtracted only in the padding-free branch.
            if (callback != null && callback.isAdShown() && !callback.hasAd()) {
                contentHeight3 -= getHeaderHeight();
            }
        } else {
            this.contentHeight3 = this.pageHeight - this.indentWidth - 2 * this.footerGap;
        }
        // Line metrics and paragraph spacing depend on the content height and fonts set above, so
        // they must come after them.
        this.updateLineMetrics(true);
        int paragraphStyle = ReaderConfig2.getInstance().getParagraphStyle();
        this.lineSpacingExtra = this.computeParagraphHeight(paragraphStyle, true);
        this.bodyLineSpacing = this.computeParagraphHeight(paragraphStyle, false);
        this.applyHorizontalPadding(horizontalPadding);
        this.batteryBorderWidth = resources.getDimension(R.dimen.reading_board_battery_border_width);
        this.bottomMargin = DensityUtil.dpToPx(WKRApplication.getInstance(), 16.0f);
        this.smallPadding = DensityUtil.dpToPx(WKRApplication.getInstance(), 8.0f);
    }


    public boolean isPointInButton(PageItem page, float x, float y) {
        return page != null && page.isTouchOnRecommend(x, y);
    }

    @Override
    public int getAdTextColor() {
        return textColor2;
    }

    /**
     * Returns the top content offset, which is 0 when recommendations are hidden.
     */
    @Override
    public float getFooterGap() {
        return contentTop;
    }

    /**
     * Redraws the front page, or the back page when isCurrentPage is false, shifted by dy, and
     * invalidates the view. It does nothing if that page or canvas is missing.
     */
    public void redrawPage(boolean isCurrentPage, int dy) {
        if (isCurrentPage) {
            if (currentPage != null && pageCanvas != null) {
                currentPage.draw(pageCanvas, true, dy, false);
                callback.invalidateView();
            }
        } else {
            if (previousPage != null && backCanvas != null) {
                previousPage.draw(backCanvas, false, dy, false);
                callback.invalidateView();
            }
        }
    }

    public int getContentHeight() {
        return (int) (pageHeight - getTitleBottomGap());
    }

    public boolean isPointInImage(PageItem page, float x, float y) {
        return page != null && page.isTouchOnRecommendLayout2(x, y);
    }

    @Override
    public float getPageMargin() {
        return this.bodyTopPadding;
    }

    public boolean isPointInLink(PageItem page, float x, float y) {
        return page != null && page.isTouchOnAdLayer(x, y);
    }

    @Override
    public String getBookName() {
        StatSource source = callback;
        return source != null ? source.getBookName() : null;
    }

    /**
     * Returns a single shared TextPaint, with color and size set for a title or for body text. A
     * later call changes the paint an earlier caller still holds, so use it before asking again.
     */
    @Override
    public TextPaint getTextPaint(boolean isTitle) {
        if (isTitle) {
            textPaint.setColor(textColor);
            textPaint.setTextSize(captionTextSize);
        } else {
            textPaint.setColor(getAdTextColor());
            textPaint.setTextSize(chapterTitleSize);
        }
        return textPaint;
    }

    public BookDetailModel getBookDetail() {
        return bookDetail;
    }

    /**
     * Only pages with line count 3 can be hit, and only where the current chapter reports a point
     * inside it.
     */
    public boolean isPointInChapterPage(PageItem page, float x, float y) {
        if (page != null && page.getLineCount() == 3) {
            if (currentChapter2 != null && currentChapter2.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no current chapter this reopens chapter id 0.
     */
    public void refreshCurrentPage2() {
        int chapterId = currentChapter2 != null ? currentChapter2.chapterId : 0;
        openBook(chapterId, 0, true, false, false, false);
    }

    /**
     * The reward dialog opens only when book details exist and the buy panel or recharge can show.
     * The seq id of getNextChapter may exceed that of getCurrentChapter by at most the free
     * chapter limit. With seq ids 12 and 10 and a limit of 3, the gap is 2 and the dialog opens.
     */
    public void openCommentPage(Activity activity) {
        if (bookDetail == null) return;
        if (canShowBuyPanel() || canShowRecharge()) {
            BookChapterModel currentChapter = getNextChapter();
            if (currentChapter == null) return;
            BookChapterModel nextChapter = getCurrentChapter();
            if (nextChapter == null) return;
            if (currentChapter.seq_id - nextChapter.seq_id
                    > com.zennora.reader.config.ReaderConfig2.getInstance().getFreeChapterLimit()) return;
            if (callback != null) {
                AdManager.getInstance().setReportModel(callback.getReportModel());
            }
            AdManager.getInstance().showRewardDialog(activity, 1, currentChapter2, false);
        }
    }

    public boolean isPageFlipping() {
        return hasBottomBar;
    }

    public void redrawCurrentPage(int dy) {
        if (pageCanvas != null && callback != null && currentPage != null) {
            currentPage.draw(pageCanvas, true, dy, false);
            callback.invalidateView();
        }
    }

    public boolean isPointInParagraph(PageItem page, float x, float y) {
        if (page != null && page.getLineCount() == 3) {
            if (currentChapter2 != null && currentChapter2.containsPointInLayout(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and shows the opening page with no chapter, then scrolls to its start. It does
     * nothing without book details. Any exception is swallowed, so a failure leaves the screen as
     * it was.
     */
    public void loadFirstChapter() {
        try {
            if (bookDetail != null) {
                callback.clearCanvas();
                currentChapter2 = buildPageForChapter(null, 0);
                callback.setContentVisible(true);
                drawCurrentChapter(currentChapter2, 0);
                callback.setAutoScroll(true);
                callback.clearSelection();
                callback.invalidateView();
                BookOpenReportHelper.getInstance().reportCoverOpen(String.valueOf(bookId));
                callback.scrollTo(bookId3, 0);
            }
        } catch (Exception ignored) {
        }
    }

}
