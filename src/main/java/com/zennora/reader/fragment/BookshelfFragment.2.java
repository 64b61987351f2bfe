package com.zennora.reader.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BatchSubscribeDialog2;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.engine.ad.cache.AdManager2;
import com.zennora.reader.event.SignInIconShowReadyEvent;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.PendingActionManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment
        implements BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.GoBookStoreListener,
        com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener, ProgressListener {
    private static int sState;
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static long deepLinkTimeoutMs = 5000L;
    private boolean isFirstLoad2 = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BatchSubscribeDialog2 dataLoader;
    /**
     * The creation-time suffix gives each fragment instance its own tag.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private Context context;
    private Toolbar toolbar;
    private BookShelfAdapter adapter;
    private WKRecyclerView shelfRecyclerView;
    private RelativeLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;

    private boolean isBottomAdReported = false;
    private ImageView bottomAdRedDot;

    private FrameLayout backTopLayout;
    // 书架广告栏
    private FrameLayout adContainer;
    private WKImageView adImageView;
    private ImageView adCloseIcon;
    private TextView adDescText;

    private boolean isGridMode;
    private ExpandBannerView bannerView;
    private LoginCircleView loginCircleView;
    private boolean isBannerShown = false;
    private VipSubscribeView vipSubscribeView = null;
    private PaySuccessDialog balanceDialog = null;
    private boolean isFirstLoad = true;

    private boolean enjoyReadShown = false;

    private WKTextView emptyTextView;

    private ViewGroup bookshelfContainer;
    private TextView readTimeText;
    private TextView bookCountText;
    private TextView readDurationText;
    private TextView bannerTitleView;
    private TextView bannerSubtitleView;
    private TextView readDurationPromptText;
    private TextView benefitText;
    private ImageView bannerImage;
    private ImageView benefitIcon;

    private long deepLinkStartTime = 0;
    private DeepLinkFailTask deepLinkTask = null;

    // 深链跳转后超时未回到前台时上报失败
    class DeepLinkFailTask implements Runnable {

        boolean retry;

        public DeepLinkFailTask(boolean retry) {
            this.retry = retry;
        }

        @Override
        public void run() {

            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();

                dispatchAdAction(retry, deepLinkAd);

                AdConductUtil.reportDeepLinkResult(getHostActivity(), deepLinkAd,
                        deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    /**
     * Stops adapter animations and marks ads as stale. Safe to call before the adapter exists.
     */
    private void invalidateAds() {
        if (adapter != null) {
            adapter.stopAnimations();
        }
        adsStale = true;
    }

    private ActivityLifecycleManager.ActivityLifecycleCallback dbListener = null;
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private int bannerPosition;
    private View headerView;

    /**
     * Q is called with false first. It is called with true only when the adapter has multiple
     * nodes and the shelf type is 1 or 2. A null adapter or any other shelf type leaves it at
     * false.
     */
    private void updateRefreshState() {
        refreshLayout.Q(false);
        if (adapter == null) {
            return;
        }
        if (adapter.hasMultipleNodes()) {
            if (adapter.getShelfType() == 1) {
                refreshLayout.Q(true);
            } else if (adapter.getShelfType() == 2) {
                refreshLayout.Q(true);
            }
        }
    }

    private List<BookShelfModel> bookShelfModels;
    private int lastBookId = -1, lastPosition = -1;

    private void notifyMainActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBookshelfNotify();
        }
    }

    private void updateSignInIcon() {
        boolean isChecked = ReaderConfigUtil.isBookshelfTabEnabled();
        // When sign-in is disabled, the icon and its dot are hidden, and the method returns before
        // the daily sign-in check.
        if (PrefsHelper.isSignInDisabled()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
                View view = toolbar.findViewById(R.id.ic_signin_white_dot);
                if (view != null && view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
            return;
        }
        if (UserManager.isLoggedIn() && ReaderConfig2.getInstance().getSignInEntryType() == 1) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
                // The show event is reported and posted only when the item goes from hidden to
                // visible. Repeated calls while it is already visible do not report again.
                if (!item.isVisible()) {
                    item.setVisible(!isChecked);
                    StatReporter.getInstance().reportShow(getSourceId(), getPageId(), "wkr106"
                            , "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                    EventBus.getDefault().l(new SignInIconShowReadyEvent());
                }
                refreshSignInIcon();
            }
            AccountManager.getInstance().checkSignInDaily();
        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_signin) != null) {
                toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
            }
            View view = toolbar.findViewById(R.id.ic_signin_white_dot);
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            // Logged-out users or other entry types also lose the header view.
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the ad and start time, then restarts the single pending failure task. The
     * removeCallbacks call keeps at most one failure report queued, even when this is called again
     * before the timeout. Without it, each call would add another delayed report.
     */
    private void startDeepLinkTimer(boolean retry, WFADRespBean.DataBean.AdsBean ad) {
        this.deepLinkAd = ad;
        this.deepLinkStartTime = System.currentTimeMillis();

        // The task is created once and reused. Its retry flag is the one passed on the first call;
        // later calls do not change it.
        if (deepLinkTask == null) {
            deepLinkTask = new DeepLinkFailTask(retry);
        }

        mainHandler.removeCallbacks(deepLinkTask);
        mainHandler.postDelayed(deepLinkTask, deepLinkTimeoutMs);

        if (dbListener == null) {
            //监听应用从后台到前台

            dbListener = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onAppBackground(Activity activity) {
                }

                @Override
                public void onAppForeground(Activity activity) {
                    // A return to the foreground counts as success only within deepLinkTimeoutMs
                    // of the start, e.g. 4 s after with the 5000 ms default. At 6 s the queued
                    // failure task has already reported.
                    if (System.currentTimeMillis() - deepLinkStartTime <= deepLinkTimeoutMs) {

                        if (deepLinkAd != null) {

                            deepLinkAd.reportDeepLinkSuccess();

                            // Cancels the queued failure report so one jump is not reported as
                            // both success and failure.
                            mainHandler.removeCallbacks(deepLinkTask);

                            AdConductUtil.reportDeepLinkResult(getHostActivity(), deepLinkAd,
                                    deepLinkAd.getAdPageType(), 0, "");
                        }

                        // Resetting the start to 0 makes later foreground events fall outside the
                        // window. Only the first return after a jump is reported.
                        deepLinkStartTime = 0;
                    }
                }
            };
        }

        // Registered on every call with the same listener instance.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).addCallback(dbListener);
    }

    /**
     * The gates run in order, and each early exit reports its own bubble state code: 5 login
     * button, 1 VIP or ad-free, 2 switch or config, 4 close timer, 0 passed. Exits before the
     * close-timer gate also report the held ad as not shown.
     */
    private void showBottomBubbleAd() {

        // Expects an attached activity; getActivity() is not null-checked here.
        if (getActivity().isFinishing()) {
            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        // 登录按钮显示时，不展示气泡
        if (loginCircleView.getVisibility() == View.VISIBLE) {
            AdConductUtil.reportBubbleAdState(5, 3);

            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            return;
        }

        // VIP 用户不展示气泡广告
        if (UserManager.getAccountInfo().isVip() || DeviceUtils.isAdFree()) {
            AdConductUtil.reportBubbleAdState(1, 3);

            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            return;
        }
        BottomBubbleAdConfBean bottomBubbleConf = GlobalConfigManager.getInstance().getBottomBubbleAdConf(getPageId());
        // 未取到广告配置或positionId为空时不展示
        if ((PrefsHelper.getBubbleAdSwitch() != 1 || bottomBubbleConf == null ||
                StringUtils.isEmpty(bottomBubbleConf.getPositionId())) || bottomBubbleConf.getAdtype() == 0) {
            adContainer.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdConductUtil.reportAdNotShown(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }

            AdConductUtil.reportBubbleAdState(2, 3);
            return;
        }

        // 可关闭且计时未结束时不展示
        if (bottomBubbleConf.getCloseType() == 1 && (isPendingRefresh() || !bottomBubbleConf.isTimerSpanEnd())) {
            AdConductUtil.reportBubbleAdState(4, 3);
            return;
        }
        // 记录停留时长
        adCloseIcon.setTag(bottomBubbleConf.getTimer());

        AdConductUtil.reportBubbleAdState(0, 3);

        // 没有广告或已上报过时重新获取
        if (bubbleAd == null || isBottomAdReported) {
            WFADRespBean.DataBean.AdsBean bean = AdManager2.getInstance().fetchBubbleAd(bottomBubbleConf, getSourceId());
            if (bean != null) {
                bubbleAd = bean;
                // A new ad clears enjoyReadShown so its image is loaded once.
                enjoyReadShown = false;
            }

            isBottomAdReported = false;
        }

        if (bubbleAd == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        // 可关闭时展示关闭按钮
        if (bottomBubbleConf.getCloseType() == 1) {
            adCloseIcon.setVisibility(View.VISIBLE);
            try {
                JSONObject extendJson = new JSONObject();
                extendJson.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                extendJson.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());
                StatReporter.getInstance().reportShow(getSourceId(), "wkr92",
                        "wkr9201", "wkr920102", -1,
                        null, System.currentTimeMillis(), -1, extendJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adCloseIcon.setVisibility(View.GONE);
        }

        adCloseIcon.setVisibility(bottomBubbleConf.getCloseType() == 1 ? View.VISIBLE : View.GONE);
        if (bottomBubbleConf.getCloseType() != 1) {
            // The red dot is used only for bubbles that cannot be closed.
            bottomAdRedDot.setVisibility(bottomBubbleConf.getIsShowDot() == 1 ? View.VISIBLE : View.GONE);
        } else {
            bottomAdRedDot.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(bottomBubbleConf.getDesc())) {
            adDescText.setVisibility(View.GONE);
        } else {
            // If the configured text is either generic ad label, it is replaced by the label that
            // matches the current personalization setting. Any other text is shown as is.
            if (getString(R.string.advert).equals(bottomBubbleConf.getDesc())
                    || getString(R.string.personal_advert).equals(bottomBubbleConf.getDesc())) {
                adDescText.setText(getString(AdPersonalizeUtil.isPersonalizedAdEnabled() ? R.string.personal_advert : R.string.advert));
            } else {
                adDescText.setText(bottomBubbleConf.getDesc());
            }
            adDescText.setVisibility(View.VISIBLE);
        }

        // The image is loaded only once per ad. Later calls for the same ad skip the load.
        if (!enjoyReadShown) {
            Glide.with(this).load(AdManager2.getInstance().getBubbleImageUrl(bubbleAd))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // 会员不展示
                    if (UserManager.getAccountInfo().isVip() || DeviceUtils.isAdFree()) {
                        bottomAdRedDot.setVisibility(View.GONE);
                        return;
                    }

                    // Animated images loop without end once shown.
                    if (resource.isAnimated()) {
                        resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                        resource.start();
                    }
                    adImageView.setImageDrawable(resource);
                    adContainer.setVisibility(View.VISIBLE);
                    AdConductUtil.reportAdShown(bubbleAd.getSlot_id(), 3, "wkr27010177", bubbleAd);

                    // The back-to-top button is hidden while the bubble is shown.
                    if (backTopLayout.getVisibility() == View.VISIBLE) {
                        backTopLayout.setVisibility(View.GONE);
                    }
                    isFirstLoad = false;
                    bubbleAd.reportShow();
                    enjoyReadShown = true;

                    reportBottomAdExposure();
                }
            });
        }
        reportBottomAdExposure();
    }

    /**
     * A null dataBean means no read-duration data. The header is hidden, and the prompt or benefit
     * views are shown according to the config flags.
     */
    private void updateReadDurationHeader(ReadDurationResp.DataBean dataBean){
        LogUtil.debug("devlog","updateTimerDurationHeader() -> "+dataBean);
        if (dataBean == null) {
            if (DeviceUtils.isDurationHeaderEnabled()) {
                bookshelfContainer.setVisibility(View.GONE);
                readDurationPromptText.setVisibility(View.GONE);
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    benefitEntryView.setVisibility(View.GONE);
                    benefitText.setVisibility(View.GONE);
                    benefitIcon.setVisibility(View.GONE);
                } else {
                    benefitEntryView.setVisibility(View.VISIBLE);
                    benefitText.setVisibility(View.VISIBLE);
                    benefitIcon.setVisibility(View.VISIBLE);
                }

                readDurationText.setVisibility(View.VISIBLE);
                bannerImage.setVisibility(View.GONE);
                readDurationText.setTextColor(getResources().getColor(R.color.white_main));
                // The "0分钟" default is written only when the duration text is not fixed.
                if (!DeviceUtils.isDurationTextFixed()) {
                    readDurationText.setText("0分钟");
                }
                StatReporter.getInstance().reportShow(getSourceId(), getPageId(), "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
            } else {
                bookshelfContainer.setVisibility(View.GONE);
                readDurationPromptText.setVisibility(View.VISIBLE);
                if (ReaderConfigUtil.isBookshelfTabEnabled()) {
                    benefitEntryView.setVisibility(View.GONE);
                    benefitText.setVisibility(View.GONE);
                    benefitIcon.setVisibility(View.GONE);
                } else {
                    benefitEntryView.setVisibility(View.VISIBLE);
                    benefitText.setVisibility(View.VISIBLE);
                    benefitIcon.setVisibility(View.VISIBLE);
                }

                readDurationText.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
                if (ReaderConfigUtil.hasBenefitPhoneUrl()) {
                    readDurationPromptText.setVisibility(View.GONE);
                    benefitEntryView.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Expects both menu items to be inflated; findItem results are used without a null check
        // here.
        toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_benefit_phone).setVisible(false);
        bookshelfContainer.setVisibility(View.VISIBLE);
        readDurationPromptText.setVisibility(View.GONE);
        benefitEntryView.setVisibility(View.GONE);
        benefitText.setVisibility(View.GONE);
        benefitIcon.setVisibility(View.GONE);

        // Zero or negative read time uses gray text; any positive value uses red.
        if (dataBean.getReadTimeChecked() <= 0) {
            readTimeText.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            bookCountText.setTextColor(getContext().getResources().getColor(R.color.gray_66));
        } else {
            readTimeText.setTextColor(getContext().getResources().getColor(R.color.red_main));
            bookCountText.setTextColor(getContext().getResources().getColor(R.color.red_main));
        }
        String timeStr = String.valueOf(dataBean.getReadTimeChecked());
        readTimeText.setText(timeStr);
        String mark = "";
        // Values of 9999 or more get a "+" after the number. For example, 12000 gives "12000+"
        // followed by the minutes label, while 120 gives "120" and the label.
        if (dataBean.getReadTimeChecked() >= 9999) {
            mark = "+";
        }else{
            mark = "";
        }
        String textContetnt = String.format(Locale.CHINA, "%d%s", dataBean.getReadTimeChecked(), mark + getResources().getString(R.string.minutes));
        readDurationText.setText(textContetnt);
        if (ReaderConfigUtil.isTimeRewardButtonEnabled()) {
            bannerSubtitleView.setText(dataBean.getGain_coupon_title());
            bannerSubtitleView.setVisibility(View.VISIBLE);
            bannerTitleView.setVisibility(View.GONE);
            emptyTextView.setTextSize(11);
            // Each branch adds one position rule and removes the other, so the text is never both
            // below the duration and vertically centered.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tv_read_duration);
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            bannerTitleView.setText(dataBean.getGain_coupon_title());
            bannerTitleView.setVisibility(View.VISIBLE);
            bannerSubtitleView.setVisibility(View.GONE);
            emptyTextView.setTextSize(14);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        bookCountText.setText(mark + getResources().getString(R.string.minutes));

        // Sign status 2 shows the signed text and 1 the supplementary sign-in text. Any other
        // value shows the coupon prompt.
        if(dataBean.getSign_status()==2){
            emptyTextView.setText(getContext().getResources().getString(R.string.account_signed));
        }else if(dataBean.getSign_status()==1){
            emptyTextView.setText(getContext().getResources().getString(R.string.signin_supply));
        }else{
            emptyTextView.setText(getContext().getResources().getString(R.string.signin_receive_coupon));
        }

        Glide.with(getContext()).load(dataBean.getBg_url()).placeholder(R.drawable.icon_shelf_read_duration_header_bg)
                .error(R.drawable.icon_shelf_read_duration_header_bg).into(bannerImage);
        bannerImage.setVisibility(View.VISIBLE);
        bannerImage.setOnClickListener(this);
        emptyTextView.setOnClickListener(this);
    }

    /**
     * Handles at most one pending action per call, in priority order: a book id above 0, then a
     * cover-list URL, then a target above 0. Each runs 100 ms later and clears its pending value
     * afterwards, so it fires only once.
     */
    private void applyPendingShelfActions() {
        if (WKRApplication.getInstance().getOpenBookId() > 0) {
            int openBookId = WKRApplication.getInstance().getOpenBookId();
            bannerPosition = openBookId;
            AccountManager.getInstance().syncSexByBook(openBookId);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.openBook(context, openBookId);
                    PendingActionManager.getInstance().reportOpenBook(1, openBookId);
                    WKRApplication.getInstance().setOpenBookId(-1);
                }
            }, 100);
        } else if (!StringUtils.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the URL may have been consumed and
                    // cleared during the 100 ms delay.
                    if (!StringUtils.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
                        IntentUtil.startCoverList(context, WKRApplication.getInstance().getJumpCoverListUrl());
                        PendingActionManager.getInstance().reportOpenUrl(WKRApplication.getInstance().getJumpCoverListUrl());
                        WKRApplication.getInstance().setJumpCoverListUrl("");
                    }
                }
            }, 100);
        } else if (PrefsHelper.getPendingTarget() > 0) {
            int pos = PrefsHelper.getPendingTarget();
            adPosition = pos;
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.openTarget(context, pos);
                    PendingActionManager.getInstance().reportOpenTarget(pos);
                    PrefsHelper.setPendingTarget(-1);
                }
            }, 100);
        }
    }

    /**
     * Sign-in and search are shown only when the bookshelf tab flag is off, and read history only
     * when it is on. Items without an action view are left untouched.
     */
    private void updateMenuItems() {
        boolean isChecked = ReaderConfigUtil.isBookshelfTabEnabled();
        MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
        if (item != null && item.getActionView() != null) {
            item.setVisible(!isChecked);
        }
        item = toolbar.getMenu().findItem(R.id.action_search);
        if (item != null && item.getActionView() != null) {
            item.setVisible(!isChecked);
        }
        item = toolbar.getMenu().findItem(R.id.action_read_history);
        if (item != null && item.getActionView() != null) {
            item.setVisible(isChecked);
        }
        refreshBenefitMenu();
    }

    /**
     * Returns false at the first permission not granted; both read and write storage are required.
     */
    private boolean hasStoragePermissions() {
        for (String perm : BookshelfFragment.storagePermissions) {
            int granted = ContextCompat.checkSelfPermission(getActivity(), perm);
            if (granted != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }
    public static class CacheViewHolder {
        public TextView cacheText;
        public LinearLayout container;

        /**
         * Expects the given layout to contain a view with id txt_cache.
         */
        public CacheViewHolder(LinearLayout v) {
            container = v;
            cacheText = (TextView) v.findViewById(R.id.txt_cache);
        }
    }

    private boolean bannerExposed;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private ImageView bottomAdImage;
    private long startTime;
    private boolean bannerBubbleExposed;
    private View benefitEntryView;
    private boolean adsStale;
    private int adPosition;
}
