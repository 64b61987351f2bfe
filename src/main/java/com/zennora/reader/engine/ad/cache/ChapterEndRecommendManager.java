/*
 * Decides, for each chapter-end page, whether the space under the chapter text shows a book
 * recommendation banner or an ad, then lays it out and paints it straight onto a Canvas. Banner
 * models are kept per chapter in chapterBanners and per book in bookBanners; their images are
 * downloaded on a worker thread into a disk directory and tracked in a bounded list of entries
 * keyed by resource id, and a finished background download posts a refresh event so the page is
 * redrawn. drawChapterEnd is the entry point: it applies the show/total countdowns read by
 * loadAdRate and calls drawAd or drawBookBanner. Each of those first runs computeAdSizes or
 * computeBookSizes to fill the shared layout fields, which the hit tests (isInsideAdArea, the
 * button and hot-word lookups) later read. Non-zero styles are drawn through a measured style
 * view, while style 0 is painted by hand, and show statistics are reported only on the draw that
 * follows a chapter change.
 */
package com.zennora.reader.engine.ad.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.ad.AdBitmapUtil;
import com.zennora.reader.event.ChapterEndRefreshEvent;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.BitmapUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.FontUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.reader.BaseChapterEndRecommendView;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle1;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle10;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle11;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle2;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle3;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle4;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle5;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle6;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle7;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle8;
import com.zennora.reader.view.reader.ChapterEndRecommendLayoutStyle9;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A single shared instance keeps all layout results in mutable fields, so the hit-test methods
 * always see the geometry left by the most recent draw call.
 */
public class ChapterEndRecommendManager {
    /**
     * Created lazily by getInstance; every caller shares this one instance and its state.
     */
    private static ChapterEndRecommendManager sInstance;

    /**
     * Replaced with a new Rect by each compute call and then repositioned by the draw methods; it
     * is the cover or ad-image destination rectangle.
     */
    private Rect imageRect;
    /**
     * Created on first use and reused; it places the charge logo at the top-right corner of the
     * cover.
     */
    private Rect chargeLogoRect;
    /**
     * Loaded lazily and reloaded when recycled; clear() recycles it and sets it to null.
     */
    private Bitmap chargeLogoBitmap;
    /**
     * A value of 0 means the three charge-logo dimensions have not been read from resources yet.
     */
    private int chargeLogoWidth;
    private int chargeLogoHeight;
    private int chargeLogoMargin;
    /**
     * The VIP tag rectangles and corner radii are allocated once and reused on later draws.
     */
    private Rect vipTagRect;
    private RectF vipTagRectF;
    private float[] vipTagCornerRadii;

    /**
     * 推荐位区域
     */
    private Rect adBounds;
    /**
     * 推荐位区域高度
     */
    private int contentHeight;
    /**
     * 推荐位区域宽度
     */
    private int contentWidth;

    private int screenWidth;
    private int screenHeight;

    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;


    private int imageLeft;
    private int imageTop;
    private int imageRight;
    private int imageBottom;
    private int imageWidth;
    private int imagePadding;

    private int titleWidth;

    private float titleBaseline;
    private float titleHalfDescent;
    private float authorBaseline;

    private float smallAscent;
    private float smallTextDescent;

    private float lineAscent;
    private float lineSpacing;

    /**
     * Stays 0 until computeAdSizes sets it to half a dp; it is used only for the underline under
     * the close text.
     */
    private float strokeWidth = 0;

    /**
     * Text sizes are stored in sp and converted with sp2px at each use.
     */
    private int titleTextSize = 15;
    private int authorTextSize = 11;
    private int bodyTextSize = 13;
    private int sourceTextSize = 9;
    private int closeAdTextSize = 12;
    private float categoryTextSize = 12;

    private int tagIconWidth;
    private int tagIconHeight;

    private int verticalPadding;
    private int horizontalPadding;
    private int tagGap;
    private float smallPadding;

    private float closeAdLeft;
    private float closeAdTop;
    private float closeAdRight;
    private float closeAdBottom;

    private Paint paint;
    private Path vipTagPath = new Path();

    private TextPaint bodyPaint;
    private TextPaint authorPaint;
    private TextPaint titlePaint;

    private BaseChapterEndRecommendView recommendView;

    /**
     * Refreshed from AdSlotManager at the start of every drawAd; getAdBean and getDefaultAd read
     * from it.
     */
    private AdSlotManager.Slot adHolder;
    /**
     * Set by dismiss() and reset only by clear().
     */
    private boolean dismissed = false;
    /**
     * Countdown of banner chapters left before switching to ads; drawBookBanner decrements it on
     * each chapter change and loadAdRate refills it.
     */
    private int adRateTotal = 1;
    /**
     * Countdown of ad chapters left before switching back to banners; drawAd decrements it on each
     * chapter change that reaches the ad layout.
     */
    private int adRateShow = 1;
    /**
     * Starts true, so the first changed chapter tries an ad unless the rate config turns ads off.
     */
    private boolean showAd = true;
    /**
     * alwaysAd is true when the configured total is 0 and neverAd when the configured show count
     * is 0; both are recomputed by every loadAdRate.
     */
    private boolean alwaysAd = false;
    private boolean neverAd = false;
    /**
     * Last chapter drawn by drawChapterEnd; a different non-zero id marks a chapter change, and
     * the refresh event and refresh report also read it.
     */
    private int chapterId;
    /**
     * True only during the draw that handles a new chapter; it gates the rate countdowns and all
     * show reports so repeated redraws of one page count once.
     */
    private boolean chapterChanged = false;

    /**
     * Kept after the chapter-change decision, so redraws of the same chapter reuse the banner or
     * ad choice without deciding again.
     */
    private int viewType = 0;       // 0:书籍推荐，1:广告

    /**
     * Formats reading progress with one decimal place for the refresh report.
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#0.0");
    /**
     * Filled by putBanner and updateBanner only after at least one image was cached, and by
     * obtainBanner when it adopts or polls a banner.
     */
    private final Map<Integer, ChapterBannerBookModel> chapterBanners = new ConcurrentHashMap<>(); // 章节对应推荐 key:chapterId value:ChapterBannerBookModel
    /**
     * In this class entries are only read and removed; obtainBanner moves one into chapterBanners
     * the first time a page end of that book needs it.
     */
    private HashMap<String, ChapterBannerBookModel> bookBanners = new HashMap<>(); // 书籍对应推荐 key:bookId value:ChapterBannerBookModel
    /**
     * Local image paths per banner resource id; addEntry caps its size and clear() empties it
     * without deleting the files.
     */
    private Vector<BannerImageEntry> cachedEntries = new Vector<>();

    /**
     * Links a banner resource id to the absolute paths of its images that were cached
     * successfully.
     */
    class BannerImageEntry {
        public String resId;
        public List<String> imageUrls;

        public BannerImageEntry(String resId, List<String> imageUrls) {
            // A null id becomes the empty string so that the equals calls in isCached and
            // getCachedEntry never run on a null entry id.
            if (resId == null) {
                this.resId = "";
            } else {
                this.resId = resId;
            }
            this.imageUrls = imageUrls;
        }
    }

    /**
     * Builds the paints and reads the screen size; the three TextPaints are only passed to
     * TextUtils.ellipsize for measuring, while all drawing goes through paint.
     */
    private ChapterEndRecommendManager() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontUtil.getDefaultTypeface());

        bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setTypeface(FontUtil.getDefaultTypeface());
        bodyPaint.setColor(Color.RED);
        bodyPaint.setAntiAlias(true);
        bodyPaint.setTextAlign(Paint.Align.LEFT);
        bodyPaint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), bodyTextSize));

        authorPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        authorPaint.setTypeface(FontUtil.getDefaultTypeface());
        authorPaint.setColor(Color.RED);
        authorPaint.setAntiAlias(true);
        authorPaint.setTextAlign(Paint.Align.LEFT);
        authorPaint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(FontUtil.getDefaultTypeface());
        titlePaint.setColor(Color.RED);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), titleTextSize));

        // Initial screen size from the display metrics; setScreenWidth and setScreenHeight can
        // override it later.
        screenWidth = WKRApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        screenHeight = WKRApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

        // loadAdRate dereferences the global config directly, so the config must be available
        // before the first getInstance call.
        loadAdRate();
    }

    /**
     * cacheBannerImages blocks on a download, so from the main thread the work goes to the
     * application thread pool; on any other thread it runs inline. refresh is true, so a
     * successful download posts a redraw event.
     */
    private void preloadBanner(ChapterBannerBookModel banner) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    cacheBannerImages(banner, true);
                }
            });
        } else {
            cacheBannerImages(banner, true);
        }
    }

    /**
     * Downloads each image URL of the banner into the chapter-end cache directory unless the file
     * already exists, and records the successful paths as one entry. URLs that fail are skipped,
     * so the entry may hold fewer paths than the banner has. Returns true only when at least one
     * path was cached.
     */
    @WorkerThread
    private boolean cacheBannerImages(ChapterBannerBookModel banner, boolean refresh) {
        if (banner == null) return false;

        List<String> imageUrls = collectImageUrls(banner);

        if (imageUrls == null || imageUrls.isEmpty()) {
            return false;
        }

        List<String> cachedBitmaps = new ArrayList<>();
        boolean isCached = false;

        for (String url : imageUrls) {
            try {
                // The file name is the URL's hash code, so a repeated call for the same URL finds
                // the file and skips the download.
                File cacheImg = new File(StoragePaths.getChapterEndBannerDir() + File.separator + url.hashCode());
                if (!cacheImg.exists()) {
                    // The Glide request's get() blocks until the download finishes, which is why
                    // this method must run off the main thread.
                    File file = Glide.with(WKRApplication.getInstance()).load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    // A missing or zero-length download is skipped; the other URLs are still
                    // tried.
                    if (file == null || !file.exists() || file.length() <= 0) {
                        continue;
                    }
                    if (!FileUtil2.copyFile(file, cacheImg)) {
                        continue;
                    }
                }

                cachedBitmaps.add(cacheImg.getAbsolutePath());
                isCached = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // The entry is added even when only some of the URLs succeeded.
        if (isCached) {
            BannerImageEntry bitmapEntry = new BannerImageEntry(banner.getRes_id(), cachedBitmaps);

            addEntry(bitmapEntry);
            // The event carries the manager's current chapterId field rather than a chapter taken
            // from the banner, so the page being shown is the one redrawn.
            if (refresh) {
                ChapterEndRefreshEvent event = new ChapterEndRefreshEvent();
                event.setChapterId(chapterId);
                event.setRefreshSource(5);
                EventBus.getDefault().post(event);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true when no view exists yet, so callers must still check for null. Otherwise the
     * style number must match the view class, and unknown numbers return false; for example, type
     * 6 with a Style5 view returns false, which makes drawBookBanner build a Style6 view.
     */
    private boolean isStyleViewMatch(int styleType) {
        if (recommendView == null) {
            return true;
        }

        if (styleType == 1 && recommendView instanceof ChapterEndRecommendLayoutStyle1) {
            return true;
        }

        if (styleType == 2 && recommendView instanceof ChapterEndRecommendLayoutStyle2) {
            return true;
        }

        if (styleType == 3 && recommendView instanceof ChapterEndRecommendLayoutStyle3) {
            return true;
        }

        if (styleType == 4 && recommendView instanceof ChapterEndRecommendLayoutStyle4) {
            return true;
        }

        if (styleType == 5 && recommendView instanceof ChapterEndRecommendLayoutStyle5) {
            return true;
        }

        if (styleType == 6 && recommendView instanceof ChapterEndRecommendLayoutStyle6) {
            return true;
        }

        if (styleType == 7 && recommendView instanceof ChapterEndRecommendLayoutStyle7) {
            return true;
        }

        if (styleType == 8 && recommendView instanceof ChapterEndRecommendLayoutStyle8) {
            return true;
        }
        if (styleType == 9 && recommendView instanceof ChapterEndRecommendLayoutStyle9) {
            return true;
        }
        if (styleType == 10 && recommendView instanceof ChapterEndRecommendLayoutStyle10) {
            return true;
        }
        return styleType == 11 && recommendView instanceof ChapterEndRecommendLayoutStyle11;
    }

    /**
     * Ignores an id that is already present. When the size exceeds 40, the oldest entry is dropped
     * before adding, so the list peaks at 41 entries: at 41 it drops to 40 and then grows back to
     * 41.
     */
    private synchronized void addEntry(BannerImageEntry entry) {
        if (isCached(entry.resId)) return;
        if (cachedEntries.size() > 40) {
            cachedEntries.remove(0);
        }
        cachedEntries.add(entry);
    }

    /**
     * Styles 5, 6, 10 and 11 use the cover only, other non-zero styles use the picture list, and
     * style 0 uses the cover. An empty result makes cacheBannerImages return false, so such a
     * banner is never stored by putBanner.
     */
    private List<String> collectImageUrls(ChapterBannerBookModel banner) {
        if (banner == null) {
            return null;
        }

        List<String> imageUrls = new ArrayList<>();

        // 新样式
        if (banner.getStyle_type() != 0) {
            if (banner.getStyle_type() == 5 || banner.getStyle_type() == 6
                    || banner.getStyle_type() == 10 || banner.getStyle_type() == 11) {
                if (!StringUtils.isEmpty(banner.getCover())) {
                    imageUrls.add(banner.getCover());
                }
            } else {
                if (banner.getPictures() != null) {
                    imageUrls.addAll(banner.getPictures());
                }
            }
            return imageUrls;
        }

        // 旧样式
        if (!StringUtils.isEmpty(banner.getCover())) {
            imageUrls.add(banner.getCover());
        }
        return imageUrls;
    }

    /**
     * Only a Style11 view has a read button. Its rectangle is in view-local coordinates, and the
     * view was drawn translated down by adBounds.top, so only top and bottom are shifted; for
     * example, 40..80 with adBounds.top 900 becomes 940..980.
     */
    public boolean isReadBtnClicked(int x, int y) {
        if (!isInsideAdArea(x, y))   //广告区域
            return false;

        if (recommendView instanceof ChapterEndRecommendLayoutStyle11) {
            Rect refreshRect = ((ChapterEndRecommendLayoutStyle11) recommendView).getReadBtnLocation();
            if (refreshRect == null) {
                return false;
            }
            refreshRect.top += adBounds.top;
            refreshRect.bottom += adBounds.top;
            if (refreshRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other button checks, this one does not test isInsideAdArea first, but it still
     * needs adBounds set by an earlier draw.
     */
    public boolean isHotWordClicked(int x, int y) {
        if (recommendView instanceof ChapterEndRecommendLayoutStyle10) {
            Rect hotWordLocationRect = ((ChapterEndRecommendLayoutStyle10) recommendView).getHotWordLayoutLocation();
            if (hotWordLocationRect == null) {
                return false;
            }
            hotWordLocationRect.top += adBounds.top;
            hotWordLocationRect.bottom += adBounds.top;
            if (hotWordLocationRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the keyword views in order and returns the text of the first one whose shifted
     * rectangle contains the touch. A null location stops the search and returns the empty string,
     * and the empty string is also returned when nothing matches.
     */
    public String getHotWordAt(int x, int y) {
        if (recommendView instanceof ChapterEndRecommendLayoutStyle10) {
            List<TextView> textViewList = ((ChapterEndRecommendLayoutStyle10) recommendView).getKeyWordViewList();
            if (textViewList != null && !textViewList.isEmpty()) {
                for (int index = 0; index < textViewList.size(); index++) {
                    Rect hotWordItemLocationRect = ((ChapterEndRecommendLayoutStyle10) recommendView).getKeyWordLocation(index);
                    if (hotWordItemLocationRect == null) {
                        return "";
                    }
                    hotWordItemLocationRect.top += adBounds.top;
                    hotWordItemLocationRect.bottom += adBounds.top;
                    if (hotWordItemLocationRect.contains(x, y)) {
                        return textViewList.get(index).getText().toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Touches on the close-ad text are excluded, so they are not treated as clicks on the
     * recommendation. When the close rectangle is all zeros, only the point (0,0) is excluded.
     */
    public boolean isInsideAdArea(int x, int y) {
        if (isInsideRect(x, y))
            return false;

        if (adBounds != null && adBounds.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Double-checked locking creates the instance once, even when the first calls come from
     * several threads.
     */
    public static ChapterEndRecommendManager getInstance() {
        if (sInstance == null) {
            synchronized (ChapterEndRecommendManager.class) {
                if (sInstance == null) {
                    sInstance = new ChapterEndRecommendManager();
                }
            }
        }

        return sInstance;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Bounds are inclusive on all four sides. drawAd sets them around the close text and widens
     * the left edge, and the compute methods and the charge-ad case reset them to zero.
     */
    public boolean isInsideRect(float x, float y) {
        if (x < closeAdLeft) {
            return false;
        }

        if (x > closeAdRight) {
            return false;
        }

        if (y < closeAdTop) {
            return false;
        }

        if (y > closeAdBottom) {
            return false;
        }

        return true;
    }

    /**
     * 标记已经移出书架的章末推荐位对应图书
     */
    public void removeFromBookshelf(List<Integer> removeBookIdList) {
        if (chapterBanners == null || chapterBanners.size() <= 0) {
            if (bookBanners == null || bookBanners.size() <= 0) {
                return;
            }
        }
        synchronized (chapterBanners) {
            for (Map.Entry<Integer, ChapterBannerBookModel> entry : chapterBanners.entrySet()) {
                if (entry.getValue() != null) {
                    if (removeBookIdList.contains(entry.getValue().getId())) {
                        entry.getValue().setHasOnBookshelf(false);
                    }
                }
            }
        }
        synchronized (bookBanners) {
            for (Map.Entry<String, ChapterBannerBookModel> entry : bookBanners.entrySet()) {
                if (entry.getValue() != null) {
                    if (removeBookIdList.contains(entry.getValue().getId())) {
                        entry.getValue().setHasOnBookshelf(false);
                    }
                }
            }
        }
    }

    /**
     * 标记已经在书架的章末推荐位对应图书
     */
    public void markOnBookshelf(int markBookId) {
        if (chapterBanners == null || chapterBanners.size() <= 0) {
            if (bookBanners == null || bookBanners.size() <= 0) {
                return;
            }
        }
        synchronized (chapterBanners) {
            for (Map.Entry<Integer, ChapterBannerBookModel> entry : chapterBanners.entrySet()) {
                if (entry.getValue() != null) {
                    if (markBookId == entry.getValue().getId()) {
                        entry.getValue().setHasOnBookshelf(true);
                    }
                }
            }
        }
        synchronized (chapterBanners) {
            for (Map.Entry<String, ChapterBannerBookModel> entry : bookBanners.entrySet()) {
                if (entry.getValue() != null) {
                    if (markBookId == entry.getValue().getId()) {
                        entry.getValue().setHasOnBookshelf(true);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when images for this resource id are already cached, even if this chapter has
     * no banner yet. Otherwise it downloads on the calling thread without posting a refresh, and
     * it stores the banner only when at least one image was cached.
     */
    public void putBanner(ChapterBannerBookModel bookModel, int chapterId) {
        if (isCached(bookModel.getRes_id())) return;
        if (cacheBannerImages(bookModel, false)) {
            chapterBanners.put(chapterId, bookModel);
        }
    }

    /**
     * If the chapter already has a banner and the id is cached, it returns at once. If the chapter
     * has no banner, it caches and stores on success; already present files and duplicate entries
     * are skipped, so this also succeeds for an id cached earlier. If the chapter has a banner
     * whose images were evicted, it downloads them again without touching the map.
     */
    public void updateBanner(ChapterBannerBookModel bookModel, int chapterId) {
        if (hasBannerForChapter(chapterId) && isCached(bookModel.getRes_id())) return;

        if (!hasBannerForChapter(chapterId)) {
            if (cacheBannerImages(bookModel, false)) {
                chapterBanners.put(chapterId, bookModel);
            }
        } else {
            cacheBannerImages(bookModel, false);
        }
    }

    /***
     * 刷新本地章末推荐缓存信息
     */
    public void refreshBanner(int otherPageHashCode) {
        ChapterBannerBookModel bookModel = null;
        if (chapterBanners.containsKey(otherPageHashCode)) {
            bookModel = chapterBanners.get(otherPageHashCode);
        }
        if (bookModel != null) {
            updateBanner(bookModel, otherPageHashCode);
        }
    }

    /**
     * Synchronized like clear(); the next styled banner draw then builds a new view.
     */
    public synchronized void clearView() {
        recommendView = null;
    }

    /**
     * The ad bean is told it was viewed only when it exists and is valid, and the event code
     * records which case happened. drawAd passes its chapterPayState as subscribeType and
     * payContentState as buyStatus, and ideaId is -1 unless a default ad was drawn.
     */
    public void reportAdShow(WFADRespBean.DataBean.AdsBean adBean, int bookId, int chapterId, int subscribeType,
                             int buyStatus, String recomType, String pageCode, int ideaId) {
        LogUtil.d("TagForChapterRecommend", "reportAdShow");
        boolean isReported = false;
        if (adBean != null && adBean.getInvalid() == 0) {   // 广告
            adBean.reportInView();
            isReported = true;
        }

        try {
            JSONObject objData = new JSONObject();
            objData.put("strategy", recomType);
            objData.put("chapterid", chapterId);
            objData.put("style", "1");
            objData.put("buystatus", buyStatus);
            objData.put("subscribetype", subscribeType);
            objData.put("ideaid", ideaId);
            StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr2502", isReported ? "wkr250203" : "wkr250202", bookId, null, System.currentTimeMillis(), -1, objData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base show event is always sent. Extra events follow when the current view is a Style6,
     * Style10 or Style11 view, and the tag ids and the recommendation string are added only when
     * present.
     */
    public void reportBannerShow(ChapterBannerBookModel bookModel, int bookId, int chapterId, int isVip, String pageCode) {
        try {
            LogUtil.d("TagForChapterRecommend", "reportBannerShow");
            JSONObject objData = new JSONObject();
            objData.put("chapterid", chapterId);
            objData.put("isvip", isVip);
            String recom = bookModel.getExt();
            if (!TextUtils.isEmpty(recom)) {
                objData.put("recom", recom);
            }
            objData.put("x_request_id", bookModel.getXRequestId());
            objData.put("type", bookModel.getStyle_type());
            objData.put("upack", bookModel.getUpack_rec_id());
            objData.put("cpack", bookModel.getCpack_uni_rec_id());
            objData.put("rec_reason", bookModel.getRec_reason());
            objData.put("feedID", bookModel.getFeed_id());
            objData.put("ban", bookModel.getBan());
            if (bookModel.hasBookTags()) {
                objData.put("book_tag_ids", bookModel.getBookTagsIds());
            }
            // The event code depends only on whether the banner is of the flow type.
            String eventCode = bookModel.isFlowType() ? "wkr250206" : "wkr250205";
            StatParams statParams = StatParams.of(objData);
            StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr2502", eventCode, bookId, null, System.currentTimeMillis(), bookModel.getId(), objData);
            if (recommendView instanceof ChapterEndRecommendLayoutStyle6) {
                statParams.put("type", bookModel.getStyle_type());
                StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr250101", "wkr25010101", bookId, null, System.currentTimeMillis(), bookModel.getId(), statParams);
            }

            // Search words are joined with no separator and added to objData after the base report
            // was sent. A null word list throws inside the try and is only logged, which skips the
            // Style11 report as well.
            if (recommendView instanceof ChapterEndRecommendLayoutStyle10) {
                StringBuilder builder = new StringBuilder();
                List<String> list = bookModel.getSearchWords();
                if (!list.isEmpty()) {
                    for (String word : list) {
                        builder.append(word);
                    }
                }
                objData.put("key_words", builder.toString());
                StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr250147", "wkr25014701", bookId, null, System.currentTimeMillis(), bookModel.getId(), objData);
            }

            if (recommendView instanceof ChapterEndRecommendLayoutStyle11) {
                statParams.put("type", bookModel.getStyle_type());
                StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr250167", "wkr25016701", bookId, null, System.currentTimeMillis(), bookModel.getId(), statParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        dismissed = true;
    }

    /**
     * The compute methods use the screen height for contentBottom and the screen width for the
     * content width.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * 章末推荐位是否包含数据
     *
     * @return true 包含，false 不包含
     */
    public boolean hasBanner(int chapterId) {
        ChapterBannerBookModel model = chapterBanners.containsKey(chapterId) ? chapterBanners.get(chapterId) : null;
        return model != null;
    }

    /**
     * Synchronized with the entry methods. It drops chapter banners and image entries but leaves
     * bookBanners and the files on disk, resets dismissed, recycles the charge logo and drops the
     * style view.
     */
    public synchronized void clear() {
        chapterBanners.clear();
        cachedEntries.clear();
        dismissed = false;
        if (chargeLogoBitmap != null && !chargeLogoBitmap.isRecycled()) {
            chargeLogoBitmap.recycle();
        }
        chargeLogoBitmap = null;
        clearView();
    }

    /**
     * Returns 32dp of space above the block in page mode 6 with layout mode 1, and 16dp otherwise;
     * getBannerHeight and getRecommendHeight both add it.
     */
    private int getBannerPadding() {
        return ReaderConfig2.getInstance().getPageMode() == 6 && PrefsHelper.getLayoutMode() == 1 ?
                DensityUtil.dp2px(WKRApplication.getInstance(), 32) :
                DensityUtil.dp2px(WKRApplication.getInstance(), 16);
    }

    /**
     * Returns 0 when nothing is drawn, 1 when a banner is drawn, and drawAd's result (2 or 4) when
     * an ad is drawn.
     */
    public int drawChapterEnd(Canvas canvas, float scale, float authorEndPos, int bookId, int chapterId,
                              int chapterIndex, float readChapterPositionPercent, boolean isPageEnd, int bookCopyrightType,
                              int isVip, String pageCode, int payContentState, int chapterPayState,
                              int currentPageCount, String chapterRecomTypes, boolean showChargeAd,
                              ReportAdBean reportAdBean, ThemeClassifyResourceModel model) {
        LogUtil.d("TagForChapterRecommend", "chapterId = " + this.chapterId
                + " ; chapterid = " + chapterId + " ; isAd = " + currentPageCount);
        // The always/never flags apply only when currentPageCount is 1; for any other value showAd
        // is forced off, so only banners can appear.
        if (currentPageCount == 1) {
            // Both flags are true when the config is "0:0", and then nothing at all is drawn.
            boolean enableAd = alwaysAd && neverAd;

            if (enableAd) {
                return 0;
            }

            if (alwaysAd) {
                showAd = true;
            }

            if (neverAd) {
                showAd = false;
            }
        } else {
            showAd = false;
        }
        // A chapter id of 0 never counts as a change. On a change the banner-or-ad decision is
        // made once and kept in viewType for later redraws of the same chapter.
        if (chapterId != 0 && (this.chapterId != chapterId)) {
            chapterChanged = true;
            this.chapterId = chapterId;

            LogUtil.d("TagForChapterRecommend", "isShowAd = " + String.valueOf(showAd));
            if (showAd) {
                // drawAd immediately reads the current slot from AdSlotManager back into adHolder.
                AdSlotManager.getInstance().setCurrentSlot(adHolder);   // 保存当前广告数据
                viewType = 1;
                return drawAd(canvas, scale, authorEndPos, bookId, chapterId, chapterIndex, readChapterPositionPercent,
                        isPageEnd, bookCopyrightType, pageCode, chapterPayState, payContentState, chapterRecomTypes,
                        showChargeAd, reportAdBean);
            }

            viewType = 0;
            return drawBookBanner(canvas, scale, authorEndPos, bookId, chapterId, chapterIndex, isVip,
                    readChapterPositionPercent, isPageEnd, bookCopyrightType, currentPageCount, pageCode,
                    reportAdBean, model);
        }

        // A redraw of the same chapter leaves chapterChanged false, so the countdowns are not
        // touched and no show events are sent.
        chapterChanged = false;
        if (viewType == 0) {
            return drawBookBanner(canvas, scale, authorEndPos, bookId, chapterId, chapterIndex, isVip,
                    readChapterPositionPercent, isPageEnd, bookCopyrightType, currentPageCount, pageCode,
                    reportAdBean, model);
        }

        chapterChanged = false;
        return drawAd(canvas, scale, authorEndPos, bookId, chapterId, chapterIndex, readChapterPositionPercent,
                isPageEnd, bookCopyrightType,
                pageCode, chapterPayState, payContentState, chapterRecomTypes, showChargeAd, reportAdBean);
    }

    private boolean shouldReportShow(boolean isPageEnd, int bookCopyrightType) {
        return isPageEnd && (bookCopyrightType == 0 || bookCopyrightType == 5 ||
                bookCopyrightType == 1 || bookCopyrightType == 2);
    }

    /**
     * Returns 0 when there is no slot, no room or no bitmap. Otherwise it returns 2 when the close
     * link is drawn and 4 when the charge text is drawn. computeAdSizes must run before the room
     * check because getBannerHeight depends on contentHeight.
     */
    public int drawAd(Canvas canvas, float scale, float authorEndPos, int bookId, int chapterId,
                      int chapterIndex, float readChapterPositionPercent, boolean isPageEnd,
                      int bookCopyrightType, String pageCode, int chapterPayState,
                      int payContentState, String chapterRecomTypes, boolean showChargeAd, ReportAdBean reportAdBean) {
        int chapterIsCharge = 0;
        adHolder = AdSlotManager.getInstance().getCurrentSlot();        // get current ad

        // Without an ad slot the next chapter falls back to banners and the countdowns are
        // reloaded.
        if (adHolder == null) {
            showAd = false;
            loadAdRate();
            return 0;
        }

        // This recreates adBounds and imageRect and zeroes the close rectangle, so hit tests
        // follow this draw.
        computeAdSizes();

        // Example: a 1080 px wide screen gives contentWidth 972 and contentHeight 622; with a 48
        // px padding at density 3 the block needs authorEndPos of at least 670.
        if (authorEndPos < getBannerHeight()) {
            return 0;
        }

        // The decrement comes after the room check, so a chapter with no room for the block does
        // not use up an ad turn; for example, "2:5" gives two ad chapters before banners return.
        if (chapterChanged) {
            adRateShow--;
            if (adRateShow == 0) {
                showAd = false;
                loadAdRate();
            }
        }

        // The block starts one padding below scale. With scale 1000, height 622 and padding 48, it
        // spans 1048..1670; the 486 px image sits 68 px above the bottom (1116..1602), which
        // centres it vertically.
        contentBottom = (int) (scale + getBannerHeight());
        contentTop = contentBottom - contentHeight;
        imageBottom = contentBottom - (contentHeight - imagePadding) / 2;
        imageTop = imageBottom - imagePadding;

        adBounds.set(contentLeft, contentTop, contentRight, contentBottom);
        imageRect.set(imageLeft, imageTop, imageRight, imageBottom);

        WFADRespBean.DataBean.AdsBean adBean = adHolder.getAdBean();
        int bgColor;
        int textColor;
        float colorLess = 50;
        int borderColor;

        if (ReaderConfig2.getInstance().isNightMode()) {
            bgColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_44);
            textColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.reader_font_night);
            // In night mode the border colour is the night text colour with 50 taken off each
            // channel.
            borderColor = Color.rgb(Color.red(textColor) - (int) colorLess,
                    Color.green(textColor) - (int) colorLess,
                    Color.blue(textColor) - (int) colorLess);
        } else {
            borderColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_99);
            // In day mode the background is transparent except for theme 1, which also gets its
            // own text colour.
            bgColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.transparent);
            int themeColor = ReaderConfig2.getInstance().getReaderBackground();
            switch (themeColor) {
                case 1:
                    bgColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.blue_f6);
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_1);
                    break;
                case 2:
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_2);
                    break;
                case 3:
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_3);
                    break;
                case 4:
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_4);
                    break;

                case 6:
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_6);
                    break;
                default:
                    textColor = WKRApplication.getInstance().getResources().getColor(R.color.reader_font_default);
                    break;
            }
        }

        // Stays -1 unless a default ad is drawn, and is sent as ideaid in the show report.
        int defId = -1; // 通投广告id

        // 背景
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(adBounds, paint);

        // 图片背景
        paint.setColor(0xFFF4F4F4);
        // A light grey fill behind the image shows through transparent parts of the bitmap.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(imageLeft, imageTop, imageRight, imageBottom, paint);

        String adTitle = "";
        // ad ingredient
        Bitmap bitmap;
        // A missing or invalid ad uses the default ad's title, or a fixed text when there is no
        // default ad; a valid ad uses its material title, or the empty string without material.
        if (adBean == null || adBean.getInvalid() != 0) { // 非广告 || 广告失效
            if (adHolder.getDefaultAd() == null) {
                adTitle = "翻开一本书，打开一个新的世界";
            } else {
                adTitle = adHolder.getDefaultAd().getTitle();
            }
        } else { // 广告
            if (adBean.getMaterial() != null) {
                adTitle = adBean.getMaterial().getTitle();
            }
        }

        // Chooses the bitmap and records what was shown in reportAdBean: the built-in default
        // bitmap, the default ad's cached image, or the slot's own bitmap.
        if (adBean == null || adBean.getInvalid() != 0) { // default
            if (adHolder.getDefaultAd() == null) {
                bitmap = AdBitmapCache.getInstance().getDefaultBitmap();
                if (reportAdBean != null) {
                    reportAdBean.AddAdReport("0", "", adTitle);
                }
            } else {
                bitmap = AdBitmapCache.getInstance().getBitmap(adHolder.getDefaultAd().getImg());
                defId = adHolder.getDefaultAd().getIdeaid();
                if (reportAdBean != null && null != adHolder.getDefaultAd().getImg_url()) {
                    reportAdBean.AddAdReport(adHolder.getDefaultAd().getImg_url(), adHolder.getDefaultAd().getImg_url(), adTitle);
                }
            }
        } else { // 广告
            bitmap = adHolder.getBitmap();
            if (reportAdBean != null && adBean.getAd_id() != null && adBean.getInsertIMG() != null) {
                reportAdBean.AddAdReport(adBean.getAd_id(), adBean.getInsertIMG(), adTitle);
            }
        }

        // Without a usable bitmap the method reports nothing drawn and skips the close area, the
        // tag and the show report.
        if (bitmap == null || bitmap.isRecycled()) { // 图片加载失败
            return 0;
        }

        // A null source rectangle scales the whole bitmap into imageRect, which is as wide as the
        // content and half as tall, so every ad image is shown at 2:1.
        canvas.drawBitmap(bitmap, null, imageRect, paint);

        // 图片上方背景
        paint.setColor(0xFFF4F4F4);
        paint.setStyle(Paint.Style.FILL);
        // Grey strip between the block top and the image, behind the title drawn next.
        canvas.drawRect(contentLeft, contentTop, contentRight, imageTop, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(textColor);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), titleTextSize));
        titleWidth = contentWidth;
        // The text is ellipsized with titlePaint, which has the same size as paint here, so the
        // measured width matches what is drawn. Using -ascent as the baseline offset puts the
        // glyph tops verticalPadding below the block top.
        CharSequence ellipsis = TextUtils.ellipsize(adTitle, titlePaint, titleWidth,
                TextUtils.TruncateAt.END);
        canvas.drawText(ellipsis.toString(), imageLeft, contentTop + verticalPadding + titleBaseline, paint);

        // 关闭广告
        String closeText;
        // A normal ad shows the configured close message in link colour, or nothing when none is
        // configured. A charge ad shows a fixed text in the border colour and returns 4 instead of
        // 2.
        if (!showChargeAd) {
            int closeColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.link_text_color);

            chapterIsCharge = 2;
            paint.setColor(closeColor);
            if (GlobalConfigManager.getInstance().getConfig() != null && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getClose_ad_msg())) {
                closeText = GlobalConfigManager.getInstance().getConfig().getClose_ad_msg();
            } else {
                closeText = "";
            }
        } else {
            chapterIsCharge = 4;
            paint.setColor(borderColor);
            closeText = "收费章节免费看";
        }

        // Texts longer than 12 characters keep only their first 11; a text of exactly 12
        // characters is kept whole.
        if (!TextUtils.isEmpty(closeText) && closeText.length() > 12) {
            closeText = closeText.substring(0, 11);
        }

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), closeAdTextSize));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStyle(Paint.Style.FILL);
        if (!TextUtils.isEmpty(closeText)) {
            canvas.drawText(closeText, contentRight, contentBottom - verticalPadding, paint);
        }

        if (!showChargeAd) {
            if (shouldReportShow(isPageEnd, bookCopyrightType)) {
                StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr25017", "wkr2501701",
                        bookId, null, System.currentTimeMillis(), -1, null);
            }
            // The close hit area covers the text width and runs from its baseline down to the
            // block bottom; the underline is drawn one descent above the bottom.
            float closeAdWidth = paint.measureText(closeText);
            closeAdLeft = contentRight - closeAdWidth;
            closeAdTop = contentBottom - verticalPadding;
            closeAdRight = contentRight;
            closeAdBottom = contentBottom;

            float lineLeft = closeAdLeft;
            float lineRight = closeAdRight;
            float lineY = closeAdBottom - paint.getFontMetrics().descent;

            paint.setStrokeWidth(strokeWidth);
            canvas.drawLine(lineLeft, lineY, lineRight, lineY, paint);
            // The hit area is widened to at least the last third of contentRight; with
            // contentRight 1026 the left edge becomes at most 684.
            closeAdLeft = Math.min(closeAdLeft, contentRight - contentRight / 3);
        } else {
            // For a charge ad the close area is zeroed, so isInsideRect matches only the point
            // (0,0).
            closeAdLeft = 0;
            closeAdTop = 0;
            closeAdRight = 0;
            closeAdBottom = 0;
        }

        // 广告  tag
        paint.setColor(borderColor);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), sourceTextSize));
        RectF textRect = new RectF();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);

        String adTagText;
        // Without a valid ad the tag depends on whether a default ad exists; with a valid ad it is
        // empty when there is no material, and otherwise it follows the personalized-ad switch.
        if (adBean == null || adBean.getInvalid() != 0) { // 非广告 || 广告失效
            if (adHolder.getDefaultAd() == null) {
                adTagText = "活动";
            } else {
                if (!AdPersonalizeUtil.isPersonalAdOn()) {
                    adTagText = "广告";
                } else {
                    adTagText = "个性化广告";
                }
            }
        } else { // 广告
            if (adBean.getMaterial() == null) {
                adTagText = "";
            } else {
                if (!AdPersonalizeUtil.isPersonalAdOn()) {
                    adTagText = "广告";
                } else {
                    adTagText = "个性化广告";
                }
            }
        }

        canvas.drawText(adTagText, contentLeft + smallPadding, contentBottom - verticalPadding, paint);
        float adTagLength = paint.measureText(adTagText);

        // The outline runs from one smallAscent plus smallPadding above the baseline to half a
        // descent plus smallPadding below it, and from contentLeft to the text end plus tagGap and
        // smallPadding.
        float textTop = contentBottom - verticalPadding - smallAscent;
        int bottom = (int) (contentBottom - verticalPadding + smallTextDescent + smallPadding);
        float right = (int) (tagGap + contentLeft + adTagLength + smallPadding);
        textRect.set(contentLeft, (int) (textTop - smallPadding), right, bottom);

        paint.setStyle(Paint.Style.STROKE);
        float round = DensityUtil.dpToPxFloat(4);
        canvas.drawRoundRect(textRect, round, round, paint);

        // 广告  信息
        String source = (adBean != null && adBean.getInvalid() == 0 && !TextUtils.isEmpty(adBean.getSource())) ? adBean.getSource() : "";

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(source, right + smallPadding, contentBottom - verticalPadding, paint);

        if (chapterChanged && shouldReportShow(isPageEnd, bookCopyrightType)) {
            reportAdShow(adBean, bookId, chapterId, chapterPayState, payContentState, chapterRecomTypes, pageCode, defId);
        }

        return chapterIsCharge;
    }


    /**
     * Returns 1 when a banner was drawn and 0 otherwise. Styled banners go through the shared
     * view; style 0 is painted by hand below.
     */
    public int drawBookBanner(Canvas canvas, float scale, float authorEndPos, int bookId, int chapterId,
                              int chapterIndex, int isVip, float readChapterPositionPercent, boolean isPageEnd,
                              int bookCopyrightType, int currentPageCount, String pageCode, ReportAdBean reportAdBean, ThemeClassifyResourceModel model) {

        // May start an asynchronous banner request and return null for this draw.
        ChapterBannerBookModel bannerBookModel = obtainBanner(bookId, chapterId, chapterIndex, readChapterPositionPercent, isPageEnd);

        // With no banner on a page counted as 1, the next chapter switches to an ad and the
        // countdowns are reloaded.
        if (bannerBookModel == null) {
            if (currentPageCount == 1) {
                showAd = true;
                loadAdRate();
            }
            return 0;
        }

        // With "1:3", three chapter changes take adRateTotal from 3 to 0 and set showAd; drawAd
        // then uses one ad turn. The "<= 0" test also covers alwaysAd, where the total starts at
        // 0.
        if (chapterChanged) {
            adRateTotal--;
            if (adRateTotal <= 0) {
                showAd = true;
                loadAdRate();
            }
        }

        if (!bannerBookModel.isHasShowed()) {
            bannerBookModel.setHasShowed(true);
        }

        // The image entry is found through the chapter's model resource id; an entry with no files
        // draws nothing.
        BannerImageEntry bannerImageEntry = getCachedEntry(chapterId);

        //如果无图片 则返回
        if (bannerImageEntry != null && bannerImageEntry.imageUrls != null) {
            if (bannerImageEntry.imageUrls.isEmpty()) {
                return 0;
            }
        }

        // The second argument selects the colour scheme variant for styled banners.
        ReaderThemeHelper.TextColorScheme colorScheme = ReaderThemeHelper.createTextColorScheme(model, getStyleType(bannerBookModel) != 0);
        int mainColor = colorScheme.getMainColor();
        int bgColor = colorScheme.getControlColor();
        int shadeColor = colorScheme.getShadeColor();
        int minorColor = colorScheme.getMinorColor();
        int borderColor = colorScheme.getBorderColor();
        int categoryColor = colorScheme.getCategoryColor();
        int titleColor = colorScheme.getTitleColor();
        int progressColor = colorScheme.getProgressColor();
        int btnColor = colorScheme.getDividerColor();

        //非0样式 使用layout布局绘制 【只用一个实例即可】
        if (getStyleType(bannerBookModel) != 0) {
            // A single view instance is reused and replaced only when the style number changes.
            if (recommendView == null || !isStyleViewMatch(getStyleType(bannerBookModel))) {
                // Unknown values have no case here; with no view yet, nothing is drawn for them.
                switch (getStyleType(bannerBookModel)) {
                    case 6:
                        recommendView = new ChapterEndRecommendLayoutStyle6(WKRApplication.getInstance());
                        break;
                    case 1:
                        recommendView = new ChapterEndRecommendLayoutStyle1(WKRApplication.getInstance());
                        break;
                    case 2:
                        recommendView = new ChapterEndRecommendLayoutStyle2(WKRApplication.getInstance());
                        break;
                    case 3:
                        recommendView = new ChapterEndRecommendLayoutStyle3(WKRApplication.getInstance());
                        break;
                    case 4:
                        recommendView = new ChapterEndRecommendLayoutStyle4(WKRApplication.getInstance());
                        break;
                    case 5:
                        recommendView = new ChapterEndRecommendLayoutStyle5(WKRApplication.getInstance());
                        break;
                    case 7:
                        recommendView = new ChapterEndRecommendLayoutStyle7(WKRApplication.getInstance());
                        break;
                    case 8:
                        recommendView = new ChapterEndRecommendLayoutStyle8(WKRApplication.getInstance());
                        break;
                    case 9:
                        recommendView = new ChapterEndRecommendLayoutStyle9(WKRApplication.getInstance());
                        break;
                    case 10:
                        recommendView = new ChapterEndRecommendLayoutStyle10(WKRApplication.getInstance());
                        break;
                    case 11:
                        recommendView = new ChapterEndRecommendLayoutStyle11(WKRApplication.getInstance());
                        break;
                    default:
                        break;
                }
            }

            if (recommendView == null) {
                return 0;
            }

            // Data and colours are set before measuring, because they can change the view's
            // measured height.
            recommendView.setData(bannerBookModel);
            recommendView.setTextTitleColor(mainColor);
            recommendView.setBtnColor(btnColor);
            recommendView.setTagColor(progressColor);
            recommendView.setBgColor(bgColor);
            recommendView.setInfoColor(minorColor);
            recommendView.setContentColor(shadeColor);
            recommendView.setLineColor(borderColor);

            // Cached paths go to the view and to reportAdBean, where the URLs are joined by
            // newlines. Without an entry, a background download starts, and the refresh event it
            // posts triggers another draw with the images.
            if (bannerImageEntry != null) {
                recommendView.setImageBitmap(bannerImageEntry.imageUrls);
                if (reportAdBean != null) {
                    List<String> imageUrls = collectImageUrls(bannerBookModel);
                    StringBuilder sb = new StringBuilder();
                    if (imageUrls != null && !imageUrls.isEmpty()) {
                        for (String url : imageUrls) {
                            sb.append(url).append("\n");
                        }
                    }
                    reportAdBean.AddBookReport(bannerBookModel.getId() + "", sb.toString(), bannerBookModel.getDescription() != null ? bannerBookModel.getDescription() : "");
                }
            } else {
                preloadBanner(bannerBookModel);
            }

            //前面设置了数据，重新测量布局
            recommendView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            recommendView.layout(0, 0, recommendView.getMeasuredWidth(), recommendView.getMeasuredHeight());


            // Runs after measuring so that contentWidth and contentHeight come from the view; for
            // example, a 500 px view with a 48 px padding needs authorEndPos of at least 548.
            computeBookSizes(bannerBookModel);
            if (authorEndPos < getBannerHeight()) {
                return 0;
            }

            contentBottom = (int) (scale + getBannerHeight());
            contentTop = contentBottom - contentHeight;
            imageBottom = contentBottom - (contentHeight - imagePadding) / 2;
            imageTop = imageBottom - imagePadding;
            adBounds.set(contentLeft, contentTop, contentRight, contentBottom);
            imageRect.set(imageLeft, imageTop, imageRight, imageBottom);


            canvas.save();
            // Only a vertical shift is applied; the view keeps x 0 across the screen width, and
            // the button hit tests shift their rectangles by the same adBounds.top.
            canvas.translate(0, adBounds.top);
            recommendView.draw(canvas);
            canvas.restore();

            if (chapterChanged && shouldReportShow(isPageEnd, bookCopyrightType)) {
                reportBannerShow(bannerBookModel, bookId, this.chapterId, isVip, pageCode);
            }
            return 1;
        }

        //样式0 旧样式方式

        computeBookSizes(bannerBookModel);

        // now in recommend position
        if (authorEndPos < getBannerHeight()) {
            return 0;
        }

        contentBottom = (int) (scale + getBannerHeight());
        contentTop = contentBottom - contentHeight;
        imageBottom = contentBottom - (contentHeight - imagePadding) / 2;
        imageTop = imageBottom - imagePadding;
        adBounds.set(contentLeft, contentTop, contentRight, contentBottom);
        imageRect.set(imageLeft, imageTop, imageRight, imageBottom);

        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(adBounds, paint);

        paint.setColor(Color.WHITE);
        Bitmap bitmap;
        // The empty-list check above means an entry here has at least one path, so index 0 exists;
        // without an entry the built-in default bitmap is used.
        if (bannerImageEntry != null) {
            bitmap = AdBitmapCache.getInstance().getBitmap(bannerImageEntry.imageUrls.get(0));
        } else {
            bitmap = AdBitmapUtil.getDefaultBitmap();
        }

        // A missing bitmap starts a background download and leaves the cover area showing only the
        // background colour until the redraw.
        if (bitmap == null || bitmap.isRecycled()) {
            preloadBanner(bannerBookModel);
        } else {
            canvas.drawBitmap(bitmap, null, imageRect, paint);
            if (null != reportAdBean) {
                reportAdBean.AddBookReport(bannerBookModel.getId() + "",
                        bannerBookModel.getCover() == null ? "" : bannerBookModel.getCover(),
                        bannerBookModel.getDescription() == null ? "" : bannerBookModel.getDescription());
            }
        }

        // The charge logo wins over the VIP tag. Its sizes are read from resources once, and it
        // sits at the cover's top-right corner, inset by the margin.
        if (BookMarkUtils.isChargeMark(bannerBookModel.getMark())) {
            if (chargeLogoWidth == 0) {
                chargeLogoWidth = (int) WKRApplication.getInstance().getResources().getDimension(R.dimen.charge_logo_width_large);
                chargeLogoHeight = (int) WKRApplication.getInstance().getResources().getDimension(R.dimen.charge_logo_height_large);
                chargeLogoMargin = (int) WKRApplication.getInstance().getResources().getDimension(R.dimen.charge_logo_height_large_margin);
            }
            if (chargeLogoRect == null) {
                chargeLogoRect = new Rect();
            }

            chargeLogoRect.left = imageRect.right - chargeLogoWidth - chargeLogoMargin;
            chargeLogoRect.top = imageRect.top;
            chargeLogoRect.right = imageRect.right - chargeLogoMargin;
            chargeLogoRect.bottom = imageRect.top + chargeLogoHeight;
            if (chargeLogoBitmap == null || chargeLogoBitmap.isRecycled()) {
                chargeLogoBitmap = AdBitmapUtil.getChargeLogoBitmap();
            }

            canvas.drawBitmap(chargeLogoBitmap, null, chargeLogoRect, paint);
        } else if (UserManager.getUserAccount().isVipOpen() &&
                (BookMarkUtils.isSpecialMark(bannerBookModel.getMark()) || BookMarkUtils.isVipLimitMark(bannerBookModel.getMark()))) {
            String vipMarkText = "";
            String tempText = "";
            if (UserManager.getUserAccount().isVipOpen() &&
                    BookMarkUtils.isSpecialMark(bannerBookModel.getMark())) {
                try {
                    // Any exception while reading the nested config is logged, and the string
                    // resource is used as the fallback text.
                    tempText = GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_mark_long();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(tempText)) {
                    tempText = WKRApplication.getInstance().getString(R.string.vip_mark_long);
                }
                vipMarkText = tempText;
            } else if (UserManager.getUserAccount().isVipOpen() &&
                    BookMarkUtils.isVipLimitMark(bannerBookModel.getMark())) {
                try {
                    tempText = GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_mark_limit_long();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(tempText)) {
                    tempText = WKRApplication.getInstance().getString(R.string.vip_mark_limit_long);
                }
                vipMarkText = tempText;
            }

            paint.setColor(WKRApplication.getInstance().getResources().getColor(R.color.white_main));
            paint.setTextSize(DensityUtil.dp2px(WKRApplication.getInstance(), 9));
            int vipTagTextWidth = (int) paint.measureText(vipMarkText);
            Paint.FontMetrics vipTagTextFontMetrics = paint.getFontMetrics();
            // The descent is subtracted from -ascent to get the text height used for centring; for
            // example, ascent -21 and descent 6 give 15, and a tag 42 px high puts the baseline 28
            // px below its top.
            int vipTagTextAscent = (int) (-vipTagTextFontMetrics.descent - vipTagTextFontMetrics.ascent);

            // The tag is 10dp wider than the text, leaving 5dp on each side, and is right-aligned
            // to the cover.
            int vipTagWidth = vipTagTextWidth + DensityUtil.dp2px(WKRApplication.getInstance(), 10);
            int vipTagHeight = (int) WKRApplication.getInstance().getResources().getDimension(R.dimen.tag_vip_height);

            if (vipTagRect == null) {
                vipTagRect = new Rect();
            }

            vipTagRect.set(imageRect.right - vipTagWidth, imageRect.top, imageRect.right, imageRect.top + vipTagHeight);
            if (vipTagRectF == null) {
                vipTagRectF = new RectF();
            }
            vipTagRectF.set(vipTagRect.left, vipTagRect.top, vipTagRect.right, vipTagRect.bottom);
            vipTagPath.reset();

            if (vipTagCornerRadii == null) {
                int radius = DensityUtil.dp2px(4);
                // The radii are x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, so the top corners stay square and the bottom corners are
                // rounded by 4dp.
                vipTagCornerRadii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
            }
            vipTagPath.addRoundRect(vipTagRectF, vipTagCornerRadii, Path.Direction.CW);
            vipTagPath.close();

            Shader vipTagShader = new LinearGradient(vipTagRect.left, 0, vipTagRect.right, 0,
                    WKRApplication.getInstance().getResources().getColor(R.color.vip_tag_start_color),
                    WKRApplication.getInstance().getResources().getColor(R.color.vip_tag_end_color),
                    Shader.TileMode.CLAMP);

            paint.setShader(vipTagShader);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(vipTagPath, paint);

            // The shader is cleared so that later draws with this paint use plain colours.
            paint.setShader(null);

            int vipTagTextXBase = vipTagRect.left + (vipTagWidth - vipTagTextWidth) / 2;
            int vipTagTextYBase = vipTagRect.top + vipTagTextAscent + (vipTagHeight - vipTagTextAscent) / 2;
            paint.setColor(WKRApplication.getInstance().getResources().getColor(R.color.white_main));
            canvas.drawText(vipMarkText, vipTagTextXBase, vipTagTextYBase, paint);
        }

        paint.setColor(shadeColor);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), bodyTextSize));

        int startBodyX = imageRect.right + horizontalPadding;
        // The description is wrapped at 72% of the content width; for example, 972 px gives 699
        // px.
        int bodyWidth = (int) (contentWidth * 0.72);

        String trimedText = "";
        if (bannerBookModel.getDescription() != null) {
            trimedText = bannerBookModel.getDescription().trim();
        }

        CharSequence ellipsis;
        // breakText returns how many characters fit on one line at the body text size; an empty
        // description returns 0 and draws nothing.
        int advance = paint.breakText(trimedText, true, bodyWidth, null);
        if (advance > 0) {

            int singleBodyWidth = bodyWidth;
            // Text that fits on one line is drawn with its baseline at the vertical middle of the
            // cover.
            if (advance >= trimedText.length()) {
                ellipsis = trimedText;
                canvas.drawText(ellipsis.toString(), imageRect.right + horizontalPadding, (imageRect.top + imageRect.bottom) / 2, paint);
            } else {

                float startBodyY = imageRect.top + verticalPadding;
                // The line count is an estimate from the first line's fit; for example, 100
                // characters with 30 fitting gives 4 lines: three full lines and a fourth
                // ellipsized one. An estimate above 4 draws four full lines and an ellipsized
                // fifth.
                int line = trimedText.length() / advance + 1;
                int minLength = 0;
                int length = advance;

                for (int i = 0; i < line; i++) {
                    if (line > 4) {
                        if (i == 4) {
                            if (minLength >= trimedText.length()) {
                                break;
                            }

                            ellipsis = TextUtils.ellipsize(trimedText.substring(minLength, trimedText.length()),
                                    bodyPaint, singleBodyWidth, TextUtils.TruncateAt.END);
                            // Ellipsizing uses bodyPaint, whose size matches the body size set on
                            // paint, so the cut remainder fits bodyWidth.
                            canvas.drawText(ellipsis.toString(), startBodyX, startBodyY, paint);
                            break;
                        } else {

                            ellipsis = trimedText.substring(minLength, length);
                            canvas.drawText(ellipsis.toString(), startBodyX, startBodyY, paint);

                            //绘下一行
                            minLength = length;
                            if (length >= trimedText.length()) {
                                break;
                            } else {
                                // Each later line is measured again from where the previous one
                                // ended, so the number of characters per line can differ.
                                int append = paint.breakText(trimedText.substring(length, trimedText.length()), true, bodyWidth, null);
                                length = length + append;
                                // Lines step down by the body ascent plus 6dp of spacing.
                                startBodyY = startBodyY + lineAscent + lineSpacing;
                                continue;
                            }
                        }
                    } else {
                        if (i == line - 1) {

                            if (minLength >= trimedText.length()) {
                                break;
                            }

                            ellipsis = TextUtils.ellipsize(trimedText.substring(minLength, trimedText.length()),
                                    bodyPaint, singleBodyWidth, TextUtils.TruncateAt.END);
                            canvas.drawText(ellipsis.toString(), startBodyX, startBodyY, paint);
                            break;
                        } else {

                            ellipsis = trimedText.substring(minLength, length);
                            canvas.drawText(ellipsis.toString(), startBodyX, startBodyY, paint);

                            //绘下一行
                            minLength = length;
                            if (length >= trimedText.length()) {
                                break;
                            } else {
                                int append = paint.breakText(trimedText.substring(length, trimedText.length()), true, bodyWidth, null);
                                length = length + append;
                                startBodyY = startBodyY + lineAscent + lineSpacing;
                                continue;
                            }
                        }
                    }
                }
            }
        }

        String nameText = "";
        if (bannerBookModel.getName() != null) {
            nameText = bannerBookModel.getName().trim();
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(mainColor);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), titleTextSize));
        // The title width is contentRight minus four horizontal paddings and the icon width; the
        // title starts at the cover's left edge, above the cover.
        titleWidth = contentRight - horizontalPadding - horizontalPadding - horizontalPadding - horizontalPadding - tagIconWidth;
        ellipsis =
                TextUtils.ellipsize(nameText, titlePaint, titleWidth, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsis.toString(), imageLeft, contentTop + verticalPadding + titleBaseline, paint);

        paint.setColor(progressColor);
        int tagRight = contentRight - horizontalPadding;
        int tagLeft = tagRight - tagIconWidth;
        int tagTop = contentTop + verticalPadding;
        int tagBottom = tagTop + tagIconHeight;
        Rect tagRect = new Rect();
        tagRect.set(tagLeft, tagTop, tagRight, tagBottom);
        // The icon is decoded on every draw. computeBookSizes makes its height equal to the title
        // ascent plus half its descent, and its width three times that.
        Bitmap tagBitmap = BitmapUtil.decodeResource(WKRApplication.getInstance().getResources(), R.drawable.ic_jptj, tagIconWidth, tagIconHeight);

        canvas.drawBitmap(tagBitmap, null, tagRect, paint);

        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), categoryTextSize));

        String adAuthorText = "";
        if (bannerBookModel.getAuthor_name() != null) {
            adAuthorText = bannerBookModel.getAuthor_name().trim();
        }

        String tagText1;
        String tagText2;
        // With no category, only the author line is drawn, across the full text width, and the
        // method returns. With one category, it becomes tagText2; with two, both are used.
        if (TextUtils.isEmpty(bannerBookModel.getCate1_name())) {
            if (TextUtils.isEmpty(bannerBookModel.getCate2_name())) {
                int adAuthorTextWidth = contentRight - imageRight - horizontalPadding
                        - horizontalPadding;
                ellipsis = TextUtils.ellipsize(adAuthorText
                                + " 著", authorPaint, adAuthorTextWidth, TextUtils.TruncateAt.END);
                paint.setColor(shadeColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
                canvas.drawText(ellipsis.toString(), imageLeft, contentBottom - verticalPadding - authorBaseline, paint);

                if (chapterChanged && shouldReportShow(isPageEnd, bookCopyrightType)) {
                    reportBannerShow(bannerBookModel, bookId, this.chapterId, isVip, pageCode);
                }

                return 1;
            } else {
                tagText1 = "";
                tagText2 = bannerBookModel.getCate2_name();
            }
        } else {
            if (TextUtils.isEmpty(bannerBookModel.getCate2_name())) {
                tagText1 = "";
                tagText2 = bannerBookModel.getCate1_name();
            } else {
                tagText1 = bannerBookModel.getCate1_name();
                tagText2 = bannerBookModel.getCate2_name();
            }
        }

        // A duplicate second category is dropped, so only one outline is drawn.
        if (tagText2.equals(tagText1)) {
            tagText1 = "";
        }

        RectF textRect = new RectF();

        float radius = DensityUtil.dpToPxFloat(4);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), sourceTextSize));
        float textWidth2 = paint.measureText(tagText2);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(categoryColor);
        // tagText2 is right-aligned at the block edge inside its outline. leftBase then tracks the
        // left edge of the leftmost outline, and tagText1 goes tagGap to its left.
        canvas.drawText(tagText2, contentRight - horizontalPadding - smallPadding, contentBottom - verticalPadding, paint);
        int leftBase = (int) (contentRight - horizontalPadding - smallPadding * 2 - textWidth2);
        int topBase = (int) (contentBottom - verticalPadding - smallAscent - smallPadding);
        int bottom = (int) (contentBottom - verticalPadding + smallTextDescent + smallPadding);
        textRect.set(leftBase, topBase, contentRight - horizontalPadding, bottom);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(textRect, radius, radius, paint);
        if (!TextUtils.isEmpty(tagText1)) {

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setStyle(Paint.Style.FILL);
            float textWidth1 = paint.measureText(tagText1);
            canvas.drawText(tagText1, leftBase - tagGap - smallPadding, contentBottom - verticalPadding, paint);
            int right = leftBase - tagGap;
            leftBase = (int) (leftBase - tagGap - textWidth1 - smallPadding * 2);
            textRect.set(leftBase, topBase, right, bottom);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(textRect, radius, radius, paint);
        }

        // 作者一栏宽度按分类标签左侧位置调整
        if (!TextUtils.isEmpty(tagText1)) {
            // The author text is ellipsized to end before the category outlines: leftBase minus
            // imageRight, one horizontal padding and tagGap.
            final int adAuthorTextWidth = leftBase - imageRight - horizontalPadding - tagGap;
            ellipsis = TextUtils.ellipsize(adAuthorText
                            + " 著", authorPaint, adAuthorTextWidth, TextUtils.TruncateAt.END);
            paint.setColor(shadeColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
            canvas.drawText(ellipsis.toString(), imageLeft, contentBottom - verticalPadding - authorBaseline, paint);
        } else {
            final int adAuthorTextWidth = leftBase - imageRight - horizontalPadding - tagGap;
            ellipsis = TextUtils.ellipsize(adAuthorText
                            + " 著", authorPaint, adAuthorTextWidth, TextUtils.TruncateAt.END);
            paint.setColor(shadeColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
            paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
            canvas.drawText(ellipsis.toString(), imageLeft, contentBottom - verticalPadding - authorBaseline, paint);
        }

        if (chapterChanged && shouldReportShow(isPageEnd, bookCopyrightType)) {
            reportBannerShow(bannerBookModel, bookId, this.chapterId, isVip, pageCode);
        }

        return 1;
    }

    /**
     * The ad and the default ad both come from the slot fetched by the last drawAd, and are null
     * before any ad draw.
     */
    public WFADRespBean.DataBean.AdsBean getAdBean() {
        if (adHolder != null) {
            return adHolder.getAdBean();
        }

        return null;
    }

    public ConfigRespBean.DataBean.DefaultAdBean getDefaultAd() {
        if (adHolder != null) {
            return adHolder.getDefaultAd();
        }

        return null;
    }

    /***
     * 获取显示的View类型
     * @return 0:书籍推荐，1:广告
     */
    public int getType() {
        return viewType;
    }

    public ChapterBannerBookModel getBanner(int chapterId) {
        if (chapterBanners.containsKey(chapterId)) {
            return chapterBanners.get(chapterId);
        }

        return null;
    }

    /**
     * Valid only after a compute method has set contentHeight; before that it is just the padding.
     */
    public int getBannerHeight() {
        return contentHeight + getBannerPadding();
    }

    /**
     * Fallback height of 200dp, used when no block has been sized yet.
     */
    public int getDefaultHeight() {
        return DensityUtil.dp2px(200);
    }

    /**
     * 获取章末推荐位的高度（包括广告和书籍）
     */
    public int getRecommendHeight(int bookId, int chapterId, int otherPageHashCode, boolean isLoadedChapterEnd) {
        boolean enableAd = alwaysAd && neverAd;
        if (enableAd) {
            return 0;
        }

        if (!ChapterRecommendCache.getInstance().shouldShowOldRecommend(bookId, chapterId, otherPageHashCode, isLoadedChapterEnd)) {
            return 0;
        }

        if (viewType == 0) {
            if (chapterBanners.containsKey(otherPageHashCode) ||
                    bookBanners.containsKey(String.valueOf(bookId))) {
                if (recommendView != null) {
                    return recommendView.getMeasuredHeight() + getBannerPadding();
                } else {
                    if (contentHeight != 0) {
                        return contentHeight + getBannerPadding();
                    } else {
                        return getDefaultHeight();
                    }
                }
            }
        } else if (viewType == 1) {
            int width = WKRApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            int imageRight = (int) (width * 0.9);
            int imageHeight = (int) (imageRight * 0.5);
            return imageHeight + getBannerPadding();
        }

        return 0;
    }

    /**
     * A null model counts as style 0, the hand-drawn layout.
     */
    public int getStyleType(ChapterBannerBookModel bookBannerBookModel) {
        if (bookBannerBookModel == null) {
            return 0;
        }
        return bookBannerBookModel.getStyle_type();
    }

    /**
     * A linear scan under the manager's lock; a null id never matches, because entry ids are never
     * null.
     */
    public synchronized boolean isCached(String resId) {
        for (BannerImageEntry entry : cachedEntries) {
            if (entry.resId.equals(resId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the chapter's model first and then the entry with the same resource id; either missing
     * gives null.
     */
    public synchronized BannerImageEntry getCachedEntry(int chapterId) {
        ChapterBannerBookModel model = chapterBanners.get(chapterId);
        if (model == null) {
            return null;
        }

        for (BannerImageEntry entry : cachedEntries) {
            if (entry.resId.equals(model.getRes_id())) {
                return entry;
            }
        }

        return null;
    }

    public void requestBanner(int bookId, int chapterId, float readChapterPositionPercent, Object object, int hashCode) {
        BookBannerPresenter.getInstance().loadBanner(bookId, chapterId, readChapterPositionPercent, object);
    }

    /**
     * At 1080 px wide: contentWidth 972, contentLeft 54 (1080/20, leaving 54 px on each side),
     * contentHeight 622, image 972 by 486. contentBottom is set from the screen height here and
     * then overwritten by drawAd.
     */
    public void computeAdSizes() {
        contentWidth = (int) (screenWidth * 0.9);
        contentHeight = (int) (contentWidth * 0.64);

        contentLeft = screenWidth / 20;
        contentRight = contentLeft + contentWidth;
        contentBottom = screenHeight - DensityUtil.dp2px(WKRApplication.getInstance(), 35);
        contentTop = contentBottom - contentHeight;

        verticalPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 5);
        horizontalPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 9);
        tagGap = DensityUtil.dp2px(WKRApplication.getInstance(), 4);

        strokeWidth = DensityUtil.dpToPxFloat(0.5f);

        imageWidth = contentWidth;
        imagePadding = (int) (imageWidth * 0.5);

        imageLeft = contentLeft;
        imageRight = imageLeft + imageWidth;
        imageBottom = contentBottom - (contentHeight - imagePadding) / 2;
        imageTop = imageBottom - imagePadding;

        smallPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 2);

        // New rectangles are created on each call, so the views hold no references to the old
        // ones.
        adBounds = new Rect(contentLeft, contentTop, contentRight, contentBottom);
        imageRect = new Rect(imageLeft, imageTop, imageRight, imageBottom);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), titleTextSize));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline offsets are cached from the font metrics; the paint is left at the source text
        // size.
        titleBaseline = -fontMetrics.ascent;
        titleHalfDescent = fontMetrics.descent / 2f;

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
        fontMetrics = paint.getFontMetrics();
        authorBaseline = fontMetrics.descent / 2f;

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), sourceTextSize));
        fontMetrics = paint.getFontMetrics();
        smallAscent = -fontMetrics.ascent;
        smallTextDescent = fontMetrics.descent / 2f;

        closeAdLeft = 0;
        closeAdTop = 0;
        closeAdRight = 0;
        closeAdBottom = 0;
    }

    /**
     * Parses "show:total" from the config; "1:3", for example, gives one ad chapter per three
     * banner chapters. An empty value, a value without a colon, a number error, or "5:" (whose
     * split yields one part) all fall back to 0 and 1, which sets neverAd.
     */
    public void loadAdRate() {
        String adRate = GlobalConfigManager.getInstance().getConfig().getChapter_end_ad_rate();
        if (TextUtils.isEmpty(adRate)) {
            adRateShow = 0;
            adRateTotal = 1;
        } else {
            try {
                LogUtil.d("TagForChapterRecommend", adRate);
                if (adRate.contains(":")) {
                    String[] ar = adRate.split(":");
                    adRateShow = Integer.parseInt(ar[0]);
                    adRateTotal = Integer.parseInt(ar[1]);
                } else {
                    adRateShow = 0;
                    adRateTotal = 1;
                }
            } catch (IndexOutOfBoundsException | NumberFormatException iobe) {
                adRateShow = 0;
                adRateTotal = 1;
            }
        }

        // "0:0" sets both flags, which drawChapterEnd and getRecommendHeight treat as showing
        // nothing.
        alwaysAd = adRateTotal == 0;
        neverAd = adRateShow == 0;
    }

    /**
     * Styled banners take their size from the measured view, or from 93.3% of the screen width at
     * a 0.428 ratio when there is no view yet. Style 0 at 1080 px gives 972 by 486, with a cover
     * 255 px high and 191 px wide at x 81, centred with 115 px margins.
     */
    public void computeBookSizes(ChapterBannerBookModel bookModel) {
        if (getStyleType(bookModel) != 0) {
            if (recommendView != null) {
                contentWidth = recommendView.getMeasuredWidth();
                contentHeight = recommendView.getMeasuredHeight();
                contentLeft = DensityUtil.dp2px(12);
            } else {
                contentWidth = (int) (screenWidth * 0.933);
                contentHeight = (int) (contentWidth * 0.428);
                contentLeft = DensityUtil.dp2px(12);
            }
        } else {
            contentWidth = (int) (screenWidth * 0.9);
            contentHeight = (int) (contentWidth * 0.5);
            contentLeft = screenWidth / 20;
        }
        contentRight = contentLeft + contentWidth;
        contentBottom = screenHeight - DensityUtil.dp2px(WKRApplication.getInstance(), 35);
        contentTop = contentBottom - contentHeight;

        verticalPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 11);
        horizontalPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 9);
        tagGap = DensityUtil.dp2px(WKRApplication.getInstance(), 4);

        imagePadding = (int) (contentHeight * 0.525);
        imageWidth = (int) (imagePadding * 0.75);
        imageLeft = contentLeft + horizontalPadding;
        imageRight = imageLeft + imageWidth;
        imageBottom = contentBottom - (contentHeight - imagePadding) / 2;
        imageTop = imageBottom - imagePadding;

        smallPadding = DensityUtil.dp2px(WKRApplication.getInstance(), 2);

        adBounds = new Rect(contentLeft, contentTop, contentRight, contentBottom);
        imageRect = new Rect(imageLeft, imageTop, imageRight, imageBottom);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), titleTextSize));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        titleBaseline = -fontMetrics.ascent;
        titleHalfDescent = fontMetrics.descent / 2f;

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), authorTextSize));
        fontMetrics = paint.getFontMetrics();
        authorBaseline = fontMetrics.descent / 2f;

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), bodyTextSize));
        fontMetrics = paint.getFontMetrics();
        lineAscent = -fontMetrics.ascent;
        lineSpacing = DensityUtil.dp2px(WKRApplication.getInstance(), 6);

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), sourceTextSize));
        fontMetrics = paint.getFontMetrics();
        smallAscent = -fontMetrics.ascent;
        smallTextDescent = fontMetrics.descent / 2f;

        // The tag icon is sized from the title metrics, so it scales with the title text.
        tagIconHeight = (int) (titleBaseline + titleHalfDescent);
        tagIconWidth = tagIconHeight * 3;

        paint.setTextSize(DensityUtil.sp2px(WKRApplication.getInstance(), categoryTextSize));

        closeAdLeft = 0;
        closeAdTop = 0;
        closeAdRight = 0;
        closeAdBottom = 0;
    }


    /**
     * Handles only the Style11 refresh button. The rectangle is shifted by adBounds.top, and the
     * report uses the chapterId field rather than a parameter.
     */
    public boolean onRefreshClick(int touchX, int touchY, int bookId, int chapterIndex, int chaptersSize) {
        if (!isInsideAdArea(touchX, touchY))   //广告区域
            return false;

        if (recommendView instanceof ChapterEndRecommendLayoutStyle11) {
            Rect refreshRect = ((ChapterEndRecommendLayoutStyle11) recommendView).getRefreshBtnLocation();
            if (refreshRect == null) {
                return false;
            }
            refreshRect.top += adBounds.top;
            refreshRect.bottom += adBounds.top;

            if (refreshRect.contains(touchX, touchY)) {
                float readChapterPositionPercent = 0.0f;
                try {
                    // 计算当前进度
                    String tempStr = percentFormat.format(chapterIndex * 1.0f / chaptersSize * 100f);
                    String faker = tempStr.replace(",", ".");
                    readChapterPositionPercent = Float.valueOf(faker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When chaptersSize is 0 the division gives infinity or NaN; either the parse
                // exception or this check leaves the progress at 0.
                if (Float.isNaN(readChapterPositionPercent)) {
                    readChapterPositionPercent = 0.0f;
                }
                BookBannerPresenter.getInstance().reportRefresh(bookId, chapterId, readChapterPositionPercent, null, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in the chapter map first. On a page end it adopts a book-level banner, stamping it
     * with this chapter, progress and book, or starts an asynchronous request. Otherwise it polls
     * ChapterRecommendCache, marks the result with ban 1, starts its image download and stores it.
     */
    private ChapterBannerBookModel obtainBanner(int bookId, int chapterId, int chapterIndex, float readChapterPositionPercent, boolean isPageEnd) {
        LogUtil.i("onChapterPageChanged", "getShowBanner: " + bookId + "，" + chapterId);
        ChapterBannerBookModel bannerBookModel = null;

        if (chapterBanners.containsKey(chapterId)) {
            //章节级别 已有推荐
            bannerBookModel = chapterBanners.get(chapterId);
        } else {
            if (isPageEnd) {
                //书籍级别 已有推荐
                if (bookBanners.containsKey(String.valueOf(bookId))) {
                    //重新应用当前章节信息
                    bannerBookModel = bookBanners.get(String.valueOf(bookId));
                    // The book-level banner is moved rather than copied, so only the first
                    // chapter-end page that needs it receives it.
                    bookBanners.remove(String.valueOf(bookId));
                    bannerBookModel.setShowChapterId(chapterId);
                    bannerBookModel.setShowProgress(readChapterPositionPercent);
                    bannerBookModel.setShowBookId(bookId);
                    chapterBanners.put(chapterId, bannerBookModel);
                } else {
                    BookBannerPresenter.getInstance().loadBanner(bookId, chapterId, readChapterPositionPercent, null);
                }
            } else {
                // Pages that are not the page end never trigger a request and never take a banner
                // from the cache.
                return null;
            }
        }

        if (bannerBookModel == null) {
            bannerBookModel = ChapterRecommendCache.getInstance().pollBanner(bookId, chapterIndex);
            if (bannerBookModel != null) {
                bannerBookModel.setBan(1);
                preloadBanner(bannerBookModel);
                chapterBanners.put(chapterId, bannerBookModel);
                return bannerBookModel;
            }
        }

        return bannerBookModel;
    }

    /**
     * Checks only for the key, so a key mapped to null still counts.
     */
    public boolean hasBannerForChapter(int chapterId) {
        return chapterBanners.containsKey(chapterId);
    }


    /**
     * Checks the add-to-shelf button of a Style6 or Style11 view, shifting its view-local
     * rectangle down by adBounds.top like the other button checks.
     */
    public boolean isAddShelfClicked(int touchX, int touchY) {
        if (!isInsideAdArea(touchX, touchY))   //广告区域
            return false;

        if (recommendView instanceof ChapterEndRecommendLayoutStyle6) {
            Rect buttonRect = ((ChapterEndRecommendLayoutStyle6) recommendView).getAddShelfBtnLocation();
            if (buttonRect == null) {
                return false;
            }
            buttonRect.top += adBounds.top;
            buttonRect.bottom += adBounds.top;

            if (buttonRect.contains(touchX, touchY)) {
                return true;
            }
        }

        if (recommendView instanceof ChapterEndRecommendLayoutStyle11) {
            Rect refreshRect = ((ChapterEndRecommendLayoutStyle11) recommendView).getAddShelfBtnLocation();
            if (refreshRect == null) {
                return false;
            }
            refreshRect.top += adBounds.top;
            refreshRect.bottom += adBounds.top;

            if (refreshRect.contains(touchX, touchY)) {
                return true;
            }
        }
        return false;
    }
}
