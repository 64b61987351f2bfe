package com.zennora.reader.engine;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderThemeResources;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdPageRenderer;
import com.zennora.reader.engine.ad.ChapterAdView;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.BookOpenReportHelper;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.UserManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lays out and draws the pages of the open chapter, answers hit tests for ads, recommendations and
 * banners, and runs the chapter switch, font change and countdown work on the UI handler.
 */
public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {

    private ReadPageCallback callback;
    private Bitmap backgroundBitmap;
    private ChapterLoader chapterLoader;
    private FutureTask<Object> loadTask;
    private Paint titlePaint;
    private Paint paint;
    private Paint backgroundPaint;
    @ColorInt
    private int textColor2;
    @ColorInt
    private int backgroundColor;
    private int pageHeight;
    private float pageOffset;
    private float fontSize;
    private float marginLeft;
    private float horizontalPadding;
    private float paddingTop;
    private float lineSpacing;
    private float lineSpacingExtra;
    private float titleSpacing;
    private float bottomPadding;
    private float bottomPadding2;
    private float bodyLineSpacing;
    private float bodyTopPadding;
    private float baseLineHeight;
    private float ascent;
    private float lastLineGap;
    private float headingTextSize;
    private float chapterTitleSize;
    private float contentHeight;
    private float contentHeight2;
    private float contentTop;
    private float footerOffset;
    private float contentWidth;
    private Bitmap cacheBitmap;
    private List<ImageSegment> bitmapItems;
    private AdRenderer currentChapter2;
    private BookChapterModel currentChapter3;
    private Canvas backCanvas;
    private final Handler uiHandler;
    private int maxSeqId;
    private Canvas pageCanvas;
    private Bitmap drawBitmap;
    private long avgPreloadTime;
    private ReadConfig readConfig;
    private final AtomicBoolean loadingFlag;
    private boolean autoScrollFlag;
    private int scrollDirection;
    private int pageCount;
    private boolean hasNextChapterPending;
    private CouponExpireData couponData;
    private boolean drawing;
    private int bookId2;
    private String bookCoverUrl;
    private BookShelfModel bookShelf;
    private BookDetailModel bookDetail;
    private BookReadStatusModel readStatus;
    private String bookTitle;
    private RewardAuthorBean rewardAuthor;
    private int currentChapterId;
    private final AtomicInteger currentChapterId2;
    private Bitmap pageBitmap;
    private int chapterVipStatus;
    private int firstBuyChapterId;
    private long countdownStart;
    private static Handler mainHandler;
    private ReadBookActivity.ReaderCallback activityCallback;
    private int chapterFlag;
    private int chapterSeqId;
    private PageItem currentPage;
    private PageSettings pageAnimationHolder;
    private PageItem previousPage;
    private AdRenderer previousChapter;
    private BookChapterModel lastChapterModel;
    private int bookId;
    private AutoSwitchTask autoSwitchTask;
    private int pageIndex;
    private int turnPageCount;

    private float getPageOffset(PageItem pageItem, float x, float y) {
        return 0.0F;
    }

    @Override
    public boolean isPaused() {
        return this.drawing;
    }

    @Override
    public int getPageStyleId() {
        return this.pageCount;
    }

    @Override
    public Bitmap getOverlayBitmap() {
        return this.backgroundBitmap;
    }


    @Override
    public Activity getHostActivity() {
        return this.callback.getActivity();
    }

    @Override
    public Bitmap getBannerBitmap() {
        return this.pageBitmap;
    }

    @Override
    public int getReadMode() {
        // This returns a colour: the themed WAP background while an ad is attached, otherwise the
        // reader's background colour.
        return this.callback.isAdAttached() ? ReaderThemeResources.getWapBackgroundColor() : this.backgroundColor;
    }

    @Override
    public float getPaddingTop(boolean z) {
        return this.horizontalPadding;
    }

    @Override
    public float getPaddingLeft() {
        return this.lastLineGap;
    }

    @Override
    public float getPaddingBottom() {
        return this.paddingTop;
    }

    @Override
    public float getHorizontalMargin() {
        // The content is centred, so each side gets half of the spare width. A 1080 px page with
        // 1000 px of content gives 40 px.
        return (getPageWidth() - this.contentWidth) / 2.0F;
    }

    @Override
    public boolean isRecommendVisible() {
        // A null callback counts as not visible.
        return this.callback != null && (this.callback.isAdShown() || this.callback.isAdAttached());
    }

    @Override
    public boolean canRender() {
        return true;
    }

    @Override
    public float getSubtitleSize() {
        return this.bottomPadding;
    }

    @Override
    public float getDividerHeight() {
        return this.lineSpacingExtra;
    }

    @Override
    public Paint getBackgroundPaint() {
        return this.backgroundPaint;
    }

    @Override
    public void onChapterReleased() {

    }

    public void setFontSizeLevel(int level) {
        // The level is ignored until a ReadConfig is present.
        if (this.readConfig == null)
            return;
        this.readConfig.setLevel(level);
    }

    /**
     * Local books accept chapter id 0. Online books need an id above 0 and a loaded chapter model.
     */
    public boolean isChapterReady() {
        if (UserManager.isLocalBook(this.bookId2)) {
            return this.currentChapterId2.get() >= 0;
        }
        return (this.currentChapterId2.get() > 0) && (this.currentChapter3 != null);
    }

    public boolean isPageReady() {
        return (this.currentPage != null) && (this.currentPage.isAdVisibleForPage());
    }

    public void updatePageWindow(int startIndex, int endIndex, int chapterId, boolean isNewPage) {
        if (pageCanvas == null || backCanvas == null || callback == null) {
            return;
        }
        if ((this.drawBitmap == null) || (this.drawBitmap.isRecycled())) {
            return;
        }
        if (currentChapter2 != null) {
            currentChapter2.onVisibleRangeChanged(startIndex, endIndex, chapterId);
        }
        if (currentPage == null) {
            return;
        }
        // Pages whose presenter is a PageSingleAd are never partially redrawn here.
        if (currentPage.getAdPresenter() instanceof PageSingleAd) {
            return;
        }
        // With chapterId -1, only endIndex is checked, and it must lie inside the current page's
        // start..end range.
        if (chapterId == -1) {
            if (endIndex < currentPage.startIndex
                    || endIndex > currentPage.endIndex) {
                return;
            }
        }
        if (chapterId != -1) {
            if (currentPage.startIndex > chapterId
                    || currentPage.endIndex < endIndex) {
                return;
            }
        }
        if (isNewPage) {
            // For a new page, the top bitmaps slide over 200 ms from 0 to minus the bitmap height.
            // For a 1920 px bitmap, the offset runs from 0 to -1920.
            uiHandler.post(new Runnable() {
                public void run() {
                    ValueAnimator localValueAnimator = ValueAnimator.ofInt(new int[]{0, -drawBitmap.getHeight()});
                    localValueAnimator.setDuration(200L);
                    localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The page or canvases may be released while the animation runs. In
                            // that case the animation ends early instead of drawing.
                            if ((currentPage == null) || (titlePaint == null) || (pageCanvas == null)) {
                                animation.end();
                                return;
                            }
                            int i = ((Integer) animation.getAnimatedValue()).intValue();
                            Rect rect = currentPage.drawTopBitmaps(pageCanvas, i);
                            callback.invalidateRect(currentPage.getPageStyle(), rect);
                        }
                    });
                    localValueAnimator.start();
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                public void run() {
                    if ((pageCanvas == null) || (callback == null)) {
                        return;
                    }
                    // This runs later on the handler, and only the canvas and callback are checked
                    // again before drawing.
                    Rect rect = currentPage.drawPageBitmap(pageCanvas);
                    callback.invalidateRect(currentPage.getPageStyle(), rect);
                }
            });
        }
    }

    public boolean isHitAdArea(PageItem page, int x, int y) {
        if (page == null) {
            return false;
        }
        return page.canShowAdAt(x, y);
    }

    public boolean isTouchOnPage2(PageItem page, float startIndex, float fickle) {
        if (page == null) {
            return false;
        }
        return page.hitAdRect(startIndex, fickle);
    }

    public boolean isHitAdView(PageItem page, float x, float startIndex) {
        if (page == null) {
            return false;
        }
        AdController adController = page.getAdPresenter();
        if (adController == null) {
            return false;
        }
        return adController.hitAdView(x, startIndex);
    }

    public boolean isTouchOnAdContent(PageItem page, float x, float y) {
        boolean hit = false;
        if (page != null) {
            AdController adController = page.getAdPresenter();
            if (adController == null) {
                return false;
            }
            // A touch counts if it lands either on the ad content or on the ad's extra area.
            if (adController.hitAdContent(x, y) || isTouchOnAdExtra(page, x, y)) {
                hit = true;
            }
        }
        return hit;
    }

    public boolean isInPageRange(PageItem page, int x, int y) {
        if (page == null) {

            return false;
        }
        return page.isAdTouchedAt(x, y);
    }

    public boolean isHitButton(PageItem page, int x, int y) {
        if (page == null) {
            return false;
        }
        return page.isAdSlotTapped(x, y);
    }

    public boolean isPointInPage(PageItem paramPageItem, float paramFloat1, float paramFloat2) {
        if (paramPageItem == null)
            return false;
        return paramPageItem.hitTestRewardRect((int) paramFloat1, (int) paramFloat2);
    }

    /**
     * No current page counts as an ad page. Single-ad, chapter-ad and ad-page presenters also
     * count as ad pages.
     */
    public boolean isNotAdPage() {
        if (this.currentPage == null) {
            return false;
        }
        if ((this.currentPage.getAdPresenter() instanceof PageSingleAd)
                || (this.currentPage.getAdPresenter() instanceof ChapterAdView)
                || (this.currentPage.getAdPresenter() instanceof AdPageRenderer)) {
            return false;
        }
        return true;
    }

    public boolean isInPageLink(PageItem page, int x, int y) {
        if (page == null) {
            return false;
        }
        return page.isAdBannerTapped(x, y);
    }

    public boolean isHitLink(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.isAdClickArea(x, y);
    }

    /**
     * A missing page gives an empty string, never null.
     */
    public String getTextAt(PageItem page, int x, int y) {
        if (page == null) {
            return "";
        }
        return page.getAdTapText(x, y);
    }

    public boolean isInPageArea(PageItem page, int x, int y) {
        if (page == null) {
            return false;
        }
        return page.isAdRecordTapped(x, y);
    }

    public boolean isTouchOnText(PageItem page, float x, float y) {
        return page != null && page.hitRecommendRect(x, y);
    }

    public boolean isTouchOnPageArea(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitPageAreaRect(x, y);
    }

    public boolean isTouchOnBanner(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestSingleRecRect1(x, y);
    }

    public boolean isTouchOnAdButton(PageItem page, float x, float startIndex) {
        if (page != null) {
            AdController adController = page.getAdPresenter();
            if (adController == null) {
                return false;
            }
            return adController.hitAdButton(x, startIndex);
        }
        return false;
    }

    public boolean isPointInPageItem(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestSingleRecRect2(x, y);
    }

    public RecommendItemBean getRecommendAt(PageItem page, float x, float y) {
        if (page == null) {
            return null;
        }
        return page.getRecommendAt(x, y);
    }

    public RecommendItemBean getRecommendItemAt(PageItem page, float x, float y) {
        if (page == null) {
            return null;
        }
        return page.getRecommendItemAt(x, y);
    }

    public ChapterBannerBookModel getBannerAt(PageItem page, float x, float y) {
        if (page == null) {
            return null;
        }
        return page.getBanner4At(x, y);
    }

    public boolean isChapterBlocked(AdRenderer chapter) {
        // Only status 4 marks a chapter as blocked, and a null chapter is never blocked.
        return chapter != null && chapter.getStatus() == 4;
    }

    public void showPage(AdRenderer chapter, PageItem page, int chapterIndex) {
        // The extra argument is always 0 on this path.
        updatePageProgress(chapter, page, chapterIndex, 0);
    }

    public void cancelTasks() {
        ChapterLoader localChapterLoader = this.chapterLoader;
        if (localChapterLoader != null)
            localChapterLoader.cancelAll();
    }

    public AdRenderer getCurrentChapter3() {
        return this.currentChapter2;
    }

    public boolean isDownloadEnabled() {
        // The in-app case wins first. After that, the shelf record takes precedence over the
        // detail record, and a nonzero disable_dl returns true. With neither record, the result is
        // false.
        if ((this.bookDetail != null) && (this.bookDetail.in_app == 1) && (!BuyTypeChecker.isExcludedBuyType(this.bookDetail.buy_type)) && (DeviceUtils.isInAppMode()))
            return true;
        if (this.bookShelf != null) {
            return this.bookShelf.disable_dl != 0;
        }
        if (this.bookDetail != null)
            return this.bookDetail.disable_dl != 0;
        return false;
    }


    public BookReadStatusModel getReadStatus() {
        return this.readStatus;
    }

    public CouponExpireData getCouponData() {
        return this.couponData;
    }

    public boolean hasPendingRequests() {
        // Only a positive currentChapterId counts as pending.
        return this.currentChapterId > 0;
    }

    /**
     * Requires chapterLoader to be set, because unlike cancelTasks this does not check for null.
     */
    public void releaseLoader() {
        this.chapterLoader.release();
    }

    class ImageSegment {
        String author;
        int flags;
        int index;
        String content;
        Bitmap bitmap;
        private String cachedText;

        public ImageSegment(int code, String author, String content, Bitmap bitmap, int flags) {
            this.index = code;
            this.author = author;
            this.content = content;
            this.bitmap = bitmap;
            this.flags = flags;
        }

        /**
         * Returns "" until setText has stored a value, so callers never get null.
         */
        public String getText() {
            if (this.cachedText == null) {
                return "";
            }
            return this.cachedText;
        }

        public void setText(String text) {
            this.cachedText = text;
        }
    }

    private class ChapterRefreshTask implements Runnable {
        public ChapterRefreshTask() {
            // The id is pinned at construction. run() then rebuilds only if a chapter id of at
            // least 1 and both chapter objects are present.
            if (BookPageLoader.this.currentChapter2 != null) {
                BookPageLoader.this.currentChapterId2.set(BookPageLoader.this.currentChapter2.chapterId);
                BookPageLoader.this.chapterLoader.setCurrentChapterId(BookPageLoader.this.currentChapter2.chapterId);
            }
        }

        @Override
        public void run() {
            synchronized (BookPageLoader.this.currentChapterId2) {
                if (BookPageLoader.this.callback == null) return;

                if ((BookPageLoader.this.currentChapterId2.get() < 1)
                        || (BookPageLoader.this.currentChapter3 == null)
                        || (BookPageLoader.this.currentChapter2 == null)) {
                    return;
                }
                BookPageLoader.this.callback.clearCanvas();
                // The chapter model is reloaded with its neighbours before the pages are rebuilt,
                // so navigation data stays current.
                BookPageLoader.this.currentChapter3 = BookRepository.getInstance().getChapterWithNeighbors(BookPageLoader.this.bookId2, BookPageLoader.this.currentChapterId2.get());

                AdRenderer adRenderer = BookPageLoader.this.buildPageWithFlags(BookPageLoader.this.currentChapter3,
                        false, 0, 1);
                // The build is kept only if the chapter id did not change in the meantime.
                if ((BookPageLoader.this.callback != null)
                        && (adRenderer != null)
                        && (adRenderer.chapterId == BookPageLoader.this.currentChapterId2.get())) {
                    BookPageLoader.this.currentChapter2 = adRenderer;
                    BookPageLoader.this.loadingFlag.set(true);
                    BookPageLoader.this.drawCurrentChapter(BookPageLoader.this.currentChapter2, 2);
                    BookPageLoader.this.callback.clearSelection();
                }

            }


        }
    }

    class AutoSwitchTask implements Runnable {
        private final boolean autoBuy;

        public AutoSwitchTask(boolean autoBuy) {
            this.autoBuy = autoBuy;
        }

        @Override
        public void run() {
            if (currentChapter3 == null) {
                return;
            }
            // The chapter id is set before the build, so a result for any other chapter fails the
            // id check below and is not shown.
            currentChapterId2.set(currentChapter3.id);
            chapterLoader.setCurrentChapterId(currentChapter3.id);
            if (callback == null) return;

            callback.scrollTo(bookId, currentChapter3.seq_id);
            if (autoBuy) {
                BookOpenReportHelper.getInstance().reportDecodeChapterStart(String.valueOf(bookId2));
            }

            AdRenderer chapter = buildPageWithSeq(currentChapter3,
                    1, autoBuy, 0);
            if ((callback != null) && (chapter != null) && (currentChapterId2.get() == chapter.chapterId)) {
                currentChapter2 = chapter;
                if (readStatus != null) {
                    PageItem localPageItem;
                    // When autoScrollFlag is set (it is raised by ScrollTask when moving
                    // backward), reading resumes at the start of the chapter's last page.
                    // Otherwise a pending next-chapter move restarts at offset 0.
                    if ((autoScrollFlag) && (currentChapter2.getPages() != null)
                            && (currentChapter2.getPages().size() > 0)) {
                        localPageItem = (PageItem) currentChapter2.getPages().get(currentChapter2.getPages().size() - 1);
                        if (localPageItem != null)
                            readStatus.chapter_offset = localPageItem.startIndex;
                    } else if (hasNextChapterPending) {
                        readStatus.chapter_offset = 0;
                    }
                }

                drawCurrentChapter(currentChapter2, 0);
                callback.setBookmarkVisible(true);
                callback.clearSelection();


                if ((this.autoBuy) && (currentChapter2 != null)) {
                    if ((currentChapter2.getPages() != null) && (currentChapter2.getPages().size() > 0)) {
                        // The open-book end event is reported only when the first page's type is
                        // neither -1 nor 5.
                        if ((((PageItem) currentChapter2.getPages().get(0)).pageType != -1)
                                && (((PageItem) currentChapter2.getPages().get(0)).pageType != 5)) {
                            BookOpenReportHelper.getInstance().reportOpenBookEnd(String.valueOf(bookId2), false);
                        }
                    }
                }
                if ((callback != null) && (currentChapter2 != null)) {
                    callback.invalidateRegion(currentChapter2.seqId, bookId);
                    BookPageLoader.this.redrawPage(1);
                    BookPageLoader.this.stopLoadingPage();
                    // These one-shot direction flags are cleared only after the chapter has been
                    // drawn and redrawn.
                    hasNextChapterPending = false;
                    autoScrollFlag = false;
                }
            } else if (callback != null) {
                callback.setBookmarkVisible(true);
                callback.clearSelection();
            }
        }
    }

    class ScrollTask implements Runnable {
        @Override
        public void run() {
            // A positive direction moves forward and a negative one moves backward. Zero does
            // nothing.
            if (BookPageLoader.this.scrollDirection > 0) {
                if (BookPageLoader.this.hasNextChapterInRange()) {
                    if (BookPageLoader.this.isRecommendVisible()) {
                        BookPageLoader.this.openCurrentChapter();
                    } else {
                        BookPageLoader.this.refreshPage();
                    }
                }
            } else if ((BookPageLoader.this.scrollDirection < 0) && (BookPageLoader.this.isAfterLastChapter())) {
                // Marks the backward move so AutoSwitchTask places the reader on the last page of
                // the loaded chapter.
                BookPageLoader.this.autoScrollFlag = true;
                if (BookPageLoader.this.isRecommendVisible()) {
                    BookPageLoader.this.loadPreChapter();
                } else {
                    BookPageLoader.this.initReadPosition();
                }
            }
        }
    }

    private class CountdownTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // cancel() only stops future ticks. A tick that is already running finishes.
            if (this.cancelled) {
                return;
            }
            // Each tick lowers the count by one before anything else. A count of 3 draws 2 and
            // then 1, one second apart, and the third tick reaches 0 and reloads the chapter.
            BookPageLoader.this.chapterFlag--;
            // While the chapter has no complete page list, the countdown keeps ticking without
            // drawing, and it resets once the count runs out.
            if ((BookPageLoader.this.currentChapter2 == null) || (BookPageLoader.this.currentChapter2.isIncomplete()) ||
                    (BookPageLoader.this.currentChapter2.getPages() == null)) {
                if (BookPageLoader.this.chapterFlag > 0) {
                    BookPageLoader.this.uiHandler.postDelayed(this, 1000L);
                } else {
                    BookPageLoader.this.chapterFlag = 0;
                    BookPageLoader.this.countdownStart = 0L;
                }
                return;
            }
            if (BookPageLoader.this.chapterFlag > 0) {
                List pageList = BookPageLoader.this.currentChapter2.getPages();
                PageItem pageItem;
                Rect drawRect;
                for (int i = 0; i < pageList.size(); i++) {
                    pageItem = (PageItem) pageList.get(i);

                    // Only pages whose banner type is 1 show the countdown value.
                    if ((pageItem != null) && (pageItem.getBannerType() == 1)) {
                        pageItem.setChapterIndex(BookPageLoader.this.chapterFlag);
                        drawRect = pageItem.drawVipBanner(BookPageLoader.this.pageCanvas);

                        if ((drawRect != null) && (BookPageLoader.this.callback != null))
                            BookPageLoader.this.callback.invalidateRect(BookPageLoader.this.currentChapter2.getPageStyle(), drawRect);
                    }
                }
                BookPageLoader.this.uiHandler.postDelayed(this, 1000L);
            } else {
                // The countdown ended, so clear its state and reload the current chapter with the
                // forcing flag set.
                BookPageLoader.this.chapterFlag = 0;
                BookPageLoader.this.countdownStart = 0L;
                if (BookPageLoader.this.currentChapter3 != null) {
                    List chapterLoads = new ArrayList();
                    chapterLoads.add(Integer.valueOf(BookPageLoader.this.currentChapter3.id));
                    BookPageLoader.this.loadChapterInternal(BookPageLoader.this.currentChapter3, true, false, 0, 1, false, null, null, 0L);
                }
            }
        }
    }

    private class FontSizeTask implements Runnable {
        private float fontSize;

        /**
         * The chapter id is captured when the task is created, not when it runs, so the task works
         * on the chapter that was showing when it was posted.
         */
        public FontSizeTask(float fontSize) {
            this.fontSize = fontSize;
            if (currentChapter2 != null) {
                currentChapterId2.set(BookPageLoader.this.currentChapter2.chapterId);
                if (chapterLoader != null)
                    chapterLoader.setCurrentChapterId(BookPageLoader.this.currentChapter2.chapterId);
            }
        }

        @Override
        public void run() {
            AdRenderer chapter;
            // This locks on the same object as ChapterRefreshTask, so a font change and a chapter
            // refresh never rebuild pages at the same time.
            synchronized (BookPageLoader.this.currentChapterId2) {
                if (callback == null) return;

                BookPageLoader.this.fontSize = fontSize;

                boolean chapterChanged = false;
                if (BookPageLoader.this.currentChapter2 == null) {
                    chapterChanged = true;
                } else if (BookPageLoader.this.currentChapterId2.get() != BookPageLoader.this.currentChapter2.chapterId) {
                    chapterChanged = true;
                } else if (BookPageLoader.this.currentChapter2.isIncomplete()) {
                    chapterChanged = true;
                }

                int oldFontSize = DensityUtil.sp2px(WKRApplication.getInstance().getResources().
                        getInteger(R.integer.reading_min_unbought_text_sp_size));
                int maxFontSize = DensityUtil.sp2px(WKRApplication.getInstance().getResources().
                        getInteger(R.integer.reading_max_unbought_text_sp_size));

                // Keep the previous clamped size so a later check can tell whether the new font
                // size changes the layout at all.
                float lineHeight = contentHeight;
                // Clamp the requested size into the range given by the min and max unbought-text
                // resources, converted from sp to px. For example, with bounds of 30 and 60 px, a
                // request of 20 becomes 30, 80 becomes 60, and 45 stays 45.
                if (fontSize < oldFontSize) {
                    contentHeight = oldFontSize;
                } else if (fontSize > maxFontSize) {
                    contentHeight = maxFontSize;
                } else {
                    contentHeight = fontSize;
                }

                // Each style flag set changes titlePaint before it is measured, so every
                // measurement must follow its own applyTextStyleFlags call in this order.
                applyTextStyleFlags(12);
                baseLineHeight = measureLineHeight(titlePaint);

                applyTextStyleFlags(5);
                ascent = measureLineHeight(titlePaint);

                applyTextStyleFlags(8);
                contentHeight2 = measureLineHeight(titlePaint);

                // This measures descent with the paint still in the flag-8 state, so it must stay
                // after the flag-8 measurement and before flag 1 is applied.
                bottomPadding = measureDescent(titlePaint);


                applyTextStyleFlags(1);
                bodyTopPadding = measureLineHeight(titlePaint);

                applyHorizontalPadding(horizontalPadding);


                updateLineMetrics(chapterChanged);

                int checkChapterId = BookPageLoader.this.currentChapterId2.get();
                if (checkChapterId < 1) {
                    return;
                }
                if ((BookPageLoader.this.currentChapter3 == null) || (BookPageLoader.this.currentChapter2 == null)) {
                    return;
                }
                List<AdRenderer> pages = callback.getChapterPages();

                boolean hasAd = false;
                // A visible recommend/ad area forces a rebuild unless the callback holds exactly
                // one complete chapter.
                if ((BookPageLoader.this.isRecommendVisible()) &&
                        (pages != null)) {
                    if ((pages.size() == 1) &&
                            !(pages.get(0).isIncomplete()))
                        hasAd = false;
                    else
                        hasAd = true;
                }
                // Nothing needs redrawing when the chapter is unchanged and complete, no ad forces
                // it, and the clamped size is the same as before.
                if ((!chapterChanged) && (!hasAd) && (lineHeight == contentHeight)) {
                    return;
                }
                callback.clearCanvas();
                currentChapter3 = BookRepository.getInstance().getChapterWithNeighbors(bookId2, currentChapterId2.get());

                chapter = buildPageWithFlags(currentChapter3,
                        false, 0, 1);
                // If the current chapter id moved while the page was being built, the result
                // belongs to a stale chapter and is dropped.
                if ((callback == null) || (chapter == null) ||
                        (chapter.chapterId != currentChapterId2.get())) {
                    return;
                }
                currentChapter2 = chapter;

                loadingFlag.set(true);
                drawCurrentChapter(currentChapter2, 2);
                // wait until the drawing of the chapter has finished
                while (loadingFlag.get()) {
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException localInterruptedException) {
                    }
                }
                callback.clearSelection();

                callback.invalidateRegion(currentChapter2.seqId, BookPageLoader.this.maxSeqId);
                redrawPage(1);
                stopLoadingPage();
            }


        }
    }

    /**
     * Host-side hooks the loader uses to scroll, redraw regions, reach the canvases and query ad
     * state.
     */
    public static abstract interface ReadPageCallback extends StatEventSink {
        public abstract int getChapterOffset();

        public abstract ReportBaseModel getReportModel();

        public abstract int getCurrentPageIndex();

        public abstract void scrollTo(int bookId, int seqId);

        public abstract void notifyPageChanged();

        public abstract void setBackgroundColor(@ColorInt int color);

        public abstract boolean isAdShown();

        public abstract boolean isAdAttached();

        public abstract void setBookmarkVisible(boolean visible);

        public abstract void showLoading();

        public abstract void clearSelection();

        public abstract void onChapterStart();

        public abstract void bindPage(@NonNull AdRenderer chapter, @NonNull PageItem pageItem);

        public abstract void invalidateRect(int adSize, Rect rect);

        public abstract void onPageChanged();

        public abstract void invalidateView();

        public abstract void setAutoScroll(boolean autoScroll);

        public abstract boolean hasAd();

        public abstract Canvas getDrawCanvas();

        public abstract Canvas getBackCanvas();

        public abstract void invalidateRegion(int seqId, int value);

        public abstract Bitmap getPageBitmap();

        public abstract void clearCanvas();

        public abstract Activity getActivity();

        public abstract List<AdRenderer> getChapterPages();

        public abstract void showMessage(String message);

        public abstract WifiAdRequestDataBean.Story getStoryAd();

        public abstract boolean isPageVisible(int adSize);
    }
}
