package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BookLongDescriptionLinkInfo;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.engine.view.ViewFactory;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.reader.BookLongDescriptionHeadLayout;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out the chapter-end recommendation pages and decides whether a chapter shows an ad.
 */
public class BookPageLoader implements PageRenderer.ChapterPage, ChapterLoader.ChapterLoadListener {

    private ReadPageCallback callback;

    private String bookCoverUrl;
    private int bookId;
    private int readerVersion;
    private int currentChapterId;
    private ReadConfig readConfig;

    private float paddingTop;
    private float lineSpacing;
    private float lastLineGap;
    private float bodyLineSpacing;
    private float baseLineHeight;
    private float textLineHeight;
    private float contentHeight;
    private float recommendGap;
    private int pageWidth; //页面宽
    private int pageHeight;
    private float horizontalPadding;
    private float contentWidth;
    private Paint textPaint;
    private boolean allowAutoBuy;
    private NewReadDetailResp.DataBean readDetailData;
    private BookDetailModel bookDetail;
    private long lastDecodeTime;

    private Comparator<Float> floatComparator;

    private AdRenderer currentChapter;

    private int maxSeqId;
    private PageRenderer previousPage;

    private Bitmap chargeBgBitmap;

    public interface ReadPageCallback extends StatEventSink {
        void onStateChanged(boolean enabled);

        ReportBaseModel getReportBaseModel();

        int getReaderState();

        void onBackgroundColorChanged(@ColorInt int color);

        void onLoadingChanged(boolean loading);

        void onPageChanged();

        void onChapterLoaded();

        void onMessage(String message);

        List<AdRenderer> getLoadedChapters();

        WifiAdRequestDataBean.Story getAdStory();

        Canvas getNextCanvas();

        Activity getActivity();

        void onRefresh();

        boolean isReady();

        Bitmap getNextBitmap();

        void onChapterChanged();

        void onItemRect(int position, Rect rect);

        int getCurrentIndex();

        void onPageDrawn();

        void onBookEnd();

        boolean isAdAttached();

        boolean canShow(int type);

        void onPageShown(@NonNull AdRenderer chapter, @NonNull PageRenderer page);

        Canvas getCurrentCanvas();

        void onLayoutRequested();

        void onProgressChanged(int progress, int total);

        void onChapterProgress(int chapter, int page);

        boolean isRecommendEnabled();
    }

    public boolean shouldShowAd(BookChapterModel chapter) {
        // No ad config, ads turned off, or a null chapter all mean no ad.
        if (readConfig == null || readConfig.getAdConfig() == null) return false;
        if (readConfig.getAdConfig().getHas_ad() == 0) return false;
        if (chapter == null) return false;

        // Ad-free by config or by device mode. With the chapter check enabled, device ad-free mode
        // or a forced ad clears this flag again.
        boolean isFull = readConfig.isAdFree() || DeviceUtils.isAdFreeMode();
        if (ReaderConfigUtil.isChapterAdCheckEnabled()) {
            if (isFull && (DeviceUtils.isAdFreeMode() || readConfig.isAdForced())) {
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
            boolean isVersionH = readerVersion != 1;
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
    public List<PageRenderer> buildRecommendPages(final ChapterBannerBookModel model, int chapterPosition, int chapterId) {
        List<PageRenderer> readerPages = new ArrayList<>();
        // A null model yields an empty list, never null.
        if (model == null) {
            return readerPages;
        }

        float contentMaxHeight = contentHeight;
        boolean rewardAuthorShow = false;
        // The reward-author state comes from the loaded chapter when it is the same chapter index.
        // Otherwise it comes from isNextChapterReady(). When shown, the title bottom gap is taken
        // off the usable height.
        if (currentChapter != null && currentChapter.chapterIndex == chapterPosition) {
            rewardAuthorShow = currentChapter.isRewardAuthorShown();
        } else {
            rewardAuthorShow = isNextChapterReady();
        }
        if (rewardAuthorShow) {
            contentMaxHeight = contentMaxHeight - getTitleBottomGap();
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

                applyTitleStyleFlags((bookNameCenter ? 4 : 0) | 8);
                lineHeight = bookNameCenter ? baseLineHeight : textLineHeight;
                bFirstLine = true;
                while (line.length() > 0) {
                    float h_width = contentWidth;
                    // breakText counts how many characters fit within contentWidth, measuring
                    // forward.
                    int wordCount = textPaint.breakText(line, true, h_width, null);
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
                    // while recommendations are visible. Wrapped title lines take paddingTop. A
                    // paragraph's last line takes lastLineGap, and other body lines take
                    // bodyLineSpacing.
                    if (bookNameCenter && line.length() <= 0) {
                        lineGap = lineSpacing + ((callback != null && isRecommendVisible()) ? recommendGap : 0.0F);
                    } else if (bookNameCenter) {
                        lineGap = paddingTop;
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
                            PageRenderer mPageLine = new PageRenderer(list, lastIndext, position, 0.0F,
                                    11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                                    bookDetail == null ? 0 : bookDetail.buy_type, readerVersion, false, chapterId);
                            mPageLine.setRewardAuthorShown(rewardAuthorShow);
                            mPageLine.setChapterBannerModel(model);
                            readerPages.add(mPageLine);
                            top = headHeight + getPaddingTop(true);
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
                        top += headHeight + getPaddingTop(true) + (lineGap + lineHeight);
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
                    if (callback != null && callback.isAdAttached() && line.length() != 0 && textPaint.breakText(line, true, h_width, null) == line.length()) {
                        isAd = true;
                    }
                    // Page break: the next page starts at character position + 1 with top reset to
                    // 0.
                    if ((isAd ? lastLineGap + lineHeight : lineHeight) + top > h_height) {
                        PageRenderer mPageLine = new PageRenderer(
                                list, lastIndext, position, 0.0F,
                                11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                                bookDetail == null ? 0 : bookDetail.buy_type, readerVersion, false, chapterId);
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
                PageRenderer mPageLine = new PageRenderer(list, lastIndext, position, 0.0F,
                        11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                        bookDetail == null ? 0 : bookDetail.buy_type, readerVersion, false, chapterId);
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
                PageRenderer readerPage = readerPages.get(readerPages.size() - 1);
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
                    PageRenderer preRanderre = null;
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
                PageRenderer pageLine = new PageRenderer(list, lastIndext, position, 0.0F,
                        11, 1, 1, 1, pageWidth, pageHeight, chapterPosition, bookId,
                        bookDetail == null ? 0 : bookDetail.buy_type, readerVersion, false, chapterId);
                pageLine.setHasPayAd(true);
                pageLine.setRewardAuthorShown(rewardAuthorShow);
                pageLine.setChapterBannerModel(model);

                //解决相反的情况，处理上一页空行已经被清理掉，但当前页刚刚塞下阅读小站、推荐章节，所以会有空行在最上面的情况
                if (list.isEmpty()) {
                    if (!readerPages.isEmpty()) {
                        PageRenderer lastPage = readerPages.get(readerPages.size() - 1);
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


}
