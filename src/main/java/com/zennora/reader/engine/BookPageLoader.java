package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.PageSettings;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {
    public interface ReadPageCallback extends StatEventSink {
        boolean isAdAttached();

        boolean isPageVisible(int convertPage);

        void invalidateView();

        boolean hasAd();

        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        int getCurrentPageIndex();

        int getChapterOffset();

        void scrollTo(int scrollX, int scrollY);

        void invalidateRect(int index, Rect rect);

        void bindPage(@NonNull AdRenderer adRenderer, @NonNull PageItem pageItem);

        List<AdRenderer> getChapterPages();

        void clearSelection();

        boolean isAdShown();

        void onChapterStart();

        void setAutoScroll(boolean autoScroll);

        Activity getActivity();

        void recyclePages();

        void showLoading();

        Bitmap getPageBitmap();

        void invalidateRegion(int headerHeight, int y);

        void notifyPageChanged();

        void clearCanvas();

        void setTitle(String chapter);

        void setBackgroundColor(@ColorInt int color);

        void setBookmarkVisible(boolean bookmark);

        WifiAdRequestDataBean.Story getStoryAd();

        ReportBaseModel getReportModel();
    }
    /**
     * Static, so every loader built replaces the handler that all instances share, and each
     * construction starts a new HandlerThread for it.
     */
    private static Handler workHandler;
    private TextPaint textPaint;
    private int maxLineCount;
    private int lineCount;
    private int pageCount;
    @ColorInt
    private int textColor;
    private int scrollDirection;
    @ColorInt
    private int textColor2;
    @ColorInt
    private int highlightColor;
    @ColorInt
    private int accentColor;
    private Bitmap pageBitmap;
    private Bitmap blueEncourageBitmap;
    private Bitmap redEncourageBitmap;
    private Bitmap coverBitmap;
    private FutureTask<Object> loadTask;
    private Bitmap cacheBitmap;
    private FutureTask<Object> preloadTask;
    @ColorInt
    private int backgroundColor;
    private PageSettings readConfig;
    private float subtitleTextSize;
    private float bodyTopPadding;
    private float bottomPadding2;
    private RewardAuthorBean rewardAuthor;
    private float bodyLineSpacing;
    private float hintTextSize;
    private BookChapterModel bookChapter;
    private float contentWidth;
    private float captionTextSize2;
    private Typeface customTypeface;
    private float lastLineGap;
    private Bitmap cachedCoverBitmap;
    private float headingTextSize;
    private Bitmap bookCoverBitmap;
    private float captionTextSize;
    private int batteryLevel;
    private float chapterTitleSize;
    private long countdownStart;
    private float fontSize2;
    private CountdownTask freeCountdownTask;
    private float touchDownY;
    private String bookTitle;
    private float bodyBottomGap;
    private String bookCoverUrl;
    private BookDetailModel bookDetail;
    private float ascent;
    private ThemeClassifyResourceModel themeResource;
    private int bookId3;
    private float baseLineHeight;
    private int firstBuyChapterId;
    private float marginLeft;
    private int chapterTotal;
    private BookReadStatusModel readStatus;
    private float captionTextSize3;
    private BookChapterModel currentChapter;
    private float bottomPadding;
    private int chapterSeqId;
    private float footerOffset;
    private ReadCommentListResp.DataBean commentData;
    private AdRenderer currentChapter2;
    private float contentHeight;
    private NewReadDetailResp.DataBean readDetailData;
    private AdRenderer nextChapterPage;
    private float headingOffset;
    private PageItem currentPage;
    private float bottomMargin;
    private boolean autoPaid;
    private PageItem previousPage;
    private float marginTop;
    private float fontSize;
    private float contentHeight3;
    private float lineSpacingExtra;
    private float lineSpacing;
    private float footerTextSize;
    private float paddingTop;
    private float contentTop;
    private float bottomPadding3;
    private float horizontalPadding;
    private ReadEngineHelper drawHelper;
    private float viewHeight;
    private Paint paint;
    private int maxSeqId;
    private Paint backgroundPaint;
    private int minSeqId;
    private Paint textPaint2;
    private int chapterIndex;
    private Paint titlePaint;
    /**
     * Runnables posted here run on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private final AtomicInteger currentChapterId2 = new AtomicInteger(0);
    private BookChapterModel currentChapter3 = null;
    private final AtomicBoolean detailLock = new AtomicBoolean(false);
    private int currentChapterId = 0;
    private boolean hasNextChapterPending = false;
    private boolean autoScrollFlag = false;
    private AutoSwitchTask autoSwitchTask = null;
    private ScrollTask pendingPageTurnTask = null;
    private int chapterFlag = 0;
    private List<ImageSegment> bitmapItems = new ArrayList<>();
    private boolean hasBottomBar = false;
    private ChapterLoader chapterLoader = null;
    private boolean vipTipShown = false;
    private CouponExpireData couponData = null;
    private int pendingSeqId = -1;
    private boolean allowAutoBuy = false;

    private long decodeStartTime = 0;
    private long lastDecodeTime = 0;
    private long preloadStartTime = 0;
    private long lastPreloadTime = 0;
    private long avgPreloadTime = 0;
    private long maxPreloadTime = 0;
    private long minPreloadTime = 0;
    private long preloadCount = 0;

    // Sorts in descending order.
    private Comparator<Float> floatComparator = new Comparator<Float>() {
        @Override
        public int compare(Float left, Float right) {
            return left > right ? -1 : (left < right ? 1 : 0);
        }
    };
    private int bookId;
    private BookShelfModel bookShelf;
    private Canvas pageCanvas;
    private Canvas backCanvas;
    private ReadPageCallback callback;
    private ReadBookActivity.ReaderCallback activityCallback;
    private int pageWidth;
    private int pageHeight;
    private Bitmap bookmarkCornerBitmap;
    private Bitmap batchSubscribeBackgroundBitmap;
    private Bitmap defaultCoverBitmap;
    /**
     * At most two load tasks run at once; further submissions wait in the pool's queue.
     */
    private final ExecutorService loadExecutor = Executors.newFixedThreadPool(2);
    private boolean drawing;

    public BookPageLoader(int bookId1, BookShelfModel shelfBook, ReadPageCallback readCallback,
                          ReadBookActivity.ReaderCallback bookActivityCallback, ThemeClassifyResourceModel theme) {
        new AtomicBoolean(false);
        bookId = bookId1;
        bookShelf = shelfBook;

        pageCanvas = readCallback.getBackCanvas();
        backCanvas = readCallback.getDrawCanvas();
        callback = readCallback;
        activityCallback = bookActivityCallback;

        HandlerThread handlerThread = new HandlerThread("book_work_handler");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        pageWidth = callback.getCurrentPageIndex();
        pageHeight = callback.getChapterOffset();

        setThemeResource(theme);
        refreshThemeColors(false);
        initContentPaint();
        initBorderPaint();
        initBackgroundPaint();
        initTextPaint();
        initTitlePaint();
        updatePaintSizes();

        // The cast throws ClassCastException if the resource is not a BitmapDrawable; a null
        // result leaves the bitmap field null.
        BitmapDrawable drawable1 = (BitmapDrawable) WKRApplication.getInstance().getResources()
                .getDrawable(com.zennora.reader.tianman.R.drawable.ic_bookmark_corner);
        if (drawable1 != null) {
            bookmarkCornerBitmap = drawable1.getBitmap();
        }
        BitmapDrawable drawable3 = (BitmapDrawable) WKRApplication.getInstance().getResources()
                .getDrawable(com.zennora.reader.tianman.R.drawable.ic_page_batch_subscribe);
        if (drawable3 != null) {
            batchSubscribeBackgroundBitmap = drawable3.getBitmap();
        }
        BitmapDrawable drawable2 = (BitmapDrawable) WKRApplication.getInstance().getResources()
                .getDrawable(com.zennora.reader.tianman.R.drawable.ic_default_cover);
        if (drawable2 != null) {
            defaultCoverBitmap = drawable2.getBitmap();
        }

        // This is set last, after all paints and bitmaps are in place.
        drawing = true;
    }

    private boolean isOptionEnabled() {
        return PrefsHelper.isOptionEnabled();
    }

    private float getFontDescent(Paint paint1) {
        Paint.FontMetricsInt fm = paint1.getFontMetricsInt();
        return (float) fm.descent;
    }

    /**
     * Bottom is the lowest extent of the font, which can be greater than descent.
     */
    private float getFontBottom(Paint paint1) {
        return paint1.getFontMetricsInt().bottom;
    }

    /**
     * Top is negative and bottom positive in font metrics, so this is the full line box: top -32
     * with bottom 8 gives 40.
     */
    private float getFontHeight(Paint paint1) {
        Paint.FontMetricsInt metricsInt = paint1.getFontMetricsInt();
        return metricsInt.bottom - metricsInt.top;
    }

    /**
     * Despite the name, this stores the width left after taking f off each side: a page 1080 wide
     * with f = 48 gives 984.
     */
    private void updateHorizontalPadding(float f) {
        this.horizontalPadding = pageWidth - (2.0f * f);
    }

    /**
     * Non-positive sequence numbers return null without asking ChapterDataManager.
     */
    private BookChapterModel getChapterBySeq(int chapterSeq) {
        if (chapterSeq <= 0) {
            return null;
        }
        return ChapterDataManager.getInstance().getChapter(bookId, chapterSeq);
    }

    /**
     * This stores the chapter in currentChapter before building, and reads the scroll mode at call
     * time.
     */
    private AdRenderer loadChapterPage(BookChapterModel chapter, ChapterLayout chapterLayout, int i) {
        this.currentChapter = chapter;
        return buildChapterPage(chapter, chapterLayout, i, null, true, isScrollReadMode());
    }

    /**
     * The toast shows at most once per first-buy chapter, because firstBuyChapterId is set to -1
     * afterwards and then fails the > 0 test.
     */
    private void showAutoBuyTipsIfNeeded(boolean removeLockBook, AdRenderer textHolder) {

        if (textHolder == null) {
            return;
        }
        if (!removeLockBook && isAdEnabled() && ReaderConfigUtil.isAutoBuyTipsEnabled() && firstBuyChapterId > 0 && firstBuyChapterId == textHolder.chapterId) {
            if (!ReaderConfig2.getInstance().isAutoBuyEnabled(bookId) && bookId3 != 1 && bookDetail != null && !com.zennora.reader.constant.BuyTypeChecker.isExcludedBuyType(bookDetail.buy_type)) {
                ToastUtil.show(com.zennora.reader.tianman.R.string.show_auto_buy_tips);
                firstBuyChapterId = -1;
            }
        }
    }

    /**
     * This is the gap between the top of the font box and the ascent line: ascent -28 with top -32
     * gives 4.
     */
    private float getAscentOffset(Paint paint1) {
        Paint.FontMetricsInt metricsInt = paint1.getFontMetricsInt();
        return (float) (metricsInt.ascent - metricsInt.top);
    }

    /**
     * Short-circuit order matters: callback and bookDetail are null-checked before they are
     * dereferenced, so either being null gives false.
     */
    private boolean isRewardVideoAvailable() {
        return ReaderConfig2.getInstance().isRewardVideoEnabled() && !DeviceUtils.hasRewardVideoRestriction() && !DeviceUtils.hasAdRestriction() && callback != null
                && !callback.isAdShown() && bookDetail != null
                && bookDetail.getIs_reward_video() == 1 && bookDetail.book_type == 0;
    }

    class ScrollTask implements Runnable {
        @Override
        public void run() {
            // The sign of scrollDirection picks the branch; zero does nothing.
            if (scrollDirection > 0) {
                if (hasNextChapterInRange()) {
                    if (isRecommendVisible()) {
                        openCurrentChapter();
                    } else {
                        refreshPage();
                    }
                }
            } else if (scrollDirection < 0 && isAfterLastChapter()) {
                // The flag is set before either load path runs.
                autoScrollFlag = true;
                if (isRecommendVisible()) {
                    loadPreChapter();
                } else {
                    initReadPosition();
                }
            }
        }
    }

    class ImageSegment {

        private String cachedText;
        int index;
        String author;
        String content;
        int flags;
        Bitmap bitmap;

        /**
         * The second argument is stored in author and the third in content, so callers must pass
         * them in that order.
         */
        public ImageSegment(final int index1, final String content1, final String type, final Bitmap bitmap1, final int src) {
            this.index = index1;
            this.author = content1;
            this.content = type;
            this.bitmap = bitmap1;
            this.flags = src;
        }

        /**
         * Returns an empty string when the text was never set or was set to null.
         */
        public String getText() {
            String text = this.cachedText;
            return (text == null) ? "" : text;
        }

        public void setText(final String text) {
            this.cachedText = text;
        }
    }


}
