/*
 * Gathers the reader screen's widgets from one inflated layout into public fields, so presenter
 * code can reach them directly, and does the first setup as it finds them. The constructor stores
 * the activity and page type, then runs initViews. initViews looks up the widgets and hides the
 * loading tip. When a global config flag is set, it also hides the loading indicator. It then
 * sizes the fullscreen container, configures a WebView if one can be obtained, and hides the ad
 * and recommendation views. Afterwards callers switch the loading area between a plain text tip
 * and a rounded slow-open tip, resize the content area, or forward a theme to child views. Every
 * other method reads fields that initViews fills, so it must run first.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.views.AudioViewGroup;
import com.zennora.reader.bean.ReadOpenSlowBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.AdCustomVideo;
import com.zennora.reader.view.AdPageBottomBannerSdkView;
import com.zennora.reader.view.AdSingleNewPageWithSDK;
import com.zennora.reader.view.EarnCoinsLayout;
import com.zennora.reader.view.GuidePayTipLayout;
import com.zennora.reader.view.NewReadDetailBannerView;
import com.zennora.reader.view.ReadBookCenterInterceptionView;
import com.zennora.reader.view.ReadBookRightInterceptionView;
import com.zennora.reader.view.ReadBookTitleLayout;
import com.zennora.reader.view.ReadExitRecommendView;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.ReadViewIconLayout;
import com.zennora.reader.view.RecyclerViewWapContainer;
import com.zennora.reader.view.RedPacketRainView;
import com.zennora.reader.view.RoundProgressBar;
import com.zennora.reader.view.WapScrollRecyclerView;
import com.zennora.reader.view.WapScrollTopMenu;
import com.zennora.reader.view.WrapSmartRefreshLayout;
import com.zennora.reader.view.reader.SinglePageRecommendLayout5;
import com.zennora.reader.view.roundimageview.RoundedImageView;

import java.util.Arrays;

/**
 * Only lookups and small display helpers live here. A field stays null when its id is missing from
 * the layout, because findViewById returns null for an absent id, so callers that touch optional
 * views must check for null.
 */
public class ReaderPageViews {

    /**
     * Set once in the constructor. Only the value 1 is treated specially, in updateContentHeight.
     */
    private final int pageType;
    /**
     * Used as the Context for resolving colours and for the app's internal files directory, which
     * holds the WebView cache.
     */
    private Activity activity;
    public  RelativeLayout readerLayout;
    public  FrameLayout    closeReadLayout;
    public  View           closeBgView;
    public  ReadView       readView;
    public  AdCustomVideo adCustomVideo;
    public  RecyclerView recyclerView;

    public  FrameLayout    gdmsLayout;
    public  ImageView gdmsIcon;


    public ReadBookTitleLayout readBookTitleLayout;

    public FrameLayout addBookShelfLayout;
    public LinearLayout addBookShelfContainer;

    public RedPacketRainView redPacketRainView;


    public Toolbar toolbar;
    public ImageView finishIcon;
    public LinearLayout toolbarMenu;
    public  View downloadAction;
    // 底部布局
    public LinearLayout bottomLayout;
    // 手动加载进度条
    public ProgressBar loadProgressBar;
    public TextView loadTipText;
    public LinearLayout loadContainer;

    public ReadExitRecommendView readExitRecommendView;

    public RecyclerViewWapContainer wapRecyclerContainer;
    public WapScrollRecyclerView wapRecyclerView;
    public AppBarLayout appBarLayout;
    public WapScrollTopMenu wapTopMenu;
    public SeekBar chapterProgressSeekBar;
    public ViewGroup chapterListLayout;
    public ViewGroup nightModeLayout;
    public TextView nightModeText;
    public ImageView nightModeIcon;
    public ViewGroup moreSettingLayout;
    public LinearLayout moreSettingContainer;
    public ImageView brightDarkIcon;
    public SeekBar brightSeekBar;
    public ImageView brightLight;
    public View systemBrightLine;
    public RelativeLayout brightSystemLayout;
    public CheckedTextView systemBrightCheck;
    public TextView systemBrightText;
    public View backgroundGroup;
    public ImageView background1;
    public ImageView background2;
    public ImageView background3;
    public ImageView background4;
    public ImageView background5;
    public ImageView background6;
    public ImageView decrementFontSizeIcon;
    public TextView fontSizeText;
    public SeekBar fontSeekBar;
    public ImageView incrementFontSizeIcon;
    public LinearLayout protectPageModeLayout;
    public LinearLayout protectEyeModeLayout;
    public LinearLayout pageModelLayout;
    public TextView fontStyleText;
    public ImageView fontStyleIcon;
    public ViewGroup fontManagerLayout;
    public View fontBackIcon;
    public RecyclerView fontListView;
    public ViewGroup fontSelectLayout;
    public LinearLayout chapterStepTipsLayout;
    public TextView chapterStepTipsText;

    public WrapSmartRefreshLayout smartRefreshLayout;

    private View fullscreenLayout;
    /**
     * Eight values, as RoundRectShape expects: an x and a y radius for each of the four outer
     * corners. initViews fills every slot with the same 16dp value before any rounded background
     * can be drawn.
     */
    private final float[] cornerRadii = new float[8];
    /**
     * Created lazily on the first rounded-background call, then reused. Each call repaints its
     * colour, so every view holding this one drawable shows the latest colour.
     */
    private ShapeDrawable roundRectDrawable;

    public ViewGroup aboutTipsTurnModelLayout;
    public ImageView aboutTipsTurnModelIcon;

    public View bookThemeGroup;
    public TextView bookTheme1;
    public TextView bookTheme2;
    public TextView bookTheme3;
    public TextView bookTheme4;

    /**
     * This and the other ViewStub fields are left uninflated here. A stub can be inflated only
     * once, because inflate() replaces the stub in its parent, so whoever inflates one should keep
     * the returned view.
     */
    public ViewStub newBatchSubscribeStub;

    public ReadBookRightInterceptionView rightInterceptionView;
    public ReadBookCenterInterceptionView centerInterceptionView;

    public EarnCoinsLayout earnCoinsLayout;
    public GuidePayTipLayout guidePayTipLayout;
    public ReadViewIconLayout readViewIconLayout;

    public AudioViewGroup audioViewGroup;
    public View audioGroupLayout;
    public View audioTingLayout;
    public RoundProgressBar audioProgressBar;
    public RoundedImageView audioCoverImage;
    public ImageView audioPlayPauseIcon;
    public ImageView audioCloseIcon;
    public ViewStub newSubscribeEpubStub;
    //章节底部进度布局
    public LinearLayout chapterProgressContainer;
    public View chapterProgressContainerDivider;
    public RelativeLayout chapterProgressLayout;
    public View chapterProgressDivider;

    public WebView webView;
    public ViewStub buyChapterStub;
    public NewReadDetailBannerView readDetailBannerView;

    public ViewStub chapterBuyGuideStub;
    public ViewStub readGuideStub;
    public ViewStub buyVipStub;

    public AdSingleNewPageWithSDK adSingleNewPage;
    public AdPageBottomBannerSdkView adPageBottomBannerView;
    public SinglePageRecommendLayout5 bookEndRecommendView;

    /**
     * setupWebView inflates this stub only under a preference condition. Otherwise it stays in the
     * hierarchy for other code to inflate.
     */
    public ViewStub preloadWebViewStub;
    public ViewStub vipTipsStub;
    public ViewStub guidePayStub;
    public ViewStub rewardCancelPayStub;


    /**
     * initViews is called last on purpose. updateContentHeight, which it triggers, reads pageType,
     * and setupWebView reads activity, so both fields must already be set.
     */
    public ReaderPageViews(View layout, Activity activity, int pageType) {
        this.activity = activity;
        this.pageType = pageType;
        initViews(layout);
    }

    /**
     * All three ad and recommendation views start hidden and are shown later by other code. The
     * calls assume the layout contains all three ids, since a missing one would throw on
     * setVisibility.
     */
    private void initAdViews(View view){
        adSingleNewPage = view.findViewById(R.id.adSingleNewPageWithSDK);
        adPageBottomBannerView = view.findViewById(R.id.readBookBottomBannerAdView);
        bookEndRecommendView = view.findViewById(R.id.bookEndRecommendView);
        adSingleNewPage.setVisibility(View.GONE);
        adPageBottomBannerView.setVisibility(View.GONE);
        bookEndRecommendView.setVisibility(View.GONE);
    }

    /**
     * webView is still null when initViews calls this, so the only source of a WebView is the
     * preload stub. That path runs only when the stored preload type equals 6 and the stub exists.
     * In any other case the method returns early and no settings are applied.
     */
    private void setupWebView(View view) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (webView == null && PrefsHelper.getPreloadWebViewType() == 6) {
            if (preloadWebViewStub != null) {
                View preloadView = preloadWebViewStub.inflate();
                webView = preloadView.findViewById(com.wbl.ad.yzz.R.id.webView);
            }
        }
        if (webView == null) {
            return;
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        // Appends a token to the existing user agent, so the default agent string stays as a
        // prefix and the server can still recognise the platform.
        settings.setUserAgentString(settings.getUserAgentString() + " app/wkwfreader");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //5.0 起Android默认是不允许加载Http与Https混合内容的
        if (sdkVersion >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Scripts stay disabled even though the window-opening and storage settings below are
        // switched on.
        settings.setJavaScriptEnabled(false);
        // These calls share one try block. An exception from any one of them is printed and skips
        // the remaining calls in the block, but the settings after the catch are still applied.
        try {
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }


        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //wap防止浮现缩放按钮(或缩小按钮)
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // One directory under the app's internal files dir serves as both the database path and
        // the app cache path.
        String dir = activity.getFilesDir().getAbsolutePath() + "/WKRcache";
        settings.setDatabasePath(dir);
        settings.setAppCachePath(dir);
        settings.setAppCacheEnabled(true);
        if (sdkVersion >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Builds the rounded fill from cornerRadii the first time, then only recolours it. Because one
     * drawable instance is shared, calling this for a second view with another colour would also
     * recolour the first view.
     */
    private void applyRoundBackground(View view, @ColorInt int color) {
        if (roundRectDrawable == null) {
            RoundRectShape shape = new RoundRectShape(cornerRadii, null, null);
            roundRectDrawable = new ShapeDrawable(shape);
        }
        roundRectDrawable.getPaint().setColor(color);
        roundRectDrawable.getPaint().setStyle(Paint.Style.FILL);
        view.setBackground(roundRectDrawable);
    }

    /**
     * Forwards the theme to three child views. earnCoinsLayout refreshes from its own state and
     * does not receive the theme argument. All three must be present in the layout, since none is
     * null-checked.
     */
    public void applyTheme(ThemeClassifyResourceModel theme) {
        earnCoinsLayout.refreshTheme();
        guidePayTipLayout.applyTheme(theme);
        readViewIconLayout.applyTheme(theme);
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Removes the rounded slow-tip background and empties the text. Visibility is left as it is,
     * so a hidden tip stays hidden.
     */
    public void clearLoadingTip() {
        loadContainer.setBackground(null);
        loadTipText.setText("");
    }

    /**
     * Order matters below. fullscreenLayout must be assigned before updateContentHeight runs, and
     * preloadWebViewStub must be assigned before setupWebView runs. Views searched inside a
     * parent, such as nightModeLayout or pageModelLayout, require that parent to exist, or the
     * nested lookup throws.
     */
    public void initViews(View view) {
        readerLayout = view.findViewById(R.id.reader);
        closeReadLayout = view.findViewById(R.id.layout_close_read);
        closeBgView = view.findViewById(R.id.v_close_bg);
        readView = view.findViewById(R.id.readView);
        adCustomVideo = view.findViewById(R.id.ad_custom_video_play);
        recyclerView = view.findViewById(R.id.recyclerView);
        gdmsLayout = view.findViewById(R.id.fl_gdms);
        gdmsIcon = view.findViewById(R.id.iv_gdms);
        readBookTitleLayout = view.findViewById(R.id.readBookTitleLayout);

        addBookShelfLayout = view.findViewById(R.id.float_add_book_shelf);
        // Pushes the add-to-shelf float down by a 175dp top margin. If the view's params are not
        // RelativeLayout params, the cast fails, the exception is swallowed, and the margin set in
        // the layout stays.
        if(ReaderConfigUtil.shouldOffsetAddShelfFloat()){
            try {
                RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) addBookShelfLayout.getLayoutParams();
                relativeParam.topMargin = DensityUtil.dp2px(175f);
                addBookShelfLayout.setLayoutParams(relativeParam);
            } catch (Exception ignore) {

            }

        }
        addBookShelfContainer = view.findViewById(R.id.float_add_book_shelf_lay);
        vipTipsStub = view.findViewById(R.id.vs_vip_tips);

        redPacketRainView = view.findViewById(R.id.redPacketRainView);

        toolbar = view.findViewById(R.id.toolbar);
        finishIcon = view.findViewById(R.id.iv_finish);

        toolbarMenu = view.findViewById(R.id.toolbar_menu);
        TextView menuReadMode = toolbarMenu.findViewById(R.id.tv_read_mode);
        downloadAction = toolbarMenu.findViewById(R.id.action_download);
        ImageView rewardAction = toolbarMenu.findViewById(R.id.action_reward);
        ImageView commentAction = toolbarMenu.findViewById(R.id.action_comments);
        ImageView moreAction = toolbarMenu.findViewById(R.id.action_add_more);
        ImageView videoAction = toolbarMenu.findViewById(R.id.action_reward_video);


        bottomLayout = view.findViewById(com.wbl.ad.yzz.R.id.bottom);
        TextView textView = view.findViewById(R.id.prev_chapter);
        chapterProgressSeekBar = view.findViewById(R.id.chapter_progress);
        TextView textView1 = view.findViewById(R.id.next_chapter);
        chapterListLayout = view.findViewById(R.id.chapter_list);
        nightModeLayout = view.findViewById(R.id.night_mode);
        // Searching inside nightModeLayout limits the lookup to that subtree, so an id reused
        // elsewhere in the page cannot be matched by mistake.
        nightModeText = nightModeLayout.findViewById(R.id.tv_night_mode);
        nightModeIcon = nightModeLayout.findViewById(R.id.iv_night_mode);

        moreSettingLayout = view.findViewById(R.id.more_setting);
        moreSettingContainer = view.findViewById(R.id.more_setting_layout);
        brightDarkIcon = view.findViewById(R.id.bright_dark);
        brightSeekBar = view.findViewById(R.id.bright_seekbar);
        brightLight = view.findViewById(R.id.bright_light);
        systemBrightLine = view.findViewById(R.id.system_bright_line);
        brightSystemLayout = view.findViewById(R.id.bright_system);
        systemBrightCheck = view.findViewById(R.id.system_bright_checkview);
        systemBrightText = view.findViewById(R.id.system_bright_tv);
        backgroundGroup = view.findViewById(R.id.backgroundGroup);
        background1 = view.findViewById(R.id.background_1);
        background2 = view.findViewById(R.id.background_2);
        background3 = view.findViewById(R.id.background_3);
        background4 = view.findViewById(R.id.background_4);
        background5 = view.findViewById(R.id.background_5);
        background6 = view.findViewById(R.id.background_6);
        decrementFontSizeIcon = view.findViewById(R.id.iv_decrement_font_size);
        fontSizeText = view.findViewById(R.id.tv_font_size);
        fontSeekBar = view.findViewById(R.id.font_seekbar);
        incrementFontSizeIcon = view.findViewById(R.id.iv_increment_font_size);
        protectPageModeLayout = view.findViewById(R.id.tv_protect_page_mode);
        protectEyeModeLayout = view.findViewById(R.id.tv_protect_eye_mode);
        LinearLayout moreSetting = view.findViewById(R.id.tv_more);
        pageModelLayout = view.findViewById(R.id.ly_page_model);

        // The page-turn mode entries are looked up inside pageModelLayout for the same
        // subtree-scoping reason.
        ImageView backIcon = pageModelLayout.findViewById(R.id.iv_back);
        RelativeLayout noneLayout = pageModelLayout.findViewById(R.id.ly_none);
        TextView noneText = pageModelLayout.findViewById(R.id.tv_none);
        ImageView noneIcon = pageModelLayout.findViewById(R.id.iv_none);
        RelativeLayout simulationLayout = pageModelLayout.findViewById(R.id.ly_simulation);
        TextView simulationText = pageModelLayout.findViewById(R.id.tv_simulation);
        ImageView simulationIcon = pageModelLayout.findViewById(R.id.iv_simulation);
        RelativeLayout cover1Layout = pageModelLayout.findViewById(R.id.ly_cover1);
        TextView cover1Text = pageModelLayout.findViewById(R.id.tv_cover1);
        ImageView cover1Icon = pageModelLayout.findViewById(R.id.iv_cover1);
        RelativeLayout slideLayout = pageModelLayout.findViewById(R.id.ly_slide);
        TextView slideText = pageModelLayout.findViewById(R.id.tv_slide);
        ImageView slideIcon = pageModelLayout.findViewById(R.id.iv_slide);
        RelativeLayout upDownCoverLayout = pageModelLayout.findViewById(R.id.ly_up_down_cover);
        TextView upDownCoverText = pageModelLayout.findViewById(R.id.tv_up_down_cover);
        ImageView upDownCoverIcon = pageModelLayout.findViewById(R.id.iv_up_down_cover);
        RelativeLayout upDownSlideLayout = pageModelLayout.findViewById(R.id.ly_up_down_slide);
        TextView upDownSlideText = pageModelLayout.findViewById(R.id.tv_up_down_slide);
        ImageView upDownSlideIcon = pageModelLayout.findViewById(R.id.iv_up_down_slide);
        RelativeLayout upDownScrollLayout = pageModelLayout.findViewById(R.id.ly_up_down_scroll);
        TextView upDownScrollText = pageModelLayout.findViewById(R.id.tv_up_down_scroll);
        ImageView upDownScrollIcon = pageModelLayout.findViewById(R.id.iv_up_down_scroll);

        fontStyleText = view.findViewById(R.id.tv_font_style);
        fontStyleIcon = view.findViewById(R.id.Iv_font_style);
        fontManagerLayout = view.findViewById(R.id.layout_font_manager);
        fontBackIcon = fontManagerLayout.findViewById(R.id.iv_back_font_select);
        fontListView = fontManagerLayout.findViewById(R.id.rv_font_list);
        fontSelectLayout = view.findViewById(R.id.rl_font_select);
        chapterStepTipsLayout = view.findViewById(R.id.layout_chapter_step_tips);
        ImageView revokeIcon = view.findViewById(R.id.iv_revoke);
        chapterStepTipsText = view.findViewById(R.id.tv_step_chapter_tips);
        FrameLayout adVideoFragment = view.findViewById(R.id.fl_ad_video_fragment);
        FrameLayout fragmentLayout = view.findViewById(R.id.fl_fragment_container);
        ViewStub batchSubscribeStub = view.findViewById(R.id.viewStub_batch_subscribe_chapter);
        newBatchSubscribeStub = view.findViewById(R.id.viewStub_new_batch_subscribe_chapter);
        buyChapterStub = view.findViewById(R.id.viewStub_buy_chapter);
        ViewStub subscribeEpubStub = view.findViewById(R.id.viewStub_subscribe_epub);
        newSubscribeEpubStub = view.findViewById(R.id.viewStub_new_subscribe_epub);
        readGuideStub = view.findViewById(R.id.viewStub_read_guide);
        chapterBuyGuideStub = view.findViewById(R.id.viewStub_chapter_buy_guide);
        ViewStub viewStubReportView = view.findViewById(R.id.viewStub_report_view);
        buyVipStub = view.findViewById(R.id.viewStub_buy_vip);
        preloadWebViewStub = view.findViewById(R.id.viewStub_preload_webview);
        guidePayStub = view.findViewById(R.id.viewStub_guide_pay);
        rewardCancelPayStub = view.findViewById(R.id.viewStub_reward_cancel_pay);


        // Corner radii of the loading tip background
        Arrays.fill(cornerRadii, DensityUtil.dp2px(16f));

        loadProgressBar = view.findViewById(R.id.pb_load);
        loadTipText = view.findViewById(R.id.pb_load_tip);
        loadContainer = view.findViewById(R.id.pb_load_container);
        // The tip text starts hidden and empty whichever branch follows. loadTipText and
        // loadContainer are null-checked, but loadProgressBar is assumed to exist.
        if (loadTipText != null) {
            loadTipText.setVisibility(View.GONE);
            loadTipText.setText("");
        }
        // With the loading optimisation flag on, the progress bar, tip and container all start
        // hidden. showLoadingText and showSlowReadTip change only text and background, not
        // visibility, so the tip stays hidden unless other code shows it.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            loadProgressBar.setVisibility(View.GONE);
            if (loadTipText != null) {
                loadTipText.setVisibility(View.GONE);
            }
            if (loadContainer != null) {
                loadContainer.setVisibility(View.GONE);
            }
        }
        readExitRecommendView = view.findViewById(R.id.read_exit_recommend_view);
        wapRecyclerContainer = view.findViewById(R.id.recyclerViewWapContainer);
        wapRecyclerView = view.findViewById(R.id.recyclerViewWap);
        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        wapTopMenu = view.findViewById(R.id.wap_scroll_top_menu);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayoutWap);

        fullscreenLayout = view.findViewById(R.id.fullscreenRelativeLayout);
        aboutTipsTurnModelLayout = view.findViewById(R.id.about_tips_turn_model);
        aboutTipsTurnModelIcon = view.findViewById(R.id.about_tips_turn_model_iv);

        bookThemeGroup = view.findViewById(R.id.book_theme_group);

        bookTheme1 = view.findViewById(R.id.book_theme_1);
        bookTheme2 = view.findViewById(R.id.book_theme_2);
        bookTheme3 = view.findViewById(R.id.book_theme_3);
        bookTheme4 = view.findViewById(R.id.book_theme_4);

        rightInterceptionView = view.findViewById(R.id.right_interception_view);
        centerInterceptionView = view.findViewById(R.id.center_interception_view);

        earnCoinsLayout = view.findViewById(R.id.earn_coins);
        guidePayTipLayout = view.findViewById(R.id.v_guide_pay_tip);
        readViewIconLayout = view.findViewById(R.id.v_readview_icon);

        // The audio views are searched under readerLayout rather than the root view, so they must
        // be descendants of R.id.reader. setMoveAble(false) keeps the audio group from being
        // moved.
        audioViewGroup = readerLayout.findViewById(R.id.layout_audio_view);
        audioViewGroup.setMoveAble(false);
        audioGroupLayout = audioViewGroup.findViewById(R.id.ll_audio_group);
        audioProgressBar = audioViewGroup.findViewById(R.id.progressBar);
        audioCoverImage = audioViewGroup.findViewById(R.id.iv_cover);
        audioPlayPauseIcon = audioViewGroup.findViewById(R.id.iv_play_pause);
        audioCloseIcon = audioViewGroup.findViewById(com.shengpay.aggregate.R.id.iv_close);
        audioTingLayout = readerLayout.findViewById(R.id.rl_audio_ting);

        // The chapter progress views are searched under readerLayout too, so R.id.reader must
        // contain them.
        chapterProgressContainer = readerLayout.findViewById(R.id.chapter_progress_container);
        chapterProgressContainerDivider = readerLayout.findViewById(R.id.chapter_progress_container_divider);
        chapterProgressLayout = readerLayout.findViewById(R.id.rl_chapter_progress);
        chapterProgressDivider = readerLayout.findViewById(R.id.chapter_progress_divider);

        readDetailBannerView = view.findViewById(R.id.mNewReadDetailBannerView);
        // Sets the initial content height now that fullscreenLayout is assigned. The call reads
        // pageType, which the constructor set before invoking initViews.
        updateContentHeight();

        // Runs after preloadWebViewStub has been assigned above, because the WebView may come only
        // from inflating that stub.
        setupWebView(view);

        // Runs last, so the three ad views start hidden once the rest of the page has been wired.
        initAdViews(view);
    }

    /**
     * For page type 1 with full-screen display enabled, the container gets a fixed pixel height
     * taken from the second element of the screen-size array. For example, a size of {1080, 2340}
     * gives a height of 2340 px. Every other case uses MATCH_PARENT. Calling this again after a
     * display setting changes re-applies the rule.
     */
    public void updateContentHeight() {
        ViewGroup.LayoutParams lp = fullscreenLayout.getLayoutParams();
        if (getPageType() == 1 &&
                ReaderConfig2.getInstance().isScreenFullDisplay()) {
            int[] dim = DensityUtil.getScreenSize(WKRApplication.getInstance());
            lp.height = dim[1];
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        fullscreenLayout.setLayoutParams(lp);
    }

    /**
     * The background is applied even when no slow-open config exists. In that case the text and
     * its colour keep whatever they had before. Color.parseColor reads an eight-digit value as
     * alpha followed by red, green and blue.
     */
    public void showSlowReadTip() {
        applyRoundBackground(loadContainer, Color.parseColor("#F72D2D2D"));
        ReadOpenSlowBean slowBean = ReaderConfigUtil.getReadOpenSlowConfig();
        if (slowBean != null) {
            loadTipText.setTextColor(ContextCompat.getColor(activity, R.color.white_main));
            loadTipText.setText(slowBean.slow_desc);
        }
    }

    /**
     * Drops any rounded slow-tip background and resets the text to a grey colour resource, so
     * switching back from showSlowReadTip gives the plain look. A null or empty text falls back to
     * a fixed default loading message.
     */
    public void showLoadingText(String text) {
        loadContainer.setBackground(null);
        loadTipText.setTextColor(ContextCompat.getColor(activity, R.color.color_8b8b8b));
        loadTipText.setText(TextUtils.isEmpty(text) ? "加载中，请稍后..." : text);
    }
}
