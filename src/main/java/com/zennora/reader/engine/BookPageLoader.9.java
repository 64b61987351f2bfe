package com.zennora.reader.engine;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.common.AutoBuyChecker;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.config.ReaderThemeResources;
import com.zennora.reader.config.User;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BookPageLoader implements PageRenderer.PageHost, ChapterLoader.ChapterLoadListener {
    private int pendingPageIndex;
    @ColorInt
    private int mainTextColor;
    @ColorInt
    private int textColor1;
    @ColorInt
    private int textColor2;
    @ColorInt
    private int textColor3;
    private Bitmap bookBitmap;
    @ColorInt
    private int backgroundColor;
    private ReadConfig readConfig;
    private float margin;
    private float verticalMargin;
    private float lineSpacing;
    private Bitmap blueEncourageBitmap;
    private Bitmap redEncourageBitmap;
    private float paragraphSpacing;
    private float titleLineSpacing;
    private long lastDrawTime;
    private String chapterTitle;
    private BookDetailModel bookDetail;
    private float chapterTitleSize;
    private ThemeClassifyResourceModel themeResource;
    private int bookType;
    private int firstBuyChapterId;
    private float firstLineIndent;
    private BookReadStatusModel readStatus;
    private float headingTextSize;
    private int lastPageType;
    private float bodyFontSize;
    private AdRenderer currentChapter2;
    private float titleMargin;
    private PageRenderer currentPage;
    private PageRenderer previousPage;
    private float bottomMargin;
    private float contentHeight3;
    private float contentWidth;
    private PageSettings pageAnimationHolder;
    private Paint mPaint;
    private int maxSeqId;
    private final Handler uiHandler;
    private final AtomicBoolean detailLock;
    private final AtomicInteger currentChapterId2;
    private BookChapterModel currentChapter3;
    private final AtomicBoolean loadingFlag;
    private boolean autoScrollFlag;
    private List<ImageSegment> similarBooks;
    private boolean hasBottomBar;
    private boolean adEnabled;
    private long avgPreloadTime;
    private int bookId;
    private Canvas drawCanvasQ;
    private Canvas backCanvasBack;
    private ReadPageCallback callback;
    private int width;
    private int height;

    class ImageSegment {
        private String cachedText;
        int index;
        String author;
        String content;
        Bitmap bitmap;
        int flags;

        public ImageSegment(int index, String author, String content, Bitmap bitmap, int flags) {
            this.index = index;
            this.author = author;
            this.content = content;
            this.bitmap = bitmap;
            this.flags = flags;
        }

        public String getText() {
            // Never returns null; unset text reads as "".
            return cachedText == null ? "" : cachedText;
        }

        public void setText(String text) {
            this.cachedText = text;
        }
    }

    class ScrollTask implements Runnable {
        @Override
        public void run() {
            // A positive scrollDirection moves forward, a negative one backward, and 0 does
            // nothing.
            if (scrollDirection > 0) {
                if (hasNextChapterInRange()) {
                    if (isRecommendVisible()) {
                        openCurrentChapter();
                    } else {
                        refreshPage();
                    }
                }
            } else if (scrollDirection < 0) {
                if (isAfterLastChapter()) {
                    autoScrollFlag = true;
                    if (isRecommendVisible()) {
                        loadPreChapter();
                    } else {
                        initReadPosition();
                    }
                }
            }
        }
    }

    public interface ReadPageCallback extends StatEventSink {
        int getViewWidth();

        void setBookmarkVisible(boolean visible);

        boolean hasAd();

        int getViewHeight();

        Canvas getDrawCanvas();

        void onChapterStart();

        void showMessage(String msg);

        void setBackgroundColor(@ColorInt int color);

        Bitmap getPageBitmap();

        boolean isPageVisible(int pageIndex);

        void showLoading();

        void setAutoScroll(boolean auto);

        void clearSelection();

        List<AdRenderer> getChapterPages();

        void onPageChanged();

        void notifyPageChanged();

        boolean isAdAttached();

        void bindPage(@NonNull AdRenderer adRenderer, @NonNull PageRenderer page);

        WifiAdRequestDataBean.Story getStoryAd();

        ReportBaseModel getReportModel();

        void invalidateView();

        void invalidateRegion(int x, int y);

        void invalidateRect(int pageType, Rect rect);

        void clearCanvas();

        void scrollTo(int dx, int dy);

        Activity getActivity();

        Canvas getBackCanvas();

        boolean isAdShown();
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
        if (similarBooks != null && similarBooks.size() > 0) {
            recycleBitmaps2();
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
                similarBooks.add(imageBitmap);
            }
        }
        // Drawing goes to the UI thread. currentPage and drawCanvasQ are checked again there,
        // because they may change before the post runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == null || drawCanvasQ == null) {
                    return;
                }
                try {
                    Rect dirtyRect = currentPage.drawRecommendAds(drawCanvasQ, true);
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

    public boolean isPointInPage(PageRenderer currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isLongDescBodyTouched(x, y);
        }
        return flag;
    }

    public void redrawPageWithTag8() {
        if (drawCanvasQ == null || backCanvasBack == null || callback == null) {
            return;
        }
        // Redraw only with both canvases, a callback and a valid current chapter.
        if (currentChapter2 == null || currentChapter2.isInvalid()) {
            return;
        }

        if (currentPage != null) {
            currentPage.draw(drawCanvasQ, false, 8, false);
            callback.invalidateView();
        }
    }

    @Override
    public String getExtSourceId() {
        StatEventSink statSink = callback;
        if (statSink != null) {
            return statSink.getExtSourceId();
        }
        return null;
    }

    @Override
    public ThemeClassifyResourceModel getThemeResource() {
        return themeResource;
    }

    public String getPageTextAt(PageRenderer page, float x, float y) {
        if (page != null) {
            return page.getLongDescText(x, y);
        }
        return "";
    }

    public void redrawPageWithTag7() {
        if (drawCanvasQ == null || backCanvasBack == null || callback == null) {
            return;
        }
        // Same preconditions as redrawPageWithTag8.
        if (currentChapter2 == null || currentChapter2.isInvalid()) {
            return;
        }

        if (currentPage != null) {
            currentPage.draw(drawCanvasQ, false, 7, false);
            callback.invalidateView();
        }
    }

    public void refreshThemeColors(boolean redrawCurrentPage) {
        // 种草卡片颜色由 callback.isAdAttached() 决定
        if (callback != null && callback.isAdAttached()) {
            this.mainTextColor = ReaderThemeResources.getWapContentColor();
            ReaderThemeResources.getThankAuthorBaseColor();
        } else {
            this.mainTextColor = ReaderThemeHelper.getMainColor(getThemeResource());
            ReaderThemeResources.getThankAuthorColor();
        }
        this.textColor1 = ReaderThemeHelper.getMinorColor(getThemeResource());
        // An unparsable read-tip color falls back to white.
        try {
            this.textColor2 = Color.parseColor(ReaderConfigUtil.getReadTipTextColor());
        } catch (Exception e) {
            this.textColor2 = Color.WHITE;
        }
        this.textColor3 = ReaderThemeHelper.getDividerColor(getThemeResource());
        // If the view size is not known yet (0 or less), the screen size is used. RGB_565 has no
        // alpha, so the background is always opaque.
        if (bookBitmap == null || bookBitmap.isRecycled()) {
            if (width <= 0) {
                width = DensityUtil.getScreenWidth(WKRApplication.getInstance());
            }
            if (height <= 0) {
                height = DensityUtil.getScreenHeight(WKRApplication.getInstance());
            }
            bookBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bookBitmap);
        ReaderThemeHelper.BackgroundSpec backgroundSpec = ReaderThemeHelper.createBackground(getThemeResource());
        // A usable theme bitmap is stretched over the whole width x height; otherwise the theme
        // color fills it. backgroundColor always takes color2 either way.
        if (backgroundSpec.getBitmap() != null && !backgroundSpec.getBitmap().isRecycled()) {
            canvas.drawBitmap(backgroundSpec.getBitmap(), null, new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(backgroundSpec.getColor2());
        }
        backgroundColor = backgroundSpec.getColor2();
        if (callback != null) {
            callback.setBackgroundColor(backgroundColor);
        }
        // The current page is redrawn only when asked, and only while the recommend view is not
        // visible.
        if (!isRecommendVisible() && redrawCurrentPage && currentPage != null && callback != null
                && drawCanvasQ != null) {
            applyTextStyleFlags(0);
            currentPage.draw(drawCanvasQ, false, 9, false);
            callback.invalidateView();
        }
    }

    public boolean isPointInPageRange(PageRenderer currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isCoverTouched(x, y);
        }
        return flag;
    }

    public void updatePageAnimation(final int sx, final int sy, final boolean next) {
        if (drawCanvasQ == null) {
            return;
        }
        if (pageAnimationHolder == null) {
            pageAnimationHolder = new PageSettings();
        }
        pageAnimationHolder.touchX = sx;
        pageAnimationHolder.touchY = sy;
        pageAnimationHolder.directionNext = next;
        // The post reads currentPage and previousPage when it runs, not when scheduled.
        // previousPage goes to the back canvas, currentPage to the front. A pageType 6 page with
        // its long description visible is not redrawn.
        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                if (previousPage != null && backCanvasBack != null) {
                    if (previousPage.pageType != 6 || !previousPage.isLongDescVisible()) {
                        previousPage.drawBatteryIcon(backCanvasBack, true);
                    }
                }
                if (currentPage != null) {
                    if (currentPage.pageType != 6 || !currentPage.isLongDescVisible()) {
                        Rect dirtyRect = currentPage.drawBatteryIcon(drawCanvasQ, true);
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

    public boolean isPointInPageBounds(PageRenderer currentPage2, int sx, int sy) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isPageBottomTouched(sx, sy);
        }
        return flag;
    }

    public void scheduleBookmarkUpdate(final PageRenderer targetPage, final int bookmarkState) {
        if (drawCanvasQ == null || backCanvasBack == null || callback == null) {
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
                    targetPage.draw(drawCanvasQ, false, 12, false);
                } else if (targetPage.getState() != bookmarkState) {
                    targetPage.setPageStyle(bookmarkState);
                    targetPage.draw(drawCanvasQ, false, 12, false);
                }
            }
        };
        uiHandler.post(bookmarkRunnable);
    }

    public void loadBookDetailAsync() {
        // Skipped only when offline reading is off (config 0) and there is no network.
        if (UserManager.getOfflineReadConfig() == 0 && !NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {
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
        Bitmap bookBitmap_ = this.bookBitmap;
        if (callback.isAdAttached()) {
            windowBackgroundColor_ = ReaderThemeResources.getWapBackgroundColor();
            bookBitmap_ = null;
        }

        return BitmapUtils.createPageBitmap(y, width, windowBackgroundColor, windowBackgroundColor_, bookBitmap_);
    }

    @Override
    public int getScreenWidth() {
        return this.textColor3;
    }

    /**
     * 广告页
     */
    public PageRenderer createAdPage(AdRenderer adRenderer, int seqId) {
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
        if (adRenderer.getVipFlag() == 1 && adRenderer.getBuyFlag() == 1) {
            reportType = 2;
        } else if (adRenderer.getFreeFlag() == 1) {
            reportType = 1;
        }

        AdController pageSingleAd = AdBitmapUtil.createPageAd(pageAdModel, adRenderer.getAdPosition(), bookId, adRenderer.chapterId, getBookName(), adRenderer.getChapterTitle(), reportType, isFullScreenEnabled(), adRenderer.getPayType(), adRenderer.getUnlockType(), adRenderer.getAdExtra());
        pageSingleAd.setPageIndex(adRenderer.getPageIndex());
        pageSingleAd.setPageCount(adRenderer.getPageCount());
        pageSingleAd.setVerticalMode(isRecommendVisible());
        pageSingleAd.setCallback(callback);
        pageSingleAd.setLayoutSize(width, getContentHeight(), contentWidth, contentHeight3);

        PageRenderer pageRenderer = new PageRenderer(new ArrayList<>(), 0, 1, 0.0F, 12, 1, 1, 1, width, height, adRenderer.chapterId, bookId, bookDetail == null ? 0 : bookDetail.buy_type, bookType,
                adRenderer.getChapterType(), adRenderer.getChapterVersion());
        pageRenderer.setRewardAuthorShown(isNextChapterReady());
        if (pageSingleAd instanceof PageSingleAd) {
            ((PageSingleAd) pageSingleAd).createVipTextLink(adRenderer.getVipTextLink());
        }
        pageSingleAd.setMargins(margin, verticalMargin, 0.0F);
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
        if (UserManager.isZeroBasedSeqBook(bookId)) {
            if (i < 0) {
                BookChapterModel bookChapterModel = currentChapter3;
                if (bookChapterModel != null) {
                    i = bookChapterModel.seq_id;
                }
            }
        } else {
            if (i <= 0) {
                BookChapterModel bookChapterModel = currentChapter3;
                if (bookChapterModel != null) {
                    i = bookChapterModel.seq_id;
                }
            }
        }
        // In range means seq < maxSeqId, e.g. with maxSeqId 120, seq 119 is true and seq 120 is
        // false. An unknown or out-of-range seq also calls loadChapterList(true). A missing
        // bookDetail or a maxSeqId of 0 or less returns false with no reload.
        boolean inRange;
        if (UserManager.isZeroBasedSeqBook(bookId)) {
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

    public boolean isPointInPageAlt(PageRenderer currentPage2, float x, float y) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isHeadTouched(x, y);
        }
        return flag;
    }

    public boolean onViewSizeChanged() {
        // Zero-based books can be laid out without a database chapter, so currentChapter3 is
        // required only for the other books.
        if (UserManager.isZeroBasedSeqBook(bookId)) {
            if (drawCanvasQ == null || backCanvasBack == null || callback == null) {
                return false;
            }
        } else if (drawCanvasQ == null || backCanvasBack == null || this.currentChapter3 == null || callback == null) {
            return false;
        }
        int viewWidth = callback.getViewWidth();
        int viewHeight = callback.getViewHeight();
        // An unchanged view size returns false and keeps the current layout and bitmaps.
        if (viewWidth == width && viewHeight == height) {
            return false;
        }
        width = viewWidth;
        height = viewHeight;
        drawCanvasQ = callback.getDrawCanvas();
        backCanvasBack = callback.getBackCanvas();
        // Recycle and null the old background so refreshThemeColors recreates it at the new width
        // and height.
        if (bookBitmap != null && !bookBitmap.isRecycled()) {
            bookBitmap.recycle();
        }
        bookBitmap = null;
        refreshThemeColors(false);
        if (ReaderConfig2.getInstance().isFullScreenRead()) {
            // Full-screen mode leaves only the vertical margins, e.g. height 1920 and
            // verticalMargin 40 give 1840. Otherwise the 25dp strip is also removed: 75px at
            // density 3 gives 1765.
            contentHeight3 = height - verticalMargin * 2.0F;
        } else {
            contentHeight3 = height - DensityUtil.dp2px(WKRApplication.getInstance(), 25.0F) - verticalMargin * 2.0F;
        }
        // While an ad is present but not shown, the bottom bar height is taken from the content
        // area too.
        if (callback != null && callback.hasAd() && !callback.isAdShown()) {
            contentHeight3 -= getBottomBarHeight();
        }
        initLayoutParams(margin);
        // For a zero-based book whose current page has pageType 7, this block is skipped and the
        // existing currentChapter2 is paginated again as it is.
        if (!UserManager.isZeroBasedSeqBook(bookId) || getCurrentPage() == null || getCurrentPage().pageType != 7) {
            BookChapterModel bookChapterModel = this.currentChapter3;
            int id;
            // Re-fetch from the repository when there is no cached chapter, its id is 0 or less,
            // or its id differs from currentChapterId2. If the fetch returns null, the method
            // returns false with the new size already stored.
            if (bookChapterModel == null || (id = bookChapterModel.id) <= 0 || id != currentChapterId2.get()) {
                this.currentChapter3 = BookRepository.getInstance().getChapterById(bookId, currentChapterId2.get());
            }
            BookChapterModel chapterModel = this.currentChapter3;
            if (chapterModel == null) {
                Log.d("open", "onViewSizeChanged  currentDbChapter null");
                return false;
            }
            // Re-paginate from the database chapter with the new width, height and margins. The
            // result is dropped if its chapterId no longer equals currentChapterId2, because the
            // reader has moved to another chapter meanwhile.
            AdRenderer chapter = parseChapter(chapterModel, false, 0, 1);
            if (callback == null || chapter == null || chapter.chapterId != currentChapterId2.get()) {
                return false;
            }
            currentChapter2 = chapter;
        }
        // The flag must be raised before loadChapterPages starts. Otherwise a load that finishes
        // inside that call would clear it first, this line would set it again, and the wait below
        // would never end.
        loadingFlag.set(true);
        loadChapterPages(currentChapter2, 0);
        callback.onPageChanged();
        // 等待新尺寸下的分页完成
        while (loadingFlag.get()) {
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {}
        }
        onPagesReady(1);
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
                    StatReporter.getInstance().onCustomEvent(getBookName(), getExtSourceId(), pageCode, "wkr2701032", bookId, null, System.currentTimeMillis(), jSONObject);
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
                ReaderConfig2.getInstance().setAutoBuyTipsShown(bookId);
            }
        }
        boolean refreshList = chapterModel.buy < 1 && bookReadModel != null && bookReadModel.getChapter_has_buy() == 1;
        if ((isAdEnabled() || (bookReadModel != null && bookReadModel.getAuto_buy() == 1)) && chapterModel.vip >= 1) {
            EventBus.getDefault().post(new VipRemindEvent(refreshList, bookId));
        }
        // Today's paid total grows only when the server reports buy_now 1.
        if (bookReadModel != null && bookReadModel.getBuy_now() == 1) {
            String today1 = DateUtils.getTodayString();
            PrefsHelper.setTodayPaidAmount(today1, PrefsHelper.getTodayPaidAmount(today1) + bookReadModel.getPrice());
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
                    if (User.getInstance().getAccountInfo().isVip()) {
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

                    StatReporter.getInstance().onCustomEvent(getBookName(), getExtSourceId(), pageCode, "wkr2701059", bookId, null, System.currentTimeMillis(), extJson);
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
                    if (isBuy && !ReaderConfig2.getInstance().isAutoBuyOpened(bookId) && (bookReadModel != null && bookReadModel.getBuy_now() == 1)) {
                        if (PrefsHelper.getOfflineAutoBuyConfig() == 0 && !NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {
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
            return hasPayAdShown();
        }
        return hasNextPageWithBook();
    }

    public boolean isPointInRecommendItem(int a, PageRenderer currentPage2, float x, float y, RecommendItemBean recommendItemBean) {
        boolean flag = false;
        if (currentPage2 != null) {
            flag = currentPage2.isRecommendLayout3Touched(x, y, a, recommendItemBean);
        }
        return flag;
    }
}
