package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.zennora.reader.bean.PageLongDescriptionLinkBean;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.cache.ChapterEndRecommendManager;
import com.zennora.reader.engine.ad.cache.ChapterRecommendCache;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.view.AdPageBottomBannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of a chapter: the rows laid out for it and everything drawn around them. A page draws
 * itself on the canvas it is given, on the main thread, with the sizes, paints and colours of the
 * ChapterPage that laid it out, and remembers where it drew its buttons so taps can be tested.
 */
public class PageItem {

    /**
     * What a page needs from the loader that laid it out.
     */
    public interface ChapterPage {
        float getTitleFontHeight(boolean unlocked);

        void onPageImageReady(int pageId, Rect changedRect);

        float getVerticalPadding();

        float getTextAreaHeight();

        List<BookPageLoader.ImageSegment> getSimilarBooks();

        Paint getDividerPaint(boolean isSolid, float strokeWidth);

        void onReadStateChanged();

        float getContentHeight();

        float getBottomBarHeight();

        boolean isAdAttached();

        float getTopPadding(boolean isFirstPage);

        PageSettings getBatteryState();

        boolean isButtonVisible(int i);

        void notifyReadStateChanged();

        int getMinorColor();

        float getContentTop();

        float getBodyTextBottom();

        String getBookName();

        TextPaint getTextPaint(boolean isTitle);

        boolean isPaused();

        int getPageStyleId();

        Bitmap getPageBackgroundBitmap();

        Activity getHostActivity();

        Bitmap getPageBitmap();

        int getPageBackgroundColor();

        float getHorizontalPadding(boolean z);

        float getLastLineGap();

        float getTitleLineGap();

        float getHorizontalMargin();

        boolean isRecommendVisible();

        boolean canRender();

        float getBodyTextDescent();

        float getBodyLineSpacing();

        Paint getBackgroundPaint();

        void onChapterReleased();

        float getTitleSize();

        float getTextLeading();

        boolean isFeatureEnabled(int feature);

        float getParagraphSpacing();

        boolean isPageModeEnabled();

        float getBottomMargin();

        List<PageItem> buildRecommendPages(ChapterBannerBookModel model, int chapterPosition, int chapterId);

        Bitmap getBackgroundBitmap();

        void drawCurrentPage();

        float getNavigationBarHeight();

        float getFooterHeight();

        float getSubtitleTextHeight();

        float getClampedFontSize();

        Paint getPaint(int style);

        Bitmap getShadowBitmap();

        boolean isAdEnabled();

        void clearCache();

        Bitmap createBitmap(int width, int height, int round);

        float getLetterSpacing();

        float getLineSpacing();

        Bitmap getBitmapCache();

        String getExtSourceId();

        ThemeClassifyResourceModel getThemeResource();

        boolean isScrolling();

        Bitmap getPreviewBitmap(int y, int windowBackgroundColor);

        int getDividerColor();

        Bitmap getEncourageBitmap(int i);

        String getPageCode();

        String getPvRefer();

        int getPageWidth();

        int getTextColor();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public List<TextLine> pageItems;
    public int startIndex;
    public int endIndex;
    public float lineSpacing;
    public int pageType;
    // 1-based position of the page in its chapter, and the chapter's page count
    public int pageCount;
    public int contentOffset;
    public int contentPageCount;
    public String content;
    private final int pageWidth;
    private final int pageHeight;
    private final int chapterId;
    private final int bookId;
    private final int buyType;
    private final int inApp;
    private final boolean hotChapter;
    private final int seqId;

    private ChapterPage host;
    private AdRenderer chapter;
    private AdController adPresenter;
    private int bookmarkState;
    private int layoutMode;
    private int bannerType;
    private int countdown;
    private int vipBookType;
    private boolean rewardAuthorShown;
    private boolean flipping;
    private boolean hasPayAd;
    private boolean interactive;
    private boolean needRelayout;
    private boolean pageReady;
    private ChapterBannerBookModel chapterBannerModel;
    private ReadCommentListResp.DataBean commentData;
    private NewReadDetailResp.DataBean readDetail;
    private RewardAuthorBean rewardAuthorBean;
    private ReadBookInRespBean.DataBean readBookInData;
    private final RectF buyRect = new RectF();
    private final RectF batchRect = new RectF();
    private final RectF autoBuyRect = new RectF();
    private final RectF buttonRect = new RectF();
    private final RectF coverRect = new RectF();
    private final RectF linkRect = new RectF();
    private final List<RectF> commentRects = new ArrayList<>();
    private final Object lock = new Object();
    private final Paint adPaint = new Paint();
    private final ReportAdBean adReport = new ReportAdBean();

    public PageItem(List<TextLine> lines, int startIndex, int endIndex, float lineSpacing, int pageType,
                    int pageCount, int contentOffset, int contentPageCount, int pageWidth, int pageHeight,
                    int chapterId, int bookId, int buyType, int inApp, boolean hotChapter, int seqId) {
        this.pageItems = lines;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.lineSpacing = lineSpacing;
        this.pageType = pageType;
        this.pageCount = pageCount;
        this.contentOffset = contentOffset;
        this.contentPageCount = contentPageCount;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.buyType = buyType;
        this.inApp = inApp;
        this.hotChapter = hotChapter;
        this.seqId = seqId;
        if (lines != null && !lines.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (TextLine line : lines) {
                text.append(line.text);
            }
            content = text.toString();
        }
    }

    void attach(AdRenderer chapter, ChapterPage host, int pageCount, int contentOffset, int contentPageCount) {
        this.chapter = chapter;
        this.host = host;
        this.pageCount = pageCount;
        this.contentOffset = contentOffset;
        this.contentPageCount = contentPageCount;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getGroupId() {
        return chapterId;
    }

    public int getPageType() {
        return pageType;
    }

    public int getLineCount() {
        return pageType;
    }

    public float getContentHeight() {
        return pageHeight;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public String getContent() {
        return content;
    }

    public AdController getAdPresenter() {
        return adPresenter;
    }

    public void setAdListener(AdController adPresenter) {
        this.adPresenter = adPresenter;
        if (adPresenter != null) {
            adPresenter.setPage(this);
        }
    }

    public AdPageBottomBannerView getAdBottomBanner() {
        return null;
    }

    /**
     * The page's number in its chapter (from 1): read time is kept by chapter and page.
     */
    public int getPageStyle() {
        return pageCount;
    }

    /**
     * The bookmark state the page was last drawn with.
     */
    public int getState() {
        return bookmarkState;
    }

    public void setPageStyle(int bookmarkState) {
        this.bookmarkState = bookmarkState;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setChapterIndex(int countdown) {
        this.countdown = countdown;
    }

    public void setDensityScale(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setRewardAuthorShown(boolean rewardAuthorShown) {
        this.rewardAuthorShown = rewardAuthorShown;
    }

    public boolean dismissRewardAuthorBottom() {
        if (!rewardAuthorShown) {
            return false;
        }
        rewardAuthorShown = false;
        return true;
    }

    public void setRewardAuthorBean(RewardAuthorBean rewardAuthorBean) {
        this.rewardAuthorBean = rewardAuthorBean;
    }

    public void setFlipping(boolean flipping) {
        this.flipping = flipping;
    }

    public void setHasPayAd(boolean hasPayAd) {
        this.hasPayAd = hasPayAd;
    }

    public boolean hasBottomBar() {
        return hasPayAd;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setNeedRelayout(boolean needRelayout) {
        this.needRelayout = needRelayout;
    }

    public void setPageReady(boolean pageReady) {
        this.pageReady = pageReady;
    }

    public void setVipBookType(int vipBookType) {
        this.vipBookType = vipBookType;
    }

    public void setChapterBannerModel(ChapterBannerBookModel chapterBannerModel) {
        this.chapterBannerModel = chapterBannerModel;
    }

    public void setCommentData(ReadCommentListResp.DataBean commentData) {
        this.commentData = commentData;
    }

    public void setBookDetail(NewReadDetailResp.DataBean readDetail) {
        this.readDetail = readDetail;
    }

    public ReadBookInRespBean.DataBean getReadBookInData() {
        return readBookInData;
    }

    public boolean isLongDescVisible() {
        return chapterBannerModel != null;
    }

    public boolean isAdVisibleForPage() {
        return adPresenter != null;
    }

    public boolean isBookDetailMode() {
        return pageType == 7;
    }

    /**
     * Error and loading pages stand for no reading position.
     */
    public boolean isSpecialPageState() {
        return pageType == -1 || pageType == 0;
    }

    /**
     * The page of a locked chapter carries the buy panel.
     */
    public boolean isLocked() {
        return chapter != null && chapter.isLocked() && pageType == 2;
    }

    /**
     * Redraws this page on the front canvas when it is the page on screen.
     */
    public void refreshPage() {
        if (host != null) {
            host.onPageImageReady(chapterId, null);
        }
    }

    /**
     * Draws the whole page. Drawing happens on the main thread; from another thread the call is
     * posted. The host hears when the page is on the canvas.
     */
    public void draw(final Canvas canvas, final boolean isFront, final int reason, final boolean partial) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawPage(canvas);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawPage(canvas);
                }
            });
        }
    }

    private void drawPage(Canvas canvas) {
        synchronized (lock) {
            if (canvas == null || host == null) {
                if (host != null) {
                    host.clearCache();
                }
                return;
            }
            buyRect.setEmpty();
            batchRect.setEmpty();
            autoBuyRect.setEmpty();
            buttonRect.setEmpty();
            coverRect.setEmpty();
            linkRect.setEmpty();
            commentRects.clear();
            drawBackground(canvas, null);
            drawHeader(canvas);
            float top = host.getVerticalPadding() + host.getContentTop();
            if (pageType == -1) {
                drawMessage(canvas, errorText(), "重试");
            } else if (pageType == 0) {
                drawMessage(canvas, "加载中...", null);
            } else if (pageType == 5) {
                drawMessage(canvas, "本书已下架", null);
                drawRecommendAds(canvas, false);
            } else if (pageType == 7) {
                drawCover(canvas);
            } else if (pageType == 13) {
                drawMessage(canvas, "全书完", null);
            } else if (pageType == 10) {
                drawComments(canvas, top);
            } else if (pageItems != null && (!pageItems.isEmpty() || pageType == 2)) {
                float bottom = pageItems.isEmpty() ? top : drawLines(canvas, top);
                if (isLocked()) {
                    drawBuyPanel(canvas, bottom);
                } else if (isChapterEnd()) {
                    drawChapterEnd(canvas, bottom);
                }
            }
            // The ad laid out for this page: in its place among the rows, or the whole ad page.
            if (adPresenter != null && !isSpecialPageState()) {
                adPresenter.draw(canvas, adPaint, adReport);
            }
            drawFooter(canvas);
            if (chapter != null && chapter.hasBookmark(startIndex, endIndex)) {
                drawTopRightBitmap(canvas);
            }
            if (countdown > 0 && bannerType == 1) {
                drawVipBanner(canvas);
            }
        }
        host.clearCache();
    }

    private void drawBackground(Canvas canvas, Rect area) {
        Bitmap background = host.getPageBackgroundBitmap();
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, area, area == null ? new Rect(0, 0, pageWidth, pageHeight) : area, null);
        } else {
            Paint paint = new Paint();
            paint.setColor(host.getPageBackgroundColor());
            if (area == null) {
                canvas.drawRect(0, 0, pageWidth, pageHeight, paint);
            } else {
                canvas.drawRect(area, paint);
            }
        }
    }

    private Paint smallPaint() {
        Paint paint = host.getPaint(16);
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    private void drawHeader(Canvas canvas) {
        if (chapter == null || pageType == 7) {
            return;
        }
        Paint paint = smallPaint();
        String name = chapter.getChapterName();
        if (name == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (host.getVerticalPadding() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        canvas.drawText(name, host.getHorizontalMargin(), baseline, paint);
    }

    private float footerBaseline(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float footerTop = pageHeight - host.getNavigationBarHeight() - host.getVerticalPadding();
        return footerTop + (host.getVerticalPadding() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
    }

    private void drawFooter(Canvas canvas) {
        if (pageType == 7 || pageType == -1 || pageType == 0) {
            return;
        }
        Paint paint = smallPaint();
        float left = host.getHorizontalMargin();
        float baseline = footerBaseline(paint);
        canvas.drawText(pageCount + "/" + contentOffset, left, baseline, paint);
        drawClockText(canvas, false);
        drawBatteryIcon(canvas, false);
    }

    /**
     * Rows go down from top: a row is its paint's full line box high, followed by the gap the
     * loader laid it out with. Body rows inside a paragraph are spread to the content width.
     */
    private float drawLines(Canvas canvas, float top) {
        boolean locked = chapter != null && chapter.isLocked();
        float left = host.getHorizontalMargin();
        float width = pageWidth - 2 * left;
        float y = top;
        for (int i = 0; i < pageItems.size(); i++) {
            TextLine line = pageItems.get(i);
            int style = (line.isTitle ? 4 : 0) | (locked ? 1 : 8);
            Paint paint = host.getPaint(style);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - fm.top;
            boolean lastOfParagraph = line.isParagraphEnd || line.paragraphEnd;
            float[] xs;
            if (line.isTitle || lastOfParagraph) {
                canvas.drawText(line.text, left, baseline, paint);
                xs = null;
            } else {
                xs = drawJustified(canvas, line, left, baseline, width, paint);
            }
            if (line.underlineStart >= 0 && line.underlineEnd >= line.underlineStart && line.underlineEnd < line.text.length()) {
                drawUnderline(canvas, line, xs, left, y, baseline + fm.descent / 2, paint);
            }
            float gap;
            if (line.isTitle) {
                gap = lastOfParagraph ? host.getTextLeading() + (host.isRecommendVisible() ? host.getParagraphSpacing() : 0) : host.getTitleLineGap();
            } else {
                gap = lastOfParagraph ? host.getLastLineGap() : host.getBodyLineSpacing();
            }
            y += (fm.bottom - fm.top) + gap + lineSpacing;
        }
        return y;
    }

    /**
     * The link word of a chapter's text ad: underlined in the text colour; its box on the page is
     * where a tap opens the link.
     */
    private void drawUnderline(Canvas canvas, TextLine line, float[] xs, float left, float top, float y, Paint paint) {
        float start = xs != null ? xs[line.underlineStart] : left + paint.measureText(line.text, 0, line.underlineStart);
        float end = xs != null ? xs[line.underlineEnd + 1] : left + paint.measureText(line.text, 0, line.underlineEnd + 1);
        float stroke = paint.getStrokeWidth();
        paint.setStrokeWidth(Math.max(2f, paint.getTextSize() / 16));
        canvas.drawLine(start, y, end, y, paint);
        paint.setStrokeWidth(stroke);
        RectF box = new RectF(start, top, end, y + paint.getTextSize() / 4);
        if (linkRect.isEmpty()) {
            linkRect.set(box);
        } else {
            linkRect.union(box);
        }
    }

    /**
     * The old recommendation at the end of a readable chapter: the book banner or ad that the
     * chapter-end recommendations draw in the room below the chapter's last row.
     */
    private void drawChapterEnd(Canvas canvas, float top) {
        float footerTop = pageHeight - host.getNavigationBarHeight() - host.getVerticalPadding();
        float percent = chapter.getMaxSeqId() > 0 ? seqId * 100f / chapter.getMaxSeqId() : 0f;
        ChapterEndRecommendManager.getInstance().drawChapterEnd(canvas, top, footerTop - top, bookId, chapterId, seqId, percent,
                true, 0, chapter.isVip(), host.getPageCode(), chapter.getPayType(), chapter.getBuyStatus(), 1, "", false,
                adReport, host.getThemeResource());
    }

    /**
     * The last text page of a readable chapter that ends with the old recommendation.
     */
    public boolean isChapterEnd() {
        if (chapter == null || chapter.isLocked() || pageType != 2) {
            return false;
        }
        List<PageItem> pages = chapter.getPages();
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).pageType == 2) {
                return pages.get(i) == this
                        && ChapterRecommendCache.getInstance().shouldShowOldRecommend(bookId, seqId, chapterId, hotChapter);
            }
        }
        return false;
    }

    public boolean isTextLinkTouched(float x, float y) {
        return contains(linkRect, x, y);
    }

    /**
     * Draws the row spread to the width and answers each character's x (one more for the end).
     */
    private float[] drawJustified(Canvas canvas, TextLine line, float left, float baseline, float width, Paint paint) {
        String text = line.text;
        int length = text.length();
        float[] widths = new float[length];
        paint.getTextWidths(text, widths);
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        // The two indent characters of a paragraph's first row keep their own width.
        int skip = line.isParagraphStart && text.startsWith("　　") ? 2 : 0;
        int gaps = length - 1 - skip;
        float extra = gaps > 0 ? (width - total) / gaps : 0;
        if (extra < 0) {
            extra = 0;
        }
        float x = left;
        float[] xs = new float[length + 1];
        for (int i = 0; i < length; i++) {
            xs[i] = x;
            canvas.drawText(text, i, i + 1, x, baseline, paint);
            x += widths[i] + (i < skip ? 0 : extra);
        }
        xs[length] = x - (length > 0 && length - 1 >= skip ? extra : 0);
        return xs;
    }

    /**
     * The panel under the preview of a locked chapter: its price and the buttons to buy it, to buy
     * several chapters and to turn on auto-buy.
     */
    private void drawBuyPanel(Canvas canvas, float top) {
        float left = host.getHorizontalMargin();
        float right = pageWidth - left;
        float unit = host.getVerticalPadding() > 0 ? host.getVerticalPadding() : pageHeight / 20f;
        float buttonHeight = unit * 1.6f;
        String heading = "本章为付费章节，购买后继续阅读";
        // Both styles come from one shared paint, so the small text's height is taken first.
        Paint.FontMetrics sfm = host.getPaint(0x200).getFontMetrics();
        Paint paint = host.getPaint(0x100);
        float textSize = paint.getTextSize();
        float headingWidth = paint.measureText(heading);
        if (headingWidth > right - left) {
            paint.setTextSize(textSize * (right - left) / headingWidth);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The panel sits in the lower half of the page, above the footer, and below the preview.
        float height = unit * 2.5f + (fm.descent - fm.ascent) + (sfm.descent - sfm.ascent) + buttonHeight * 3;
        float footerTop = pageHeight - host.getNavigationBarHeight() - host.getVerticalPadding();
        float y = Math.max(top, Math.min(pageHeight / 2f, footerTop - height)) + unit / 2;
        canvas.drawText(heading, pageWidth / 2f, y - fm.ascent, paint);
        paint.setTextSize(textSize);
        y += (fm.descent - fm.ascent) + unit / 2;
        Paint small = host.getPaint(0x200);
        String price = "价格：" + (chapter == null ? 0 : chapter.getPrice()) + " 书豆";
        canvas.drawText(price, pageWidth / 2f, y - sfm.ascent, small);
        y += (sfm.descent - sfm.ascent) + unit / 2;
        Paint stroke = host.getDividerPaint(true, 2f);
        buyRect.set(left, y, right, y + buttonHeight);
        Paint fill = host.getBackgroundPaint();
        if (fill != null) {
            canvas.drawRoundRect(buyRect, buttonHeight / 2, buttonHeight / 2, fill);
        }
        drawCentered(canvas, "购买本章", buyRect, small);
        y += buttonHeight + unit / 2;
        batchRect.set(left, y, right, y + buttonHeight);
        canvas.drawRoundRect(batchRect, buttonHeight / 2, buttonHeight / 2, stroke);
        drawCentered(canvas, "批量购买", batchRect, small);
        y += buttonHeight + unit / 2;
        boolean autoBuy = host.isAdEnabled();
        autoBuyRect.set(left, y, right, y + buttonHeight);
        drawCentered(canvas, (autoBuy ? "☑" : "☐") + " 自动购买下一章", autoBuyRect, small);
    }

    private void drawCentered(Canvas canvas, String text, RectF rect, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
        paint.setTextAlign(align);
    }

    private String errorText() {
        switch (layoutMode) {
            case 4:
                return "网络不可用，请检查网络后重试";
            case 5:
                return "章节不存在";
            case -2:
            case 6:
                return "章节加载失败";
            default:
                return "加载失败";
        }
    }

    private void drawMessage(Canvas canvas, String message, String button) {
        Paint paint = host.getPaint(0x200);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = pageHeight / 2f;
        canvas.drawText(message, pageWidth / 2f, y, paint);
        if (button != null) {
            float h = (fm.descent - fm.ascent) * 2;
            float w = pageWidth / 3f;
            buttonRect.set((pageWidth - w) / 2, y + h / 2, (pageWidth + w) / 2, y + h * 1.5f);
            canvas.drawRoundRect(buttonRect, h / 2, h / 2, host.getDividerPaint(true, 2f));
            drawCentered(canvas, button, buttonRect, paint);
        }
    }

    /**
     * The readers' comments page: a comment a line, each line's place kept for a tap on it, and
     * under them the button that opens all the book's comments.
     */
    private void drawComments(Canvas canvas, float top) {
        if (commentData == null) {
            return;
        }
        Paint paint = host.getPaint(1);
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = (fm.descent - fm.ascent) * 2;
        float left = host.getHorizontalMargin();
        float width = pageWidth - left * 2;
        float y = top;
        if (commentData.hasCommentList()) {
            for (ReadCommentListResp.DataBean.CommentBean comment : commentData.getList()) {
                if (y + lineHeight * 3 > pageHeight - top) {
                    break;
                }
                String text = comment.getUser_name() + "：" + comment.getComment_content();
                canvas.drawText(text, 0, paint.breakText(text, true, width, null), left, y + lineHeight / 2 - (fm.descent + fm.ascent) / 2, paint);
                commentRects.add(new RectF(left, y, left + width, y + lineHeight));
                y += lineHeight;
            }
        }
        float buttonWidth = pageWidth / 2f;
        buttonRect.set((pageWidth - buttonWidth) / 2, y + lineHeight / 2, (pageWidth + buttonWidth) / 2, y + lineHeight * 1.5f);
        canvas.drawRoundRect(buttonRect, lineHeight / 2, lineHeight / 2, host.getDividerPaint(true, 2f));
        drawCentered(canvas, "查看全部评论", buttonRect, paint);
    }

    /**
     * The index of the comment drawn at the point, or -1.
     */
    public int getCommentIndexAt(float x, float y) {
        for (int i = 0; i < commentRects.size(); i++) {
            if (commentRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public ReadCommentListResp.DataBean getCommentData() {
        return commentData;
    }

    private void drawCover(Canvas canvas) {
        int width = pageWidth / 3;
        int height = width * 4 / 3;
        Bitmap cover = host.createBitmap(width, height, 8);
        float left = (pageWidth - width) / 2f;
        float top = pageHeight / 5f;
        coverRect.set(left, top, left + width, top + height);
        if (cover != null && !cover.isRecycled()) {
            canvas.drawBitmap(cover, null, coverRect, null);
        }
        Paint paint = host.getPaint(0x100);
        String name = chapter != null ? chapter.getBookName() : null;
        if (name != null) {
            canvas.drawText(name, pageWidth / 2f, coverRect.bottom - paint.getFontMetrics().ascent * 2, paint);
        }
    }

    public Rect drawBatteryIcon(Canvas canvas, boolean withBackground) {
        PageSettings battery = host.getBatteryState();
        Paint paint = smallPaint();
        float baseline = footerBaseline(paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = (fm.descent - fm.ascent) * 0.6f;
        float width = height * 2;
        float right = pageWidth - host.getHorizontalMargin();
        float top = baseline + fm.ascent * 0.8f;
        Rect dest = new Rect((int) (right - width) - 1, (int) top - 1, (int) right + 1, (int) (top + height) + 1);
        if (withBackground) {
            drawBackground(canvas, dest);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(right - width, top, right - height / 8, top + height, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right - height / 8, top + height / 4, right, top + height * 3 / 4, paint);
        float level = battery != null && battery.scale > 0 ? battery.level * 1f / battery.scale : 0;
        canvas.drawRect(right - width + 2, top + 2, right - width + 2 + (width - height / 8 - 4) * level, top + height - 2, paint);
        return dest;
    }

    public Rect drawClockText(Canvas canvas, boolean withBackground) {
        Paint paint = smallPaint();
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        float baseline = footerBaseline(paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textWidth = paint.measureText(time);
        float right = pageWidth - host.getHorizontalMargin() - (fm.descent - fm.ascent) * 1.6f;
        Rect dest = new Rect((int) (right - textWidth) - 1, (int) (baseline + fm.ascent) - 1, (int) right + 1, (int) (baseline + fm.descent) + 1);
        if (withBackground) {
            drawBackground(canvas, dest);
        }
        canvas.drawText(time, right - textWidth, baseline, paint);
        return dest;
    }

    public Rect drawPageBitmap(Canvas canvas) {
        drawPage(canvas);
        return new Rect(0, 0, pageWidth, pageHeight);
    }

    /**
     * Slides the page's top area up by offset, for the moment a new page replaces it.
     */
    public Rect drawTopBitmaps(Canvas canvas, int offset) {
        Rect area = new Rect(0, 0, pageWidth, (int) host.getVerticalPadding());
        drawBackground(canvas, area);
        canvas.save();
        canvas.translate(0, offset);
        drawHeader(canvas);
        canvas.restore();
        return area;
    }

    /**
     * The bookmark ribbon in the top right corner.
     */
    public Rect drawTopRightBitmap(Canvas canvas) {
        float size = host.getVerticalPadding() > 0 ? host.getVerticalPadding() : pageWidth / 20f;
        float right = pageWidth - host.getHorizontalMargin();
        Rect dest = new Rect((int) (right - size / 2), 0, (int) right, (int) size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(host.getMinorColor());
        android.graphics.Path ribbon = new android.graphics.Path();
        ribbon.moveTo(dest.left, 0);
        ribbon.lineTo(dest.right, 0);
        ribbon.lineTo(dest.right, dest.bottom);
        ribbon.lineTo(dest.centerX(), dest.bottom - size / 4);
        ribbon.lineTo(dest.left, dest.bottom);
        ribbon.close();
        canvas.drawPath(ribbon, paint);
        return dest;
    }

    /**
     * The covers of the similar books under a removed book's notice.
     */
    public Rect drawRecommendAds(Canvas canvas, boolean withBackground) {
        List<BookPageLoader.ImageSegment> books = host.getSimilarBooks();
        float left = host.getHorizontalMargin();
        int top = pageHeight * 3 / 5;
        Rect dest = new Rect(0, top, pageWidth, pageHeight - (int) host.getVerticalPadding());
        if (books == null || books.isEmpty()) {
            return dest;
        }
        if (withBackground) {
            drawBackground(canvas, dest);
        }
        float cell = (pageWidth - 2 * left) / Math.min(books.size(), 4);
        Paint paint = host.getPaint(16);
        for (int i = 0; i < books.size() && i < 4; i++) {
            BookPageLoader.ImageSegment book = books.get(i);
            if (book.bitmap == null || book.bitmap.isRecycled()) {
                continue;
            }
            float x = left + i * cell;
            RectF coverArea = new RectF(x + cell * 0.1f, top, x + cell * 0.9f, top + cell * 0.8f * 4 / 3);
            canvas.drawBitmap(book.bitmap, null, coverArea, null);
            canvas.drawText(book.content, coverArea.left, coverArea.bottom - paint.getFontMetrics().ascent, paint);
        }
        return dest;
    }

    /**
     * The free-reading countdown over the top of the page.
     */
    public Rect drawVipBanner(Canvas canvas) {
        if (canvas == null || host == null) {
            return null;
        }
        Rect area = new Rect(0, 0, pageWidth, (int) host.getVerticalPadding());
        drawBackground(canvas, area);
        Paint paint = smallPaint();
        canvas.drawText("限时免费剩余 " + countdown + " 秒", host.getHorizontalMargin(), area.bottom - paint.getFontMetrics().descent, paint);
        return area;
    }

    private static boolean contains(RectF rect, float x, float y) {
        return !rect.isEmpty() && rect.contains(x, y);
    }

    public boolean isBottomLayoutTouched(float x, float y) {
        return contains(buyRect, x, y);
    }

    public boolean isBottomLayoutTapped(float x, float y) {
        return contains(batchRect, x, y);
    }

    public boolean isRankBtnTouched(float x, float y) {
        return contains(autoBuyRect, x, y);
    }

    public boolean isTouchInside(float x, float y) {
        return contains(buttonRect, x, y) || contains(coverRect, x, y);
    }

    public boolean hitTestCoverRect(float x, float y) {
        return contains(coverRect, x, y);
    }

    public boolean isCoverTouched(float x, float y) {
        return contains(coverRect, x, y);
    }

    public boolean isBookDetailPressed(float x, float y) {
        return contains(coverRect, x, y);
    }

    public boolean isBookDetailLongPress(float x, float y) {
        return contains(coverRect, x, y);
    }

    public boolean isInLeftArea(float x, float y) {
        return x < pageWidth / 3f;
    }

    public boolean isInRightArea(float x, float y) {
        return x > pageWidth * 2 / 3f;
    }

    public boolean isInCenterArea(float x, float y) {
        return !isInLeftArea(x, y) && !isInRightArea(x, y) && !isInTopArea(x, y) && !isInBottomArea(x, y);
    }

    public boolean isInTopArea(float x, float y) {
        return y < pageHeight / 4f;
    }

    public boolean isInBottomArea(float x, float y) {
        return y > pageHeight * 3 / 4f;
    }

    public boolean isInAdArea(float x, float y, ChapterBannerBookModel model) {
        return model != null && model == chapterBannerModel && isLongDescriptionTouched(x, y);
    }

    public boolean isTouchOnAd(float x, float y) {
        return adPresenter != null && isInAdBounds(x, y);
    }

    public boolean isInAdBounds(float x, float y) {
        return adPresenter != null && pageType != 2;
    }

    public boolean canShowAdAt(int x, int y) {
        return isInAdBounds(x, y);
    }

    public boolean isAdTouchedAt(int x, int y) {
        return isInAdBounds(x, y);
    }

    public boolean hitAdRect(float x, float y) {
        return isInAdBounds(x, y);
    }

    public boolean isTouchOnAdLayer(float x, float y) {
        return isInAdBounds(x, y);
    }

    public boolean isTouchOutsideAdArea(float x, float y) {
        return !isInAdBounds(x, y);
    }

    public boolean isAdClickArea(float x, float y) {
        return isInAdBounds(x, y);
    }

    public boolean isAdBannerTapped(int x, int y) {
        return false;
    }

    public boolean isAdSlotTapped(int x, int y) {
        return false;
    }

    public boolean isAdRecordTapped(int x, int y) {
        return false;
    }

    public String getAdTapText(int x, int y) {
        return "";
    }

    public boolean isLongDescriptionTouched(float x, float y) {
        return chapterBannerModel != null && pageType == 11 && y > host.getVerticalPadding() && y < pageHeight - host.getVerticalPadding();
    }

    public boolean isLongDescBodyTouched(float x, float y) {
        return isLongDescriptionTouched(x, y);
    }

    public boolean isHeadTouched(float x, float y) {
        return chapterBannerModel != null && pageType == 11 && y <= pageHeight / 3f;
    }

    public String getLongDescText(float x, float y) {
        return isLongDescriptionTouched(x, y) && content != null ? content : "";
    }

    public PageLongDescriptionLinkBean getLinkAt(float x, float y) {
        return null;
    }

    public ChapterBannerBookModel getBanner4At(float x, float y) {
        return isLongDescriptionTouched(x, y) ? chapterBannerModel : null;
    }

    public RecommendItemBean getRecommendAt(float x, float y) {
        return null;
    }

    public RecommendItemBean getRecommendItemAt(float x, float y) {
        return null;
    }

    public boolean hitTestRecommendItem(float x, float y, int index, RecommendItemBean item) {
        return false;
    }

    public boolean isRecommendLayout3Touched(float x, float y, int index, RecommendItemBean item) {
        return false;
    }

    public boolean isTouchOnRecommend(float x, float y) {
        return pageType == 5 && y > pageHeight * 3 / 5f;
    }

    public boolean isTouchOnRecommendCovers(float x, float y) {
        return isTouchOnRecommend(x, y);
    }

    public boolean hitRecommendRect(float x, float y) {
        return isTouchOnRecommend(x, y);
    }

    public boolean isInRecommendBounds(float x, float y) {
        return isTouchOnRecommend(x, y);
    }

    public boolean hitPageAreaRect(float x, float y) {
        return x >= 0 && x < pageWidth && y >= 0 && y < pageHeight;
    }

    public boolean isTouchedInBounds(float x, float y) {
        return hitPageAreaRect(x, y);
    }

    public boolean containsPoint(float x, float y) {
        return hitPageAreaRect(x, y);
    }

    public boolean isPageBottomTouched(int x, int y) {
        return isInBottomArea(x, y);
    }

    public boolean isInHeaderBounds(float x, float y) {
        return y < host.getVerticalPadding();
    }

    public boolean hitTestPageRect(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestVipBanner(float x, float y) {
        return countdown > 0 && bannerType == 1 && isInHeaderBounds(x, y);
    }

    public boolean hitTestVipRectF(float x, float y) {
        return isLocked() && (contains(buyRect, x, y) || contains(batchRect, x, y));
    }

    public boolean hitTestRewardRect(int x, int y) {
        return false;
    }

    public boolean hitTestRewardRectF(float x, float y) {
        return false;
    }

    public boolean isRewardBottomClicked(float x, float y) {
        return false;
    }

    public boolean isLikeTapAt(float x, float y) {
        return false;
    }

    public boolean isLayout4Touched(float x, float y) {
        return false;
    }

    public boolean isBookCommentTouched(float x, float y) {
        return commentData != null && isTouchInside(x, y);
    }

    public boolean isBookDetailHit(float x, float y) {
        return readDetail != null && isTouchInside(x, y);
    }

    public boolean isBookDetailTapEnd(float x, float y) {
        return readDetail != null && isInBottomArea(x, y);
    }

    public boolean hitTestSingleRecRect(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestSingleRecRect1(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestSingleRecRect2(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestSingleRecRect3(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestSingleRecRect4(float x, float y) {
        return isTouchInside(x, y);
    }

    public boolean hitTestSingleRecRect5(float x, float y) {
        return isTouchInside(x, y);
    }
}
