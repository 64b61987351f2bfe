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
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import com.zennora.reader.bean.BookChapterIdList;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookDbHelper;
import com.zennora.reader.dao.BookshelfDbHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookHistoryStatusChangEven;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.LoadStatePresenter;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.CouponExpireData;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.ChapterIdCache;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.FontUtil;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class BookPageLoader implements PageRenderer.PageListener, ChapterLoader.ChapterListener {
    private final Handler uiHandler;
    private ReadPageCallback callback;
    private BookDetailModel bookDetail;
    private int bookId3;
    private CouponExpireData couponData;
    private int bookId2;
    private PageRenderer previousPage;
    private PageRenderer currentPage;
    private float fontSize;
    private int pageHeight;
    private float baseLineHeight;
    @ColorInt
    private int textColor;
    @ColorInt
    private int textColor2;
    private float captionTextSize;
    private float hintTextSize;
    private long countdownStart;
    private CountdownTask freeCountdownTask;
    private boolean allowAutoBuy;
    private ReadCommentListResp.DataBean commentData;
    private NewReadDetailResp.DataBean readDetailData;
    private int bookSource;
    private int pageTopOffset;
    private int chapterIndex;
    @ColorInt
    private int accentColor;
    private float lineSpacing;
    private int minSeqId;
    private int maxSeqId;
    private float paddingTop;
    private Typeface customTypeface;
    private float footerTextSize;
    private float marginLeft;
    private float marginTop;
    private float headingTextSize;
    private float ascent;
    private float contentHeight;
    private float subtitleTextSize;
    private int chapterTotal;
    private float chapterTitleSize;
    private Paint textPaint2;
    private float contentHeight2;
    private Paint titlePaint;
    private int chapterFlag;
    private AdRenderer currentChapter2;
    class ImageSegment {
        String content;
        Bitmap bitmap;
        String author;
        private String cachedText;
        int index, flags;

        public ImageSegment(int index, String author, String content, Bitmap bitmap, int flags) {
            this.index = index;
            this.author = author;
            this.content = content;
            this.bitmap = bitmap;
            this.flags = flags;
        }

        /**
         * This never returns null; unset text reads as "".
         */
        public String getText() {
            return cachedText == null ? "" : cachedText;
        }

        public void setText(String text) {
            this.cachedText = text;
        }
    }

    public interface ReadPageCallback extends StatEventSink {
        int getCurrentPageIndex();

        int getChapterOffset();

        void setBackgroundColor(@ColorInt int color);

        void setBookmarkVisible(boolean visible);

        boolean hasAd();

        boolean isAdAttached();

        boolean isRecommendVisible();

        void setAutoScroll(boolean autoScroll);

        void notifyPageChanged();

        android.app.Activity getActivity();

        Bitmap getPageBitmap();

        void bindPage(@NonNull AdRenderer chapterData, @NonNull com.zennora.reader.engine.PageRenderer pageData);

        void onChapterStart();

        void onPageChanged();

        List<AdRenderer> getChapterPages();

        boolean isPageVisible(int pageIndex);

        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        void scrollTo(int dx, int dy);

        void showMessage(String message);

        void invalidateView();

        void invalidateRegion(int top, int bottom);

        void invalidateRect(int dx, Rect scrollBounds);

        void showLoading();

        void clearSelection();

        void clearCanvas();
        WifiAdRequestDataBean.Story getStoryAd();
        ReportBaseModel getReportModel();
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
                bookId2, bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(), minSeqId, maxSeqId,
                false, bookDetail == null ? 0 : bookDetail.price,
                false, isPreviewMode());
        // When the chapter's seqId is below 1, the caller's index is used instead.
        if (chapterData.seqId < 1) {
            chapterData.seqId = index;
        }
        // Among these builders, only this one binds bookDetail, comment data and read-detail data
        // onto the chapter and page.
        chapterData.bindBookDetail(bookDetail);
        // Each builder gives the chapter a one-element page list. The fifth PageRenderer argument
        // differs per builder: 7 here, -1, 0 and 5 elsewhere.
        PageRenderer pageData = new PageRenderer(null, 0, 0, 0f, 7,
                1, 1, 1, bookSource, pageHeight,
                index, bookId2, bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        pageData.setCommentData(commentData);
        pageData.setBookDetail(readDetailData);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageRenderer> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPageItems(pages, this);
        chapterData.setListener(this);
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
            BookDbHelper.getInstance(bookId2).updateBookDetail(bookDetail);
        }
        BookShelfModel bookShelfModel = BookshelfDbHelper.getInstance().getShelfBook(bookId2);
        if (bookShelfModel != null && bookShelfModel.in_app != bookReadModel.getIn_app()) {
            bookShelfModel.in_app = bookReadModel.getIn_app();
            BookshelfDbHelper.getInstance().updateShelfBook(bookShelfModel);
        }
        // This field is overwritten on every call with whatever the response holds.
        this.couponData = bookReadModel.getCoupon_expire_data();
    }

    private AdRenderer buildPageWithIndex(BookChapterModel chapterModel, int index, int fastOpenMode) {
        AdRenderer chapterData = new AdRenderer(chapterModel,
                bookId2,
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
        PageRenderer pageData = new PageRenderer(null, 0, 0, 0f, 0 - 1,
                1,
                1,
                1,
                bookSource,
                pageHeight,
                index,
                bookId2, bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        pageData.setLayoutMode(fastOpenMode);
        // A relayout is requested when auto-buy is allowed or when fastOpenMode is negative.
        pageData.setNeedRelayout(allowAutoBuy || fastOpenMode < 0);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageRenderer> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPageItems(pages, this);
        chapterData.setListener(this);

        // The chapter is recorded only after its page is wired, with the same fastOpenMode used
        // for layout.
        ErrorTracker.getInstance().recordChapter(bookId2, chapterModel, fastOpenMode);
        return chapterData;
    }

    /**
     * pageTopOffset holds the last style applied to titlePaint. This bit-16 check reads that
     * previous value before it is replaced, so a previous bit-16 style resets the typeface to the
     * default even when the new style is identical and nothing below runs.
     */
    private void applyTextStyleFlags(int style) {
        if ((pageTopOffset & 16) > 0) {
            titlePaint.setTypeface(FontUtil.getDefaultTypeface());
        }
        // Bits are tested in a fixed precedence: 4, 16, 0x800, 32, 64, 128, 0x100, 0x200, 0x400,
        // 8, then the body default. Only the first set bit decides the branch, except that bit 8
        // also picks the base size inside the bit-4 branch.
        if (pageTopOffset != style || isStyleRefreshNeeded()) {
            pageTopOffset = style;
            if ((style & 4) > 0) {
                if (customTypeface == null) {
                    titlePaint.setTypeface(FontUtil.getTitleTypeface());
                } else {
                    setTypeface(customTypeface);
                }
                titlePaint.setTextAlign(Paint.Align.LEFT);
                if ((pageTopOffset & 8) > 0) {
                    // The title is 1.5 times the body size in use. For example, fontSize 40 gives
                    // a title size of 60.
                    titlePaint.setTextSize(fontSize * 1.5f);
                } else {
                    titlePaint.setTextSize(contentHeight * 1.5f);
                }
                titlePaint.setColor(textColor);
            } else if ((style & 16) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextSize(subtitleTextSize);
                titlePaint.setColor(textColor2);
            } else if ((style & 0x800) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextSize(marginTop);
                titlePaint.setColor(accentColor);
            } else if ((style & 32) > 0) {
                setTypeface(customTypeface);
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(marginLeft);
                titlePaint.setColor(textColor);
            } else if ((style & 64) > 0) {
                setTypeface(customTypeface);
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(headingTextSize);
                titlePaint.setColor(textColor);
            } else if ((style & 128) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextSize(footerTextSize);
                titlePaint.setColor(textColor);
            } else if ((style & 0x100) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(captionTextSize);
                titlePaint.setColor(textColor);
            } else if ((style & 0x200) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(hintTextSize);
                titlePaint.setColor(textColor);
            } else if ((style & 0x400) > 0) {
                titlePaint.setTypeface(FontUtil.getDefaultTypeface());
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(chapterTitleSize);
                titlePaint.setColor(textColor2);
            } else if ((style & 8) > 0) {
                setTypeface(customTypeface);
                titlePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextSize(fontSize);
                titlePaint.setColor(textColor);
            } else {
                setTypeface(customTypeface);
                titlePaint.setTextAlign(Paint.Align.LEFT);
                titlePaint.setTextSize(contentHeight);
                titlePaint.setColor(textColor);
            }
        }
    }

    /**
     * A null model yields page index 0 and a non-hot chapter. The chapter id, not a sequence
     * number, becomes the page index, and no seqId fallback is applied.
     */
    private AdRenderer buildPageForModel(BookChapterModel model) {
        AdRenderer chapterData = new AdRenderer(model,
                bookId2,
                bookDetail == null ? "" : bookDetail.name,
                isAutoBuyOpen(),
                minSeqId,
                maxSeqId,
                false,
                bookDetail == null ? 0 : bookDetail.price,
                false,
                isPreviewMode());
        if (com.zennora.reader.util.ReaderUtils.isSpecialBook(bookId2)) {
            PageRenderer pageData = new PageRenderer(null, 0, 0, 0f, 0,
                    1,
                    1,
                    1,
                    bookSource,
                    pageHeight,
                    model != null ? model.id : 0,
                    bookId2,
                    bookDetail == null ? 0 : bookDetail.buy_type,
                    bookId3,
                    model != null ? model.is_hot_chapter : false, 0);
            pageData.setDensityScale(getPageOffset(pageData, 0, 0));
            List<PageRenderer> pages = new ArrayList<>();
            pages.add(pageData);
            chapterData.setPageItems(pages, this);
            chapterData.setListener(this);
        } else {
            PageRenderer pageData = new PageRenderer(null, 0, 0, 0f, 0,
                    1,
                    1,
                    1,
                    bookSource,
                    pageHeight,
                    model != null ? model.id : 0,
                    bookId2,
                    bookDetail == null ? 0 : bookDetail.buy_type,
                    bookId3,
                    model != null ? model.is_hot_chapter : false, 0);
            pageData.setDensityScale(getPageOffset(pageData, 0, 0));
            List<PageRenderer> pages = new ArrayList<>();
            pages.add(pageData);
            chapterData.setPageItems(pages, this);
            chapterData.setListener(this);
        }
        return chapterData;
    }

    /**
     * chapterIndex, not pageTopOffset, caches the last style applied to textPaint2, but the bit-16
     * check here reads pageTopOffset.
     */
    private void applyTitleStyleFlags(int style) {
        if ((pageTopOffset & 16) > 0) {
            textPaint2.setTypeface(FontUtil.getDefaultTypeface());
        }
        // Only the bit-128 branch sets a colour on textPaint2, so every other branch keeps
        // whatever colour it already had. Bits 0x800, 64, 0x100, 0x200 and 0x400 have no branch
        // here and fall through to the bit-8 or default branch.
        if (chapterIndex != style || isStyleRefreshNeeded()) {
            chapterIndex = style;
            if ((style & 4) > 0) {
                if (customTypeface == null) {
                    textPaint2.setTypeface(FontUtil.getTitleTypeface());
                } else {
                    setTypeface(customTypeface);
                }
                textPaint2.setTextAlign(Paint.Align.LEFT);
                if ((chapterIndex & 8) > 0) {
                    textPaint2.setTextSize(fontSize * 1.5f);
                } else {
                    textPaint2.setTextSize(contentHeight * 1.5f);
                }
            } else if ((style & 16) > 0) {
                textPaint2.setTypeface(FontUtil.getDefaultTypeface());
                textPaint2.setTextAlign(Paint.Align.LEFT);
                textPaint2.setTextSize(subtitleTextSize);
            } else if ((style & 32) > 0) {
                setTypeface(customTypeface);
                textPaint2.setTextAlign(Paint.Align.CENTER);
                textPaint2.setTextSize(marginLeft);
            } else if ((style & 128) > 0) {
                textPaint2.setTypeface(FontUtil.getDefaultTypeface());
                textPaint2.setTextAlign(Paint.Align.LEFT);
                textPaint2.setTextSize(footerTextSize);
                textPaint2.setColor(textColor);
            } else if ((style & 8) > 0) {
                setTypeface(customTypeface);
                textPaint2.setTextAlign(Paint.Align.LEFT);
                textPaint2.setTextSize(fontSize);
            } else {
                setTypeface(customTypeface);
                textPaint2.setTextAlign(Paint.Align.LEFT);
                textPaint2.setTextSize(contentHeight);
            }
        }
    }

    @WorkerThread
    private void saveChapterIdList() {
        // Nothing is sent when no id list is cached for this book, and only a valid list is
        // submitted.
        BookChapterIdList mBookChapterIdList = ChapterIdCache.getInstance().getChapterIdList(bookId2);
        if (mBookChapterIdList == null) {
            return;
        }
        if (mBookChapterIdList.isValid()) {
            AccountManager.getInstance().fetchAccountInfo(null);

            List<Integer> chapterIdList = new ArrayList<>();
            chapterIdList.addAll(mBookChapterIdList.getChapterIdSet());
            int chapterSubscribeResult = BookSubscribeManager.getInstance().submitChapterIds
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
                bookId2,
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
        PageRenderer pageData = new PageRenderer(null, 0, 0, 0f, 5,
                1,
                1,
                1,
                bookSource,
                pageHeight,
                seq,
                bookId2,
                bookDetail == null ? 0 : bookDetail.buy_type,
                bookId3, false, 0);
        // maybeFinished is handed to the page as its interactive flag.
        pageData.setInteractive(maybeFinished);
        pageData.setDensityScale(getPageOffset(pageData, 0, 0));
        List<PageRenderer> pages = new ArrayList<>();
        pages.add(pageData);
        chapterData.setPageItems(pages, this);
        chapterData.setListener(this);

        // Every auto-buy page sets the shelf history status to 3 and posts
        // BookHistoryStatusChangEven. Building one therefore writes to the database and fires an
        // event on the calling thread.
        BookshelfDbHelper.getInstance().updateHistoryStatus(bookId2, 3);
        EventBus.getDefault().post(new BookHistoryStatusChangEven());
        return chapterData;
    }

    @WorkerThread
    private void cacheChaptersForBook(int bookId) {
        List<BookChapterModel> chapters = ChapterDataManager.getInstance().getChapterList(bookId, 0, 0);
        AccountManager.getInstance().fetchAccountInfo(null);
        List<Integer> chapterIdList = new ArrayList<>();
        if (chapters != null && chapters.size() > 0) {
            for (BookChapterModel chapter : chapters) {
                chapterIdList.add(Integer.valueOf(chapter.id));
            }
        }
        // The id list is cached before submitting, even when empty. A failed submit therefore
        // leaves it for saveChapterIdList to send again.
        ChapterIdCache.getInstance().saveChapterIds(bookId, chapterIdList);
        int chapterSubscribeResult = BookSubscribeManager.getInstance().submitChapterIds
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
        if (callback != null && !callback.isRecommendVisible()) {
            LoadStatePresenter.getInstance().setLoadState(2);
            showReadTopTipsIfNeeded();
        }
    }

    private void updateLineMetrics(boolean includeHeadSpacing) {
        // The ratio always comes from the compact variant of the table.
        float ratio = getLineSpacingRatio(ReaderConfig2.getInstance().getLineSpacingMode(), true);
        float base = includeHeadSpacing ? fontSize : contentHeight;
        float paddingValue;
        float metrics = includeHeadSpacing ? baseLineHeight : ascent;
        // This matches the 1.5× title size set for bit 4 in applyTextStyleFlags.
        base *= 1.5f;
        if (PrefsHelper.getLineSpaceStyle() == 1) {
            paddingValue = 0.3f;
            paddingValue *= base * ratio;
        } else {
            paddingValue = 0.6f * base * ratio;
            paddingValue -= metrics - base;
        }

        // For example, with fontSize 40, style 0, ratio 1.0 and baseLineHeight 70, base is 60,
        // paddingTop = 36 − 10 = 26 and lineSpacing = 52 + 70 = 122.
        paddingTop = paddingValue;
        lineSpacing = paddingTop * 2 + metrics;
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
        minSeqId = ChapterDataManager.getInstance().getMinSeqId(bookId2);
        maxSeqId = ChapterDataManager.getInstance().getMaxSeqId(bookId2);
        ChapterDataManager.getInstance().loadChapterIndex(bookId2);
        ChapterDataManager.getInstance().loadVolumeIndex(bookId2);
        chapterTotal = ChapterDataManager.getInstance().getChapterCount(bookId2);
    }

    private AdRenderer buildSimplePage(BookChapterModel chapterModel, int index) {
        return buildPage(chapterModel, false, 0, index, false, null, null);
    }

    /**
     * Unlike buildPage, index goes in the third argument position and layoutMode in the fourth.
     */
    private AdRenderer buildPageWithSeq(BookChapterModel chapterModel, int layoutMode, boolean progressive, int index) {
        return decodeChapter2(chapterModel, false, index, layoutMode,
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
                if (currentChapter2.chapterSeqId < maxSeqId) {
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
                if (currentChapter2.chapterSeqId < maxSeqId) {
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
     * decodeChapter2 receives 0 and false for its last two arguments. buildSimplePage and
     * buildPageWithFlags both route through here.
     */
    private AdRenderer buildPage(BookChapterModel chapterModel, boolean augmented, int layoutFlags, int paintFlags, boolean freeForce, String customTitle, String customSubTitle) {
        return decodeChapter2(chapterModel, augmented, layoutFlags, paintFlags,
                freeForce, customTitle, customSubTitle, 0, false);
    }

}
