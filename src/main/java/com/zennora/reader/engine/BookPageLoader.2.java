package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.engine.ad.AdSlotUtils;
import com.zennora.reader.engine.ad.PageSingleAd;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.engine.ad.cache.ChapterRecommendCache;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.AdFileResolver;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ReportSender;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.RewardReportUtil;
import com.zennora.reader.util.ReaderConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * Lays out chapters into pages and receives page and chapter-load callbacks.
 */
public class BookPageLoader implements PageRenderer.PageCallback, ChapterLoader.ChapterListener {
    private ReadConfig readConfig;
    private float horizontalPadding;
    private float contentTop;
    private float chapterEndGap;
    private RewardAuthorBean mRewardAuthor;
    private float lineSpacing;
    private float paddingTop;
    private Bitmap mPageBitmap;
    private int mChapterFlag;
    private String mPendingText;
    private BookDetailModel mBook;
    private int mBookId3;
    private int mPageCount2;
    private BookReadStatusModel mReadStatus;
    private float baseLineHeight;
    private float ascent;
    private int mChapterSeqId;
    private float contentHeight2;
    private ReadCommentListResp.DataBean mCommentData;
    private NewReadDetailResp.DataBean mReadDetail;
    private PageRenderer mLastRenderer;
    private float bodyTopPadding;
    private boolean mAutoBuyChaptersAd;
    private PageRenderer mCurrentRenderer;
    private float paragraphGap;
    private float bodyLineSpacing;
    private float contentHeight3;
    private float lastLineGap;
    private float contentWidth;
    private float verticalPadding;
    private int mMinSeqId;
    private int mMaxSeqId;
    private Paint textPaint2;
    private int mTempAppendPage;
    private boolean isChapterLoadedFlag;
    private long mStartTime;
    private long mEndTime;
    private Comparator<Float> lineHeightComparator;
    private int mBookId2;
    private BookShelfModel mBookShelf;
    private Canvas mCanvas;
    private ReadPageListener mCallback;
    private int mBookSource;
    private int pageHeight;

    public interface ReadPageListener extends StatEventSink {

        Activity getActivity();

        void notifyPageChanged();

        void onChapterStart();

        void showMessage(String message);

        void invalidateView();

        boolean isAdShown();

        int getCurrentPageIndex();

        void scrollTo(int x, int y);

        void onPageChanged();

        Bitmap getPageBitmap();

        Canvas getDrawCanvas();

        void invalidateRect(int bookId, Rect rect);

        void showLoading();

        void clearCanvas();

        void invalidateRegion(int chapterOffset, int adRegionBottom);

        void clearSelection();

        Canvas getBackCanvas();

        int getChapterOffset();

        void setBackgroundColor(@ColorInt int backgroundColor);

        WifiAdRequestDataBean.Story getAdModel();

        List<ChapterPage> getChapterPages();

        void setBookmarkVisible(boolean visible);

        boolean hasAd();

        boolean isAdAttached();

        boolean isPageVisible(int pageIndex);

        void bindPage(@NonNull ChapterPage chapterPage, @NonNull PageRenderer render);

        ReportBaseModel getReportModel();

        void setAutoScroll(boolean on);

    }

    class ImageSegment {

        String author;
        int index;
        String content;
        Bitmap bitmap;

        public ImageSegment(int index, String author, String content, Bitmap bitmap, int flags) {
            this.index = index;
            this.author = author;
            this.content = content;
            this.bitmap = bitmap;
            this.flags = flags;
        }

        int flags;

        public String getText() {
            // Never returns null. An unset text reads as "".
            return cachedText == null ? "" : cachedText;
        }

        private String cachedText;

        public void setText(String text) {
            this.cachedText = text;
        }
    }

    /**
     * Splits one chapter into page renderers and then appends recommendation, ad, read-in, end and
     * insert pages. lineHeightChanges supplies each page's starting height through
     * takeNextSpacing. Locked chapters get only their first text page. Any exception deletes the
     * chapter file and returns the page built by buildPageWithIndex with -3.
     */
    private ChapterPage splitChapter(BookChapterModel chapterModel, ChapterLayout chapterLayout, int bookType, TreeMap<Float, Integer> lineHeightChanges, boolean bTrySplitWellPage, boolean rewardShown) {
        try {
            // A shown author reward takes the title's bottom gap out of the usable height.
            float contentHeight = contentHeight3;
            isChapterLoadedFlag = false;
            if (rewardShown) {
                contentHeight -= getTitleBottomGap();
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
            final boolean unlocked = !isChapterLocked(mBookId3, chapterModel);
            updateLineMetrics(unlocked);
            // A title that starts with the chapter name loses the name plus the one character
            // after it. The remainder is the text split into lines below.
            if (chapterLayout.chapterTitle.startsWith(chapterModel.name)) {
                chapterLayout.chapterTitle = chapterLayout.chapterTitle.substring(chapterModel.name.length() + 1);
            }
            String txt = chapterLayout.chapterTitle;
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
                    txt = chapterLayout.chapterTitle + word;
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
            List<PageRenderer> pages = new ArrayList<>();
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
                LogUtil.debug("update2", "split pages,  set adRead to true  ");
            }

            //准备好广告view，view高度没确定
            AdController adController = null;
            // The ad for the first page is created before layout. Its area is measured now, but
            // its height is only fixed when the page closes. pages.size() + 1 is the 1-based
            // number of the page being built.
            if (isChapterNeedBuy(chapterModel)) {
                if (AdBitmapUtil.shouldInsertAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, pages.size() + 1) && !(chapterLayout.pageAdInfo.ad_style == 4 && isFastRead)) {
                    adController = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, mBookId2, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                            isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                    adController.setAdSlot(chapterLayout.slotInfo);
                    adController.setAdStyle(chapterLayout.adFlagInfo);
                    adController.setRecommendVisible(isRecommendVisible());
                    adController.setCallback(mCallback);
                    adController.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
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
                applyTitleStyleFlags(flags);
                // The row height depends on whether the row is a title and whether the chapter is
                // locked.
                contentHeightBefore = title ? (!unlocked ? ascent : baseLineHeight) : (!unlocked ? bodyTopPadding : contentHeight2);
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
                    int lineChars = textPaint2.breakText(line, true, lineWidth, null);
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
                    // Wrapped title rows are separated by paddingTop. After the last title row
                    // comes lineSpacing, plus chapterEndGap when the recommend view is shown. Body
                    // rows use bodyLineSpacing inside a paragraph and lastLineGap after it.
                    float lineGap = title ?
                            (line.length() > 0 ? paddingTop : lineSpacing + (mCallback != null && isRecommendVisible() ? chapterEndGap : 0))
                            : line.length() > 0 ? bodyLineSpacing : lastLineGap;

                    float nextHeight = cHeight + (contentHeightBefore + lineGap);

                    boolean bReachEnd = mCallback != null && mCallback.isAdAttached() && line.length() != 0 && textPaint2.breakText(line, true, lineWidth, null) == line.length();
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
                    PageRenderer renderer = new PageRenderer(textLines, nextLIndex,
                            wordIndex,
                            0f, 2, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2,
                            mBook == null ? 0 : mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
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
                                PageRenderer renderer1 = new PageRenderer(pageItems, nextLIndex,
                                        nextLIndex + 1,
                                        0f, 2, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2,
                                        mBook == null ? 0 : mBook.buy_type, mBookId3, chapterModel.is_hot_chapter,
                                        chapterModel.seq_id);
                                renderer1.setRewardAuthorShown(rewardShown);
                                if (adController instanceof PageSingleAd) {
                                    ((PageSingleAd) adController).createVipTextLink(chapterLayout.vipLinkData);
                                }
                                adController.layoutAdArea(horizontalPadding, contentTop, 0.0f);
                                renderer1.setAdListener(adController);
                                if (!pages.isEmpty()) {
                                    PageRenderer lastPage = pages.get(pages.size() - 1);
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
                            float adHeight = computeAdHeight(renderer, adController, unlocked, contentHeightBefore, (-textPaint2.getFontMetrics().ascent - textPaint2.getFontMetrics().descent) / 2.0f, bodyLineSpacing, pageOffset);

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
                        adController = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, mBookId2, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                                isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                        adController.setAdSlot(chapterLayout.slotInfo);
                        adController.setAdStyle(chapterLayout.adFlagInfo);
                        adController.setRecommendVisible(isRecommendVisible());
                        adController.setCallback(mCallback);
                        adController.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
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
                    textLines.get(textLines.size() - 1).endOfParagraph = true;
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
                PageRenderer renderer = new PageRenderer(textLines, nextLIndex,
                        wordIndex,
                        0f, 2, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2,
                        mBook == null ? 0 : mBook.buy_type, mBookId3, chapterModel.is_hot_chapter,
                        chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);

                // The final page is measured as if the full content height were used.
                float pageOffset = getPageOffset(renderer, contentHeight, 0.0f);
                renderer.setDensityScale(pageOffset);

                //广告页操作
                if (adController != null) {
                    float adHeight = computeAdHeight(renderer, adController, unlocked, contentHeightBefore, (-textPaint2.getFontMetrics().ascent - textPaint2.getFontMetrics().descent) / 2.0f, bodyLineSpacing, pageOffset);
                    //广告插入
                    adController.layoutAdArea(horizontalPadding, contentTop, adHeight);
                    renderer.setAdListener(adController);
                }
                pages.add(renderer);
            }
            AdController lastPageAd = unlocked ? takeLastPageAd(pages, pageStartHeight) : null;
            //推荐模块处理逻辑
            //老推荐
            if (bTrySplitWellPage && unlocked && !pages.isEmpty() && ChapterRecommendCache.getInstance().shouldShowOldRecommend(mBookId2, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                int pageCount = pages.size();
                int lastIndex = pageCount - 1;
                PageRenderer lastPage = pages.get(lastIndex);
                float heightAll = 0;
                for (TextLine textLine : lastPage.pageItems) {
                    if (textLine.heading) {
                        heightAll += baseLineHeight;
                        heightAll += (textLine.endOfParagraph ? lineSpacing : paddingTop) + lastPage.lineSpacing;
                        if (!textLine.endOfParagraph || !isRecommendVisible()) {
                            continue;
                        }
                        heightAll += chapterEndGap;
                    } else {
                        heightAll += contentHeight2;
                        heightAll += (textLine.endOfParagraph ? lastLineGap : bodyLineSpacing) + lastPage.lineSpacing;
                    }
                }
                float h = ChapterEndRecommendManager.getInstance().getDefaultHeight();
                boolean hasHotword = h != 0 && (!isRecommendVisible());
                // dis is the space left on the last page. The final row's lastLineGap is given
                // back, and 16dp is kept for the hot-word strip when the default recommend height
                // is non-zero but the recommend view is hidden.
                float dis = contentHeight - (heightAll + (hasHotword ? DensityUtil.dp(16.0f) : 0.0f) - lastLineGap);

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
                        TreeMap<Float, Integer> spacingMap = new TreeMap<>(lineHeightComparator);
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
                        PageRenderer renderer = new PageRenderer(pageItems, lastLIndex, lastTIndex,  0f, 2, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2,
                                mBook == null ? 0 : mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                        renderer.setRewardAuthorShown(rewardShown);
                        pages.add(renderer);
                    }
                }
            }
            // Only pages of locked chapters without an ad are considered. When ads are not allowed
            // and the ad file is not ready, the text-link setting is reported and the page keeps
            // its style. Otherwise the page switches to style 2.
            for (PageRenderer renderer : pages) {
                //没有广告的页面，展示老推荐
                if (renderer.getAdPresenter() != null || !canShowRecommend() || unlocked) {
                    continue;
                }
                if (!AdManager.getInstance().isAdAllowed(mCallback.getActivity(), 1) && !AdFileResolver.getInstance().isReady()) {
                    //判断文字链配置是否展示
                    BookReadModel.VideoConfModel videoConf = chapterLayout.videoConf;
                    if (videoConf != null && videoConf.isTextLinkValid()) {
                        ReportSender.send(new ReportBaseModel(
                                        getPvRefer(), getPageCode(),  mBookId2, null)
                                , chapterModel.id, -1, 1, false);
                    }
                    continue;
                }
                renderer.setPageStyle(2);
            }

            // The chapter page is built only after every text page exists, because later steps
            // read its seqId and free-chapter state.
            ChapterPage chapterPage = new ChapterPage(chapterModel, mBookId2, mBook == null ? "" : mBook.name, isFullScreenEnabled(), mMinSeqId, mMaxSeqId, true, mBook == null ? 0 : mBook.price, rewardShown, hasPendingRequests());
            chapterPage.setReadConfig(readConfig);
            chapterPage.setBookDetail(mBook);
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
            chapterPage.setHighValueAd(isFastRead);
            chapterPage.setAdSlotConfig(chapterLayout.adSlotInfo);
            chapterPage.setAdTrack(chapterLayout.adTrackInfo);
            chapterPage.setSourceInfo(chapterLayout.sourceInfo);
            chapterPage.setUnderlineInfo(chapterLayout.underlineInfo);
            chapterPage.setExtraInfo(chapterLayout.extraInfo);
            chapterPage.setExtraPage(chapterLayout.extraPage);
            chapterPage.setChapterFlag(mChapterFlag);
            chapterPage.setExtraInfoQ(chapterLayout.extraInfoQ);
            chapterPage.setExtraInfoR(chapterLayout.extraInfoR);

            chapterPage.setChapterSeqId(mChapterSeqId);

            chapterPage.setCallback(BookPageLoader.this);

            // Grouped as (interval set and seqId a multiple of it) or (forced and seqId matching).
            // For example, an interval of 5 matches seqId 5, 10, 15 and so on.
            if (mRewardAuthor != null && mRewardAuthor.getShow_interval() > 0 && chapterPage.seqId % mRewardAuthor.getShow_interval() == 0 || ReaderConfigUtil.isRewardAuthorForced() && AdBitmapUtil.getRewardAuthorSeqId() == chapterPage.seqId) {
                if (chapterPage.showRewardAuthor(mRewardAuthor, this)) {
                    RewardReportUtil.report(mBookId2, chapterPage.chapterId, "4");
                }
            }
            // This else-if chain adds at most one of these: a recommendation, a chapter-end ad, a
            // screen ad, a single-page ad or a free ad.
            if (ChapterRecommendCache.getInstance().shouldShowRecommend(mBookId2, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                ChapterBannerBookModel bannerBookModel = ChapterRecommendCache.getInstance().getBannerWithoutLoad(mBookId2, chapterModel.id, mReadStatus.getProgress(), chapterModel.seq_id, chapterModel.is_hot_chapter);
                if (bannerBookModel != null) {
                    boolean longDescPosition = ChapterRecommendCache.getInstance().isLongDescPosition(mBookId2, chapterModel.seq_id, chapterModel.is_hot_chapter);
                    if (longDescPosition) {
                        boolean shouldAddLongDescBanner = true;
                        for (int i = pages.size() - 1; i >= 0; i--) {
                            PageRenderer pageRenderer = pages.get(i);
                            // A long-description banner is skipped when any page already has
                            // exactly 11 lines.
                            if (pageRenderer != null && pageRenderer.getLineCount() == 11) {
                                shouldAddLongDescBanner = false;
                                break;
                            }
                        }
                        if (shouldAddLongDescBanner) {
                            List<PageRenderer> recommendPages = buildRecommendPages(bannerBookModel, chapterModel.id, chapterModel.seq_id);
                            pages.addAll(recommendPages);
                        }
                    } else {
                        if (ChapterRecommendCache.getInstance().isPageRecommendShown(mBookId2, chapterModel.seq_id, chapterModel.id, chapterModel.is_hot_chapter)) {
                            PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 6, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                                    mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                            renderer.setRewardAuthorShown(rewardShown);
                            renderer.setChapterBannerModel(bannerBookModel);
                            pages.add(renderer);
                        }
                    }
                }
            } else if (isChapterNeedBuy(chapterModel) && AdBitmapUtil.shouldShowChapterEndAd(chapterModel.seq_id - mPageCount2 + 1, mBookId3, chapterLayout.adConfig)) {
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 4, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createChapterEndAd(mBookId2, chapterModel.id, chapterLayout.adConfig, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adTrackInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setCallback(mCallback);
                controller.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                pages.add(renderer);
            } else if (AdSlotUtils.shouldShowScreenAd(chapterModel.seq_id, chapterLayout.rewardSlot) && !isAdRead) {
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, AdSlotUtils.isInsertFlow(chapterLayout.rewardSlot) ? 9 : 8, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createPageAd(chapterLayout.rewardSlot, chapterLayout.adConfig, mBookId2, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                controller.setAdSlot(chapterLayout.slotInfo);
                controller.setAdStyle(chapterLayout.adFlagInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setForceShow(true);
                controller.setCallback(mCallback);
                controller.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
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
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 4, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createPageAd(chapterLayout.pageAdInfo, chapterLayout.adConfig, mBookId2, chapterModel.id, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.adSlotInfo, chapterLayout.adTrackInfo, chapterModel.name);
                controller.setAdSlot(chapterLayout.slotInfo);
                controller.setAdStyle(chapterLayout.adFlagInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.setForceShow(true);
                controller.setCallback(mCallback);
                controller.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                if(controller instanceof PageSingleAd){
                    ((PageSingleAd)controller).createVipTextLink(chapterLayout.vipLinkData);
                }
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                pages.add(renderer);
            } else if (chapterLayout.payStatus == 1 && AdBitmapUtil.isFreeAdValid(chapterLayout.freeAdInfo) && chapterPage.isFreeChapter()) {
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 4, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                float pageOffsetRecommend = getPageOffset(renderer, 0, 0);
                renderer.setDensityScale(pageOffsetRecommend);
                AdController controller = AdBitmapUtil.createFreeAd(mBookId2, chapterModel.id, chapterLayout.adConfig, getPvRefer(), chapterLayout.adPosition, readState,
                        isFullScreenEnabled(), chapterLayout.freeAdInfo, chapterLayout.adSlotInfo, chapterLayout.adTrackInfo);
                controller.setRecommendVisible(isRecommendVisible());
                controller.onAdExposure(getPvRefer(), chapterLayout.adPosition, readState);
                controller.setCallback(mCallback);
                controller.measureAdArea(mBookSource, getContentHeight(), contentWidth, contentHeight);
                controller.layoutAdArea(horizontalPadding, contentTop, 0);
                renderer.setAdListener(controller);
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                // The page flips only outside full screen, for a positive bookType, when the
                // chapter at this seqId is VIP and not bought.
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = findChapterModel(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                renderer.setFlipping(isFlipping);
                pages.add(renderer);
            }
            // The read-in page is added independently of the chain above.
            if (ReaderConfigUtil.isReadInPageEnabled() && ChapterRecommendCache.getInstance().shouldShowReadIn(mBookId2, chapterModel.seq_id, getChapterCount())) {
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 6, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = findChapterModel(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                renderer.setFlipping(isFlipping);
                ChapterRecommendCache.getInstance().getReadIn(mBookId2, chapterModel.id, chapterModel.seq_id);
                renderer.setRewardAuthorShown(rewardShown);
                pages.add(renderer);
            }

            //结束页
            if (ReaderConfigUtil.isReadEndPageEnabled() && mMaxSeqId == chapterModel.seq_id) {
                PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 13, 1, 1, 1, mBookSource, pageHeight, chapterModel.id, mBookId2, mBook == null ? 0 :
                        mBook.buy_type, mBookId3, chapterModel.is_hot_chapter, chapterModel.seq_id);
                renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                renderer.setVipBookType(bookType);
                BookChapterModel seqChapter;
                boolean isFlipping = !isFullScreenEnabled() && bookType > 0 && (seqChapter = findChapterModel(chapterPage.seqId)) != null && seqChapter.vip == 1 && seqChapter.buy == 0;
                ChapterRecommendCache.getInstance().getReadEnd(mBookId2, chapterModel.id, chapterModel.seq_id);
                renderer.setFlipping(isFlipping);
                renderer.setRewardAuthorShown(false);
                pages.add(renderer);
            }
            LogUtil.debug("FastOpenHelper", "splitChapter -> " + pages.size());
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
                        PageRenderer renderer = new PageRenderer(null, 0, 0, 0f, 10, 1, 1, 1, mBookSource, pageHeight, chapterPage.chapterId, mBookId2, mBook == null ? 0 :
                                mBook.buy_type, mBookId3, false, 0);
                        renderer.setCommentData(mCommentData);
                        renderer.setRewardAuthorShown(false);
                        renderer.setDensityScale(getPageOffset(renderer, 0, 0));
                        if (pageIndex < pages.size()) {
                            pages.add(pageIndex, renderer);
                        } else {
                            pages.add(renderer);
                        }
                        BookRepository.getInstance()
                                .fetchCoverComment(mBookId2, "ReadBookActivity");
                        try {
                            JSONObject extension = new JSONObject();
                            extension.put("bookid", mBookId2);
                            extension.put("chapterseqid", chapterPage.seqId);
                            extension.put("pageindex", pageIndex);
                            extension.put("chapterid", chapterPage.chapterId);
                            StatReporter.getInstance().reportEvent(getPvRefer(), getPageCode(), null
                                    , "wkr27010555", mBookId2,
                                    null, System.currentTimeMillis(), extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Pages are handed over only after every insertion, so the page order is final here.
            chapterPage.setPages(pages, this);
            LogUtil.debug("update2", "split pages, adRead:" + isChapterLoadedFlag);
            return chapterPage;
        } catch (final Exception e) {
            Log.e("Book", "split pages exception", e);
            // The chapter file is deleted so the next load does not reuse it. Errors while
            // deleting are ignored.
            try {
                String strEpubPath = chapterFilePath(mBookId2, chapterModel.id);
                File epubFile = new File(strEpubPath);
                epubFile.delete();
            } catch (Exception error) {
            }
            ErrorTracker.getInstance().report(mBookId2, chapterModel.id, e);
            return buildPageWithIndex(chapterModel, chapterModel.id, -3);
        }
    }

}
