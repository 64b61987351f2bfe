package com.zennora.reader.engine;

import android.app.Activity;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter laid out into pages, with what the reader needs to know about it: its place in the
 * book, whether it is locked, and the ad and reward settings its pages were built with.
 */
public class AdRenderer {
    public int chapterId;
    public int seqId;
    private final BookChapterModel chapter;
    private final int bookId;
    private final String bookName;
    private final boolean fullScreen;
    private final int minSeqId;
    private final int maxSeqId;
    private final boolean split;
    private final int bookPrice;
    private boolean rewardAuthorShown;
    private final boolean preview;
    private List<PageItem> pages = new ArrayList<>();
    private BookPageLoader callback;
    private boolean locked;
    private boolean completed;
    private boolean hotChapter;
    private boolean highValueAd;
    private int readPosition = -1;
    private int chapterFlag;
    private int textSizeLevel;
    private int payStatus;
    private int adPosition;
    private int readColor;
    private int adConfigFlag;
    private ReadConfig readConfig;
    private BookDetailModel bookDetail;
    private ReadConfigBean.PageAdInfo pageAdInfo;
    private ReadConfigBean.ChapterAdInfo adConfig;
    private ReadConfigBean.NewChapterAdInfo rewardSlot;
    private ReadConfigBean.VipTextLinkData vipLinkData;
    private BookReadModel.VideoConfModel videoConf;
    private BookReadModel.ChapterTextAdInfo underlineInfo;
    private BookReadModel.UnlockChaptersDialogOption unlockOption;
    private Object adStyleInfo;
    private Object adSlotInfo;
    private Object adSlotConfig;
    private Object adTrack;
    private Object freeAdInfo;
    private Object sourceInfo;
    private Object extraInfo;
    private Object extraPage;
    private Object extraInfoQ;
    private Object extraInfoR;
    private RewardAuthorBean rewardAuthor;
    private final List<BookmarkModel> bookmarks = new ArrayList<>();

    public AdRenderer(BookChapterModel chapter, int bookId, String bookName, boolean fullScreen, int minSeqId, int maxSeqId,
                      boolean split, int bookPrice, boolean rewardAuthorShown, boolean preview) {
        this.chapter = chapter;
        this.bookId = bookId;
        this.bookName = bookName;
        this.fullScreen = fullScreen;
        this.minSeqId = minSeqId;
        this.maxSeqId = maxSeqId;
        this.split = split;
        this.bookPrice = bookPrice;
        this.rewardAuthorShown = rewardAuthorShown;
        this.preview = preview;
        if (chapter != null) {
            this.chapterId = chapter.id;
            this.seqId = chapter.seq_id;
            this.hotChapter = chapter.is_hot_chapter;
            // The chapter's stored marks, so that its marked pages show the ribbon.
            List<BookmarkModel> saved = BookRepository.getInstance().getBookmarks(bookId, chapter.id);
            if (saved != null) {
                bookmarks.addAll(saved);
            }
        }
    }

    /**
     * Takes the chapter's pages and numbers them: each learns its position, the page count and how
     * many of them hold text.
     */
    public void setPages(List<PageItem> pages, BookPageLoader host) {
        this.pages = pages == null ? new ArrayList<PageItem>() : pages;
        int textPages = 0;
        for (PageItem page : this.pages) {
            if (page.pageType == 2) {
                textPages++;
            }
        }
        for (int i = 0; i < this.pages.size(); i++) {
            this.pages.get(i).attach(this, host, i + 1, this.pages.size(), textPages);
        }
    }

    public List<PageItem> getPages() {
        return pages;
    }

    public List<PageItem> getItemsPreview() {
        return pages;
    }

    public void setCallback(BookPageLoader callback) {
        this.callback = callback;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getCurrentChapterId() {
        return chapterId;
    }

    public int getReportChapterId() {
        return chapterId;
    }

    public int getSeqId() {
        return seqId;
    }

    public int getChapterSeqId() {
        return seqId;
    }

    public int getChapterSeq() {
        return seqId;
    }

    public int getMaxSeqId() {
        return maxSeqId;
    }

    public int getChapterVersion() {
        return seqId;
    }

    public void setChapterSeqId(int textSizeLevel) {
        this.textSizeLevel = textSizeLevel;
    }

    public String getChapterName() {
        return chapter == null ? null : chapter.name;
    }

    public String getBookName() {
        return bookName;
    }

    public int getPrice() {
        return chapter == null ? bookPrice : chapter.price;
    }

    public int isVip() {
        return chapter == null ? 0 : chapter.vip;
    }

    public int getBuyStatus() {
        return chapter == null ? 0 : chapter.buy;
    }

    public int getFreeFlag() {
        return isFreeChapter() ? 1 : 0;
    }

    public boolean isFreeChapter() {
        return chapter == null || chapter.vip == 0;
    }

    public int getFreeCount() {
        return isFreeChapter() ? 1 : 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 4 marks a chapter that cannot be read as it is: locked, with only its preview laid out.
     */
    public int getStatus() {
        return locked ? 4 : 0;
    }

    public int getPayType() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getUnlockType() {
        return unlockOption == null ? 0 : 1;
    }

    public int getUnlockWithVideo() {
        return videoConf != null && videoConf.isTextLinkValid() ? 1 : 0;
    }

    public boolean getChapterType() {
        return hotChapter;
    }

    public void setHotChapter(boolean hotChapter) {
        this.hotChapter = hotChapter;
    }

    public boolean hasAudioBook() {
        return bookDetail != null && bookDetail.getAudio_book_id() > 0;
    }

    public boolean isEmpty() {
        return pages == null || pages.isEmpty();
    }

    /**
     * A chapter whose pages are still being laid out, or that has only its loading page.
     */
    public boolean isIncomplete() {
        return isEmpty() || pages.get(0).pageType == 0 || pages.get(0).pageType == -1;
    }

    public boolean isChapterSwitchPage() {
        return !isEmpty() && pages.get(0).pageType == 0;
    }

    public boolean isAdGroup() {
        return !isEmpty() && pages.get(0).getAdPresenter() != null && pages.get(0).pageType != 2;
    }

    public int getFirstIndex() {
        return chapterId;
    }

    public int getLastIndex() {
        return pages.size();
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getLineCount() {
        return pages.size();
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public int getReportOffset() {
        return readPosition < 0 ? 0 : readPosition;
    }

    /**
     * The 1-based page that holds the read position; without a position, the last page, where a
     * reader coming back from the next chapter lands.
     */
    public int getPageIndex() {
        if (readPosition >= 0) {
            for (int i = 0; i < pages.size(); i++) {
                if (readPosition >= pages.get(i).startIndex && readPosition <= pages.get(i).endIndex) {
                    return i + 1;
                }
            }
        }
        return pages.size();
    }

    public int getPageStyle() {
        return readColor;
    }

    public void setReadColor(int readColor) {
        this.readColor = readColor;
    }

    public void onVisibleRangeChanged(int startIndex, int endIndex, int chapterId) {
        this.readPosition = startIndex;
    }

    public void addBookmark(BookmarkModel bookmark) {
        bookmarks.add(bookmark);
    }

    /**
     * Drops the marks that lie on the page from startIndex to endIndex.
     */
    public void removeBookmarks(int startIndex, int endIndex) {
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).offset >= startIndex && bookmarks.get(i).offset <= endIndex) {
                bookmarks.remove(i);
            }
        }
    }

    public boolean hasBookmark(int startIndex, int endIndex) {
        for (BookmarkModel bookmark : bookmarks) {
            if (bookmark.offset >= startIndex && bookmark.offset <= endIndex) {
                return true;
            }
        }
        return false;
    }

    public void setBookDetail(BookDetailModel bookDetail) {
        this.bookDetail = bookDetail;
    }

    public void setReadConfig(ReadConfig readConfig) {
        this.readConfig = readConfig;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setHighValueAd(boolean highValueAd) {
        this.highValueAd = highValueAd;
    }

    public void setChapterFlag(int chapterFlag) {
        this.chapterFlag = chapterFlag;
    }

    public boolean isRewardAuthorShown() {
        return rewardAuthorShown;
    }

    /**
     * Shows the author reward on the chapter's text pages; true when it was not shown before.
     */
    public boolean showRewardAuthor(RewardAuthorBean rewardAuthor, BookPageLoader host) {
        this.rewardAuthor = rewardAuthor;
        boolean changed = !rewardAuthorShown;
        rewardAuthorShown = true;
        for (PageItem page : pages) {
            if (page.pageType == 2 || page.pageType == 3) {
                page.setRewardAuthorBean(rewardAuthor);
            }
        }
        return changed;
    }

    public BookReadModel.UnlockChaptersDialogOption getUnlockOption() {
        return unlockOption;
    }

    public void setUnlockOption(BookReadModel.UnlockChaptersDialogOption unlockOption) {
        this.unlockOption = unlockOption;
    }

    public ReadConfigBean.PageAdInfo getPageAdInfo() {
        return pageAdInfo;
    }

    public void setPageAdInfo(ReadConfigBean.PageAdInfo pageAdInfo) {
        this.pageAdInfo = pageAdInfo;
    }

    public ReadConfigBean.NewChapterAdInfo getNewChapterAdInfo() {
        return rewardSlot;
    }

    public void setRewardSlot(ReadConfigBean.NewChapterAdInfo rewardSlot) {
        this.rewardSlot = rewardSlot;
    }

    public void setAdConfig(ReadConfigBean.ChapterAdInfo adConfig) {
        this.adConfig = adConfig;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public Object getAdExtra() {
        return extraInfo;
    }

    public ReadConfigBean.VipTextLinkData getVipTextLink() {
        return vipLinkData;
    }

    public void setVipLinkData(ReadConfigBean.VipTextLinkData vipLinkData) {
        this.vipLinkData = vipLinkData;
    }

    public void setVideoConf(BookReadModel.VideoConfModel videoConf) {
        this.videoConf = videoConf;
    }

    public BookReadModel.ChapterTextAdInfo getBottomLink() {
        return underlineInfo;
    }

    public void setUnderlineInfo(BookReadModel.ChapterTextAdInfo underlineInfo) {
        this.underlineInfo = underlineInfo;
    }

    public void setAdConfigFlag(int adConfigFlag) {
        this.adConfigFlag = adConfigFlag;
    }

    public void setAdStyleInfo(Object adStyleInfo) {
        this.adStyleInfo = adStyleInfo;
    }

    public void setAdSlotInfo(Object adSlotInfo) {
        this.adSlotInfo = adSlotInfo;
    }

    public void setAdSlotConfig(Object adSlotConfig) {
        this.adSlotConfig = adSlotConfig;
    }

    public void setAdTrack(Object adTrack) {
        this.adTrack = adTrack;
    }

    public void setFreeAdInfo(Object freeAdInfo) {
        this.freeAdInfo = freeAdInfo;
    }

    public void setSourceInfo(Object sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraPage(Object extraPage) {
        this.extraPage = extraPage;
    }

    public void setExtraInfoQ(Object extraInfoQ) {
        this.extraInfoQ = extraInfoQ;
    }

    public void setExtraInfoR(Object extraInfoR) {
        this.extraInfoR = extraInfoR;
    }

    public boolean hitTest(float x, float y) {
        return false;
    }

    public boolean hitTestTop(float x, float y) {
        return false;
    }

    public boolean hitTestBottom(float x, float y) {
        return false;
    }

    public boolean hitTestLike(float x, float y) {
        return false;
    }

    public boolean hitTestShare(float x, float y, Activity activity) {
        return false;
    }

    public boolean isTouchOnLink(float x, float y) {
        return false;
    }

    public boolean containsPoint(float x, float y) {
        return false;
    }

    public boolean containsPointInLayout(float x, float y) {
        return false;
    }

    public void release() {
        pages = new ArrayList<>();
        bookmarks.clear();
    }

    public void destroy() {
        release();
        callback = null;
    }
}
