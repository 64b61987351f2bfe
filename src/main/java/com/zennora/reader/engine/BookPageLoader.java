package com.zennora.reader.engine;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BookChapterIdList;
import com.zennora.reader.bean.BookLongDescriptionLinkInfo;
import com.zennora.reader.bean.ChapterIdentityBean;
import com.zennora.reader.bean.PageLongDescriptionLinkBean;
import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.bean.ReadBubbleConfigBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.common.AutoBuyChecker;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.config.ReaderThemeResources;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.PageSettings;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdCacheHelper;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.AdPageHelper;
import com.zennora.reader.engine.ad.AdPageRenderer;
import com.zennora.reader.engine.ad.AdRuntime;
import com.zennora.reader.engine.ad.AdSlotUtils;
import com.zennora.reader.engine.ad.ChapterAdView;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.ad.cache.ChapterAdCache;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.engine.ad.cache.ChapterRecommendCache;
import com.zennora.reader.engine.ad.helper.PageAdCache;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.engine.view.ViewFactory;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.BookHistoryStatusChangEven;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.event.ChapterDecodedCompleteEvent;
import com.zennora.reader.event.ChapterListIncUpdatedEvent;
import com.zennora.reader.event.ChapterListNoFoundEvent;
import com.zennora.reader.event.CursorChapterUpdatedEvent;
import com.zennora.reader.event.ShowReadTopTipsEvent;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RequestBookDetailExtParams;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.CheckChapterRespBean;
import com.zennora.reader.mvp.model.RespBean.LastUpdateChapterInfoBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdFileResolver;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.BookOpenReportHelper;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.EstrStatManager;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.mvp.presenter.LoadStatePresenter;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.PlayerManager;
import com.zennora.reader.mvp.presenter.ReportSender;
import com.zennora.reader.localdata.LocalDataManager;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChapterIdCache;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.FontUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ReportUtil;
import com.zennora.reader.util.RewardReportUtil;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.TextUtils2;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.AdPageBottomBannerView;
import com.zennora.reader.view.animation.AnimationProvider;
import com.zennora.reader.view.reader.BookLongDescriptionHeadLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {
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
    private int minorColor;
    @ColorInt
    private int dividerColor;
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
    private ReadConfig readConfig;
    private float subtitleTextSize;
    private float bodyTopPadding;
    private float subtitleTextHeight;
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
    private float clampedFontSize;
    private CountdownTask freeCountdownTask;
    private float touchDownY;
    private String bookTitle;
    private float bodyBottomGap;
    private String bookCoverUrl;
    private BookDetailModel bookDetail;
    private float lockedTitleFontHeight;
    private ThemeClassifyResourceModel themeResource;
    private int bookId3;
    private float titleFontHeight;
    private int firstBuyChapterId;
    private float centeredTextSize;
    private int chapterTotal;
    private BookReadStatusModel readStatus;
    private float captionTextSize3;
    private BookChapterModel currentChapterModel = null;
    private float bodyTextDescent;
    private int chapterSeqId;
    private float footerOffset;
    private ReadCommentListResp.DataBean commentData;
    private AdRenderer currentChapter2;
    private NewReadDetailResp.DataBean readDetailData;
    private AdRenderer nextChapterPage;
    private float headingOffset;
    private PageItem currentPage;
    private float bottomMargin;
    private boolean autoPaid;
    private PageItem previousPage;
    private float accentTextSize;
    private float fontSize;
    private float textAreaHeight;
    private float lineSpacingExtra;
    private float lineSpacing;
    private float footerTextSize;
    private float titleLineGap;
    private float contentTop;
    private float bodyTextBottom;
    private ReadEngineHelper drawHelper;
    private float viewHeight;
    private Paint paint;
    private int maxSeqId;
    private Paint backgroundPaint;
    private int minSeqId;
    private Paint layoutPaint;
    private int layoutPaintStyle;
    private Paint contentPaint;
    /**
     * Runnables posted here run on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private final AtomicInteger currentChapterId2 = new AtomicInteger(0);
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
    private float horizontalPadding;
    private float chapterEndGap;
    private String mPendingText;
    private int pageCount2;
    private float contentHeight2;
    private boolean mAutoBuyChaptersAd;
    private float paragraphGap;
    private float verticalPadding;
    private int mTempAppendPage;
    private boolean isChapterLoadedFlag;
    private long mStartTime;
    private long mEndTime;
    private int contentPaintStyle;
    private int bookSerialId;
    private BookChapterModel fullChapter;
    private AdRenderer previousChapter;
    private float titleSize;
    private BookChapterModel nextChapter;
    private int vipBookType;
    private int pageTotal;
    private int audioMaxSeqId;
    private final AtomicBoolean turnInProgress = new AtomicBoolean(false);
    private final AtomicInteger featureValue = new AtomicInteger();
    private boolean turnLocked;
    private long lastLoadTime;

    private Bitmap chargeBgBitmap;
    private float navigationBarHeight;
    private FutureTask<Object> loadBottomTask;
    private Bitmap drawBitmap;
    private BookChapterModel lastChapter;
    private float header;
    private int chapterCount;
    private float indentRatio;
    private float bodyTextSize;
    private float marginBottom;
    private long maxCallTime;
    private long avgCallTime;
    private long callCount;
    private int pendingPageIndex;
    private Bitmap backgroundBitmap;
    private float pageVerticalPadding;
    private float paragraphSpacing;
    private float titleLineSpacing;
    private long lastDrawTime;
    private String chapterTitle;
    private float firstLineIndent;
    private int lastPageType;
    private float bodyFontSize;
    private float titleMargin;
    private PageSettings batteryState;
    private Paint mPaint;
    private boolean adEnabled;
    private float lineHeightScale;
    private float contentHeight;
    /** 加载器线程 */
    private static final String LOADER_THREAD = "book_work_handler";
    private DelayedTask delayedTask;

    private int totalChapterCount;
    private FutureTask<Object> chapterLoadTask;
    private float startX;
    private Bitmap encourageBitmap;
    private float fontSizePx;
    private float paragraphSpacingPx;
    private BookChapterModel cachedChapterModel;
    private float firstPageTopPadding;
    private float lineSpacingPx;
    private float titleSpacingPx;
    private float lineHeight;
    private long lastTimestamp;
    private static final String TAG = "FastOpenHelper";
    private static final String TAG2 = "Book";
    private String pageTag;
    private int pageOffset;
    private float batteryBorderWidth;
    private float smallPadding;
    private float footerLineHeight;
    private int pendingIndex;
    private long startTime;
    private float titleSpacing;
    private int chapterVipStatus;
    private BookChapterModel lastChapterModel;
    private int pageIndex;
    private int turnPageCount;
    public interface ReadPageCallback extends StatEventSink {
        boolean isAdAttached();

        boolean isPageVisible(int convertPage);

        void invalidateView();

        boolean hasAd();

        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        int getViewWidth();

        int getViewHeight();

        void scrollTo(int scrollX, int scrollY);

        void invalidateRect(int index, Rect rect);

        void bindPage(@NonNull AdRenderer adRenderer, @NonNull PageItem pageItem);

        List<AdRenderer> getChapterPages();

        void clearSelection();

        boolean isAdShown();

        void onChapterStart();

        void setAutoScroll(boolean autoScroll);

        Activity getActivity();

        void onPageChanged();

        void hideLoading();

        Bitmap getPageBitmap();

        void invalidateRegion(int headerHeight, int y);

        void notifyPageChanged();

        void clearCanvas();

        void showMessage(String chapter);

        String getPageCode();

        String getPvRefer();

        String getExtSourceId();

        String getBookName();

        void setBackgroundColor(@ColorInt int color);

        void setBookmarkVisible(boolean bookmark);

        WifiAdRequestDataBean.Story getStoryAd();

        ReportBaseModel getReportModel();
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
                        reload();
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
                        || (BookPageLoader.this.currentChapterModel == null)
                        || (BookPageLoader.this.currentChapter2 == null)) {
                    return;
                }
                BookPageLoader.this.callback.clearCanvas();
                // The chapter model is reloaded with its neighbours before the pages are rebuilt,
                // so navigation data stays current.
                BookPageLoader.this.currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(BookPageLoader.this.bookId, BookPageLoader.this.currentChapterId2.get());

                AdRenderer adRenderer = BookPageLoader.this.buildPageWithFlags(BookPageLoader.this.currentChapterModel,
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
            if (currentChapterModel == null) {
                return;
            }
            // The chapter id is set before the build, so a result for any other chapter fails the
            // id check below and is not shown.
            currentChapterId2.set(currentChapterModel.id);
            chapterLoader.setCurrentChapterId(currentChapterModel.id);
            if (callback == null) return;

            callback.scrollTo(chapterCount, currentChapterModel.seq_id);
            if (autoBuy) {
                BookOpenReportHelper.getInstance().reportDecodeChapterStart(String.valueOf(bookId));
            }

            AdRenderer chapter = buildPageWithSeq(currentChapterModel,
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
                        localPageItem = currentChapter2.getPages().get(currentChapter2.getPages().size() - 1);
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
                        if ((currentChapter2.getPages().get(0).pageType != -1)
                                && (currentChapter2.getPages().get(0).pageType != 5)) {
                            BookOpenReportHelper.getInstance().reportOpenBookEnd(String.valueOf(bookId), false);
                        }
                    }
                }
                if ((callback != null) && (currentChapter2 != null)) {
                    callback.invalidateRegion(currentChapter2.seqId, chapterCount);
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
                if (BookPageLoader.this.currentChapterModel != null) {
                    List chapterLoads = new ArrayList();
                    chapterLoads.add(Integer.valueOf(BookPageLoader.this.currentChapterModel.id));
                    BookPageLoader.this.loadChapterInternal(BookPageLoader.this.currentChapterModel, true, false, 0, 1, false, null, null, 0L);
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

                int minFontSize = DensityUtil.sp2px(WKRApplication.getInstance().getResources().
                        getInteger(R.integer.reading_min_unbought_text_sp_size));
                int maxFontSize = DensityUtil.sp2px(WKRApplication.getInstance().getResources().
                        getInteger(R.integer.reading_max_unbought_text_sp_size));

                // Keep the previous clamped size so a later check can tell whether the new font
                // size changes the layout at all.
                float oldClampedFontSize = clampedFontSize;
                // Clamp the requested size into the range given by the min and max unbought-text
                // resources, converted from sp to px. For example, with bounds of 30 and 60 px, a
                // request of 20 becomes 30, 80 becomes 60, and 45 stays 45.
                if (fontSize < minFontSize) {
                    clampedFontSize = minFontSize;
                } else if (fontSize > maxFontSize) {
                    clampedFontSize = maxFontSize;
                } else {
                    clampedFontSize = fontSize;
                }

                // Each style flag set changes contentPaint before it is measured, so every
                // measurement must follow its own applyTextStyleFlags call in this order.
                applyTextStyleFlags(12);
                titleFontHeight = getFontHeight(contentPaint);

                applyTextStyleFlags(5);
                lockedTitleFontHeight = getFontHeight(contentPaint);

                applyTextStyleFlags(8);
                contentHeight2 = getFontHeight(contentPaint);

                // This measures descent with the paint still in the flag-8 state, so it must stay
                // after the flag-8 measurement and before flag 1 is applied.
                bodyTextDescent = getFontDescent(contentPaint);


                applyTextStyleFlags(1);
                bodyTopPadding = getFontHeight(contentPaint);

                applyHorizontalPadding(horizontalPadding);


                updateLineMetrics(chapterChanged);

                int checkChapterId = BookPageLoader.this.currentChapterId2.get();
                if (checkChapterId < 1) {
                    return;
                }
                if ((BookPageLoader.this.currentChapterModel == null) || (BookPageLoader.this.currentChapter2 == null)) {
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
                if ((!chapterChanged) && (!hasAd) && (oldClampedFontSize == clampedFontSize)) {
                    return;
                }
                callback.clearCanvas();
                currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());

                chapter = buildPageWithFlags(currentChapterModel,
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

    public BookPageLoader(int bookId1, BookShelfModel shelfBook, ReadPageCallback readCallback,
                          ReadBookActivity.ReaderCallback bookActivityCallback, ThemeClassifyResourceModel theme) {
        new AtomicBoolean(false);
        bookId = bookId1;
        bookShelf = shelfBook;

        pageCanvas = readCallback.getDrawCanvas();
        backCanvas = readCallback.getBackCanvas();
        callback = readCallback;
        pageBitmap = readCallback.getPageBitmap();
        activityCallback = bookActivityCallback;

        HandlerThread handlerThread = new HandlerThread("book_work_handler");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        pageWidth = callback.getViewWidth();
        pageHeight = callback.getViewHeight();

        setThemeResource(theme);
        refreshThemeColors(false);
        initContentPaint();
        initBorderPaint();
        initBackgroundPaint();
        initTextPaint();
        initLayoutPaint();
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
    private void applyHorizontalPadding(float f) {
        this.contentWidth = pageWidth - (2.0f * f);
    }

    /**
     * Non-positive sequence numbers return null without asking ChapterDataManager.
     */
    private BookChapterModel getChapterBySeq(int chapterSeq) {
        if (chapterSeq <= 0) {
            return null;
        }
        return ChapterDataManager.getInstance().getChapterBySeqId(bookId, chapterSeq);
    }

    /**
     * This stores the chapter in currentChapter before building, and reads the scroll mode at call
     * time.
     */
    private AdRenderer loadChapterPage(BookChapterModel chapter, ChapterLayout chapterLayout, int i) {
        this.currentChapterModel = chapter;
        return splitChapter(chapter, chapterLayout, i, null, true, isNextChapterReady());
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
            if (!ReaderConfig2.getInstance().isHandledAutoBuy(bookId) && bookId3 != 1 && bookDetail != null && !com.zennora.reader.constant.BuyTypeChecker.isExcludedBuyType(bookDetail.buy_type)) {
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
        return ReaderConfig2.getInstance().isRewardVideoEnabled() && !DeviceUtils.hasRewardVideoRestriction() && !DeviceUtils.isAdFree() && callback != null
                && !callback.isAdShown() && bookDetail != null
                && bookDetail.getIs_reward_video() == 1 && bookDetail.book_type == 0;
    }

    /**
     * Splits one chapter into page renderers and then appends recommendation, ad, read-in, end and
     * insert pages. lineHeightChanges supplies each page's starting height through
     * takeNextSpacing. Locked chapters get only their first text page. Any exception deletes the
     * chapter file and returns the page built by buildPageWithIndex with -3.
     */
    private AdRenderer splitChapter(BookChapterModel chapterModel, ChapterLayout chapterLayout, int bookType, TreeMap<Float, Integer> lineHeightChanges, boolean bTrySplitWellPage, boolean rewardShown) {
        try {
            // A shown author reward takes the title's bottom gap out of the usable height.
            float contentHeight = textAreaHeight;
            isChapterLoadedFlag = false;
            if (rewardShown) {
                contentHeight -= getBottomBarHeight();
                isChapterLoadedFlag = true;
            }
            boolean isAdRead = hasPendingRequests();
            boolean isFastRead = ReaderConfigUtil.isFastReadEnabled();
            // A chapter matching mTempAppendPage loses its in-text page ad. Any other chapter
            // clears the marker, so it applies to one chapter at most.
            if (mTempAppendPage != -1 && mTempAppendPage == chapterModel.id && chapterLayout != null) {
                chapterLayout.pageAdInfo = null;
            } else if (mTempAppendPage != -1 && mTempAppendPage != chapterModel.id) {
                mTempAppendPage = -1;
            }
            final boolean unlocked = !isChapterLocked(bookId3, chapterModel);
            updateLineMetrics(unlocked);
            // A title that starts with the chapter name loses the name plus the one character
            // after it. The remainder is the text split into lines below.
            if (chapterLayout.content.startsWith(chapterModel.name)) {
                chapterLayout.content = chapterLayout.content.substring(chapterModel.name.length() + 1);
            }
            String txt = chapterLayout.content;
            int wordStartIndex = -1;
            int wordEndIndex = -1;
            String word = null;
            // The markers are removed one at a time. wordStartIndex is the first underlined
            // character and wordEndIndex the last, both in the marker-free word. For
            // "ab<u>cd</u>e", start is 2; after "<u>" is dropped, "</u>" sits at 4, so end is 3
            // and the word becomes "abcde".
            if (AdBitmapUtil.isTextLinkValid(chapterLayout.underlineInfo)) {
                word = chapterLayout.underlineInfo.getContent().trim();
                wordStartIndex = word.indexOf("<u>");
                word = word.replace("<u>", "");
                wordEndIndex = word.indexOf("</u>") - 1;
                word = word.replace("</u>", "");
                if (chapterLayout.underlineInfo.getWord_index() == 0) {
                    txt = chapterLayout.content + word;
                }
            }
            // The chapter name travels as a placeholder first line. readLine treats "\r\n" as one
            // line end, and the placeholder is swapped for the converted name when the line is
            // read.
            txt = String.format("{chapter_name:%s}", chapterModel.name) + "\r\n" + txt;
            int wordIndex = 0;
            txt = convertChineseText(txt);
            // The word is converted the same way as the text so that the endsWith and length
            // checks below compare like strings.
            word = !TextUtils.isEmpty(word) ? convertChineseText(word) : word;
            BufferedReader reader = new BufferedReader(new StringReader(txt));
            List<TextLine> textLines = new ArrayList<>();
            List<PageItem> pages = new ArrayList<>();
            ArrayList<TextLine> pageItems = new ArrayList<TextLine>();
            float cHeight = takeNextSpacing(lineHeightChanges);
            // 2 means a bought VIP chapter and 1 means pay status 1. The value is passed to every
            // ad created here.
            int readState = 0;
            if (chapterModel.vip == 1 && chapterModel.buy == 1) {
                readState = 2;
            } else if (chapterLayout.payStatus == 1) {
                readState = 1;
            }

            if (isChapterNeedBuy(chapterModel)) {
                isChapterLoadedFlag = true;
                LogUtil.d("update2", "split pages,  set adRead to true  ");
            }

            //准备好广告view，view高度没确定
            AdController adController = null;
            // The ad for the first page is created before layout. Its area is measured now, but
            // its height is only fixed when the page closes. pages.size() + 1 is the 1-based
            // number of the page being built.
            if (isChapterNeedBuy(chapterModel)) {
                if (AdBitmapUtil.shouldInsertAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, pages.size() + 1) && !(chapterLayout.pageAdInfo.ad_style == 4 && isFastRead)) {
                    adController = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, bookId, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                            isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                    adController.setAdSlot(chapterLayout.slotInfo);
                    adController.setAdStyle(chapterLayout.adFlagInfo);
                    adController.setRecommendVisible(isRecommendVisible());
                    adController.setCallback(callback);
                    adController.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                }
            }
            float pageStartHeight = cHeight;
            int nextLIndex = 0;
            int lastAdIndex = 0;
            float contentHeightBefore = 0.0f;
            float autoBuyTitleHeight = 0.0f;
            String line;
            while ((line = reader.readLine()) != null) {
                final boolean title = hasChapterNamePlaceholder(line);
                if (!title && line.trim().length() > 0) {
                    line = indentParagraph(line);
                }
                if (title) {
                    String chapterName = chapterModel.name;
                    line = convertChineseText(chapterName == null ? "" : chapterName);
                }
                // Bit 0x04 marks a title row. An unlocked chapter sets 0x08, a locked one 0x01.
                byte flags = 0;    //当前item文本绘制的标识
                flags = title ? (byte) (flags | 0x04) : flags;
                flags = unlocked ? (byte) (flags | 0x08) : (byte) (flags | 0x01);
                applyLayoutStyleFlags(flags);
                // The row height depends on whether the row is a title and whether the chapter is
                // locked.
                contentHeightBefore = title ? (!unlocked ? lockedTitleFontHeight : titleFontHeight) : (!unlocked ? bodyTopPadding : contentHeight2);
                boolean isAdLine = false;//当前行是否含有插入广告
                if (!TextUtils.isEmpty(word) && !title) {
                    // A non-zero word_index places the link word at the end of the paragraph whose
                    // running character range covers it. A word_index of 0 means the word was
                    // already appended to the whole text, so only the line that now ends with it
                    // counts as the link line.
                    if (chapterLayout.underlineInfo.getWord_index() != 0 && wordIndex < chapterLayout.underlineInfo.getWord_index() && chapterLayout.underlineInfo.getWord_index() <= wordIndex + line.length()) {
                        isAdLine = true;
                        line = line + word;
                    } else if (chapterLayout.underlineInfo.getWord_index() == 0) {
                        isAdLine = line.endsWith(word);
                    }
                }

                // Characters at or beyond endofLen belong to the appended link word.
                int endofLen = isAdLine ? line.length() - word.length() : line.length();

                int adLineIndex = 0;//行中广告插入位置
                boolean bHeadLine =  true;
                int charCount = 0;
                while (line.length() > 0) {
                    float lineWidth = contentWidth;
                    // The title's height is subtracted only on the first page, where the title
                    // sits.
                    float textOpt = pages.size() == 0 ? autoBuyTitleHeight : 0;
                    //高度不足前插，重新测量宽度
                    if (adController != null && unlocked && !title && cHeight - textOpt < adController.getMinHeight()) {
                        lineWidth += adController.getExtraHeight();
                    }
                    //在指定行前预留广告高度
                    if (adController != null && adController.getPreferredStyle() >= 0 && !title && lastAdIndex == adController.getPreferredStyle()) {
                        cHeight += adController.getTopOffset();
                        if (adController.getPreferredStyle() > 0) {
                            cHeight += bodyLineSpacing;
                        }
                    }
                    int lineChars = layoutPaint.breakText(line, true, lineWidth, null);
                    int internal_start, internal_end;
                    // Only the row that crosses endofLen carries link text. internal_start and
                    // internal_end are row-relative indices of the underlined characters, and -1
                    // means the row has none. For example, with endofLen 10, charCount 0,
                    // lineChars 14, wordStartIndex 1, wordEndIndex 2 and adLineIndex 0, u_start is
                    // 10, internal_start is 1 + 10 = 11 and internal_end is 13 + (-2) + 1 = 12.
                    // That underlines row characters 11..12, which are link characters 1..2.
                    if (isAdLine && (charCount + lineChars) > endofLen) {
                        int u_start = endofLen - charCount;
                        u_start = u_start > 0 ? u_start : 0;
                        if (wordStartIndex >= 0 && wordEndIndex >= 0) {
                            if ((wordStartIndex <= adLineIndex - 1 && wordEndIndex > adLineIndex - 1) || (wordStartIndex > adLineIndex - 1 && wordStartIndex <= adLineIndex - 1 + (lineChars - u_start))) {
                                internal_start = wordStartIndex - adLineIndex;
                                internal_start = internal_start >= 0 ? internal_start + u_start : u_start;

                                internal_end = wordEndIndex - (adLineIndex + lineChars - u_start);
                                internal_end = internal_end >= 0 ? lineChars - 1 : lineChars - 1 + internal_end + 1;
                            } else {
                                internal_start = -1;
                                internal_end = -1;
                            }
                        } else {
                            internal_start = -1;
                            internal_end = -1;
                        }
                        // adLineIndex counts the link characters already laid out in earlier rows,
                        // so the next row's underline range is measured from where this row
                        // stopped.
                        adLineIndex = adLineIndex + lineChars - u_start;
                    } else {
                        internal_start = -1;
                        internal_end = -1;
                    }
                    wordIndex += lineChars;
                    charCount += lineChars;
                    // The row is flagged as the paragraph's first row, and as its last row when
                    // the whole remainder fit.
                    TextLine itemInfo = new TextLine(line.substring(0, lineChars), title, bHeadLine, line.length() == lineChars, internal_start, internal_end, internal_start, internal_end);
                    textLines.add(itemInfo);
                    bHeadLine = bHeadLine ? !bHeadLine : bHeadLine;
                    if (!title) {
                        //非标题
                        lastAdIndex = lastAdIndex + 1;
                    }
                    line = line.substring(lineChars);
                    // Wrapped title rows are separated by titleLineGap. After the last title row
                    // comes lineSpacing, plus chapterEndGap when the recommend view is shown. Body
                    // rows use bodyLineSpacing inside a paragraph and lastLineGap after it.
                    float lineGap = title ?
                            (line.length() > 0 ? titleLineGap : lineSpacing + (callback != null && isRecommendVisible() ? chapterEndGap : 0))
                            : line.length() > 0 ? bodyLineSpacing : lastLineGap;

                    float nextHeight = cHeight + (contentHeightBefore + lineGap);

                    boolean bReachEnd = callback != null && callback.isAdAttached() && line.length() != 0 && layoutPaint.breakText(line, true, lineWidth, null) == line.length();
                    // The row just added always stays on the current page. This test only asks
                    // whether the next row would fit. When bReachEnd holds, the rest of the
                    // paragraph fits in one row, so the gap that follows that final row is
                    // reserved as well.
                    if (!(nextHeight + (bReachEnd ? lastLineGap + contentHeightBefore : contentHeightBefore) > contentHeight)) {
                        cHeight = nextHeight;
                        continue;
                    }
                    // The page covers characters nextLIndex through wordIndex. The next page
                    // starts one past wordIndex.
                    PageItem renderer = new PageItem(textLines, nextLIndex,
                            wordIndex,
                            0f, 2, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId,
                            bookDetail == null ? 0 : bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                    renderer.setRewardAuthorShown(rewardShown);
                    float pageOffset = getPageOffset(renderer, nextHeight - pageStartHeight, lineGap);
                    renderer.setDensityScale(pageOffset);

                    //广告插入
                    if (adController != null) {
                        // A style-4 ad gets its own page, placed before the text page being
                        // closed. It is built on pageItems, which is never filled, so that page
                        // holds no text rows. The page before it is marked ready. In fast-read
                        // mode the ad is dropped instead.
                        if (chapterLayout.pageAdInfo.ad_style == 4) {
                            if (!isFastRead) {
                                PageItem renderer1 = new PageItem(pageItems, nextLIndex,
                                        nextLIndex + 1,
                                        0f, 2, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId,
                                        bookDetail == null ? 0 : bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter,
                                        chapterModel.seq_id);
                                renderer1.setRewardAuthorShown(rewardShown);
                                if (adController instanceof PageSingleAd) {
                                    ((PageSingleAd) adController).createVipTextLink(chapterLayout.vipLinkData);
                                }
                                adController.layoutAdArea(horizontalPadding, contentTop, 0.0f);
                                renderer1.setAdListener(adController);
                                if (!pages.isEmpty()) {
                                    PageItem lastPage = pages.get(pages.size() - 1);
                                    if (lastPage != null) {
                                        lastPage.setPageReady(true);
                                    }
                                }
                                pages.add(renderer1);
                                adController = null;
                            } else {
                                adController = null;
                            }
                        } else {
                            // The last argument before the line spacing is half of (-ascent -
                            // descent) for the body paint.
                            float adHeight = computeAdHeight(renderer, adController, unlocked, contentHeightBefore, (-layoutPaint.getFontMetrics().ascent - layoutPaint.getFontMetrics().descent) / 2.0f, bodyLineSpacing, pageOffset);

                            adController.layoutAdArea(horizontalPadding, contentTop, adHeight);
                            renderer.setAdListener(adController);
                            adController = null;
                        }
                    }

                    pages.add(renderer);
                    nextLIndex = wordIndex + 1;
                    cHeight = takeNextSpacing(lineHeightChanges);
                    textLines = new ArrayList<>();
                    //获取广告图
                    if (isChapterNeedBuy(chapterModel) && AdBitmapUtil.shouldInsertAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, pages.size() + 1)) {
                        adController = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, bookId, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                                isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                        adController.setAdSlot(chapterLayout.slotInfo);
                        adController.setAdStyle(chapterLayout.adFlagInfo);
                        adController.setRecommendVisible(isRecommendVisible());
                        adController.setCallback(callback);
                        adController.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                    }
                    pageStartHeight = cHeight;
                    lastAdIndex = 0;
                    //未解锁章节只分出第一页
                    if (!unlocked && pages.size() >= 1) {
                        break;
                    }
                }

                // The height after the title is recorded for the first-page ad check.
                if (title) {
                    autoBuyTitleHeight = cHeight;
                }
                // Only rows not yet given to a page can be marked. If a page closed right after
                // the paragraph's last row, nothing is marked here.
                if (textLines.size() > 0) {
                    textLines.get(textLines.size() - 1).paragraphEnd = true;
                }
                // Ends the paragraph loop as well, so a locked chapter never reads past its first
                // page.
                if (!unlocked && pages.size() >= 1) {
                    break;
                }
            }
            // Leftover rows form the final page. A locked chapter keeps them only when no page was
            // produced yet.
            if (textLines.size() > 0 && (unlocked || pages.size() < 1)) {
                PageItem renderer = new PageItem(textLines, nextLIndex,
                        wordIndex,
                        0f, 2, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId,
                        bookDetail == null ? 0 : bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter,
                        chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);

                // The final page is measured as if the full content height were used.
                float pageOffset = getPageOffset(renderer, contentHeight, 0.0f);
                renderer.setDensityScale(pageOffset);

                //广告页操作
                if (adController != null) {
                    float adHeight = computeAdHeight(renderer, adController, unlocked, contentHeightBefore, (-layoutPaint.getFontMetrics().ascent - layoutPaint.getFontMetrics().descent) / 2.0f, bodyLineSpacing, pageOffset);
                    //广告插入
                    adController.layoutAdArea(horizontalPadding, contentTop, adHeight);
                    renderer.setAdListener(adController);
                }
                pages.add(renderer);
            }
            AdController lastPageAd = unlocked ? takeLastPageAd(pages, pageStartHeight) : null;
            //推荐模块处理逻辑
            //老推荐
            if (bTrySplitWellPage && unlocked && !pages.isEmpty() && ChapterRecommendCache.getInstance().shouldShowOldRecommend(bookId, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                ChapterEndRecommendManager.getInstance().requestBanner(bookId, chapterModel.id, readStatus == null ? 0f : readStatus.getProgress(), null, chapterModel.id);
                int pageCount = pages.size();
                int lastIndex = pageCount - 1;
                PageItem lastPage = pages.get(lastIndex);
                float heightAll = 0;
                for (TextLine textLine : lastPage.pageItems) {
                    if (textLine.isTitle) {
                        heightAll += titleFontHeight;
                        heightAll += (textLine.paragraphEnd ? lineSpacing : titleLineGap) + lastPage.lineSpacing;
                        if (!textLine.paragraphEnd || !isRecommendVisible()) {
                            continue;
                        }
                        heightAll += chapterEndGap;
                    } else {
                        heightAll += contentHeight2;
                        heightAll += (textLine.paragraphEnd ? lastLineGap : bodyLineSpacing) + lastPage.lineSpacing;
                    }
                }
                float h = ChapterEndRecommendManager.getInstance().getDefaultHeight();
                boolean hasHotword = h != 0 && (!isRecommendVisible());
                // dis is the space left on the last page. The final row's lastLineGap is given
                // back, and 16dp is kept for the hot-word strip when the default recommend height
                // is non-zero but the recommend view is hidden.
                float dis = contentHeight - (heightAll + (hasHotword ? DensityUtil.dp2px(16.0f) : 0.0f) - lastLineGap);

                // Hot chapters never get the extra page or the re-split, even when space runs
                // short.
                if (dis < h && !chapterModel.is_hot_chapter) {//最后一页剩余高度不足时，对推荐进行分页插入
                    if (isRecommendVisible()) {
                        float offsetHeight;

                        if (lastPageAd != null) {
                            offsetHeight = lastPageAd.getTopOffset() + 0.0f;
                            if (lastPageAd.getPreferredStyle() > 0) {
                                offsetHeight += bodyLineSpacing;
                            }
                        } else {
                            offsetHeight = 0.0f;
                        }

                        // Rows still needed to make room for the recommendation, plus two spare
                        // rows. One row is contentHeight2 + bodyLineSpacing high. The cast below
                        // also adds lastLineGap / contentHeight2 and then truncates.
                        double needCreateLineCount = Math.ceil((dis - offsetHeight) / (contentHeight2 + bodyLineSpacing)) + 2.0;
                        //将多出的行高平均分配到各页后重新分页
                        int extraLines = (int) (needCreateLineCount + lastLineGap / contentHeight2);
                        // The extra rows are spread as evenly as possible over the existing pages.
                        // For example, 7 rows over 3 pages give perPage 2 and remainder 1: two
                        // pages start 2 rows lower and one page starts 3 rows lower. Each key is a
                        // starting height and each value is the number of pages meant to use it.
                        int perPage = extraLines / pageCount;
                        int remainder = extraLines % pageCount;
                        TreeMap<Float, Integer> spacingMap = new TreeMap<>(floatComparator);
                        if (perPage > 0) {
                            spacingMap.put(perPage * (contentHeight2 + bodyLineSpacing), pageCount - remainder);
                        }
                        if (remainder > 0) {
                            spacingMap.put((perPage + 1) * (contentHeight2 + bodyLineSpacing), remainder);
                        }
                        // Ads and the text link created during this pass are rolled back before
                        // the recursive re-split creates them again. The call passes false for
                        // bTrySplitWellPage, so the chapter is re-split at most once.
                        for (int i = 0; i < lastIndex; i++) {
                            AdBitmapUtil.rollbackPageAd();
                        }
                        if (!TextUtils.isEmpty(word)) {
                            AdBitmapUtil.rollbackTextLink();
                        }
                        return splitChapter(chapterModel, chapterLayout, bookType, spacingMap, false, rewardShown);
                    } else { //只加1页推荐
                        int lastLIndex;
                        int lastTIndex;
                        if (lastPage != null) {
                            lastLIndex = lastPage.endIndex + 1;
                            lastTIndex = lastPage.endIndex + 1;
                        } else {
                            lastLIndex = 0;
                            lastTIndex = 0;
                        }
                        PageItem renderer = new PageItem(pageItems, lastLIndex, lastTIndex,  0f, 2, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId,
                                bookDetail == null ? 0 : bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                        renderer.setRewardAuthorShown(rewardShown);
                        pages.add(renderer);
                    }
                }
            }
            // Only pages of locked chapters without an ad are considered. When ads are not allowed
            // and the ad file is not ready, the text-link setting is reported and the page keeps
            // its style. Otherwise the page switches to style 2.
            for (PageItem renderer : pages) {
                //没有广告的页面，展示老推荐
                if (renderer.getAdPresenter() != null || !canRender() || unlocked) {
                    continue;
                }
                if (!AdManager.getInstance().isAdAllowed(callback.getActivity(), 1) && !AdFileResolver.getInstance().isReady()) {
                    //判断文字链配置是否展示
                    BookReadModel.VideoConfModel videoConf = chapterLayout.videoConf;
                    if (videoConf != null && videoConf.isTextLinkValid()) {
                        ReportSender.send(new ReportBaseModel(
                                        getPvRefer(), getPageCode(),  bookId, null)
                                , chapterModel.id, -1, 1, false);
                    }
                    continue;
                }
                renderer.setPageStyle(2);
            }

            // The chapter page is built only after every text page exists, because later steps
            // read its seqId and free-chapter state.
            AdRenderer chapterPage = new AdRenderer(chapterModel, bookId, bookDetail == null ? "" : bookDetail.name, isFullScreenEnabled(), minSeqId, maxSeqId, true, bookDetail == null ? 0 : bookDetail.price, rewardShown, hasPendingRequests());
            chapterPage.setReadConfig(readConfig);
            chapterPage.setBookDetail(bookDetail);
            chapterPage.setAdStyleInfo(chapterLayout.adFlagInfo);
            chapterPage.setAdSlotInfo(chapterLayout.slotInfo);
            chapterPage.setVideoConf(chapterLayout.videoConf);
            chapterPage.setPayStatus(chapterLayout.payStatus);
            chapterPage.setAdPosition(chapterLayout.adPosition);
            chapterPage.setAdConfig(chapterLayout.adConfig);
            chapterPage.setPageAdInfo(chapterLayout.pageAdInfo);
            chapterPage.setRewardSlot(chapterLayout.rewardSlot);
            chapterPage.setFreeAdInfo(chapterLayout.freeAdInfo);
            chapterPage.setVipLinkData(chapterLayout.vipLinkData);
            chapterPage.setReadColor(readConfig.getReadStyle());
            chapterPage.setAdConfigFlag(chapterLayout.getAdConfigFlag());
            chapterPage.setCompleted(false);
            chapterPage.setLocked(!unlocked);
            chapterPage.setHighValueAd(isFastRead);
            chapterPage.setAdSlotConfig(chapterLayout.adSlotInfo);
            chapterPage.setAdTrack(chapterLayout.adTrackInfo);
            chapterPage.setSourceInfo(chapterLayout.sourceInfo);
            chapterPage.setUnderlineInfo(chapterLayout.underlineInfo);
            chapterPage.setExtraInfo(chapterLayout.extraInfo);
            chapterPage.setExtraPage(chapterLayout.extraPage);
            chapterPage.setChapterFlag(chapterFlag);
            chapterPage.setExtraInfoQ(chapterLayout.extraInfoQ);
            chapterPage.setExtraInfoR(chapterLayout.extraInfoR);

            chapterPage.setChapterSeqId(chapterSeqId);

            chapterPage.setCallback(BookPageLoader.this);

            // Grouped as (interval set and seqId a multiple of it) or (forced and seqId matching).
            // For example, an interval of 5 matches seqId 5, 10, 15 and so on.
            if (rewardAuthor != null && rewardAuthor.getShow_interval() > 0 && chapterPage.seqId % rewardAuthor.getShow_interval() == 0 || ReaderConfigUtil.isRewardAuthorForced() && AdBitmapUtil.getRewardAuthorSeqId() == chapterPage.seqId) {
                if (chapterPage.showRewardAuthor(rewardAuthor, this)) {
                    RewardReportUtil.report(bookId, chapterPage.chapterId, "4");
                }
            }
            // This else-if chain adds at most one of these: a recommendation, a chapter-end ad, a
            // screen ad, a single-page ad or a free ad.
            if (ChapterRecommendCache.getInstance().shouldShowRecommend(bookId, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                ChapterBannerBookModel bannerBookModel = ChapterRecommendCache.getInstance().getBannerWithoutLoad(bookId, chapterModel.id, readStatus.getProgress(), chapterModel.seq_id, chapterModel.is_hot_chapter);
                if (bannerBookModel != null) {
                    boolean longDescPosition = ChapterRecommendCache.getInstance().isLongDescPosition(bookId, chapterModel.seq_id, chapterModel.is_hot_chapter);
                    if (longDescPosition) {
                        boolean shouldAddLongDescBanner = true;
                        for (int i = pages.size() - 1; i >= 0; i--) {
                            PageItem pageRenderer = pages.get(i);
                            // A long-description banner is skipped when any page already has
                            // exactly 11 lines.
                            if (pageRenderer != null && pageRenderer.getLineCount() == 11) {
                                shouldAddLongDescBanner = false;
                                break;
                            }
                        }
                        if (shouldAddLongDescBanner) {
                            List<PageItem> recommendPages = buildRecommendPages(bannerBookModel, chapterModel.id, chapterModel.seq_id);
                            pages.addAll(recommendPages);
                        }
                    } else {
                        if (ChapterRecommendCache.getInstance().isPageRecommendShown(bookId, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                            PageItem renderer = new PageItem(null, 0, 0, 0f, 6, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                                    bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                            renderer.setRewardAuthorShown(rewardShown);
                            renderer.setChapterBannerModel(bannerBookModel);
                            pages.add(renderer);
                        }
                    }
                }
            } else if (isChapterNeedBuy(chapterModel) && AdBitmapUtil.shouldShowChapterEndAd(chapterModel.seq_id - pageCount2 + 1, bookId3, chapterLayout.adConfig)) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, 4, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createChapterEndAd(bookId, chapterModel.id, chapterLayout.adConfig, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adTrackInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setCallback(callback);
                controller.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                pages.add(renderer);
            } else if (AdSlotUtils.shouldShowScreenAd(chapterModel.seq_id, chapterLayout.rewardSlot) && !isAdRead) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, AdSlotUtils.isInsertFlow(chapterLayout.rewardSlot) ? 9 : 8, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createPageAd(chapterLayout.rewardSlot, chapterLayout.adConfig, bookId, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                controller.setAdSlot(chapterLayout.slotInfo);
                controller.setAdStyle(chapterLayout.adFlagInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setForceShow(true);
                controller.setCallback(callback);
                controller.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                if(controller instanceof PageSingleAd){
                    ((PageSingleAd)controller).createVipTextLink(chapterLayout.vipLinkData);
                }
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                // Insert-flow screen ads go after the chapter's pages, and others go first. A slot
                // that is not preloaded is added only when available, and its exposure is reported
                // right away.
                if (AdSlotUtils.isPreloaded(chapterLayout.rewardSlot)) {
                    if (AdSlotUtils.isInsertFlow(chapterLayout.rewardSlot)) {
                        pages.add(renderer);
                    } else {
                        pages.add(0, renderer);
                    }
                } else if (AdController.isSlotAvailable(chapterLayout.rewardSlot.slot_id)) {
                    controller.onAdExposure(getPvRefer(), chapterLayout.adPosition, readState);
                    if (AdSlotUtils.isInsertFlow(chapterLayout.rewardSlot)) {
                        pages.add(renderer);
                    } else {
                        pages.add(0, renderer);
                    }
                }
            } else if (AdBitmapUtil.shouldShowSinglePageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig)) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, 4, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, bookId, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                controller.setAdSlot(chapterLayout.slotInfo);
                controller.setAdStyle(chapterLayout.adFlagInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setForceShow(true);
                controller.setCallback(callback);
                controller.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                if(controller instanceof PageSingleAd){
                    ((PageSingleAd)controller).createVipTextLink(chapterLayout.vipLinkData);
                }
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                pages.add(renderer);
            } else if (chapterLayout.payStatus == 1 && AdBitmapUtil.isFreeAdValid(chapterLayout.freeAdInfo) && chapterPage.isFreeChapter()) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, 4, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createFreeAd(bookId, chapterModel.id, chapterLayout.adConfig, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.freeAdInfo, chapterLayout.adSlotInfo, chapterLayout.adTrackInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.onAdExposure(getPvRefer(), chapterLayout.adPosition, readState);
                controller.setCallback(callback);
                controller.measureAdArea(pageWidth, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                // The page flips only outside full screen, for a positive bookType, when the
                // chapter at this seqId is VIP and not bought.
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = getChapterBySeq(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                renderer.setFlipping(isFlipping);
                pages.add(renderer);
            }
            // The read-in page is added independently of the chain above.
            if (ReaderConfigUtil.isReadInPageEnabled() && ChapterRecommendCache.getInstance().shouldShowReadIn(bookId, chapterModel.seq_id, getChapterCount())) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, 6, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = getChapterBySeq(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                renderer.setFlipping(isFlipping);
                ChapterRecommendCache.getInstance().getReadIn(bookId, chapterModel.id, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                pages.add(renderer);
            }

            //结束页
            if (ReaderConfigUtil.isReadEndPageEnabled() && maxSeqId == chapterModel.seq_id) {
                PageItem renderer = new PageItem(null, 0, 0, 0f, 13, 1, 1, 1, pageWidth, pageHeight, chapterModel.id, bookId, bookDetail == null ? 0 :
                        bookDetail.buy_type, bookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = getChapterBySeq(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                ChapterRecommendCache.getInstance().getReadEnd(bookId, chapterModel.id, chapterModel.seq_id);
                renderer.setFlipping(isFlipping);
                renderer.setRewardAuthorShown(false);
                pages.add(renderer);
            }
            LogUtil.d("FastOpenHelper", "splitChapter -> " + pages.size());
            if (readConfig != null) {
                ArrayList<ReadConfigBean.InsertPageModel> insertPages = readConfig.getInsertPages();
                if (insertPages != null && insertPages.size() > 0) {
                    // Only the first entry matching this seqId is used. Its page_index counts all
                    // pages added so far, and an index past the end appends the page.
                    int pageIndex = -1;
                    for (int i = 0; i < insertPages.size(); i++) {
                        if (chapterPage.seqId == insertPages.get(i).seq_id) {
                            pageIndex = insertPages.get(i).page_index;
                            break;
                        }
                    }
                    if (pageIndex != -1) {
                        PageItem renderer = new PageItem(null, 0, 0, 0f, 10, 1, 1, 1, pageWidth, pageHeight, chapterPage.chapterId, bookId, bookDetail == null ? 0 :
                                bookDetail.buy_type, bookId3, false, 0);
                        renderer.setCommentData(commentData);
                        renderer.setRewardAuthorShown(false);
                        renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                        if (pageIndex < pages.size()) {
                            pages.add(pageIndex, renderer);
                        } else {
                            pages.add(renderer);
                        }
                        BookRepository.getInstance()
                                .fetchCoverComment(bookId, "ReadBookActivity");
                        try {
                            JSONObject extension = new JSONObject();
                            extension.put("bookid", bookId);
                            extension.put("chapterseqid", chapterPage.seqId);
                            extension.put("pageindex", pageIndex);
                            extension.put("chapterid", chapterPage.chapterId);
                            StatReporter.getInstance().reportCustomEvent(getPvRefer(), getPageCode(), null
                                    , "wkr27010555", bookId,
                                    null, System.currentTimeMillis(), extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Pages are handed over only after every insertion, so the page order is final here.
            chapterPage.setPages(pages, this);
            LogUtil.d("update2", "split pages, adRead:" + isChapterLoadedFlag);
            return chapterPage;
        } catch (final Exception e) {
            Log.e("Book", "split pages exception", e);
            // The chapter file is deleted so the next load does not reuse it. Errors while
            // deleting are ignored.
            try {
                String strEpubPath = chapterFilePath(bookId, chapterModel.id);
                File epubFile = new File(strEpubPath);
                epubFile.delete();
            } catch (Exception error) {
            }
            ErrorTracker.getInstance().report(bookId, chapterModel.id, e);
            return buildPageWithIndex(chapterModel, chapterModel.id, -3);
        }
    }

    private void scheduleFreeCountdown(BookReadModel bookReadModel) {
        if (bookReadModel == null) {
            return;
        }

        // countdownStart remembers the end time already scheduled, so repeated calls with the same
        // book_free_end_date post nothing new.
        if (countdownStart != bookReadModel.getBook_free_end_date()) {
            if (bookReadModel.getIn_app() == 4) {
                // book_free_end_date is compared in seconds, and server time is divided by 1000,
                // so server time is treated as milliseconds. Only an in_app value of 4 with an end
                // still in the future schedules the countdown.
                if (bookReadModel.getBook_free_end_date() - ServerTimeManager.getInstance().getServerTime() / 1000L > 0) {
                    countdownStart = bookReadModel.getBook_free_end_date();
                    // This is the remaining seconds. For example, an end of 5000 and a server time
                    // of 4,400,000 ms leave chapterFlag = 600.
                    chapterFlag = (int) (countdownStart - ServerTimeManager.getInstance().getServerTime() / 1000L);
                    // The task is created once and reused. It is posted a single time here, one
                    // second out.
                    if (freeCountdownTask == null) {
                        freeCountdownTask = new CountdownTask();
                    }
                    uiHandler.postDelayed(freeCountdownTask, 1000);
                }
            }
        }
    }

    private AdRenderer buildPageForChapter(BookChapterModel chapterModel, int index) {
        AdRenderer chapterData = new AdRenderer(chapterModel,
                bookId, bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(), minSeqId, maxSeqId,
                false, bookDetail == null ? 0 : bookDetail.price,
                false, isPreviewMode());
        // When the chapter's seqId is below 1, the caller's index is used instead.
        if (chapterData.seqId < 1) {
            chapterData.seqId = index;
        }
        // Among these builders, only this one binds bookDetail, comment data and read-detail data
        // onto the chapter and page.
        chapterData.setBookDetail(bookDetail);
        // Each builder gives the chapter a one-element page list. The fifth PageItem argument
        // differs per builder: 7 here, -1, 0 and 5 elsewhere.
        PageItem pageData = new PageItem(null, 0, 0, 0f, 7,
                1, 1, 1, pageWidth, pageHeight,
                index, bookId, bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        pageData.setCommentData(commentData);
        pageData.setBookDetail(readDetailData);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageItem> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPages(pages, this);
        chapterData.setCallback(this);
        return chapterData;
    }

    private void applyBookReadModel(BookReadModel bookReadModel, BookChapterModel bookChapterModel) {
        if (bookReadModel == null || bookChapterModel == null) {
            return;
        }

        if (bookDetail != null) {
            // This uses the device clock, unlike scheduleFreeCountdown, which uses server time.
            // The sum of seconds is cast to int.
            bookDetail.free_end_time = (int) ((System.currentTimeMillis() / 1000 + bookReadModel.getFree_left_time()));
        }
        if (bookReadModel.isSync_chapter_list()) {
            reloadChapterCounts();
        }
        bookChapterModel.price = bookReadModel.getPrice();
        bookChapterModel.vipPrice = bookReadModel.getVip_price();
        bookChapterModel.vip = bookReadModel.getVip();
        // A VIP chapter already bought keeps the server's buy value and counts as downloaded. An
        // unlocked one gets buy 2 and downloaded 0; otherwise both are 0. A non-VIP chapter is
        // always downloaded with buy 0.
        if (bookReadModel.getVip() > 0) {
            if (bookReadModel.getChapter_has_buy() > 0) {
                bookChapterModel.downloaded = 1;
                bookChapterModel.buy = bookReadModel.getChapter_has_buy();
            }else if (bookReadModel.getIs_unlock() == 1) {
                bookChapterModel.downloaded = 0;
                bookChapterModel.buy = 2;
            } else {
                bookChapterModel.downloaded = 0;
                bookChapterModel.buy = 0;
            }
        } else {
            bookChapterModel.downloaded = 1;
            bookChapterModel.buy = 0;
        }
        // in_app is written to the book detail and shelf rows only when it differs, so an
        // unchanged value costs no database write.
        bookId3 = bookReadModel.getIn_app();
        if (bookDetail != null && bookDetail.in_app != bookReadModel.getIn_app()) {
            bookDetail.in_app = bookReadModel.getIn_app();
            BookDetailDao.forBook(bookId).saveDetail(bookDetail);
        }
        BookShelfModel bookShelfModel = BookShelfDao.getInstance().getBook(bookId);
        if (bookShelfModel != null && bookShelfModel.in_app != bookReadModel.getIn_app()) {
            bookShelfModel.in_app = bookReadModel.getIn_app();
            BookShelfDao.getInstance().save(bookShelfModel);
        }
        // This field is overwritten on every call with whatever the response holds.
        this.couponData = bookReadModel.getCoupon_expire_data();
    }

    private AdRenderer buildPageWithIndex(BookChapterModel chapterModel, int index, int fastOpenMode) {
        AdRenderer chapterData = new AdRenderer(chapterModel,
                bookId,
                bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(),
                minSeqId,
                maxSeqId,
                false,
                bookDetail == null ? 0 : bookDetail.price,
                false,
                isPreviewMode());
        if (chapterData.seqId < 1) {
            chapterData.seqId = index;
        }
        PageItem pageData = new PageItem(null, 0, 0, 0f, 0 - 1,
                1,
                1,
                1,
                pageWidth,
                pageHeight,
                index,
                bookId, bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        pageData.setLayoutMode(fastOpenMode);
        // A relayout is requested when auto-buy is allowed or when fastOpenMode is negative.
        pageData.setNeedRelayout(allowAutoBuy || fastOpenMode < 0);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageItem> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPages(pages, this);
        chapterData.setCallback(this);

        // The chapter is recorded only after its page is wired, with the same fastOpenMode used
        // for layout.
        ErrorTracker.getInstance().recordChapter(bookId, chapterModel, fastOpenMode);
        return chapterData;
    }

    /**
     * contentPaintStyle holds the last style applied to contentPaint. This bit-16 check reads that
     * previous value before it is replaced, so a previous bit-16 style resets the typeface to the
     * default even when the new style is identical and nothing below runs.
     */
    private void applyTextStyleFlags(int style) {
        if ((contentPaintStyle & 16) > 0) {
            contentPaint.setTypeface(FontUtil.getDefaultTypeface());
        }
        // Bits are tested in a fixed precedence: 4, 16, 0x800, 32, 64, 128, 0x100, 0x200, 0x400,
        // 8, then the body default. Only the first set bit decides the branch, except that bit 8
        // also picks the base size inside the bit-4 branch.
        if (contentPaintStyle != style || isTextSizeChanged()) {
            contentPaintStyle = style;
            if ((style & 4) > 0) {
                if (customTypeface == null) {
                    contentPaint.setTypeface(FontUtil.getTitleTypeface());
                } else {
                    setTypeface(customTypeface);
                }
                contentPaint.setTextAlign(Paint.Align.LEFT);
                if ((contentPaintStyle & 8) > 0) {
                    // The title is 1.5 times the body size in use. For example, fontSize 40 gives
                    // a title size of 60.
                    contentPaint.setTextSize(fontSize * 1.5f);
                } else {
                    contentPaint.setTextSize(clampedFontSize * 1.5f);
                }
                contentPaint.setColor(textColor);
            } else if ((style & 16) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.LEFT);
                contentPaint.setTextSize(subtitleTextSize);
                contentPaint.setColor(minorColor);
            } else if ((style & 0x800) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.LEFT);
                contentPaint.setTextSize(accentTextSize);
                contentPaint.setColor(accentColor);
            } else if ((style & 32) > 0) {
                setTypeface(customTypeface);
                contentPaint.setTextAlign(Paint.Align.CENTER);
                contentPaint.setTextSize(centeredTextSize);
                contentPaint.setColor(textColor);
            } else if ((style & 64) > 0) {
                setTypeface(customTypeface);
                contentPaint.setTextAlign(Paint.Align.CENTER);
                contentPaint.setTextSize(headingTextSize);
                contentPaint.setColor(textColor);
            } else if ((style & 128) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.LEFT);
                contentPaint.setTextSize(footerTextSize);
                contentPaint.setColor(textColor);
            } else if ((style & 0x100) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.CENTER);
                contentPaint.setTextSize(captionTextSize);
                contentPaint.setColor(textColor);
            } else if ((style & 0x200) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.CENTER);
                contentPaint.setTextSize(hintTextSize);
                contentPaint.setColor(textColor);
            } else if ((style & 0x400) > 0) {
                contentPaint.setTypeface(FontUtil.getDefaultTypeface());
                contentPaint.setTextAlign(Paint.Align.CENTER);
                contentPaint.setTextSize(chapterTitleSize);
                contentPaint.setColor(minorColor);
            } else if ((style & 8) > 0) {
                setTypeface(customTypeface);
                contentPaint.setTextAlign(Paint.Align.LEFT);
                contentPaint.setTextSize(fontSize);
                contentPaint.setColor(textColor);
            } else {
                setTypeface(customTypeface);
                contentPaint.setTextAlign(Paint.Align.LEFT);
                contentPaint.setTextSize(clampedFontSize);
                contentPaint.setColor(textColor);
            }
        }
    }

    /**
     * A null model yields page index 0 and a non-hot chapter. The chapter id, not a sequence
     * number, becomes the page index, and no seqId fallback is applied.
     */
    private AdRenderer buildPageForModel(BookChapterModel model) {
        AdRenderer chapterData = new AdRenderer(model,
                bookId,
                bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(),
                minSeqId,
                maxSeqId,
                false,
                bookDetail == null ? 0 : bookDetail.price,
                false,
                isPreviewMode());
        if (com.zennora.reader.util.ReaderUtils.isSpecialBook(bookId)) {
            PageItem pageData = new PageItem(null, 0, 0, 0f, 0,
                    1,
                    1,
                    1,
                    pageWidth,
                    pageHeight,
                    model != null ? model.id : 0,
                    bookId,
                    bookDetail == null ? 0 : bookDetail.buy_type,
                    bookId3,
                    model != null ? model.is_hot_chapter : false, 0);
            pageData.setDensityScale(getPageOffset(pageData, 0, 0));
            List<PageItem> pages = new ArrayList<>();
            pages.add(pageData);
            chapterData.setPages(pages, this);
            chapterData.setCallback(this);
        } else {
            PageItem pageData = new PageItem(null, 0, 0, 0f, 0,
                    1,
                    1,
                    1,
                    pageWidth,
                    pageHeight,
                    model != null ? model.id : 0,
                    bookId,
                    bookDetail == null ? 0 : bookDetail.buy_type,
                    bookId3,
                    model != null ? model.is_hot_chapter : false, 0);
            pageData.setDensityScale(getPageOffset(pageData, 0, 0));
            List<PageItem> pages = new ArrayList<>();
            pages.add(pageData);
            chapterData.setPages(pages, this);
            chapterData.setCallback(this);
        }
        return chapterData;
    }

    /**
     * layoutPaintStyle, not contentPaintStyle, caches the last style applied to layoutPaint, but the bit-16
     * check here reads contentPaintStyle.
     */
    private void applyLayoutStyleFlags(int style) {
        if ((contentPaintStyle & 16) > 0) {
            layoutPaint.setTypeface(FontUtil.getDefaultTypeface());
        }
        // Only the bit-128 branch sets a colour on layoutPaint, so every other branch keeps
        // whatever colour it already had. Bits 0x800, 64, 0x100, 0x200 and 0x400 have no branch
        // here and fall through to the bit-8 or default branch.
        if (layoutPaintStyle != style || isTextSizeChanged()) {
            layoutPaintStyle = style;
            if ((style & 4) > 0) {
                if (customTypeface == null) {
                    layoutPaint.setTypeface(FontUtil.getTitleTypeface());
                } else {
                    setTypeface(customTypeface);
                }
                layoutPaint.setTextAlign(Paint.Align.LEFT);
                if ((layoutPaintStyle & 8) > 0) {
                    layoutPaint.setTextSize(fontSize * 1.5f);
                } else {
                    layoutPaint.setTextSize(clampedFontSize * 1.5f);
                }
            } else if ((style & 16) > 0) {
                layoutPaint.setTypeface(FontUtil.getDefaultTypeface());
                layoutPaint.setTextAlign(Paint.Align.LEFT);
                layoutPaint.setTextSize(subtitleTextSize);
            } else if ((style & 32) > 0) {
                setTypeface(customTypeface);
                layoutPaint.setTextAlign(Paint.Align.CENTER);
                layoutPaint.setTextSize(centeredTextSize);
            } else if ((style & 128) > 0) {
                layoutPaint.setTypeface(FontUtil.getDefaultTypeface());
                layoutPaint.setTextAlign(Paint.Align.LEFT);
                layoutPaint.setTextSize(footerTextSize);
                layoutPaint.setColor(textColor);
            } else if ((style & 8) > 0) {
                setTypeface(customTypeface);
                layoutPaint.setTextAlign(Paint.Align.LEFT);
                layoutPaint.setTextSize(fontSize);
            } else {
                setTypeface(customTypeface);
                layoutPaint.setTextAlign(Paint.Align.LEFT);
                layoutPaint.setTextSize(clampedFontSize);
            }
        }
    }

    @WorkerThread
    private void saveChapterIdList() {
        // Nothing is sent when no id list is cached for this book, and only a valid list is
        // submitted.
        BookChapterIdList mBookChapterIdList = ChapterIdCache.getInstance().getChapterIdList(bookId);
        if (mBookChapterIdList == null) {
            return;
        }
        if (mBookChapterIdList.isValid()) {
            AccountManager.getInstance().refreshAccountInfo(null);

            List<Integer> chapterIdList = new ArrayList<>();
            chapterIdList.addAll(mBookChapterIdList.getChapterIdSet());
            int chapterSubscribeResult = BookSubscribeManager.getInstance().batchSubscribe
                    (mBookChapterIdList.getBookId(), chapterIdList);
            // Ids leave the cache only when the submit returns 0. Any other result keeps them for
            // a later call.
            if (chapterSubscribeResult == 0) {
                ChapterIdCache.getInstance().removeChapterIds(mBookChapterIdList.getBookId(), chapterIdList);
            }
        }
    }

    /**
     * There are two tables keyed by the line-space preference. With style 0 the compact flag is
     * ignored; otherwise it changes only levels 1, 2 and 4. Levels outside 0 to 5 return 1.0.
     */
    private float getLineSpacingRatio(int levelIndex, boolean compact) {
        if (PrefsHelper.getLineSpaceStyle() == 0) {
            switch (levelIndex) {
                case 0:
                    return 1.0f;
                case 1:
                    return 0.8f;
                case 2:
                    return 0.88f;
                case 3:
                    return 1.0f;
                case 4:
                    return 1.12f;
                case 5:
                    return 1.2f;
                default:
                    return 1.0f;
            }
        } else {
            switch (levelIndex) {
                case 1:
                    return compact ? 0.05f : 0.5f;
                case 2:
                    return compact ? 0.5f : 0.7f;
                case 4:
                    return compact ? 1.5f : 1.4f;
                case 5:
                    return 1.8f;
                default:
                    return 1.0f;
            }
        }
    }

    private AdRenderer buildAutoBuyPage(BookChapterModel chapterModel, int seq, boolean maybeFinished) {
        AdRenderer chapterData = new AdRenderer(chapterModel,
                bookId,
                bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(),
                minSeqId,
                maxSeqId,
                false,
                bookDetail == null ? 0 : bookDetail.price,
                false,
                isPreviewMode());
        if (chapterData.seqId < 1) {
            chapterData.seqId = seq;
        }
        PageItem pageData = new PageItem(null, 0, 0, 0f, 5,
                1,
                1,
                1,
                pageWidth,
                pageHeight,
                seq,
                bookId,
                bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        // maybeFinished is handed to the page as its interactive flag.
        pageData.setInteractive(maybeFinished);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageItem> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPages(pages, this);
        chapterData.setCallback(this);

        // Every auto-buy page sets the shelf history status to 3 and posts
        // BookHistoryStatusChangEven. Building one therefore writes to the database and fires an
        // event on the calling thread.
        BookShelfDao.getInstance().updateShelfStatus(bookId, 3);
        EventBus.getDefault().post(new BookHistoryStatusChangEven());
        return chapterData;
    }

    @WorkerThread
    private void cacheChaptersForBook(int bookId) {
        List<BookChapterModel> chapters = ChapterDataManager.getInstance().getChapterList(bookId, 0, 0);
        AccountManager.getInstance().refreshAccountInfo(null);
        List<Integer> chapterIdList = new ArrayList<>();
        if (chapters != null && chapters.size() > 0) {
            for (BookChapterModel chapter : chapters) {
                chapterIdList.add(Integer.valueOf(chapter.id));
            }
        }
        // The id list is cached before submitting, even when empty. A failed submit therefore
        // leaves it for saveChapterIdList to send again.
        ChapterIdCache.getInstance().saveChapterIds(bookId, chapterIdList);
        int chapterSubscribeResult = BookSubscribeManager.getInstance().batchSubscribe
                (bookId, chapterIdList);
        if (chapterSubscribeResult == 0) {
            ChapterIdCache.getInstance().removeChapterIds(bookId, chapterIdList);
        }
    }

    /**
     * headMode also serves as the compact flag. In style 1 with fontSize 40 at level 5 (ratio 1.8)
     * and not head mode, the result is 1.05 × 40 × 1.8 = 75.6, truncated to 75. In other styles,
     * fontSize 40, ratio 1.0 and contentHeight2 50 give 24 − 10 = 14. The result goes negative
     * once contentHeight2 exceeds fontSize by more than 0.6 × ratio × fontSize.
     */
    private float computeParagraphHeight(int levelIndex, boolean headMode) {
        float ratio = getLineSpacingRatio(levelIndex, headMode);
        float paddingValue;
        if (PrefsHelper.getLineSpaceStyle() == 1) {
            paddingValue = headMode ? 0.3f : 1.05f;
            paddingValue *= fontSize * ratio;
        } else {
            paddingValue = fontSize * 0.6f * ratio;
            paddingValue -= contentHeight2 - fontSize;
        }
        // The value is truncated toward zero, then returned as a float.
        return (int) paddingValue;
    }

    private void stopLoadingPage() {
        // The load state is left unchanged while the recommend view is showing or when no callback
        // is attached.
        if (callback != null && !callback.isAdShown()) {
            LoadStatePresenter.getInstance().setLoadState(2);
            showReadTopTipsIfNeeded();
        }
    }

    private void updateLineMetrics(boolean includeHeadSpacing) {
        // The ratio always comes from the compact variant of the table.
        float ratio = getLineSpacingRatio(ReaderConfig2.getInstance().getLineSpaceIndex(), true);
        float base = includeHeadSpacing ? fontSize : clampedFontSize;
        float paddingValue;
        float metrics = includeHeadSpacing ? titleFontHeight : lockedTitleFontHeight;
        // This matches the 1.5× title size set for bit 4 in applyTextStyleFlags.
        base *= 1.5f;
        if (PrefsHelper.getLineSpaceStyle() == 1) {
            paddingValue = 0.3f;
            paddingValue *= base * ratio;
        } else {
            paddingValue = 0.6f * base * ratio;
            paddingValue -= metrics - base;
        }

        // For example, with fontSize 40, style 0, ratio 1.0 and titleFontHeight 70, base is 60,
        // titleLineGap = 36 − 10 = 26 and lineSpacing = 52 + 70 = 122.
        titleLineGap = paddingValue;
        lineSpacing = titleLineGap * 2 + metrics;
    }

    /**
     * Leading ASCII spaces and ideographic (U+3000) spaces are stripped, then two ideographic
     * spaces are prepended. Null or empty input is returned as is, and a string of only spaces
     * becomes empty with no indent.
     */
    private String indentParagraph(String item) {
        if (TextUtils.isEmpty(item)) {
            return item;
        }
        StringBuilder formatted = new StringBuilder(item);
        while (formatted.length() > 0) {
            char current = formatted.charAt(0);
            if (current == ' ' || current == '　') {
                formatted.deleteCharAt(0);
            } else {
                break;
            }
        }
        if (formatted.length() > 0) {
            formatted.insert(0, '　');
            formatted.insert(0, '　');
        }
        return formatted.toString();
    }

    /**
     * Every builder passes minSeqId and maxSeqId to AdRenderer, so pages built before this call
     * carry the old range.
     */
    private void reloadChapterCounts() {
        minSeqId = ChapterDataManager.getInstance().getMinSeqId(bookId);
        maxSeqId = ChapterDataManager.getInstance().getMaxSeqId(bookId);
        ChapterDataManager.getInstance().loadChapterIndex(bookId);
        ChapterDataManager.getInstance().loadVolumeIndex(bookId);
        chapterTotal = ChapterDataManager.getInstance().getChapterCount(bookId);
    }

    private AdRenderer buildSimplePage(BookChapterModel chapterModel, int index) {
        return buildPage(chapterModel, false, 0, index, false, null, null);
    }

    /**
     * Unlike buildPage, index goes in the third argument position and layoutMode in the fourth.
     */
    private AdRenderer buildPageWithSeq(BookChapterModel chapterModel, int layoutMode, boolean progressive, int index) {
        return decodeChapter(chapterModel, false, index, layoutMode,
                false, null, null, 0, progressive);
    }

    /**
     * This requires book detail and a loaded chapter range (maxSeqId ≥ 1). On the last page of the
     * current chapter it returns true only if a later seqId exists; otherwise it requests the
     * chapter list again and returns false, so the call has a side effect.
     */
    private boolean hasNextPageWithBook() {
        LogUtil.d("FastOpenHelper", "hasNextPage -> maxSeqid:" +maxSeqId +" minSeqId:" +minSeqId);
        if (bookDetail != null && maxSeqId >= 1 && currentChapter2 != null && currentPage != null) {
            int pageCount = currentPage.contentOffset;
            LogUtil.d("FastOpenHelper", "hasNextPage -> pageCount:" +pageCount +" pageIndex:"+currentPage.pageCount);
            if (currentPage.pageCount >= pageCount) {
                if (currentChapter2.seqId < maxSeqId) {
                    return true;
                }
                loadChapterList(true);
                return false;
            }
            return true;
        }
        return false;
    }

    private AdRenderer buildPageWithFlags(BookChapterModel model, boolean extraHeader, int contentIndex, int index) {
        return buildPage(model, extraHeader, contentIndex, index, false, null, null);
    }

    /**
     * This is the same test without the book-detail and maxSeqId checks. While maxSeqId is still
     * 0, any chapter with a seqId of 0 or more counts as the last one and triggers a reload.
     */
    private boolean hasNextPageFastOpen() {
        LogUtil.d("FastOpenHelper", "hasNextPage -> maxSeqid:" +maxSeqId +" minSeqId:" +minSeqId);
        if (currentChapter2 != null && currentPage != null) {
            int pageCount = currentPage.contentOffset;
            LogUtil.d("FastOpenHelper", "hasNextPage -> pageCount:" +pageCount +" pageIndex:"+currentPage.pageCount);
            if (currentPage.pageCount >= pageCount) {
                if (currentChapter2.seqId < maxSeqId) {
                    return true;
                }
                loadChapterList(true);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * decodeChapter receives 0 and false for its last two arguments. buildSimplePage and
     * buildPageWithFlags both route through here.
     */
    private AdRenderer buildPage(BookChapterModel chapterModel, boolean augmented, int layoutFlags, int paintFlags, boolean freeForce, String customTitle, String customSubTitle) {
        return decodeChapter(chapterModel, augmented, layoutFlags, paintFlags,
                freeForce, customTitle, customSubTitle, 0, false);
    }

    private boolean drawCurrentChapter(AdRenderer chapter, int offset) {
        return drawChapter(chapter, offset, 0);
    }

    /**
     * Runs the chapter load and layout, and returns null whenever a page should not be shown: no
     * chapter, no config, no loader, no layout, no callback, or the reader has moved to another
     * chapter.
     */
    private AdRenderer decodeChapter(BookChapterModel chapter, boolean isFast, int dir, int code, boolean isFast2, String loadMode, String loadDir, long seqId, boolean needOpenbook) {
        LogUtil.d("PPPPPP", "decodeChapter() : chapter = " + chapter + " readConfig = " + readConfig);
        if (chapter == null || readConfig == null) {
            return null;
        }

        LogUtil.d("PPPPPP", "decodeChapter() : bookId = " + bookId + " chapterid = " + chapter.id + " chaptername = " + chapter.name);
        LogUtil.d("NewStat", "bookid=" + bookId + " chapterid=" + chapter.id);
        chapter.is_hot_chapter = BookDetailDao.forBook(bookId).getHotChapterFlag(chapter.id);
        ReaderConfig.saveLastChapter(chapter.id);
        setTypeface(customTypeface);
        updatePaintSizes();

        if (!PrefsHelper.isOfflineMode()) {
            AdRuntime.getInstance().saveChapter(bookId, maxSeqId, chapter);
        }

        int chapterIndex = 0;

        // Only a positive dir that the config reports as buyable is passed on as the chapter
        // index; everything else loads with 0.
        if (dir > 0 && readConfig.isChapterBuyable(dir)) {
            chapterIndex = dir;
        }

        int autoBuy = readStatus == null ? 0 : readStatus.auto_buy;

        // Keeps the loader in a local so that the null check and the load call use the same
        // reference even if the field is reset meanwhile.
        ChapterLoader loader = chapterLoader;
        if (loader == null) {
            return null;
        }

        ChapterLayout layout = loader.load(bookId3, readConfig, chapter,
                isFast, autoBuy, seqId, loadMode, loadDir, chapterIndex, shouldShowAd(chapter));

        if (layout == null) {
            return null;
        }

        // The cached ad data must be read before the clear below removes it for this book and
        // chapter.
        if (chapter.vip == 1 && layout.pageType == 3) {
            layout.adData = PageAdCache.getInstance().getAdData(bookId, chapter.id);
        }

        // Must be set before the 201001 branch posts a ScrollTask, which reads scrollDirection to
        // choose the turn direction.
        scrollDirection = code;
        if (layout.pageType == 3) {
            PageAdCache.getInstance().clearAdData(bookId, chapter.id);
        }

        // vipTipShown limits this chapter-list refresh to the first type-3 layout seen by this
        // loader.
        if (!vipTipShown && layout.pageType == 3) {
            vipTipShown = true;
            loadChapterList(false);
        }

        boolean adEnabled = isAdEnabled();

        if (chapter.vip == 1 && chapter.buy == 1 && adEnabled && ReaderConfig2.getInstance().isAutoBuyTipShown(bookId)) {
            ToastUtil.show(com.zennora.reader.tianman.R.string.show_auto_buy_tips);
            ReaderConfig2.getInstance().markAutoBuyTipShown(bookId);
        }

        // currentChapterId2 is atomic and can change while the load runs; this check and the later
        // ones drop results for a chapter the reader has already left.
        if (callback == null || currentChapterId2.get() != chapter.id) {
            return null;
        }

        ArrayList<Exception> emptyErrors = new ArrayList<Exception>();
        List<Exception> exceptions = layout.exceptions;

        // With the bottom bar, a type-1 layout goes straight to the auto-buy page and the response
        // bean is not examined.
        if (hasBottomBar && 1 == layout.pageType) {
            callback.setAutoScroll(false);
            callback.setBookmarkVisible(true);
            ErrorTracker.getInstance().reportBuyPage(bookId, chapter.id);
            return buildAutoBuyPage(chapter, chapter.id, true);
        } else if (layout.response != null) {
            BaseRespBean s = layout.response;
            if (s.getCode() == 0) {
                if (isFast2 && callback != null) {
                    callback.showMessage(loadDir);
                }

                BookReadModel data = (BookReadModel) s.getData();
                applyBookReadModel(data, chapter);
                scheduleFreeCountdown(data);
            } else if (s.getCode() == 201000) {
                callback.setAutoScroll(false);
                callback.setBookmarkVisible(true);
                ErrorTracker.getInstance().reportChapterNotFound(bookId, chapter.id, s.getCode(), s.getRealResponseCode());
                return buildAutoBuyPage(chapter, chapter.id, true);
            } else if (s.getCode() == 101024) {
                reopenCurrentChapter();
                return null;
            } else if (s.getCode() == 201001) {
                reloadChapterCounts();
                cacheChaptersForBook(bookId);
                pendingPageTurnTask = new ScrollTask();
                uiHandler.post(pendingPageTurnTask);
                ErrorTracker.getInstance().reportChapterListUpdated(bookId, chapter.id, s.getCode(), s.getRealResponseCode());

                return buildPageForModel(chapter);
            } else {
                ErrorTracker.getInstance().reportLoadFailed(bookId, chapter.id, s.getCode(), s.getRealResponseCode(), exceptions);
                return buildPageWithIndex(chapter, chapter.id, 6);
            }
        } else {
            // Marks a type-3 chapter as downloaded and local when it is free or a bought vip
            // chapter, so that later loads see it as stored.
            if (layout.pageType == 3 && chapter.downloaded == 0 && (chapter.vip == 0 ||
                    chapter.vip == 1 && chapter.buy == 1)) {
                ContentValues values = new ContentValues();
                values.put("downloaded", 1);
                values.put("has_local", 1);
                if (chapter.vip == 1) {
                    values.put("buy", 1);
                }
                BookDetailDao.forBook(bookId).updateChapter(chapter.id, values);
            }
        }

        // The three open-book marks are set in order (loaded, checked, parsed), each only after
        // the previous stale check has passed.
        if (needOpenbook) {
            BookOpenReportHelper.getInstance().markChapterLoaded(String.valueOf(bookId));
        }

        if (callback == null || currentChapterId2.get() != chapter.id) {
            return null;
        }

        if (needOpenbook) {
            BookOpenReportHelper.getInstance().markChapterChecked(String.valueOf(bookId));
        }

        // Empty content becomes an error page: -2 when the network is connected, 6 when it is not.
        if (TextUtils.isEmpty(layout.content)) {
            ErrorTracker.getInstance().reportEmptyContent(bookId, chapter.id, emptyErrors);
            int code_origin;
            if (NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                code_origin = -2;
            } else {
                code_origin = 6;
            }
            return buildPageWithIndex(chapter, chapter.id, code_origin);
        }

        if (PrefsHelper.isOfflineMode() && chapter.vip == 1 && chapter.buy == 0 && !isFullScreenEnabled()) {
            if (layout.buyStatus == 0 && EstrStatManager.getInstance().hasPendingStat(bookId)) {
                EstrStatManager.getInstance().clearStat(bookId);
            }
        }

        AdRenderer result = loadChapterPage(chapter, layout, code);
        if (needOpenbook) {
            BookOpenReportHelper.getInstance().markChapterParsed(String.valueOf(bookId));
        }

        if (callback == null || currentChapterId2.get() != chapter.id) {
            return null;
        }

        showAutoBuyTipsIfNeeded(isFast, result);

        if (result != null) {
            result.setHotChapter(chapter.is_hot_chapter);
        }
        if (!result.isEmpty()) {
            ReportUtil.reportChapterStat(bookId, result.chapterId, "1");
            final boolean canShow = !BuyTypeChecker.isExcludedBuyType(bookDetail == null ? 0 : bookDetail.buy_type) && !ReaderConfigUtil.isChapterSubscribeHideBottom();
            if (canShow) {
                ReportUtil.reportClickStat("batch_subscribe", bookId, result.chapterId, "1");
            }
        }
        if (result.getBottomLink() != null) {
            ReportUtil.reportClickStat("chapterend_txtlink", bookId, result.chapterId, "1");
        }

        return result;
    }

    /**
     * The previous-page rule used with fast open. Pages after the first always allow going back.
     * On the first page, vip users may go back from the chapter at minSeqId and others only from
     * above it, and both seq bounds must be positive. Example: minSeqId 5 and seqId 5 allow it for
     * vip users but not for other users.
     */
    private boolean hasPrePageWithSeq() {
        LogUtil.d("FastOpenHelper", "hasPrePage -> maxSeqid:" + maxSeqId + " minSeqId:" + minSeqId);
        if (currentChapter2 == null || currentPage == null) {
            return false;
        }
        LogUtil.d("FastOpenHelper", "hasPrePage -> pageCount:" + currentChapter2.getPages().size() + " pageIndex:" + currentPage.pageCount);

        if (currentPage.pageCount <= 1) {
            if (UserManager.isVipUser(bookId)) {

                if (currentChapter2.seqId < minSeqId) {
                    return false;
                }
            } else {

                if (currentChapter2.seqId <= minSeqId) {
                    return false;
                }
            }

            return minSeqId > 0 && maxSeqId > 0;
        }
        return true;
    }

    /**
     * Same rule as hasPrePageWithSeq, but it requires bookDetail and maxSeqId >= 1 up front and
     * does not require minSeqId to be positive.
     */
    private boolean hasPrePage() {
        LogUtil.d("FastOpenHelper", "hasPrePage -> maxSeqid:" + maxSeqId + " minSeqId:" + minSeqId);
        if (bookDetail == null || maxSeqId < 1 || currentChapter2 == null || currentPage == null) {
            return false;
        }
        LogUtil.d("FastOpenHelper", "hasPrePage -> pageCount:" + currentChapter2.getPages().size() + " pageIndex:" + currentPage.pageCount);

        if (currentPage.pageCount <= 1) {
            if (UserManager.isVipUser(bookId)) {
                return currentChapter2.seqId >= minSeqId;
            } else {
                return currentChapter2.seqId > minSeqId;
            }
        }
        return true;
    }

    /**
     * Picks the page that holds the saved offset and draws it. Any missing input clears
     * loadingFlag and reports a zeroed draw result.
     */
    private boolean drawChapter(AdRenderer chapter, int offset, int mode) {
        if (callback == null || chapter == null || chapter.getPages() == null || chapter.getPages().isEmpty()) {
            loadingFlag.set(false);
            ErrorTracker.getInstance().reportDrawResult(bookId, chapter != null ? chapter.chapterId : 0,
                    0, 0, 0, 0, mode);
            return false;
        }

        // The chapter and page being replaced are kept so that recycleOldChapter can release them
        // later.
        previousChapter = currentChapter2;
        previousPage = currentPage;

        int offset2 = readStatus == null ? 0 : readStatus.chapter_offset;

        LogUtil.d("FastOpenHelper", "drawChapter -> offset = " + offset2 + " chapter.id = " + chapter.chapterId + " pages = " + chapter.getPages().size());

        // When the saved chapter id differs from the chapter's first index, the offset is moved to
        // the end of the page at getLastIndex() - 1.
        if (readStatus != null && readStatus.chapter_id != 0 && readStatus.chapter_id != chapter.getFirstIndex()) {
            PageItem last = chapter.getPages().get(chapter.getLastIndex() - 1);
            offset2 = last.endIndex;
        }

        boolean found = false;
        // Page ranges are inclusive at both ends, so an offset on a shared boundary picks the
        // earlier page. Single-ad pages are never chosen.
        for (PageItem pageItem : chapter.getPages()) {
            if (offset2 >= pageItem.startIndex && offset2 <= pageItem.endIndex) {
                if (!(pageItem.getAdPresenter() instanceof PageSingleAd)) {
                    currentPage = pageItem;
                    found = true;
                    break;
                }
            }
        }

        // Fallback when no page matched: an offset past the last page's end index selects the last
        // page, anything else selects the first.
        if (currentPage == null || !found) {
            int size = chapter.getPages().size() - 1;
            PageItem last = chapter.getPages().get(size);
            if (offset2 > last.endIndex) {
                currentPage = chapter.getPages().get(size);
            } else {
                currentPage = chapter.getPages().get(0);
            }
        }

        if (currentPage == null || callback == null) {
            ErrorTracker.getInstance().reportDrawResult(bookId, chapter != null ? chapter.chapterId : 0,
                    1, currentPage != null ? 1 : 0,
                    callback != null ? 1 : 0, pageCanvas != null ? 1 : 0, mode);
            return false;
        }

        // While the recommend view is shown, the page is posted as an event instead of drawn, so a
        // null canvas does not fail here.
        if (isRecommendVisible()) {
            ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent(chapter);
            event.setBookId(bookId);
            event.setPage(currentPage);
            EventBus.getDefault().post(event);
            return true;
        } else {
            if (pageCanvas == null) {
                ErrorTracker.getInstance().reportDrawResult(bookId, chapter != null ? chapter.chapterId : 0,
                        1, currentPage != null ? 1 : 0,
                        callback != null ? 1 : 0, pageCanvas != null ? 1 : 0, mode);
                return false;
            } else {
                LogUtil.d("FastOpenHelper", "drawChapter -> currentPage pageIndex = " + currentPage.pageCount);
                currentPage.draw(pageCanvas, true, offset, false);
                callback.invalidateView();
                return true;
            }

        }
    }

    /**
     * A negative font id resets to no custom typeface. If the font record or its file is missing,
     * the current typeface is left unchanged. A load failure resets it to null.
     */
    @WorkerThread
    private void loadFontTypeface() {
        long font = ReaderConfig2.getInstance().getReadFontStyleId();
        if (font < 0) {
            customTypeface = null;
            return;
        }
        FontInfoModel fontInfo = FontDownloadManager.getInstance().getFontById(font);
        if (fontInfo != null && fontInfo.getId() != 0) {
            String ttfPath = fontInfo.getTTFFilePath();
            File f = new File(ttfPath);
            if (f.exists()) {
                try {
                    customTypeface = Typeface.createFromFile(f);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    customTypeface = null;
                    return;
                }
            }
        }
    }

    /**
     * Reloads the chapter list on the background executor. It is skipped for user type 0 when
     * there is no network.
     */
    private void loadChapterList(final boolean waitUpdate) {
        if (UserManager.getNetworkMode() == 0
                && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            return;
        }

        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (waitUpdate && !isRecommendVisible()) {
                    callback.onPageChanged();
                }
                // This snapshot is taken before the reload so that growth in maxSeqId can be
                // detected afterwards.
                final int maxSeq = maxSeqId;
                BaseRespBean success = ChapterDataManager.getInstance().syncChapterList(bookId);
                if (success.getCode() == 0) {
                    reloadChapterCounts();
                    if (maxSeqId > maxSeq && waitUpdate) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (hasNextChapterInRange()) {
                                    reload();
                                }
                            }
                        });
                    } else if (waitUpdate) {
                        // A null bookDetail is reported the same way as a finished book.
                        if (bookDetail != null && bookDetail.finish != 1) {
                            activityCallback.showNoMoreChapter(false);
                        } else {
                            activityCallback.showNoMoreChapter(true);
                        }
                        callback.clearSelection();
                    }
                } else {
                    if (waitUpdate) {
                        callback.clearSelection();
                    }
                    if (success.getCode() == 201000) {
                        handleChapterListNoFoundEvent(null);
                    }
                }
            }
        });
    }

    private void initBorderPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getTextColor());
    }

    /**
     * Free chapters and a null chapter are never locked. For offset 1, the chapter is locked only
     * when it is unbought, charge mode is 2, single subscribe is off, and none of the four device
     * blocks apply. For other offsets, bought chapters and single subscribe are unlocked, buy == 2
     * follows the same mode and block test, and any other buy value is locked.
     */
    private boolean isChapterLocked(int offset, BookChapterModel chapter) {
        if (chapter == null) {
            return false;
        } else if (chapter.vip == 0) {
            return false;
        } else if (offset != 1) {
            if (chapter.buy == 1) {
                return false;
            }

            if (readConfig.isSingleSubscribe()) {
                return false;
            }

            return chapter.buy == 2 ? readConfig.getChargeMode() == 2
                    && !DeviceUtils.isAutoBuyBlocked()
                    && !DeviceUtils.isBatchBlocked()
                    && !DeviceUtils.isVipBlocked()
                    && !DeviceUtils.isRewardBlocked() : true;
        } else {
            return !DeviceUtils.isAutoBuyBlocked()
                    && !DeviceUtils.isBatchBlocked()
                    && !DeviceUtils.isVipBlocked()
                    && !DeviceUtils.isRewardBlocked() && !readConfig.isSingleSubscribe() && chapter.buy == 0
                    && readConfig.getChargeMode() == 2;
        }
    }

    @WorkerThread
    private void loadCurrentChapter() {
        try {
            fullChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterModel.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContentPaint() {
        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setTextAlign(Paint.Align.LEFT);
        contentPaint.setDither(true);
        contentPaint.setAntiAlias(true);
        contentPaint.setSubpixelText(true);
    }

    private void initTextPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
    }

    /**
     * Chinese mode 1 returns the text unchanged; every other mode converts it.
     */
    private String convertChineseText(String str) {
        if (UserManager.getLanguage() == 1) {
            return str;
        } else {
            TextUtils2 chineseUtil = TextUtils2.getInstance();
            return chineseUtil.convert(str);
        }
    }

    private void initLayoutPaint() {
        layoutPaint = new Paint();
        layoutPaint.setAntiAlias(true);
        layoutPaint.setTextAlign(Paint.Align.LEFT);
        layoutPaint.setDither(true);
        layoutPaint.setSubpixelText(true);
    }

    /**
     * TreeMap iterates keys in ascending order. Each call returns the smallest key with a positive
     * count, decrements the count, and removes the entry once the count reaches 0; an empty map
     * gives 0. Example: {1.5=2, 3.0=1} yields 1.5, 1.5, 3.0, then 0. Entries whose count is
     * already 0 or less are skipped but stay in the map.
     */
    private float takeNextSpacing(TreeMap<Float, Integer> pageMap) {
        if (pageMap == null || pageMap.isEmpty()) {
            return 0;
        }

        Iterator<Map.Entry<Float, Integer>> set = pageMap.entrySet().iterator();
        while (set.hasNext()) {
            Map.Entry<Float, Integer> entry = set.next();
            if (entry != null && entry.getValue() > 0) {
                int count = entry.getValue() - 1;
                if (count <= 0) {
                    set.remove();
                } else {
                    entry.setValue(count);
                }
                return entry.getKey();
            }
        }
        return 0;
    }

    private void recycleRecommendCovers() {
        if (bitmapItems != null && bitmapItems.size() > 0) {
            for (int i = 0; i < bitmapItems.size(); i++) {
                ImageSegment item = bitmapItems.get(i);
                if (item != null && item.bitmap != null && !item.bitmap.isRecycled()) {
                    item.bitmap.recycle();
                    item.bitmap = null;
                }
            }
            bitmapItems.clear();
        }
    }

    /**
     * The previous chapter is released only when its id differs from the current chapter's. With
     * no current chapter the id is -1, so any previous chapter is released.
     */
    private void recycleOldChapter() {
        int oldChapterId = currentChapter2 != null ? currentChapter2.chapterId : -1;
        if (previousChapter != null && oldChapterId != previousChapter.chapterId) {
            AdCacheHelper.release(previousChapter);
            previousChapter.destroy();
        }
    }

    /**
     * Returns 0 when there is no ad, no page, or the ad has zero lines. Otherwise the result is
     * contentTop + measured height + lines * (f1 + f3 + f4) + f2. Example: 40 + 100 + 2 * (10 + 4
     * + 2) + 8 = 180.
     */
    private float computeAdHeight(PageItem page, AdController ad, boolean ti, float f1, float f2, float f3, float f4) {
        if (ad == null || page == null) {
            return 0;
        } else {
            int count = ad.getLineCount();
            if (count == 0) {
                return 0;
            }
            float h = measureContentHeight(page, getTitleFontHeight(ti), f3, f4);
            float f = contentTop + h;
            if (count > 0) {
                f += count * (f1 + f3 + f4);
            }

            return f + f2;
        }
    }

    /**
     * The page ad is tried first and the new-chapter slot ad second. If neither has content, the
     * comment page opens instead.
     */
    private void checkAdAndShow() {
        if (currentChapter2 != null && bookDetail != null) {
            ReadConfigBean.PageAdInfo pageAdInfo = currentChapter2.getPageAdInfo();
            ReadConfigBean.NewChapterAdInfo slotAdInfo = currentChapter2.getNewChapterAdInfo();
            boolean showAd = false;
            if (pageAdInfo != null && pageAdInfo.hasAd() && AdBitmapUtil.hasAdContent(currentChapter2.getPageAdInfo())) {
                showAd = true;
            } else if (AdSlotUtils.isSlotEnabled(currentChapter2.seqId, currentChapter2.getNewChapterAdInfo())
                    && AdBitmapUtil.hasAdContent(slotAdInfo)) {
                showAd = true;
            }

            if (!showAd) {
                if (callback != null) {
                    openCommentPage(callback.getActivity());
                }
                return;
            }
            if (callback != null) {
                AdManager.getInstance().setReportModel(callback.getReportModel());
            }
            AdManager.getInstance().showAd(callback.getActivity(), 0, currentChapter2, false);
        }
    }

    private void initBackgroundPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        try {
            // Color.parseColor throws on a malformed color string, so a fixed fallback color is
            // used in that case.
            backgroundPaint.setColor(Color.parseColor(ReaderConfigUtil.getReadTipBgColor()));
        } catch (Exception e) {
            backgroundPaint.setColor(0xfff29b38);
        }
    }

    private boolean hasBottomLink(String text) {
        if (text == null) return false;
        // Matches "{bottom_link:" followed by at least one character, including newlines, and then
        // "}", anywhere in the text.
        Pattern pattern = Pattern.compile("\\{bottom_link:[\\S\\s]+\\}");
        Matcher matcher = pattern.matcher(text);
        return matcher != null && matcher.find();
    }

    /**
     * Example: chapter 123 maps to "<book item dir>/123.txt".
     */
    private String chapterFilePath(int code, int chapterId) {
        return StoragePaths.getBookItemDir(code) + File.separator + String.valueOf(chapterId) + ".txt";
    }

    /**
     * Only the last page is examined, and its ad listener is detached. AdBitmapUtil.recycle runs
     * for any non-empty list, whether or not that page has an ad.
     */
    private AdController takeLastPageAd(List<PageItem> pages, float height) {
        AdController ad = null;
        if (pages != null && !pages.isEmpty()) {
            PageItem page = pages.get(pages.size() - 1);
            ad = page.getAdPresenter();
            if (ad != null) {
                page.setDensityScale(getPageOffset(page, textAreaHeight, 0));
                page.setAdListener(null);
            }
            AdBitmapUtil.recycle();
        }
        return ad;
    }

    /**
     * Returns the stored chapter count, or 0 when the chapter is not usable yet. Only login type 0
     * while offline skips the checks. Otherwise mode 1 needs a non-empty chapter title, and CDN
     * reading needs a signed URL for the chapter.
     */
    @WorkerThread
    private int countChapterPages(int id) {
        int loginType = UserManager.getNetworkMode();
        int count = 0;
        if (loginType == 0) {
            if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())
                    || (ReaderConfigUtil.getChapterTitleCheckMode() != 1
                    || !StringUtils.isEmpty(BookRepository.getInstance().getChapterTitle(id)))
                    && (!ReaderConfigUtil.isBookChapterUseCdn() || BookRepository.getInstance().hasChapterSignedUrl(id))) {
                count = BookRepository.getInstance().getChapterCount(id);
            }
        } else if ((ReaderConfigUtil.getChapterTitleCheckMode() != 1
                || !StringUtils.isEmpty(BookRepository.getInstance().getChapterTitle(id)))
                && (!ReaderConfigUtil.isBookChapterUseCdn() || BookRepository.getInstance().hasChapterSignedUrl(id))) {
            count = BookRepository.getInstance().getChapterCount(id);
        }
        return count;
    }

    /**
     * Builds the same payload as the event in updatePageProgress. Any exception, including from a
     * null callback or chapter, is printed and swallowed, so nothing is reported for that turn.
     */
    private void reportTurnPageEvent(AdRenderer chapter, PageItem page, int direction, int animationType, float progress, int chapterId, int beginOffset, int endOffset) {
        try {
            JSONObject event = new JSONObject();
            StringBuilder progressText = new StringBuilder();
            progressText.append(progress);
            progressText.append("");
            // Progress is sent as a string with '.' as the decimal separator.
            event.put("progress", progressText.toString().replace(",", "."));
            event.put("chapterid", chapterId);
            event.put("isvip", chapter.isVip());
            event.put("buystatus", chapter.getBuyStatus());
            event.put("model", 0);
            event.put("vipbooktype", this.vipBookType);
            event.put("beginOffset", beginOffset);
            event.put("endOffset", endOffset);
            event.put("pageIndex", page.pageCount);
            event.put("pageCount", page.contentOffset);
            event.put("type", animationType);
            // The passed direction is replaced by the chapter seq order when the chapter changed.
            if (this.previousChapter != null && this.currentChapter2 != null && this.previousChapter.getSeqId() != this.currentChapter2.getSeqId()) {
                if (this.previousChapter.getSeqId() < this.currentChapter2.getSeqId()) {
                    direction = 1;
                } else {
                    direction = -1;
                }
            }

            event.put("direction", direction);
            if (page.getAdPresenter() != null && page.getAdPresenter().getAdData() != null) {
                event.put("uniqid", page.getAdPresenter().getAdData().getUniqid());
                event.put("sid", page.getAdPresenter().getAdData().getSid());
                event.put("qid", page.getAdPresenter().getAdData().getQid());
            }

            event.put("page_type", page.pageType);
            event.put("unlock_with_video", chapter != null ? chapter.getUnlockWithVideo() : 0);
            event.put("upack", this.bookTitle);
            event.put("cpack", this.bookCoverUrl);
            boolean fullScreenDisplay = false;
            // The full-screen flag is reported only in display mode 1; otherwise it is false.
            if (PrefsHelper.getFullScreenMode() == 1) {
                fullScreenDisplay = ReaderConfig2.getInstance().isScreenFullDisplay();
            }

            event.put("is_full_screen_display", fullScreenDisplay);
            // The same event goes to both EventLogger and StatManager under "wkr250101".
            EventTracker.getInstance().track("native", this.callback.getPageCode(), this.callback.getExtSourceId(), null, "wx_read_turnpage_event", this.bookId, null, System.currentTimeMillis(), "wkr250101", event);
            StatReporter.getInstance().reportCustomEvent(this.callback.getPageCode(), this.callback.getExtSourceId(), null, "wkr250101", this.bookId, null, System.currentTimeMillis(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Height of the leading run of paragraph-ending lines plus the title. Returns 0 for a null
     * page, null lines, or a first line that does not end a paragraph.
     */
    private float measureContentHeight(PageItem page, float textHeight, float availableHeight, float extraSpacing) {
        if (page != null && page.pageItems != null) {
            int count = 0;

            // count the leading lines that end a paragraph
            for (Iterator<TextLine> iterator = page.pageItems.iterator(); iterator.hasNext(); ++count) {
                TextLine line = iterator.next();
                if (!line.paragraphEnd) {
                    break;
                }
            }

            if (count <= 0) {
                return 0.0F;
            } else {
                float lineCount = (float) count;
                float gapCount = (float) (count - 1);
                // Lines, plus gaps between them, plus title, plus per-line extra: 3 lines,
                // textHeight 40, lineSpacing 10, titleSize 60, extra 5 gives 120 + 20 + 60 + 15 =
                // 215.
                return lineCount * textHeight + this.lineSpacing * gapCount + this.titleSize + lineCount * extraSpacing;
            }
        } else {
            return 0.0F;
        }
    }

    /**
     * Removes both posted runnables from the UI handler and clears the fields, so later null
     * checks see nothing pending. Does nothing when neither is set.
     */
    private void cancelPostedChapterTasks() {
        AutoSwitchTask switchTask = this.autoSwitchTask;
        if (switchTask != null) {
            this.uiHandler.removeCallbacks(switchTask);
            this.autoSwitchTask = null;
        }

        ScrollTask scrollTask = this.pendingPageTurnTask;
        if (scrollTask != null) {
            this.uiHandler.removeCallbacks(scrollTask);
            this.pendingPageTurnTask = null;
        }

    }

    private void resetTurnInProgress() {
        this.turnInProgress.set(false);
    }

    /**
     * Scales the source to exactly width x height, ignoring aspect ratio (200x100 into 100x100
     * gives scaleX 0.5, scaleY 1.0), then clips it to rounded corners. A null source throws
     * NullPointerException.
     */
    private Bitmap createRoundedBitmap(Bitmap source, int width, int height, int radius) {
        if (source != null) {
            float widthF = (float) width;
            float scaleX = widthF * 1.0F / (float) source.getWidth();
            float heightF = (float) height;
            float scaleY = 1.0F * heightF / (float) source.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // ARGB_8888 keeps an alpha channel, so the corners outside the round rect stay
            // transparent.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            RectF bounds = new RectF(0.0F, 0.0F, widthF, heightF);
            float cornerRadius = (float) radius;
            // The rounded rect is drawn first as the mask; SRC_IN then keeps bitmap pixels only
            // where the mask is opaque. Drawing the bitmap before the mask would leave it
            // unclipped.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(scaled, rect, rect, paint);
            return result;
        } else {
            throw new NullPointerException("Bitmap can't be null");
        }
    }

    private boolean hasChapterNamePlaceholder(String text) {
        if (text == null) {
            return false;
        } else {
            // Matches "{chapter_name:" plus at least one character and a closing brace anywhere in
            // the text. The greedy class also spans newlines and runs to the last '}'. The pattern
            // is recompiled on every call.
            Matcher matcher = Pattern.compile("\\{chapter_name:[\\S\\s]+\\}").matcher(text);
            return matcher != null && matcher.find();
        }
    }

    private void redrawPage(int reason) {
        this.showPage(this.currentChapter2, this.currentPage, reason);
    }

    private void onAnimationPageChanged(int direction, int animationType) {
        this.updatePageProgress(this.currentChapter2, this.currentPage, direction, animationType);
    }

    @Override
    public float getTitleSize() {
        return this.titleSize;
    }

    public boolean isAdTouched(PageItem pageRenderer, float x, float y) {
        if (pageRenderer != null) {
            AdController adController = pageRenderer.getAdPresenter();
            if (adController == null) {
                return false;
            }

            return adController.hitTest(x, y);
        }
        return false;
    }

    public BookChapterModel getCurrentChapter() {
        return this.currentChapterModel;
    }

    public boolean isAdBannerClicked(float x, float y) {
        AdPageBottomBannerView bannerView;
        if (this.currentPage == null) {
            return false;
        } else {
            bannerView = this.currentPage.getAdBottomBanner();
            if (bannerView == null) {
                return false;
            }

            // Touch coordinates are truncated toward zero before the integer Rect test.
            return bannerView.getAdClickArea().contains((int) x, (int) y);
        }
    }

    public boolean isPageFooterHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.isInHeaderBounds(x, y);
    }

    /**
     * 处理页面变化的核心方法
     * 1. 重新绑定页面到回调
     * 2. 点击或翻页动画时停止播放
     * 3. 更新并保存阅读进度
     * 4. 上报翻页事件
     *
     * @param pendingChapter 目标章节
     * @param pendingPage 目标页面
     * @param direction 翻页方向
     * @param animationType 当前动画类型
     */
    public void updatePageProgress(AdRenderer pendingChapter, PageItem pendingPage, int direction, int animationType) {
        // Nothing happens unless read status, chapter and page are all present. The page is bound
        // to the callback before any early return, so special pages are bound even though no
        // progress is saved for them.
        if (this.readStatus != null && pendingChapter != null && pendingPage != null) {
            if (this.callback != null) {
                this.callback.bindPage(pendingChapter, pendingPage);
            }

            // 点击或翻页动画时停止播放
            if (animationType == AnimationProvider.TYPE.click.getValue()
                    || animationType == AnimationProvider.TYPE.flip.getValue()) {
                PlayerManager.getInstance().stopPlayback();
            }

            int chapterId = pendingChapter.chapterId;
            // Special-state, book-detail and special-type pages save no progress; only
            // special-type pages report a turn event, and with progress 0.
            if (pendingPage.isSpecialPageState() || pendingPage.isBookDetailMode() || PageTypeChecker.isSpecialType(pendingPage.pageType)) {
                if (PageTypeChecker.isSpecialType(pendingPage.pageType)) {
                    this.reportTurnPageEvent(pendingChapter, pendingPage, direction, animationType, 0.0F, chapterId, pendingPage.startIndex, pendingPage.endIndex);
                }
                return;
            }

            BookChapterModel nextChapterModel;
            boolean chapterChanged;
            float progress;
            String chapterName;
            String readTime;
            int startOffset;
            int endOffset;
            // Page type 11 on any chapter but the last saves progress as the start of the
            // following chapter (offset 0), not this page. If that chapter is not in the local
            // store, the method returns without saving or reporting.
            if (pendingPage.pageType == 11 && pendingChapter.seqId != this.maxSeqId) {
                nextChapterModel = BookDetailDao.forBook(this.bookId).getChapterBySeq(pendingChapter.seqId + 1);
                if (nextChapterModel == null) {
                    return;
                }

                // chapterChanged must be read before readStatus.chapter_id is overwritten below;
                // taken afterwards it would always be false.
                chapterChanged = this.readStatus.chapter_id != nextChapterModel.id;
                // Progress is the chapter's share of maxSeqId: seq 25 of 200 gives 12.5, stored as
                // percent 12. maxSeqId is expected to be positive; a float division by 0 gives
                // Infinity or NaN rather than throwing.
                progress = nextChapterModel.seq_id * 100.0F / this.maxSeqId;
                chapterName = nextChapterModel.name;
                readTime = StringUtils.getCurrentTime();
                this.readStatus.chapter_id = nextChapterModel.id;
                this.readStatus.chapter_offset = 0;
                this.readStatus.last_read_time = readTime;
                this.readStatus.book_id = this.bookId;
                this.readStatus.chapter_name = chapterName;
                this.readStatus.percent = (int) progress;
                this.readStatus.setProgress(progress);
                endOffset = 0;
                startOffset = 0;
            } else {
                // As above, the change test reads the old chapter_id before it is replaced; the
                // saved offset is the page's start index.
                chapterChanged = this.readStatus.chapter_id != chapterId;
                startOffset = pendingPage.startIndex;
                endOffset = pendingPage.endIndex;
                progress = pendingChapter.seqId * 100.0F / this.maxSeqId;
                chapterName = pendingChapter.getChapterName();
                readTime = StringUtils.getCurrentTime();
                this.readStatus.chapter_id = chapterId;
                this.readStatus.chapter_offset = startOffset;
                this.readStatus.last_read_time = readTime;
                this.readStatus.book_id = this.bookId;
                this.readStatus.chapter_name = chapterName;
                this.readStatus.percent = (int) progress;
                this.readStatus.setProgress(progress);
                nextChapterModel = null;
            }

            // The furthest-read chapter only moves forward, only for free chapters, and only once
            // the page index has reached the chapter's content page count.
            if (pendingChapter != null && pendingChapter.isFreeChapter() && pendingPage.pageCount >= pendingPage.contentPageCount && chapterId > this.readStatus.read_chapter_id) {
                this.readStatus.read_chapter_id = chapterId;
                PickupPresenter.getInstance().updateReadChapter(this.bookId, chapterId);
            }

            if (PickupPresenter.getInstance().isOnShelf(this.bookId)) {
                PickupPresenter.getInstance().updateProgress(this.bookId, progress, this.readStatus.chapter_id, this.readStatus.chapter_name, pendingChapter.seqId, pendingPage.pageCount, pendingPage.contentOffset, this.maxSeqId);
            }

            // Audio progress is saved only on a chapter change. An audioMaxSeqId of 0 or less is
            // treated as 1, so seq 3 then gives 300.
            if (this.bookDetail != null && chapterChanged && pendingChapter.hasAudioBook() && this.bookDetail.getAudio_book_id() > 0) {
                int audioBookId = this.bookDetail.getAudio_book_id();
                float audioProgress = pendingChapter.seqId * 100.0F / (this.audioMaxSeqId <= 0 ? 1 : this.audioMaxSeqId);
                BookRepository.getInstance().saveReadProgress(audioBookId, chapterId, chapterName, startOffset, (int) audioProgress, readTime, this.readStatus.read_chapter_id, audioProgress, pendingChapter.seqId, 0, 0, this.audioMaxSeqId, false, chapterId, 0L);
            }

            // Progress is written only when a callback exists. Exceptions in the event block are
            // caught, so a reporting failure still lets the save below run.
            if (this.callback != null) {
                try {
                    JSONObject event = new JSONObject();
                    event.put("progress", String.valueOf(progress).replace(",", "."));
                    event.put("chapterid", chapterId);
                    event.put("isvip", pendingChapter.isVip());
                    event.put("buystatus", pendingChapter.getBuyStatus());
                    event.put("model", 0);
                    event.put("vipbooktype", this.vipBookType);
                    event.put("beginOffset", startOffset);
                    event.put("endOffset", endOffset);
                    event.put("pageIndex", pendingPage.pageCount);
                    event.put("pageCount", pendingPage.contentOffset);
                    event.put("type", animationType);
                    int turnDirection;
                    // When the chapter changed, the reported direction comes from the seq order of
                    // the previous and current chapter (1 forward, -1 back) instead of the gesture
                    // direction.
                    if (this.previousChapter != null && this.currentChapter2 != null && this.previousChapter.getSeqId() != this.currentChapter2.getSeqId()) {
                        if (this.previousChapter.getSeqId() < this.currentChapter2.getSeqId()) {
                            turnDirection = 1;
                        } else {
                            turnDirection = -1;
                        }
                    } else {
                        turnDirection = direction;
                    }

                    event.put("direction", turnDirection);
                    if (pendingPage.getAdPresenter() != null && pendingPage.getAdPresenter().getAdData() != null) {
                        event.put("uniqid", pendingPage.getAdPresenter().getAdData().getUniqid());
                        event.put("sid", pendingPage.getAdPresenter().getAdData().getSid());
                        event.put("qid", pendingPage.getAdPresenter().getAdData().getQid());
                    }

                    event.put("page_type", pendingPage.pageType);
                    int unlockWithVideo = 0;
                    if (pendingChapter != null) {
                        unlockWithVideo = pendingChapter.getUnlockWithVideo();
                    }

                    event.put("unlock_with_video", unlockWithVideo);
                    event.put("upack", this.bookTitle);
                    event.put("cpack", this.bookCoverUrl);
                    event.put("is_full_screen_display", PrefsHelper.getFullScreenMode() == 1 && ReaderConfig2.getInstance().isScreenFullDisplay());
                    if (!DateUtils.isToday(System.currentTimeMillis()) && pendingPage.pageCount == 1) {
                        AccountManager.getInstance().reportActiveEvent(this.bookId, 0, chapterId);
                    }

                    // No turn-page event is sent when the page just left has type 7.
                    if (this.getPreviousPage() == null || this.getPreviousPage().getPageType() != 7) {
                        EventTracker.getInstance().track("native", this.callback.getPageCode(), this.callback.getExtSourceId(), null, "wx_read_turnpage_event", this.bookId, null, System.currentTimeMillis(), "wkr250101", event);
                        StatReporter.getInstance().reportCustomEvent(this.callback.getPageCode(), this.callback.getExtSourceId(), null, "wkr250101", this.bookId, null, System.currentTimeMillis(), event);
                    }

                    if (DeviceUtils.isPad() && DeviceUtils.isLandscape() && this.vipBookType == 1) {
                        int pageCount = pendingPage.contentOffset;
                        // Fires on the middle page, ceil(pageCount / 2): 5 pages gives page 3, 4
                        // pages gives page 2. It applies only to VIP chapters with no free count,
                        // a page type other than 5, and no cached chapter ad.
                        if (pageCount > 0 && pendingPage.pageCount == Math.ceil(pageCount / 2.0F) && pendingChapter.isVip() > 0 && pendingChapter.getFreeCount() <= 0 && pendingPage.pageType != 5 && !ChapterAdCache.getInstance().contains(chapterId)) {
                            AccountManager.getInstance().reportActiveEvent(this.bookId, 1, chapterId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For page type 11 the save points at the next chapter as page 1 of 1 at offset 0,
                // matching the status set above.
                if (pendingPage.pageType == 11 && nextChapterModel != null) {
                    BookRepository.getInstance().saveReadProgress(this.bookId, nextChapterModel.id, chapterName, startOffset, (int) progress, readTime, this.readStatus.read_chapter_id, progress, nextChapterModel.seq_id, 1, 1, this.maxSeqId, false, this.readStatus.ting_chapter_id, this.readStatus.ting_chapter_offset);
                } else {
                    BookRepository.getInstance().saveReadProgress(this.bookId, chapterId, chapterName, startOffset, (int) progress, readTime, this.readStatus.read_chapter_id, progress, pendingChapter.seqId, pendingPage.pageCount, pendingPage.contentPageCount, this.maxSeqId, false, this.readStatus.ting_chapter_id, this.readStatus.ting_chapter_offset);
                }
            }

        }
    }

    public boolean isPageHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect3(x, y);
    }

    public PageItem getCurrentPage() {
        return this.currentPage;
    }

    public boolean isAdActionButtonClicked(float x, float y) {
        AdPageBottomBannerView bannerView;
        if (this.currentPage == null) {
            return false;
        } else {
            bannerView = this.currentPage.getAdBottomBanner();
            if (bannerView == null) {
                return false;
            }

            return bannerView.getActionButtonClickArea().contains((int) x, (int) y);
        }
    }

    public boolean isPageImageHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.isInAdBounds(x, y);
    }

    public void setAutoBuy(int autoBuy) {
        // Nothing is stored unless both book detail and read status exist. Chapters are reloaded
        // only when the value differs from the read status's previous one.
        if (this.bookDetail != null && this.readStatus != null) {
            int oldAutoBuy = this.readStatus.auto_buy;
            this.bookDetail.auto_buy = autoBuy;
            this.readStatus.auto_buy = autoBuy;

            if (autoBuy != oldAutoBuy && this.chapterLoader != null) {
                this.chapterLoader.reloadChapters();
            }
        }

    }

    @Override
    public float getTextLeading() {
        return this.lineSpacing;
    }

    @Override
    public boolean isFeatureEnabled(int feature) {
        // This is exact equality with the stored value, not a bit test: it is true only for the
        // single feature value currently set.
        return this.featureValue.get() == feature;
    }

    public boolean isPageLinkHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestPageRect(x, y);
    }

    public BookChapterModel getNextChapter() {
        return this.nextChapter;
    }

    public boolean isAdCloseButtonClicked(float x, float y) {
        AdPageBottomBannerView bannerView;
        if (this.currentPage == null) {
            return false;
        } else {
            bannerView = this.currentPage.getAdBottomBanner();
            if (bannerView == null) {
                return false;
            }

            return bannerView.getCloseButtonClickArea().contains((int) x, (int) y);
        }
    }

    public boolean isFullScreenEnabled() {
        ReadConfig config = this.readConfig;
        // Returns false when no ReadConfig is set.
        return config == null ? false : config.isFullScreen();
    }

    public void setTurnLocked(boolean locked) {
        this.turnLocked = locked;
    }

    @Override
    public float getParagraphSpacing() {
        return this.chapterEndGap;
    }

    @Override
    public boolean isPageModeEnabled() {
        return !this.isRecommendVisible();
    }

    public boolean isPageTouchHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect(x, y);
    }

    public boolean isPageSwipeHit(PageItem pageRenderer, float x, float y) {
        // Only special-type pages answer; every other page returns false.
        if (pageRenderer != null && PageTypeChecker.isSpecialType(pageRenderer.pageType)) {
            return pageRenderer.isBookDetailTapEnd(x, y);
        }
        return false;
    }

    public void setCommentData(ReadCommentListResp.DataBean commentData) {
        this.commentData = commentData;
        // The data is kept even when it cannot be applied yet. On a special-type current page,
        // only that page gets it and is redrawn (reason 18); otherwise every page of the current
        // chapter gets it without a redraw.
        if (this.bookDetail != null) {
            AdRenderer chapter = this.getCurrentChapterRenderer();
            if (chapter != null) {
                if (this.getCurrentPage() != null && PageTypeChecker.isSpecialType(this.getCurrentPage().getPageType())) {
                    this.getCurrentPage().setCommentData(this.commentData);
                    this.redrawCurrentPage(18);
                } else {
                    List<PageItem> pages = chapter.getPages();
                    if (pages != null && pages.size() > 0) {
                        for (int i = 0; i < pages.size(); ++i) {
                            if (pages.get(i) != null) {
                                pages.get(i).setCommentData(this.commentData);
                            }
                        }
                    }

                }
            }
        }
    }

    public boolean isCurrentPageHit(float x, float y) {
        if (this.currentPage == null) {
            return false;
        }

        return this.currentPage.isInRecommendBounds(x, y);
    }

    public boolean isAdPageTouched(PageItem pageRenderer, float x, float y) {
        if (pageRenderer != null) {
            AdController adController = pageRenderer.getAdPresenter();
            if (adController == null) {
                return false;
            }

            return adController.isTouchedAt(x, y);
        }
        return false;
    }

    /**
     * Null is ignored. The old current chapter becomes previousChapter, which the turn events use
     * to work out direction. The chapter model is refetched only when the chapter id changes.
     */
    public void setCurrentPosition(AdRenderer chapter) {
        if (chapter != null) {
            this.previousChapter = this.currentChapter2;
            this.currentChapter2 = chapter;
            if (this.currentChapterModel == null || this.currentChapterModel.id != chapter.getChapterId()) {
                this.currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(this.bookId, this.currentChapter2.getChapterId());
            }
        }

    }

    @Override
    public float getBottomMargin() {
        return this.bottomMargin;
    }

    public boolean isPageTouched(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.isTouchedInBounds(x, y);
    }

    public boolean isPageTurnHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer != null && PageTypeChecker.isSpecialType(pageRenderer.pageType)) {
            return pageRenderer.isBookDetailHit(x, y);
        }

        return false;
    }

    public boolean isNextChapterReady() {
        return this.shouldShowAd(this.fullChapter);
    }

    /**
     * Null is ignored; the old current page becomes previousPage, which updatePageProgress checks
     * for type 7.
     */
    public void setCurrentPage(PageItem page) {
        if (page != null) {
            this.previousPage = this.currentPage;
            this.currentPage = page;
        }
    }

    public boolean isPageTapHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect4(x, y);
    }

    public boolean isPageEdgeHit(PageItem pageRenderer, float x, float y) {
        if (pageRenderer != null && PageTypeChecker.isSpecialType(pageRenderer.pageType)) {
            return pageRenderer.isBookCommentTouched(x, y);
        }
        return false;
    }

    public boolean shouldShowAd(BookChapterModel chapter) {
        // No ad config, ads turned off, or a null chapter all mean no ad.
        if (readConfig == null || readConfig.getAdConfig() == null) return false;
        if (readConfig.getAdConfig().getHas_ad() == 0) return false;
        if (chapter == null) return false;

        // Ad-free by config or by device mode. With the chapter check enabled, device ad-free mode
        // or a forced ad clears this flag again.
        boolean isFull = readConfig.isAdFree() || DeviceUtils.isAdFree();
        if (ReaderConfigUtil.isChapterAdCheckEnabled()) {
            if (isFull && (DeviceUtils.isAdFree() || readConfig.isAdForced())) {
                isFull = false;
            } else {
                // The current chapter gets no ad unless the check above cleared the ad-free flag.
                if (chapter.id == currentChapterId) {
                    return false;
                }
            }
        } else {
            if (chapter.id == currentChapterId) {
                return false;
            }
        }
        // Free chapters (vip == 0) get no ad when the config turns ads off for free chapters.
        if (chapter != null && chapter.vip == 0 && readConfig.getAdConfig().getFree_chapter_has_ad() == 0) {
            return false;
        }
        // VIP, SVIP and free-read users never get an ad, nor does an ad-free reader.
        boolean hasAd = !DeviceUtils.isVipUser()
                && !DeviceUtils.isSvipUser()
                && !DeviceUtils.isFreeReadUser()
                && !isFull
        ;
        if (hasAd) {
            // For readerVersion other than 1, only chapters with buy == 2 get the ad, and only
            // with ad style 0 or 1.
            boolean isVersionH = bookId3 != 1;
            boolean isPangWen = isVersionH && chapter.buy == 2
                    && (readConfig.getAdStyle() == 0
                    || readConfig.getAdStyle() == 1);

            if (isPangWen) {
                return true;
            }
            // For readerVersion 1, any ad style but 2 gets the ad unless buy == 1.
            boolean isAd = (!isVersionH)
                    && readConfig.getAdStyle() != 2
                    && (chapter.buy != 1);

            if (isAd) {
                return true;
            }


        }
        return false;
    }

    public void setHeadVisible(boolean visible) {
        this.allowAutoBuy = visible;
    }

    @Override
    public List<PageItem> buildRecommendPages(final ChapterBannerBookModel model, int chapterPosition, int chapterId) {
        List<PageItem> readerPages = new ArrayList<>();
        // A null model yields an empty list, never null.
        if (model == null) {
            return readerPages;
        }

        float contentMaxHeight = textAreaHeight;
        boolean rewardAuthorShow = false;
        // The reward-author state comes from the loaded chapter when it is the same chapter index.
        // Otherwise it comes from isNextChapterReady(). When shown, the title bottom gap is taken
        // off the usable height.
        if (currentChapter2 != null && currentChapter2.chapterId == chapterPosition) {
            rewardAuthorShow = currentChapter2.isRewardAuthorShown();
        } else {
            rewardAuthorShow = isNextChapterReady();
        }
        if (rewardAuthorShow) {
            contentMaxHeight = contentMaxHeight - getBottomBarHeight();
        }

        String color = model.getText_link_color();
        String chapter_name = model.getLong_description_title();
        String oneword_recommend_content = model.getOneword_recommend_content();
        String book_name = model.getName();
        String book_name_click_action = model.getBook_name_click_action();
        String hot_comment_content = model.getHot_comment_content();
        String description = model.getDescription();
        String bottom_link = model.getLong_desc_finish_tips();
        String bottom_btn1 = model.getLong_desc_finish_btn1();
        String bottom_btn2 = model.getLong_desc_finish_btn2();
        String bottom_btn1_action = model.getBottom_btn1_action();
        String bottom_btn2_action = model.getBottom_btn2_action();

        // Each block is one "\r\n" line so that readLine splits them back into paragraphs. The
        // chapter name and the bottom link are wrapped in placeholders that are swapped for the
        // real text during layout.
        StringBuilder content = new StringBuilder();
        if (!StringUtils.isEmpty(chapter_name)) {
            String tem = String.format("{chapter_name:%s}", chapter_name);
            content.append(tem);
            content.append("\r\n");
        }
        oneword_recommend_content = indentParagraph(oneword_recommend_content);
        int book_name_position[] = null;
        if (!StringUtils.isEmpty(oneword_recommend_content) && !StringUtils.isEmpty(book_name)) {
            book_name_position = new int[2];
            book_name_position[0] = oneword_recommend_content.indexOf(book_name);
            if (book_name_position[0] < 0) {
                book_name_position = null;
            } else {
                // Inclusive range inside the indented recommend text. For example, a name found at
                // 5 with length 4 gives [5, 8]. A name that is not found leaves no link.
                book_name_position[1] = book_name_position[0] + book_name.length() - 1;
            }
            content.append(oneword_recommend_content);
            content.append("\r\n");
        }
        if (!StringUtils.isEmpty(hot_comment_content)) {
            content.append(hot_comment_content);
            content.append("\r\n");
        }
        if (!StringUtils.isEmpty(description)) {
            content.append(description);
            content.append("\r\n");
        }
        List<BookLongDescriptionLinkInfo> linkInfos = null;

        if (!StringUtils.isEmpty(bottom_link)) {
            bottom_link = indentParagraph(bottom_link);
            if (!StringUtils.isEmpty(bottom_btn1)) {
                BookLongDescriptionLinkInfo linkInfo = null;
                int index = bottom_link.indexOf(bottom_btn1);
                // Only a match after offset 0 becomes a link; a button text found at the very
                // start of bottom_link gets none.
                if (index > 0) {
                    linkInfo = new BookLongDescriptionLinkInfo();
                    linkInfo.setStartIndex(index);
                    linkInfo.setEndIndex(index + bottom_btn1.length() - 1);
                    linkInfo.setAction(bottom_btn1_action);
                    linkInfos = new ArrayList<>();
                    linkInfos.add(linkInfo);
                }
            }
            if (!StringUtils.isEmpty(bottom_btn2)) {
                BookLongDescriptionLinkInfo linkInfo = null;
                int index = bottom_link.indexOf(bottom_btn2);
                if (index > 0) {
                    linkInfo = new BookLongDescriptionLinkInfo();
                    linkInfo.setStartIndex(index);
                    linkInfo.setEndIndex(index + bottom_btn2.length() - 1);
                    linkInfo.setAction(bottom_btn2_action);
                    if (linkInfos == null) {
                        linkInfos = new ArrayList<>();
                    }
                    linkInfos.add(linkInfo);
                }
            }

            String tem = String.format("{bottom_link:%s}", bottom_link);
            content.append(tem);
            content.append("\r\n");
        }
        String contentStr = convertChineseText(content.toString());
        BookLongDescriptionHeadLayout headViewLayout = (BookLongDescriptionHeadLayout) ViewFactory.createView(WKRApplication.getInstance(), ViewFactory.ViewType.LONG_DESCRIPTION_RECOMMEND_HEAD_VIEW);
        headViewLayout.bindData(model, getThemeResource());
        int headViewWidth = (int) (pageWidth - 2 * horizontalPadding);
        // The head view gets the exact content width and an unbounded height. headHeight also
        // includes lastLineGap.
        headViewLayout.measure(View.MeasureSpec.makeMeasureSpec(headViewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.UNSPECIFIED));
        int headHeight = (int) (headViewLayout.getMeasuredHeight() + lastLineGap);
        StringReader stringReader = new StringReader(contentStr);
        BufferedReader reader = new BufferedReader(stringReader);

        List<TextLine> list = new ArrayList<>();
        int index = model.getInsert_head_view_index();

        String nextTxt;
        String line = null;
        boolean bFirstLine;
        boolean needInsertHead = true;
        // set when the head view was moved to the top of a new page
        boolean headMoved = false;
        int indext = 0;
        float h_height = contentMaxHeight;
        float top = 0;

        BookLongDescriptionLinkInfo tem_linkInfo = null;
        int position = 0;
        int lastIndext = 0;
        float lineHeight;
        int bEnd;
        String linkAction = null;
        boolean linkEnd;
        int linkBeg;
        boolean bookNameCenter;
        try {
            while ((line = reader.readLine()) != null) {
                bookNameCenter = hasChapterNamePlaceholder(line);
                boolean bottomLinkCenter = hasBottomLink(line);
                if (!bookNameCenter && line.trim().length() > 0) {
                    line = indentParagraph(line);
                }
                if (bottomLinkCenter) {
                    // Use bottom_link itself rather than the converted text, because the button
                    // link offsets were computed against this exact string.
                    line = bottom_link;
                }
                if (bookNameCenter) {
                    line = convertChineseText(chapter_name == null ? "" : chapter_name);
                }

                applyLayoutStyleFlags((bookNameCenter ? 4 : 0) | 8);
                lineHeight = bookNameCenter ? titleFontHeight : contentHeight2;
                bFirstLine = true;
                while (line.length() > 0) {
                    float h_width = contentWidth;
                    // breakText counts how many characters fit within contentWidth, measuring
                    // forward.
                    int wordCount = layoutPaint.breakText(line, true, h_width, null);
                    if (!bookNameCenter && book_name_position != null && wordCount > 0) {
                        bEnd = wordCount - 1;
                        // Link offsets are inclusive and relative to the remaining line text. If
                        // the whole link fits on this line, it keeps its own end. If only its
                        // start fits, it runs to the end of the line. Otherwise this line has no
                        // link (-1, -1).
                        if (bEnd >= book_name_position[1]) {
                            linkBeg = book_name_position[0];
                            bEnd = book_name_position[1];
                        } else if (book_name_position[0] <= bEnd) {
                            linkBeg = book_name_position[0];
                        } else {
                            linkBeg = bEnd = -1;
                        }
                        linkAction = book_name_click_action;
                    } else if (bottomLinkCenter && (linkInfos != null && !linkInfos.isEmpty())) {
                        tem_linkInfo = linkInfos.get(0);
                        bEnd = wordCount - 1;
                        if (bEnd >= tem_linkInfo.getEndIndex()) {
                            linkBeg = tem_linkInfo.getStartIndex();
                            bEnd = tem_linkInfo.getEndIndex();
                        } else if (tem_linkInfo.getStartIndex() <= bEnd) {
                            linkBeg = tem_linkInfo.getStartIndex();
                        } else {
                            linkBeg = bEnd = -1;
                        }
                        linkAction = tem_linkInfo.getAction();
                    } else {
                        linkBeg = bEnd = -1;
                    }

                    // position is a running character count over all paragraphs; line breaks are
                    // not counted.
                    position += wordCount;
                    linkEnd = line.length() == wordCount;
                    nextTxt = line.substring(0, wordCount);
                    TextLine mTextLine = new TextLine(nextTxt,
                            bookNameCenter, bFirstLine, linkEnd
                            , linkBeg, bEnd, linkBeg, bEnd
                    );
                    mTextLine.linkAction = linkAction;
                    mTextLine.linkColor = color;
                    list.add(mTextLine);
                    if (bFirstLine) {
                        bFirstLine = false;
                    }
                    line = line.substring(wordCount);
                    float lineGap;
                    // Gap after a line. The title's last line takes lineSpacing plus recommendGap
                    // while recommendations are visible. Wrapped title lines take titleLineGap. A
                    // paragraph's last line takes lastLineGap, and other body lines take
                    // bodyLineSpacing.
                    if (bookNameCenter && line.length() <= 0) {
                        lineGap = lineSpacing + ((callback != null && isRecommendVisible()) ? chapterEndGap : 0.0F);
                    } else if (bookNameCenter) {
                        lineGap = titleLineGap;
                    } else if (line.length() <= 0) {
                        lineGap = lastLineGap;
                    } else {
                        lineGap = bodyLineSpacing;
                    }
                    // The head view goes after the paragraph whose index equals
                    // getInsert_head_view_index(), and only on that paragraph's last line
                    // (linkEnd). It needs room for the rest of this line, its gap and headHeight,
                    // or it moves to the next page.
                    if (needInsertHead && indext == index && linkEnd) {
                        if (h_height - top - lineGap - lineHeight < headHeight) {
                            // the head view does not fit: close this page and start the next one with the head view
                            PageItem mPageLine = new PageItem(list, lastIndext, position, 0.0F,
                                    11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                                    bookDetail == null ? 0 : bookDetail.buy_type, bookId3, false, chapterId);
                            mPageLine.setRewardAuthorShown(rewardAuthorShow);
                            mPageLine.setChapterBannerModel(model);
                            readerPages.add(mPageLine);
                            top = headHeight + getHorizontalPadding(true);
                            list = new ArrayList<>();
                            lastIndext = position + 1;
                            headMoved = true;
                        } else {
                            mTextLine.insertHeadAfter = true;
                            top += headHeight + (lineGap + lineHeight);
                        }
                        needInsertHead = false;
                    } else if (headMoved) {
                        mTextLine.insertHeadBefore = true;
                        top += lineGap + lineHeight;
                        headMoved = false;
                    } else if (index != -1 || !needInsertHead) {
                        top += lineGap + lineHeight;
                    } else {
                        mTextLine.insertHeadBefore = true;
                        top += headHeight + getHorizontalPadding(true) + (lineGap + lineHeight);
                        needInsertHead = false;
                    }

                    // Shift the link range by the characters just consumed. The start clamps at 0,
                    // so a link that wraps continues from the head of the next line. Example:
                    // [5,8] with 7 characters taken gives 5..6 on this line and then [0,1].
                    if (!bookNameCenter && (book_name_position != null)) {
                        book_name_position[0] = Math.max(book_name_position[0] - wordCount, 0);
                        if ((book_name_position[1] - wordCount) < 0) {
                            book_name_position = null;
                        } else {
                            book_name_position[1] = (book_name_position[1] - wordCount);
                        }
                    } else if (bottomLinkCenter && (linkInfos != null && !linkInfos.isEmpty())) {
                        // Walk backwards so that removing an exhausted link does not skip the next
                        // one. Only linkInfos.get(0) is applied on each line.
                        for (int k = linkInfos.size() - 1; k >= 0; k--) {
                            tem_linkInfo = linkInfos.get(k);
                            tem_linkInfo.setStartIndex(Math.max(tem_linkInfo.getStartIndex() - wordCount, 0));
                            if ((tem_linkInfo.getEndIndex() - wordCount) < 0) {
                                linkInfos.remove(tem_linkInfo);
                            } else {
                                tem_linkInfo.setEndIndex((tem_linkInfo.getEndIndex() - wordCount));
                            }
                        }
                    }
                    boolean isAd = false;
                    // With an ad attached, if the remaining text fits on one more line, that line
                    // must also leave room for lastLineGap on this page. Otherwise the page breaks
                    // here.
                    if (callback != null && callback.isAdAttached() && line.length() != 0 && layoutPaint.breakText(line, true, h_width, null) == line.length()) {
                        isAd = true;
                    }
                    // Page break: the next page starts at character position + 1 with top reset to
                    // 0.
                    if ((isAd ? lastLineGap + lineHeight : lineHeight) + top > h_height) {
                        PageItem mPageLine = new PageItem(
                                list, lastIndext, position, 0.0F,
                                11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                                bookDetail == null ? 0 : bookDetail.buy_type, bookId3, false, chapterId);
                        mPageLine.setRewardAuthorShown(rewardAuthorShow);
                        mPageLine.setChapterBannerModel(model);
                        readerPages.add(mPageLine);
                        list = new ArrayList<>();
                        lastIndext = position + 1;
                        top = 0;
                    }
                }
                if (list.size() > 0) {
                    TextLine item = list.get(list.size() - 1);
                    item.paragraphEnd = true;
                }
                indext++;
            }
            if (list.size() > 0) {
                PageItem mPageLine = new PageItem(list, lastIndext, position, 0.0F,
                        11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                        bookDetail == null ? 0 : bookDetail.buy_type, bookId3, false, chapterId);
                mPageLine.setRewardAuthorShown(rewardAuthorShow);
                mPageLine.setChapterBannerModel(model);
                readerPages.add(mPageLine);
                list = new ArrayList<>();
            } else {
                // Nothing left over and nothing placed means no free space, so tempHeight becomes
                // 0 and a separate pay-ad page follows.
                if (top == 0) {
                    top = h_height;
                }
            }

            float tempHeight = h_height - top;
            // At least 70dp free on the last page lets it carry the pay ad itself. Otherwise the
            // pay ad gets a page of its own below.
            if (tempHeight >= DensityUtil.dp2px(70.0F) && !readerPages.isEmpty()) {
                PageItem readerPage = readerPages.get(readerPages.size() - 1);
                readerPage.setHasPayAd(true);
                boolean allBlank = true;
                blankCheck:
                for (int i = readerPage.pageItems.size() - 1; i >= 0; i--) {
                    TextLine item = readerPage.pageItems.get(i);
                    if (StringUtils.isEmpty(item.text)) {
                        continue;
                    }
                    for (int j = 0; j < item.text.length(); j++) {
                        if (!StringUtils.isBlankChar(item.text.charAt(j))) {
                            allBlank = false;
                            break blankCheck;
                        }
                    }
                }
                // a last page with only blank lines takes lines back from the page before it
                if (allBlank) {
                    PageItem preRanderre = null;
                    if (readerPages.size() > 1) {
                        preRanderre = readerPages.get(readerPages.size() - 2);
                    }
                    if (preRanderre != null && preRanderre.pageItems != null && !preRanderre.pageItems.isEmpty()) {
                        // Move lines back one by one, including empty ones, up to and including
                        // the last non-blank line. The moved lines keep their order at the head of
                        // this page.
                        for (int i = preRanderre.pageItems.size() - 1; i >= 0; i--) {
                            TextLine remove = preRanderre.pageItems.remove(i);
                            readerPage.pageItems.add(0, remove);
                            if (StringUtils.isEmpty(remove.text)) {
                                continue;
                            }
                            boolean isEmpty = true;
                            for (int j = 0; j < remove.text.length(); j++) {
                                if (!StringUtils.isBlankChar(remove.text.charAt(j))) {
                                    isEmpty = false;
                                    break;
                                }
                            }
                            if (!isEmpty) {
                                break;
                            }
                        }
                    }
                }

            } else {
                PageItem pageLine = new PageItem(list, lastIndext, position, 0.0F,
                        11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                        bookDetail == null ? 0 : bookDetail.buy_type, bookId3, false, chapterId);
                pageLine.setHasPayAd(true);
                pageLine.setRewardAuthorShown(rewardAuthorShow);
                pageLine.setChapterBannerModel(model);

                //解决相反的情况，处理上一页空行已经被清理掉，但当前页刚刚塞下阅读小站、推荐章节，所以会有空行在最上面的情况
                if (list.isEmpty()) {
                    if (!readerPages.isEmpty()) {
                        PageItem lastPage = readerPages.get(readerPages.size() - 1);
                        if (lastPage != null && lastPage.pageItems != null && !lastPage.pageItems.isEmpty()) {
                            // Same pull-back as above: trailing lines of the last page, through
                            // the last non-blank one, move onto the pay-ad page.
                            for (int i = lastPage.pageItems.size() - 1; i >= 0; i--) {
                                TextLine remove = lastPage.pageItems.remove(i);
                                list.add(0, remove);
                                if (StringUtils.isEmpty(remove.text)) {
                                    continue;
                                }
                                boolean isEmpty = true;
                                for (int j = 0; j < remove.text.length(); j++) {
                                    if (!StringUtils.isBlankChar(remove.text.charAt(j))) {
                                        isEmpty = false;
                                        break;
                                    }
                                }
                                if (!isEmpty) {
                                    break;
                                }
                            }
                            if (!list.isEmpty()) {
                                pageLine.pageItems = list;
                            }
                        }
                    }

                }

                readerPages.add(pageLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readerPages;
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        // The bitmap is decoded once and reused, and decoded again if it was recycled. It stays
        // null if the drawable is missing.
        if (chargeBgBitmap == null || chargeBgBitmap.isRecycled()) {
            BitmapDrawable bg = (BitmapDrawable) WKRApplication.getInstance().getResources().getDrawable(com.zennora.reader.tianman.R.drawable.ic_charge_logo_bg);
            if (bg != null)
                chargeBgBitmap = bg.getBitmap();
        }
        return chargeBgBitmap;
    }

    /**
     * Runs on the shared background executor, so the UI thread never waits on disk reads. Every
     * parsed option goes into chapterLoader, whichever chapter it belongs to.
     */
    public void loadLocalChapters() {
        Runnable readRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = StoragePaths.getBookConfigItemDir(bookId);
                    File bookFile = new File(dirPath);
                    if(bookFile.exists()&&bookFile.isDirectory()){
                        File[] files = bookFile.listFiles();
                        BookReadModel.UnlockChaptersDialogOption unlockChaptersDialogOption = null;
                        for(int i=0;i<files.length;i++){
                            if(files[i].isDirectory()){
                                continue;
                            }
                            // file names have the form <prefix>_<chapterId>.json
                            String[] splitName = files[i].getName().split("_");
                            if(splitName==null||splitName.length!=2){
                                continue;
                            }
                            String chapterId = splitName[1].replace(".json","");
                            if(chapterId==null||chapterId.length()<=0){
                                continue;
                            }
                            String content = FileUtil2.readToString(files[i]);
                            if(content!=null&&content.length()>0){
                                JsonConverter jsonConverter = new JsonConverter();
                                BookReadModel.UnlockChaptersDialogOption optionTemp = jsonConverter.fromJson(content, BookReadModel.UnlockChaptersDialogOption.class);
                                int id = Integer.parseInt(chapterId);
                                // Only the option for the chapter held in currentChapterModel is kept
                                // here, so it can be attached to the chapter already on screen.
                                if(currentChapterModel!=null&&currentChapterModel.id==id){
                                    unlockChaptersDialogOption = optionTemp;
                                }
                                chapterLoader.putUnlockOption(id, optionTemp);
                            }
                        }
                        if(unlockChaptersDialogOption!=null){
                            // Attaches only when the displayed chapter has no option yet, so an
                            // option set by another path is not replaced. It holds the same lock
                            // the load tasks and the reload runnable use.
                            if(currentChapter2!=null&&currentChapter2.getUnlockOption()==null){
                                synchronized (currentChapterId2) {
                                    currentChapter2.setUnlockOption(unlockChaptersDialogOption);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        WKRApplication.getInstance().getBackgroundExecutor().execute(readRunnable);
    }

    /**
     * Returns null when there is no callback, chapter or page, or when the page's line count is -1
     * or 0.
     */
    public BookmarkModel buildBookmark() {
        if (callback == null || currentChapter2 == null || currentPage == null || currentPage.getLineCount() == -1||currentPage.getLineCount()==0) {
            return null;
        }
        BookmarkModel bookmark = new BookmarkModel();
        bookmark.book_id = bookId;
        bookmark.chapter_id = currentChapter2.chapterId;
        int start = currentPage.startIndex;
        // A page that starts at position 0 and has content stores offset 1 instead of 0. For
        // example, start 0 and end 500 give 1, and start 320 gives 320.
        bookmark.offset = (start == 0 && currentPage.endIndex > start) ? 1 : start;
        bookmark.chapter_name = currentChapter2.getChapterName();
        bookmark.content = currentPage.getContent();
        return bookmark;
    }

    public boolean isHotspotTapped(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestVipBanner(x, y);
    }

    public boolean isNotifyTapped(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestCoverRect(x, y);
    }

    public boolean isTopTapped(float x, float y) {
        return currentChapter2 != null && currentChapter2.hitTestTop(x, y);
    }

    public boolean isBottomTapped(float x, float y) {
        return currentChapter2 != null && currentChapter2.hitTestBottom(x, y);
    }

    public boolean isAdTapped(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        com.zennora.reader.engine.ad.AdController adPresenter = page.getAdPresenter();
        if (adPresenter == null) {
            return false;
        }
        return adPresenter.isClicked(x, y);
    }

    public boolean isClickableAt(PageItem page, float x, float y) {
        if (page != null && PageTypeChecker.isBookDetailType(page.pageType)) {
            return page.isBookDetailPressed(x, y);
        }
        return false;
    }

    public boolean isAdClickAt(PageItem page, float x, float y) {
        if (page != null && PageTypeChecker.isBookDetailType(page.pageType)) {
            return page.isBookDetailLongPress(x, y);
        }
        return false;
    }

    public PageLongDescriptionLinkBean getLongDescriptionLinkAt(PageItem page, float x, float y) {
        // Link lookup applies only to pages of type 11. isLinkTapAt below is the complement and
        // never answers for type 11.
        if (page != null && page.pageType == 11) {
            return page.getLinkAt(x, y);
        }
        return null;
    }

    public boolean isLinkTapAt(PageItem page, float x, float y) {
        return page != null && page.pageType != 11 && page.isTouchOutsideAdArea(x, y);
    }

    public boolean isDialogTapAt(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestVipRectF(x, y);
    }

    public boolean isFooterTapAt(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestRewardRectF(x, y);
    }

    public boolean isCommentTapAt(PageItem page, float x, float y) {
        return page != null && page.isRewardBottomClicked(x, y);
    }

    public boolean isLongTapAt(PageItem page, float x, float y) {
        return page != null && page.isLikeTapAt(x, y);
    }

    public boolean isImageTapAt(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitTestSingleRecRect5(x, y);
    }

    public boolean isBookmarkTapAt(PageItem page, float x, float y) {
        return page != null && page.isLayout4Touched(x, y);
    }

    public boolean isContentTapAt(PageItem page, float x, float y) {
        return page != null && page.containsPoint(x, y);
    }

    /**
     * Does nothing for a null chapter or a seqId of 0 or less. A new request cancels the previous
     * top load, so at most one top load is pending. Bottom loads use their own task field, so both
     * directions can be pending at once.
     */
    public void loadChaptersBefore(AdRenderer chapter, final int offset) {
        if (chapter == null) {
            return;
        }
        final int chapterCount = chapter.seqId;
        if (chapterCount <= 0) {
            return;
        }
        // Setting the id marks this chapter as the one being loaded. A reload runnable still in
        // flight then sees a different id and drops its result.
        currentChapterId2.set(chapter.chapterId);
        chapterLoader.setCurrentChapterId(chapter.chapterId);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        ChapterLoadTask<Object> taskHandler = new ChapterLoadTask<Object>() {
            @Override
            public Object call() throws Exception {
                // Shares the currentChapterId2 lock with loadChaptersAfter and the reload
                // runnable, so page building never overlaps between them.
                synchronized (currentChapterId2) {
                    List<BookChapterModel> list = ChapterDataManager.getInstance().getPreviousChapters(bookId, chapterCount, offset);
                    List<AdRenderer> newList = new ArrayList();
                    // An empty result still posts an event with an empty list, so subscribers
                    // learn that the top load finished.
                    if (list == null || list.size() <= 0) {
                        isPageFlipAnimated();
                        ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                        event.setBookId(bookId);
                        event.setChapterList(newList);
                        event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.LOADMORE_TOP);
                        EventBus.getDefault().post(event);
                        return null;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        BookChapterModel chapterModel = list.get(i);
                        if (chapterModel != null) {
                            // The tracked id moves with each built chapter and ends at the last
                            // one in the list.
                            currentChapterId2.set(chapterModel.id);
                            chapterLoader.setCurrentChapterId(chapterModel.id);
                            newList.add(buildSimplePage(chapterModel, -1));
                        }
                    }

                    ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                    event.setBookId(bookId);
                    event.setChapterList(newList);
                    event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.LOADMORE_TOP);

                    // Cancellation is checked only after all pages are built. A cancelled task
                    // still posts, but with an empty list, so stale chapters are never handed on.
                    if (getTask().isCancelled()) {
                        newList.clear();
                    }
                    EventBus.getDefault().post(event);
                }
                return null;
            }
        };
        FutureTask<Object> task = new FutureTask<Object>(taskHandler);
        loadTask = task;
        // The task must be attached before execute, because call() reads getTask() and could
        // otherwise run before it is set.
        taskHandler.setTask(task);
        loadExecutor.execute(loadTask);
    }

    /**
     * Mirrors loadChaptersBefore for the following chapters. It uses loadBottomTask and the
     * LOADMORE_BOTTOM load type, and builds pages with direction 1 instead of -1.
     */
    public void loadChaptersAfter(AdRenderer chapter, final int seqId) {
        if (chapter == null) {
            return;
        }
        final int chapterCount = chapter.seqId;
        if (chapterCount <= 0) {
            return;
        }
        currentChapterId2.set(chapter.chapterId);
        chapterLoader.setCurrentChapterId(chapter.chapterId);
        if (loadBottomTask != null) {
            loadBottomTask.cancel(true);
            loadBottomTask = null;
        }
        ChapterLoadTask<Object> taskHandler = new ChapterLoadTask<Object>() {
            @Override
            public Object call() throws Exception {
                synchronized (currentChapterId2) {
                    List<BookChapterModel> list = ChapterDataManager.getInstance().getNextChapters(bookId, chapterCount, seqId);
                    List<AdRenderer> newList = new ArrayList();
                    if (list == null || list.size() <= 0) {
                        isPaidContentMode();
                        ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                        event.setBookId(bookId);
                        event.setChapterList(newList);
                        event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.LOADMORE_BOTTOM);
                        EventBus.getDefault().post(event);
                        return null;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        BookChapterModel chapterModel = list.get(i);
                        if (chapterModel != null) {
                            currentChapterId2.set(chapterModel.id);
                            chapterLoader.setCurrentChapterId(chapterModel.id);
                            newList.add(buildSimplePage(chapterModel, 1));
                        }
                    }

                    ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                    event.setBookId(bookId);
                    event.setChapterList(newList);
                    event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.LOADMORE_BOTTOM);

                    if (getTask().isCancelled()) {
                        newList.clear();
                    }
                    EventBus.getDefault().post(event);
                }
                return null;
            }
        };
        FutureTask<Object> task = new FutureTask<Object>(taskHandler);
        loadBottomTask = task;
        taskHandler.setTask(task);
        loadExecutor.execute(loadBottomTask);
    }

    public NewReadDetailResp.DataBean getReadDetail() {
        return readDetailData;
    }

    /**
     * The detail is always stored. If the current page has line count 7, only that page is updated
     * and redrawn. Otherwise every line-count-7 page of the current chapter gets the detail, so it
     * is ready when reached.
     */
    public void setReadDetail(NewReadDetailResp.DataBean detail) {
        this.readDetailData = detail;
        if (getCurrentPage() != null && getCurrentPage().getLineCount() == 7) {
            getCurrentPage().setBookDetail(detail);
            redrawCurrentPage(19);
        }else if(currentChapter2!=null){
            List<PageItem> list = currentChapter2.getPages();
            for(PageItem pageItem:list){
                if(pageItem!=null&&pageItem.getLineCount()==7){
                    pageItem.setBookDetail(detail);
                }
            }
        }
    }

    public int getPageOffset() {
        return maxSeqId;
    }

    /**
     * Only pages with line count 3 forward share taps to the chapter. isLikeTapAt below applies
     * the same rule.
     */
    public boolean isShareTapped(PageItem page, float x, float y, Activity activity) {
        if (page == null || page.getLineCount() != 3 || currentChapter2 == null) {
            return false;
        }
        return currentChapter2.hitTestShare(x, y, activity);
    }

    public boolean isLikeTapAt(PageItem page, float x, float y) {
        if (page == null || page.getLineCount() != 3 || currentChapter2 == null) {
            return false;
        }
        return currentChapter2.hitTestLike(x, y);
    }

    /**
     * With chapter zero supported, seqId 0 is valid, and only a negative value falls back to
     * currentChapterModel. Otherwise 0 also falls back, and a value still at 0 or below becomes
     * minSeqId. For example, if unsupported, seqId 0 and no currentChapterModel give minSeqId. If
     * supported, -1 and no currentChapterModel give 0.
     */
    public BookChapterModel findDisplayChapter() {
        int displayId = currentChapter2 != null ? currentChapter2.seqId : 0;
        if (UserManager.hasCoverChapter(bookId)) {
            if (displayId < 0 && currentChapterModel != null) {
                displayId = currentChapterModel.seq_id;
            }
        } else if (displayId <= 0 && currentChapterModel != null) {
            displayId = currentChapterModel.seq_id;
        }
        if (UserManager.hasCoverChapter(bookId)) {
            displayId = displayId > 0 ? displayId : 0;
        } else {
            displayId = displayId <= 0 ? minSeqId : displayId;
        }
        return ChapterDataManager.getInstance().getChapterBySeqId(bookId, displayId);
    }

    /**
     * The seq id of the chapter on show, resolved as findDisplayChapter and getDisplayChapterBySeqId
     * resolve it (on a book's cover it is 0).
     */
    private int shownSeqId() {
        int seqId = currentChapter2 != null ? currentChapter2.seqId : 0;
        boolean cover = UserManager.hasCoverChapter(bookId);
        if ((cover ? seqId < 0 : seqId <= 0) && currentChapterModel != null) {
            seqId = currentChapterModel.seq_id;
        }
        if (cover) {
            return seqId > 0 ? seqId : 0;
        }
        return seqId <= 0 ? minSeqId : seqId;
    }

    /**
     * The chapter after the one on show.
     */
    public BookChapterModel findNextChapter() {
        return ChapterDataManager.getInstance().getNextChapter(bookId, shownSeqId());
    }

    /**
     * The chapter before the one on show.
     */
    public BookChapterModel getPreviousChapter() {
        return ChapterDataManager.getInstance().getPreviousChapter(bookId, shownSeqId());
    }

    public BookChapterModel getPreChapter() {
        return getPreviousChapter();
    }

    /**
     * Needs a canvas, a callback and a current page. It redraws the current page and invalidates
     * the view.
     */
    @Override
    public void drawCurrentPage() {
        if (pageCanvas != null && callback != null && currentPage != null) {
            currentPage.draw(pageCanvas, true, -1, false);
            callback.invalidateView();
        }
    }

    public void reload() {
        reloadCurrentChapter(false);
    }

    /**
     * Pending loads are cancelled first, so none of them posts chapters for the old position after
     * the reload starts.
     */
    public void reloadCurrentChapter(boolean isNormalMode) {
        if (callback == null) {
            return;
        }
        cancelPostedChapterTasks();
        BookBannerPresenter.getInstance().clear();
        BookBannerPresenter.getInstance().setNeedRefresh(true);
        BookChapterModel targetChapter = findDisplayChapter();
        currentChapterModel = targetChapter;
        // With no chapter to show, the selection is cleared and the activity is told the load
        // failed.
        if (targetChapter == null) {
            if (callback != null) {
                callback.clearSelection();
            }
            if (activityCallback != null) {
                activityCallback.onChapterMissing(true);
            }
            return;
        }
        // The id is set before the background build. The build only installs its result if this id
        // is unchanged.
        currentChapterId2.set(targetChapter.id);
        chapterLoader.setCurrentChapterId(currentChapterModel.id);
        // The old chapter is recycled before the current chapter becomes the previous one.
        recycleOldChapter();
        previousChapter = currentChapter2;
        previousPage = currentPage;
        // A first version of the chapter is built and drawn synchronously, so the view has
        // something to show. The full build below replaces it later.
        currentChapter2 = buildPageForModel(currentChapterModel);
        currentPage = currentChapter2.getPages().get(0);
        if (previousPage != null && backCanvas != null) {
            previousPage.draw(backCanvas, false, 0, false);
        }
        if (pageCanvas != null) {
            currentPage.draw(pageCanvas, true, 0, false);
        }
        callback.invalidateView();
        final boolean isReloadMode = isNormalMode;
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdRenderer adRenderer;
                synchronized (currentChapterId2) {
                    adRenderer = buildPageWithFlags(currentChapterModel, isReloadMode, isReloadMode ? 2 : 0, 1);
                    // The built chapter is dropped if the callback is gone or a newer load has
                    // changed the tracked id.
                    if (callback != null && adRenderer != null && currentChapterId2.get() == adRenderer.chapterId) {
                        currentChapter2 = adRenderer;
                        List<PageItem> lists = currentChapter2.getPages();
                        // Picks the first page whose ad presenter is not a PageSingleAd. If every
                        // page is one, the page from the first build stays current.
                        for (int i = 0; i < lists.size(); i++) {
                            if (!(lists.get(i).getAdPresenter() instanceof com.zennora.reader.engine.ad.PageSingleAd)) {
                                currentPage = lists.get(i);
                                break;
                            }
                        }
                        if (pageCanvas != null) {
                            currentPage.draw(pageCanvas, true, 0, false);
                        }
                        callback.invalidateView();
                        callback.clearSelection();
                        redrawPage(1);
                        // Content is requested only when the chosen page is of type -1.
                        if (chapterLoader != null&&currentPage!=null&&currentPage.pageType==-1) {
                            chapterLoader.decodeChapter(currentChapterModel, bookId3, readConfig, (readStatus==null?0:readStatus.auto_buy), currentChapter2.chapterId, getPageStyleId());
                        }
                        if (callback != null&&currentChapter2!=null) {
                            loadCurrentChapter();
                            checkAdAndShow();
                            callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                            stopLoadingPage();
                        }
                    }else{
                        return;
                    }

                }
            }
        });
    }

    /**
     * The bean is stored even when null. It is applied only to the matching book while a chapter
     * is shown.
     */
    public void setAuthorReward(RewardAuthorBean bean) {
        rewardAuthor = bean;
        if (bean == null) {
            return;
        }
        if (bookId == bean.getBookId() && currentChapter2 != null) {
            boolean isEnabled = false;
            // With an interval, the reward shows on chapters whose seqId is a multiple of it. For
            // example, interval 5 gives seqIds 5, 10 and 15. Without an interval, it shows on the
            // one seqId from the config, when that config is enabled.
            if (bean.getShow_interval() > 0 && currentChapter2.seqId % bean.getShow_interval() == 0) {
                isEnabled = true;
            } else if (ReaderConfigUtil.isRewardAuthorConfigEnabled()) {
                if (com.zennora.reader.engine.ad.AdBitmapUtil.getRewardAuthorSeqId() == currentChapter2.seqId) {
                    isEnabled = true;
                }
            }
            if (isEnabled) {
                currentChapter2.showRewardAuthor(bean, this);
                if (callback != null && isRecommendVisible()) {
                    callback.onPageChanged();
                } else if (currentPage != null && currentPage.pageType == 3) {
                    onPageImageReady(currentPage.getPageStyle(), null);
                    refreshCurrentPage();
                    ReportUtil.reportChapterStat(bookId, currentChapter2.chapterId, "5");
                }else if(currentChapter2.getPages()!=null){
                    List<PageItem> list = currentChapter2.getPages();
                    for(PageItem pageItem:list){
                        if(pageItem!=null&&pageItem.pageType == 3){
                            pageItem.setRewardAuthorBean(bean);
                        }
                    }
                }
            }

            // The stored flag depends only on the interval being positive, not on whether this
            // chapter shows the reward. It is saved to both the detail and the shelf records.
            isEnabled = bean.getShow_interval() > 0;
            if (bookDetail != null) {
                bookDetail.setAuthor_reward(isEnabled ? 1 : 0);
                BookDetailDao.forBook(bookId).saveDetail(bookDetail);
            }
            if (bookShelf != null) {
                bookShelf.author_reward = isEnabled ? 1 : 0;
                BookShelfDao.getInstance().save(bookShelf);
            }
        }
    }

    /**
     * A null typeface selects the default font.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface == null) {
            customTypeface = FontUtil.getDefaultTypeface();
        } else {
            customTypeface = typeface;
        }
        // Each paint is tried separately, so a failure on one does not skip the other. A failure
        // clears that paint's typeface and resets the configured font id to -1.
        try {
            contentPaint.setTypeface(customTypeface);
        } catch (Exception e) {
            contentPaint.setTypeface(null);
            ReaderConfig2.getInstance().setReadFontStyleId(-1L);
        }
        try {
            layoutPaint.setTypeface(customTypeface);
        } catch (Exception e) {
            layoutPaint.setTypeface(null);
            ReaderConfig2.getInstance().setReadFontStyleId(-1L);
        }
    }

    public void setChapterSeqId(int chapterSeqId) {
        this.chapterSeqId = chapterSeqId;
    }

    public void setBookInfo(String bookTitle, String bookCoverUrl) {
        this.bookTitle = bookTitle;
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setThemeResource(ThemeClassifyResourceModel themeResource) {
        this.themeResource = themeResource;
    }

    /**
     * Acts only when the mode changes, and redraws immediately only for a page of type 7.
     */
    public void setNightMode(boolean nightMode) {
        if (nightMode != drawing) {
            drawing = nightMode;
            if (getCurrentPage() != null && getCurrentPage().pageType == 7) {
                drawCurrentPage();
            }
        }
    }

    public PageItem getPreviousPage() {
        return previousPage;
    }

    @Override
    public float getNavigationBarHeight() {
        return navigationBarHeight;
    }

    @Override
    public float getFooterHeight() {
        return bottomMargin;
    }

    @Override
    public float getSubtitleTextHeight() {
        return subtitleTextHeight;
    }

    @Override
    public float getClampedFontSize() {
        return clampedFontSize;
    }

    @Override
    public Paint getPaint(int style) {
        applyTextStyleFlags(style);
        return contentPaint;
    }

    @Override
    public Bitmap getShadowBitmap() {
        return drawBitmap;
    }

    @Override
    public boolean isAdEnabled() {
        return readStatus != null && readStatus.auto_buy > 0;
    }

    public AdRenderer getPreviousChapterPage() {
        return previousChapter;
    }

    public int getChapterCount() {
        return bookId3;
    }

    public int getConfigLineCount() {
        if (readConfig == null) {
            return 0;
        }
        return readConfig.getLines();
    }

    public PayFeedbackInfo getPayFeedbackInfo() {
        if (readConfig == null) {
            return null;
        }
        return readConfig.getPayFeedback();
    }

    /**
     * The global switch wins: when it is off, the result is false whatever the book flags say.
     * When it is on, either the shelf flag or the detail flag equal to 1 is enough.
     */
    public boolean isAuthorRewardEnabled() {
        boolean bookReward = false;
        if (bookShelf != null && bookShelf.author_reward == 1) {
            bookReward = true;
        }
        boolean detailReward = false;
        if (bookDetail != null && bookDetail.getAuthor_reward() == 1) {
            detailReward = true;
        }
        if (!ReaderConfigUtil.isAuthorRewardEnabled()) {
            return false;
        }
        return (bookReward || detailReward);
    }

    public void openCurrentChapter() {
        cancelPostedChapterTasks();
        BookBannerPresenter.getInstance().reset();
        BookBannerPresenter.getInstance().setEnabled(true);
        currentChapterModel = findDisplayChapter();
        if (currentChapterModel == null) { // 没获取到章节
            if (callback!=null) {
                callback.clearSelection();
            }
            if (activityCallback!=null){
                activityCallback.onChapterMissing(true);
            }
            return;
        }
        callback.clearCanvas();
        currentChapterId2.set(currentChapterModel.id);
        chapterLoader.setCurrentChapterId(currentChapterModel.id);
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
                    final AdRenderer chapterPage = buildPageWithFlags(currentChapterModel, false, 0, 1);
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
                            event.setBookId(bookId);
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
                            cachedCoverBitmap = createRoundedBitmap(coverBitmap, width, height, round);
                            drawCurrentPage();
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
        // Work still running for this loader checks the callback and stops once it is gone.
        callback = null;
        activityCallback = null;
        if (chapterLoader != null) {//释放章节加载器
            chapterLoader.release();
        }
        EventBus.getDefault().unregister(this);
        // mainHandler is static, so this clears pending work for every loader that shares it, not
        // only this one.
        workHandler.removeCallbacksAndMessages(null);
        final Looper mainLooper = Looper.getMainLooper();
        Looper looper = workHandler.getLooper();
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
        recycleRecommendCovers();

        BitmapUtils.clear();

        if (cachedCoverBitmap != null && !cachedCoverBitmap.isRecycled()) {
            cachedCoverBitmap.recycle();
            cachedCoverBitmap = null;
        }

        // 上报翻页耗时统计
        com.zennora.reader.monitor.ReadTimeMonitor.report(bookId, lastDecodeTime, maxCallTime, avgCallTime, minPreloadTime,
                maxPreloadTime, avgPreloadTime);
    }

    public BookChapterModel getDisplayChapterBySeqId() {
        // Resolves which sequence number to look up. For books with a chapter 0, only negative
        // values are invalid: -1 falls back to currentChapter.seq_id, and then to 0. Otherwise 0
        // is invalid too: 0 falls back to currentChapter.seq_id, and then to minSeqId.
        int seqId = currentChapter2 != null ? currentChapter2.seqId : 0;
        if (UserManager.hasCoverChapter(bookId)) {
            seqId = seqId < 0 ? (currentChapterModel != null ? currentChapterModel.seq_id : seqId) : seqId;
        } else {
            seqId = seqId <= 0 ? (currentChapterModel != null ? currentChapterModel.seq_id : seqId) : seqId;
        }
        if (UserManager.hasCoverChapter(bookId)) {
            seqId = seqId < 0 ? 0 : seqId;
        } else {
            seqId = seqId <= 0 ? minSeqId : seqId;
        }
        return ChapterDataManager.getInstance().getChapterBySeqId(bookId, seqId);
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
        drawCurrentPage();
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
        LogUtil.i("duration", "maxNextTime:" + maxCallTime + " minNextTime:" + lastDecodeTime
                + " avgNextTime:" + avgCallTime + " current:" + parseTime);

    }

    @Override
    public float getLetterSpacing() {
        return viewHeight;
    }

    public void skipAdPage(AdRenderer content) {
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
        loadChapterForPage(currentChapterModel, false, 1);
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
                onAnimationPageChanged(1, direction);
            }
        } else {
            if (readConfig != null) {
                readConfig.onChapterChanged();
            }
            cancelPostedChapterTasks();
            BookBannerPresenter.getInstance().reset();
            BookBannerPresenter.getInstance().setEnabled(true);
            if (callback!=null) {
                callback.clearCanvas();
            }
            //请求下一章节数据
            currentChapterModel = findNextChapter();
            if (currentChapterModel == null) {
                // Reaching here means the chapter to show could not be resolved. The turn is
                // abandoned and the activity is told the chapter is missing.
                LogUtil.d("Book", "has next chapter, but can't get " + bookId + "||" + currentChapter2.chapterId);
                if (callback!=null) {
                    callback.clearSelection();
                }
                if (activityCallback!=null) {
                    activityCallback.onChapterMissing(true);
                }
                return;
            }
            currentChapterId2.set(currentChapterModel.id);
            if (chapterLoader != null) {
                chapterLoader.setCurrentChapterId(currentChapterModel.id);
            }
            recycleOldChapter();
            previousChapter = currentChapter2;
            previousPage = currentPage;
            // A page built synchronously is shown right away, so the turn has something to draw.
            // It is replaced below once the background build finishes.
            currentChapter2 = buildPageForModel(currentChapterModel);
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
                        final AdRenderer chapterPage = buildSimplePage(currentChapterModel, 1);
                        if (callback!=null&&chapterPage != null && currentChapterId2.get() == chapterPage.chapterId) {
                            currentChapter2 = chapterPage;
                            currentPage = currentChapter2.getPages().get(0);
                            if (pageCanvas != null && currentPage != null) {
                                currentPage.draw(pageCanvas, true, 0, false);
                                // 页面尚无内容时通知加载器解码
                                if (chapterLoader != null && currentPage.pageType == -1) {
                                    int autoBuy = readStatus == null ? 0 : readStatus.auto_buy;
                                    chapterLoader.decodeChapter(currentChapterModel, bookId3, readConfig, autoBuy, currentChapter2.chapterId, readConfig.getChapterConfig());
                                }
                            }
                            callback.invalidateView();
                            callback.clearSelection();
                            onAnimationPageChanged(1, direction);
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
        return bodyTextDescent;
    }

    /**
     * 如果有广告，暂停广告
     */
    public void pauseAd() {
        if (null == currentChapter2 || null == currentPage) return;
        if (null == currentPage.getAdPresenter()) return;

        // Only the current page's ad is paused. Ads on other pages are left as they are.
        currentPage.getAdPresenter().setPaused(true);
        drawCurrentPage();
    }

    public ReadConfig getReadConfig() {
        // Created lazily on first access, so this never returns null.
        if (readConfig == null) {
            readConfig = new ReadConfig(bookId);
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
        if (isTouchOnAdContent(pageItem, x, y)) {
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

    public void loadSimilarBooks(List<RecommendSimilarRespBean.DataBean.ItemsBean> itemsBeanList) {
        String url = "";
        if (itemsBeanList == null || itemsBeanList.size() < 1) {
            return;
        }
        // Covers are loaded only while the current page has pageType 5. An empty or null list
        // returns at once.
        if (this.currentPage == null || currentPage.pageType != 5) {
            return;
        }
        int h = DensityUtil.dp2px(WKRApplication.getInstance(), 119.0F);
        int w = DensityUtil.dp2px(WKRApplication.getInstance(), 93.0F);
        // Called only when the list already holds entries.
        if (bitmapItems != null && bitmapItems.size() > 0) {
            recycleRecommendCovers();
        }
        for (int i = 0; i < itemsBeanList.size(); i++) {
            if (!TextUtils.isEmpty(itemsBeanList.get(i).getCover())) {
                url = Uri.decode(itemsBeanList.get(i).getCover());
            }
            Bitmap bitmap = null;
            try {
                // Glide's future get() blocks until the cover is decoded at 93x119 dp, so this
                // method must run off the main thread. A failed load leaves bitmap null, and that
                // book is skipped.
                bitmap = Glide.with(WKRApplication.getInstance()).load(url).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(w, h).get();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // A book is kept only with a bitmap, a name and an author name. The cover url is
            // stored as its text.
            if (bitmap != null && !TextUtils.isEmpty(itemsBeanList.get(i).getName())
                    && !TextUtils.isEmpty(itemsBeanList.get(i).getAuthor_name())) {
                ImageSegment imageBitmap = new ImageSegment(itemsBeanList.get(i).getId(), itemsBeanList.get(i).getAuthor_name(), itemsBeanList.get(i).getName(),
                        bitmap, itemsBeanList.get(i).getMark());
                imageBitmap.setText(url);
                bitmapItems.add(imageBitmap);
            }
        }
        // Drawing goes to the UI thread. currentPage and pageCanvas are checked again there,
        // because they may change before the post runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == null || pageCanvas == null) {
                    return;
                }
                try {
                    Rect dirtyRect = currentPage.drawRecommendAds(pageCanvas, true);
                    if (callback != null) {
                        if (isRecommendVisible()) {
                            callback.onChapterStart();
                        } else {
                            callback.invalidateRect(currentPage.getPageStyle(), dirtyRect);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public boolean isPointInLongDescBody(PageItem currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isLongDescBodyTouched(x, y);
        }
        return flag;
    }

    public void redrawPageWithTag8() {
        if (pageCanvas == null || backCanvas == null || callback == null) {
            return;
        }
        // Redraw only with both canvases, a callback and a valid current chapter.
        if (currentChapter2 == null || currentChapter2.isEmpty()) {
            return;
        }

        if (currentPage != null) {
            currentPage.draw(pageCanvas, false, 8, false);
            callback.invalidateView();
        }
    }

    @Override
    public String getExtSourceId() {
        ReadPageCallback statSink = callback;
        if (statSink != null) {
            return statSink.getExtSourceId();
        }
        return null;
    }

    @Override
    public ThemeClassifyResourceModel getThemeResource() {
        return themeResource;
    }

    public String getPageTextAt(PageItem page, float x, float y) {
        if (page != null) {
            return page.getLongDescText(x, y);
        }
        return "";
    }

    public void redrawPageWithTag7() {
        if (pageCanvas == null || backCanvas == null || callback == null) {
            return;
        }
        // Same preconditions as redrawPageWithTag8.
        if (currentChapter2 == null || currentChapter2.isEmpty()) {
            return;
        }

        if (currentPage != null) {
            currentPage.draw(pageCanvas, false, 7, false);
            callback.invalidateView();
        }
    }

    public void refreshThemeColors(boolean redrawCurrentPage) {
        // 种草卡片颜色由 callback.isAdAttached() 决定
        if (callback != null && callback.isAdAttached()) {
            this.textColor = ReaderThemeResources.getWapContentColor();
            ReaderThemeResources.getThankAuthorBaseColor();
        } else {
            this.textColor = ReaderThemeHelper.getMainColor(getThemeResource());
            ReaderThemeResources.getThankAuthorColor();
        }
        this.minorColor = ReaderThemeHelper.getMinorColor(getThemeResource());
        // An unparsable read-tip color falls back to white.
        try {
            this.accentColor = Color.parseColor(ReaderConfigUtil.getReadTipTextColor());
        } catch (Exception e) {
            this.accentColor = Color.WHITE;
        }
        this.dividerColor = ReaderThemeHelper.getDividerColor(getThemeResource());
        // If the view size is not known yet (0 or less), the screen size is used. RGB_565 has no
        // alpha, so the background is always opaque.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            if (pageWidth <= 0) {
                pageWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance());
            }
            if (pageHeight <= 0) {
                pageHeight = DensityUtil.getScreenHeight(WKRApplication.getInstance());
            }
            backgroundBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(backgroundBitmap);
        ReaderThemeHelper.BackgroundSpec backgroundSpec = ReaderThemeHelper.createBackground(getThemeResource());
        // A usable theme bitmap is stretched over the whole width x height; otherwise the theme
        // color fills it. backgroundColor always takes color2 either way.
        if (backgroundSpec.getBitmap() != null && !backgroundSpec.getBitmap().isRecycled()) {
            canvas.drawBitmap(backgroundSpec.getBitmap(), null, new Rect(0, 0, pageWidth, pageHeight), null);
        } else {
            canvas.drawColor(backgroundSpec.getColor());
        }
        backgroundColor = backgroundSpec.getColor();
        if (callback != null) {
            callback.setBackgroundColor(backgroundColor);
        }
        // The current page is redrawn only when asked, and only while the recommend view is not
        // visible.
        if (!isRecommendVisible() && redrawCurrentPage && currentPage != null && callback != null
                && pageCanvas != null) {
            applyTextStyleFlags(0);
            currentPage.draw(pageCanvas, false, 9, false);
            callback.invalidateView();
        }
    }

    public boolean isPointInPageRange(PageItem currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isCoverTouched(x, y);
        }
        return flag;
    }

    public void updatePageAnimation(final int sx, final int sy, final boolean next) {
        if (pageCanvas == null) {
            return;
        }
        if (batteryState == null) {
            batteryState = new PageSettings();
        }
        batteryState.level = sx;
        batteryState.scale = sy;
        batteryState.charging = next;
        // The post reads currentPage and previousPage when it runs, not when scheduled.
        // previousPage goes to the back canvas, currentPage to the front. A pageType 6 page with
        // its long description visible is not redrawn.
        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                if (previousPage != null && backCanvas != null) {
                    if (previousPage.pageType != 6 || !previousPage.isLongDescVisible()) {
                        previousPage.drawBatteryIcon(backCanvas, true);
                    }
                }
                if (currentPage != null) {
                    if (currentPage.pageType != 6 || !currentPage.isLongDescVisible()) {
                        Rect dirtyRect = currentPage.drawBatteryIcon(pageCanvas, true);
                        if (callback != null) {
                            callback.invalidateRect(currentPage.getPageStyle(), dirtyRect);
                        }
                    }
                }
            }
        };
        uiHandler.post(drawRunnable);
    }

    public int getLineCount() {
        return readConfig == null ? 0 : readConfig.getLineCount();
    }

    public boolean isPointInPageBounds(PageItem currentPage2, int sx, int sy) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isPageBottomTouched(sx, sy);
        }
        return flag;
    }

    public void scheduleBookmarkUpdate(final PageItem targetPage, final int bookmarkState) {
        if (pageCanvas == null || backCanvas == null || callback == null) {
            return;
        }

        Runnable bookmarkRunnable = new Runnable() {
            @Override
            public void run() {
                if (targetPage == null) {
                    return;
                }
                // With an ad presenter, the state goes to the presenter and the page is always
                // redrawn. Otherwise the page is redrawn only when its state differs.
                if (targetPage.getAdPresenter() != null) {
                    targetPage.getAdPresenter().setBookmarkState(bookmarkState);
                    targetPage.draw(pageCanvas, false, 12, false);
                } else if (targetPage.getState() != bookmarkState) {
                    targetPage.setPageStyle(bookmarkState);
                    targetPage.draw(pageCanvas, false, 12, false);
                }
            }
        };
        uiHandler.post(bookmarkRunnable);
    }

    public void loadBookDetailAsync() {
        // Skipped only when offline reading is off (config 0) and there is no network.
        if (UserManager.getOfflineReadConfig() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            return;
        }
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BookDetailModel bookDetailModel = BookRepository.getInstance().getBookDetailWithParams(bookId, false, -1, null);
                // A null result keeps the previous bookDetail. The write is guarded by detailLock.
                synchronized (detailLock) {
                    if (bookDetailModel != null) {
                        bookDetail = bookDetailModel;
                    }
                }
            }
        });
    }

    @Override
    public boolean isScrolling() {
        return callback != null && callback.hasAd();
    }

    @Override
    public Bitmap getPreviewBitmap(int y, int windowBackgroundColor) {
        // With an ad attached, the wap background color is used and no book bitmap is passed.
        int windowBackgroundColor_ = backgroundColor;
        Bitmap bookBitmap_ = this.backgroundBitmap;
        if (callback.isAdAttached()) {
            windowBackgroundColor_ = ReaderThemeResources.getWapBackgroundColor();
            bookBitmap_ = null;
        }

        return BitmapUtils.createPageBitmap(y, pageWidth, windowBackgroundColor, windowBackgroundColor_, bookBitmap_);
    }

    @Override
    public int getDividerColor() {
        return this.dividerColor;
    }

    /**
     * 广告页
     */
    public PageItem createAdPage(AdRenderer adRenderer, int seqId) {
        if (adRenderer == null || !adEnabled) {
            return null;
        }
        ReadConfigBean.PageAdInfo pageAdModel = adRenderer.getPageAdInfo();
        // No ad page is built unless ads are enabled, the ad info exists, ad_style is 4 and
        // AdBitmapUtil agrees for this position and seq.
        if (pageAdModel == null || pageAdModel.ad_style != 4 || !AdBitmapUtil.shouldShowPageAd(pageAdModel, adRenderer.getAdPosition(), seqId)) {
            return null;
        }
        // reportType is 2 for a VIP chapter already bought, else 1 for a free chapter, else 0. The
        // VIP check is made first.
        int reportType = 0;
        if (adRenderer.isVip() == 1 && adRenderer.getBuyStatus() == 1) {
            reportType = 2;
        } else if (adRenderer.getFreeFlag() == 1) {
            reportType = 1;
        }

        AdController pageSingleAd = AdBitmapUtil.createPageAd(pageAdModel, adRenderer.getAdPosition(), bookId, adRenderer.chapterId, getBookName(), adRenderer.getChapterName(), reportType, isFullScreenEnabled(), adRenderer.getPayType(), adRenderer.getUnlockType(), adRenderer.getAdExtra());
        pageSingleAd.setPageIndex(adRenderer.getPageIndex());
        pageSingleAd.setPageCount(adRenderer.getPageCount());
        pageSingleAd.setVerticalMode(isRecommendVisible());
        pageSingleAd.setCallback(callback);
        pageSingleAd.setLayoutSize(pageWidth, getContentHeight(), contentWidth, textAreaHeight);

        PageItem pageRenderer = new PageItem(new ArrayList<>(), 0, 1, 0.0F, 12, 1, 1, 1, pageWidth, pageHeight, adRenderer.chapterId, bookId, bookDetail == null ? 0 : bookDetail.buy_type, bookId3,
                adRenderer.getChapterType(), adRenderer.getChapterVersion());
        pageRenderer.setRewardAuthorShown(isNextChapterReady());
        if (pageSingleAd instanceof PageSingleAd) {
            ((PageSingleAd) pageSingleAd).createVipTextLink(adRenderer.getVipTextLink());
        }
        pageSingleAd.layoutAdArea(horizontalPadding, pageVerticalPadding, 0.0F);
        pageRenderer.setAdListener(pageSingleAd);
        return pageRenderer;
    }

    public boolean hasNextChapterInRange() {
        if (bookDetail == null || maxSeqId <= 0) {
            return false;
        }
        int i = 0;
        AdRenderer adRenderer = currentChapter2;
        if (adRenderer != null) {
            i = adRenderer.seqId;
        }
        // 部分书籍的章节序号从 0 开始
        if (UserManager.hasCoverChapter(bookId)) {
            if (i < 0) {
                BookChapterModel bookChapterModel = currentChapterModel;
                if (bookChapterModel != null) {
                    i = bookChapterModel.seq_id;
                }
            }
        } else {
            if (i <= 0) {
                BookChapterModel bookChapterModel = currentChapterModel;
                if (bookChapterModel != null) {
                    i = bookChapterModel.seq_id;
                }
            }
        }
        // In range means seq < maxSeqId, e.g. with maxSeqId 120, seq 119 is true and seq 120 is
        // false. An unknown or out-of-range seq also calls loadChapterList(true). A missing
        // bookDetail or a maxSeqId of 0 or less returns false with no reload.
        boolean inRange;
        if (UserManager.hasCoverChapter(bookId)) {
            if (i < 0) {
                loadChapterList(true);
                inRange = false;
            } else {
                inRange = (i < maxSeqId);
                if (!inRange) {
                    loadChapterList(true);
                }
            }
        } else {
            if (i > 0) {
                inRange = (i < maxSeqId);
                if (!inRange) {
                    loadChapterList(true);
                }
            } else {
                inRange = false;
                loadChapterList(true);
            }
        }
        return inRange;
    }

    public boolean isPointInPageAlt(PageItem currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isHeadTouched(x, y);
        }
        return flag;
    }

    public boolean onViewSizeChanged() {
        // Zero-based books can be laid out without a database chapter, so currentChapterModel is
        // required only for the other books.
        if (UserManager.hasCoverChapter(bookId)) {
            if (pageCanvas == null || backCanvas == null || callback == null) {
                return false;
            }
        } else if (pageCanvas == null || backCanvas == null || this.currentChapterModel == null || callback == null) {
            return false;
        }
        int viewWidth = callback.getViewWidth();
        int viewHeight = callback.getViewHeight();
        // An unchanged view size returns false and keeps the current layout and bitmaps.
        if (viewWidth == pageWidth && viewHeight == pageHeight) {
            return false;
        }
        pageWidth = viewWidth;
        pageHeight = viewHeight;
        pageCanvas = callback.getDrawCanvas();
        backCanvas = callback.getBackCanvas();
        // Recycle and null the old background so refreshThemeColors recreates it at the new width
        // and height.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        refreshThemeColors(false);
        if (ReaderConfig2.getInstance().isFullScreenRead()) {
            // Full-screen mode leaves only the vertical margins, e.g. height 1920 and
            // pageVerticalPadding 40 give 1840. Otherwise the 25dp strip is also removed: 75px at
            // density 3 gives 1765.
            textAreaHeight = pageHeight - pageVerticalPadding * 2.0F;
        } else {
            textAreaHeight = pageHeight - DensityUtil.dp2px(WKRApplication.getInstance(), 25.0F) - pageVerticalPadding * 2.0F;
        }
        // While an ad is present but not shown, the bottom bar height is taken from the content
        // area too.
        if (callback != null && callback.hasAd() && !callback.isAdShown()) {
            textAreaHeight -= getBottomBarHeight();
        }
        applyHorizontalPadding(horizontalPadding);
        // For a zero-based book whose current page has pageType 7, this block is skipped and the
        // existing currentChapter2 is paginated again as it is.
        if (!UserManager.hasCoverChapter(bookId) || getCurrentPage() == null || getCurrentPage().pageType != 7) {
            BookChapterModel bookChapterModel = this.currentChapterModel;
            int id;
            // Re-fetch from the repository when there is no cached chapter, its id is 0 or less,
            // or its id differs from currentChapterId2. If the fetch returns null, the method
            // returns false with the new size already stored.
            if (bookChapterModel == null || (id = bookChapterModel.id) <= 0 || id != currentChapterId2.get()) {
                this.currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());
            }
            BookChapterModel chapterModel = this.currentChapterModel;
            if (chapterModel == null) {
                Log.d("open", "onViewSizeChanged  currentDbChapter null");
                return false;
            }
            // Re-paginate from the database chapter with the new width, height and margins. The
            // result is dropped if its chapterId no longer equals currentChapterId2, because the
            // reader has moved to another chapter meanwhile.
            AdRenderer chapter = buildPageWithFlags(chapterModel, false, 0, 1);
            if (callback == null || chapter == null || chapter.chapterId != currentChapterId2.get()) {
                return false;
            }
            currentChapter2 = chapter;
        }
        // The flag must be raised before loadChapterPages starts. Otherwise a load that finishes
        // inside that call would clear it first, this line would set it again, and the wait below
        // would never end.
        loadingFlag.set(true);
        drawCurrentChapter(currentChapter2, 0);
        callback.onPageChanged();
        // 等待新尺寸下的分页完成
        while (loadingFlag.get()) {
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {}
        }
        redrawPage(1);
        return true;
    }

    @Override
    public void onChapterBought(BookChapterModel chapterModel, BookReadRespBean bookReadRespBean, boolean isBuy, long orderId, String pageCode, String pos_code) {
        int auto = 0;
        if (readStatus != null) {
            auto = readStatus.auto_buy;
        }
        // This purchase event is sent only for an explicit buy or a book with auto_buy 1, and only
        // with a non-empty pageCode. subscribetype is 0 for an explicit buy and 1 otherwise.
        if (auto == 1 || isBuy) {
            if (!TextUtils.isEmpty(pageCode))
                try {
                    JSONObject jSONObject = new JSONObject();
                    if (isBuy) {
                        jSONObject.put("subscribetype", 0);
                    } else {
                        jSONObject.put("subscribetype", 1);
                    }
                    jSONObject.put("chapterid", chapterModel.id);
                    jSONObject.put("chaptercount", 1);
                    jSONObject.put("payamount", chapterModel.price);
                    jSONObject.put("fromitemcode", pos_code);
                    StatReporter.getInstance().reportCustomEvent(getBookName(), getExtSourceId(), pageCode, "wkr2701032", bookId, null, System.currentTimeMillis(), jSONObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        // bookReadRespBean must be non-null; its data may be null, and every use of bookReadModel
        // checks for that. chapterModel must also be non-null.
        BookReadModel bookReadModel = bookReadRespBean.getData();
        if (bookReadModel != null && isAdEnabled() && bookReadModel.getVip() == 1 && bookReadModel.getChapter_has_buy() == 1 && bookReadModel.getSubscribe_type() == 2) {
            if (ReaderConfig2.getInstance().shouldShowAutoBuyTips(bookId)) {
                ToastUtil.show(R.string.show_auto_buy_tips);
                ReaderConfig2.getInstance().markAutoBuyTipShown(bookId);
            }
        }
        boolean refreshList = chapterModel.buy < 1 && bookReadModel != null && bookReadModel.getChapter_has_buy() == 1;
        if ((isAdEnabled() || (bookReadModel != null && bookReadModel.getAuto_buy() == 1)) && chapterModel.vip >= 1) {
            EventBus.getDefault().post(new VipRemindEvent(refreshList, bookId));
        }
        // Today's paid total grows only when the server reports buy_now 1.
        if (bookReadModel != null && bookReadModel.getBuy_now() == 1) {
            String today1 = DateUtils.getTodayDateString();
            PrefsHelper.setDailySpent(today1, PrefsHelper.getDailySpent(today1) + bookReadModel.getPrice());
        }
        if (isBuy || auto == 1 || (bookReadModel != null && bookReadModel.getAuto_buy() == 1)) {
            if (chapterModel.vip >= 1 && chapterModel.buy < 1) {
                // On in-app-pay devices with in_app 1, 2 or 4, or on limited devices with in_app
                // 2, return here. This skips the charge event, the first-buy record and the
                // auto-buy switch.
                if (DeviceUtils.isInAppPayDevice() && bookReadModel != null && (bookReadModel.getIn_app() == 2 || bookReadModel.getIn_app() == 1 || bookReadModel.getIn_app() == 4) || (DeviceUtils.isInAppPayLimited() && bookReadModel != null && bookReadModel.getIn_app() == 2)) {
                    return;
                }
                try {
                    JSONObject extJson = new JSONObject();
                    int type = 0;
                    if (bookReadModel != null && bookReadModel.getAuto_buy() == 1) {
                        type = 1;
                    } else if (readStatus != null && readStatus.auto_buy == 1) {
                        type = 1;
                    }
                    extJson.put("subscribetype", type);
                    extJson.put("chapter", chapterModel.id);
                    extJson.put("chaptercount", 1);
                    // A VIP account reports the server's VIP price when a response is present;
                    // every other case reports the chapter price.
                    if (User.getInstance().getAccount().isVip()) {
                        if (bookReadModel != null) {
                            extJson.put("amount", bookReadModel.getVip_price());
                        } else {
                            extJson.put("amount", chapterModel.price);
                        }
                    } else {
                        extJson.put("amount", chapterModel.price);

                    }
                    extJson.put("source", pos_code);
                    // status is the error code when the response code is non-zero, "-1" when there
                    // is no data, "0" when buy_now is 1, and "c_50001" otherwise.
                    extJson.put("status", bookReadRespBean.getCode() != 0 ? "" + ErrorCodeUtil.getErrorCode(bookReadRespBean) : (!bookReadRespBean.hasData() ? "-1" : ((bookReadModel != null && bookReadModel.getBuy_now() == 1) ? "0" : "c_50001")));
                    extJson.put("sourceid", 4);
                    extJson.put("charge_source_id", 3);
                    // orderid is added only for a non-zero order id.
                    if (orderId != 0) {
                        extJson.put("orderid", orderId);
                    }

                    StatReporter.getInstance().reportCustomEvent(getBookName(), getExtSourceId(), pageCode, "wkr2701059", bookId, null, System.currentTimeMillis(), extJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bookReadModel != null && bookReadModel.getFirst_buy() == 1) {
                    firstBuyChapterId = bookReadModel.getChapter_id();
                }
                if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig())) {
                    // Auto-buy is switched on only after an explicit buy with buy_now 1, when it
                    // is not yet open for this book and isAdEnabled() is false. With offline
                    // auto-buy disabled and no network, nothing changes.
                    if (isBuy && !ReaderConfig2.getInstance().isHandledAutoBuy(bookId) && (bookReadModel != null && bookReadModel.getBuy_now() == 1)) {
                        if (PrefsHelper.getOfflineAutoBuyConfig() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                            return;
                        }

                        if (!isAdEnabled()) {
                            setAutoBuy(1);
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                            ToastUtil.show(R.string.show_auto_buy_tips);
                            EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                        }
                    }
                }
            }
        }
    }

    @Override
    public Bitmap getEncourageBitmap(int i) {
        // The red bitmap is used for 1 and the blue one for any other value. Each is loaded once
        // and reloaded only after it has been recycled.
        if (i == 1) {
            if (redEncourageBitmap == null || redEncourageBitmap.isRecycled()) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_encourage_bitmap_red));
                if (bitmapDrawable != null) {
                    redEncourageBitmap = bitmapDrawable.getBitmap();
                }
            }
            return redEncourageBitmap;
        } else {
            if (blueEncourageBitmap == null || blueEncourageBitmap.isRecycled()) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_encourage_bitmap_blue));
                if (bitmapDrawable != null) {
                    blueEncourageBitmap = bitmapDrawable.getBitmap();
                }
            }
            return blueEncourageBitmap;
        }
    }

    public boolean isPaidContentMode() {
        // In pay-ad mode the answer depends on hasPayAdShown; otherwise on hasNextPageWithBook.
        if (UserManager.isPayAdMode()) {
            return hasNextPageFastOpen();
        }
        return hasNextPageWithBook();
    }

    public boolean isPointInRecommendItem(int a, PageItem currentPage2, float x, float y, RecommendItemBean recommendItemBean) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isRecommendLayout3Touched(x, y, a, recommendItemBean);
        }
        return flag;
    }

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
            EventBus.getDefault().register(this);
        }
        // These calls run on the calling thread before the background load starts, so the
        // open-start mark comes before every later mark.
        BookOpenReportHelper.getInstance().markOpenStart(String.valueOf(bookId));
        BookRepository.getInstance().fetchCoverCommentIfAllowed(bookId, "ReadBookActivity");
        BookRepository.getInstance().fetchNewReadDetail(bookId);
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
                    readConfig = new ReadConfig(bookId);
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
                            ErrorTracker.getInstance().reportConfigCheckFailed(bookId, data.getCode(), data.getRealResponseCode());
                            return;
                        }
                    }
                    BookBannerPresenter.getInstance().reset();
                    BookOpenReportHelper.getInstance().markDbDetailStart(String.valueOf(bookId));
                    bookDetail = BookDetailDao.forBook(bookId).getBookDetail(bookId);
                    BookOpenReportHelper.getInstance().markDbDetailEnd(String.valueOf(bookId));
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
                        ErrorTracker.getInstance().reportBlockedOpen(bookId, chapterId);
                        return;
                    } else {
                        readStatus = BookRepository.getInstance().getReadStatus(bookId);
                        if (readStatus == null) {
                            readStatus = new BookReadStatusModel();
                            readStatus.book_id = bookId;
                        }
                        // Captured before chapter_id is overwritten below. A book with no saved
                        // chapter counts as a first read, which later decides whether auto_buy
                        // comes from the server detail and whether read time is reported.
                        boolean isFirstRead = readStatus.chapter_id == 0;
                        // A new ChapterLoader is created on each open. Its last argument is true
                        // only when getLineCount() returns 1.
                        chapterLoader = new ChapterLoader(bookId, BookPageLoader.this, getLineCount() == 1);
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
                                chapterLoader.setCurrentChapterId(chapterId);
                            } else if (readStatus.chapter_id <= 0) {
                                readStatus.chapter_id = chapterId;
                                readStatus.chapter_offset = (chapterOffset <= 0 ? 0 : chapterOffset);
                                currentChapterId2.set(readStatus.chapter_id);
                                chapterLoader.setCurrentChapterId(readStatus.chapter_id);
                            } else {
                                currentChapterId2.set(readStatus.chapter_id);
                                chapterLoader.setCurrentChapterId(readStatus.chapter_id);
                            }
                        } else if (readStatus.chapter_id > 0) {
                            currentChapterId2.set(readStatus.chapter_id);
                            chapterLoader.setCurrentChapterId(readStatus.chapter_id);
                        }
                        resetTurnInProgress();
                        if (!isInit) {
                            // On a non-init open, the chapter load starts right away with the
                            // chosen id, which may still be 0 when no chapter was chosen.
                            fastOpen(bookId, currentChapterId2.get(), true);
                        }
                        if (bookDetail == null || bookDetail.id < 1) {
                            needFetchDetail = true;
                            if (!isInit) {
                                BookOpenReportHelper.getInstance().markNetDetailStart(String.valueOf(bookId));
                            }
                            ArrayList<Exception> exceptions = new ArrayList<>();
                            RequestBookDetailExtParams requestBookDetailExtParams = new RequestBookDetailExtParams.Builder().bookid(bookId)
                                    .reportBaseModel(BookOpenReportHelper.getInstance().getReportBaseModel())
                                    .uniqidInfoWithOpenBook(isInit ? null : BookOpenReportHelper.getInstance().getUniqidInfo(String.valueOf(bookId)))
                                    .exceptions(exceptions).build();
                            // Blocking network call. The result is assigned under detailLock, the
                            // same lock the error branches hold while checking
                            // isFastOpenComplete().
                            BookDetailModel newDetail = BookRepository.getInstance().getBookDetailWithParams(bookId, true, currentChapterId2.get(), requestBookDetailExtParams);
                            synchronized (detailLock) {
                                bookDetail = newDetail;
                            }
                            if (!isInit) {
                                BookOpenReportHelper.getInstance().markNetDetailEnd(String.valueOf(bookId));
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
                                    ErrorTracker.getInstance().reportBookDetailFailed(bookId, chapterId, code, realResponseCode, exceptions);
                                    return;
                                }
                            } else if (isFirstRead) {
                                readStatus.auto_buy = bookDetail.auto_buy;
                            }
                        }
                        // A book without a current chapter opens on its cover page
                        boolean coverPageShown = UserManager.hasCoverChapter(bookId) && bookDetail != null && currentChapterId2.get() == 0 && !isInit;
                        if (coverPageShown) {
                            currentChapter2 = buildPageForChapter(null, 0);
                            callback.setAutoScroll(true);
                            drawCurrentChapter(currentChapter2, 0);
                            callback.setBookmarkVisible(true);
                            callback.hideLoading();
                            BookOpenReportHelper.getInstance().reportCoverOpen(String.valueOf(bookId));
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
                                    ErrorTracker.getInstance().reportConfigLoadFailed(bookId, data2.getCode(), data2.getRealResponseCode());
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
                        BookRepository.getInstance().addViewHistory(bookId);
                        PickupPresenter.getInstance().markBookOpened(bookId);
                        // bookId holds the local chapter count from here on. It is replaced after
                        // a chapter list sync and passed to scrollTo and updateProgress.
                        chapterCount = countChapterPages(bookId);
                        LogUtil.d("WKRApplication", "bookchapter count=" + chapterCount);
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
                        if (chapterCount < 1) {
                            if (UserManager.getNetworkMode() == 0) {
                                if (!NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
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
                                        ErrorTracker.getInstance().reportNoNetwork(bookId, chapterId);
                                        return;
                                    }
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListStart(String.valueOf(bookId));
                                }
                                BaseRespBean loadLatestChapters = ChapterDataManager.getInstance().syncChapterList(bookId);
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListEnd(String.valueOf(bookId));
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
                                            ErrorTracker.getInstance().reportChapterListRestricted(bookId, chapterId, loadLatestChapters.getCode(), loadLatestChapters.getRealResponseCode());
                                        } else {
                                            currentChapter2 = buildPageWithIndex(null, chapterId, 3);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            int code2 = (loadLatestChapters == null ? -1 : loadLatestChapters.getCode());
                                            int realResponseCode2 = (loadLatestChapters != null ? loadLatestChapters.getRealResponseCode() : -1);
                                            ErrorTracker.getInstance().reportChapterListFailed(bookId, chapterId, code2, realResponseCode2);
                                        }
                                        return;
                                    }
                                }
                                // The count is read again because the sync just filled the local
                                // chapter list.
                                chapterCount = BookRepository.getInstance().getChapterCount(bookId);
                            } else {
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListStart(String.valueOf(bookId));
                                }
                                BaseRespBean loadLatestChapters2 = ChapterDataManager.getInstance().syncChapterList(bookId);
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterListEnd(String.valueOf(bookId));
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
                                            ErrorTracker.getInstance().reportChapterListRestricted(bookId, chapterId, loadLatestChapters2.getCode(), loadLatestChapters2.getRealResponseCode());
                                        } else {
                                            currentChapter2 = buildPageWithIndex(null, chapterId, 3);
                                            drawCurrentChapter(currentChapter2, 0);
                                            callback.setBookmarkVisible(true);
                                            callback.hideLoading();
                                            callback.scrollTo(1, 1);
                                            int code3 = (loadLatestChapters2 == null ? -1 : loadLatestChapters2.getCode());
                                            int realResponseCode3 = (loadLatestChapters2 != null ? loadLatestChapters2.getRealResponseCode() : -1);
                                            ErrorTracker.getInstance().reportChapterListFailed(bookId, chapterId, code3, realResponseCode3);
                                        }
                                        return;
                                    }
                                }
                                chapterCount = BookRepository.getInstance().getChapterCount(bookId);
                            }
                            // Both the sync path and the local path refresh the chapter counts and
                            // the saved id list.
                            reloadChapterCounts();
                            saveChapterIdList();
                        } else {
                            reloadChapterCounts();
                            saveChapterIdList();
                        }
                        pageCount2 = BookDetailDao.forBook(bookId).getPageCount();
                        // Chapters are preloaded only when the book has chapters and the cover
                        // page was shown. A null read status preloads with auto_buy 0.
                        if (chapterCount > 0 && coverPageShown) {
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
                            currentDbChapter = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId, minSeqId);
                            if (isSwitchChapter && currentDbChapter != null) {
                                currentDbChapter = ChapterDataManager.getInstance().getChapterBySeqId(bookId, currentDbChapter.seq_id);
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
                                    ErrorTracker.getInstance().reportFirstChapterMissing(bookId, chapterId);
                                    return;
                                }
                            } else {
                                currentChapterId2.set(currentDbChapter.id);
                                chapterLoader.setCurrentChapterId(currentDbChapter.id);
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        // From here on, the read status's auto_buy overrides the value in the
                        // detail.
                        bookDetail.auto_buy = readStatus.auto_buy;
                        if (!coverPageShown) {
                            currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());
                            // The chosen chapter is not in the local database. Any pending
                            // AutoSwitchTask is cancelled first, so only the switch posted by this
                            // open can run.
                            if (currentChapterModel == null) {
                                // Chapter is missing locally: ask the server for a neighbouring chapter and switch to it
                                if (autoSwitchTask != null) {
                                    uiHandler.removeCallbacks(autoSwitchTask);
                                    autoSwitchTask = null;
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterCheckStart(String.valueOf(bookId));
                                }
                                ErrorTracker.getInstance().reportChapterMissing(bookId, currentChapterId2.get());
                                synchronized (detailLock) {
                                    if (isFastOpenComplete()) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                        return;
                                    }
                                }
                                BaseRespBean data3 = ChapterDataManager.getInstance().checkChapter(bookId, currentChapterId2.get());
                                if (data3 != null && data3.getCode() == 0 && data3.getData() != null) {
                                    // A previous chapter from the server is preferred over a next
                                    // one. Finding the previous chapter sets
                                    // hasNextChapterPending, and finding the next one sets
                                    // autoScrollFlag. The next branch is entered on
                                    // next_chapter_id but looks the chapter up by next_seq_id.
                                    if (((CheckChapterRespBean.DataBean) data3.getData()).getPrev_seq_id() > 0) {
                                        currentChapterModel = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId, ((CheckChapterRespBean.DataBean) data3.getData()).getPrev_seq_id());
                                        LogUtil.d("PPPPPP", "open() : prechapter currentDbChapter -> " + String.valueOf(currentChapterModel));
                                        if (currentChapterModel != null) {
                                            hasNextChapterPending = true;
                                        }
                                    } else if (((CheckChapterRespBean.DataBean) data3.getData()).getNext_chapter_id() > 0) {
                                        currentChapterModel = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId, ((CheckChapterRespBean.DataBean) data3.getData()).getNext_seq_id());
                                        LogUtil.d("PPPPPP", "open() : nextChapter currentDbChapter -> " + String.valueOf(currentChapterModel));
                                        if (currentChapterModel != null) {
                                            autoScrollFlag = true;
                                        }
                                    }
                                    if (currentChapterModel != null) {
                                        LogUtil.d("PPPPPP", "open() : \u81ea\u52a8\u5207\u6362\u7ae0\u8282");
                                        autoSwitchTask = new AutoSwitchTask(!isInit);
                                        uiHandler.post(autoSwitchTask);
                                    }
                                }
                                if (!isInit) {
                                    BookOpenReportHelper.getInstance().markChapterCheckEnd(String.valueOf(bookId));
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
                            callback.scrollTo(chapterCount, 0);
                        } else {
                            callback.scrollTo(chapterCount, currentChapterModel.seq_id);
                        }
                        loadCurrentChapter();
                        if (!isInit) {
                            BookOpenReportHelper.getInstance().reportDecodeChapterStart(String.valueOf(bookId));
                        }
                        if (!coverPageShown) {
                            synchronized (detailLock) {
                                // The page is built under detailLock. The result is dropped when
                                // currentChapterId2 changed while it was built, so a newer chapter
                                // choice is not overwritten; only the loading state is cleared.
                                AdRenderer renderer = buildPageWithSeq(currentChapterModel, 1, !isInit, isSecondOpen ? 1 : 0);
                                if (callback == null || renderer == null || currentChapterId2.get() != renderer.chapterId) {
                                    if (callback != null) {
                                        callback.setBookmarkVisible(true);
                                        callback.hideLoading();
                                    }
                                    return;
                                }
                                LogUtil.d("pultimesss", System.currentTimeMillis() + " currentChapter\u8d4b\u503c");
                                currentChapter2 = renderer;
                                drawCurrentChapter(currentChapter2, 0);
                                loadFontTypeface();
                                checkAdAndShow();
                                callback.setBookmarkVisible(true);
                                callback.hideLoading();
                            }
                            LogUtil.i("fhpfhp", "open end");
                            // The open counts as finished only on a non-init open whose first page
                            // type is neither -1 nor 5. Read time is reported as well only on a
                            // first read with report mode 1.
                            if (!isInit && currentChapter2 != null && currentChapter2.getPages() != null && currentChapter2.getPages().size() > 0 && currentChapter2.getPages().get(0) != null && currentChapter2.getPages().get(0).pageType != -1 && currentChapter2.getPages().get(0).pageType != 5) {
                                BookOpenReportHelper.getInstance().reportOpenBookEnd(String.valueOf(bookId), false);
                                if (isFirstRead && ReaderConfig.getReadTimeReportMode() == 1) {
                                    BookRepository.getInstance().reportReadTime(bookId, currentChapter2.getReportChapterId(), currentChapter2.getReportOffset());
                                }
                            }
                        } else {
                            // On the cover path, the open is reported finished only when the first
                            // page type is 7.
                            if (!isInit && currentChapter2 != null && currentChapter2.getPages() != null && currentChapter2.getPages().size() > 0 && currentChapter2.getPages().get(0) != null && currentChapter2.getPages().get(0).pageType == 7) {
                                BookOpenReportHelper.getInstance().reportOpenBookEnd(String.valueOf(bookId), false);
                            }
                            callback.setBookmarkVisible(true);
                            callback.setAutoScroll(true);
                        }
                        if (PrefsHelper.isPrefetchEnabled()) {
                            if (ReaderConfigUtil.isRecommendPrefetchEnabled()) {
                                BookRepository.getInstance().fetchRecommendBook(bookId, true);
                            }
                            if (ReaderConfigUtil.getRelatedPrefetchMode() == 1) {
                                BookRepository.getInstance().fetchRecommendSameAuthor(bookId);
                            }
                        }
                        readConfig.markOpened();
                        // Progress, page state and the open event are only updated once a chapter
                        // was actually drawn. The shelf's last read time is attached when the book
                        // is on the shelf.
                        if (callback != null && currentChapter2 != null) {
                            callback.invalidateRegion(currentChapter2.seqId, chapterCount);
                            redrawPage(0);
                            loadLocalChapters();
                            BookShelfModel shelfBook = PickupPresenter.getInstance().getShelfBook(bookId);
                            BookOpenEvent event = new BookOpenEvent(bookId);
                            if (shelfBook != null) {
                                event.setLastReadTime(shelfBook.last_read_time);
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                }
            }
        });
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
    public float getTitleFontHeight(boolean unlocked) {
        // An unlocked title is measured at the full font size, a locked one at the clamped size.
        return unlocked ? titleFontHeight : lockedTitleFontHeight;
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

    public boolean isHitTopArea(PageItem pageRenderer, float x, float y) {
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
        PageItem pageRenderer = currentPage;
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
        } else if (currentChapterModel != null) {
            currentChapterId2.set(currentChapterModel.id);
            if (chapterLoader != null) {
                chapterLoader.setCurrentChapterId(currentChapterModel.id);
            }
        }
        // A page of type 0 is not drawn directly. Its chapter is reloaded through the load path
        // with flags 1.
        if (currentPage != null && currentPage.pageType == 0) {
            loadChapterForPage(BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get()), false, 1);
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
            redrawPage(0);
            if (callback == null) {
                return;
            }
            if (currentChapter2 == null) {
                return;
            }
        }
    }

    public boolean isHitBottomArea(PageItem pageRenderer, float x, float y) {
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
    public float getVerticalPadding() {
        return pageVerticalPadding;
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
        workHandler.removeCallbacksAndMessages(null);
        if (!workHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(LOADER_THREAD);
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        workHandler.post(new FontSizeTask(size));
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
        if (UserManager.hasCoverChapter(bookId)) {
            // With a cover chapter only a negative renderer seq falls back to the model's seq_id.
            // Without a cover, 0 also falls back.
            if (seq_id < 0 && currentChapterModel != null) {
                seq_id = currentChapterModel.seq_id;
            }
            return seq_id > 0 && seq_id >= minSeqId;
        }
        if (seq_id <= 0 && currentChapterModel != null) {
            seq_id = currentChapterModel.seq_id;
        }
        return seq_id > 0 && seq_id > minSeqId;
    }

    public boolean isHitCenterArea(PageItem pageRenderer, float x, float y) {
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
    public float getTextAreaHeight() {
        return textAreaHeight;
    }

    @Override
    public List<ImageSegment> getSimilarBooks() {
        return bitmapItems;
    }

    public boolean isPageFlipAnimated() {
        if (UserManager.isNewPageMode()) {
            return hasPrePageWithSeq();
        }
        return hasPrePage();
    }

    public boolean isHitLeftArea(PageItem pageRenderer, float x, float y) {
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
            openBook(bookChapterModel.id,0,true,false,false,false);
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
                    currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());
                    AdRenderer pageRenderer;
                    // A chapter missing from the repository still gets a placeholder page built
                    // with type 5, and the miss is reported.
                    if (currentChapterModel == null) {
                        currentChapter2 = buildPageWithIndex(null, currentChapterId2.get(), 5);
                        drawCurrentChapter(currentChapter2, 0);
                        if (callback == null) {
                            return;
                        }
                        callback.setBookmarkVisible(true);
                        callback.clearSelection();

                        callback.scrollTo(1, 1);
                        ErrorTracker.getInstance().reportMissingChapter(bookId, currentChapterId2.get());
                        return;
                    }

                    pageRenderer = decodeChapter(currentChapterModel, remoteOnly, chapterOffset, flags, searchKeyword, anchorId, highlightId, anchorTimestamp, false);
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

                    loadCurrentChapter();

                    checkAdAndShow();
                    callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                    redrawPage(1);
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
                                    // Example: a pageHeight of 1920 and a pageVerticalPadding of 60 give
                                    // 1920 - 2*60 = 1800. When the extra is false and navigationBarHeight
                                    // is 100, the result is 1700.
                                    textAreaHeight = pageHeight - pageVerticalPadding * 2;
                                } else {
                                    textAreaHeight = pageHeight - navigationBarHeight - pageVerticalPadding * 2;
                                }
                                // The header height is taken off only while an ad exists but is
                                // not yet shown.
                                if (callback != null && callback.hasAd() && !callback.isAdShown()) {
                                    textAreaHeight -= getNavigationBarHeight();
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

                            if (currentChapterModel == null) {
                                return;
                            }

                            if (callback == null) {
                                return;
                            }

                            currentChapterId2.set(currentChapterModel.id);
                            chapterLoader.setCurrentChapterId(currentChapterModel.id);
                            currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());
                            AdRenderer pageRenderer = buildSimplePage(currentChapterModel, 1);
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
                                readStatus.chapter_name = currentChapterModel.name;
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
                            redrawPage(1);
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
        workHandler.removeCallbacksAndMessages(null);

        if (!workHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(LOADER_THREAD);
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }

        workHandler.post(new ChapterRefreshTask());
    }

    public boolean isHitRightArea(PageItem pageRenderer, float x, float y) {
        return pageRenderer != null && pageRenderer.isInRightArea(x, y);
    }

    public void initReadPosition() {
        if (callback == null) {
            return;
        }
        cancelPostedChapterTasks();
        ChapterDataManager.getInstance().stopPreload();
        ChapterDataManager.getInstance().setBackward(true);
        currentChapterModel = getPreviousChapter();
        if (currentChapterModel == null) {
            Log.e("Book", "there is't pre chapter, book_id: " + bookId + ", current_chapter_id: " + currentChapterId2.get());
            if (callback != null) {
                callback.clearSelection();
            }
            if (!UserManager.hasCoverChapter(bookId)) {
                return;
            }
        }

        final boolean first;
        // With a cover chapter, having no previous chapter means stepping back onto the cover,
        // which uses chapter id 0. Without a cover this point is reached only when a previous
        // chapter exists, because of the early return above.
        if (UserManager.hasCoverChapter(bookId)) {
            first = currentChapterModel == null;
            if (currentChapterModel == null) {
                currentChapterId2.set(0);
                chapterLoader.setCurrentChapterId(0);
            } else {
                currentChapterId2.set(currentChapterModel.id);
                chapterLoader.setCurrentChapterId(currentChapterModel.id);
            }

        } else {
            currentChapterId2.set(currentChapterModel.id);
            chapterLoader.setCurrentChapterId(currentChapterModel.id);
            first = false;
        }
        recycleOldChapter();
        previousChapter = currentChapter2;
        previousPage = currentPage;
        // A page is built and shown at once so the flip has something to display. The background
        // step below then replaces it with the fully laid-out chapter.
        currentChapter2 = buildPageForModel(currentChapterModel);
        currentPage = currentChapter2.getPages().get(0);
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
                    if (UserManager.hasCoverChapter(bookId)) {
                        if (first) {
                            currentChapter2 = buildPageForChapter(currentChapterModel, 0);
                        } else {
                            AdRenderer pageRenderer = buildSimplePage(currentChapterModel, -1);
                            if (callback == null || pageRenderer == null || currentChapterId2.get() != pageRenderer.chapterId) {
                                if (callback != null) {
                                    callback.clearSelection();
                                }
                                return;
                            }
                            currentChapter2 = pageRenderer;
                        }
                    } else {
                        AdRenderer pageRenderer = buildSimplePage(currentChapterModel, -1);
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
                        currentPage = currentChapter2.getPages().get(currentChapter2.getPages().size() - 1);
                        if (currentPage != null) {
                            readStatus.chapter_offset = currentPage.startIndex;
                        }
                        autoScrollFlag = false;
                    } else {
                        List<PageItem> pages = currentChapter2.getPages();
                        for (int i = 0; i < pages.size(); i++) {
                            if (pages.get(i).getAdPresenter() instanceof PageSingleAd) {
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
                    redrawPage(-1);
                    loadCurrentChapter();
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

    public boolean isHitAdArea(PageItem pageRenderer, float x, float y, ChapterBannerBookModel chapterBannerBookModel) {
        return pageRenderer != null && pageRenderer.isInAdArea(x, y, chapterBannerBookModel);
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
        if ((currentChapterModel = getPreChapter()) == null) {
            Log.e("Book", "there is't pre chapter, book_id: " + bookId + ", current_chapter_id: " + this.currentChapterId2.get());
            ReadPageCallback pageCallback = callback;
            if (pageCallback != null) {
                pageCallback.clearSelection();
            }
            return;
        }

        callback.clearCanvas();

        // The target id is set before the background build starts. A build that finishes for an
        // older id then fails the check inside the task and is discarded.
        currentChapterId2.set(currentChapterModel.id);
        chapterLoader.setCurrentChapterId(currentChapterModel.id);
        recycleOldChapter();

        // The chapter and page being left are kept as the previous pair before the current pair is
        // replaced.
        previousChapter = currentChapter2;
        previousPage = currentPage;
        WKRApplication.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Holding chapterIdObj keeps background chapter builds from overlapping. Each
                // build checks the current id itself, so a build started for a chapter the reader
                // has already left is dropped.
                synchronized (currentChapterId2) {
                    AdRenderer chapter = buildSimplePage(currentChapterModel, -1);
                    // If the reader moved on while this chapter was being built, chapterIdObj now
                    // holds a different id. The result is then thrown away and only the selection
                    // is cleared.
                    if (callback == null || chapter == null || currentChapterId2.get() != chapter.chapterId) {
                        if (callback != null) {
                            callback.clearSelection();
                        }
                        return;
                    }

                    currentChapter2 = chapter;
                    // In normal backward paging, the first page that is not a single-page ad
                    // becomes current. If every page is a single ad, currentPage keeps its old
                    // value.
                    if (!autoScrollFlag || currentChapter2.getPages() == null || currentChapter2.getPages().size() <= 0) {
                        // 跳过单页广告，取第一个正文页
                        List<PageItem> pageList = currentChapter2.getPages();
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
                        PageItem page = currentChapter2.getPages().get(currentChapter2.getPages().size() - 1);
                        if (page != null) {
                            readStatus.chapter_offset = page.startIndex;
                        }
                        currentPage = page;
                        autoScrollFlag = false;
                    }

                    callback.clearSelection();

                    redrawPage(-1);

                    loadCurrentChapter();

                    checkAdAndShow();

                    // The callback can be cleared while the chapter is being prepared, so it is
                    // checked again here.
                    if (callback == null || currentChapter2 == null) {
                        return;
                    }
                    // Without a recommend block, the region is redrawn and loading stops without
                    // posting the decoded event.
                    if (!isRecommendVisible()) {
                        callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                        // 停止加载中状态显示
                        stopLoadingPage();
                        return;
                    }
                    //发送异步事件通知
                    ChapterDecodedCompleteEvent decodedCompleteEvent = new ChapterDecodedCompleteEvent();
                    decodedCompleteEvent.setBookId(BookPageLoader.this.bookId);
                    decodedCompleteEvent.setPage(currentPage);
                    decodedCompleteEvent.setChapter(currentChapter2);
                    decodedCompleteEvent.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.NORMAL);//回调是正常渲染
                    EventBus.getDefault().post(decodedCompleteEvent);

                    if (callback != null) {
                        callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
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
        if (pageCanvas == null || callback == null) {
            return;
        }
        if (currentPage != null && currentPage.dismissRewardAuthorBottom()) {
            currentPage.draw(pageCanvas, true, 17, false);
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
                StatReporter.getInstance().reportCustomEvent(getBookName(), getPageCode(), null,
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
                && !DeviceUtils.isFreeReadEnabled() && !DeviceUtils.isFreeReadUser()
                && !readConfig.isFreeReadMode()) {
            boolean canTryRead = bookId3 != 1;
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
        jumpTo(page, currentChapterId2.get(), false);
    }

    /**
     * 重绘当前章节页
     */
    public void drawChapterPage() {
        if (pageCanvas == null || callback == null) {
            return;
        }
        if (currentChapter2 != null && currentPage != null && currentChapter2.isChapterSwitchPage()) {
            currentPage.draw(pageCanvas, true, 17, false);
            callback.invalidateView();
        }
    }

    public boolean isTouchOnChapter(PageItem page, float x, float y) {
        if (page != null && page.getLineCount() == 3) {
            if (currentChapter2 != null && currentChapter2.hitTest(x, y)) {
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
                        synchronized (currentChapterId2) {
                            AdRenderer chapter = buildSimplePage(currentChapterModel, 1);
                            if (callback == null || chapter == null || currentChapterId2.get() != chapter.chapterId) {
                                if (callback != null) {
                                    callback.clearSelection();
                                }
                                return;
                            }

                            currentChapter2 = chapter;
                            currentPage = currentChapter2.getPages().get(0);

                            if (pageCanvas != null && currentPage != null) {
                                currentPage.draw(pageCanvas, true, 0, false);
                            }

                            callback.invalidateView();
                            callback.clearSelection();
                            loadCurrentChapter();
                            if (callback == null || currentChapter2 == null) {
                                return;
                            }
                            callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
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
                    chapterModel = BookDetailDao.forBook(bookId).getChapterById(chapterId);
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
            String key = DateUtils.getTodayDateString();
            PrefsHelper.setDailySpent(key, PrefsHelper.getDailySpent(key) + event.getData().getPrice());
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
                    StatReporter.getInstance().reportCustomEvent(getBookName(), getPageCode(), null,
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
                    chapter = BookDetailDao.forBook(bookId).getChapterById(chapterId);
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
                    jsonObject.put("amount", UserManager.getUserAccount().isVip() ? (event.getData() != null ? event.getData().getVip_price() : chapter.price) : chapter.price);
                    jsonObject.put("source", (Object) null);
                    // A failed request reports its error code. Success reports "0" when buy_now is
                    // 1, "c_50001" otherwise, and "-1" when there is no data.
                    jsonObject.put("status", event.getCode() != 0 ? ErrorCodeUtil.getErrorCode(event) + "" : (event.hasData() ? (event.getData().getBuy_now() == 1 ? "0" : "c_50001") : "-1"));
                    jsonObject.put("sourceid", 4);
                    jsonObject.put("charge_source_id", 3);
                    StatReporter.getInstance().reportCustomEvent(getBookName(), getPageCode(), null,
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
            if (currentChapterId2.get() == updatedChapter) {
                inUpdatedChapters = true;
                break;
            }
        }
        if (!inUpdatedChapters) {
            return;
        }

        String chapterFilePath = chapterFilePath(bookId, currentChapterId2.get());
        File chapterFile = new File(chapterFilePath);

        // With no local file there is nothing cached to invalidate.
        if (!chapterFile.exists()) {
            return;
        }

        BookChapterModel chapterModel = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId2.get());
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
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chapterLoader != null) {
                    chapterLoader.invalidateChapter(currentChapterId2.get());
                }
                refreshCurrentPage();
            }
        });
    }

    @Override
    public float getContentHeight() {
        return (int) (pageHeight - getBottomBarHeight());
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
        if (pageCanvas == null || backCanvas == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Pages of type 6 showing their long description get no clock text. Only the
                // current page's clock rect is invalidated.
                if (previousPage != null && (previousPage.pageType != 6
                        || !previousPage.isLongDescVisible())) {
                    previousPage.drawClockText(backCanvas, true);
                }
                if (currentPage != null && (currentPage.pageType != 6
                        || !currentPage.isLongDescVisible())) {
                    Rect rect = currentPage.drawClockText(pageCanvas, true);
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
                    LogUtil.d(TAG, "fastOpen -> 1. chapterSumCount = " + chapterSumCount);
                    // With needLoadFirst, a known chapter count and a real chapter id, a chapter
                    // found with its neighbours in the repository means the normal path can open
                    // it, so fast open stops here.
                    if (needLoadFirst && chapterSumCount > 0 && chapterId > 0) {
                        //是否有缓存直接打开
                        BookChapterModel bookChapterModel = BookRepository.getInstance()
                                .getChapterWithNeighbors(BookPageLoader.this.bookId, chapterId);
                        if (bookChapterModel != null) {
                            LogUtil.d(TAG, "fastOpen -> end. bookChapterModel != null");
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
                                && chapterLayout.buyStatus == 0 && EstrStatManager.getInstance().isReported(BookPageLoader.this.bookId)) {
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
                                LogUtil.d(TAG, "bookDetailModel -> " + bookDetailModel);
                                if (bookDetailModel != null) {
                                    bookDetail = bookDetailModel;
                                }
                            }
                        }
                        bookChapterModel.is_hot_chapter = BookDetailDao.forBook(BookPageLoader.this.bookId).getHotChapterFlag(bookChapterModel.id);
                        AdRenderer splitResult = loadChapterPage(bookChapterModel, chapterLayout, 0);
                        // A chapter that splits into no pages cannot be drawn, so the split error
                        // is recorded and nothing is shown.
                        if (splitResult == null || splitResult.getPages() == null || splitResult.getPages().isEmpty()) {
                            LogUtil.d(TAG, "fastOpen -> 9. splitChapterPages result = " + splitResult);
                            ErrorTracker.getInstance().recordSplitError(bookId, chapterId);
                            return;
                        }
                        splitResult.setHotChapter(bookChapterModel.is_hot_chapter);
                        synchronized (detailLock) {
                            LogUtil.d(TAG, "currentChapter:" + currentChapter2 + " currentPage:" + currentPage);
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
                            if (currentChapterModel == null) {
                                currentChapterModel = bookChapterModel;
                            }

                            if (currentChapterId2.get() <= 0) {
                                currentChapterId2.set(bookChapterModel.id);
                            }

                            currentChapter2 = splitResult;
                            // Set last, after the chapter is drawn and published, so
                            // isFastOpenComplete cannot see true with a half-set state.
                            detailLock.set(true);
                            LogUtil.d(TAG, "fastOpen -> 10. drawChapter = " + drawSuccess + " maxSeqId:" + getPageOffset() + " ChapterSeqId : " + splitResult.getChapterSeqId() + " pages:" + splitResult.getPages().size());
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
            cancelPostedChapterTasks();
            BookBannerPresenter.getInstance().reset();
            BookBannerPresenter.getInstance().setEnabled(true);
            if (callback != null) {
                callback.clearCanvas();
            }
            int seqId = 0;
            if (currentChapterModel != null) {
                seqId = currentChapterModel.seq_id;
            }
            currentChapterModel = getPreviousChapter();
            // For a VIP book, a missing previous chapter is accepted when the current seq id is 0
            // or 1. The flow then goes "fresh" and builds the page with no chapter. Other books
            // abort when no previous chapter is found.
            if (UserManager.isVipBook(bookId)) {
                if (currentChapterModel == null && seqId != 1 && seqId != 0) {
                    Log.e(TAG2, "has pre chapter, but can't get " + bookId + "||" + currentChapter2.chapterId);
                    return;
                }
            } else {
                if (currentChapterModel == null) {
                    Log.e(TAG2, "has pre chapter, but can't get " + bookId + "||" + currentChapter2.chapterId);
                    return;
                }
            }
            boolean fresh = false;
            if (UserManager.isVipBook(bookId)) {
                fresh = currentChapterModel == null;
                if (currentChapterModel != null) {
                    currentChapterId2.set(currentChapterModel.id);
                    if (chapterLoader != null) {
                        chapterLoader.setCurrentChapterId(currentChapterModel.id);
                    }
                } else {
                    currentChapterId2.set(0);
                    if (chapterLoader != null) {
                        chapterLoader.setCurrentChapterId(0);
                    }
                }
            } else {
                currentChapterId2.set(currentChapterModel.id);
                if (chapterLoader != null) {
                    chapterLoader.setCurrentChapterId(currentChapterModel.id);
                }
            }
            recycleOldChapter();
            previousChapter = this.currentChapter2;
            previousPage = this.currentPage;
            // The placeholder chapter is shown right away. The task below replaces it once the
            // full chapter is built.
            AdRenderer request2 = buildPageForModel(currentChapterModel);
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
                                bookChapter = buildSimplePage(currentChapterModel, -1);
                                if (callback == null || bookChapter == null || currentChapterId2.get() != bookChapter.chapterId) {
                                    if (callback != null) {
                                        callback.clearSelection();
                                    }
                                    return;
                                }
                                currentChapter2 = bookChapter;
                            }
                        } else {
                            bookChapter = buildSimplePage(currentChapterModel, -1);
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
                            callback.invalidateRegion(currentChapter2.seqId, maxSeqId);
                            stopLoadingPage();
                        }
                    }
                }
            });
        } else {
            BookBannerPresenter.getInstance().setEnabled(false);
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
    public PageSettings getBatteryState() {
        if (this.batteryState == null) {
            this.batteryState = new PageSettings();
        }
        PageSettings settings = this.batteryState;
        return settings;
    }

    /**
     * True only once fast open has published its chapter and that chapter reports as loaded.
     */
    public boolean isFastOpenComplete() {
        LogUtil.d(TAG, "fastOpenComplete -> " + detailLock.get() + " " + isChapterLoaded(currentChapter2)
                + " " + (currentChapter2 != null ? currentChapter2.getPageCount() : "null")
        );
        return detailLock.get() && isChapterLoaded(currentChapter2);
    }

    public boolean isPointInRecommend(int i,PageItem page, float x, float y, RecommendItemBean recomItem) {
        return page != null && page.hitTestRecommendItem(x, y,i,recomItem);
    }

    /**
     * Recomputes the text area height. With recommendations visible there is no vertical padding and the
     * content starts below the title padding. Otherwise the vertical padding applies at top and bottom
     * and the top offset is 0.
     */
    public void updateContentHeight() {
        Resources resources = WKRApplication.getInstance().getResources();
        if (isRecommendVisible()) {
            pageVerticalPadding = 0;
            this.contentTop = resources.getDimension(R.dimen.scroll_read_vertical_page_title_padding);
        } else {
            this.pageVerticalPadding = resources.getDimension(R.dimen.read_vertical_padding_new);
            this.contentTop = 0;
        }
        if (ReaderConfig2.getInstance().isPaddingFree()) {
            // Example: pageHeight 1920, pageVerticalPadding 40, navigation bar 120. That gives 1840 when
            // padding-free and 1720 otherwise.
            this.textAreaHeight = pageHeight - 2 * this.pageVerticalPadding;
        } else {
            this.textAreaHeight = pageHeight - navigationBarHeight - 2 * this.pageVerticalPadding;
        }
        // The header height is also subtracted when an ad is shown but hasAd is false.
        if (callback != null && callback.hasAd() && !callback.isAdShown()) {
            textAreaHeight = textAreaHeight - getNavigationBarHeight();
        }
    }

    @Override
    public boolean isButtonVisible(int i) {
        return callback.isPageVisible(i);
    }

    @Override
    public void notifyReadStateChanged() {
        BookRepository.getInstance().prefetchBookDetail(bookId);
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
            this.pageVerticalPadding = 0;
            if (callback != null && callback.isAdAttached()) {
                this.contentTop = resources.getDimension(R.dimen.margin_or_padding_16);
            } else {
                this.contentTop = resources.getDimension(R.dimen.scroll_read_vertical_page_title_padding);
            }
        } else {
            this.pageVerticalPadding = resources.getDimension(R.dimen.read_vertical_padding_new);
            this.contentTop = 0;
        }
        resources.getDimension(R.dimen.read_status_margin_vertical);
        resources.getDimension(R.dimen.margin_or_padding_16);
        resources.getDimension(R.dimen.read_chapter_title_spacing_min);
        resources.getDimension(R.dimen.read_chapter_title_spacing_max);
        resources.getDimension(R.dimen.reading_min_text_size_new);
        resources.getDimension(R.dimen.reading_max_text_size);
        int textSizeSp = ReaderConfig2.getInstance().getFontSize();
        // text size clamped to the range allowed for unbought chapters
        int sp = textSizeSp;
        if (sp < WKRApplication.getInstance().getResources().getInteger(R.integer.reading_min_unbought_text_sp_size)) {
            sp = WKRApplication.getInstance().getResources().getInteger(R.integer.reading_min_unbought_text_sp_size);
        } else if (sp > WKRApplication.getInstance().getResources().getInteger(R.integer.reading_max_unbought_text_sp_size)) {
            sp = WKRApplication.getInstance().getResources().getInteger(R.integer.reading_max_unbought_text_sp_size);
        }
        this.fontSize = DensityUtil.sp2px(textSizeSp);
        this.clampedFontSize = DensityUtil.sp2px(WKRApplication.getInstance(), sp);

        this.footerTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 15.0f);
        this.subtitleTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 10.0f);
        this.accentTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 10.5f);
        this.centeredTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 18.0f);
        this.headingTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 15.0f);
        this.captionTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 22.0f);
        this.hintTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 16.0f);
        this.chapterTitleSize = DensityUtil.sp2px(WKRApplication.getInstance(), 12.0f);

        // measure line metrics for each text style
        this.applyTextStyleFlags(12);
        this.titleFontHeight = this.getFontHeight(this.contentPaint);

        this.applyTextStyleFlags(5);
        this.lockedTitleFontHeight = this.getFontHeight(this.contentPaint);

        this.applyTextStyleFlags(8);
        this.contentHeight2 = this.getFontHeight(this.contentPaint);

        this.bodyTextDescent = this.getFontDescent(this.contentPaint);
        this.bodyTextBottom = this.getFontBottom(this.contentPaint);

        this.applyTextStyleFlags(1);
        this.bodyTopPadding = this.getFontHeight(this.contentPaint);
        this.applyTextStyleFlags(16);
        this.viewHeight = this.getFontHeight(this.contentPaint);
        this.footerOffset = this.getFontDescent(this.contentPaint);

        this.getAscentOffset(this.contentPaint);
        this.applyTextStyleFlags(16);
        this.headingOffset = getAscentOffset(this.contentPaint);
        this.subtitleTextHeight = this.getFontHeight(this.contentPaint);

        this.applyTextStyleFlags(256);
        this.footerLineHeight = this.getFontHeight(this.contentPaint);

        this.applyTextStyleFlags(512);
        this.getFontHeight(this.contentPaint);
        this.applyTextStyleFlags(1024);
        this.getFontHeight(this.contentPaint);

        // The navigation bar height must be set before the content height below is computed.
        this.navigationBarHeight = DensityUtil.getNavigationBarHeight(WKRApplication.getInstance());
        if (ReaderConfig2.getInstance().isPaddingFree()) {
            this.textAreaHeight = pageHeight - 2 * this.pageVerticalPadding;
            // Here the header is subtracted only in the padding-free branch.
            if (callback != null && callback.hasAd() && !callback.isAdShown()) {
                textAreaHeight -= getNavigationBarHeight();
            }
        } else {
            this.textAreaHeight = this.pageHeight - this.navigationBarHeight - 2 * this.pageVerticalPadding;
        }
        // Line metrics and paragraph spacing depend on the content height and fonts set above, so
        // they must come after them.
        this.updateLineMetrics(true);
        int paragraphStyle = ReaderConfig2.getInstance().getParagraphStyle();
        this.bodyLineSpacing = this.computeParagraphHeight(paragraphStyle, true);
        this.lastLineGap = this.computeParagraphHeight(paragraphStyle, false);
        this.applyHorizontalPadding(horizontalPadding);
        this.batteryBorderWidth = resources.getDimension(R.dimen.reading_board_battery_border_width);
        this.bottomMargin = DensityUtil.dp2px(WKRApplication.getInstance(), 16.0f);
        this.smallPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 8.0f);
    }


    public boolean isPointInButton(PageItem page, float x, float y) {
        return page != null && page.isTouchOnRecommend(x, y);
    }

    @Override
    public int getMinorColor() {
        return minorColor;
    }

    /**
     * Returns the top content offset, which is 0 when recommendations are hidden.
     */
    @Override
    public float getContentTop() {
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


    public boolean isPointInImage(PageItem page, float x, float y) {
        return page != null && page.isTouchOnRecommendCovers(x, y);
    }

    @Override
    public float getBodyTextBottom() {
        return this.bodyTextBottom;
    }

    public boolean isPointInLink(PageItem page, float x, float y) {
        return page != null && page.isTouchOnAdLayer(x, y);
    }

    @Override
    public String getBookName() {
        ReadPageCallback source = callback;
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
            textPaint.setColor(getMinorColor());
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
    public void reopenCurrentChapter() {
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
        if (isRewardVideoAvailable() || isOptionEnabled()) {
            BookChapterModel currentChapter = getNextChapter();
            if (currentChapter == null) return;
            BookChapterModel nextChapter = getCurrentChapter();
            if (nextChapter == null) return;
            if (currentChapter.seq_id - nextChapter.seq_id
                    > com.zennora.reader.config.ReaderConfig2.getInstance().getFreeChapterLimit()) return;
            if (callback != null) {
                AdManager.getInstance().setReportModel(callback.getReportModel());
            }
            AdManager.getInstance().showAd(activity, 1, currentChapter2, false);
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
                callback.setBookmarkVisible(true);
                drawCurrentChapter(currentChapter2, 0);
                callback.setAutoScroll(true);
                callback.clearSelection();
                callback.invalidateView();
                BookOpenReportHelper.getInstance().reportCoverOpen(String.valueOf(bookId));
                callback.scrollTo(chapterCount, 0);
            }
        } catch (Exception ignored) {
        }
    }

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
    public Bitmap getPageBackgroundBitmap() {
        return this.backgroundBitmap;
    }


    @Override
    public Activity getHostActivity() {
        return this.callback.getActivity();
    }

    @Override
    public Bitmap getPageBitmap() {
        return this.pageBitmap;
    }

    @Override
    public int getPageBackgroundColor() {
        // This returns a colour: the themed WAP background while an ad is attached, otherwise the
        // reader's background colour.
        return this.callback.isAdAttached() ? ReaderThemeResources.getWapBackgroundColor() : this.backgroundColor;
    }

    @Override
    public float getHorizontalPadding(boolean z) {
        return this.horizontalPadding;
    }

    @Override
    public float getLastLineGap() {
        return this.lastLineGap;
    }

    @Override
    public float getTitleLineGap() {
        return this.titleLineGap;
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
    public float getBodyTextDescent() {
        return this.bodyTextDescent;
    }

    @Override
    public float getBodyLineSpacing() {
        return this.bodyLineSpacing;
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
        if (UserManager.isLocalBook(this.bookId)) {
            return this.currentChapterId2.get() >= 0;
        }
        return (this.currentChapterId2.get() > 0) && (this.currentChapterModel != null);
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
                            if ((currentPage == null) || (contentPaint == null) || (pageCanvas == null)) {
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

    public boolean isTouchInAdBounds(PageItem page, float x, float y) {
        if (page == null) {
            return false;
        }
        return page.hitAdRect(x, y);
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
            if (adController.hitAdContent(x, y) || isHitAdView(page, x, y)) {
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

    public boolean isPointInRewardRect(PageItem paramPageItem, float paramFloat1, float paramFloat2) {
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

    public AdRenderer getCurrentChapterRenderer() {
        return this.currentChapter2;
    }

    public boolean isDownloadEnabled() {
        // The in-app case wins first. After that, the shelf record takes precedence over the
        // detail record, and a nonzero disable_dl returns true. With neither record, the result is
        // false.
        if ((this.bookDetail != null) && (this.bookDetail.in_app == 1) && (!BuyTypeChecker.isExcludedBuyType(this.bookDetail.buy_type)) && (DeviceUtils.isInAppPayDevice()))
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

    /** Whether the book is bought chapter by chapter on its own as the reader reaches them. */
    public boolean isAutoBuyOpen() {
        return readStatus != null && readStatus.auto_buy == 1;
    }

    /** Whether the chapter on show is a locked one of which only its preview is laid out. */
    public boolean isPreviewMode() {
        return currentChapter2 != null && currentChapter2.isLocked();
    }

    /**
     * Requires chapterLoader to be set, because unlike cancelTasks this does not check for null.
     */
    public void releaseLoader() {
        this.chapterLoader.release();
    }
    @Override
    public String getPageCode() {
        return callback != null ? callback.getPageCode() : null;
    }

    @Override
    public String getPvRefer() {
        return callback != null ? callback.getPvRefer() : null;
    }

    @Override
    public int getPageWidth() {
        return pageWidth;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    /**
     * A chapter counts as loaded once it holds pages and its first page is not a loading page.
     */
    private boolean isChapterLoaded(AdRenderer chapter) {
        return chapter != null && chapter.getPages() != null && !chapter.getPages().isEmpty()
                && chapter.getPages().get(0).pageType != -1;
    }

    /**
     * Opens the chapter at the given offset; the offset is kept only when changeChapter is set.
     */
    private void jumpTo(int offset, int chapterId, boolean changeChapter) {
        BookChapterModel chapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, chapterId);
        if (chapter == null) {
            return;
        }
        if (readStatus != null) {
            readStatus.chapter_id = chapterId;
            readStatus.chapter_offset = changeChapter ? offset : 0;
        }
        loadChapterWithFlags(chapter, false, false, 0, 1);
    }
}
