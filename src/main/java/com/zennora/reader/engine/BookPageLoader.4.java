package com.zennora.reader.engine;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextPaint;
import android.text.TextUtils;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.constant.BuyTypeChecker;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.db.BookDetailDao;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdCacheHelper;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdSlotUtils;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.ad.AdRuntime;
import com.zennora.reader.engine.ad.helper.PageAdCache;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChapterDecodedCompleteEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookOpenReportHelper;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.mvp.presenter.EstrStatManager;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ReportUtil;
import com.zennora.reader.util.TextUtils2;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;

public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {
    private Paint paint;

    private AdRenderer currentChapter2;
    private PageItem currentPage;
    private PageItem previousPage;

    private Canvas pageCanvas;

    private Paint titlePaint;
    private Paint textPaint2;
    private TextPaint textPaint;

    private ReadPageCallback callback;
    private ChapterLoader chapterLoader;
    private BookDetailModel bookDetail;
    private BookReadStatusModel readStatus;

    private int chapterSeqId;
    private ReadConfig readConfig;
    private int maxSeqId;
    private int minSeqId;

    private float lineSpacingExtra;
    private float contentHeight3;
    private float ascent;
    private float contentHeight2;
    private boolean hasBottomBar;

    private float contentTop;
    private float bodyTopPadding;
    private int firstBuyChapterId;
    private int scrollDirection;
    private List<ImageSegment> bitmapItems;

    private Paint backgroundPaint;
    private final AtomicBoolean loadingFlag;
    private String bookCoverUrl;
    private String bookTitle;
    private int bookId;
    private int bookId3;
    private int bookSerialId;
    private long lastDecodeTime;

    private final AtomicInteger currentChapterId2;
    private boolean vipTipShown;
    private BookChapterModel currentChapter3;
    private BookChapterModel currentChapter;
    private BookChapterModel fullChapter;
    private AdRenderer previousChapter;
    private FutureTask<Object> loadTask;
    private ScrollTask pendingPageTurnTask;
    private Typeface customTypeface;

    private final Handler uiHandler;
    private ReadBookActivity.ActivityCallback activityCallback;

    private Comparator<Float> floatComparator;

    private boolean drawCurrentChapter(AdRenderer chapter, int offset) {
        return drawChapter(chapter, offset, 0);
    }

    /**
     * Runs the chapter load and layout, and returns null whenever a page should not be shown: no
     * chapter, no config, no loader, no layout, no callback, or the reader has moved to another
     * chapter.
     */
    private AdRenderer decodeChapter2(BookChapterModel chapter, boolean isFast, int dir, int code, boolean isFast2, String loadMode, String loadDir, long seqId, boolean needOpenbook) {
        LogUtil.log("PPPPPP", "decodeChapter() : chapter = " + chapter + " readConfig = " + readConfig);
        if (chapter == null || readConfig == null) {
            return null;
        }

        LogUtil.log("PPPPPP", "decodeChapter() : bookId = " + bookId + " chapterid = " + chapter.id + " chaptername = " + chapter.name);
        LogUtil.log("NewStat", "bookid=" + bookId + " chapterid=" + chapter.id);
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
        } else if (layout.respBean != null) {
            BaseRespBean s = layout.respBean;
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
                refreshCurrentPage2();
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
            if (NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {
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

        AdRenderer result = createChapterPage(chapter, layout, code);
        if (needOpenbook) {
            BookOpenReportHelper.getInstance().markChapterParsed(String.valueOf(bookId));
        }

        if (callback == null || currentChapterId2.get() != chapter.id) {
            return null;
        }

        onChapterDecoded(isFast, result);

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
        LogUtil.log("FastOpenHelper", "hasPrePage -> maxSeqid:" + maxSeqId + " minSeqId:" + minSeqId);
        if (currentChapter2 == null || currentPage == null) {
            return false;
        }
        LogUtil.log("FastOpenHelper", "hasPrePage -> pageCount:" + currentChapter2.getPages().size() + " pageIndex:" + currentPage.pageIndex);

        if (currentPage.pageIndex <= 1) {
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
        LogUtil.log("FastOpenHelper", "hasPrePage -> maxSeqid:" + maxSeqId + " minSeqId:" + minSeqId);
        if (bookDetail == null || maxSeqId < 1 || currentChapter2 == null || currentPage == null) {
            return false;
        }
        LogUtil.log("FastOpenHelper", "hasPrePage -> pageCount:" + currentChapter2.getPages().size() + " pageIndex:" + currentPage.pageIndex);

        if (currentPage.pageIndex <= 1) {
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

        LogUtil.log("FastOpenHelper", "drawChapter -> offset = " + offset2 + " chapter.id = " + chapter.chapterId + " pages = " + chapter.getPages().size());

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
                if (!(pageItem.getAd() instanceof PageSingleAd)) {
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
                LogUtil.log("FastOpenHelper", "drawChapter -> currentPage pageIndex = " + currentPage.pageIndex);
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
        long font = ReaderConfig2.getInstance().getCurrentFontId();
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
        if (UserManager.getUserType() == 0
                && !NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {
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
                BaseRespBean success = ChapterListPresenter.getInstance().loadBook(bookId);
                if (success.getCode() == 0) {
                    reloadChapterCounts();
                    if (maxSeqId > maxSeq && waitUpdate) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (hasNextChapterInRange()) {
                                    refreshPage();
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
        paint.setColor(getBorderColor());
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
            fullChapter = BookRepository.getInstance().getChapter(bookId, currentChapter3.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContentPaint() {
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setDither(true);
        titlePaint.setAntiAlias(true);
        titlePaint.setSubpixelText(true);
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
        if (UserManager.getChineseMode() == 1) {
            return str;
        } else {
            TextUtils2 chineseUtil = TextUtils2.getInstance();
            return chineseUtil.convertChinese(str);
        }
    }

    private void initTitlePaint() {
        textPaint2 = new Paint();
        textPaint2.setAntiAlias(true);
        textPaint2.setTextAlign(Paint.Align.LEFT);
        textPaint2.setDither(true);
        textPaint2.setSubpixelText(true);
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

    private void recycleBitmaps2() {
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
            float h = measureContentHeight(page, getAdPadding(ti), f3, f4);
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
            ad = page.getAd();
            if (ad != null) {
                page.setDensityScale(getPageOffset(page, contentHeight3, 0));
                page.setAdListener(null);
            }
            AdBitmapUtil.recycle();
        }
        return ad;
    }

    /**
     * Posted to uiHandler. A positive direction advances when the next chapter is in range, a
     * negative one goes back, and 0 does nothing.
     */
    class ScrollTask implements Runnable {
        @Override
        public void run() {
            if (scrollDirection > 0) {
                if (hasNextChapterInRange()) {
                    if (isRecommendVisible()) {
                        openCurrentChapter();
                    } else {
                        refreshPage();
                    }
                }
            } else if (scrollDirection < 0 && isAfterLastChapter()) {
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
        Bitmap bitmap;
        int index;
        String author;
        String content;
        int flags;
        private String cachedText;

        public ImageSegment(int index, String author, String content, Bitmap bitmap, int flags) {
            this.index = index;
            this.author = author;
            this.content = content;
            this.bitmap = bitmap;
            this.flags = flags;
        }

        /**
         * Never returns null; unset text reads as "".
         */
        public String getText() {
            return cachedText == null ? "" : cachedText;
        }

        public void setText(String text) {
            this.cachedText = text;
        }
    }

    public interface ReadPageCallback extends StatEventSink {
        void setBackgroundColor(@ColorInt int backgroundColor);

        void setAutoScroll(boolean autoScroll);

        void clearCanvas();

        void showLoading();

        WifiAdRequestDataBean.Story getStoryAd();

        void showMessage(String message);

        int getChapterOffset();

        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        void notifyPageChanged();

        void invalidateRect(int itemIndex, Rect dirty);

        Bitmap getPageBitmap();

        ReportBaseModel getReportModel();

        boolean isAdShown();

        boolean isAdAttached();

        boolean isPageVisible(int downPage);

        boolean hasAd();

        List<AdRenderer> getChapterPages();

        void clearSelection();

        void bindPage(@NonNull AdRenderer ad, @NonNull PageItem page);

        void invalidateView();

        void setBookmarkVisible(boolean bookmarked);

        void onPageChanged();

        void onChapterStart();

        Activity getActivity();

        void scrollTo(int x, int y);

        int getCurrentPageIndex();

        void invalidateRegion(int scrollReason, int bound);

    }
}
