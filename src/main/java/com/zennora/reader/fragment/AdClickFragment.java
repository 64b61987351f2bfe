/*
 * Routes taps on reader ad views to deep links, redirects, in-page H5 screens or downloads, and
 * reports each step through the ad bean and AdConductUtil. onAdTouched is the entry point: it
 * records touch coordinates on the current ad, then calls openDeepLink, handleBtnToH5 or
 * handleRedirectOrDownload. Downloads go through handleAdClick, which either starts the download
 * at once or first shows a shared confirm dialog. An external deep link starts a five-second wait.
 * If the app returns to the foreground within that window, success is reported; otherwise the
 * timeout task reports failure and falls back to the redirect or download path.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zennora.reader.activity.VideoAdLoadWebActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.helper.DeepLinkChecker;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.engine.ad.cache.AdEngine;
import com.zennora.reader.event.ReaderToVideoWebEvent;
import com.zennora.reader.listener.AdClickCallback;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.TouchTrackingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply getPageCode, which tags every report made here, and they set currentAd before
 * touches are delivered.
 */
public abstract class AdClickFragment extends BaseFragment implements AdClickCallback {

    /**
     * Static and bound to the main looper, so the timeout task always runs on the UI thread, and
     * it is shared by all instances.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Deep-link success window in milliseconds, used both to schedule the timeout and to judge
     * foreground returns.
     */
    private static long deepLinkTimeout = 5 * 1000;

    /**
     * Created lazily once and reused, and only its callback and message change per ad.
     */
    private AskDialog confirmDialog = null;

    /**
     * Reused across deep links so removeCallbacks can cancel the pending instance before a new one
     * is posted.
     */
    private DeepLinkTimeoutTask timeoutTask = null;
    /**
     * The ad being handled, and also the ad the deep-link timeout and foreground callback report
     * against.
     */
    private WFADRespBean.DataBean.AdsBean currentAd = null;
    /**
     * Time of the last external deep-link launch, and 0 once success has been reported.
     */
    private long clickTime = 0;

    private ActivityLifecycleManager.ActivityLifecycleCallback lifecycleListener = null;

    /**
     * Copied from the latest confirm request and read inside onOk to choose between the content
     * and button download paths.
     */
    private boolean contentClick = true;

    class DeepLinkTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Runs deepLinkTimeout ms after launch unless a foreground return cancelled it, then
            // reports result code 1 and falls back to the redirect or download handling.
            if (currentAd != null) {
                currentAd.reportDeepLink5sFail();
                handleRedirectOrDownload(currentAd);

                AdConductUtil.reportDeepLinkResult(getPageCode(), currentAd, currentAd.getAdPageType(), 1, "");

            }
        }
    }

    public AdClickFragment() {
    }

    @Override
    public abstract String getPageCode();

    public WFADRespBean.DataBean.AdsBean getCurrentAd() {
        return currentAd;
    }

    /**
     * 启动一个DeepLink等待，触发上报流程（成功时）
     */
    private void startDeepLinkWait(WFADRespBean.DataBean.AdsBean ad) {
        // Overwrites currentAd, so a later setCurrentAd or another deep link changes which ad the
        // pending timeout reports.
        currentAd = ad;
        clickTime = System.currentTimeMillis();

        if (timeoutTask == null) {
            timeoutTask = new DeepLinkTimeoutTask();
        }
        // Removing first keeps only one pending timeout when two deep links open in quick
        // succession.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, deepLinkTimeout);

        // The listener is built once, and its checks read the fields at event time, not the values
        // captured at creation.
        if (lifecycleListener == null) {
            lifecycleListener = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onForeground(Activity activity) {
                    long current = System.currentTimeMillis();
                    long delta = current - clickTime;

                    // Example: launch at t=1000 and foreground at t=4000 gives delta 3000, so
                    // success is reported and the timeout is cancelled; foreground at t=7000 gives
                    // 6000, which is past the window, so nothing is reported here.
                    if (delta <= deepLinkTimeout) {
                        if (currentAd != null) {
                            currentAd.reportDeepLinkSuccess();
                            mainHandler.removeCallbacks(timeoutTask);

                            AdConductUtil.reportDeepLinkResult(getPageCode(), currentAd, currentAd.getAdPageType(), 0, "");

                        }
                        // Zeroing makes later foreground events compute a huge delta, so one
                        // launch yields at most one success report.
                        clickTime = 0;
                    }
                }

                @Override
                public void onBackground(Activity activity) {

                }
            };
        }

        // Registered against the application-wide manager, so foreground changes of any activity
        // count as a return.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).register(lifecycleListener);
    }


    @Override
    public void onDestroy() {
        // Unregistering here stops the application-wide manager from calling back into a destroyed
        // fragment.
        if (lifecycleListener != null) {
            ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(lifecycleListener);
        }
        super.onDestroy();
    }

    /**
     * 内容点击的下载处理
     */
    private void handleDownloadClick(final WFADRespBean.DataBean.AdsBean bean) {

        handleAdClick(bean, true);

    }

    /**
     * 下载点击处理，按设置判断是否先弹出下载确认框
     */
    private void handleAdClick(final WFADRespBean.DataBean.AdsBean bean, boolean isContentClick) {
        // A null ad is reported as fault type 1, with the button flag being the inverse of
        // isContentClick.
        if (bean == null) {
            AdConductUtil.reportAdFault(null, 1, !isContentClick, "广告数据为空，无法响应");
            return;
        }

        boolean dialogShowed = false;
        boolean ask = false;
        // Mode 1 asks only when the device is not on Wi-Fi, mode 2 always asks, and any other
        // value never asks; for example, mode 1 on Wi-Fi gives ask = false.
        if (isContentClick) {
            if (PrefsHelper.getContentDownloadConfirmMode() == 1 && !NetworkUtils.isWifi(WKRApplication.getInstance())
                    || PrefsHelper.getContentDownloadConfirmMode() == 2) {
                ask = true;
            }
        } else {
            if (PrefsHelper.getBtnDownloadConfirmMode() == 1 && !NetworkUtils.isWifi(WKRApplication.getInstance())
                    || PrefsHelper.getBtnDownloadConfirmMode() == 2) {
                ask = true;
            }
        }

        // Ads already marked as downloaded skip the confirm dialog whatever the mode.
        if (bean.isAdIsDownload()) {
            dialogShowed = false;
        } else {
            dialogShowed = ask;
        }
        if (!dialogShowed) {
            if (isContentClick) {
                bean.reportClick();
            } else {
                bean.reportBtnClick();
            }

            // When isGuangDianTongSource() is true and the needed material or attach detail
            // exists, the download is requested through AdEngine and finished later in
            // handleGDTDownloadResp; otherwise the bean starts it directly.
            if (isContentClick) {
                if (bean.isGuangDianTongSource() && bean.getMaterial() != null) {
                    AdEngine.getInstance().requestGdtDownload(bean, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "readbook_activity");
                    return;
                }
                bean.executeDownloadClick(getActivity(), 0);
            } else {
                if (bean.isGuangDianTongSource() && bean.getAttach_detail() != null) {
                    AdEngine.getInstance().requestGdtDownload(bean, GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, "readbook_activity");
                    return;
                }
                bean.executeBtnDownloadClick(getActivity(), 0);
            }

        } else {
            showDownloadConfirmDialog(bean, isContentClick);
        }
    }

    private void showDownloadConfirmDialog(WFADRespBean.DataBean.AdsBean bean, boolean isContentClick) {
        // Stored before the null check so onOk can later read which kind of click opened the
        // dialog.
        this.contentClick = isContentClick;
        if (bean == null) {
            return;
        }
        // Dismisses a dialog still open for an earlier ad before it is reused for this one.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (confirmDialog == null) {
            confirmDialog = new AskDialog(getActivity());
            confirmDialog.setOkText(getString(R.string.ok));
            confirmDialog.setCancelText(getString(R.string.cancel));
        }

        // Replaced on every call, so the buttons act on this bean. The second argument to
        // reportDownloadConfirm is 1 for OK, 3 for cancel and 2 for extra, and 0 when the dialog
        // is shown.
        confirmDialog.setCallback(new AskDialog.Callback2() {
            @Override
            public void onOk() {
                AdConductUtil.reportDownloadConfirm(bean, 0, 1, getExtSourceId(), getPageCode());
                if (isContentClick) {
                    bean.reportClick();
                } else {
                    bean.reportBtnClick();
                }
                // Unlike the direct path in handleAdClick, this branch does not check material or
                // attach detail before requesting through AdEngine.
                if (contentClick) {
                    if (bean.isGuangDianTongSource()) {
                        AdEngine.getInstance().requestGdtDownload(bean, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "readbook_activity");
                        return;
                    }
                    bean.executeDownloadClick(getActivity(), 0);
                } else {
                    if (bean.isGuangDianTongSource()) {
                        AdEngine.getInstance().requestGdtDownload(bean, GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN, "readbook_activity");
                        return;
                    }
                    bean.executeBtnDownloadClick(getActivity(), 0);
                }

            }

            @Override
            public void onCancel() {
                AdConductUtil.reportDownloadConfirm(bean, 0, 3, getExtSourceId(), getPageCode());
            }

            @Override
            public void onExtra() {
                AdConductUtil.reportDownloadConfirm(bean, 0, 2, getExtSourceId(), getPageCode());
            }
        });
        // An empty dl_confirm from the ad falls back to the built-in prompt text.
        String message = bean.getDl_confirm();
        if (TextUtils.isEmpty(message)) {
            message = "点击确认，开始下载";
        }
        AdConductUtil.reportDownloadConfirm(bean, 0, 0, getExtSourceId(), getPageCode());

        confirmDialog.setMessage(message);
        confirmDialog.show();
    }


    protected void onAdTouched(View view, boolean clickBtn) {

        // Touches are ignored when no ad is set, when it has an ad model, or when its from-type is
        // 3.
        if (getCurrentAd() != null) {
            //新广告模式, 不处理原生广告逻辑
            if (getCurrentAd().getAdModel() != null || getCurrentAd().getAdFromType() == 3) {
                return;
            }
        } else {
            return;
        }

        // Views other than TouchTrackingView inject an all-zero bounds and click record.
        AdInfoBean adInfoBean = new AdInfoBean(0, 0, 0, 0);
        if (view instanceof TouchTrackingView) {
            TouchTrackingView adView = (TouchTrackingView) view;
            Point pointDown = adView.getPointDown();
            Point pointUp = adView.getPointUp();
            // Bounds are the view's position in its parent, while the click points come from the
            // tracking view's recorded down and up events.
            adInfoBean = new AdInfoBean(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            adInfoBean.setClickX(pointDown.x);
            adInfoBean.setClickY(pointDown.y);
            adInfoBean.setClickUpX(pointUp.x);
            adInfoBean.setClickUpY(pointUp.y);
        }

        getCurrentAd().injectAdInfoBean(adInfoBean);

        // DeepLinkChecker decides when to try the material's deep link; otherwise a button tap
        // goes to H5 and a content tap goes to redirect or download.
        if (DeepLinkChecker.shouldOpenDeepLink(getCurrentAd())) {
            // 通过DeepLink拉起
            openDeepLink(getCurrentAd(), getCurrentAd().getMaterial().getDeeplink_url(), clickBtn);
        } else {
            if (clickBtn) {
                handleBtnToH5(getCurrentAd(), true);
            } else {
                handleRedirectOrDownload(getCurrentAd());
            }
        }
    }


    /**
     * 打开deepLink
     */
    protected void openDeepLink(WFADRespBean.DataBean.AdsBean ad, String deepLinkUrl, boolean clickBtn) {
        if (ad == null) {
            AdConductUtil.reportAdFault(null, 1, clickBtn, "广告数据为空，无法响应");
            return;
        }
        // Content clicks from ads with from-type 1 are counted as deep clicks rather than ordinary
        // clicks.
        if (clickBtn) {
            ad.reportBtnClick();
        } else {
            if (ad.getAdFromType() != 1) {
                ad.reportClick();
            } else {
                ad.reportDeepClick();
            }
        }
        AdConductUtil.reportDeepLinkStart(getPageCode(), ad, ad.getAdPageType(), clickBtn);
        // With a package name, installation is checked by package; without one, it is checked by
        // whether the URL can be opened, and a separate report marks the missing install info.
        if (ad.getAd_app_info() != null && !TextUtils.isEmpty(ad.getAd_app_info().getPkg_name())) {
            if (ClickUtils.isAppInstalled(ad.getAd_app_info().getPkg_name())) {
                ad.reportDeeplinkAppInstalledUrls();
            } else {
                ad.reportDeepLinkAppUninstalledUrls();
            }
        } else {
            if (ClickUtils.canOpenDeepLink(deepLinkUrl)) {
                ad.reportDeeplinkAppInstalledUrls();
            } else {
                ad.reportDeepLinkAppNoInstallInfoUrls();
            }
        }
        // URLs with the app's own scheme prefix open in-app and are reported as successful at
        // once, with no timeout wait.
        if (deepLinkUrl.startsWith("wkwfreader")) {//内部DeepLink
            IntentUtil.openUrl(getActivity(), deepLinkUrl);
            AdConductUtil.reportDeepLinkResult(getPageCode(), ad, ad.getAdPageType(), 0, "");
            ad.reportDeepLinkPreClick();
            ad.reportDeepLinkSuccess();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
            // The deep link is launched only if some activity can handle the intent, and the
            // success or timeout tracking starts right after launch.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                ad.reportDeepLinkPreClick();
                ToastUtil.show(getString(R.string.deep_link_start_tip));
                startActivity(intent);
                startDeepLinkWait(ad);
            } else {

                // With no handler, the ad falls back at once, and the failure is reported with
                // result code 2.
                if (clickBtn) {
                    handleBtnToH5(ad, clickBtn);
                } else {
                    handleRedirectOrDownload(ad);
                }
                ad.reportDeepLinkUninstalledFail();

                AdConductUtil.reportDeepLinkResult(getPageCode(), ad, ad.getAdPageType(), 2, "");

            }
        }
    }

    /**
     * 跳转页面直接跳转，参与下载则判断是否显示下载确认弹框
     */
    protected void handleRedirectOrDownload(WFADRespBean.DataBean.AdsBean ad) {
        // The redirect type is checked first; an ad that is neither redirect nor download is
        // reported as fault type 2 and nothing opens.
        if (ad.isRedirectType()) {
            ad.reportClick();
            ad.executeRedirectClick(getActivity());
        } else if (ad.isDownloadType()) {
            handleDownloadClick(ad);
        } else {
            AdConductUtil.reportAdFault(ad, 2, false, "未知的下载或跳转类型");
        }
    }

    protected void handleBtnToH5(WFADRespBean.DataBean.AdsBean ad, boolean clickBtn) {
        if (ad == null) {
            AdConductUtil.reportAdFault(null, 1, true, "广告数据为空，无法响应");
            return;
        }
        // Only H5-button or download-button ads act; any other ad does nothing here.
        if (ad.isBtnToH5()) {
            if (clickBtn) {
                ad.reportBtnClick();
            } else {
                ad.reportClick();
            }
            // The click is reported before the URL check, so a missing landing page still counts
            // as a click and then reports fault 11.
            if (ad.getAttach_detail() == null || TextUtils.isEmpty(ad.getAttach_detail().getClick_url())) {
                AdConductUtil.reportAdFault(ad, 11, true, "附加创意按钮点击，落地页地址空");
                return;
            }
            String clickUrl = ad.getAttach_detail().getClick_url();
            // Video ads open the video web screen with playback position and duration, and
            // non-video ads open a plain web view.
            if (ad.isVideoAdBean()) {//是视频
                Intent intent = new Intent(getActivity(), VideoAdLoadWebActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", clickUrl);
                intent.putExtra("wkwfreader.intent.extra.BACK_STACK", true);
                intent.putExtra("wkwfreader.intent.extra.web_ad", true);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL_SLOT_ID", ad.getSlot_id());
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL_AD_SOURCE", ad.getSource());
                // A video ad needs both a video URL and at least one local path, and the first
                // local path is used as the cover image.
                if (StringUtils.isEmpty(ad.getVideoUrl()) || ad.getLocal_path().isEmpty()) {
                    AdConductUtil.reportAdFault(ad, 12, true, "附加创意，视频点击后无视频地址");
                    return;
                }
                intent.putExtra("wkwfreader.intent.extra.VIDEO_AD_URL", ad.getVideoUrl());
                intent.putExtra("wkwfreader.intent.extra.VIDEO_AD_INDEX", ad.getVideoSeekIndex());
                intent.putExtra("wkwfreader.intent.extra.VIDEO_AD_DURATION", ad.getVideoDuration());
                intent.putExtra("wkwfreader.intent.extra.AD_COVER_URL", ad.getLocal_path().get(0));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", ad.getAttach_detail().getClick_url());
                intent.putExtra("wkwfreader.intent.extra.FINISH_WHEN_JUMP", false);
                intent.putExtra("wkwfreader.intent.extra.BACK_STACK", true);
                intent.putExtra("wkwfreader.intent.extra.web_ad", true);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL_SLOT_ID", ad.getSlot_id());
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL_AD_SOURCE", ad.getSource());
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL_AD_TYPE", ad.getAd_type());
                startActivity(intent);
            }
            // Posted sticky, so a subscriber registering after the new screen starts still
            // receives the ad; the early-return fault paths skip it.
            EventBus.getDefault().postSticky(new ReaderToVideoWebEvent(ad));
        } else if (ad.isBtnToDownLoad()) {
            // A download-button ad goes through the same confirm logic as content clicks, with the
            // button flag set.
            handleAdClick(ad, false);
        }


    }

    /**
     * 配置当前正在运行的广告
     */
    public void setCurrentAd(WFADRespBean.DataBean.AdsBean ad) {
        currentAd = ad;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGDTDownloadResp(GDTDownloadRespBean gdtDownloadRespBean) {
        boolean clickBtn = false;
        // Only CLICK_TYPE_BTN counts as a button click for fault reporting; every other type is
        // treated as content.
        if (gdtDownloadRespBean.getClickType() == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN) {
            clickBtn = true;
        }
        // Continues only while the host activity is alive and the response tag is
        // "welcome_activity". A response with that tag arriving after the page is gone is reported
        // as fault 8, and other tags are dropped silently.
        if (getActivity() == null || getActivity().isDestroyed() || !"welcome_activity".equals(gdtDownloadRespBean.getTag())) {
            if ("welcome_activity".equals(gdtDownloadRespBean.getTag())) {
                AdConductUtil.reportAdFault(gdtDownloadRespBean.getAdsBean(), 8, clickBtn, "广点通下载的，页面已被关闭");
            }
            return;
        }
        // Success needs code 0 plus both the bean and the data. The response is attached to the
        // material or the attach detail so the bean's download call, given -1 instead of 0, can
        // use it.
        if (gdtDownloadRespBean.getCode() == 0 && gdtDownloadRespBean.getAdsBean() != null && gdtDownloadRespBean.getData() != null) {
            WFADRespBean.DataBean.AdsBean ads = gdtDownloadRespBean.getAdsBean();
            if (gdtDownloadRespBean.isClickContent()) {
                ads.getMaterial().setGDTDownloadRespBean(gdtDownloadRespBean);
                ads.executeDownloadClick(getActivity(), -1);
            } else {
                ads.getAttach_detail().setGDTDownloadRespBean(gdtDownloadRespBean);
                ads.executeBtnDownloadClick(getActivity(), -1);
            }
        } else {
            // A failed request shows a toast and reports fault 9 with the original click type.
            ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.download_failed));
            AdConductUtil.reportAdFault(gdtDownloadRespBean.getAdsBean(), 9, clickBtn, "广点通下载的，请求失败");
        }

    }


}
