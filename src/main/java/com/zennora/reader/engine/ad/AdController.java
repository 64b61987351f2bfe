package com.zennora.reader.engine.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.engine.BookPageLoader;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * One ad placed on a reader page: the ad it shows, where it sits on the page and how touches on
 * it are told apart. The page loader creates it through AdBitmapUtil, measures it with the page
 * size, lays it out below the page text and hands it to its PageItem; the subclasses draw it.
 */
public abstract class AdController {

    public static final int TEXT_COLOR = 0xFF333333;
    public static final int ACCENT_COLOR = 0xFFF2F2F2;
    public static final int BACKGROUND_COLOR = 0xFFF7F4EE;

    // Colours of the current reading theme, shared by every ad on the pages.
    public static int titleColor = 0xFF333333;
    public static int contentColor = 0xFF666666;
    public static int backgroundColor = 0xFFF7F4EE;
    public static int hintTextColor = 0xFF999999;
    public static int hintLineColor = 0xFFCCCCCC;
    public static int vipLinkColor = 0xFFD6A25B;

    protected final int bookId;
    protected final int chapterId;
    protected final int adScene;
    protected final int readState;
    protected final String pvRefer;
    protected final String chapterName;
    protected final int adPosition;
    protected final boolean fullScreen;

    // The ad shown, under the names the subclasses read it by; setAdData keeps them equal.
    protected WFADRespBean.DataBean.AdsBean adData;
    protected WFADRespBean.DataBean.AdsBean currentAd;
    protected ConfigRespBean.DataBean.DefaultAdBean defaultAd;
    protected boolean adHidden;

    protected int pageWidth;
    protected int pageHeight;
    protected int viewWidth;
    protected int viewHeight;
    protected float contentWidth;
    protected float maxHeight;
    protected float bottomPadding;
    protected float measuredContentWidth;
    protected float measuredSidePadding;

    protected float adLeft;
    protected float adTop;
    protected float adRight;
    protected float adBottom;
    protected float adHeight;
    protected float totalHeight;
    protected float adContentHeight;
    protected Rect adRect = new Rect();
    protected RectF adRectF = new RectF();
    protected Rect imageRect = new Rect();
    protected Rect contentRect = new Rect();
    protected RectF actionRect = new RectF();
    protected float btnLeft, btnTop, btnRight, btnBottom;
    protected float removeLeft, removeTop, removeRight, removeBottom;
    protected float removeBtnLeft, removeBtnTop, removeBtnRight, removeBtnBottom;
    protected float tipLeft, tipTop, tipRight, tipBottom;
    protected String tipText;

    protected float imageHeight;
    protected float padding;
    protected float strokeWidth;
    protected float itemSpacing;
    protected float bottomBarHeight;
    protected float tagSize;
    protected float tagTextSize;
    protected float buttonAreaHeight;
    protected float detailTextSize;
    protected float horizontalMargin;
    protected float verticalGap;
    protected float borderWidth;
    protected float contentTextSize;
    protected float imageSpacing;
    protected float textPadding;
    protected float titleLineHeight;
    protected float titleTextSize;

    protected int adTextColor = hintTextColor;
    protected int paintColor = titleColor;
    protected int paintSubColor = contentColor;
    protected int paintBgColor = backgroundColor;

    private PageItem page;
    private BookPageLoader.ReadPageCallback callback;
    private ReadConfigBean.PageCloseAdConfModel buttonConfig;
    private String buttonExtra;
    private Object adSlot;
    private Object adStyle;
    private boolean scrollMode;
    private boolean forceShow;
    private boolean paused;
    private int bookmarkState;
    private int pageIndex;
    private int pageCount;

    public AdController(int bookId, int chapterId, int readState, String pvRefer, String chapterName,
                        int adPosition, boolean fullScreen) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.adScene = chapterId;
        this.readState = readState;
        this.pvRefer = pvRefer;
        this.chapterName = chapterName;
        this.adPosition = adPosition;
        this.fullScreen = fullScreen;
    }

    /**
     * A slot id from the server is usable when it is a positive number.
     */
    public static boolean isSlotAvailable(String slotId) {
        try {
            return slotId != null && Integer.parseInt(slotId.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setAdData(WFADRespBean.DataBean.AdsBean ad) {
        adData = ad;
        currentAd = ad;
    }

    public WFADRespBean.DataBean.AdsBean getAdData() {
        return adHidden ? null : adData;
    }

    /**
     * Takes the next cached ad of this ad's slot for the chapter; the cache refills itself.
     */
    public synchronized void bindAd(String bookId, String chapterId, int chapterOrder) {
        int id;
        try {
            id = Integer.parseInt(chapterId);
        } catch (NumberFormatException e) {
            id = this.chapterId;
        }
        WFADRespBean.DataBean.AdsBean ad = PageAdHelper.getInstance().pollAdBean(readState, id, adPosition, getSlotId(),
                pvRefer, null, 1, null);
        if (ad != null) {
            setAdData(ad);
        }
    }

    public void loadCachedAd(int bookId, int chapterId, int chapterSeqId) {
        bindAd(String.valueOf(bookId), String.valueOf(chapterId), chapterSeqId);
        if (page != null) {
            page.refreshPage();
        }
    }

    public void setPage(PageItem page) {
        this.page = page;
    }

    public PageItem getPage() {
        return page;
    }

    public void setCallback(BookPageLoader.ReadPageCallback callback) {
        this.callback = callback;
    }

    public BookPageLoader.ReadPageCallback getCallback() {
        return callback;
    }

    public void setAdSlot(Object adSlot) {
        this.adSlot = adSlot;
    }

    public void setAdStyle(Object adStyle) {
        this.adStyle = adStyle;
    }

    public void setRecommendVisible(boolean visible) {
        this.scrollMode = visible;
    }

    public void setVerticalMode(boolean vertical) {
        this.scrollMode = vertical;
    }

    public boolean isScrollMode() {
        return scrollMode;
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setBookmarkState(int bookmarkState) {
        this.bookmarkState = bookmarkState;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Only the last page of a chapter counts down before the next chapter opens.
     */
    public boolean isCountDownPage() {
        return pageCount > 0 && pageIndex == pageCount - 1;
    }

    /**
     * Theme 1 is the night theme; every ad takes the colours of the theme set last.
     */
    public void setTheme(int theme) {
        boolean night = theme == 1;
        titleColor = night ? 0xFF8A8A8A : 0xFF333333;
        contentColor = night ? 0xFF666666 : 0xFF666666;
        backgroundColor = night ? 0xFF1E1E1E : 0xFFF7F4EE;
        hintTextColor = night ? 0xFF5C5C5C : 0xFF999999;
        hintLineColor = night ? 0xFF3A3A3A : 0xFFCCCCCC;
        vipLinkColor = night ? 0xFF8C6A3C : 0xFFD6A25B;
        paintColor = titleColor;
        paintSubColor = contentColor;
        paintBgColor = backgroundColor;
        adTextColor = hintTextColor;
    }

    public void setButtonConfig(ReadConfigBean.PageCloseAdConfModel buttonConfig) {
        this.buttonConfig = buttonConfig;
    }

    public void setButtonExtra(String buttonExtra) {
        this.buttonExtra = buttonExtra;
    }

    public String getButtonExtra() {
        return buttonExtra;
    }

    public ReadConfigBean.PageCloseAdConfModel getButtonItem() {
        return buttonConfig;
    }

    public ReadConfigBean.PageCloseAdConfModel getPageBtnData() {
        return buttonConfig;
    }

    public int getPageBtnType() {
        return buttonConfig == null ? 0 : buttonConfig.getPage_btn_type();
    }

    public int getAidPageBtnType() {
        return buttonConfig == null ? 0 : buttonConfig.getAid_page_btn_type();
    }

    public int getBtnState() {
        return buttonConfig == null ? 0 : buttonConfig.getBtn_state();
    }

    public int getButtonPosition() {
        return buttonConfig == null ? 0 : buttonConfig.getButton_position();
    }

    public int getEncourageVideoState() {
        return buttonConfig == null ? 0 : buttonConfig.getEncourage_video_state();
    }

    public int getLayoutMode() {
        return getButtonPosition();
    }

    public boolean isCloseButtonVisible() {
        return getAdData() != null && !fullScreen;
    }

    public boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    // Measuring: the loader calls measureAdArea or setLayoutSize; each subclass overrides the
    // step under the name it knows, and the base stores the sizes.

    public void setLayoutSize(int pageWidth, float pageHeight, float contentWidth, float contentHeight) {
        measureAdArea(pageWidth, (int) pageHeight, contentWidth, contentHeight);
    }

    /**
     * The loader's page height is a float; whole pixels are measured.
     */
    public void measureAdArea(int pageWidth, float pageHeight, float contentWidth, float contentHeight) {
        measureAdArea(pageWidth, (int) pageHeight, contentWidth, contentHeight);
    }

    public void measureAdArea(int pageWidth, int pageHeight, float contentWidth, float contentHeight) {
        measureAd(pageWidth, pageHeight, contentWidth, contentHeight);
    }

    public void measureAd(int pageWidth, int pageHeight, float contentWidth, float contentHeight) {
        applySize(pageWidth, pageHeight, contentWidth, contentHeight);
    }

    public void applySize(int pageWidth, int pageHeight, float contentWidth, float contentHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.viewWidth = pageWidth;
        this.viewHeight = pageHeight;
        this.contentWidth = contentWidth;
        this.maxHeight = contentWidth;
        this.measuredContentWidth = contentWidth;
        this.bottomPadding = contentHeight;
        this.measuredSidePadding = contentHeight;
    }

    // Laying out: the same chain for the position on the page.

    public void layoutAdArea(float left, float top, float bottom) {
        layoutRects(left, top, bottom);
    }

    public void layoutRects(float left, float top, float bottom) {
        layoutViews(left, top, bottom);
    }

    public void layoutViews(float left, float top, float bottom) {
        adLeft = left;
        adTop = top;
        adRight = left + getAdWidth();
        adBottom = adTop + getContentHeight();
        adRect.set((int) adLeft, (int) adTop, (int) adRight, (int) adBottom);
        imageRect.set(adRect);
    }

    public int getAdWidth() {
        return (int) contentWidth;
    }

    public float getContentHeight() {
        if (adContentHeight > 0) {
            return adContentHeight;
        }
        return totalHeight > 0 ? totalHeight : contentWidth * 9f / 16f;
    }

    public float getAdHeight() {
        return adHeight > 0 ? adHeight : getContentHeight();
    }

    public float getTotalHeight() {
        return getAdHeight();
    }

    public float getMinHeight() {
        return 0;
    }

    public float getExtraHeight() {
        return getExtraOffset();
    }

    public float getExtraOffset() {
        return 0;
    }

    public float getTopOffset() {
        return 0;
    }

    public int getPreferredStyle() {
        return -1;
    }

    public int getLineCount() {
        return 0;
    }

    public int getAdType() {
        return 0;
    }

    public int getSlotId() {
        return getAdType();
    }

    public int getLayoutType() {
        return getBackgroundType();
    }

    public int getBackgroundType() {
        return 0;
    }

    public Rect getAdRect() {
        return adRect;
    }

    public float getAdLeft() {
        return adLeft;
    }

    public float getAdTop() {
        return adTop;
    }

    public float getAdRight() {
        return adRight;
    }

    public void reset() {
        releaseAdView();
    }

    public void releaseAdView() {
    }

    // Drawing: the page draws the ad through draw; subclasses override drawAd or drawContent.

    public void draw(Canvas canvas, Paint paint, ReportAdBean report) {
        if (adHidden) {
            return;
        }
        drawAd(canvas, paint, report);
    }

    protected void drawAd(Canvas canvas, Paint paint, ReportAdBean report) {
        drawContent(canvas, paint, report);
    }

    protected void drawContent(Canvas canvas, Paint paint, ReportAdBean report) {
        paint.setColor(paintBgColor);
        canvas.drawRect(adRect, paint);
        paint.setColor(Color.GRAY);
        canvas.drawRect(imageRect, paint);
    }

    // Touches, in page coordinates.

    public boolean hitTest(float x, float y) {
        return adRect.contains((int) x, (int) y);
    }

    public boolean isTouchedAt(float x, float y) {
        return hitTest(x, y) || hitAdButton(x, y);
    }

    public boolean isClicked(float x, float y) {
        return hitAdContent(x, y) || hitAdButton(x, y);
    }

    public boolean hitAdContent(float x, float y) {
        return imageRect.contains((int) x, (int) y);
    }

    public boolean hitAdView(float x, float y) {
        return hitTest(x, y) && !isTouchOnCloseButton(x, y) && !isTouchOnRemoveAd(x, y);
    }

    public boolean hitAdButton(float x, float y) {
        return btnRight > btnLeft && x >= btnLeft && x <= btnRight && y >= btnTop && y <= btnBottom;
    }

    public boolean hitTestAppVersion(float x, float y) {
        return false;
    }

    public boolean isTouchOnCloseButton(float x, float y) {
        return false;
    }

    public boolean isTouchOnRemoveAd(float x, float y) {
        return (removeRight > removeLeft && x >= removeLeft && x <= removeRight && y >= removeTop && y <= removeBottom)
                || (removeBtnRight > removeBtnLeft && x >= removeBtnLeft && x <= removeBtnRight && y >= removeBtnTop && y <= removeBtnBottom);
    }

    public AdInfoBean getAdInfo(float x, float y) {
        return new AdInfoBean(adRect.left, adRect.top, adRect.right, adRect.bottom);
    }

    public AdInfoBean getSecondAdInfo(float x, float y) {
        return new AdInfoBean((int) btnLeft, (int) btnTop, (int) btnRight, (int) btnBottom);
    }

    // Reports. The stat codes are known under three sets of names; each set falls back to the
    // next, so whichever one a subclass fills is used.

    public String getModuleCode() {
        return getPageCode();
    }

    public String getPageCode() {
        return getShowStatId();
    }

    public String getShowStatId() {
        return "wkr25";
    }

    public String getExposureCode() {
        return getPositionCode();
    }

    public String getPositionCode() {
        return getClickStatId();
    }

    public String getClickStatId() {
        return null;
    }

    public String getClickCode() {
        return getClickEventId();
    }

    public String getClickEventId() {
        return getExposeStatId();
    }

    public String getExposeStatId() {
        return null;
    }

    public String getShowCode() {
        return getShowEventId();
    }

    public String getShowEventId() {
        return getExposeStatId();
    }

    public String getCloseCode() {
        return getItemCode();
    }

    public String getItemCode() {
        return getCloseStatId();
    }

    public String getCloseStatId() {
        return null;
    }

    public String getSkipStatId() {
        return null;
    }

    public void onAdExposure(String pvRefer, int adPosition, int readState) {
        onAdExposure(pvRefer, null, adPosition);
    }

    public synchronized void onAdExposure(String pageCode, String spmId, int chapterAdIndex) {
        reportExposure(pageCode, spmId, chapterAdIndex);
    }

    public void reportExposure(String activityId, String moduleCode, int readerType) {
        StatReporter.getInstance().reportShow(activityId, moduleCode, getModuleCode(), getExposureCode(), bookId, null,
                System.currentTimeMillis(), -1, adParams(readerType));
    }

    public void reportAdClick(String pageCode, String spmId, int chapterAdIndex) {
        StatReporter.getInstance().reportNativeClick(pageCode, spmId, getModuleCode(), getClickCode(), bookId, null,
                System.currentTimeMillis(), -1, adParams(chapterAdIndex));
    }

    private JSONObject adParams(int index) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("chapterid", chapterId);
            ext.put("index", index);
            WFADRespBean.DataBean.AdsBean ad = getAdData();
            if (ad != null) {
                ext.put("adId", ad.getAd_id());
                ext.put("slotId", ad.getSlot_id());
                ext.put("uniqid", ad.getUniqid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }
}
