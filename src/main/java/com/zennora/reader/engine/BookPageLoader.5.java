package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderPreferences;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.ad.AdController;
import com.zennora.reader.engine.ad.cache.ChapterAdCache;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.logger.EventLogger;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.presenter.PlayerManager;
import com.zennora.reader.mvp.model.ReadCommentListResp;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.stat.StatPageInfo;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.LoginUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.ReadSettingUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.AdPageBottomBannerView;
import com.zennora.reader.view.animation.AnimationProvider;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class BookPageLoader implements PageRenderer.Host, ChapterLoader.ChapterListener {

    /**
     * The host view that the loader drives and reports through.
     */
    public interface ReadPageCallback extends StatPageInfo {
        void setBookmarkVisible(boolean visible);

        ReportBaseModel getReportModel();

        int getCurrentPageIndex();

        void setBackgroundColor(@ColorInt int color);

        void setAutoScroll(boolean status);

        void clearCanvas();

        void showLoading();

        void showMessage(String message);

        List<ChapterRenderer> getChapterPages();

        WifiAdRequestDataBean.Story getStoryAd();

        Canvas getDrawCanvas();

        Activity getActivity();

        void invalidateView();

        boolean isAdShown();

        Bitmap getPageBitmap();

        void notifyPageChanged();

        void invalidateRect(int page, Rect rect);

        int getChapterOffset();

        void clearSelection();

        void onChapterStart();

        boolean hasAd();

        boolean isPageVisible(int index);

        void bindPage(@NonNull ChapterRenderer chapter, @NonNull PageRenderer page);

        Canvas getBackCanvas();

        void onPageChanged();

        void scrollTo(int pageIndex, int y);

        void invalidateRegion(int page, int chapter);

        boolean isAdAttached();
    }

    private int firstBuyChapterId;
    private int scrollDirection;
    private ReadConfig readConfig;
    private float titleSize;
    private float lineSpacing;
    private BookChapterModel nextChapter;
    private String bookTitle;
    private String bookCoverUrl;
    private BookDetailModel bookDetail;
    private float contentHeight;
    private int vipBookType;
    private int chapterTotal;
    private int pageTotal;
    private BookReadStatusModel readStatus;
    private BookChapterModel fullChapter;
    private float contentWidth;
    private ReadCommentListResp.DataBean commentData;
    private ChapterRenderer currentChapter;
    private ChapterRenderer previousChapter;
    private PageRenderer currentPage;
    private PageRenderer previousPage;
    private float textLeading;
    private float bottomMargin;
    private float paragraphSpacing;
    private int maxSeqId;
    private int audioMaxSeqId;
    private final Handler uiHandler;
    private final AtomicBoolean turnInProgress;
    private final AtomicInteger featureValue;
    private BookChapterModel currentChapterModel;
    private boolean hasNextChapterPending;
    private AutoSwitchTask autoSwitchTask;
    private ScrollTask pendingPageTurnTask;
    private boolean turnLocked;
    private ChapterLoader chapterLoader;
    private long lastDecodeTime;
    private long lastLoadTime;
    private long avgPreloadTime;
    private int bookId;
    private ReadPageCallback callback;

    /**
     * Returns the stored chapter count, or 0 when the chapter is not usable yet. Only login type 0
     * while offline skips the checks. Otherwise mode 1 needs a non-empty chapter title, and CDN
     * reading needs a signed URL for the chapter.
     */
    @WorkerThread
    private int countChapterPages(int id) {
        int loginType = LoginUtils.getLoginType();
        int count = 0;
        if (loginType == 0) {
            if (!NetworkUtils.isNetworkConnected(WKRApplication.getInstance())
                    || (ReaderPreferences.getConfig().getMode() != 1
                    || !StringUtils.isEmpty(BookRepository.getInstance().getChapterTitle(id)))
                    && (!UserManager.isReadContentUseCdn() || BookRepository.getInstance().hasChapterSignedUrl(id))) {
                count = BookRepository.getInstance().getChapterCount(id);
            }
        } else if ((ReaderPreferences.getConfig().getMode() != 1
                || !StringUtils.isEmpty(BookRepository.getInstance().getChapterTitle(id)))
                && (!UserManager.isReadContentUseCdn() || BookRepository.getInstance().hasChapterSignedUrl(id))) {
            count = BookRepository.getInstance().getChapterCount(id);
        }
        return count;
    }

    /**
     * Builds the same payload as the event in updatePageProgress. Any exception, including from a
     * null callback or chapter, is printed and swallowed, so nothing is reported for that turn.
     */
    private void reportTurnPageEvent(ChapterRenderer chapter, PageRenderer page, int direction, int animationType, float progress, int chapterId, int beginOffset, int endOffset) {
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
            event.put("pageIndex", page.pageIndex);
            event.put("pageCount", page.pageCount);
            event.put("type", animationType);
            // The passed direction is replaced by the chapter seq order when the chapter changed.
            if (this.previousChapter != null && this.currentChapter != null && this.previousChapter.getSeqId() != this.currentChapter.getSeqId()) {
                if (this.previousChapter.getSeqId() < this.currentChapter.getSeqId()) {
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
            if (ReadSettingUtils.getDisplayMode() == 1) {
                fullScreenDisplay = ReaderPreferences.getConfig().isFullScreenDisplay();
            }

            event.put("is_full_screen_display", fullScreenDisplay);
            // The same event goes to both EventLogger and StatManager under "wkr250101".
            EventLogger.getInstance().reportEvent("native", this.callback.pageCode(), this.callback.extSourceId(), null, "wx_read_turnpage_event", this.bookId, null, System.currentTimeMillis(), "wkr250101", event);
            StatManager.getInstance().reportEvent(this.callback.pageCode(), this.callback.extSourceId(), null, "wkr250101", this.bookId, null, System.currentTimeMillis(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Height of the leading run of paragraph-ending lines plus the title. Returns 0 for a null
     * page, null lines, or a first line that does not end a paragraph.
     */
    private float measureContentHeight(PageRenderer page, float textHeight, float availableHeight, float extraSpacing) {
        if (page != null && page.lines != null) {
            int count = 0;

            // count the leading lines that end a paragraph
            for (Iterator<TextLine> iterator = page.lines.iterator(); iterator.hasNext(); ++count) {
                TextLine line = iterator.next();
                if (!line.endsParagraph) {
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
    private void cancelPendingTasks() {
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
        this.showPage(this.currentChapter, this.currentPage, reason);
    }

    private void onAnimationPageChanged(int direction, int animationType) {
        this.updatePageProgress(this.currentChapter, this.currentPage, direction, animationType);
    }

    @Override
    public float getTitleSize() {
        return this.titleSize;
    }

    public boolean isAdTouched(PageRenderer pageRenderer, float x, float y) {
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

    public boolean isPageFooterHit(PageRenderer pageRenderer, float x, float y) {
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
    public void updatePageProgress(ChapterRenderer pendingChapter, PageRenderer pendingPage, int direction, int animationType) {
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
                chapterName = pendingChapter.getName();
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
            if (pendingChapter != null && pendingChapter.isFreeChapter() && pendingPage.pageIndex >= pendingPage.contentPageCount && chapterId > this.readStatus.read_chapter_id) {
                this.readStatus.read_chapter_id = chapterId;
                PickupPresenter.getInstance().updateReadChapter(this.bookId, chapterId);
            }

            if (PickupPresenter.getInstance().hasPickup(this.bookId)) {
                PickupPresenter.getInstance().reportPickupProgress(this.bookId, progress, this.readStatus.chapter_id, this.readStatus.chapter_name, pendingChapter.seqId, pendingPage.pageIndex, pendingPage.pageCount, this.maxSeqId);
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
                    event.put("pageIndex", pendingPage.pageIndex);
                    event.put("pageCount", pendingPage.pageCount);
                    event.put("type", animationType);
                    int turnDirection;
                    // When the chapter changed, the reported direction comes from the seq order of
                    // the previous and current chapter (1 forward, -1 back) instead of the gesture
                    // direction.
                    if (this.previousChapter != null && this.currentChapter != null && this.previousChapter.getSeqId() != this.currentChapter.getSeqId()) {
                        if (this.previousChapter.getSeqId() < this.currentChapter.getSeqId()) {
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
                    event.put("is_full_screen_display", ReadSettingUtils.getDisplayMode() == 1 && ReaderPreferences.getConfig().isFullScreenDisplay());
                    if (!ReadSettingUtils.isToday(System.currentTimeMillis()) && pendingPage.pageIndex == 1) {
                        AccountManager.getInstance().reportActiveEvent(this.bookId, 0, chapterId);
                    }

                    // No turn-page event is sent when the page just left has type 7.
                    if (this.getPreviousPage() == null || this.getPreviousPage().getPageType() != 7) {
                        EventLogger.getInstance().reportEvent("native", this.callback.pageCode(), this.callback.extSourceId(), null, "wx_read_turnpage_event", this.bookId, null, System.currentTimeMillis(), "wkr250101", event);
                        StatManager.getInstance().reportEvent(this.callback.pageCode(), this.callback.extSourceId(), null, "wkr250101", this.bookId, null, System.currentTimeMillis(), event);
                    }

                    if (DeviceUtils.isTablet() && DeviceUtils.isLandscape() && this.vipBookType == 1) {
                        int pageCount = pendingPage.pageCount;
                        // Fires on the middle page, ceil(pageCount / 2): 5 pages gives page 3, 4
                        // pages gives page 2. It applies only to VIP chapters with no free count,
                        // a page type other than 5, and no cached chapter ad.
                        if (pageCount > 0 && pendingPage.pageIndex == Math.ceil(pageCount / 2.0F) && pendingChapter.isVip() > 0 && pendingChapter.getFreeCount() <= 0 && pendingPage.pageType != 5 && !ChapterAdCache.getInstance().contains(chapterId)) {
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
                    BookRepository.getInstance().saveReadProgress(this.bookId, chapterId, chapterName, startOffset, (int) progress, readTime, this.readStatus.read_chapter_id, progress, pendingChapter.seqId, pendingPage.pageIndex, pendingPage.contentPageCount, this.maxSeqId, false, this.readStatus.ting_chapter_id, this.readStatus.ting_chapter_offset);
                }
            }

        }
    }

    public boolean isPageHit(PageRenderer pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect3(x, y);
    }

    public PageRenderer getCurrentPage() {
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

    public boolean isPageImageHit(PageRenderer pageRenderer, float x, float y) {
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
        return this.textLeading;
    }

    @Override
    public boolean isFeatureEnabled(int feature) {
        // This is exact equality with the stored value, not a bit test: it is true only for the
        // single feature value currently set.
        return this.featureValue.get() == feature;
    }

    public boolean isPageLinkHit(PageRenderer pageRenderer, float x, float y) {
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
        return this.paragraphSpacing;
    }

    @Override
    public boolean isPageModeEnabled() {
        return this.checkPageModeEnabled();
    }

    public boolean isPageTouchHit(PageRenderer pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect(x, y);
    }

    public boolean isPageSwipeHit(PageRenderer pageRenderer, float x, float y) {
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
            ChapterRenderer chapter = this.getCurrentChapterRenderer();
            if (chapter != null) {
                if (this.getCurrentPage() != null && PageTypeChecker.isSpecialType(this.getCurrentPage().getPageType())) {
                    this.getCurrentPage().setCommentData(this.commentData);
                    this.redrawCurrentPage(18);
                } else {
                    List<PageRenderer> pages = chapter.getPages();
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

    public boolean isAdPageTouched(PageRenderer pageRenderer, float x, float y) {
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
    public void setCurrentPosition(ChapterRenderer chapter) {
        if (chapter != null) {
            this.previousChapter = this.currentChapter;
            this.currentChapter = chapter;
            if (this.currentChapterModel == null || this.currentChapterModel.id != chapter.getChapterId()) {
                this.currentChapterModel = BookRepository.getInstance().getChapterWithNeighbors(this.bookId, this.currentChapter.getChapterId());
            }
        }

    }

    @Override
    public float getBottomMargin() {
        return this.bottomMargin;
    }

    public boolean isPageTouched(PageRenderer pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.isTouchedInBounds(x, y);
    }

    public boolean isPageTurnHit(PageRenderer pageRenderer, float x, float y) {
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
    public void setCurrentPage(PageRenderer page) {
        if (page != null) {
            this.previousPage = this.currentPage;
            this.currentPage = page;
        }
    }

    public boolean isPageTapHit(PageRenderer pageRenderer, float x, float y) {
        if (pageRenderer == null) {
            return false;
        }

        return pageRenderer.hitTestSingleRecRect4(x, y);
    }

    public boolean isPageEdgeHit(PageRenderer pageRenderer, float x, float y) {
        if (pageRenderer != null && PageTypeChecker.isSpecialType(pageRenderer.pageType)) {
            return pageRenderer.isBookCommentTouched(x, y);
        }
        return false;
    }

    /**
     * Posted on uiHandler and removed by cancelPendingTasks. A positive scrollDirection moves
     * forward, a negative one moves back, and 0 does nothing.
     */
    class ScrollTask implements Runnable {
        @Override
        public void run() {
            if (BookPageLoader.this.scrollDirection > 0) {
                if (BookPageLoader.this.hasNextChapterInRange()) {
                    if (BookPageLoader.this.isRecommendVisible()) {
                        BookPageLoader.this.openCurrentChapter();
                    } else {
                        BookPageLoader.this.refreshPage();
                    }
                }
            } else if (BookPageLoader.this.scrollDirection < 0 && BookPageLoader.this.isAfterLastChapter()) {
                // The flag is set before either branch runs, whichever one is taken.
                BookPageLoader.this.autoScrollFlag = true;
                if (BookPageLoader.this.isRecommendVisible()) {
                    BookPageLoader.this.loadPreChapter();
                } else {
                    BookPageLoader.this.initReadPosition();
                }
            }

        }
    }
}
