/*
 * Draws the in-chapter ad page. It builds an ad view (AdSingleNewPage or AdSingleNewPageV2), fills
 * it from the current ad or a fallback default ad, then measures and lays it out for the chosen
 * style and paints it onto the page canvas at adLeft/adTop. measureAd and layoutRects compute the
 * initial geometry, and drawAdContent reruns them when the title offset or the bound ad changes.
 * After drawing, the view's button and image rectangles are copied into the inherited hit areas.
 * The style comes from preference values (render style 5 or 7, layout style 6) combined with the
 * ad's render_type and web-preload flag.
 */
package com.zennora.reader.engine.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.engine.ad.cache.AdBitmapCache;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.AdSingleNewPage;
import com.zennora.reader.view.AdSingleNewPageV2;
import com.zennora.reader.view.AdSinglePageBase;

import java.util.ArrayList;

public class AdPageRenderer extends AdController {

    private Paint titlePaint;
    private float contentTop;
    private float cachedHeight;
    private float verticalPadding;
    private float contentHeight;
    /**
     * 34 dp in pixels, shared by every instance and used as the fixed gap above the ad in several
     * layouts.
     */
    private static int topMargin = DensityUtil.dp2px(34);

    private float centerOffset;
    private float pageLeft, pageRight, pageTop;

    private AdSinglePageBase adView;

    /**
     * Ad that was current at the last re-measure, compared by reference in hasAdChanged.
     */
    private WFADRespBean.DataBean.AdsBean lastAd = null;

    public AdPageRenderer(
            int width, int height, int maxLinesPerPage, String bookLetter, String title,
            int nightModeVal, boolean center, int contentFontSize) {
        super(width, height, maxLinesPerPage, bookLetter, title, nightModeVal, center);
        adTextColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_66);
    }

    /**
     * Records the page origin so drawAdContent can rerun this later. In paged mode the content
     * block is centred vertically, less the title offset. imageRect spans the 16:9 image under
     * contentTop, and centerOffset is set only while still 0.
     */
    @Override
    public void layoutRects(float pageLeft, float pageTop, float pageRight) {
        this.pageLeft = pageLeft;
        this.pageTop = pageTop;
        this.pageRight = pageRight;

        adLeft = pageLeft;
        if (isScrollMode()) {
            adTop = topMargin + WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_top_padding);
        } else {
            adTop = (pageHeight - contentHeight) / 2.0f -  getTitleOffset();
        }
        adRight = adLeft + getAdWidth();
        adBottom = adTop + getAdHeight();

        imageRect = new Rect((int) adLeft, (int) (adTop +  contentTop),
                (int) (adLeft + getAdWidth()), (int) (adTop + contentTop + imageHeight));
        adRectF = new RectF();

        if (!isScrollMode() && centerOffset == 0) {
            centerOffset = adTop / 2f;
        }

        adRect = new Rect((int) adLeft, (int) adTop, (int) (adLeft + getAdWidth()), (int) adBottom);
    }

    @Override
    public void measureAd(int viewWidth, int viewHeight, float maxPageHeight, float pageBottomPadding) {
        super.measureAd(viewWidth, viewHeight, maxPageHeight, pageBottomPadding);
        contentWidth = maxPageHeight;
        padding = DensityUtil.dpToPxFloat(4);
        verticalPadding = DensityUtil.dpToPxFloat(6);
        contentTop = DensityUtil.dpToPxFloat(35) + getTitleOffset();
        imageHeight = contentWidth * 9f / 16f;
        bottomBarHeight = DensityUtil.dpToPxFloat(26);
        itemSpacing = DensityUtil.dpToPxFloat(8);
        tagTextSize = DensityUtil.sp2px(13);
        adHeight = contentTop + imageHeight + itemSpacing + bottomBarHeight + padding + verticalPadding * 2;
        contentHeight = DensityUtil.dpToPxFloat(35) + imageHeight + itemSpacing + bottomBarHeight + padding + verticalPadding * 2;// 中间内容可用高度

        tagSize = DensityUtil.dpToPxFloat(14);
        strokeWidth = DensityUtil.dpToPxFloat(0.5f);
        verticalPadding = DensityUtil.dpToPxFloat(4);
        if (isScrollMode()) {
            centerOffset = DensityUtil.dpToPxFloat(36) + topMargin;
        }
        verticalPadding = DensityUtil.dpToPxFloat(6);

        DensityUtil.dp2px(12);
    }


    @Override
    public void reset() {
        adView = null;
    }

    @Override
    public int getAdType() {
        return ReaderConfigUtil.getChapterPayAdSlotId();
    }

    @Override
    public float getExtraOffset() {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, ReportAdBean reportAdBean) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        drawAdContent(canvas, paint, reportAdBean);
    }


    @Override
    public synchronized void bindAd(String bookId, String chapterId, int chapterOrder) {
        super.bindAd(bookId, chapterId, chapterOrder);
    }

    /**
     * Once a view exists its measured height wins over the base-class estimate.
     */
    @Override
    public float getAdHeight() {
        if (adView != null) {
            return adView.getMeasuredHeight();
        }
        return super.getAdHeight();
    }

    /**
     * True only when a non-null ad differs by reference from the one seen at the last re-measure.
     */
    public boolean hasAdChanged() {
        return lastAd != currentAd && currentAd != null;
    }

    private void drawAdContent(Canvas canvas, Paint paint, ReportAdBean reportAdBean) {
        // The default ad is fetched only when neither a current nor a default ad is present.
        if (currentAd == null && defaultAd == null) {
            AdBitmapUtil.loadDefaultAd(adScene);
            defaultAd = AdBitmapUtil.getDefaultAd();
        }
        // contentTop starts at 0 and moves whenever the title offset changes, so this mismatch
        // forces measurement on the first draw and after a title change; the same holds when a new
        // ad is bound.
        if (contentTop != DensityUtil.dpToPxFloat(35) + getTitleOffset() || hasAdChanged()) {
            measureAd(pageWidth, pageHeight, maxHeight, bottomPadding);
            layoutRects(pageLeft, pageTop, pageRight);
            lastAd = currentAd;
        }
        String desc;
        // Text falls back from the ad's own description to the default ad's title, then to a fixed
        // phrase, and never ends null.
        if (currentAd != null) {
            desc = getAdDesc();
        } else {
            if (isBookListAd()) {
                desc = "每期精选书籍，让你找到真正的知音";
            } else if (isV2Style()) {
                desc = "每期精选书籍，让你找到真正的知音";
            } else {
                if (defaultAd != null) {
                    String title = defaultAd.getTitle();
                    desc = title;
                } else {
                    desc = "翻开一本书，打开一个新的世界";
                }
            }
        }
        if (desc == null) {
            desc = "";
        }

        Bitmap iconBitmap = null;
        // Only the first cached local image is used, and it is reported only when the bitmap is
        // usable and the ad has both an id and an insert image.
        if (currentAd != null) {
            ArrayList<String> urls = currentAd.getLocal_path();
            if (urls != null && urls.size() > 0) {
                String imgPath = urls.get(0);
                iconBitmap = AdBitmapCache.getInstance().getBitmap(imgPath);
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    if (reportAdBean != null && currentAd != null && currentAd.getAd_id() != null && currentAd.getInsertIMG() != null) {
                        reportAdBean.AddAdReport(currentAd.getAd_id(), currentAd.getInsertIMG(), desc);
                    }
                }
            }
        }

        // Without a usable ad image, standard style tries the default ad's image and then a
        // generic bitmap, reporting id "0" for the latter. Book-list and V2 styles report "0" and
        // pass the bitmap through as-is.
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            if (!isBookListAd() && !isV2Style()) {
                if (defaultAd != null) {
                    String img = defaultAd.getImg();
                    iconBitmap = AdBitmapCache.getInstance().getBitmap(img);
                }
                if (iconBitmap == null || iconBitmap.isRecycled()) {
                    iconBitmap = AdBitmapCache.getInstance().getDefaultBitmap();
                    if (reportAdBean != null) {
                        reportAdBean.AddAdReport("0", "", desc);
                    }
                } else {
                    if (reportAdBean != null) {
                        reportAdBean.AddAdReport(defaultAd.getImg_url(), defaultAd.getImg_url(), desc);
                    }
                }
            } else {
                if (reportAdBean != null) {
                    reportAdBean.AddAdReport("0", "", desc);
                }
            }
        }

        // The view is created once and reused. When a real ad replaces a default one, the default
        // is cleared and only V2 style gets a new view.
        if (adView == null) {
            if (isV2Style()) {
                adView = new AdSingleNewPageV2(WKRApplication.getInstance());
            } else {
                adView = new AdSingleNewPage(WKRApplication.getInstance());
            }
        } else if (defaultAd != null && currentAd != null) {
            defaultAd = null;
            if (isV2Style()) {
                adView = new AdSingleNewPageV2(WKRApplication.getInstance());
            }

        }
        adView.setAdLogo(currentAd == null ? "" : currentAd.getSource());
        adView.setAdVideoStartShow(false);
        String title = null;
        // V2 puts the sub-title in the title slot and the description in the body; other styles do
        // the reverse.
        if (isV2Style()) {
            title = getAdSubTitle();
            adView.setAdTitle(title);
            adView.setAdContent(desc);
        } else {
            adView.setAdTitle(desc);
            adView.setAdContent(getAdSubTitle());
        }

        adView.setAdButton(
                (currentAd == null || currentAd.getAttach_detail() == null || TextUtils.isEmpty(currentAd.getAttach_detail().getButton_text()))
                        ? "" : currentAd.getAttach_detail().getButton_text());
        adView.setAdImage(iconBitmap, isBookListAd() || isV2Style(), currentAd);
        adView.setAdIcon(null);
        if (currentAd!= null && adView instanceof AdSingleNewPage&& isPreloadWebAd()) {
            WFADRespBean.DataBean.AdsBean interactAgent = currentAd;
            ((AdSingleNewPage) adView).setPreloadWeb(interactAgent, interactAgent.isSupportPreLoadWeb() , paintColor, paintSubColor, paintBgColor);
        }
        if (PrefsHelper.getAdPaintColorMode() == 1) {
            adView.setAdPaintColor(paintColor, paintSubColor, paintBgColor);
        }
        if (adView instanceof AdSingleNewPage) {
            ((AdSingleNewPage)adView).applyStyle();
        }

        // Every layout starts full page width from x = 0; only V2 re-centres horizontally below.
        adLeft = 0;
        adRight = pageWidth;
        // Tall styles start near the top: in scroll mode at 72 dp for V2 or topMargin otherwise.
        // In paged mode the top is the status bar height or 47 dp for V2, plus topMargin. A
        // further 20 dp is added unless layout style is 6.
        if (isBookListAd() || isV2Style()) {
            adTop = 0;
            if(isScrollMode()){
                if (isV2Style()) {
                    adTop = DensityUtil.dp2px(72);
                } else {
                    adTop = topMargin;
                }
            } else {
                if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                    adTop = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
                } else if (isV2Style()) {
                    adTop = DensityUtil.dp2px(47);
                }
                adTop += topMargin;
            }
            if(PrefsHelper.getPageAdLayoutStyle() != 6){
                adTop += DensityUtil.dp2px(20);
            }
            // V2 fits a 9:16 image into the space left after 168 dp of chrome. At 3 px per dp on a
            // 1080-wide screen with pageHeight 2200 and adTop 250, width is capped at 972 and
            // height is 1446. That gives a 9:16 width of 813, which is narrower than the cap, so
            // it is used: adLeft = (1080-813)>>1 = 133 and adRight = 947.
            if (adView instanceof AdSingleNewPageV2) {
                int availableWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(36);
                int availableHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(168));
                int availableWidth2 = availableHeight * 9 / 16;
                if (availableWidth2 >= availableWidth) {
                    int wantedHeight = availableWidth * 16 / 9;
                    adView.setImageMaxHeight(wantedHeight);
                    adView.setImageRatio(availableWidth, wantedHeight);
                    availableWidth2 = availableWidth;
                    availableHeight = wantedHeight;
                } else {
                    adView.setImageMaxHeight(availableHeight);
                    adView.setImageRatio(9, 16);
                }
                adLeft = (DensityUtil.getScreenWidth(WKRApplication.getInstance()) - availableWidth2) >> 1;
                adRight = DensityUtil.getScreenWidth(WKRApplication.getInstance()) - adLeft;
                int spec1 = View.MeasureSpec.makeMeasureSpec(availableWidth2, View.MeasureSpec.EXACTLY);
                int spec2 = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.UNSPECIFIED);
                adView.measure(spec1, spec2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            } else {
                // Book-list aims for 2:3, so a 1080-wide page gives 1620. If the height left after
                // 136 dp is, say, 1400, the ratio 1.30 is below 1.5, so the image shrinks to 1400
                // tall at the page width.
                int wantedHeight = pageWidth / 2 * 3;
                int availableHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(136));
                if (1.5f > (float) availableHeight / pageWidth) {
                    wantedHeight = availableHeight;
                    adView.setImageRatio(pageWidth, wantedHeight);
                    adView.setImageMaxHeight(wantedHeight);
                } else {
                    adView.setImageRatio(2, 3);
                }
                int spec1 = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
                int spec2 = View.MeasureSpec.makeMeasureSpec(wantedHeight, View.MeasureSpec.UNSPECIFIED);
                adView.measure(spec1, spec2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());

            }

        } else {
            // The standard style uses a 16:9 image at a fixed top in scroll mode.
            adView.setImageRatio(16, 9);
            if (isScrollMode()) {
                adTop = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_top_padding) + topMargin;
                int spec1 = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
                int spec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adView.measure(spec1, spec2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            } else if (isPreloadWebAd()) {
                if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                    adTop = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());// 顶部
                } else {
                    adTop = 0;
                }
                adTop += topMargin;
                int height = (int) (pageHeight - adTop - DensityUtil.dp2px(96));
                int spec1 = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
                int spec2 = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                adView.measure(spec1, spec2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            } else {
                // Otherwise the view is measured freely and centred: pageHeight 2000 with a
                // measured height of 800 gives adTop 600.
                int spec1 = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
                int spec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adView.measure(spec1, spec2);
                adTop = (float) ((pageHeight - adView.getMeasuredHeight()) * 1.0 / 2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            }

        }
        // Hit areas must be refreshed before drawing because adTop may have changed above.
        updateButtonArea(adTop);
        canvas.save();
        canvas.translate(adLeft, adTop);
        adView.draw(canvas);
        canvas.restore();
    }


    /**
     * The view reports rectangles in its own coordinates; offset shifts their vertical edges into
     * page space. adRect and imageRect are updated in place, so layoutRects must already have
     * created them.
     */
    private void updateButtonArea(float offset) {
        if (adView == null) {
            return;
        }
        Rect btnArea = adView.getBtnLocation();
        if (btnArea != null) {
            btnLeft = btnArea.left;
            btnTop = btnArea.top + offset;
            btnRight = btnArea.right;
            btnBottom = btnArea.bottom + offset;
        }
        adBottom = offset + adView.getMeasuredHeight();
        adRect.set((int) adLeft, (int) offset, (int) adRight, (int) adBottom);

        btnArea = adView.getImageLocation();
        if (btnArea != null) {
            imageRect.set(btnArea.left, (int) (btnArea.top + offset),
                    btnArea.right, (int) (offset + btnArea.bottom));
        }

    }

    /**
     * Book-list style requires render style 5 and a current ad with render_type 1; with no current
     * ad this is always false.
     */
    private boolean isBookListAd() {
        int renderStyle = PrefsHelper.getPageAdRenderStyle();
        return renderStyle == 5 && currentAd != null && currentAd.getRender_type() == 1;
    }

    /**
     * V2 style requires render style 7 and a current ad with render_type 1.
     */
    private boolean isV2Style() {
        int renderStyle = PrefsHelper.getPageAdRenderStyle();
        return renderStyle == 7 && currentAd != null && currentAd.getRender_type() == 1;
    }

    /**
     * Requires layout style 6 and a current ad with render_type 0 that supports web preload.
     */
    private boolean isPreloadWebAd() {
        int layoutStyle = PrefsHelper.getPageAdLayoutStyle();
        return layoutStyle == 6 && currentAd != null && currentAd.getRender_type() == 0 && currentAd.isSupportPreLoadWeb();
    }

    /**
     * Measures the title at 15 sp plus padding on both sides and returns 12 dp when it is wider
     * than contentWidth, else 0. This chooses between one and two title lines. The title here uses
     * insertContent even when getAdDesc would take material text.
     */
    private float getTitleOffset(){
        String titleDesc = "";
        if (currentAd != null) {
            titleDesc = currentAd.getInsertContent();
        } else {
            if (isBookListAd()) {
                titleDesc = "每期精选书籍，让你找到真正的知音";
            } else if (isV2Style()) {
                titleDesc = "每期精选书籍，让你找到真正的知音";
            } else {
                if (defaultAd != null) {
                    String title = defaultAd.getTitle();
                    titleDesc = title;
                } else {
                    titleDesc = "翻开一本书，打开一个新的世界";
                }
            }
        }
        if (titleDesc == null) {
            titleDesc = "";
        }
        if (titlePaint == null) {
            titlePaint = new Paint();
            titlePaint.setTextSize(DensityUtil.sp2px(15));
        }
        float titleLeftX = titlePaint.measureText(titleDesc) + padding * 2;
        return titleLeftX > contentWidth ? DensityUtil.dpToPxFloat(12) : 0;
    }
    /**
     * Prefers the material description, then the material title, and uses insertContent only when
     * no material exists; the result is empty when there is no ad.
     */
    private String getAdDesc() {
        String desc = "";
        if(currentAd != null){
            if(currentAd.getAdModel() != null && currentAd.getAdModel().getMaterial() != null){
                desc = currentAd.getAdModel().getMaterial().getDesc();
                if(TextUtils.isEmpty(desc)){
                    desc = currentAd.getAdModel().getMaterial().getTitle();
                }
            }else{
                desc = currentAd.getInsertContent();
            }
        }
        return desc;
    }

    /**
     * Returns the attached sub-title, or an empty string when the ad, its detail or the sub-title
     * is missing.
     */
    private String getAdSubTitle() {
        String title = "";
        if(currentAd == null) {
            return title;
        }
        if (currentAd.getAttach_detail() == null || TextUtils.isEmpty(currentAd.getAttach_detail().getSub_title())) {
            return title;
        }
        title = currentAd.getAttach_detail().getSub_title();
        return title;
    }

    @Override
    public float getTotalHeight() {
        if (currentAd != null && currentAd.getRender_type() == 1) {
            return pageHeight;
        }
        cachedHeight = adBottom;
        float offst = WKRApplication.getInstance().getResources().getDimension(R.dimen.element_margin_24);
        float total = offst + (cachedHeight == 0 ? adBottom : cachedHeight) + topMargin;
        return total;
    }
    @Override
    public float getMinHeight() {
        return 0f;
    }
    /**
     * The identifiers below are fixed strings returned for this ad page, and getLayoutType is
     * always 0.
     */
    @Override
    public String getClickEventId() {
        return "wkr27010233";
    }

    @Override
    public String getPositionCode() {
        return "wkr250401";
    }

    @Override
    public String getShowEventId() {
        return "wkr27010237";
    }

    @Override
    public String getPageCode() {
        return "wkr2504";
    }

    @Override
    public String getItemCode() {
        return "wkr2504013";
    }

    @Override
    public int getLayoutType() {
        return 0;
    }
}
