/*
 * Lays out, draws and reports a single-page reader ad on a page canvas. drawAd turns on
 * antialiasing and calls drawAdContent. That method re-measures through measureAdArea and
 * layoutAdArea when the title offset changes or a new ad arrives. It then fills a lazily created
 * ad view with image, icon, logo, texts and button, places it by reward page style, scroll mode or
 * preload-web mode, and draws the remove-ad button and tip text below it. The inherited geometry
 * it writes (adTop, adBottom, btn*, removeBtn*, tip*) is what the hit tests read afterwards, so
 * touches match the last draw. Clicks go to a reward or a button report path, and renderListener
 * fires once per exposure.
 */
package com.zennora.reader.engine.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.zennora.reader.ad.listener.ImageLoadListener;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.engine.PageButtonHelper;
import com.zennora.reader.engine.ad.cache.AdBitmapCache;
import com.zennora.reader.engine.ad.widget.ClosableAdView;
import com.zennora.reader.engine.view.ViewFactory;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityUtil;
import com.zennora.reader.util.AdSettingHolder;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.view.AdSingleNewPage;
import com.zennora.reader.view.AdSingleNewPageV2;
import com.zennora.reader.view.AdSinglePageBase;
import com.zennora.reader.view.SingleAdTextView;
import com.zennora.reader.view.VipAdTextLinkView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageSingleAd extends AdController {

    /**
     * Redraws the page when an asynchronous bitmap load finishes, so an image or icon that was not
     * ready at draw time appears on the next pass.
     */
    private final ImageLoadListener loadListener;
    /**
     * Static, so it is computed once when the class loads; it is used as a fixed gap above the ad
     * in several placement branches and in getAdHeight.
     */
    private static int baseMargin = DensityUtil.dp2px(34);
    /**
     * Height of the block from the hint line down, set in measureAdArea; layoutAdArea centres the
     * ad with (pageHeight - centerOffset) / 2.
     */
    private float centerOffset;
    /**
     * The three values below are saved by layoutAdArea; horizontalMargin later insets the
     * full-width remove-ad button when the layout is not compact.
     */
    private float verticalOffset;
    private float bottomOffset;
    private float horizontalMargin;
    /**
     * Created on the first drawAdContent call (V2 type for style seven) and set to null by
     * releaseAdView, which makes the next draw build a fresh view.
     */
    private AdSinglePageBase adView;
    /**
     * Baseline of the hint sentence. In scroll mode measureAdArea sets it; in page mode
     * layoutAdArea sets it only while it is still 0, so it keeps its first value.
     */
    private float textBaseline;
    private float lineGap;
    private AdDrawListener renderListener;
    /**
     * Null unless createVipTextLink received valid data; when present it shifts the ad layout and
     * adds a VIP report to the click paths.
     */
    private VipAdTextLinkView vipLinkView;
    private boolean removeAdEnabled;
    /**
     * Source of is_open, color and ac_id; every reader of it handles null and falls back to 0 or
     * leaves the field out.
     */
    private ReadConfigBean.RemoveAdOptionItem removeAdOption;
    /**
     * Read once at construction, so a later change to the compact setting does not reach an
     * existing instance.
     */
    private boolean compactLayout;
    private int buttonStyle;
    /**
     * Last rectangle drawn by drawRemoveAdButton; drawRemoveAdStyle copies it into the removeBtn*
     * bounds used for touch handling.
     */
    private RectF btnRect = null;

    private float lineLength;
    /**
     * Ad that was shown at the last re-measure; isAdChanged compares it by reference to decide
     * whether layout must run again.
     */
    private WFADRespBean.DataBean.AdsBean lastAd = null;
    /**
     * Guards the one-time onAdDrawn call in drawAdContent; onAdExposure clears it so the next
     * exposure notifies again.
     */
    private boolean loadNotified = false;
    /**
     * Created on first use by getTextOffset with a fixed 15sp size; it is used only for measuring
     * and never for drawing.
     */
    private Paint textPaint;
    /**
     * Written from adBottom at the start of each getAdHeight call.
     */
    private float cachedBottom;
    private float textSize;
    /**
     * Set by measureAdArea to 35dp plus the text offset; drawAdContent re-measures whenever a
     * fresh computation of that sum differs from it.
     */
    private float titleTop;
    private float padding;
    private ReadConfigBean.PageAdInfo pageAdInfo;
    /**
     * Created lazily by drawAdTextView and drawn only when the single page style preference is 5;
     * isTouchOnTextView tests touches against it.
     */
    private SingleAdTextView adTextView;
    private int pageStyle;

    /**
     * Stores the remove-ad option, page ad info and page style, and reads the button style and
     * compact flag from preferences once. After construction these values stay fixed for the life
     * of the instance.
     */
    public PageSingleAd(int chapterType, int adIndex, int chapterAdIndex,
                        String chapterId, String contextTag, int contextHash,
                        boolean requiresChapterContent, boolean removeAdEnabled,
                        ReadConfigBean.RemoveAdOptionItem optionItem,
                        ReadConfigBean.PageAdInfo pageAdInfo,
                        int pageStyle,
                        String zoneHash) {
        super(chapterType, adIndex, chapterAdIndex, chapterId, contextTag, contextHash, requiresChapterContent);
        DensityUtil.sp2px(23);
        // hintTextColor is a static on AdController, so each new instance overwrites the colour
        // shared by all controllers.
        AdController.hintTextColor = ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_66);
        this.removeAdEnabled = removeAdEnabled;
        this.removeAdOption = optionItem;
        this.pageAdInfo = pageAdInfo;
        this.pageStyle = pageStyle;
        this.buttonStyle = PrefsHelper.getRemoveAdButtonStyle();
        compactLayout = ReaderConfigUtil.isCompactLayout();
        // Images are requested with this listener in drawAdContent; a success triggers a page
        // refresh, which draws again and picks up the cached bitmap.
        loadListener = new ImageLoadListener() {
            @Override
            public void onLoadSuccess() {
                getPage().refreshPage();
            }
        };
    }

    /**
     * Picks the ad body text. When the SDK model is enabled it uses the native subtitle; otherwise
     * it uses the feed description, then the feed title, then insertContent when there is no feed
     * data. The result is "" when the ad is absent or hidden.
     */
    private String getAdDescription() {
        String target = "";
        WFADRespBean.DataBean.AdsBean ad = getAd();
        if (null != ad) {
            if (ReaderConfigUtil.isSdkAdModelEnabled()) {
                if (null != getAd().getAdModel() && getAd().getAdModel().getNativeAdData() != null) {
                    target = getAd().getAdModel().getNativeAdData().getSubTitle();
                }
            } else {
                if (null != getAd().getAdModel() && getAd().getAdModel().getFeedAdData() != null) {
                    target = getAd().getAdModel().getFeedAdData().getDesc();
                    if (TextUtils.isEmpty(target)) {
                        target = getAd().getAdModel().getFeedAdData().getTitle();
                    }
                } else {
                    target = getAd().getInsertContent();
                }
            }
        }
        return target;
    }

    /**
     * Space below the ad view, used for the remove-ad button. Scroll mode picks a dimension
     * resource by style and compact button colour. Page mode measures from the view bottom to the
     * page bottom. For example, pageHeight 2000, adTop 400 and realBottom 900 give 700; when
     * realBottom is 0 it uses pageHeight - adBottom.
     */
    private float getBottomPadding() {
        float margin;
        final boolean hasCoupon = isRewardAdEnabled();
        if (isScrollMode()) {
            if (isStyleSeven()) {
                margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding_style6);
            } else if (isCompactStyle() && getAdLayoutType() == 1) {
                //滚动模式下紧凑样式的底部边距
                if (getRemoveAdColor() == 2) {
                    margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding_big_text);
                } else if (getRemoveAdColor() == 3) {
                    margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding_big_btn);
                } else {
                    margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
                }
            } else if (hasCoupon) {
                margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
            } else {
                margin = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
            }
        } else {
            float b;
            // getRealBottom is treated as relative to the view top, which is why adTop is
            // subtracted here but not in the adBottom fallback, which is already in page
            // coordinates.
            if (adView.getRealBottom() != 0) {
                b = pageHeight - adView.getRealBottom() - adTop;
            } else {
                b = pageHeight - adBottom;
            }
            margin = b;
        }
        return margin;
    }

    /**
     * is_open value of the remove-ad option, or 0 without one; the value 2 is what isButtonTypeOne
     * requires.
     */
    private int getRemoveAdState() {
        if (removeAdOption == null) {
            return 0;
        }
        return removeAdOption.is_open;
    }

    /**
     * Headline text. The SDK path uses the native title, then adData.adTitle when that title is
     * empty. The other path uses the attach detail sub_title, then the feed title. It returns ""
     * for an absent or hidden ad, or when no source has text.
     */
    private String getAdTitle() {
        WFADRespBean.DataBean.AdsBean ad = getAd();
        if (ad == null) {
            return "";
        }
        String target = "";
        if (ReaderConfigUtil.isSdkAdModelEnabled()) {
            if (null != getAd().getAdModel() && getAd().getAdModel().getNativeAdData() != null) {
                target = getAd().getAdModel().getNativeAdData().getTitle();
                if (TextUtils.isEmpty(target)) {
                    if (getAd().getAdModel().getAdData() != null) {
                        target = getAd().getAdModel().getAdData().adTitle;
                    }
                }
            }
        } else {
            if (getAd().getAttach_detail() != null && !TextUtils.isEmpty(getAd().getAttach_detail().getSub_title())) {
                target = getAd().getAttach_detail().getSub_title();
            } else if (getAd() != null && getAd().getAdModel() != null && getAd().getAdModel().getFeedAdData() != null && !StringUtils.isEmpty(getAd().getAdModel().getFeedAdData().getTitle())) {
                target = getAd().getAdModel().getFeedAdData().getTitle();
            }
        }
        return target;
    }

    /**
     * Folds the button position into 2, 1 or 0, so any value other than 1 or 2 counts as layout 0.
     */
    private int getAdLayoutType() {
        return getButtonPosition() == 2 ? 2 :
               getButtonPosition() == 1 ? 1 :
                       0;
    }

    private int getButtonStyle() {
        return buttonStyle;
    }

    /**
     * Extra top offset for the hint block when the ad text would not fit on one line. It measures
     * the text at 15sp and returns 12dp when width plus textPadding on both sides exceeds
     * contentWidth, otherwise 0. For example, a 900px text with 12px padding against 800px content
     * returns 12dp.
     */
    private float getTextOffset() {
        String insertContent;
        if (getAd() != null) {
            insertContent = getAd().getInsertContent();
        } else {
            // With no ad, it measures the same fallback text that drawAdContent shows, so the
            // offset matches the drawn title.
            if (isStyleFive() || isStyleSeven()) {
                insertContent = "每期精选书籍，让你找到真正的知音";
            } else if (defaultAd != null) {
                insertContent = defaultAd.getTitle();
            } else {
                insertContent = "翻开一本书，打开一个新的世界";
            }
        }
        if (null == insertContent) {
            insertContent = "";
        }

        // The results depend on contentWidth and textPadding, which measureAdArea sets right
        // before it calls this.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(DensityUtil.sp2px(15));
        }
        float textWidth = textPaint.measureText(insertContent);
        if (textWidth + textPadding * 2 > contentWidth) {
            return DensityUtil.dpToPxFloat(12);
        }
        return 0;
    }

    /**
     * Measured height of the VIP link, or 0 when there is none; scroll mode adds it to adTop to
     * leave room for the link above the ad.
     */
    private int getLayoutHeight() {
        return vipLinkView == null ? 0 : vipLinkView.getMeasuredHeight();
    }

    /**
     * Converts the view-relative button and image rectangles into page coordinates by adding the
     * rounded top. X values are used unchanged. It also sets adBottom and adRect from the view's
     * measured height, so it must run after the view is measured.
     */
    private void layoutAdViews(float top) {
        float adTopRounded = Math.round(top);
        if (null != adView){
            Rect btnLoc = adView.getBtnLocation();
            if (null != btnLoc) {
                btnLeft = btnLoc.left;
                btnTop = btnLoc.top + adTopRounded;
                btnRight = btnLoc.right;
                btnBottom = btnLoc.bottom + adTopRounded;
            }

            adBottom = adTopRounded + adView.getMeasuredHeight();
            adRect.set((int) adLeft, (int) adTopRounded, (int) adRight, (int) adBottom);
            Rect rect = adView.getImageLocation();
            if (null != rect) {
                imageRect.set(rect.left, rect.top + (int) adTopRounded, rect.right, rect.bottom + (int) adTopRounded);
            }
        }
    }

    /**
     * Reward page style 5 only applies to an ad with render_type 1; a hidden or missing ad never
     * qualifies.
     */
    private boolean isStyleFive() {
        return PrefsHelper.getRewardPageStyle() == 5
                && getAd() != null && getAd().getRender_type() == 1;
    }

    /**
     * Style seven needs the same conditions with preference value 7; it switches to the V2 view
     * and to full-height placement.
     */
    private boolean isStyleSeven() {
        boolean canusing = PrefsHelper.getRewardPageStyle() == 7
                && getAd() != null && getAd().getRender_type() == 1;
        return canusing;
    }

    /**
     * The countdown tip shows only on a countdown page in paged mode with a nonzero chapter
     * countdown time. A video ad also needs the video close switch to be something other than 1.
     */
    private boolean shouldShowCountDown() {
        return isCountDownPage() && getAd() != null && pageAdInfo != null && pageAdInfo.chapter_count_down_time != 0
                && !isScrollMode() && (!getAd().isVideoAdBean() || PrefsHelper.getVideoAdCloseSwitch() != 1);
    }

    /**
     * True for a chapter ad whose new-chapter info sets either the video or the plain chapter
     * countdown above zero.
     */
    private boolean hasChapterCountDown() {
        boolean isChapter = isChapterAd();
        if (!isChapter)
            return false;

        ReadConfigBean.NewChapterAdInfo info = getNewChapterAdInfo();
        int count_down_time_video_ad = info.count_down_time_video_ad;
        int chapter_count_down_time = info.chapter_count_down_time;
        if (count_down_time_video_ad > 0 || chapter_count_down_time > 0)
            return true;

        return false;
    }

    /**
     * drawTipText and drawRemoveAdStyle both use this test; the tip also needs non-empty tipText.
     */
    private boolean hasTipText() {
        return (shouldShowCountDown() || hasChapterCountDown()) && !StringUtils.isEmpty(tipText);
    }

    /**
     * Compact style needs button type 1 together with either button state 1 or page style 1.
     */
    private boolean isCompactStyle() {
        if (getBtnState() == 1 && isButtonTypeOne())
            return true;
        if (pageStyle == 1 && isButtonTypeOne())
            return true;

        return false;
    }

    /**
     * Both the page button type (1) and the remove-ad option state (2) must match.
     */
    private boolean isButtonTypeOne() {
        return getPageBtnType() == 1 &&
                getRemoveAdState() == 2;
    }

    /**
     * Preload-web layout applies only for single page style 6, a render_type 0 ad, and an ad that
     * supports web preloading.
     */
    private boolean isPreloadWebEnabled() {
        return PrefsHelper.getReadAdSinglePageStyle() == 6
                && getAd() != null && getAd().getRender_type() == 0
                && getAd().isSupportPreLoadWeb();
    }

    /**
     * Sends a show event carrying the chapter, style, optional ac_id and ad identifiers. When
     * there is no ad it sends adType 2 instead of the identifiers. is_show_video_button is 1 only
     * for aid button type 2 when the video button is shown.
     */
    private void reportAdShow(String pageCode, String spmId, int chapterAdIndex) {

        int aidPageBtnType = getAidPageBtnType();
        int isShowButton = (aidPageBtnType == 2 && isVideoButtonShown()) ? 1 : 0;
        StatParams params = new StatParams();
        params.put("chapterid", chapterId);
        params.put("style", getRemoveAdColor());
        String acId = removeAdOption != null ? removeAdOption.ac_id : null;
        if (!TextUtils.isEmpty(acId)) {
            params.put("ac_id", acId);
        }
        params.put("adPageType", 0);
        params.put("is_show_video_button", isShowButton);
        if (getAd() != null) {
            params.put("uniqid", getAd().getUniqid());
            params.put("slotId", getAd().getSlot_id());
            params.put("adId", getAd().getAd_id());
            params.put("adType", getAd().isVideoAdBean() ? 1 : 0);
            params.put("source", getAd().getSource());
            params.put("qid", getAd().getQid());
            params.put("sid", getAd().getSid());
            params.put("render_type", getAd().getRender_type());
            params.put("adFromType", getAd().getAdFromType());
        } else {
            params.put("adType", 2);
        }
        StatReporter.getInstance().reportShow(pageCode, spmId, null, "wkr25026024", chapterAdIndex, null, System.currentTimeMillis(), -1, params);
    }

    /**
     * Click path for render_type 1 ads. It always sends one custom event, then one more report.
     * With a cached reward ad it sends the reward ad's identifiers. Otherwise it reports the
     * compact button (encourage state 1), the VIP link (state 4) or a deeplink button (type 3).
     * The outer catch keeps a reporting failure from breaking the click.
     */
    private void reportRewardClick(String pageCode, String spmId, int chapterAdIndex) {
        try {
            int aidPageBtnType = getAidPageBtnType();
            int isShowButton = (aidPageBtnType == 2 && isVideoButtonShown()) ? 1 : 0;
            StatParams params = StatParams.create();
            params.put("is_show_video_button", isShowButton == 1 ? 1 : 0);
            StatReporter.getInstance().reportCustomEvent(pageCode, spmId, null, "wkr27010371", chapterAdIndex, null,
                    System.currentTimeMillis(), params);
            if (isRewardAdEnabled()) {
                // The reward ad is looked up again from AdManager rather than taken from this
                // page's ad, so its identifiers can differ from the ad shown.
                WFADRespBean.DataBean.AdsBean adsBean = AdManager.getInstance().getRewardAd(0);
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (adsBean != null) {
                        jsonObject.put("adId", adsBean.getAd_id());
                        jsonObject.put("slotId", adsBean.getSlot_id());
                        jsonObject.put("uniqid", adsBean.getUniqid());
                        jsonObject.put("qid", adsBean.getQid());
                        jsonObject.put("sid", adsBean.getSid());
                    }
                    jsonObject.put("is_show_video_button", isShowButton == 1 ? 1 : 0);
                    jsonObject.put("button_style", getButtonStyle());
                    jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());
                    StatReporter.getInstance().reportShow(pageCode, spmId, "wkr2501", "wkr2501016", chapterAdIndex, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Unlike reportButtonClick, this compact branch also needs encourage state 1 and
                // does not send sid.
                if (isCompactStyle() && getAdLayoutType() == 1 && getEncourageVideoState() == 1) {
                    //紧凑模板，点击的是广告按钮
                    JSONObject props = new JSONObject();
                    props.put("chapterid", chapterId);
                    props.put("style", getRemoveAdColor());
                    String acId = removeAdOption != null ? removeAdOption.ac_id : null;
                    if (!TextUtils.isEmpty(acId)) {
                        props.put("ac_id", acId);
                    }
                    props.put("button_type", getButtonItem() != null ? getButtonItem().getId() : "");
                    props.put("is_show_video_button", (isShowButton == 1) ? 1 : 0);
                    props.put("adPageType", 0);
                    if (getAd() != null) {
                        props.put("uniqid", getAd().getUniqid());
                        props.put("slotId", getAd().getSlot_id());
                        props.put("adId", getAd().getAd_id());
                        props.put("adType", getAd().isVideoAdBean() ? 1 : 0);
                        props.put("source", getAd().getSource());
                        props.put("qid", getAd().getQid());
                        props.put("render_type", getAd().getRender_type());
                        props.put("adFromType", getAd().getAdFromType());
                    } else {
                        props.put("adType", 2);
                    }
                    StatReporter.getInstance().reportShow(pageCode, null, null, "wkr2502606", chapterAdIndex, null, System.currentTimeMillis(), -1, props);
                } else if (vipLinkView != null && getEncourageVideoState() == 4) {
                    //VIP样式的点击
                    try {
                        JSONObject json = new JSONObject();
                        json.put("chapterid", chapterId);
                        if (getAd() != null) {
                            json.put("render_type", getAd().getRender_type());
                        }
                        StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr25079", "wkr2507901", chapterAdIndex, null, System.currentTimeMillis(), -1, json);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (getPageBtnType() == 3) {
                    StatParams params1 = StatParams.create();
                    params1.put("deeplink", getPageBtnData().getDeep_link());
                    params1.put("page_btn_type", getPageBtnType());
                    params1.put("button_type", getButtonItem() != null ? getButtonItem().getId() : "");
                    StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr250128", "wkr25012801", chapterAdIndex, null, System
                            .currentTimeMillis(), -1, params1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click path for ads that are not render_type 1. It matches reportRewardClick except that the
     * compact branch needs no encourage state. The VIP report is sent whenever a VIP link exists,
     * on top of whichever branch ran.
     */
    private void reportButtonClick(String pageCode, String spmId, int chapterAdIndex) {

        try {
            int aidPageBtnType = getAidPageBtnType();
            int isShowButton = (aidPageBtnType == 2 && isVideoButtonShown()) ? 1 : 0;
            StatParams params = StatParams.create();
            params.put("is_show_video_button", isShowButton == 1 ? 1 : 0);
            StatReporter.getInstance().reportCustomEvent(pageCode, spmId, null, "wkr27010371", chapterAdIndex, null,
                    System.currentTimeMillis(), params);
            if (isRewardAdEnabled()) {
                WFADRespBean.DataBean.AdsBean adsBean = AdManager.getInstance().getRewardAd(0);
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (adsBean != null) {
                        jsonObject.put("adId", adsBean.getAd_id());
                        jsonObject.put("slotId", adsBean.getSlot_id());
                        jsonObject.put("uniqid", adsBean.getUniqid());
                        jsonObject.put("qid", adsBean.getQid());
                        jsonObject.put("sid", adsBean.getSid());
                    }
                    jsonObject.put("is_show_video_button", isShowButton == 1 ? 1 : 0);
                    jsonObject.put("button_style", getButtonStyle());
                    jsonObject.put("reward_ad_loader_type", AdManager.getInstance().getRewardAdLoaderType());
                    StatReporter.getInstance().reportShow(pageCode, spmId, "wkr2501", "wkr2501016", chapterAdIndex, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (isCompactStyle() && getAdLayoutType() == 1) {
                    //紧凑模板
                    JSONObject props = new JSONObject();
                    props.put("chapterid", chapterId);
                    props.put("style", getRemoveAdColor());
                    String acId = removeAdOption != null ? removeAdOption.ac_id : null;
                    if (!TextUtils.isEmpty(acId)) {
                        props.put("ac_id", acId);
                    }
                    props.put("button_type", getButtonItem() != null ? getButtonItem().getId() : "");
                    props.put("adPageType", 0);
                    props.put("is_show_video_button", (isShowButton == 1) ? 1 : 0);
                    if (getAd() != null) {
                        props.put("uniqid", getAd().getUniqid());
                        props.put("slotId", getAd().getSlot_id());
                        props.put("adId", getAd().getAd_id());
                        props.put("adType", getAd().isVideoAdBean() ? 1 : 0);
                        props.put("source", getAd().getSource());
                        props.put("qid", getAd().getQid());
                        props.put("sid", getAd().getSid());
                        props.put("render_type", getAd().getRender_type());
                        props.put("adFromType", getAd().getAdFromType());
                    } else {
                        props.put("adType", 2);
                    }
                    StatReporter.getInstance().reportShow(pageCode, null, null, "wkr2502606", chapterAdIndex, null, System.currentTimeMillis(), -1, props);
                } else if (getPageBtnType() == 3) {
                    //广告点击
                    StatParams params1 = StatParams.create();
                    params1.put("deeplink", getPageBtnData().getDeep_link());
                    params1.put("page_btn_type", getPageBtnType());
                    params1.put("button_type", getButtonItem() != null ? getButtonItem().getId() : "");
                    StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr250128", "wkr25012801", chapterAdIndex, null, System
                            .currentTimeMillis(), -1, params1);
                }
            }
            // Kept outside the if/else chain, so a VIP link click is reported even after a reward
            // or compact report.
            if (vipLinkView != null) {
                //点击VIP购买按钮
                try {
                    JSONObject json = new JSONObject();
                    json.put("chapterid", chapterId);
                    if (getAd() != null) {
                        json.put("render_type", getAd().getRender_type());
                    }
                    StatReporter.getInstance().reportShow(pageCode, "wkr25", "wkr25079", "wkr2507901", chapterAdIndex, null, System.currentTimeMillis(), -1, json);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A hidden ad reads as null here, so every helper that goes through getAd treats a hidden ad
     * like a missing one.
     */
    private WFADRespBean.DataBean.AdsBean getAd() {
        if (adHidden) {
            return null;
        }
        return adData;
    }

    /**
     * Draws the title and description block above the ad, only for single page style 5. It sits
     * 8dp above the VIP link or 56dp above the ad view, clamped below the status bar plus 30dp or
     * below 35dp. For example, view top 600, height 120 and 56dp = 168 give 312. It returns the
     * block bottom, or 0 when nothing is drawn.
     */
    private float drawAdTextView(Canvas canvas) {
        if (PrefsHelper.getReadAdSinglePageStyle() != 5) {
            return 0;
        }
        if (adTextView == null) {
            adTextView = new SingleAdTextView(WKRApplication.getInstance());
        }
        float targetY = 0;
        if (null != getAd()) {
            adTextView.setContent(getAdTitle(), getAdDescription());
            // A height spec of -2 is passed as a raw value rather than built with makeMeasureSpec.
            adTextView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY), -2);
            int viewHeight = adTextView == null ? 0 : adTextView.getMeasuredHeight();
            // vipLinkView.getTop and adView.getTop come from layout calls made earlier in
            // drawAdContent, so this must run after those layouts.
            if (vipLinkView != null) {
                targetY = vipLinkView.getTop() - viewHeight - DensityUtil.dp2px(8);
            } else if (adView != null) {
                targetY = adView.getTop() - viewHeight - DensityUtil.dp2px(56);
            }
            if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                float minY = DensityUtil.getStatusBarHeight(WKRApplication.getInstance()) + DensityUtil.dp2px(30);
                if (targetY < minY) {
                    targetY = minY;
                }
            } else {
                if (targetY < DensityUtil.dpToPxFloat(35)) {
                    targetY = DensityUtil.dpToPxFloat(35);
                }
            }
            adTextView.setTextColorIfNeed(AdController.titleColor);
            adTextView.layout(0, (int) targetY, pageWidth, (int) targetY + viewHeight);
            canvas.save();
            canvas.translate(0, targetY);
            adTextView.draw(canvas);
            canvas.restore();
            return targetY + viewHeight;
        }
        return 0;
    }

    /**
     * Draws the remove-ad button label and its optional fill and border, and returns the rectangle
     * used as its touch area. The label is truncated to the page width. The baseline sits 32dp
     * plus the title height below top, or 48dp when a fill or border exists. With density 3, top
     * 1500 and title height 60, a bordered button gets baseline 1500 + 144 + 60 = 1704.
     */
    private RectF drawRemoveAdButton(Canvas canvas, Paint paint, float top) {
        int textColor = Color.BLACK;
        // Night mode uses the night colour from the button item; day mode parses the configured
        // hex and keeps black if parsing fails.
        if (ReaderConfig2.getInstance().isNightMode()) {
            textColor = getNightTextColor();
        } else {
            try {
                textColor = Color.parseColor(getTextColorHex());
            } catch (Throwable ignore) {
            }
        }


        paint.setColor(textColor);
        // getTextSize is read as dp here, so the 60 fallback means 60dp.
        paint.setTextSize(DensityUtil.dp2px(getTextSize()));
        String title = getRemoveAdName();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        float textWidth = paint.measureText(title);
        if (textWidth > pageWidth) {
            title = title.substring(0, paint.breakText(title, true, pageWidth, null));
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titleHeight = fontMetrics.descent - fontMetrics.ascent;
        textWidth = paint.measureText(title);
        float verticalPadding = DensityUtil.dp2px(8);
        float buttonHeight = DensityUtil.dp2px(32);
        int horizontalPadding = DensityUtil.dp2px(16);
        float verticalPadding2 = DensityUtil.dp2px(10);
        float horizontalPadding2 = DensityUtil.dp2px(67);

        float buttonSpacing = getButtonItem() != null && (getButtonItem().hasFillColor() || getButtonItem().hasBorder()) ? buttonHeight + horizontalPadding : buttonHeight;

        float middleY = top + buttonSpacing + titleHeight;
        float leftX = (pageWidth - textWidth) / 2;
        // Styles five and seven centre the label in the space between top and the page bottom
        // instead of stacking it below top.
        if (isStyleFive() | isStyleSeven()) {
            middleY = top + (pageHeight - top) / 2 + titleHeight / 2;
        }
        // Without a fill or border, the touch area is the text bounds widened by 16dp on each
        // side.
        btnRect = new RectF(leftX - horizontalPadding, middleY + fontMetrics.ascent, leftX + textWidth + horizontalPadding,
                middleY + fontMetrics.descent);


        Paint.Style prevStyle = paint.getStyle();
        float prevStrokeWidth = paint.getStrokeWidth();
        if (getButtonItem() != null) {
            //有背景
            if (getButtonItem().hasFillColor()) {
                try {
                    paint.setColor(Color.parseColor(getButtonItem().getFill_color()));
                    if (compactLayout) {
                        btnRect.set(horizontalPadding2, middleY + fontMetrics.ascent - verticalPadding2, pageWidth - horizontalPadding2, middleY + fontMetrics.descent + verticalPadding2);
                    } else {
                        btnRect.set(horizontalMargin, middleY + fontMetrics.ascent - horizontalPadding, pageWidth - horizontalMargin, middleY + fontMetrics.descent + horizontalPadding);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(borderWidth * 2);
                    canvas.drawRoundRect(btnRect, verticalPadding, verticalPadding, paint);
                } catch (Exception e) {
                }
            }
            //有边框
            if (getButtonItem().hasBorder()) {
                try {
                    paint.setColor(Color.parseColor(getButtonItem().getBorder_color()));
                    paint.setStyle(Paint.Style.STROKE);
                    if (compactLayout) {
                        btnRect.set(horizontalPadding2, middleY + fontMetrics.ascent - verticalPadding2, pageWidth - horizontalPadding2, middleY + fontMetrics.descent + verticalPadding2);
                    } else {
                        btnRect.set(horizontalMargin, middleY + fontMetrics.ascent - horizontalPadding, pageWidth - horizontalMargin, middleY + fontMetrics.descent + horizontalPadding);
                    }
                    paint.setStrokeWidth(borderWidth * 2);
                    canvas.drawRoundRect(btnRect, verticalPadding, verticalPadding, paint);
                } catch (Exception e) {
                }
            }
        }

        // Restores style, stroke width and colour so the label and later users of the shared paint
        // see normal fill text.
        paint.setStyle(prevStyle);
        paint.setStrokeWidth(prevStrokeWidth);
        paint.setColor(textColor);
        int preFlags = paint.getFlags();
        if (getButtonItem() != null && getButtonItem().hasUnderline()) {
            paint.setFlags(preFlags | Paint.UNDERLINE_TEXT_FLAG);
        }
        canvas.drawText(title, leftX, middleY, paint);
        paint.setFlags(preFlags);
        return btnRect;
    }

    /**
     * 绘制提示文字
     */
    private void drawTipText(Canvas canvas, Paint paint, float textTopY) {
        // Clears the tip bounds first, so touch tests find no tip when this returns early.
        tipLeft = 0;
        tipRight = 0;
        tipBottom = 0;
        tipTop = 0;
        if (!hasTipText()) return;
        String tip = tipText;
        paint.setTextSize(DensityUtil.dp2px(14));
        paint.setStrokeWidth(0);
        if (AdController.contentColor != 0) {
            paint.setColor(AdController.contentColor);
        } else {
            paint.setColor(Color.parseColor("#FF685D4E"));
        }
        int n = paint.breakText(tip, true, pageWidth, null);
        if (n < tip.length()) {
            tip = tip.substring(0, n);
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this is roughly the glyph height above the baseline, without the
        // descent.
        float h = -fm.descent - fm.ascent;
        // A zero top (no button drawn) places the tip relative to 40dp above the page bottom.
        if (textTopY <= 0) {
            textTopY = pageHeight - DensityUtil.dp2px(40);
        }
        // Centres the tip in the remaining gap, capped at 25dp. With pageHeight 2000, top 1800 and
        // h 40, the gap is 80, the cap at density 3 is 75, and the baseline lands at 1915.
        float lowerOffset = (pageHeight - textTopY - h) / 2;
        if (lowerOffset > DensityUtil.dp2px(25)) {
            lowerOffset = DensityUtil.dp2px(25);
        }

        float y = textTopY + h + lowerOffset;
        float w1 = paint.measureText(tip);
        float x = (pageWidth - w1) / 2;
        tipLeft = x;
        tipRight = x + w1;
        tipTop = textTopY + lowerOffset;
        tipBottom = y;
        canvas.drawText(tip, x, y, paint);
    }

    /**
     * Main draw sequence. It re-measures when needed, draws the hint line, and feeds the ad view
     * its images, texts and button. It then positions the view for the active style, draws the
     * view, the remove-ad button and the tip, and fires the draw listener once. The later steps
     * read geometry written by the earlier ones, so the order matters.
     */
    private void drawAdContent(Canvas canvas, Paint paint, ReportAdBean reportAdBean) {
        // With neither a live ad nor a default ad, it loads the default ad for this chapter so
        // fallback image and title have a source.
        if (getAd() == null && defaultAd == null) {
            AdBitmapUtil.loadDefaultAd(chapterId);
            defaultAd = AdBitmapUtil.getDefaultAd();
        }

        // Layout is recomputed when the text offset (and so titleTop) has changed, or when a
        // different non-null ad is shown. Saving lastAd then stops the next draw from redoing it.
        if (titleTop != DensityUtil.dpToPxFloat(35) + getTextOffset() || isAdChanged()) {
            float w = pageWidth;
            float h = pageHeight;
            measureAdArea((int) w, (int) h, measuredContentWidth, measuredSidePadding);
            layoutAdArea(horizontalMargin, verticalOffset, bottomOffset);
            lastAd = getAd();
        }
        float lineY;
        // The hint sentence with a short line on each side is skipped for styles five and seven,
        // which use the full page.
        if (removeAdEnabled && !isStyleFive() && !isStyleSeven()) {
            //画去广告文字
            paint.setColor(AdController.hintTextColor);
            paint.setTextSize(textSize);
            String text = "下方广告收入用于支付作者稿费";
            float w1 = paint.measureText(text);
            float x = (pageWidth - w1) / 2;
            float y = textBaseline;
            canvas.drawText(text, x, y, paint);
            paint.setColor(AdController.hintLineColor);
            //画横线
            Paint.FontMetrics fm = paint.getFontMetrics();
            float h = -fm.descent - fm.ascent;
            float startX = x - lineGap - lineLength;
            // Each line sits at half the text height above the baseline and reaches from lineGap
            // to lineGap plus lineLength away from the text.
            lineY = y - h / 2;
            canvas.drawLine(startX, lineY, x - lineGap, lineY, paint);
            canvas.drawLine(x + w1 + lineGap, lineY, x + w1 + lineGap + lineLength, lineY, paint);
        }
        //绘制广告数据

        String title;
        // Same fallback texts as getTextOffset, so the measured offset and the drawn title agree.
        if (getAd() != null) {
            title = getAdDescription();
        } else {
            if (isStyleFive() || isStyleSeven()) {
                title = "每期精选书籍，让你找到真正的知音";
            } else if (defaultAd != null) {
                title = defaultAd.getTitle();
            } else {
                title = "翻开一本书，打开一个新的世界";
            }
        }
        if (null == title) {
            title = "";
        }
        // The first draw picks the view type. When a real ad replaces a default ad, defaultAd is
        // cleared and, for style seven, a V2 view is built in place of the existing one.
        if (adView == null) {
            if (isStyleSeven()) {
                adView = (AdSinglePageBase) ViewFactory.createView(WKRApplication.getInstance(), ViewFactory.ViewType.AD_SINGLE_NEW_PAGE_V2);
            } else {
                adView = (AdSinglePageBase) ViewFactory.createView(WKRApplication.getInstance(), ViewFactory.ViewType.AD_SINGLE_NEW_PAGE);
            }
        } else if (defaultAd != null) {
            if (getAd() != null) {
                defaultAd = null;
                if (isStyleSeven()) {
                    adView = (AdSinglePageBase) ViewFactory.createView(WKRApplication.getInstance(), ViewFactory.ViewType.AD_SINGLE_NEW_PAGE_V2);
                }
            }
        }
        int w = -1;
        int h = -1;
        int pw = -1;
        int ph = -1;
        // The image slot size from the current view is the decode target; both stay -1 when the
        // view has no image location yet.
        Rect imageLocation = adView.getImageLocation();
        if (imageLocation != null) {
            LogUtil.d("PageSingleAd", "imageLocation = " + imageLocation + " " + imageLocation.width() + ":" + imageLocation.height());
            w = imageLocation.width();
            h = imageLocation.height();
        } else {
            LogUtil.e("PageSingleAd", "imageLocation = null");
        }
        Bitmap tmpBitmap = null;

        ArrayList<String> lpList;
        // Only the first local path is used. loadBitmap may return null and finish later through
        // loadListener, which triggers a redraw.
        if (getAd() != null && (lpList = getAd().getLocal_path()) != null && lpList.size() > 0) {
            String lp = lpList.get(0);
            AdBitmapCache imageManager = AdBitmapCache.getInstance();
            tmpBitmap = imageManager.loadBitmap(lp, w, h, loadListener);
        }
        // When no ad bitmap is ready, styles five and seven draw without an image. Other styles
        // fall back to the default ad image, then the shared default bitmap. Each case records a
        // matching entry in reportAdBean.
        if (tmpBitmap == null || tmpBitmap.isRecycled()) {
            if (isStyleFive() || isStyleSeven()) {
                if (reportAdBean != null) {
                    reportAdBean.AddAdReport("0", "", title);
                }
            } else {
                if (defaultAd != null) {
                    tmpBitmap = AdBitmapCache.getInstance().getBitmap(defaultAd.getImg(), w, h);
                }
                if (tmpBitmap == null || tmpBitmap.isRecycled()) {
                    tmpBitmap = AdBitmapCache.getInstance().getDefaultBitmap();
                    if (reportAdBean != null) {
                        reportAdBean.AddAdReport("0", "", title);
                    }
                } else {
                    if (reportAdBean != null) {
                        reportAdBean.AddAdReport(defaultAd.getImg_url(), defaultAd.getImg_url(), title);
                    }
                }
            }
        } else {
            if (reportAdBean != null && getAd() != null && getAd().getAd_id() != null && getAd().getInsertIMG() != null) {
                reportAdBean.AddAdReport(getAd().getAd_id(), getAd().getInsertIMG(), title);
            }
        }

        adView.setAdImage(tmpBitmap, isStyleFive() || isStyleSeven(), getAd());
        Rect adIconLocation = adView.getAdIconLocation();
        if (adIconLocation != null) {
            pw = adIconLocation.width();
            ph = adIconLocation.height();
        }
        String appIconLocalPath = null;
        Bitmap appIconBitmap = null;

        // The app icon comes from the local icon path, else from the app info icon; pw and ph stay
        // -1 when the view has no icon slot.
        if (getAd() != null) {
            if (!StringUtils.isEmpty(getAd().getAppIconLocalPath())) {
                appIconLocalPath = getAd().getAppIconLocalPath();
            } else if (getAd().getAd_app_info() != null) {
                appIconLocalPath = getAd().getAd_app_info().getApp_icon();
            }
            if (!StringUtils.isEmpty(appIconLocalPath)) {
                AdBitmapCache imageManager = AdBitmapCache.getInstance();
                appIconBitmap = imageManager.loadBitmap(appIconLocalPath, pw, ph, loadListener);
            }
        }

        // Single page style 7 reuses the main image as the icon when no icon bitmap is ready.
        if (PrefsHelper.getReadAdSinglePageStyle() == 7) {
            if (appIconBitmap == null || appIconBitmap.isRecycled()) {
                appIconBitmap = tmpBitmap;
            }
        }
        adView.setAdIcon(appIconBitmap);

        // Logo text comes from the SDK source name, else the feed source, else the ad's own
        // source, and is empty with no ad.
        if (ReaderConfigUtil.isSdkAdModelEnabled() && getAd() != null && null != getAd().getAdModel()
                && null != getAd().getAdModel().getAdData() && null != getAd().getAdModel().getAdData().sourceInfo) {
            adView.setAdLogo(getAd().getAdModel().getAdData().sourceInfo.adSourceName);
        } else {
            if (getAd() != null && null != getAd().getAdModel() && null != getAd().getAdModel().getFeedAdData()) {
                adView.setAdLogo(getAd().getAdModel().getFeedAdData().getSource());
            } else {
                adView.setAdLogo(getAd() == null ? "" : getAd().getSource());
            }
        }
        // The start overlay is shown only for a video ad that does not autoplay.
        if (getAd() != null && getAd().isVideoAdBean() && !getAd().isAutoPlay()) {
            adView.setAdVideoStartShow(true);
        } else {
            adView.setAdVideoStartShow(false);
        }
        // Style seven shows the headline as title and the description as content. Other styles
        // swap them, and style 8 shows the app name as content.
        if (isStyleSeven()) {
            adView.setAdTitle(getAdTitle());
            adView.setAdContent(title);
        } else {
            adView.setAdTitle(title);
            if (PrefsHelper.getReadAdSinglePageStyle() == 8) {
                String appName = getAd() != null && getAd().getAd_app_info() != null
                        && !StringUtils.isEmpty(getAd().getAd_app_info().getApp_name()) ? getAd().getAd_app_info().getApp_name() : "";
                adView.setAdContent(appName);
            } else {
                adView.setAdContent(getAdTitle());
            }
        }
        String buttonString = "";

        // Button text precedence is the attach detail button text, then the native call to action,
        // then a non-empty feed button text; otherwise "".
        if (getAd() != null && getAd().getAttach_detail() != null && !TextUtils.isEmpty(getAd().getAttach_detail().getButton_text())) {
            buttonString = getAd().getAttach_detail().getButton_text();
        } else {
            if (getAd() != null && null != getAd().getAdModel() && getAd().getAdModel().getNativeAdData() != null) {
                buttonString = getAd().getAdModel().getNativeAdData().getCallToAction();
            } else if (getAd() != null && null != getAd().getAdModel() && getAd().getAdModel().getFeedAdData() != null) {
                String buttonText = getAd().getAdModel().getFeedAdData().getButtonText();
                if (!StringUtils.isEmpty(buttonText)) {
                    buttonString = buttonText;
                }
            } else {
                buttonString = "";
            }
        }


        adView.setAdButton(buttonString);
        if (getAd() != null && adView instanceof AdSingleNewPage) {
            if (isPreloadWebEnabled()) {
                ((AdSingleNewPage) adView).setPreloadWeb(getAd(), getAd().isSupportPreLoadWeb(), AdController.backgroundColor, AdController.titleColor, AdController.contentColor);
            }
        }
        // Theme colours are pushed into the view only when the paint colour switch preference is
        // 1.
        if (PrefsHelper.getAdPaintColorSwitch() == 1) {
            adView.setAdPaintColor(AdController.backgroundColor, AdController.titleColor, AdController.contentColor);
        }
        if (adView instanceof AdSingleNewPage) {
            if(PrefsHelper.getReadAdSinglePageStyle() == 5) {
                adView.setVisiableWithImageCloseBtn(isCloseButtonVisible());
            }else {
                adView.setVisiableWithImageCloseBtn(isCloseButtonVisible());
            }
        }else if(adView instanceof AdSingleNewPageV2){
            adView.setVisiableWithImageCloseBtn(isCloseButtonVisible());
        }
        // App version info is shown only when the app info sets a nonzero permission style.
        if (getAd() != null && getAd().getAd_app_info() != null && getAd().getAd_app_info().getPermissionStyle() != 0) {
            adView.setAdAppVersionInfo(getAd().getAd_app_info().getApp_name());
        } else {
            adView.setAdAppVersionInfo(null);
        }
        if (adView instanceof AdSingleNewPage) {
            ((AdSingleNewPage) adView).updateLayout();
        }
        // Placement starts full width. Styles five and seven stack below the status bar and top
        // margin, and the VIP link is drawn above the ad unless single page style is 6.
        adLeft = 0;
        adRight = pageWidth;
        if (isStyleFive() || isStyleSeven()) {
            adTop = 0;
            if (compactLayout) {
                if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                    adTop += DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
                }
                adTop += DensityUtil.dp2px(38);
            } else {
                if (isScrollMode()) {
                    if (isStyleSeven()) {
                        adTop += DensityUtil.dp2px(72);
                    } else {
                        adTop += baseMargin;
                    }
                } else {
                    if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                        adTop += DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
                    } else {
                        if (isStyleSeven()) {
                            adTop += DensityUtil.dp2px(47);
                        }
                    }
                    adTop += baseMargin;
                }
                if (PrefsHelper.getReadAdSinglePageStyle() != 6) {
                    adTop = drawTopVipLink(canvas, adTop);
                }
            }
            // The V2 view fits a 9:16 image into the free area. With adHeight 1500 and adWidth
            // 972, width 1500*9/16 = 843 is narrower, so the width shrinks to 843 and the view is
            // centred with a shift.
            if (adView instanceof AdSingleNewPageV2) {
                int adWidth = 0;
                int adHeight = 0;
                if (compactLayout) {
                    adWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(40);
                    adHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(114));
                } else {
                    adWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance()) - DensityUtil.dp2px(36);
                    adHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(136));
                }

                {
                    int width = adHeight * 9 / 16;
                    if (width >= adWidth) {
                        // When the height-limited width would overflow, the height is derived from
                        // the width instead and the exact size becomes the ratio.
                        adHeight = adWidth * 16 / 9;
                        adView.setImageMaxHeight(adHeight);
                        adView.setImageRatio(adWidth, adHeight);
                    } else {
                        adWidth = width;
                        adView.setImageMaxHeight(adHeight);
                        adView.setImageRatio(9, 16);
                    }
                    adLeft = (DensityUtil.getScreenWidth(WKRApplication.getInstance()) - adWidth) >> 1;
                    adRight = (DensityUtil.getScreenWidth(WKRApplication.getInstance()) - adLeft);
                    adView.measure(View.MeasureSpec.makeMeasureSpec(adWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(adHeight, View.MeasureSpec.UNSPECIFIED));
                    adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
                }
            } else {
                // Other views try a 2:3 image at full width. For example, width 1080 gives 1620,
                // but if only 1400 fits, 1400/1080 is below 1.5 and the height drops to 1400.
                int actualWidth = pageWidth;
                int actualHeight = actualWidth / 2 * 3;

                int maxHeight;
                if (compactLayout) {
                    maxHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(114));
                } else {
                    maxHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(136));
                }
                {
                    if (1.5F > maxHeight / (float) actualWidth) {
                        actualHeight = maxHeight;
                        adView.setImageRatio(actualWidth, actualHeight);
                        adView.setImageMaxHeight(actualHeight);
                    } else {
                        adView.setImageRatio(2, 3);
                    }

                    adView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(actualHeight, View.MeasureSpec.UNSPECIFIED));
                    adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
                }
            }
        } else {
            // Ordinary ads use a 16:9 image. Scroll mode puts them below the top padding and VIP
            // link, preload-web fills down to 96dp above the bottom, and otherwise they are
            // centred vertically.
            adView.setImageRatio(16, 9);
            if (isScrollMode()) {
                adTop = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_top_padding) + baseMargin + getLayoutHeight();
                adView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            } else if (isPreloadWebEnabled()) {
                if (ActivityUtil.isImmersiveStatusBar(WKRApplication.getInstance())) {
                    adTop = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
                } else {
                    adTop = 0;
                }
                adTop += baseMargin;
                int maxHeight = (int) (pageHeight - adTop - DensityUtil.dp2px(96));
                adView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            } else {
                adView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                adTop = (float) ((pageHeight - adView.getMeasuredHeight()) * 1. / 2);
                adView.layout((int) adLeft, (int) adTop, (int) adRight, (int) adTop + adView.getMeasuredHeight());
            }
            // VIP link and title block are drawn only outside compact layout; drawAdTextView
            // depends on the layout done just above.
            if (!compactLayout) {
                drawBottomVipLink(canvas);
                drawAdTextView(canvas);
            }
        }
        // Converts the button and image bounds to page coordinates before drawing, so hit tests
        // match this frame.
        layoutAdViews(adTop);
        canvas.save();
        // The view draws in its own coordinates, so the canvas is shifted to the ad origin and
        // restored afterwards.
        canvas.translate(adLeft, adTop);
        adView.draw(canvas);
        canvas.restore();
        // The returned button bottom becomes the tip's top reference; 0 makes drawTipText use its
        // bottom-of-page fallback.
        float textTopY = drawRemoveAdStyle(canvas, paint);
        drawTipText(canvas, paint, textTopY);

        // Notifies only once until onAdExposure or setLoadNotified clears the flag.
        if (!loadNotified && renderListener != null) {
            renderListener.onAdDrawn();
            loadNotified = true;
        }
    }

    /**
     * Chooses and draws the button under the ad and records its bounds in removeBtn*, or zeros
     * them when nothing is drawn. The start line is the page bottom minus the bottom padding for
     * style seven and preload-web, else adBottom. It moves up 8dp when a tip follows.
     */
    private float drawRemoveAdStyle(Canvas canvas, Paint paint) {
        LogUtil.d("PageBtnHelper", "drawRemoveAdSytle() -> PageBtnType:" + getPageBtnType() + "  EncourageVideoState:" + getEncourageVideoState());

        float bottomPadding = getBottomPadding();
        float dy;
        if (isStyleSeven() || isPreloadWebEnabled()) {
            dy = pageHeight - bottomPadding;
        } else {
            dy = adBottom;
        }
        if (hasTipText()) {
            dy = dy - DensityUtil.dp2px(8);
        }
        if ((isStyleFive() || isStyleSeven()) && !isScrollMode()) {
            DensityUtil.dp2px(20);
        }
        if ((isStyleFive() || isStyleSeven()) && isScrollMode()) {
            DensityUtil.dp2px(30);
        }

        // With the video button in encourage state 2 but no cached reward ad, the page switches to
        // the button config and extra held by PageButtonHelper.
        if (isVideoButtonShown() && getEncourageVideoState() == 2) {
            if (!hasRemoveAdCoupon()) {
                if (PageButtonHelper.getButtonConfig() != null) {
                    LogUtil.d("PageBtnHelper", "切换conf");
                    setButtonConfig(PageButtonHelper.getButtonConfig());
                }
                if (PageButtonHelper.getButtonExtra() != null) {
                    setButtonExtra(PageButtonHelper.getButtonExtra());
                }
            }
        }
        // A cached reward ad draws the reward button, or the centred VIP link in compact layout. A
        // deeplink type 3 button or a compact layout-1 style draws the remove-ad button.
        if (isRewardAdEnabled()) {
            if (compactLayout) {
                drawCenterVipLink(canvas, dy);
                removeBtnBottom = 0;
            } else {
                btnRect = drawRemoveAdButton(canvas, paint, dy);
                removeBtnLeft = btnRect.left;
                removeBtnTop = btnRect.top;
                removeBtnRight = btnRect.right;
                removeBtnBottom = btnRect.bottom;
            }
        } else if (getPageBtnType() == 3) {
            btnRect = drawRemoveAdButton(canvas, paint, dy);
            removeBtnLeft = btnRect.left;
            removeBtnTop = btnRect.top;
            removeBtnRight = btnRect.right;
            removeBtnBottom = btnRect.bottom;
        } else if (isCompactStyle() && getAdLayoutType() == 1) {
            btnRect = drawRemoveAdButton(canvas, paint, dy);
            removeBtnLeft = btnRect.left;
            removeBtnTop = btnRect.top;
            removeBtnRight = btnRect.right;
            removeBtnBottom = btnRect.bottom;
        } else {
            removeBtnLeft = 0;
            removeBtnTop = 0;
            removeBtnRight = 0;
            removeBtnBottom = 0;
        }
        // Returns the button bottom used by drawTipText. When no button is drawn, including the
        // compact reward branch, it returns 0.
        return removeBtnBottom;
    }

    /**
     * Places the VIP link directly above adTop, so adTop must already be final for this frame.
     */
    private void drawBottomVipLink(Canvas canvas) {
        if (vipLinkView != null) {
            vipLinkView.setTextColorIfNeed(AdController.vipLinkColor);
            int height = vipLinkView.getMeasuredHeight();
            vipLinkView.layout(0, (int) (adTop - height), pageWidth, (int) adTop);
            canvas.save();
            canvas.translate(0, adTop - height);
            vipLinkView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the VIP link at y and returns the y just below it; without a link it still reserves
     * 20dp.
     */
    private float drawTopVipLink(Canvas canvas, float y) {
        float h;
        if (vipLinkView != null) {
            vipLinkView.setTextColorIfNeed(AdController.vipLinkColor);
            int height = vipLinkView.getMeasuredHeight();
            h = height;
            vipLinkView.layout(0, (int) y, pageWidth, (int) y + height);
            canvas.save();
            canvas.translate(0, y);
            vipLinkView.draw(canvas);
            canvas.restore();
        } else {
            h = DensityUtil.dp2px(20);
        }
        return y + h;
    }

    /**
     * Button colour style of the remove-ad option, 0 when there is none; values 0 to 3 select
     * different paddings elsewhere.
     */
    public int getRemoveAdColor() {
        if (removeAdOption == null) {
            return 0;
        }
        return removeAdOption.color;
    }

    /**
     * Day text colour as a hex string; drawRemoveAdButton parses it and keeps black on failure.
     */
    public String getTextColorHex() {
        return getButtonItem() != null ? getButtonItem().getText_color() : "#333333";
    }

    /**
     * Returns a parsed colour int, not a resource id. A null or invalid night colour falls back to
     * the parsed default grey.
     */
    @ColorRes
    public int getNightTextColor() {
        String colorString = getButtonItem() != null ? getButtonItem().getText_color_night() : "#333333";
        int colorResult = 0;
        try {
            colorResult = Color.parseColor(colorString);
        } catch (Throwable ignored) {
            colorResult = Color.parseColor("#333333");
        }
        return colorResult;
    }

    /**
     * Font size from the button item, or 60 without one; the caller converts it from dp.
     */
    public float getTextSize() {
        return getButtonItem() != null ? getButtonItem().getText_size() : 60f;
    }

    /**
     * Centres the VIP link on y plus half the space between adBottom and the page bottom.
     */
    private void drawCenterVipLink(Canvas canvas, float y) {
        if (vipLinkView != null) {
            float targetY = y + (pageHeight - adBottom) / 2;
            vipLinkView.setTextColorIfNeed(AdController.vipLinkColor);
            int height = vipLinkView.getMeasuredHeight();
            vipLinkView.layout(0, (int) targetY - height / 2, pageWidth, (int) targetY + height / 2);
            canvas.save();
            canvas.translate(0, (int) targetY - height / 2);
            vipLinkView.draw(canvas);
            canvas.restore();
        }
    }


    public AdSinglePageBase getAdPageView() {
        return adView;
    }


    /**
     * Label of the remove-ad button, with a built-in default when no button item is configured.
     */
    public String getRemoveAdName() {
        return getButtonItem() != null ? getButtonItem().getName() : "立即去除广告";
    }


    /**
     * The app version rectangle is view-relative, so it is offset by the ad origin before testing.
     * It is false before any view exists, and the base test is used when the view reports no
     * rectangle.
     */
    @Override
    public boolean hitTestAppVersion(float x, float y) {
        if (adView == null) {
            return false;
        }
        Rect rect = adView.getAdAppVersionLocation();
        if (rect != null) {
            Rect rect_el = new Rect((int) adLeft + rect.left, (int) adTop + rect.top
                    , (int) adLeft + rect.right, (int) adTop + rect.bottom);
            return rect_el.contains((int) x, (int) y);
        }
        return super.hitTestAppVersion(x, y);
    }

    /**
     * Returns null unless the page ad info is the new-chapter subtype.
     */
    public ReadConfigBean.NewChapterAdInfo getNewChapterAdInfo() {
        return pageAdInfo instanceof ReadConfigBean.NewChapterAdInfo
                ? (ReadConfigBean.NewChapterAdInfo) pageAdInfo : null;
    }

    /**
     * True when AdManager holds a cached reward ad for this page type at index 0; the reward
     * branches depend on it.
     */
    public boolean hasRemoveAdCoupon() {
        boolean cacheExists = AdManager.getInstance().hasCachedRewardAd(getPage().getPageType(), 0);
        return cacheExists;
    }

    /**
     * Stores the margins, then sets adTop (scroll top padding or centred) and derives adBottom,
     * imageRect and adRect. getContentHeight uses the view's measured height once a view exists.
     * For example, pageHeight 2000, centerOffset 900 and a 36px offset give adTop 514 and a first
     * textBaseline of 257.
     */
    @Override
    public void layoutAdArea(float left, float textY, float bottomY) {

        horizontalMargin = left;
        verticalOffset = textY;
        bottomOffset = bottomY;
        adLeft = left;
        if (isScrollMode()) {
            adTop = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_top_padding) + baseMargin + getLayoutHeight();
        } else {
            adTop = (pageHeight - centerOffset) / 2f;
            adTop -= getTextOffset();
        }

        adRight = adLeft + (float) getAdWidth();
        adBottom = adTop + getContentHeight();
        // imageRect places the image titleTop below adTop with the 16:9 height from measureAdArea;
        // layoutAdViews later replaces it with the view's real bounds.
        imageRect = new Rect((int) adLeft, (int) (adTop + titleTop), (int) (adLeft + getAdWidth()), (int) (adTop + titleTop + imageHeight));
        adRectF = new RectF();
        if (!isScrollMode() && textBaseline == 0) {
            if (PrefsHelper.getReadAdSinglePageStyle() == 8) {
                textBaseline = adTop / 2 - DensityUtil.dp2px(10);
            } else {
                textBaseline = adTop / 2;
            }
        }
        adRect = new Rect((int) adLeft, (int) adTop, (int) (adLeft + getAdWidth()), (int) adBottom);

        // Unless the notify type preference is 1, the listener fires on every layout, which is
        // separate from the one-time notify in drawAdContent.
        if (PrefsHelper.getAdDrawNotifyType() != 1) {
            if (renderListener != null) {
                renderListener.onAdDrawn();
            }
        }
    }

    /**
     * The promptGap argument becomes contentWidth. textPadding must be set before getTextOffset is
     * called, because the offset depends on it. The image is 16:9 of the content width, for
     * example 960 wide gives 540 high. padding ends at 6dp after being reassigned.
     */
    @Override
    public void measureAdArea(int pageW, int pageH, float promptGap, float horizontalMargin) {
        super.measureAdArea(pageW, pageH, promptGap, horizontalMargin);
        contentWidth = promptGap;
        textPadding = DensityUtil.dpToPxFloat(4);
        titleTop = DensityUtil.dpToPxFloat(35) + getTextOffset();
        imageHeight = contentWidth * 9f / 16f;
        titleLineHeight = DensityUtil.dpToPxFloat(26);
        imageSpacing = DensityUtil.dpToPxFloat(8);
        titleTextSize = DensityUtil.sp2px(13);
        padding = DensityUtil.dpToPxFloat(6);
        // Content height stacks titleTop, image, spacing, title line, text padding and two
        // paddings. centerOffset is the same stack with 35dp in place of titleTop, so it leaves
        // out the text offset.
        adContentHeight = titleTop + imageHeight + imageSpacing + titleLineHeight + textPadding + padding * 2;
        centerOffset = +DensityUtil.dpToPxFloat(35) + imageHeight + imageSpacing + titleLineHeight + textPadding + padding * 2;
        contentTextSize = DensityUtil.dpToPxFloat(14);
        borderWidth = DensityUtil.dpToPxFloat(0.5f);
        textSize = DensityUtil.sp2px(13);
        padding = DensityUtil.dpToPxFloat(4);
        if (isScrollMode()) {
            textBaseline = baseMargin + DensityUtil.dpToPxFloat(36);
        }
        lineLength = DensityUtil.dpToPxFloat(24);
        lineGap = DensityUtil.dpToPxFloat(18);
        padding = DensityUtil.dpToPxFloat(6);
        DensityUtil.dpToPxFloat(10);
        DensityUtil.sp2px(14);
        if (isScrollMode()) {
            DensityUtil.dpToPxFloat(8);
        } else {
            DensityUtil.dpToPxFloat(40);
        }
        DensityUtil.dp2px(WKRApplication.getInstance(), 48);
        DensityUtil.dp2px(18);
        DensityUtil.dp2px(12);
    }

    /**
     * True only after style 5 has created the text view and the point falls inside it.
     */
    public boolean isTouchOnTextView(float x, float y) {
        boolean touchOn = adTextView != null && adTextView.isTouchInside(x, y);
        return touchOn;
    }

    /**
     * Plays the exit animation while the view still exists, then drops it so the next draw builds
     * a new one.
     */
    @Override
    public void releaseAdView() {
        if (adView != null) {
            playHorizAdOut();
        }
        adView = null;
    }

    /**
     * False when there is no VIP link.
     */
    public boolean isTouchOnVipLink(float pointx, float pointy) {
        return vipLinkView != null && vipLinkView.isTouchInside(pointx, pointy);
    }

    /**
     * After the base report, render_type 1 ads take the reward path and all others, including no
     * ad, take the button path. A show event follows when the ad content is visible. Exceptions
     * are caught so reporting cannot break click handling.
     */
    @Override
    public void reportAdClick(String pageCode, String spmId, int chapterAdIndex) {
        super.reportAdClick(pageCode, spmId, chapterAdIndex);
        try {
            if (getAd() != null && getAd().getRender_type() == 1) {
                //激励点击
                reportRewardClick(pageCode, spmId, chapterAdIndex);
            }else {
                //广告按钮点击
                reportButtonClick(pageCode, spmId, chapterAdIndex);
            }
            if (adView != null) {
                if (adView.isAdContentVisible()) {
                    reportAdShow(pageCode, spmId, chapterAdIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Colour styles 0 and 1 draw no big text or big button variant.
     */
    public boolean isNoButtonStyle() {
        boolean isNoButtonStyle = getRemoveAdColor() == 0
                || getRemoveAdColor() == 1;
        return isNoButtonStyle;
    }

    /**
     * Parses the configured slot id. It stays 12 when there is no page info, no id, or an id that
     * is not a number.
     */
    @Override
    public int getSlotId() {
        int slotId = 12;
        if (pageAdInfo != null) {
            try {
                String sid = pageAdInfo.slot_id;
                if (sid != null) {
                    slotId = Integer.parseInt(sid);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return slotId;
    }

    /**
     * The reward flow needs an attached page, encourage state 2, the video button shown and a
     * cached reward ad.
     */
    public boolean isRewardAdEnabled() {
        return getPage() != null && getEncourageVideoState() == 2
                && isVideoButtonShown()
                && hasRemoveAdCoupon();
    }

    /**
     * For a closable view, it returns false while its close button is hidden. Otherwise it tests
     * the view-relative close area shifted by the ad origin. Other views use the base test.
     */
    @Override
    public boolean isTouchOnCloseButton(float x, float y) {

        if (adView instanceof ClosableAdView) {
            ClosableAdView singleView = (ClosableAdView) adView;
            if (!singleView.isCloseButtonShown()) {
                return false;
            }

            Rect closeBtn = singleView.getCloseButtonClickArea();
            Rect rect = new Rect((int) adLeft + closeBtn.left, (int) adTop + closeBtn.top
                    , (int) adLeft + closeBtn.right, (int) adTop + closeBtn.bottom);
            return rect.contains((int) x, (int) y);
        }
        return super.isTouchOnCloseButton(x, y);
    }

    /**
     * Reference comparison, so a new object for the same ad counts as a change; a null ad never
     * does.
     */
    public boolean isAdChanged() {
        boolean changed = lastAd != getAd() && getAd() != null;
        return changed;
    }

    /**
     * False without page ad info; otherwise decided by the ad type reported by that info.
     */
    public boolean isChapterAd() {
        if (pageAdInfo == null)
            return false;

        boolean isChapter = pageAdInfo.getAdType() == AdSupport.AdType.AD_TYPE_CHAPTER;
        return isChapter;
    }

    /**
     * Only a style-seven autoplaying video in the V2 view syncs its position and on-screen bounds
     * with the page.
     */
    public void updateVideoProgress(int currentPlayPosition) {
        if (getAd() != null && adView instanceof AdSingleNewPageV2 && isStyleSeven()
                && getAd().isVideoAdBean() && getAd().isAutoPlay()) {
            ((AdSingleNewPageV2) adView).setVideoPosition(currentPlayPosition);
            adView.syncVideoView(getPage().getBookId(), getPage().getChapterId(), new Rect(adView.getLeft(), adView.getTop(), adView.getRight(), adView.getBottom()), getPage());
        }
    }

    public void setLoadNotified(boolean loadNotified) {
        this.loadNotified = loadNotified;
    }

    /**
     * Sets the same one-time notify flag as setLoadNotified.
     */
    public void setDrawn(boolean drawn) {
        setLoadNotified(drawn);
    }

    public boolean isShowCloseButton() {
        return isCloseButtonVisible();
    }

    /**
     * Antialias and dither are set on the shared paint before any text or shapes are drawn.
     */
    @Override
    protected void drawAd(Canvas canvas, Paint paint, ReportAdBean reportAdBean) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        drawAdContent(canvas, paint, reportAdBean);
    }

    /**
     * Preferred style is always 0 for this controller.
     */
    @Override
    public int getPreferredStyle() {
        return 0;
    }

    /**
     * Listener called from layoutAdArea and once per exposure from drawAdContent.
     */
    public void setRenderListener(AdDrawListener listener) {
        renderListener = listener;
    }

    /**
     * Measures at pageWidth at once, so the page size must be known before this call. Invalid data
     * leaves any existing link in place.
     */
    public void createVipTextLink(ReadConfigBean.VipTextLinkData data) {
        if (data != null && data.isValid()) {
            vipLinkView = new VipAdTextLinkView(WKRApplication.getInstance());
            vipLinkView.setData(data);
            vipLinkView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY), -2);
        }
    }

    /**
     * Clears the one-time draw flag before the base exposure handling, so the next drawn frame
     * notifies again.
     */
    @Override
    public synchronized void onAdExposure(String pageCode, String spmId, int chapterAdIndex) {
        loadNotified = false;
        super.onAdExposure(pageCode, spmId, chapterAdIndex);
    }

    /**
     * Enter and exit animations run only for render_type 0 ads in the standard view, when
     * horizontal ad animation is enabled.
     */
    public void playHorizAdIn() {
        if (getAd() != null && getAd().getRender_type() == 0) {
            if (AdSettingHolder.getInstance().getAdSetting().getHoriz_ad_animot_enable() == 1) {
                if (adView instanceof AdSingleNewPage) {
                    adView.playEnterAnimation(getPage().getBookId(), getPage().getChapterId(), getPage());
                }
            }
        }
    }

    public void playHorizAdOut() {
        if (getAd() != null && getAd().getRender_type() == 0) {
            if (AdSettingHolder.getInstance().getAdSetting().getHoriz_ad_animot_enable() == 1) {
                if (adView instanceof AdSingleNewPage) {
                    adView.playExitAnimation(getPage());
                }
            }
        }
    }

    /**
     * Needs button layout 1, page ad info present and page button type 2.
     */
    public boolean isVideoButtonShown() {
        return getAdLayoutType() == 1
                && pageAdInfo != null && getPageBtnType() == 2;
    }

    /**
     * Once the view exists, its measured height overrides the base content height that
     * layoutAdArea uses for adBottom.
     */
    @Override
    public float getContentHeight() {
        if (adView != null) {
            return adView.getMeasuredHeight();
        }
        return super.getContentHeight();
    }

    /**
     * A render_type 1 ad takes the whole page. Otherwise the height is adBottom plus baseMargin
     * plus a bottom padding. The padding is 24 by default, chosen by colour style for compact
     * layout-1, or the scroll padding when a reward ad is available.
     */
    @Override
    public float getAdHeight() {
        if (getAd() != null && getAd().getRender_type() == 1) {
            return pageHeight;
        }
        cachedBottom = adBottom;
        float bottomPadding;
        bottomPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.element_margin_24);
        if (isCompactStyle()) {
            if (getAdLayoutType() == 1) {
                if (getRemoveAdColor() == 0
                        || getRemoveAdColor() == 1) {
                    bottomPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
                } else if (getRemoveAdColor() == 2) {
                    bottomPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding_big_text);
                } else if (getRemoveAdColor() == 3) {
                    bottomPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding_big_btn);
                }
            }
        } else {
            boolean rewardEnabled = isRewardAdEnabled();
            if (rewardEnabled) {
                bottomPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.scroll_read_ad_bottom_padding);
            }
        }
        float baseBottom = cachedBottom == 0 ? adBottom : cachedBottom;
        return bottomPadding + baseBottom + baseMargin;
    }

    @Override
    public float getTopOffset() {
        return 0;
    }

    @Override
    public float getExtraHeight() {
        return 0;
    }

    /**
     * Fixed statistic event ids this controller returns for its click, show, close, skip and
     * expose reports.
     */
    @Override
    public String getClickStatId() {
        return "wkr2502601";
    }

    @Override
    public String getShowStatId() {
        return "wkr25026";
    }

    @Override
    public String getCloseStatId() {
        return "wkr27010236";
    }

    @Override
    public String getSkipStatId() {
        return "wkr2502602";
    }

    @Override
    public String getExposeStatId() {
        return "wkr27010241";
    }

    /**
     * Callback for when the ad has been drawn or laid out; see layoutAdArea and drawAdContent for
     * when it fires.
     */
    public interface AdDrawListener {
        void onAdDrawn();
    }
}
