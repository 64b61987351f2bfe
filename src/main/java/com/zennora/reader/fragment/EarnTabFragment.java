/*
 * Hosts a web page in a WebView tab, gives that page native account, device, payment, advert and
 * reporting functions through a JavaScript bridge named WKR, and relays app events back to it.
 * onCreateView builds the WebView once: it reads the start URL from stored tab config, applies
 * settings and clients, and loads the URL only when it passes the host whitelist held in
 * allowedHosts. The WebViewClient keeps pageUrl, currentUrl and the loadFailed, loadingFinished,
 * redirected and loadStarted flags current. Those fields feed the bridge's per-call whitelist
 * checks and the stat events sent by reportWebEvent, reportPageStart and reportPageLeave. Several
 * bridge calls start work under a string tag, and the EventBus subscribers at the end act only on
 * results carrying the matching tag before calling back into the page through JsCallbackHelper.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bx.xmsdk.bean.MaterialBean;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.CalenderDateConfigBean;
import com.zennora.reader.bean.LuckyPlateConfigBean;
import com.zennora.reader.bean.WebRewardVideoConfigBean;
import com.zennora.reader.checker.AuthBlockChecker;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PageCancelActivityDialog;
import com.zennora.reader.download.DownloadHelper;
import com.zennora.reader.engine.ad.material.AdRequestManager;
import com.zennora.reader.event.CalenderEvent;
import com.zennora.reader.event.H5RemoveAdEvent;
import com.zennora.reader.event.OneCouponBuyEvent;
import com.zennora.reader.event.ReaderToVideoWebEvent;
import com.zennora.reader.event.RewardVideoEndReportRespEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.MainTabConfigModel;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.OneCouponBuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.permission.NotificationPermissionHelper;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DeviceIdUtils;
import com.zennora.reader.util.DownloadReportUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.SignUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.WeChatAuthHelper;
import com.zennora.reader.web.JsCallbackHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知赚页面
 */
public class EarnTabFragment extends BaseFragment implements OpDataListener {

    /**
     * Start URL for the page. initWebView replaces it with the earn-tab URL whenever stored tab
     * config parses to a non-null model, then URL-decodes whatever value is left before the
     * whitelist check.
     */
    @Autowired(name = "url")
    public String targetUrl;

    /**
     * Selects which branch of shouldOverrideUrlLoading handles navigation. When true, http links
     * are loaded without checking the current page against the whitelist, and each one is also
     * reported as a redirect event.
     */
    @Autowired(name = "isadweb")
    public boolean isAdWeb;

    /**
     * Advert slot id. reportWebEvent sends nothing unless it is above zero, and it is passed to
     * DownloadHelper with each download.
     */
    @Autowired(name = "slotid")
    public int slotId;

    /**
     * Sent as the adtype field of each event built by reportWebEvent.
     */
    @Autowired(name = "adtype")
    public int adType;

    @Autowired(name = "source")
    public String source;

    /**
     * Package-private. The JsCallbackHelper calls receive it so they can run script callbacks in
     * the page.
     */
    WebView webView;

    /**
     * Error panel shown by onReceivedError. Its tag holds the last error description, which
     * reportWebEvent sends as msg; onPageFinished hides the panel and clears the tag when the load
     * did not fail.
     */
    private LinearLayout errorLayout;

    private TextView setNetworkButton;

    private TextView retryButton;

    private ProgressBar progressBar;

    /**
     * Host activity captured in onCreateView. Dialogs, downloads, deep links and the reward video
     * all run against it.
     */
    private Activity activity;

    /**
     * URL that most bridge methods pass to isAllowedUrl, and the page whose host, path and
     * pagecode the hybrid open and close reports use. onPageStarted and the http branches of
     * shouldOverrideUrlLoading update it.
     */
    private String pageUrl;

    /**
     * User agent with the app suffix appended, built in initWebView and sent in each
     * reportWebEvent payload.
     */
    private String userAgent;

    /**
     * VIP state read once in initWebView. vipActivateByLottery reports vipbuytype 1 when it was
     * true and 0 otherwise, so later VIP changes do not show up there.
     */
    private boolean isVip;

    /**
     * Set by reportPageStart. reportPageLeave subtracts it from the close time to get the stay
     * duration.
     */
    private long startTime;

    /**
     * True from onReceivedError until the next onPageStarted. It decides the progress bar
     * background in reload and the loading_result flag in reported events.
     */
    private boolean loadFailed = false;

    /**
     * Host whitelist from UserManager. isAllowedUrl does not require a host match when this list
     * is empty.
     */
    private ArrayList<String> allowedHosts;

    /**
     * Installed-app list cached by getInstalledApplications after its first non-null lookup. It is
     * guarded by lock because bridge calls do not arrive on the main thread.
     */
    private List<String> installedApps = null;

    /**
     * Zero-length array used only as the monitor around installedApps.
     */
    private final byte[] lock = new byte[0];

    /**
     * Latest mobile-network download prompt. Each showDownloadDialog call replaces it with a new
     * dialog.
     */
    private AskDialog downloadDialog = null;

    /**
     * Request seen by the WebResourceRequest overload of shouldOverrideUrlLoading. reportPageStart
     * reads its Referer header through captureReferer.
     */
    private WebResourceRequest lastRequest = null;

    /**
     * Referer of the last navigation, sent with both hybrid open and close reports. captureReferer
     * keeps the previous value when a request has no headers.
     */
    private String referer = null;

    /**
     * Parsed from the stored main-tab JSON. Only its earn-tab URL is used here.
     */
    private MainTabConfigModel tabConfig;

    /**
     * URL waiting for confirmation in the download dialog. The dialog's OK callback reads this
     * field at the moment it is tapped.
     */
    private String downloadUrl = null;

    @Autowired(name = "isencode")
    public boolean isEncode = false;

    /**
     * Together with redirected and loadStarted, tracks whether a load ran to its end without a
     * redirect. This lets onPageFinished send the load-status event once per completed navigation
     * rather than once for each intermediate page.
     */
    private boolean loadingFinished = true;

    /**
     * Set when shouldOverrideUrlLoading intercepts a navigation while a load is still unfinished.
     * The next onPageFinished clears it instead of reporting.
     */
    private boolean redirected = false;

    /**
     * Set by onPageStarted and cleared once the load-status event is sent, so a later
     * onPageFinished without a new start reports nothing.
     */
    private boolean loadStarted = false;

    /**
     * Advert data delivered by the sticky ReaderToVideoWebEvent. When present, its report URLs are
     * hit at load start and finish, and its fields are copied into reportWebEvent payloads.
     */
    private WFADRespBean.DataBean.AdsBean adsBean = null;

    /**
     * Last URL seen by onPageStarted or onPageFinished, reported as adfinish_url.
     */
    private String currentUrl;

    /**
     * Stays 0 until the retry button calls reload(1). The load callbacks pass it on to
     * reportWebEvent.
     */
    private int reloadType = 0;

    /**
     * Single loading dialog reused by showLoadingDialog. The flag given when it is first created
     * stays with it for later shows.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on the first SSL error and reused for later ones.
     */
    private AskDialog sslErrorDialog = null;
    /**
     * Handler of the most recent SSL error. The dialog's buttons act on whichever handler is
     * stored here when tapped, so a newer error replaces an older pending one.
     */
    private SslErrorHandler pendingSslHandler = null;
    /**
     * Inflates the layout and wires the WebView through initWebView, which also starts the first
     * load. It then sets the status bar to the colour used while the tab is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_earn_tab,
                container, false);
        initWebView(root);
        updateStatusBar (true);
        return root;
    }

    /**
     * Sends the hybrid close report for the current page before the base class tears the fragment
     * down.
     */
    @Override
    public void onDestroy() {
        reportPageLeave();
        super.onDestroy();
    }

    @Override
    protected String getRefererName() {
        return null;
    }

    /**
     * Page id used for events sent by reportWebEvent, for recordPageCodePath and for the login
     * report context.
     */
    @Override
    protected String getPageId() {
        return "wkr174";
    }

    /**
     * Sends the hybrid close report for pageUrl. Nothing is sent when getPageCode gives an empty
     * code. Duration is now minus startTime; for example, a start at 1000 ms and a close at 6000
     * ms reports 5000.
     */
    private void reportPageLeave() {
        String pageCode = getPageCode ();
        if (TextUtils.isEmpty (pageCode)) {
            return;
        }
        String path = null;
        String host = null;
        String userAgent = null;
        long time = System.currentTimeMillis ();
        // A parse or settings failure leaves host, path and user agent null, and the report is
        // still sent.
        try {
            Uri uri = Uri.parse (pageUrl);
            host = uri.getHost ();
            path = uri.getPath ();
            userAgent = webView.getSettings ().getUserAgentString ();
        } catch (Exception e) {
            e.printStackTrace ();
        }

        StatReporter.getInstance ()
                .reportHybridClose (getExtSourceId (),
                        pageCode,
                        getBookId (),
                        query (),
                        startTime,
                        time,
                        time - startTime,
                        host,
                        path,
                        referer,
                        userAgent
                );
    }

    /**
     * Records the start of a new page visit. startTime is set before the page-code check, so the
     * next close report measures from here even when this open report is skipped.
     */
    private void reportPageStart() {
        startTime = System.currentTimeMillis ();
        String pageCode = getPageCode ();
        if (TextUtils.isEmpty (pageCode)) {
            return;
        }
        StatReporter.getInstance ().recordPageCodePath (getPageId ());
        // Runs before the report so the referer belongs to the navigation that led to this page.
        captureReferer (lastRequest);
        String preId = getExtSourceId ();

        String host = null;
        String path = null;

        String userAgent = null;

        try {
            Uri uri = Uri.parse (pageUrl);
            host = uri.getHost ();
            path = uri.getPath ();
            userAgent = webView.getSettings ().getUserAgentString ();
        } catch (Exception e) {
            e.printStackTrace ();
        }

        StatReporter.getInstance ()
                .reportHybridOpen (preId,
                        pageCode,
                        getBookId (),
                        query (),
                        startTime,
                        host,
                        path,
                        referer,
                        userAgent
                );
    }

    /**
     * Tints the MainActivity status bar: the alert colour when the tab is shown and the main red
     * when it is hidden. Any other host activity is left unchanged.
     */
    private void updateStatusBar(boolean alert) {
        if (getActivity() instanceof MainActivity) {
            if (alert) {
                ((MainActivity) getActivity()).setStatusBarColor(R.color.color_D33C33,true);
            } else {
                ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main,false);
            }
        }
    }

    @Override
    protected boolean needStatistics() {
        return true;
    }

    /**
     * Tells the page it resumed and is visible, but only when this tab is not hidden; a hidden tab
     * can resume along with its activity without being on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (webView != null) {
                JsCallbackHelper.notifyResume(webView);
                JsCallbackHelper.notifyShow(webView);
            }
        }
    }

    /**
     * Switches the status bar colour as the tab is shown or hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateStatusBar(true);
        } else {
            updateStatusBar(false);
        }
    }


    /**
     * Hook called from initWebView after the views are found and before any WebView setting is
     * applied; it is empty here.
     */
    protected void onWebInit() {

    }

    /**
     * Sends one web-load custom event with a JSON payload describing the current load. Nothing is
     * sent when slotId is zero or negative. The reloadType parameter shadows the field. Any
     * exception from JSON building or reporting is caught and printed, so callers never see a
     * failure.
     */
    private void reportWebEvent(String strEventType, int reloadType) {
        try {

            if (slotId <= 0) {
                return;
            }

            // Only logs which event is being sent. Codes not listed are sent without a log line.
            switch (strEventType) {
                case "wkr27010121":
                    LogUtil.e("item:\u6253\u5f00web\u9875\u9762 " + strEventType);
                    break;
                case "wkr27010321":
                    LogUtil.e("item:\u4e0a\u62a5h5\u5f00\u59cb\u52a0\u8f7d " + strEventType);
                    break;
                case "wkr27010322":
                    LogUtil.e("item:\u4e0a\u62a5h5\u91cd\u5b9a\u5411 " + strEventType);
                    break;
                case "wkr27010122":
                    LogUtil.e("item:\u6253\u5f00web\u9875\u9762\u52a0\u8f7d\u72b6\u6001 " + strEventType);
                    break;
                case "wkr27010324":
                    LogUtil.e("item:\u4e0a\u62a5H5\u5173\u95ed " + strEventType);
                    break;
                case "wkr27010323":
                    LogUtil.e("item:\u70b9\u5237\u65b0 " + strEventType);
                    break;
                default:
                    break;
            }

            JSONObject extra = new JSONObject();
            extra.put("adtype", adType);
            extra.put("slotid", slotId);
            // 1 means the last load reached onReceivedError.
            extra.put("loading_result", loadFailed ? 1 : 0);
            extra.put("adsource_url", targetUrl);
            extra.put("useragent", userAgent);
            extra.put("redirect", redirected ? 1 : 0);
            extra.put("loadingFinished", loadingFinished ? 1 : 0);
            // Only values other than -1 are added. The first open event passes -1, so it carries
            // no reloadType key.
            if (reloadType != -1)
                extra.put("reloadType", reloadType);
            if (!TextUtils.isEmpty(currentUrl)) {
                extra.put("adfinish_url", currentUrl);
            }

            extra.put("isSuccess", loadFailed ? 1 : 0);
            // msg carries the error description kept in the error layout's tag, or the text NULL
            // when no error is recorded.
            if (errorLayout != null)
                extra.put("msg", errorLayout.getTag() == null ? "NULL" : errorLayout.getTag());

            // Advert fields are added only after a ReaderToVideoWebEvent has supplied adsBean.
            if (adsBean != null) {
                extra.put("uniqid", adsBean.getUniqid());
                extra.put("adId", adsBean.getAd_id());
                extra.put("sid", adsBean.getSid());
                extra.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
                // Video network and autoplay details are added only for advert page type 0.
                if (adsBean.getAdPageType() == 0) {
                    extra.put("videoNetWork", adsBean.isWIfi() ? 1 : 2);
                    extra.put("isAutoPlay", adsBean.isAutoPlay() ? 1 : 0);
                }
                extra.put("hasCacheWeb", adsBean.isSupportPreLoadWeb() ? 1 : 0);
                extra.put("rel_adType", adsBean.getAd_type());
                extra.put("adPageType", adsBean.getAdPageType());
                extra.put("source", adsBean.getSource());
                extra.put("creative_type", adsBean.getCreative_type());
                extra.put("render_type", adsBean.getRender_type());
            }
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageId(), null, strEventType, -1, null,
                            System.currentTimeMillis(), extra);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Reloads the current page and reports the reload. After a failed load the progress bar gets
     * an opaque white background; otherwise it gets a transparent one. The reload type is stored
     * before reloading so the start and finish events of the new load carry it. For example,
     * reload(1) from the retry button makes those events report reloadType 1.
     */
    private void reload(int reloadType) {
        if (webView != null) {
            if (loadFailed) {
                progressBar.setBackgroundColor(getResources().getColor(R.color.white_main));
            } else {
                progressBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            this.reloadType = reloadType;
            webView.reload();
            reportWebEvent("wkr27010323", reloadType);
        }
    }

    /**
     * Configures the WebView and starts the first load. It needs activity to be set already,
     * because the cache path, dialogs and click handlers use it. The steps are: resolve the start
     * URL, find the views, apply settings, install the bridge and clients, load the URL only if it
     * passes isAllowedUrl, and then report the open event.
     */
    private void initWebView(View root) {

        // Stored tab config overrides any start URL supplied through the Autowired field.
        String tabConfigString = PrefsHelper.getMainTabConfig();
        if (!StringUtils.isEmpty(tabConfigString)) {
            tabConfig = new JsonConverter().fromJson(tabConfigString, MainTabConfigModel.class);
            if (tabConfig != null) {
                targetUrl = tabConfig.getEarn_tab_url();
            }
        }

        // With no URL the error panel is shown at once. isAllowedUrl later rejects the null or
        // empty value, so nothing is loaded.
        if (TextUtils.isEmpty(targetUrl)) {
            root.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        } else {
            // Decodes percent-escapes once; for example, %3A becomes a colon before the URL is
            // checked and loaded.
            targetUrl = Uri.decode(targetUrl);
        }

        isVip = UserManager.getUserAccount().isVip();
        webView = root.findViewById(R.id.webView);
        progressBar = root.findViewById(R.id.progressbar);
        errorLayout = root.findViewById(R.id.error_layout);
        setNetworkButton = root.findViewById(R.id.button_set_network);
        retryButton = root.findViewById(R.id.button_retry);
        onWebInit();
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        allowedHosts = UserManager.getHostWhiteList();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);

        // Appends the app suffix to the default user agent unless the agent already ends with it.
        // reportWebEvent sends this field, while the open and close reports read the agent back
        // from the WebView settings.
        String ua = webSettings.getUserAgentString();
        if (TextUtils.isEmpty(ua) || !ua.endsWith(" app/wkwfreader")) {
            userAgent = ua + " app/wkwfreader";
        }
        webSettings.setUserAgentString(userAgent);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        // Turns off file access and removes three named JavaScript interfaces. Any exception is
        // printed and setup continues.
        try {
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Each load is fetched from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Database and app-cache storage live under WKRcache in the app's private files directory.
        String dir = activity.getFilesDir().getAbsolutePath() + "/WKRcache";
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);

        setNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openNetworkSetting(activity, 206, true);
            }
        });

        // Retry reloads with reload type 1, which the events of the following load then report.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(1);
            }
        });

        // Exposes WebJsBridge to page script as window.WKR. Its methods are called on a WebView
        // background thread, which is why those that touch UI post to the activity's UI thread.
        webView.addJavascriptInterface(new WebJsBridge(), "WKR");

        webView.setWebViewClient(new WebViewClient() {

            // Ends a load: hits the advert's H5 success URLs, records the final URL, hides the
            // error panel unless this load failed, and reports the load-status event once per real
            // completion. Trace: start A sets loadStarted; a redirect to B intercepted while A is
            // unfinished sets redirected; if A's finish arrives it only clears redirected. B then
            // starts, and B's finish sets loadingFinished and reports once.
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("onPageFinished() -> " + url);
                String title = view.getTitle();
                if (adsBean != null && adsBean.getRpt_urls() != null) {
                    adsBean.reportAdxUrl(adsBean.getRpt_urls().getH5_success_urls());
                }
                currentUrl = url;

                if(!loadFailed){
                    errorLayout.setVisibility(View.GONE);
                    errorLayout.setTag(null);
                }

                if (!redirected) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirected && loadStarted) {
                    loadStarted = false;
                    reportWebEvent("wkr27010122", reloadType);
                } else {
                    redirected = false;
                }
            }

            // Each new load resets the failure and finish flags, marks a load as started, and
            // makes the loading URL the pageUrl used for bridge checks. It then reports the start
            // event.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.debug("onPageStarted() -> " + url);
                loadFailed = false;
                loadingFinished = false;
                loadStarted = true;
                pageUrl = url;
                currentUrl = url;
                reportWebEvent("wkr27010321", reloadType);
            }

            // Shows the error panel with the description as its tag, hides the WebView through
            // both alpha and visibility, and sets loadFailed. onProgressChanged restores the
            // WebView once progress reaches 100.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                /* 失败 */
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setTag ( description );
                ViewCompat.setAlpha(webView, 0);
                webView.setVisibility(View.INVISIBLE);
                loadFailed = true;
            }

            // Holds the load until the user chooses. The latest handler is stored, a dialog is
            // built once and shown if it is not already visible, OK proceeds with the stored
            // handler, and the extra action cancels it.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                pendingSslHandler = handler;
                if(sslErrorDialog == null){
                    sslErrorDialog = new AskDialog(activity);
                    sslErrorDialog.setMessage("该网页无法继续保持加密通讯状态，是否同意继续访问？");
                    sslErrorDialog.setOkText("继续");
                    sslErrorDialog.setCancelText("取消");
                    sslErrorDialog.setCallback(new AskDialog.Callback2() {
                        @Override
                        public void onOk() {
                            pendingSslHandler.proceed();
                        }

                        @Override
                        public void onExtra() {
                            pendingSslHandler.cancel();
                        }

                        //取消按钮
                        @Override
                        public void onCancel() {

                        }
                    });


                    // Back presses and outside taps cannot dismiss the dialog, so the choice has
                    // to come from its buttons.
                    sslErrorDialog.setCancelable(false);
                    sslErrorDialog.setCanceledOnTouchOutside(false);
                }

                if(!sslErrorDialog.isShowing ()){
                    sslErrorDialog.show();
                }
            }


                    // Takes over every navigation. The method returns true in all cases, so the
                    // WebView never follows a link on its own, and each http URL it accepts is
                    // loaded explicitly with loadUrl. wkwfreader links are routed in-app through
                    // ARouter, http links reload the WebView, and other schemes go to an
                    // ACTION_VIEW intent. Outside ad mode each action requires the current page,
                    // view.getUrl(), to pass isAllowedUrl; in ad mode only the in-app route is
                    // checked.
                    @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL is swallowed without loading anything.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                LogUtil.e("shouldOverrideUrlLoading() -> " + url);
                if (isAdWeb) {
                    if (url.startsWith("wkwfreader")) {
                        if (isAllowedUrl(view.getUrl())) {
                            try {
                                Uri uri = Uri.parse (url);
                                ARouter.getInstance().build(uri).navigation();
                            } catch (Exception e) {
                                e.printStackTrace ();
                            }
                        }
                    } else if (url.startsWith("http")) {
                        webView.loadUrl (url);
                        // pageUrl is switched only after the close report, so reportPageLeave
                        // still describes the page being left and reportPageStart describes the
                        // new one.
                        reportPageLeave ();
                        pageUrl = url;
                        reportPageStart();
                        // In ad mode an http jump also sends the redirect event and returns early,
                        // so the flag update at the end of the method is repeated here.
                        if (!loadingFinished) {
                            redirected = true;
                        }
                        reportWebEvent("wkr27010322", reloadType);
                        loadingFinished = false;
                        return true;
                    } else {
                        // Non-http schemes are handed to the system. If no app can handle them,
                        // the ActivityNotFoundException is caught and printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            LogUtil.debug("http 打开。。。");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (url.startsWith("wkwfreader")) {
                        if (isAllowedUrl(view.getUrl())) {
                            try {
                                Uri uri = Uri.parse (url);
                                ARouter.getInstance().build(uri).navigation();
                            } catch (Exception e) {
                                e.printStackTrace ();
                            }
                        }
                    } else if (url.startsWith("http")) {
                        LogUtil.debug("上一个页面关闭, 新的页面打开..");
                        // The check is made on the page that asked for the navigation, not on the
                        // target URL.
                        if (isAllowedUrl(view.getUrl())) {
                            webView.loadUrl(url);
                            reportPageLeave ();
                            pageUrl = url;
                            reportPageStart();
                        }
                    } else{
                        if (isAllowedUrl(view.getUrl())) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // An interception during an unfinished load is marked as a redirect, so
                // onPageFinished skips reporting for the page being replaced.
                if (!loadingFinished) {
                    redirected = true;
                }
                loadingFinished = false;
                return true;
            }

            // Stores the request so reportPageStart can read its Referer header. The base
            // implementation then passes the URL string to the overload above, so lastRequest is
            // already set when that overload runs.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                lastRequest = request;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            // Shows the progress bar below 100. At 100 it restores the WebView alpha and
            // visibility that onReceivedError removed, then hides and resets the bar.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (100 == newProgress) {
                    ViewCompat.setAlpha(webView, 1.0f);
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // Downloads started by the page go through startDownload, which asks for confirmation
        // first on some network types.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startDownload(url, mimetype);
            }
        });

        // Only a start URL that passes the whitelist is loaded. Otherwise the WebView stays empty,
        // while the open event below is still attempted.
        if (isAllowedUrl(targetUrl)) {
            webView.loadUrl(targetUrl);
        }
        // Advert start URLs are hit only if adsBean was already set when this runs.
        if (adsBean != null && adsBean.getRpt_urls() != null) {
            adsBean.reportAdxUrl(adsBean.getRpt_urls().getH5_start_urls());
        }
        // Bridge checks and reports use the start URL until onPageStarted supplies the URL
        // actually loading.
        pageUrl = targetUrl;
        reportWebEvent("wkr27010121", -1);
    }

    /**
     * A network type of -1 shows a network error toast and stops. Type 1 downloads at once. Any
     * other type asks for confirmation through showDownloadDialog first.
     */
    private void startDownload(String url, String mimetype) {
        int networkState = NetworkUtils.getNetworkType();
        if (networkState == -1) {
            ToastUtil.show(getString(R.string.network_exception_tips), true);
            return;
        }
        if (networkState == 1) {
            DownloadHelper.download(activity,url,mimetype,slotId);
        } else {
            showDownloadDialog(url, mimetype);
        }
    }

    /**
     * Builds a fresh confirmation dialog on each call. The OK callback downloads the URL held in
     * the downloadUrl field when tapped, using the mimeType captured from this call; cancelling
     * does nothing.
     */
    private void showDownloadDialog(final String downloadUrl, final String mimeType) {
        this.downloadUrl = downloadUrl;
        downloadDialog = new AskDialog(activity);
        downloadDialog.setMessage(getString(R.string.mobile_network_download_tips));
        downloadDialog.setOkText(getString(R.string.download_only));
        downloadDialog.setCancelText(getString(R.string.cancel));
        downloadDialog.setCallback(new AskDialog.Callback() {
            @Override
            public void onOk() {
                DownloadHelper.download(activity,EarnTabFragment.this.downloadUrl,mimeType,slotId);
            }

            @Override
            public void onCancel() {

            }
        });
        downloadDialog.show();
    }

    /**
     * Methods that page script calls through window.WKR. Most first check pageUrl with
     * isAllowedUrl and return an empty string, false, null or nothing when the check fails. Those
     * that show dialogs post to the UI thread.
     */
    class WebJsBridge {

        @JavascriptInterface
        public String getImei() {
            if (isAllowedUrl(pageUrl)) {
                return DeviceIdUtils.getImei(WKRApplication.getInstance());
            }
            return "";
        }

        /**
         * 用于H5调客户端密码设置重置
         */
        @JavascriptInterface
        public void refreshAccountInfo() {
            // Shows the loading dialog on the UI thread and requests fresh account info under the
            // tag webview.refresh_account_info. handleAccountInfo dismisses the dialog when the
            // matching response arrives.
            if (isAllowedUrl(pageUrl)) {
                activity.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        showLoadingMessage(null);
                        AccountManager.getInstance().refreshAccountInfo("webview.refresh_account_info");
                    }
                });
            }
        }

        @JavascriptInterface
        public String getTokenkeyWithH5() {
            if (isAllowedUrl(pageUrl)) {
                return User.getInstance().getTokenKey();
            }
            return "";
        }

        /**
         * Posts a VoucherChangeEvent with the page's type and timestamp for other subscribers.
         * Exceptions are printed and swallowed.
         */
        @JavascriptInterface
        public void refreshVoucher(final int voucherType, final String timestamp) {
            try {
                if (isAllowedUrl(pageUrl)) {
                    VoucherChangeEvent event = new VoucherChangeEvent(voucherType, timestamp);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns the JSON string built by reportH5Show. It returns null when the page is not
         * whitelisted or building fails.
         */
        @JavascriptInterface
        public String buildEventParams() {
            try {
                if (isAllowedUrl (pageUrl)) {
                    return StatReporter.getInstance().reportH5Show (getExtSourceId (),
                            "",
                            "",
                            "",
                            -1,
                            query (),
                            System.currentTimeMillis (),
                            -1,
                            null
                    ).toString ();
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
            return null;
        }

        /**
         * Routes a page stat by action. 0 sends a show event with the parsed JSON extras, 1 sends
         * a native click, and 2 sends a custom event; the click and custom events are sent without
         * the extras, and any other action sends nothing. Malformed jsonParams leaves params null
         * instead of aborting the call.
         */
        @JavascriptInterface
        public void statReport(int action, String code, String ext1, String ext2, String jsonParams) {
            if (!isAllowedUrl(pageUrl)) {
                return;
            }
            JSONObject params = null;
            try {
                params = new JSONObject(jsonParams);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            LogUtil.d ( "fhpfhp","action: " + action + " json -> " + (params == null?"":params.toString ()));
            if (action == 0) {
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(),
                                code,
                                ext1,
                                ext2,
                                -1,
                                query(),
                                System.currentTimeMillis(),
                                -1,
                                params);
            } else if (action == 1) {
                StatReporter.getInstance()
                        .reportNativeClick(getExtSourceId(),
                                code,
                                ext1,
                                ext2,
                                -1,
                                query(),
                                System.currentTimeMillis(),
                                -1, null);
            } else if (action == 2) {
                StatReporter.getInstance()
                        .reportCustomEvent(getExtSourceId(),
                                code,
                                ext1,
                                ext2,
                                -1,
                                query(),
                                System.currentTimeMillis(),
                                null);
            }
        }


        /**
         * Returns the entries from ClickUtils.getAppList as a JSON array string. The list is
         * fetched once under lock and cached, even when the caller then fails the whitelist check
         * and gets []. A null lookup result is retried on the next call.
         */
        @JavascriptInterface
        public String getInstalledApplications() {
            synchronized (lock) {
                if (installedApps == null) {
                    installedApps = ClickUtils.getAppList();
                }
                if (!isAllowedUrl(pageUrl)) {
                    return "[]";
                }
                if (installedApps != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String app : installedApps) {
                        jsonArray.put(app);
                    }
                    return jsonArray.toString();
                }
            }
            return "[]";
        }

        @JavascriptInterface
        public boolean getEnableXm() {
            return UserManager.isXmEnabled();
        }

        @JavascriptInterface
        public String getAppVersoinCode() {
            if (isAllowedUrl(pageUrl)) {
                return "220323";
            }
            return "";
        }

        @JavascriptInterface
        public boolean isSupportDeepCharge() {
            if (isAllowedUrl(pageUrl)) {
                return isAllowedUrl(pageUrl);
            }
            return false;
        }

        @JavascriptInterface
        public String getHost() {
            if (isAllowedUrl(pageUrl)) {
                return "https://api.reader.example/";
            }
            return "";
        }

        /**
         * Returns the account id as text for whitelisted pages.
         */
        @JavascriptInterface
        public String getUserId() {
            if (isAllowedUrl(pageUrl)) {
                User.UserAccount userAccount = UserManager.getUserAccount();
                return String.valueOf(userAccount.id);
            }
            return "";
        }

        /**
         * Wraps the account token in a JSON object with a token field. Pages that are not
         * whitelisted and JSON failures both get an empty string.
         */
        @JavascriptInterface
        public String getLoginInfo() {
            String loginInfo = "";
            try {
                if (isAllowedUrl(pageUrl)) {
                    JSONObject json = new JSONObject();
                    json.put("token", UserManager.getUserAccount().token);
                    loginInfo = json.toString();
                }
                return loginInfo;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Reports a lottery VIP activation as custom event wkr27010253. It sends price id 0 and
         * the given hour value as vipdays. vipbuytype comes from isVip as read during setup.
         */
        @JavascriptInterface
        public void vipActivateByLottery(String desc, String hour) {
            try {
                if (isAllowedUrl(pageUrl)) {
                    JSONObject extra = new JSONObject();
                    extra.put("vipsourceid", 1);
                    extra.put("source", desc);
                    extra.put("vippriceid", "0");
                    extra.put("vipdays", hour);
                    if (isVip) {
                        extra.put("vipbuytype", 1);
                    } else {
                        extra.put("vipbuytype", 0);
                    }

                    StatReporter.getInstance()
                            .reportCustomEvent(getExtSourceId(),
                                    "wkr27",
                                    "wkr2701",
                                    "wkr27010253",
                                    -1, null, System.currentTimeMillis(), extra);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Switches the main screen to the named tab and returns IntentUtil's result, or false for
         * a page that is not whitelisted.
         */
        @JavascriptInterface
        public boolean gotoMain(String tab) {
            if (isAllowedUrl(pageUrl)) {
                return IntentUtil.gotoMain(activity, tab);
            } else {
                return false;
            }
        }


        /**
         * 将用户引导至系统通知权限页
         */
        @JavascriptInterface
        public void gotoNotificationPermissionPage(){
            // Runs only while the fragment is attached to an activity. The notification state is
            // stored right after opening settings, so it records the state as it was before any
            // change made there.
            if (EarnTabFragment.this.isAdded() && !EarnTabFragment.this.isDetached() && EarnTabFragment.this.getActivity() != null) {
                NotificationPermissionHelper.openSettings (EarnTabFragment.this.getActivity(), 1111);
                // 记录当前通知权限状态
                PrefsHelper.setNotificationPermission (NetworkUtils.isNotificationEnabled(EarnTabFragment.this.getActivity()));
            }
        }

        @JavascriptInterface
        public boolean isNotificationPermission() {
            if (isAllowedUrl(pageUrl)) {
                return NetworkUtils.isNotificationEnabled(EarnTabFragment.this.getActivity());
            } else {
                return false;
            }
        }

        @JavascriptInterface
        public void closeWebView(int flag) {
            isAllowedUrl(pageUrl);
        }

        /**
         * Type 1 marks a selection as made. Type 2 stores sex 1 or 2 from status, syncs it through
         * AccountManager under the BookshelfFragment tag, and flags ReaderConfig2 for refresh.
         * Other types or statuses change nothing.
         */
        @JavascriptInterface
        public void setSelectStatus(int type, int status) {
            if (isAllowedUrl(pageUrl)) {
                if (type == 1) {
                    PrefsHelper.setHasSelected(true);
                } else if (type == 2) {
                    if (status == 1) {
                        User.getInstance().setSex(1);
                        AccountManager.getInstance ().setSexWithTag (1, "BookshelfFragment");
                        ReaderConfig2.getInstance().setNeedRefresh(true);
                    } else if (status == 2) {
                        User.getInstance().setSex(2);
                        AccountManager.getInstance ().setSexWithTag (2,"BookshelfFragment");
                        ReaderConfig2.getInstance().setNeedRefresh(true);
                    }

                }
            }
        }

        /**
         * Parses the page's calendar JSON; if parsing fails, the page is told -1 at once.
         * Otherwise it opens the in-app calendar deep link with request code EarntabFragment, and
         * handleCalenderEvent later sends 0 or -1 for results carrying that tag.
         */
        @JavascriptInterface
        public void setCalender(final String params) {
            if (isAllowedUrl(pageUrl)) {
                CalenderDateConfigBean calenderDateConfigBean = new JsonConverter().fromJson(params, CalenderDateConfigBean.class);
                if (calenderDateConfigBean == null) {
                    JsCallbackHelper.notifyCalenderResult(webView, -1);
                    return;
                }
                // appendQueryParameter encodes each value, so a title containing spaces or
                // ampersands reaches the deep link intact.
                String uri = Uri.parse("wkwfreader://app/go/deepcalender")
                        .buildUpon()
                        .appendQueryParameter("request_code", "EarntabFragment")
                        .appendQueryParameter("title", calenderDateConfigBean.title)
                        .appendQueryParameter("description", calenderDateConfigBean.description)
                        .appendQueryParameter("start_time", String.valueOf(calenderDateConfigBean.start_time))
                        .toString();
                IntentUtil.openUrl(activity, uri);
            }
        }

        @JavascriptInterface
        public boolean isLogin() {
            if (isAllowedUrl(pageUrl)) {
                return DeviceUtils.isLoggedIn();
            } else {
                return false;
            }

        }

        /**
         * Requests the cancel-charge activity under web_tag only when the page is whitelisted and
         * the feature is enabled. handleCommonChargeActivity picks up the response.
         */
        @JavascriptInterface
        public void getPageCancelActivity(final int flag) {
            if (isAllowedUrl(pageUrl) && ReaderConfigUtil.isCancelChargeEnabled()) {
                AccountManager.getInstance ().getCommonChargeActivity ("web_tag", 1, flag);
            }
        }

        @JavascriptInterface
        public String getPackageName() {
            if (isAllowedUrl(pageUrl)) {
                return activity.getApplication().getPackageName();
            } else {
                return "";
            }
        }

        /**
         * Signs the page's data string with SignUtil for whitelisted pages.
         */
        @JavascriptInterface
        public String getSignResult(String data) {
            if (isAllowedUrl(pageUrl)) {
                return SignUtil.sign(data);
            }
            return "";
        }


        /**
         * Returns the open id of the first linked account whose type equals source. An empty
         * source, a failed check or no match returns an empty string.
         */
        @JavascriptInterface
        public String getOpenId(String source) {
            String openId = "";
            if (TextUtils.isEmpty(source)) {
                return openId;
            }
            if (isAllowedUrl(pageUrl)) {
                List<User.UserAccount.OpenIdBean> openIds = UserManager.getUserAccount().openIds;
                if (openIds != null && !openIds.isEmpty()) {
                    for (User.UserAccount.OpenIdBean item : openIds) {
                        if (source.equals(item.type)) {
                            openId = item.openId;
                            break;
                        }
                    }
                }
            }
            return openId;
        }

        @JavascriptInterface
        public String getChargeResult(String desc) {
            if (isAllowedUrl(pageUrl)) {
                return PayWayUtil.getChargeResult(desc);
            } else {
                return "";
            }
        }

        /**
         * Starts login only for a whitelisted page, a live activity and a logged-out user. It sets
         * the report context to this page id before starting login.
         */
        @JavascriptInterface
        public void gotoLogin() {
            if (isAllowedUrl(pageUrl)) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (DeviceUtils.isLoggedIn()) {
                    return;
                }
                String pageId = StringUtils.isEmpty(getPageId()) ? "" : getPageId();
                StatReporter.getInstance()
                        .setReportContext(getExtSourceId(), pageId, "", "");
                DeviceUtils.startLogin (activity);
            }
        }

        @JavascriptInterface
        public String getDeviceId() {
            if (isAllowedUrl(pageUrl)) {
                return UserManager.getDeviceId();
            }
            return "";
        }

        /**
         * Returns the icon of the default pay way, or an empty string when there is none or the
         * page is not whitelisted.
         */
        @JavascriptInterface
        public String getDefaultPayWay() {
            if (isAllowedUrl(pageUrl)) {
                PayWaysBean defaultPayWays = PayWayUtil.getDefaultPayWay(activity, null);
                return defaultPayWays != null ? defaultPayWays.getIcon() : "";
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public boolean checkPrivacyAgreementBeforeCharge() {
            if (isAllowedUrl(pageUrl)) {
                return ReaderConfigUtil.checkPrivacyBeforeCharge();
            } else {
                return false;
            }
        }

        /**
         * Stores the three download report URLs only when all of them are non-empty. A missing key
         * makes getString throw, which the catch absorbs, so nothing is stored.
         */
        @JavascriptInterface
        public void setDownloadData(String downloadJson) {
            try {
                if (isAllowedUrl(pageUrl)) {
                    JSONObject json = new JSONObject(downloadJson);
                    String downloadUrl = json.getString("downloadURL");
                    String downloadedUrl = json.getString("completedURL");
                    String installedUrl = json.getString("installedURL");
                    if (!TextUtils.isEmpty(downloadUrl) &&
                            !TextUtils.isEmpty(downloadedUrl)
                            && !TextUtils.isEmpty(installedUrl)) {
                        DownloadReportUtil.setDownloadUrls(downloadUrl, downloadedUrl, installedUrl);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Saves the page's privacy consent. Only agreeing also calls
         * AccountManager.setPrivacyConf.
         */
        @JavascriptInterface
        public void setHasAgreePrivacyAgreement(boolean flag) {
            if (isAllowedUrl(pageUrl)) {
                ReaderConfig.setPrivacyAgreed(flag);
                if (flag) {
                    AccountManager.getInstance().setPrivacyConf();
                }
            }
        }

        @JavascriptInterface
        public boolean isHasAgreePrivacyAgreement() {
            if (isAllowedUrl(pageUrl)) {
                return ReaderConfig.isPrivacyAgreed();
            }
            return false;
        }

        @JavascriptInterface
        public String getServiceH5() {
            // Builds the customer-service URL with UserManager's service extra inserted as a query
            // value.
            if (isAllowedUrl(pageUrl)) {
                return "https://url.cn/5xRZRwm?_type=wpa&qidian=true&qidian_ex1=TD0801&qidian_ex2=" + UserManager.getServiceExtra() + "&wpaShowItemId=123";
            } else {
                return "";
            }
        }


        /**
         * Passes the page's base64 image data to the share helper.
         */
        @JavascriptInterface
        public void shareImgToWx(String base64Data) {
            if (isAllowedUrl(pageUrl)) {
                WeChatAuthHelper.getInstance().shareImage(base64Data);
            }
        }

        /**
         * Starts a reward video from the stored lucky-plate config, and does nothing when there is
         * no config. Type 0 falls into the default branch of startRewardVideo.
         */
        @JavascriptInterface
        public void playTime() {
            if (isAllowedUrl(pageUrl)) {
                LuckyPlateConfigBean bean = ReaderConfigUtil.getLuckyPlateConfig();
                if (bean == null) {
                    return;
                }
                EarnTabFragment.this.startRewardVideo(0, bean.getCloseable(),
                        bean.getPrize_type(), bean.getPrize_num());
            }
        }

        /**
         * Posted to the UI thread because bridge calls arrive off it.
         */
        @JavascriptInterface
        public void hideLoading() {
            if (isAllowedUrl(pageUrl)) {
                activity.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showLoading() {
            if (isAllowedUrl(pageUrl)) {
                activity.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        showLoadingMessage(null);
                    }
                });
            }
        }

        /**
         * Looks up account info on the app thread pool. It posts a VipStatusChangedEvent only when
         * both the data and its VIP info are present, and handleVipStateChangedEvent then notifies
         * the page.
         */
        @JavascriptInterface
        public void refreshVipInfo() {
            if (isAllowedUrl(pageUrl)) {
                if (WKRApplication.getInstance()== null) {
                    return;
                }

                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccountInfoRespBean.DataBean dataBean = AccountManager.getInstance().getAccountInfo();
                            if (dataBean == null) {
                                return;
                            }

                            VipInfoBean vipInfoBean = dataBean.getVip_info();
                            if (vipInfoBean == null) {
                                return;
                            }

                            VipStatusChangedEvent event = new VipStatusChangedEvent (vipInfoBean);
                            EventBus.getDefault().post(event);
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Reports an exposure when isExposure is true and a click otherwise, for a MaterialBean
         * holding only the place id.
         */
        @JavascriptInterface
        public void reportExposureOrClick(boolean isExposure, String placeId) {
            MaterialBean bean = new MaterialBean();
            bean.setPlaceId(placeId);
            if (isExposure) {
                AdRequestManager.getInstance().reportExposure(bean, 3);
            } else {
                AdRequestManager.getInstance().reportClick(bean, 3);
            }
        }

        /**
         * Hands the prize type to onRewardPrize for whitelisted pages.
         */
        @JavascriptInterface
        public void rewardPrize(String prizeType) {
            if (isAllowedUrl(pageUrl)) {
                onRewardPrize(prizeType);
            }
        }

        /**
         * Parses the page's video config JSON and starts the video. JSON that cannot be parsed
         * does nothing.
         */
        @JavascriptInterface
        public void playRewardVideo(String params) {
            if (isAllowedUrl(pageUrl)) {
                WebRewardVideoConfigBean bean = new JsonConverter().fromJson(params, WebRewardVideoConfigBean.class);
                if (bean == null) {
                    return;
                }
                EarnTabFragment.this.startRewardVideo(bean.type, bean.closeable, bean.prizeType, bean.prizeNum);
            }
        }


    }

    /**
     * Does nothing when no loading dialog has been created yet.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null){
            loadingDialog.dismiss ();
        }
    }


    /**
     * Loads a reward video for the page. The type picks two scene values: type 1 gives page scenes
     * 13 and load scenes 4, type 4 gives 12 and 12, and any other type gives 8 and 15; when
     * AuthBlockChecker reports blocked, both become 2. The callbacks drive the loading dialog,
     * tell the page when a non-preloaded video has loaded, and send reward and show reports.
     * handleRewardVideoEndReportRespEvent reacts only to responses with the lucky-plate tag used
     * here.
     */
    private void startRewardVideo(int type, int closeable, final int prizeType, final int prizeNum) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AdManager.getInstance().reset();

        int scenes = 12;
        final VideoPageConfig videoPageConfig = new VideoPageConfig ();
        videoPageConfig.setIs_close(closeable);
        videoPageConfig.setRewardActionType (prizeType);
        if (type == 1) {
            videoPageConfig.setScenes (13);
            scenes = 4;
        } else if (type == 4) {
            videoPageConfig.setScenes (12);
        } else {
            videoPageConfig.setScenes (8);
            scenes = 15;
        }

        if(AuthBlockChecker.isBlocked ()){
            videoPageConfig.setScenes (2);
            scenes = 2;
        }
        AdCallback2.AdCallbackAdapter adCallback = new AdCallback2.AdCallbackAdapter(){
            @Override
            public void onLoaded(WFADRespBean.DataBean.AdsBean data, boolean isPreload, int scene) {
                super.onLoaded(data, isPreload, scene);
                // Preloads do not notify the page; only a load made for display does.
                if(!isPreload){
                    JsCallbackHelper.notifyVideoLoaded(webView);
                }
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int adCode) {
                super.onRewarded(adsBean, adCode);
                AdManager.getInstance().reportEncourageVideoEndWithUnlock(-1,
                        -1,
                        adsBean,
                        AdManager.getInstance().getRewardAdLoaderType(),
                        0,
                        adCode,
                        videoPageConfig.getRewardActionType (),
                        prizeNum,
                        "tag_lucky_plate_reward_video",
                        0,
                        null,
                        videoPageConfig);
            }

            @Override
            public void onLoadFailed(int dataType, WFADRespBean.DataBean.AdsBean adsBean, int code) {
                super.onLoadFailed(dataType, adsBean, code);
                dismissLoadingDialog();
            }

            @Override
            public void onRequesting(int isOrder) {
                super.onRequesting(isOrder);
                // Passes true, which takes effect only if this call creates the shared loading
                // dialog.
                showLoadingDialog("", true);
            }

            @Override
            public void onShow(WFADRespBean.DataBean.AdsBean adsBean) {
                super.onShow(adsBean);
                AdManager.getInstance().reportVideoReward(-1,
                        -1,
                        adsBean,
                        AdManager.getInstance().getRewardAdLoaderType(),
                        videoPageConfig.getRewardActionType (),
                        prizeNum,
                        0,
                        null,
                        videoPageConfig);
            }
        };
        AdManager.getInstance().loadRewardVideo(activity, -1, scenes, videoPageConfig, adCallback);
    }


    /**
     * Takes the advert data from the sticky event and removes the event, so the same advert is not
     * delivered again to a later subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleAdsBean(ReaderToVideoWebEvent event) {
        adsBean = event.getAdsBean ();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Ignores calendar results requested by other screens. Success maps to 0 and failure to -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCalenderEvent(CalenderEvent event) {
        if (!"EarntabFragment".equals(event.getTag())) {
            return;
        }
        JsCallbackHelper.notifyCalenderResult(webView, event.isSuccess ? 0 : -1);
    }

    /**
     * Public entry point that asks the page to refresh, passing -1 to the callback.
     */
    public void refreshWeb() {
        JsCallbackHelper.notifyRefresh(webView, -1);
    }

    /**
     * Reads the Referer header of the given request into referer. A null request, or one with no
     * headers, leaves the previous referer in place. Below API 21 a fixed text is stored instead.
     */
    private void captureReferer(WebResourceRequest request) {
        if (request == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Map<String, String> headers = request.getRequestHeaders ();
            if (headers != null && !headers.isEmpty ()) {
                referer = headers.get ("Referer");
            }
        }else{
            referer = "Require API level 21";
        }
    }

    /**
     * Returns the pagecode query parameter of pageUrl, or null when pageUrl is empty. It falls
     * back to wkr53 when the parameter is missing or reading it throws, for example when
     * getQueryParameter meets a non-hierarchical URI such as mailto:x. A null result makes the
     * hybrid open and close reports skip.
     */
    protected String getPageCode () {
        if (TextUtils.isEmpty (pageUrl)) {
            return null;
        }
        try {
            Uri uri = Uri.parse (pageUrl);
            String pageCode = uri.getQueryParameter ("pagecode");
            if (TextUtils.isEmpty (pageCode)) {
                pageCode = "wkr53";
            }
            return pageCode;
        } catch (Exception e) {
            e.printStackTrace ();
            return "wkr53";
        }
    }


    private boolean isAllowedUrl(String fromWhere) {
        try {
            URI uri = new URI(fromWhere);
            String host = uri.getHost();
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()) && uri.getUserInfo() == null) {
                boolean pass = allowedHosts.size() == 0;
                if (!TextUtils.isEmpty(host)) {
                    for (String item : allowedHosts) {
                        if (item.equals(host)) {
                            pass = true;
                            break;
                        }
                    }
                }
                return pass;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Prize types 1, 3 and 4 refresh account info under the tag that handleAccountInfo waits for,
     * which also dismisses any loading dialog. Type 2 posts an H5RemoveAdEvent. Empty or other
     * types do nothing.
     */
    private void onRewardPrize(String prizeType) {
        if (StringUtils.isEmpty(prizeType)) {
            return;
        }
        switch (prizeType) {
            case "1":
            case "3":
            case "4":
                AccountManager.getInstance().refreshAccountInfo("webview.refresh_account_info");
                break;
            case "2":
                EventBus.getDefault().post(new H5RemoveAdEvent("tag_h5_remove_ad_event"));
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog if it is showing, creates the single instance with the given flag on
     * first use, then shows it plain when content is empty or with the message otherwise.
     */
    private void showLoadingDialog(String content, boolean flag) {
        if (loadingDialog != null && loadingDialog.isShowing ()) {
            loadingDialog.dismiss ();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog (activity, flag);
        }
        if (TextUtils.isEmpty (content)) {
            loadingDialog.showLoading ();
        } else {
            loadingDialog.showLoadingWithMessage (content);
        }
    }

    /**
     * Passes false, which takes effect only if this call creates the shared loading dialog.
     */
    private void showLoadingMessage(String text) {
        showLoadingDialog (text, false);
    }


    /**
     * Closes the loading dialog only for responses to this tab's own refresh tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean adBean) {
        if ("webview.refresh_account_info".equals (adBean.getTag())) {
            dismissLoadingDialog();
        }
    }

    /**
     * Each sign-in check result is forwarded to the page, with no tag filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean adBean) {
        JsCallbackHelper.notifySignIn(webView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkRespBean) {
        if (checkRespBean.getCode() == 0) {
            checkRespBean.getData().getState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeRespBean) {
        if (chargeRespBean.getCode() == 0) {
            if (chargeRespBean.hasData()) {
                PayDiscountOrderInfoRespBean.DataBean discountPay = chargeRespBean.getData().discount_pay;
            }
        }
    }

    /**
     * Shows the cancel-charge dialog only for web_tag responses that have code 0, a cancel_charge
     * section and an activity that is not finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommonChargeActivity(CommonChargeActivityRespBean adBeen) {
        if (!"web_tag".equals(adBeen.getTag())) {
            return;
        }
        if (adBeen.getCode() == 0) {
            CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge = adBeen.getData().cancel_charge;
            if (cancelCharge != null && !activity.isFinishing()) {
                new PageCancelActivityDialog(activity).setCancelCharge(cancelCharge).setAmount(cancelCharge.amount)
                        .setPageInfo(getPageCode(), null, getExtSourceId()).show();
            }
        }
    }

    /**
     * Each VIP change, including those posted by refreshVipInfo, is forwarded to the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent vipStateChangedEvent) {
        JsCallbackHelper.notifyVipStatusChanged(webView);
    }

    /**
     * Acts only while the activity is alive, for a String tag equal to the lucky-plate tag set in
     * startRewardVideo, and for a zero code. It shows the success text if there is one and tells
     * the page the video ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRewardVideoEndReportRespEvent(RewardVideoEndReportRespEvent event) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!(event.getTag() instanceof String)) {
            return;
        }
        if (event.getCode() != 0) {
            return;
        }
        String tag = (String) event.getTag();
        if ("tag_lucky_plate_reward_video".equals(tag)) {
            if (event.hasSuccessText()) {
                ToastUtil.show(event.getSuccessText());
            }
            JsCallbackHelper.notifyRewardVideoEnd(webView);
        }
    }

    /**
     * Closes the loading dialog that handleOneCouponBuy showed for this tab's purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOneCouponBuyResult(OneCouponBuyBookRespBean event) {
        if (!"EarntabFragment".equals(event.getTag())) {
            return;
        }

        dismissLoadingDialog();
    }

    /**
     * Handles a one-coupon purchase for this tab; coupon values of zero or less are ignored. When
     * the balance covers the coupon, only a loading message is shown; for example, coupon 30 with
     * balance 50. With balance 10 it opens the charge deep link carrying the activity id, coupon,
     * read key and source type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOneCouponBuy(OneCouponBuyEvent event) {
        if (!"EarntabFragment".equals(event.getTag())) {
            return;
        }

        if (event.getCoupon() <= 0) {
            return;
        }
        int balance = User.getInstance().getBalance();


        if (balance >= event.getCoupon()) {
            showLoadingMessage("购买中");
            return;
        }

        String chargeUrl = "wkwfreader://app/go/charge?" +
                "_ActivityId_=" + event.getActionId() + "&" +
                "_EventCoupon_=" + event.getCoupon() + "&" +
                "_WKReadKey_=" + event.getWkReadKey() + "&" +
                "_SourceType_=" + event.getSourceType() + "&" +
                "_EventType_=ONE_COUPON_BUY_BOOK";


        IntentUtil.openUrl(activity, chargeUrl);

    }



}
