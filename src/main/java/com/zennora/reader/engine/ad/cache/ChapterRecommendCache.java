/*
 * Caches chapter recommendation data for a reader in small LRU caches: banner models, in-chapter
 * ("read in") responses, end-of-book ("read end") responses and built recommendation page views.
 * The public getters read a cache and, on a miss, start a background load through BookService.
 * Each load stores the data under a key built from the chapter id, downloads its images to a local
 * directory with Glide, and posts EventBus events so the UI can query again. Predicates read
 * per-book ReadConfig and PrefsHelper settings to decide which kind of recommendation a chapter
 * sequence gets, and createPageView and createEndView build, measure and lay out the matching
 * view. cacheLock guards the data caches, viewLock guards the view cache, loadingKeys removes
 * duplicate loads and loadingCount limits banner loads.
 */
package com.zennora.reader.engine.ad.cache;

import android.graphics.Point;
import android.support.annotation.WorkerThread;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChapterRecommendImageCachedEvent;
import com.zennora.reader.event.ChapterRecommendRespEvent;
import com.zennora.reader.mvp.model.ChapterBannerBanModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBannerListRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBannerRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookEndRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;
import com.zennora.reader.mvp.presenter.BasePresenter;
import com.zennora.reader.mvp.presenter.ChapterRecConfig;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.reader.BaseSinglePageRecommendView;
import com.zennora.reader.view.reader.BookLongDescriptionLayout;
import com.zennora.reader.view.reader.SinglePageRecommendLayout1;
import com.zennora.reader.view.reader.SinglePageRecommendLayout2;
import com.zennora.reader.view.reader.SinglePageRecommendLayout3;
import com.zennora.reader.view.reader.SinglePageRecommendLayout4;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that runs its network and image work through the inherited runOnBackground. Its fields
 * are shared between the caller's thread and those background runnables.
 */
public class ChapterRecommendCache extends BasePresenter {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ChapterRecommendCache instance;
    /**
     * Filled by loadChapterBanners on a background thread and consumed from the front by
     * pollBanner. Vector synchronizes each add, get and remove call on its own.
     */
    private Vector<ChapterBannerBookModel> bannerQueue = new Vector<>();
    // allows only one chapter banner request at a time
    private final AtomicInteger loadingCount = new AtomicInteger(0);
    /**
     * Marks loads that are in flight. Read-in and read-end keys carry the suffixes "bookIn" and
     * "bookEnd", so they never collide with the bare chapter-id key used for banner loads. Each
     * background run removes its key at the end, whether or not the response was usable.
     */
    private ConcurrentHashMap<String, Boolean> loadingKeys = new ConcurrentHashMap<>();
    /**
     * Banner models keyed by chapter id alone, holding at most five entries.
     */
    private LruCache<String, ChapterBannerBookModel> bannerCache;
    /**
     * In-chapter responses keyed by chapter id alone, holding at most five entries.
     */
    private LruCache<String, ReadBookInRespBean.DataBean> readInCache;
    /**
     * Built page views keyed by banner or view key, holding at most two entries. See getViewCache
     * for what happens on eviction.
     */
    private LruCache<String, BaseSinglePageRecommendView> viewCache;
    /**
     * Guards get and put on the view cache.
     */
    private final Object viewLock = new Object();
    /**
     * Guards all access to the banner, read-in and read-end caches, including their lazy creation
     * inside the private getters.
     */
    private final Object cacheLock = new Object();
    /**
     * Index passed to the Layout1, Layout2 and long-description binds. It resets to 0 when a new
     * view is created and goes up by one each time a cached view is bound again.
     */
    private int singleLayoutCount = 0;
    /**
     * Passed to bindRecommend for Layout1 and Layout2 views.
     */
    private boolean bookshelfFlag = false;
    /**
     * Index for Layout3 and Layout4 views. createPageView and createEndView share it, so calls to
     * either one advance the same counter.
     */
    private int layoutIndex = 0;
    /**
     * Passed to the Layout3 and Layout4 binds.
     */
    private boolean recommendFlag = false;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ChapterRecommendCache() {
    }


    /**
     * Sequence of the first chapter that checkOptimization saw since the last reset. The value 0
     * means nothing has been recorded yet.
     */
    private int firstChapter = 0;

    /**
     * After this call, the next checkOptimization records its chapterSeq as the new starting
     * chapter.
     */
    public void resetFirstChapter() {
        this.firstChapter = 0;
    }

    /**
     * bookId is not part of the key, so the same chapter id gives the same cache entry whatever
     * the book.
     */
    private String buildCacheKey(int bookId, int chapterId) {
        return String.valueOf(chapterId);
    }


    /**
     * For example, book 12 and chapter 7 give "12_7_key". createEndView appends "end" to this key.
     */
    private String buildViewKey(int bookId, int chapterId) {
        return bookId + "_" + chapterId + "_key";
    }

    /**
     * For example, model id 30 and chapter 7 give "30_7_key". With a null model the key is
     * "7_key".
     */
    private String buildBannerKey(ChapterBannerBookModel model, int chapterId) {
        if (model == null) {
            return chapterId + "_key";
        }
        return model.getId() + "_" + chapterId + "_key";
    }

    /**
     * Same value as the cache key. The read loaders append their own suffix to it.
     */
    private String buildLoadKey(int bookId, int chapterId) {
        return String.valueOf(chapterId);
    }


    /**
     * Double-checked lazy creation under a lock on the class object.
     */
    public static ChapterRecommendCache getInstance() {
        if (instance == null) {
            synchronized (ChapterRecommendCache.class) {
                if (instance == null) {
                    instance = new ChapterRecommendCache();
                }
            }
        }
        return instance;
    }

    /**
     * sizeOf falls back to the default of 1 per entry, so the maximum size of 5 counts entries.
     * All callers reach this method while holding cacheLock.
     */
    private LruCache<String, ChapterBannerBookModel> getBannerCache() {
        if (bannerCache == null) {
            bannerCache = new LruCache<String, ChapterBannerBookModel>(5) {
                @Override
                protected int sizeOf(String key, ChapterBannerBookModel value) {
                    return super.sizeOf(key, value);
                }
            };
        }
        return bannerCache;
    }

    /**
     * Sized the same way as the banner cache: five entries. It is created and used only while
     * cacheLock is held.
     */
    private LruCache<String, ReadBookInRespBean.DataBean> getReadInCache() {
        if (readInCache == null) {
            readInCache = new LruCache<String, ReadBookInRespBean.DataBean>(5) {
                @Override
                protected int sizeOf(String key, ReadBookInRespBean.DataBean value) {
                    return super.sizeOf(key, value);
                }
            };
        }
        return readInCache;
    }

    /**
     * Read-end responses keyed by chapter id.
     */
    private LruCache<String, ReadBookEndRespBean.DataBean> readEndCache;
    /**
     * While true, getReadEndFromCache reports a miss even when data is cached. It is set through
     * setEndPending and cleared by getReadEnd after that method starts a load.
     */
    private boolean endPending;

    /**
     * Public accessor that creates the cache lazily with the same five-entry sizing.
     */
    public LruCache<String, ReadBookEndRespBean.DataBean> getReadEndCache() {
        if (readEndCache == null) {
            readEndCache = new LruCache<String, ReadBookEndRespBean.DataBean>(5) {
                @Override
                protected int sizeOf(String key, ReadBookEndRespBean.DataBean value) {
                    return super.sizeOf(key, value);
                }
            };
        }
        return readEndCache;
    }

    /**
     * Checks only the long-description switch in the book's config and ignores the chapter range
     * that isLongDescPosition applies.
     */
    public static boolean isLongDescShown(int bookId) {
        ReadConfigBean.NewChapterEndInfo info = new ReadConfig(bookId).getNewChapterEndInfo();
        if (info != null && info.is_show_long_desc == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns cached data, or null while a load is started. The data arrives later as the response
     * posted on EventBus, and callers then query again. Clearing endPending after a miss lets the
     * next call read the freshly cached value.
     */
    public ReadBookEndRespBean.DataBean getReadEnd(int bookId, int chapterId, int chapterSeq) {
        ReadBookEndRespBean.DataBean data = getReadEndFromCache(bookId, chapterId);
        if (data == null) {
            loadReadEnd(bookId, chapterId, chapterSeq);
            endPending = false;
        }
        return data;
    }

    /**
     * On a miss, loads with forceLoad true, which skips loadReadIn's own cache check but still
     * goes through the loadingKeys guard. Refresh is false.
     */
    public ReadBookInRespBean.DataBean getReadIn(int bookId, int chapterId, int chapterSeq) {
        ReadBookInRespBean.DataBean data = getReadInFromCache(bookId, chapterId);
        if (data == null) {
            loadReadIn(bookId, chapterId, chapterSeq, true, false);
        }
        return data;
    }

    /**
     * Last chapter_end_bak section received. Its start_seq_id decides where pollBanner starts
     * handing out banners.
     */
    private ChapterBannerBanModel chapterEndBanner;

    /**
     * Fetches the banner list for a book in the background and appends every non-null item to
     * bannerQueue. Items already queued stay in place. chapterEndBanner is replaced only when the
     * response has code 0 and data.
     */
    public void loadChapterBanners(int bookId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<ChapterBannerListRespBean.DataBean> data = BookService.getInstance().getChapterBannerList(bookId);

                if (data != null && data.getCode() == 0 && data.hasData()) {
                    chapterEndBanner = data.getData().getChapter_end_bak();
                    if (chapterEndBanner != null && chapterEndBanner.getItems() != null) {
                        int size = chapterEndBanner.getItems().size();
                        for (int i = 0; i < size; i++) {
                            ChapterBannerBookModel model = chapterEndBanner.getItems().get(i);
                            if (model != null) {
                                bannerQueue.add(model);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the head of the queue once the chapter reaches start_seq_id. When one item or none is
     * left after the removal, it starts a refill; for example, a queue of 2 drops to 1 and
     * triggers loadChapterBanners. It returns null when no section is loaded, the chapter is too
     * early or the queue is empty. bookId is used only for the refill.
     */
    public ChapterBannerBookModel pollBanner(int bookId, int chapterSeq) {
        if (chapterEndBanner != null && chapterSeq >= chapterEndBanner.getStart_seq_id() && bannerQueue != null && !bannerQueue.isEmpty()) {
            ChapterBannerBookModel model = bannerQueue.get(0);
            bannerQueue.remove(0);
            if (bannerQueue.size() <= 1) {
                loadChapterBanners(bookId);
            }
            return model;
        }
        return null;
    }


    /**
     * Cache read under cacheLock. A hit refreshes the entry's LRU position.
     */
    private ReadBookInRespBean.DataBean getReadInFromCache(int bookId, int chapterId) {
        synchronized (cacheLock) {
            return getReadInCache().get(buildCacheKey(bookId, chapterId));
        }
    }

    /**
     * Reports a miss while endPending is set, so getReadEnd triggers a load instead of returning
     * the cached entry.
     */
    private ReadBookEndRespBean.DataBean getReadEndFromCache(int bookId, int chapterId) {
        synchronized (cacheLock) {
            if (endPending) {
                return null;
            }
            endPending = false;
            return getReadEndCache().get(buildCacheKey(bookId, chapterId));
        }
    }

    /**
     * True for the chapters shown inside repeating cycles of show-then-gap chapters, limited to
     * cycle_times cycles that start at start. For example, with start 10, show 2, gap 3 and
     * cycle_times 2 the window ends at 19. Sequence 10 gives remain 1, so it is true; 11 gives 2,
     * true; 12 gives 3, false; 14 gives 0, false; 15 gives 1, true. A gap of 0 makes every chapter
     * in the window true. Any exception returns false.
     */
    public static boolean isCycleChapter(int bookId, int chapterSeq) {
        try {
            ReadConfigBean.ChapterEndV3Info info = new ReadConfig(bookId).getChapterEndV3Info();
            if (info == null) return false;
            int start = info.chapter_seq_id_start;
            int show = info.continue_show_chapter;
            int gap = info.cycle_interval_chapter;
            if (chapterSeq < start) return false;
            if (chapterSeq > start - 1 + (show + gap) * info.cycle_times) {
                return false;
            }
            if (gap == 0) {
                return true;
            }
            int remain = (chapterSeq - start + 1) % (gap + show);
            if (remain > 0 && remain <= show) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Single-page recommendation mode is on when the stored preference is 1.
     */
    public static boolean isSinglePageMode() {
        return PrefsHelper.getSinglePageMode() == 1;
    }

    /**
     * Chapter recommendation mode is on when the stored preference is 1.
     */
    public static boolean isChapterRecMode() {
        return PrefsHelper.getChapterRecMode() == 1;
    }

    /**
     * Global switch for chapter-end recommendations, read from ReaderConfigUtil.
     */
    public static boolean isChapterEndEnabled() {
        return ReaderConfigUtil.isChapterEndRecommendEnabled();
    }

    /**
     * Returns null at once when none of the four recommendation kinds applies. Otherwise it
     * returns the cached banner and, on a miss with shouldLoad set, starts loadChapterBanner,
     * which checks the same gate again. fromReader is forwarded as the isPayReading argument, and
     * isLongDescPosition does not use that argument.
     */
    public ChapterBannerBookModel getBanner(int bookId, int chapterId, float ratio, boolean shouldLoad, int chapterSeq, boolean fromReader) {
        if (!isChapterEndEnabled() && !isSinglePageMode() && !isChapterRecMode() && !isLongDescPosition(bookId, chapterSeq, fromReader)) {
            return null;
        }
        ChapterBannerBookModel data = getBannerFromCache(bookId, chapterId);
        if (data == null && shouldLoad) {
            loadChapterBanner(bookId, chapterId, ratio, chapterSeq, fromReader);
        }
        return data;
    }


    /**
     * Cache read under cacheLock, keyed by chapter id.
     */
    private ChapterBannerBookModel getBannerFromCache(int bookId, int chapterId) {
        synchronized (cacheLock) {
            return getBannerCache().get(buildCacheKey(bookId, chapterId));
        }
    }

    /**
     * Blocks on Glide's downloadOnly(...).get(), so it has to run on a background thread. Each
     * image is stored under the MD5 of its URL in the recommend directory, and an existing file is
     * reused without a download. The cover's local path is set only when the copy succeeds. Any
     * Throwable, such as one failed download, stops the rest of the work and skips the event.
     */
    @WorkerThread
    private void cacheImages(int bookId, int chapterId, ChapterBannerBookModel bannerBookModel) {
        if (bannerBookModel == null) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(bannerBookModel.getCover())) {
                File cover = new File(getCacheDir() + File.separator + Md5Util.md5(bannerBookModel.getCover()));
                if (!cover.exists()) {
                    int[] coverSize = getCoverSize();
                    File temp = Glide.with(WKRApplication.getInstance()).load(bannerBookModel.getCover()).downloadOnly(coverSize[0], coverSize[1]).get();
                    if (temp != null && temp.exists() && temp.length() > 0) {
                        File file = new File(getCacheDir() + File.separator + Md5Util.md5(bannerBookModel.getCover()));
                        if (FileUtil2.copyFile(temp, file)) {
                            bannerBookModel.setBookCoverLocalPath(file.getAbsolutePath());
                        }
                    }
                } else {
                    bannerBookModel.setBookCoverLocalPath(cover.getAbsolutePath());
                }
            }
            // A model with no items returns here before the event is posted, so a cover-only model
            // never announces its cached images.
            if (bannerBookModel.getItems() == null || bannerBookModel.getItems().size() <= 0) {
                return;
            }
            List<RecommendItemBean> items = bannerBookModel.getItems();
            for (int kk = 0; kk < items.size(); kk++) {
                RecommendItemBean readBookEndItem = items.get(kk);
                // Works on a copy, so the removeAll below does not change the model's own
                // thumbnail list.
                List<String> thumbs = new ArrayList<>(items.get(kk).getThumbs());
                List<String> cacheImgs = new ArrayList<>();
                List<String> cacheImgPaths = new ArrayList<>();
                for (int j = 0; j < thumbs.size(); j++) {
                    File file = new File(getCacheDir() + File.separator + Md5Util.md5(thumbs.get(j)));
                    if (!file.exists()) {
                        int[] coverSize = getCoverSize();
                        File temp = Glide.with(WKRApplication.getInstance()).load(thumbs.get(j)).downloadOnly(coverSize[0], coverSize[1]).get();
                        if (temp != null && temp.exists() && temp.length() > 0) {
                            File cacheFile = new File(getCacheDir() + File.separator + Md5Util.md5(thumbs.get(j)));
                            if (FileUtil2.copyFile(temp, cacheFile)) {
                                cacheImgPaths.add(cacheFile.getAbsolutePath());
                                cacheImgs.add(thumbs.get(j));
                            }
                        }
                    } else {
                        cacheImgPaths.add(file.getAbsolutePath());
                        cacheImgs.add(thumbs.get(j));
                    }
                }
                if (cacheImgs.size() > 0) {
                    // What remains are the URLs whose download or copy failed. For example, thumbs
                    // [a, b, c] where b comes back empty give local paths [pa, pc] and uncached
                    // [b]. removeAll drops every copy of a cached URL.
                    thumbs.removeAll(cacheImgs);
                }
                readBookEndItem.setUnCacheImages(thumbs);
                readBookEndItem.setImageLocalPaths(cacheImgPaths);
            }
            // Posted once per model after all of its items are processed. The event carries the
            // same model, whose fields now hold the local paths.
            ChapterRecommendImageCachedEvent event = new ChapterRecommendImageCachedEvent(bookId, chapterId);
            event.setData(bannerBookModel);
            EventBus.getDefault().post(event);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Download target of 87 by 58 dp, converted to pixels. It is used for both covers and
     * thumbnails.
     */
    private int[] getCoverSize() {
        int[] out = new int[2];
        out[0] = DensityUtil.dp2px(87);
        out[1] = DensityUtil.dp2px(58);
        return out;
    }

    /**
     * All cached recommendation images live in this single directory, keyed only by the MD5 of the
     * URL.
     */
    private String getCacheDir() {
        return StoragePaths.getRecommendDir();
    }

    /**
     * False when the read-in feature is off. Type 0 stores chapter-in type 0 on the config and
     * shows only when chapterSeq equals chapterId. Type 2 makes the same comparison without
     * storing anything. Other types use the first index range [min, max) that contains the
     * sequence and test the absolute sequence modulo interval: with min 5, max 20 and interval 3,
     * sequence 9 is true and 10 is false. Sequences outside every range, and exceptions such as an
     * interval of 0, give false.
     */
    public boolean shouldShowReadIn(int bookId, int chapterSeq, int chapterId) {
        if (!ReaderConfigUtil.isBookInOpen()) return false;
        try {
            ReadConfig config = new ReadConfig(bookId);
            if (config.getNewChapterInfo() != null) {
                ReadConfigBean.NewChapterIn scene = config.getNewChapterInfo();
                int type = scene.chaper_type;
                if (type == 0) {
                    config.setChapterInType(0);
                    return chapterSeq == chapterId;
                } else {
                    if (type == 2) {
                        return chapterSeq == chapterId;
                    }
                    for (int i = 0; i < scene.index.size(); i++) {
                        ReadConfigBean.NewChapterInIndex idx = scene.index.get(i);
                        if (chapterSeq >= idx.min && chapterSeq < idx.max) {
                            return chapterSeq % idx.interval == 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Negative arguments give false. The first mode that is on decides alone, even when its answer
     * is false, in this order: chapter-end cycle, single-page interval, per-book chapter
     * recommendation. For example, a single-page interval of 5 shows at sequences 0, 5 and 10.
     * isPayReading is not used.
     */
    public boolean isPageRecommendShown(int bookId, int chapterSeq, int chapterId, boolean isPayReading) {
        if (chapterSeq < 0 || chapterId < 0) {
            return false;
        }
        if (isChapterEndEnabled()) {
            return isCycleChapter(bookId, chapterSeq);
        }
        if (isSinglePageMode()) {
            int interval = PrefsHelper.getChapterRecInterval();
            if (interval <= 0) {
                return false;
            }
            return chapterSeq % interval == 0;
        }
        if (isChapterRecMode()) {
            return ChapterRecConfig.getInstance().isEnabledFor(bookId, chapterId);
        }
        return false;
    }

    /**
     * True for an inclusive sequence range when the long-description switch is 1. A mod of 0 means
     * every chapter in the range; otherwise it shows every mod-th chapter from the start. For
     * example, start 3, end 20 and mod 4 give 3, 7, 11, 15 and 19. isPayReading is not used, and
     * exceptions give false.
     */
    public boolean isLongDescPosition(int bookId, int chapterSeq, boolean isPayReading) {
        try {
            ReadConfigBean.NewChapterEndInfo info = new ReadConfig(bookId).getNewChapterEndInfo();
            if (info != null && info.is_show_long_desc == 1) {
                if (chapterSeq >= info.long_desc_seq_id_start && chapterSeq <= info.long_desc_seq_id_end) {
                    if (info.long_desc_seq_id_mod == 0) {
                        return true;
                    }
                    if (((chapterSeq - info.long_desc_seq_id_start) % info.long_desc_seq_id_mod) == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Decides in a fixed order. Sequences or ids of 0 or less give false. An active optimization
     * config (status 1) decides alone, even for pay reading. Pay reading gives false. A chapter
     * that gets the newer recommendation gives false. is_show_old_recommend 1 applies a range and
     * mod test like the long description, and 2 gives false. Otherwise, and on any exception, the
     * answer is true.
     */
    public boolean shouldShowOldRecommend(int bookId, final int chapterSeq, final int chapterId, boolean isPayReading) {
        if (chapterSeq <= 0 || chapterId <= 0) {
            return false;
        }
        try {
            ReadConfig config = new ReadConfig(bookId);
            ReadConfigBean.ChapterEndOptimizationInfo chapterEndOptimizationInfo = config.getChapterEndOptimizationInfo();
            if (chapterEndOptimizationInfo != null && chapterEndOptimizationInfo.status == 1) {
                return checkOptimization(chapterEndOptimizationInfo, chapterSeq);
            }
            if (isPayReading) {
                return false;
            }
            if (shouldShowRecommend(bookId, chapterSeq, chapterId, isPayReading)) {
                return false;
            }
            ReadConfigBean.NewChapterEndInfo info1 = config.getNewChapterEndInfo();
            if (info1 != null) {
                if (info1.is_show_old_recommend == 1) {
                    if (chapterSeq >= info1.old_recommend_seq_id_start && chapterSeq <= info1.old_recommend_seq_id_end) {
                        if (info1.old_recommend_seq_id_mod == 0) {
                            return true;
                        }
                        if (((chapterSeq - info1.old_recommend_seq_id_start) % info1.old_recommend_seq_id_mod) == 0) {
                            return true;
                        }
                    }
                    return false;
                }
                if (info1.is_show_old_recommend == 2) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Records firstChapter when it is still 0. Chapter type 0 uses absolute positions: the first
     * entry matches exactly at min, and any entry matches strictly between min and max at interval
     * steps from min, so min 10, max 50 and interval 5 give 15, 20 up to 45. Other types use only
     * the first entry, counted from firstChapter in both directions. An interval of 0 throws
     * ArithmeticException, which shouldShowOldRecommend catches and turns into true.
     */
    public boolean checkOptimization(ReadConfigBean.ChapterEndOptimizationInfo info, int chapterSeq) {
        List<ReadConfigBean.NewChapterEndConfig> list = info.index;
        boolean needShow = false;
        if (firstChapter == 0) {
            firstChapter = chapterSeq;
        }
        if (info.chapter_type == 0) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < info.index.size(); i++) {
                    ReadConfigBean.NewChapterEndConfig config = info.index.get(i);
                    if (i == 0 && config != null && chapterSeq == config.min) {
                        needShow = true;
                        break;
                    } else if (config != null) {
                        if (chapterSeq > config.min && chapterSeq < config.max && (chapterSeq - config.min) % config.interval == 0) {
                            needShow = true;
                            break;
                        }
                    }
                }
            }
            LogUtil.d("isChapterOptimization", "\u7ae0\u672b\u4f18\u5316\u72b6\u6001\uff1a" + info.status + "    \u5f53\u524d\u7ae0\u8282:" + chapterSeq + "    \u9996\u6b21\u8fdb\u5165\u7684\u7ae0\u8282:" + firstChapter + "    \u662f\u5426\u6ee1\u8db3\u5c55\u793a\u7ae0\u672b\u63a8\u8350\u7684\u6761\u4ef6\uff1a" + needShow);
        } else {
            if (list != null && list.size() > 0) {
                ReadConfigBean.NewChapterEndConfig newChapterEndConfig = info.index.get(0);
                if (newChapterEndConfig != null) {
                    // For example, with firstChapter 100, min 3 and interval 4, this matches 102
                    // and 98. The next condition then matches 106, 110 and so on going up, and 94,
                    // 90 and so on going down.
                    if (Math.abs(firstChapter - chapterSeq) == (newChapterEndConfig.min - 1)) {
                        needShow = true;
                    } else if ((chapterSeq > firstChapter && chapterSeq >= firstChapter + newChapterEndConfig.min - 1 && ((chapterSeq - (firstChapter + newChapterEndConfig.min - 1)) % newChapterEndConfig.interval == 0)) || //向上间隔
                        (chapterSeq < firstChapter && chapterSeq <= firstChapter - (newChapterEndConfig.min - 1) && ((firstChapter - (newChapterEndConfig.min - 1) - chapterSeq) % newChapterEndConfig.interval == 0))) { //向下间隔
                        needShow = true;
                    }
                    LogUtil.d("isChapterOptimization", "\u6309\u4e0a\u6b21\u9605\u8bfb\u5f00\u59cb\u8bb0\u5f55       \u7ae0\u672b\u4f18\u5316\u72b6\u6001\uff1a" + info.status + "    \u5f53\u524d\u7ae0\u8282:" + chapterSeq + "    \u9996\u6b21\u8fdb\u5165\u7684\u7ae0\u8282:" + firstChapter + "    \u9996\u6b21\u5f00\u59cb\u95f4\u9694:" + (firstChapter + newChapterEndConfig.min - 1) + "    \u95f4\u9694:" + newChapterEndConfig.interval + "    \u662f\u5426\u6ee1\u8db3\u5c55\u793a\u7ae0\u672b\u63a8\u8350\u7684\u6761\u4ef6\uff1a" + needShow);
                }
            }
        }
        return needShow;
    }

    /**
     * Copies the banner cache under the lock and edits the models outside it. Models whose id is
     * in result, and items whose book id is in result, get their shelf flags cleared to false.
     */
    public void markOnShelf(List<Integer> result) {
        Map<String, ChapterBannerBookModel> snapshot;
        synchronized (cacheLock) {
            snapshot = getBannerCache().snapshot();
        }
        if (snapshot != null && snapshot.size() > 0) {
            for (Map.Entry<String, ChapterBannerBookModel> stringChapterBannerBookModelEntry : snapshot.entrySet()) {
                ChapterBannerBookModel value = stringChapterBannerBookModelEntry.getValue();
                if (value != null) {
                    if (result.contains(value.getId())) {
                        value.setHasOnBookshelf(false);
                    }
                    if (value.getItems() == null || value.getItems().size() <= 0) {
                        continue;
                    }
                    for (RecommendItemBean recommendItemBean : value.getItems()) {
                        if (result.contains(recommendItemBean.getBook_id())) {
                            recommendItemBean.setHasShelf(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same snapshot walk as markOnShelf, but it sets the shelf flags to true for the single
     * matching book id.
     */
    public void markBookOnShelf(int targetId) {
        Map<String, ChapterBannerBookModel> snapshot;
        synchronized (cacheLock) {
            snapshot = getBannerCache().snapshot();
        }
        if (snapshot != null && snapshot.size() > 0) {
            for (Map.Entry<String, ChapterBannerBookModel> stringChapterBannerBookModelEntry : snapshot.entrySet()) {
                ChapterBannerBookModel value = stringChapterBannerBookModelEntry.getValue();
                if (value != null) {
                    if (value.getId() == targetId) {
                        value.setHasOnBookshelf(true);
                    }
                    if (value.getItems() == null || value.getItems().size() <= 0) {
                        continue;
                    }
                    for (RecommendItemBean recommendItemBean : value.getItems()) {
                        if (recommendItemBean.getBook_id() == targetId) {
                            recommendItemBean.setHasShelf(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns if a cached entry is visible (endPending hides it) or a load for the key
     * "<chapterId>bookEnd" is already running. The request uses only bookId, but the result is
     * stored under the chapter key. Images for read_rec and for every nested book_rec list are
     * cached before the raw response is posted.
     */
    public void loadReadEnd(int bookId, int chapterId, int chapterSeq) {
        if (getReadEndFromCache(bookId, chapterId) != null) return;
        String loadKey = (buildLoadKey(bookId, chapterId)) + "bookEnd";
        Boolean isLoading = loadingKeys.get(loadKey);
        if (isLoading != null && isLoading) return;
        loadingKeys.put(loadKey, true);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<ReadBookEndRespBean.DataBean> readBookEnd = BookService.getInstance().getReadBookEnd(bookId);
                if (readBookEnd != null && readBookEnd.getData() != null) {
                    synchronized (cacheLock) {
                        // bookId is stamped on the data inside the lock, before the data becomes
                        // visible in the cache.
                        readBookEnd.getData().bookId = bookId;
                        getReadEndCache().put(buildCacheKey(bookId, chapterId), readBookEnd.getData());
                    }
                    if (readBookEnd.getData().read_rec != null && !CollectionUtils.isEmpty(readBookEnd.getData().read_rec.list)) {
                        for (int kk = 0; kk < readBookEnd.getData().read_rec.list.size(); kk++) {
                            ChapterBannerBookModel readBookEndItem = readBookEnd.getData().read_rec.list.get(kk);
                            cacheImages(bookId, chapterId, readBookEndItem);
                        }
                    }
                    if (readBookEnd.getData().book_rec != null && !CollectionUtils.isEmpty(readBookEnd.getData().book_rec.list)) {
                        for (int i = 0; i < readBookEnd.getData().book_rec.list.size(); i++) {
                            if (readBookEnd.getData().book_rec.list.get(i) != null && !CollectionUtils.isEmpty(readBookEnd.getData().book_rec.list.get(i).list)) {
                                for (int j = 0; j < readBookEnd.getData().book_rec.list.get(i).list.size(); j++) {
                                    cacheImages(bookId, chapterId, readBookEnd.getData().book_rec.list.get(i).list.get(j));
                                }
                            }
                        }
                    }
                    // Posted after image caching, so subscribers that read the data find local
                    // paths already filled in on its models.
                    EventBus.getDefault().post(readBookEnd);
                }
                loadingKeys.remove(buildLoadKey(bookId, chapterId) + "bookEnd");
            }
        });
    }


    /**
     * forceLoad skips the cache check but not the in-flight check on "<chapterId>bookIn". Only a
     * response with a non-empty listl is cached, has its images stored and is posted. isRefresh is
     * stamped on the data so subscribers can tell refresh loads apart.
     */
    public void loadReadIn(int bookId, int chapterId, int chapterSeq, boolean forceLoad, boolean isRefresh) {
        if (!forceLoad && getReadInFromCache(bookId, chapterId) != null) {
            return;
        }
        String loadKey = (buildLoadKey(bookId, chapterId)) + "bookIn";
        Boolean isLoading = loadingKeys.get(loadKey);
        if (isLoading != null && isLoading) return;
        loadingKeys.put(loadKey, true);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<ReadBookInRespBean.DataBean> readBookInRespBean = BookService.getInstance().getReadBookIn(bookId, chapterId);
                if (readBookInRespBean != null && readBookInRespBean.getData() != null && !CollectionUtils.isEmpty(readBookInRespBean.getData().getListl())) {
                    readBookInRespBean.getData().isRefresh = isRefresh;
                    synchronized (cacheLock) {
                        getReadInCache().put(buildCacheKey(bookId, chapterId), readBookInRespBean.getData());
                    }
                    for (int kk = 0; kk < readBookInRespBean.getData().getListl().size(); kk++) {
                        ChapterBannerBookModel readBookEndItem = readBookInRespBean.getData().getListl().get(kk);
                        cacheImages(bookId, chapterId, readBookEndItem);
                    }
                    EventBus.getDefault().post(readBookInRespBean);
                }
                loadingKeys.remove(buildLoadKey(bookId, chapterId) + "bookIn");
            }
        });
    }

    /**
     * Uses the same gate as getBanner. While another banner load holds loadingCount, the request
     * is dropped instead of queued, and a later getBanner call has to retry. The runnable checks
     * the count again under the same monitor before incrementing it, because two calls can both
     * pass the outer check.
     */
    public void loadChapterBanner(int bookId, int chapterId, float ratio, int chapterSeq, boolean isPayReading) {
        if (isChapterEndEnabled() || isSinglePageMode() || isChapterRecMode() || isLongDescPosition(bookId, chapterSeq, isPayReading)) {
            if (getBannerFromCache(bookId, chapterId) != null) {
                return;
            }
            synchronized (loadingCount) {
                if (loadingCount.get() >= 1) {
                    return;
                }
            }
            Boolean isLoading = loadingKeys.get(buildLoadKey(bookId, chapterId));
            if (isLoading != null && isLoading) return;
            loadingKeys.put(buildLoadKey(bookId, chapterId), true);
            runOnBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (loadingCount) {
                        if (loadingCount.get() >= 1) {
                            loadingKeys.remove(buildLoadKey(bookId, chapterId));
                            return;
                        }
                        loadingCount.incrementAndGet();
                    }
                    ChapterBannerRespBean chapterBanner = null;
                    // Picks the request by mode in this order: chapter recommendation, then
                    // single-page or chapter-end, then long description. When none applies at this
                    // point, chapterBanner stays null and nothing is cached.
                    if (isChapterRecMode()) {
                        chapterBanner = BookService.getInstance().getChapterRecBooks(bookId, chapterId);
                    } else if (isSinglePageMode() || isChapterEndEnabled()) {
                        chapterBanner = BookService.getInstance().getChapterBanner(bookId, chapterId, ratio, 1, 1);
                    } else if (isLongDescPosition(bookId, chapterSeq, isPayReading)) {
                        chapterBanner = BookService.getInstance().getChapterBanner(bookId, chapterId, ratio, 0, 1);
                    }
                    // A success code without data becomes -1, so the branch below runs only when
                    // there is data.
                    if (chapterBanner != null && chapterBanner.getCode() == 0 && !chapterBanner.hasData()) {
                        chapterBanner.setCode(-1);
                    }
                    if (chapterBanner != null && chapterBanner.getData() != null && chapterBanner.getCode() == 0) {//返回成功
                        List<RecommendItemBean> items = chapterBanner.getData().getItems();
                        if (items != null && items.size() > 0) {
                            ArrayList<String> ids = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                ids.add(String.valueOf(items.get(i).getBook_id()));
                            }
                            // Book ids are sent as strings. The returned list holds those already
                            // on the shelf and sets each item's flag.
                            List<String> result = PickupPresenter.getInstance().filterOnShelf(ids);
                            for (int i = 0; i < items.size(); i++) {
                                RecommendItemBean recommendItemBean = items.get(i);
                                recommendItemBean.setHasShelf(result.contains(String.valueOf(recommendItemBean.getBook_id())));
                            }
                        }
                        chapterBanner.getData().injectXRequestId(chapterBanner.getX_request_id());
                        chapterBanner.setBookid(bookId);
                        chapterBanner.setChapterid(chapterId);
                        boolean onBookshelf = PickupPresenter.getInstance().isOnShelf(chapterBanner.getData().getId());
                        chapterBanner.getData().setHasOnBookshelf(onBookshelf);
                        chapterBanner.getData().setIs_more(getIsMore(bookId));
                        chapterBanner.getData().setRelated_book_id(bookId);
                        // Cached before the event is posted, so a subscriber that calls getBanner
                        // hits the cache.
                        synchronized (cacheLock) {
                            getBannerCache().put(buildCacheKey(bookId, chapterId), chapterBanner.getData());
                        }
                        ChapterRecommendRespEvent event = new ChapterRecommendRespEvent(bookId, chapterId, ratio, isLongDescPosition(bookId, chapterSeq, isPayReading));
                        event.setData(chapterBanner.getData());
                        event.setItems(chapterBanner.getData().getItems());
                        EventBus.getDefault().post(event);
                        // Runs after the event, so the posted data may lack local image paths. A
                        // ChapterRecommendImageCachedEvent follows when the model has items.
                        cacheImages(bookId, chapterId, chapterBanner.getData());
                    }
                    // Releases the key and the count for failed responses too, letting a later
                    // call retry.
                    loadingKeys.remove(buildLoadKey(bookId, chapterId));
                    synchronized (loadingCount) {
                        loadingCount.decrementAndGet();
                    }
                }
            });
        }
    }


    /**
     * Returns the config's is_more value, or 0 when the config is missing or reading it throws.
     */
    public int getIsMore(int bookId) {
        int result = 0;
        try {
            ReadConfigBean.ChapterEndV3Info info = new ReadConfig(bookId).getChapterEndV3Info();
            if (info != null) {
                result = info.is_more;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Used by the next Layout1 or Layout2 bind in createPageView.
     */
    public void setBookshelfFlag(boolean bookshelfFlag) {
        this.bookshelfFlag = bookshelfFlag;
    }

    /**
     * Used by the next Layout3 or Layout4 bind.
     */
    public void setRecommendFlag(boolean recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    /**
     * Overrides the counter that the next reused Layout1, Layout2 or long-description view will
     * increment.
     */
    public void setSingleLayoutCount(int singleLayoutCount) {
        this.singleLayoutCount = singleLayoutCount;
    }

    /**
     * Overrides the counter shared by Layout3 and Layout4 binds.
     */
    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }


    /**
     * Cache-only lookup that never starts a load, with the same gate as getBanner.
     */
    public ChapterBannerBookModel getBannerWithoutLoad(int bookId, int chapterId, float ratio, int chapterSeq, boolean isPayReading) {
        return getBanner(bookId, chapterId, ratio, false, chapterSeq, isPayReading);
    }


    /**
     * Setting this makes read-end lookups report a miss until getReadEnd clears it.
     */
    public void setEndPending(boolean endPending) {
        this.endPending = endPending;
    }

    /**
     * True when either the page recommendation or the long description applies to this chapter.
     */
    public boolean shouldShowRecommend(int bookId, int chapterSeq, int chapterId, boolean isPayReading) {
        return isPageRecommendShown(bookId, chapterSeq, chapterId, isPayReading) || isLongDescPosition(bookId, chapterSeq, isPayReading);
    }


    /**
     * Looks up a cached view by model id and chapter, then picks the layout with per-chapter
     * checks: chapter-end cycle gives Layout3, chapter recommendation gives Layout2, long
     * description gives the description layout, and anything else gives Layout1. A new view starts
     * its counter at 0, is bound, measured with the given specs, laid out at the origin and
     * cached. A reused view is bound again with the counter increased by one, so a second call for
     * the same key passes index 1.
     */
    public BaseSinglePageRecommendView createPageView(int bookId, ChapterBannerBookModel bookModel, Point rect, ThemeClassifyResourceModel themeModel, final int firstChapterSeq, final int chapterId, final int chapterSeq, final boolean isPayReading, int widthSpec, int heightSpec) {
        BaseSinglePageRecommendView view = null;
        LruCache<String, BaseSinglePageRecommendView> viewCache = getViewCache();
        String viewKey = buildBannerKey(bookModel, chapterId);
        synchronized (viewLock) {
            view = viewCache.get(viewKey);
        }
        // Layout3 uses layoutIndex and recommendFlag instead of the single-layout counter and
        // bookshelfFlag.
        if (isChapterEndEnabled() && isCycleChapter(bookId, chapterSeq)) {
            if (view == null) {
                layoutIndex = 0;
                view = new SinglePageRecommendLayout3(WKRApplication.getInstance());
                view.bindRecommend(bookModel, rect, themeModel, layoutIndex, recommendFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                synchronized (viewLock) {
                    getViewCache().put(viewKey, view);
                }
            } else {
                view.bindRecommend(bookModel, rect, themeModel, ++layoutIndex, recommendFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        } else if (isChapterRecMode() && ChapterRecConfig.getInstance().isEnabledFor(bookId, chapterId)) {
            // Layout2 is chosen only when chapter recommendation mode is on and enabled for this
            // book and chapter.
            if (view == null) {
                singleLayoutCount = 0;
                view = new SinglePageRecommendLayout2(WKRApplication.getInstance());
                view.bindRecommend(bookModel, rect, themeModel, singleLayoutCount, bookshelfFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                synchronized (viewLock) {
                    getViewCache().put(viewKey, view);
                }
            } else {
                view.bindRecommend(bookModel, rect, themeModel, ++singleLayoutCount, bookshelfFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        } else if (isLongDescPosition(bookId, chapterSeq, isPayReading)) {
            // Binds with firstChapterSeq instead of an index, so reusing the view does not advance
            // singleLayoutCount.
            if (view == null) {
                singleLayoutCount = 0;
                view = new BookLongDescriptionLayout(WKRApplication.getInstance());
                view.bindLongDescription(bookModel, rect, themeModel, firstChapterSeq);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                synchronized (viewLock) {
                    getViewCache().put(viewKey, view);
                }
            } else {
                view.bindLongDescription(bookModel, rect, themeModel, firstChapterSeq);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        } else {
            // Fallback for every other case, including when no recommendation condition holds.
            if (view == null) {
                singleLayoutCount = 0;
                view = new SinglePageRecommendLayout1(WKRApplication.getInstance());
                view.bindRecommend(bookModel, rect, themeModel, singleLayoutCount, bookshelfFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                synchronized (viewLock) {
                    getViewCache().put(viewKey, view);
                }
            } else {
                view.bindRecommend(bookModel, rect, themeModel, ++singleLayoutCount, bookshelfFlag);
                view.measure(widthSpec, heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
        return view;
    }

    /**
     * Always builds or reuses a Layout4 bound to read-in data, keyed
     * "<bookId>_<chapterId>_keyend". A reused view is bound again with layoutIndex increased by
     * one, the same counter createPageView uses for Layout3.
     */
    public BaseSinglePageRecommendView createEndView(int bookId, ReadBookInRespBean.DataBean bookModel, Point rect, ThemeClassifyResourceModel themeModel, final int firstChapterSeq, final int chapterId, final int chapterSeq, final boolean isPayReading, int widthSpec, int heightSpec) {
        BaseSinglePageRecommendView view = null;
        LruCache<String, BaseSinglePageRecommendView> viewCache = getViewCache();
        String viewKey = buildViewKey(bookId, chapterId) + "end";
        synchronized (viewLock) {
            view = viewCache.get(viewKey);
        }
        if (view == null) {
            view = new SinglePageRecommendLayout4(WKRApplication.getInstance());
            view.bindReadIn(bookModel, rect, themeModel, layoutIndex, recommendFlag);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            synchronized (viewLock) {
                getViewCache().put(viewKey, view);
            }
        } else {
            view.bindReadIn(bookModel, rect, themeModel, ++layoutIndex, recommendFlag);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }


    /**
     * Holds two views. When an entry is evicted or removed, its old view loses its drawing cache
     * and all its children. A caller should not keep a returned view after two newer keys have
     * been cached, because it will then be empty.
     */
    private LruCache<String, BaseSinglePageRecommendView> getViewCache() {
        if (viewCache == null) {
            viewCache = new LruCache<String, BaseSinglePageRecommendView>(2) {
                @Override
                protected void entryRemoved(boolean evicted, String key, BaseSinglePageRecommendView oldValue, BaseSinglePageRecommendView newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    if (oldValue != null) {
                        oldValue.destroyDrawingCache();
                        oldValue.removeAllViews();
                    }
                }

                @Override
                protected int sizeOf(String key, BaseSinglePageRecommendView value) {
                    return super.sizeOf(key, value);
                }
            };
        }
        return viewCache;
    }


}
