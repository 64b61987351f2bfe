package com.zennora.reader.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.PageLongDescriptionLinkBean;
import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bean.WifiAdRequestDataBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChapterDecodedCompleteEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.NewReadDetailResp;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.FontUtil;
import com.zennora.reader.util.ReadStatUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import org.greenrobot.eventbus.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookPageLoader implements PageItem.ChapterPage, ChapterLoader.ChapterLoadListener {
    private BookShelfModel bookShelf;
    private BookDetailModel bookDetail;
    private BookReadStatusModel readStatus;
    private BookChapterModel currentChapter3;
    private RewardAuthorBean rewardAuthor;
    private String bookTitle;
    private String bookCoverUrl;
    private NewReadDetailResp.DataBean readDetailData;
    private ThemeClassifyResourceModel themeResource;
    private AdRenderer previousChapter;
    private AdRenderer currentChapter2;

    private float marginLeft;
    private float contentHeight;
    private float bottomPadding2;
    private float fontSize2;
    private float indentWidth;
    private float bottomMargin;
    private float captionTextSize;
    private float contentHeight2;
    private float lineSpacing;
    private float contentHeight3;
    private boolean hasBottomBar;
    private PageItem previousPage;
    private PageItem currentPage;
    private Typeface customTypeface;
    private Paint titlePaint;
    private Paint paint;
    private Paint textPaint2;
    private int minSeqId;
    private int bookId3;
    private int bookId2;

    private int pageCount2;
    private int maxSeqId;
    @ColorInt
    private int accentColor;
    private long avgPreloadTime;
    private final AtomicInteger currentChapterId2;
    private final AtomicBoolean loadingFlag;
    private FutureTask<Object> loadTask;
    private FutureTask<Object> loadBottomTask;
    private final ExecutorService loadExecutor;
    private ChapterLoader chapterLoader;
    private Bitmap cacheBitmap;
    private Bitmap pageBitmap;
    private Bitmap drawBitmap;
    private ReadPageCallback callback;
    private Bitmap chargeBgBitmap;
    private long lastDecodeTime;
    private ReadConfig readConfig;
    private ReadBookActivity.ReaderCallback activityCallback;
    private Canvas pageCanvas;
    private Canvas backCanvas;
    private boolean drawing;
    private int pageHeight;
    private int chapterSeqId;
    private int pageCount;

    /**
     * Runs on the shared background executor, so the UI thread never waits on disk reads. Every
     * parsed option goes into chapterLoader, whichever chapter it belongs to.
     */
    public void loadLocalChapters() {
        Runnable readRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = StoragePaths.getBookConfigItemDir(bookId2);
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
                                // Only the option for the chapter held in currentChapter3 is kept
                                // here, so it can be attached to the chapter already on screen.
                                if(currentChapter3!=null&&currentChapter3.id==id){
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
        bookmark.book_id = bookId2;
        bookmark.chapter_id = currentChapter2.chapterId;
        int start = currentPage.startPosition;
        // A page that starts at position 0 and has content stores offset 1 instead of 0. For
        // example, start 0 and end 500 give 1, and start 320 gives 320.
        bookmark.offset = (start == 0 && currentPage.endPosition > start) ? 1 : start;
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
        chapterLoader.setLoadingChapterId(chapter.chapterId);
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
                    List<BookChapterModel> list = ChapterDataManager.getInstance().getPreviousChapters(bookId2, chapterCount, offset);
                    List<AdRenderer> newList = new ArrayList();
                    // An empty result still posts an event with an empty list, so subscribers
                    // learn that the top load finished.
                    if (list == null || list.size() <= 0) {
                        isPageFlipAnimated();
                        ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                        event.setBookId(bookId2);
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
                            chapterLoader.setLoadingChapterId(chapterModel.id);
                            newList.add(buildSimplePage(chapterModel, -1));
                        }
                    }

                    ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                    event.setBookId(bookId2);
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
        chapterLoader.setLoadingChapterId(chapter.chapterId);
        if (loadBottomTask != null) {
            loadBottomTask.cancel(true);
            loadBottomTask = null;
        }
        ChapterLoadTask<Object> taskHandler = new ChapterLoadTask<Object>() {
            @Override
            public Object call() throws Exception {
                synchronized (currentChapterId2) {
                    List<BookChapterModel> list = ChapterDataManager.getInstance().getNextChapters(bookId2, chapterCount, seqId);
                    List<AdRenderer> newList = new ArrayList();
                    if (list == null || list.size() <= 0) {
                        isPaidContentMode();
                        ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                        event.setBookId(bookId2);
                        event.setChapterList(newList);
                        event.setLoadType(ChapterDecodedCompleteEvent.LOAD_TYPE.LOADMORE_BOTTOM);
                        EventBus.getDefault().post(event);
                        return null;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        BookChapterModel chapterModel = list.get(i);
                        if (chapterModel != null) {
                            currentChapterId2.set(chapterModel.id);
                            chapterLoader.setLoadingChapterId(chapterModel.id);
                            newList.add(buildSimplePage(chapterModel, 1));
                        }
                    }

                    ChapterDecodedCompleteEvent event = new ChapterDecodedCompleteEvent();
                    event.setBookId(bookId2);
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
     * currentChapter3. Otherwise 0 also falls back, and a value still at 0 or below becomes
     * minSeqId. For example, if unsupported, seqId 0 and no currentChapter3 give minSeqId. If
     * supported, -1 and no currentChapter3 give 0.
     */
    public BookChapterModel findDisplayChapter() {
        int displayId = currentChapter2 != null ? currentChapter2.seqId : 0;
        if (UserManager.supportsChapterZero(bookId2)) {
            if (displayId < 0 && currentChapter3 != null) {
                displayId = currentChapter3.seq_id;
            }
        } else if (displayId <= 0 && currentChapter3 != null) {
            displayId = currentChapter3.seq_id;
        }
        if (UserManager.supportsChapterZero(bookId2)) {
            displayId = displayId > 0 ? displayId : 0;
        } else {
            displayId = displayId <= 0 ? minSeqId : displayId;
        }
        return ChapterDataManager.getInstance().getChapterBySeqId(bookId2, displayId);
    }

    /**
     * Needs a canvas, a callback and a current page. It redraws the current page and invalidates
     * the view.
     */
    @Override
    public void recycleBitmaps() {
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
        cancelPendingTasks2();
        BookBannerPresenter.getInstance().clear();
        BookBannerPresenter.getInstance().setNeedRefresh(true);
        BookChapterModel targetChapter = findDisplayChapter();
        currentChapter3 = targetChapter;
        // With no chapter to show, the selection is cleared and the activity is told the load
        // failed.
        if (targetChapter == null) {
            if (callback != null) {
                callback.clearSelection();
            }
            if (activityCallback != null) {
                activityCallback.onLoadFailed(true);
            }
            return;
        }
        // The id is set before the background build. The build only installs its result if this id
        // is unchanged.
        currentChapterId2.set(targetChapter.id);
        chapterLoader.setLoadingChapterId(currentChapter3.id);
        // The old chapter is recycled before the current chapter becomes the previous one.
        recycleOldChapter();
        previousChapter = currentChapter2;
        previousPage = currentPage;
        // A first version of the chapter is built and drawn synchronously, so the view has
        // something to show. The full build below replaces it later.
        currentChapter2 = buildPageForModel(currentChapter3);
        currentPage = (PageItem) currentChapter2.getPages().get(0);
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
                    adRenderer = buildPageWithFlags(currentChapter3, isReloadMode, isReloadMode ? 2 : 0, 1);
                    // The built chapter is dropped if the callback is gone or a newer load has
                    // changed the tracked id.
                    if (callback != null && adRenderer != null && currentChapterId2.get() == adRenderer.chapterId) {
                        currentChapter2 = adRenderer;
                        List<PageItem> lists = currentChapter2.getPages();
                        // Picks the first page whose ad presenter is not a PageSingleAd. If every
                        // page is one, the page from the first build stays current.
                        for (int i = 0; i < lists.size(); i++) {
                            if (!(lists.get(i).getAdPresenter() instanceof com.zennora.reader.engine.ad.PageSingleAd)) {
                                currentPage = (PageItem) lists.get(i);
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
                            chapterLoader.requestChapterContent(currentChapter3, bookId3, readConfig, (readStatus==null?0:readStatus.auto_buy), currentChapter2.chapterId, getCurrentPageNumber());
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
        if (bookId2 == bean.getBookId() && currentChapter2 != null) {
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
                currentChapter2.bindRewardAuthor(bean, this);
                if (callback != null && isRecommendVisible()) {
                    callback.onPageChanged();
                } else if (currentPage != null && currentPage.pageType == 3) {
                    onPageImageReady(currentPage.getPageStyle(), null);
                    drawCurrentPage();
                    ReadStatUtil.reportChapterEvent(bookId2, currentChapter2.chapterId, "5");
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
                BookDetailDao.getInstance(bookId2).saveBookDetail(bookDetail);
            }
            if (bookShelf != null) {
                bookShelf.author_reward = isEnabled ? 1 : 0;
                BookShelfDao.getInstance().updateBookShelf(bookShelf);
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
            titlePaint.setTypeface(customTypeface);
        } catch (Exception e) {
            titlePaint.setTypeface(null);
            ReaderConfig2.getInstance().setFontId(-1L);
        }
        try {
            textPaint2.setTypeface(customTypeface);
        } catch (Exception e) {
            textPaint2.setTypeface(null);
            ReaderConfig2.getInstance().setFontId(-1L);
        }
    }

    public void setFontSize(int fontSize) {
        this.chapterSeqId = fontSize;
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
                recycleBitmaps();
            }
        }
    }

    public PageItem getPreviousPage() {
        return previousPage;
    }

    @Override
    public float getHeaderHeight() {
        return indentWidth;
    }

    @Override
    public float getFooterHeight() {
        return bottomMargin;
    }

    @Override
    public float getTopMargin() {
        return bottomPadding2;
    }

    @Override
    public float getStatusBarHeight() {
        return fontSize2;
    }

    @Override
    public Paint getPaint(int style) {
        applyTextStyleFlags(style);
        return titlePaint;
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

    public interface ReadPageCallback extends StatEventSink {
        void showMessage(String msg);

        List<AdRenderer> getChapterPages();

        void onPageChanged();

        void setBackgroundColor(@ColorInt int color);

        void invalidateView();

        void setAutoScroll(boolean auto);

        void showLoading();

        void setBookmarkVisible(boolean visible);

        void onChapterStart();

        void clearSelection();

        int getCurrentPageIndex();

        WifiAdRequestDataBean.Story getStoryAd();

        boolean isAdShown();

        void notifyPageChanged();

        boolean isAdAttached();

        void bindPage(@NonNull AdRenderer chapter, @NonNull PageItem page);

        Canvas getDrawCanvas();

        Canvas getBackCanvas();

        Activity getActivity();

        boolean hasAd();

        boolean isPageVisible(int adIndex);

        ReportBaseModel getReportModel();

        void clearCanvas();

        void invalidateRect(int line, Rect rect);

        void scrollTo(int line, int lineIn);

        int getChapterOffset();

        void invalidateRegion(int from, int to);

        Bitmap getPageBitmap();
    }
}
