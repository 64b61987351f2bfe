/*
 * Drives the account tab hosted by MainActivity: it inflates one large layout, binds its entry
 * views, and shows or hides each entry from the global config, pay and login state, and stored
 * preferences. onCreateView calls bindViews and then refreshAllEntries, and onViewCreated fills
 * the account header. Later updates come from onResume, onHiddenChanged, pull-to-refresh and
 * EventBus subscribers for account, config, sign-in, VIP and settings events. A native ad loaded
 * through AdLoader goes into one of three container slots picked by the ad setting's position.
 * Flag fields carry state between these callbacks, and one onClick switch handles the clicks.
 */
package com.zennora.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bx.xmsdk.bean.MaterialBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.CashOutActivity;
import com.zennora.reader.activity.ChargeHistoryActivity;
import com.zennora.reader.activity.CouponHistoryActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MessageActivity;
import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.activity.PersonalAdSettingActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.ad.core.base.AdMediaView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxAdvNativeContentAdView;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BenefitActivityConfigBean;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.bean.LuckyPlateConfigBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.dialog.AccountSwitchDialog;
import com.zennora.reader.dialog.AdAppVersionInfoDialog;
import com.zennora.reader.dialog.BalanceTipPopup;
import com.zennora.reader.dialog2.CloseAdDialog;
import com.zennora.reader.engine.ad.loader.AdLoader;
import com.zennora.reader.engine.ad.material.AdRequestManager;
import com.zennora.reader.event.AccountRefreshEvent;
import com.zennora.reader.event.AdPersonalSettingOperationEvent;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.BenefitActivityUIEvent;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.NicknameModifyEvent;
import com.zennora.reader.event.RefreshFreeWifiStatusEvent;
import com.zennora.reader.event.RefreshSignInStatusEvent;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.event.UserAccountSwitchEvent;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.event.UserLevelChangedEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.guide.GuideView;
import com.zennora.reader.guide.ShapeType;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.LoginStatus;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.AdPersonalizeUtil;
import com.zennora.reader.util.AdSettingHolder;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.FavoriteConfigStore;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PackageUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CircleImageView;
import com.zennora.reader.view.CommonItemView;
import com.zennora.reader.view.EasyScrollView;
import com.zennora.reader.view.WKAppRateView;
import com.zennora.reader.view.WKBadgeView;
import com.zennora.reader.view.WKRelativeLayout;
import com.zennora.reader.view.WKTextView;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AccountFragment extends AdClickFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener, View.OnClickListener, OpDataListener, WKAppRateView.RateChangeListener {
    /**
     * Assigned from getActivity() inside onCreateView, so it stays null until the view has been
     * created; image loads, feedback opening and the app-market call all read it.
     */
    private Context context;
    private SmartRefreshLayout mRefreshLayout;
    private CircleImageView mHeadIV;
    private View accountLayout;
    private TextView mUserNameTV;
    private View mUserNameLayout;    //用户名
    private TextView mTipTV;          //提示信息
    private View mUserInfoLine;
    private View mVipCardLayout;
    private View vipCardLittleLayout; // vip卡片样式less
    private TextView mVipBuyButton;
    private TextView mVipSloganText;
    private View mForwardReadLayout;
    private TextView mOpenForwardReadButton;// 开启小说速读按钮
    private TextView mForwardReadSloganText;
    private View littleInfoView;// little视图
    private TextView vipSloganLittleText;
    private View forwardReadLittleLayout; // 快速阅读卡片样式less
    private TextView forwardReadSloganLittleText;
    private View mVipCrownItem;
    private ImageView mVipCrownIcon;
    private LinearLayout mVoucherLayout;
    private LinearLayout voucherNewLayout;
    private TextView mBalanceText;
    private View mBalanceLayout;
    private TextView mCouponText;
    private TextView balanceNewText;
    private TextView couponNewText;
    private View mChargeLayout;
    private View mChargeLine;
    private CommonItemView mBrowseHistoryItem;
    private ViewGroup mSexSelectLayout;
    private View sexRedDot;
    private TextView sexSubTitleText;
    private CommonItemView mChargeHistoryItem;
    private CommonItemView mMyCouponItem;
    private TextView mSloganText;
    private CommonItemView mFeedbackItem;
    private CommonItemView mBeWriterItem;
    private CommonItemView mBenefitActivityItem;
    private TextView mLoginBoonText;
    private LinearLayout mLoginBoonLayout;
    private View mMessageLayout;
    private TextView mMessageCountText;
    private View mCouponLayout;
    private TextView mCouponContentText;
    private CommonItemView mNightModeItem;
    private CommonItemView settingItem;
    private CommonItemView luckyPlateItem;
    private FrameLayout adContainer;
    private FrameLayout adContainer1;
    private FrameLayout adContainer2;
    private WKRelativeLayout adLayout;
    private WxAdvNativeContentAdView nativeAdView;
    private ImageView rechargeSloganIcon;
    private TextView belowTipsText;
    private TextView readSloganText;
    private View loginArrowView;
    private TextView signInStatusText;
    private WKBadgeView mSignInBadge;
    private View mSignInLayout;
    private View mSignInLine;
    private CommonItemView mConfigurableItemOne;
    private CommonItemView mConfigurableItemTwo;
    private CommonItemView mConfigurableItemThree;
    private WKAppRateView mRateOneView;
    private WKAppRateView mRateTwoView;
    private WKAppRateView mRateThreeView;
    private CommonItemView mFreeInternetCardItem;
    private CommonItemView mWifiGameItem;
    private View mChargeHistoryLine;
    private View mBenefitCenterLine;
    private View myCouponLine;
    private View mMyWalletLine;
    private View friendDivider;
    private AdMediaView adMediaView;
    private ImageView userLevelLogo;
    private EasyScrollView scrollView;
    private ImageView freeWifiRedDot;
    private View freeWifiLayout;
    private TextView adTitleText;
    private TextView adDescText;
    private TextView adSourceText;
    private TextView adAppVersionText;
    private TextView adTagText;
    private WKTextView adActionButton;
    private GuideView homeGuide;
    private GuideView walletGuide;
    /**
     * Set from outside through setGuideShowPending. The next ad display, or the next loadAd when
     * ads are disabled, shows the wallet guide and then clears this flag, so the guide appears
     * once per request.
     */
    private boolean guideShowPending;

    /**
     * Built on the first showAdDialog call and reused afterwards; later calls only swap its ads
     * bean through setAdsBean.
     */
    private AdAppVersionInfoDialog adDialog;
    private View benefitCenterLayout;
    private TextView benefitCenterSubText;
    private TextView coinText;
    private TextView cashText;
    private TextView couponContentNewText;
    private RelativeLayout coinLayout;
    private RelativeLayout cashLayout;
    private RelativeLayout cashOutLayout;
    private View cashOutDot;
    private ImageView benefitCenterSubIcon;
    /**
     * Created lazily on the first balance click and toggled by later clicks; scrolling, hiding the
     * tab and dismissBalancePopup close it.
     */
    private BalanceTipPopup balancePopup = null;
    /**
     * Starts true. An AccountRefreshEvent that arrives while the fragment is visible can set it to
     * false, which makes the next onResume skip the account refresh and the ad load and then
     * restore it to true, so only one resume is skipped.
     */
    private boolean needRefresh = true;
    /**
     * Set by refreshAccountInfo when the tip text changes to the login prompt; onResume consumes
     * it to send the login-reward show report once and resets it.
     */
    private boolean loginChanged;
    private CommonItemView myWalletItem;
    private WKBadgeView benefitActivityBadge;
    private WKBadgeView voucherBadge;
    private View couponNewLayout;
    private CommonItemView inviteFriendItem;
    private CommonItemView friendManagementItem;
    private CommonItemView bookListItem;
    private View balanceNewLayout;
    private View earnOnlineDivider;
    private LinearLayout earnOnlineLayout;
    /**
     * Holds the ad layout most recently inflated by showAdView; each new ad replaces it.
     */
    private View adView;
    /**
     * Slot 0, 1 or 2 of the rating row last shown by refreshConfigurableItems; reportRateCount
     * sends it with each rating.
     */
    private int ratePosition;

    /**
     * 判断某个点是否在控件内
     */
    private boolean isPointInView(View view, int touchX, int touchY) {
        if (view == null) {
            return false;
        }
        // Uses screen coordinates: a view at screen (100, 200) measuring 300 by 80 covers x
        // 100..400 and y 200..280, so a touch at (150, 250) is inside, and points on the edges
        // also count as inside.
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return touchY >= top && touchY <= bottom && touchX >= left
                && touchX <= right;
    }

    /**
     * Sends a show report whose login_reward flag is 1 when the login-boon row is visible and 0
     * otherwise. Any exception, including a JSON error, is printed and swallowed, so reporting
     * never interrupts the caller.
     */
    private void reportLoginReward() {
        try {
            boolean exist = false;
            if (mLoginBoonLayout.getVisibility() == View.VISIBLE) {
                exist = true;
            }
            JSONObject jo = new JSONObject();
            jo.put("login_reward", exist ? 1 : 0);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr402", "wkr40202", -1, null, System.currentTimeMillis(), -1, jo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理点击事件
     */
    private void handleAccountClick() {
        // A logged-out user gets a click report that carries the same login_reward flag as
        // reportLoginReward and is then sent to login; a logged-in user opens the account info
        // page instead.
        if (isNotLoggedIn()) {

            try {
                boolean exist = false;
                if (mLoginBoonLayout.getVisibility() == View.VISIBLE) {
                    exist = true;
                }
                JSONObject jo = new JSONObject();
                jo.put("login_reward", exist ? 1 : 0);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40202", -1, null, System.currentTimeMillis(), -1, jo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            doLogin();
        } else {
            //进入个人信息中心
            IntentUtil.openAccountInfo(getActivity());
        }
        // This status click report runs after either branch and reads the login state again, so it
        // reflects the state at the moment after login or navigation has been started.
        try {
            JSONObject jo = new JSONObject();
            jo.put("status", isNotLoggedIn() ? 0 : 1);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                    "wkr402", "wkr40201", -1, null, System.currentTimeMillis(), -1, jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新福利中心入口
     */

    private void refreshBenefitCenter() {
        // The sign-in entry is refreshed first on every call. The benefit center row needs the
        // preference flag plus account slogan info in the global config. The icon load, show
        // report and click listener are set up only when the row changes from hidden to visible,
        // so repeated refreshes neither report again nor rebind.
        refreshSignInEntry();
        if (PrefsHelper.isMyAccountBenefitCenterShown() && null != GlobalConfigManager.getInstance().getConfig()
                && GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info() != null) {
            if (benefitCenterLayout.getVisibility() != View.VISIBLE) {
                benefitCenterLayout.setVisibility(View.VISIBLE);
                mBenefitCenterLine.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info()
                        .getBenefit_center_icon())) {
                    GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info()
                            .getBenefit_center_icon(), benefitCenterSubIcon);
                    benefitCenterSubIcon.setVisibility(View.VISIBLE);
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401019", -1, query(), System.currentTimeMillis(), -1, null);
                benefitCenterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr401", "wkr401019", -1, query(), System.currentTimeMillis(), -1, null);
                        // The URL is read from preferences when the row is tapped, not when the
                        // listener is attached, so a value updated after the row appeared is still
                        // used.
                        String url = PrefsHelper.getBenefitCenterUrl();
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", url);
                        intent.putExtra("wkwfreader.intent.extra.FINISH_WHEN_JUMP", false);
                        startActivity(intent);
                    }
                });
            }
        } else {
            benefitCenterLayout.setVisibility(View.GONE);
            mBenefitCenterLine.setVisibility(View.GONE);
        }
    }

    private void refreshBookListItem() {
        if (bookListItem != null) {
            // Shown only when the config exists and my_collect_conf is exactly 1. The show report
            // runs on every call while that holds, so each caller, such as onHiddenChanged,
            // reports it again.
            if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getMy_collect_conf() == 1) {
                bookListItem.setVisibility(View.VISIBLE);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr4015", "wkr401501", -1, null, System.currentTimeMillis(), -1, null);
            } else {
                bookListItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 性别认证
     */
    private void refreshSexSelect() {
        if (null == mSexSelectLayout) {
            return;
        }
        // The stored flag is written by handleAccountInfo from the server's set_sex_show value.
        // When the flag is 1, sex value 1 and value 2 pick the two subtitles, and any other value
        // clears the subtitle.
        if (PrefsHelper.getMinePageSexShowConf() == 1) {
            mSexSelectLayout.setVisibility(View.VISIBLE);
            if (User.getInstance().getSex() == 1) {
                sexSubTitleText.setText("男生书籍");
            } else if (User.getInstance().getSex() == 2) {
                sexSubTitleText.setText("女生书籍");
            } else {
                sexSubTitleText.setText("");
            }
        } else {
            mSexSelectLayout.setVisibility(View.GONE);
        }

    }

    private void refreshSignInEntry() {
        // The sign-in row and its divider need both pay enabled and a sign-in conf of exactly 1;
        // otherwise both are removed from layout.
        if (UserManager.isPayEnabled() && ReaderConfig2.getInstance().getSignInConf() == 1) {
            mSignInLayout.setVisibility(View.VISIBLE);
            mSignInLine.setVisibility(View.VISIBLE);
        } else {
            mSignInLayout.setVisibility(View.GONE);
            mSignInLine.setVisibility(View.GONE);
        }
    }

    private void refreshFreeWifiEntry() {
        // Hidden when pay is disabled, the status is 0, or the URL is empty. The show report fires
        // only on the change from not visible to visible, so refreshes while it is already shown
        // do not report again.
        if (!UserManager.isPayEnabled()
                || ReaderConfig2.getInstance().getFreeWifiStatus() == 0
                || StringUtils.isEmpty(ReaderConfig2.getInstance().getFreeWifiUrl())) {
            freeWifiLayout.setVisibility(View.GONE);
        } else {
            if (freeWifiLayout.getVisibility() != View.VISIBLE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401017", -1, null, System.currentTimeMillis(), -1, null);
                freeWifiLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports whether opening the app market succeeded after a five-star rating in onRateChanged;
     * exceptions are printed and ignored.
     */
    private void reportRateSubmitResult(boolean chooseSuccess) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("isSuccess", chooseSuccess);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401034", -1, null, System.currentTimeMillis(), jo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reports the star value together with the slot set in refreshConfigurableItems, so ratings
     * can be told apart by where the row was shown.
     */
    private void reportRateCount(float rate) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("rateCount", rate);
            jo.put("position", ratePosition);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401033", -1, null, System.currentTimeMillis(), jo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Takes the placeId query parameter from a configurable-item URL and reports it through
     * AdRequestManager. isRequest true records an exposure when the item is shown, and false
     * records a click. A URL whose query holds placeId=p1 gives a MaterialBean with place id p1;
     * when the parameter is absent the place id is null. Parse errors are printed and ignored.
     */
    private void loadXmActivityAd(String url, boolean isRequest) {
        try {
            Uri uri = Uri.parse(url);
            String placeId = uri.getQueryParameter("placeId");
            MaterialBean materialBean = new MaterialBean();
            materialBean.setPlaceId(placeId);
            if (isRequest) {
                AdRequestManager.getInstance().reportExposure(materialBean, 0);
            } else {
                AdRequestManager.getInstance().reportClick(materialBean, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the account as refreshed application-wide and, only when sign-in conf is 1, asks
     * AccountManager to run the daily sign-in check ahead of time.
     */
    private void refreshUserCache() {
        WKRApplication.getInstance().setAccountRefreshed(true);
        if (ReaderConfig2.getInstance().getSignInConf() == 1) {
            //提前提供数据
            AccountManager.getInstance().checkSignInDaily();
        }
    }

    private void refreshSexRedDot() {
        // Red-dot visibility follows LoginStatus alone; the sex-select click in onClick clears the
        // underlying quota and calls this again.
        if (LoginStatus.shouldShowSexRedDot()) {
            sexRedDot.setVisibility(View.VISIBLE);
        } else {
            sexRedDot.setVisibility(View.GONE);
        }
    }

    private void refreshSignInBadge(SignInChkdayRespBean bean) {
        // The badge is created once and bound to the top end of the status text; later calls only
        // change its number and the text.
        if (mSignInBadge == null) {
            mSignInBadge = new WKBadgeView(getActivity());
            mSignInBadge.bindTarget(signInStatusText);
            mSignInBadge.setGravity(Gravity.END | Gravity.TOP);
            mSignInBadge.setOffset(0, 0, false);
            mSignInBadge.setBadgeRadius(4, true);
            mSignInBadge.setHideWhenZero(false);
        }

        // Signed in today sets the badge to 0 and uses the "yes" string, otherwise -1 and the "no"
        // string. When the response carries data, both prefix the consecutive-day count, e.g. 3
        // days gives "连签3天 | " followed by the status string.
        if (WKRApplication.getInstance().isSignedInToday()) {
            mSignInBadge.setBadgeNumber(0);
            if (bean != null && bean.getData() != null) {
                signInStatusText.setText("连签" + bean.getData().getContinue_signin_days() + "天"
                        + " | " + getString(R.string.sign_in_status_yes));
            } else {
                signInStatusText.setText(getString(R.string.sign_in_status_yes));
            }
        } else {
            mSignInBadge.setBadgeNumber(-1);
            if (bean != null && bean.getData() != null) {
                signInStatusText.setText("连签" + bean.getData().getContinue_signin_days() + "天"
                        + " | " + getString(R.string.sign_in_status_no));
            } else {
                signInStatusText.setText(getString(R.string.sign_in_status_no));
            }
        }
    }

    /**
     * true gives the white status bar with its flag set, and false gives the main red with its
     * flag cleared. The activity is cast to MainActivity, so the fragment must be hosted there.
     */
    private void setMainStatusBar(boolean visible) {
        if (visible) {
            ((MainActivity) getActivity()).setStatusBar(R.color.white_main, true);
        } else {
            ((MainActivity) getActivity()).setStatusBar(R.color.red_main, false);
        }
    }

    /**
     * All three slots are hidden first so that at most one slot ends up showing an ad; a bean
     * without a native ad leaves them all hidden.
     */
    private void showAdView(int position, WFADRespBean.DataBean.AdsBean adsBean) {
        setAdContainersVisible(false);

        if (adsBean == null || adsBean.getAdModel() == null || adsBean.getAdModel().getNativeAd() == null) {
            return;
        }

        // Stores the bean as the current ad; the close-dialog click report and the version-info
        // click later read it back through getCurrentAd.
        setCurrentAd(adsBean);

        // Ad template 1 selects the smaller layout and any other value the bigger one.
        if (AdSettingHolder.getInstance().getAdSetting().getAd_template() == 1) {
            adView = LayoutInflater.from(context).inflate(R.layout.layout_account_style_ad_smaller, null, false);
        } else {
            adView = LayoutInflater.from(context).inflate(R.layout.layout_account_style_ad_bigger, null, false);
        }

        // Must run before bindAdContent, because it fills the title, media, tag and button fields
        // that bindAdContent writes into.
        bindNativeAdView(adView, adsBean);
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        // Position chooses the slot; a value other than 0, 1 or 2 leaves the ad view unattached
        // while its content is still bound below.
        switch (position) {
            case 0:
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(adView);
                break;
            case 1:
                adContainer1.setVisibility(View.VISIBLE);
                adContainer1.removeAllViews();
                adContainer1.addView(adView);
                break;
            case 2:
                adContainer2.setVisibility(View.VISIBLE);
                adContainer2.removeAllViews();
                adContainer2.addView(adView);
                break;
        }
        bindAdContent(position, adsBean);
        // With earn-online enabled and a guide pending, the scroll view first jumps to the wallet
        // item, and 300 ms later the item's position is measured again so the guide matches where
        // it ended up after scrolling.
        if (DeviceUtils.isEarnOnlineEnabled()) {
            if (guideShowPending) {
                int[] walletLocation = new int[2];
                myWalletItem.getLocationOnScreen(walletLocation);
                scrollView.scrollTo(walletLocation[0], walletLocation[1]);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        myWalletItem.getLocationOnScreen(location);
                        if (homeGuide == null) {
                            GuideView.GuideBuilder builder = GuideView.createBuilder(getContext());
                            builder.setTarget(myWalletItem, ShapeType.RECTANGLE);
                            // The tip sits 2.2 item heights above the item's top: an item at
                            // screen y 900 with height 100 gives a tip y of 900 - 220 = 680.
                            builder.setTip(R.layout.account_fragment_guide, 0, location[1] - (int) (2.2 * myWalletItem.getHeight()));
                            builder.setTag("wallet_guide");
                            builder.setCancelable(false);
                            builder.setDismissOnTouch(true);
                            builder.setBackgroundColor(0x80000000);
                            homeGuide = builder.build();
                        }

                        // The guide is built once and reused; if it is already showing this call
                        // dismisses it instead of showing it again.
                        if (homeGuide.isShowing()) {
                            homeGuide.dismiss();
                        } else {
                            homeGuide.show();
                        }
                        guideShowPending = false;
                    }
                }, 300);
            }
        }
    }

    /**
     * Reports a click with the ad's identifiers, then shows the app-version dialog. The dismiss
     * listener is attached only when the dialog is first built, so its report uses the parameters
     * of that first call.
     */
    private void showAdDialog(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return;
        }
        final StatParams statParams = new StatParams();
        statParams.put("uniqid", adsBean.getUniqid());
        statParams.put("slotId", adsBean.getSlot_id());
        statParams.put("adId", adsBean.getAd_id());
        statParams.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
        statParams.put("source", adsBean.getSource());
        statParams.put("qid", adsBean.getQid());
        statParams.put("sid", adsBean.getSid());
        statParams.put("render_type", adsBean.getRender_type());
        statParams.put("adFromType", adsBean.getAdFromType());
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr4014", "wkr401404",
                getBookId(), query(), System.currentTimeMillis(), -1, statParams);
        if (adDialog == null) {
            adDialog = new AdAppVersionInfoDialog(getActivity(), adsBean);
            adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr4017", "wkr401701",
                            getBookId(), query(), System.currentTimeMillis(), -1, statParams);
                }
            });
        } else {
            adDialog.setAdsBean(adsBean);
        }
        // The show and its report happen only when the dialog is not already up, so repeated taps
        // do not stack dialogs or double-report.
        if (!adDialog.isShowing()) {
            adDialog.show();
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr4017", "wkr401701",
                    getBookId(), query(), System.currentTimeMillis(), -1, statParams);
        }
    }

    /**
     * Builds a new close dialog on every call with a default page-close config and with the video
     * and VIP buttons hidden; only the close-current and recommend callbacks do anything.
     */
    private void showCloseAdDialog(final WFADRespBean.DataBean.AdsBean adsBean) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ReadConfigBean.PageCloseAdConfModel pageCloseAdConf = new ReadConfigBean.PageCloseAdConfModel();
        final CloseAdDialog closeAdDialog = new CloseAdDialog(getActivity());
        closeAdDialog.setPageCloseAdConf(pageCloseAdConf);
        closeAdDialog.setVideoVisible(false);
        closeAdDialog.hideVipButton();
        closeAdDialog.setListener(new CloseAdDialog.CloseAdListener() {
            @Override
            public void onCloseAdClick(Dialog dialog, View view) {
            }

            @Override
            public void onCloseAdCurrentClick(Dialog dialog, View view, int action) {
                // Closing the current ad dismisses the dialog, reports a close click against the
                // current ad and slot position, hides every container, and tells the native ad it
                // was closed.
                dialog.dismiss();
                AdConductUtil.reportAdClick(0, getCurrentAd(), false, "wkr401403", AdSettingHolder.getInstance().getAdSetting().getPosition());
                setAdContainersVisible(false);
                if (adsBean.getAdModel() != null && adsBean.getAdModel().getNativeAd() != null) {
                    adsBean.getAdModel().getNativeAd().onAdClosed();
                }
            }

            @Override
            public void onVideoClick(Dialog dialog, View view) {

            }

            @Override
            public void onVipClick(Dialog dialog, View view) {

            }

            @Override
            public void onRecommendClick(Dialog dialog, View view) {
                // The recommend action reports its click, then dismisses the dialog and opens the
                // personal ad settings screen.
                try {
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr25084", "wkr2508405",
                            getBookId(), query(), System.currentTimeMillis(), -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                PersonalAdSettingActivity.startActivity(getActivity());
            }
        });
        closeAdDialog.show();

    }

    /**
     * Asks MainActivity to switch tabs, passing this page's code, the target code and 3; inside
     * any other host activity the call does nothing.
     */
    private void openMainTab(String pageCode) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTab(getPageCode(), pageCode, 3);
        }
    }

    /**
     * Does nothing while the fragment is not visible, so the containers keep their current
     * visibility until it is shown again.
     */
    private void setAdContainersVisible(boolean visible) {
        if (isVisible()) {
            adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            adContainer1.setVisibility(visible ? View.VISIBLE : View.GONE);
            adContainer2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The source tag is 0 from onResume, 1 from onHiddenChanged and 2 from pull-to-refresh; it is
     * only logged and sent in the load-start report.
     */
    private void loadAd(int source) {
        LogUtil.d("Darvin", "source: " + source);
        if (AdSettingHolder.getInstance().getAdSetting().getAd_enable() == 1) {
            // One random id ties the load-start report to the result report sent from the
            // callback.
            final String adRequestId = UUID.randomUUID().toString();
            AdConductUtil.reportAdLoad(adRequestId, 5, 0, "" + source, null, "wkr27010426");
            AdLoader.getInstance().loadAd(adRequestId, getActivity(), 12, getExtSourceId(), new AdCallback() {
                @Override
                public void run(int code, String message, Object bean) {
                    // Code 1 means a result arrived; the bean is posted to the main handler, where
                    // visibility is checked again because the page may have gone away during
                    // loading, and code 102 is reported in that case. A success with no ad model
                    // reports code 1, and any other code is forwarded as is.
                    if (code == 1) {
                        final WFADRespBean.DataBean.AdsBean adsBean = (WFADRespBean.DataBean.AdsBean) bean;
                        if (adsBean != null && adsBean.getAdModel() != null) {
                            AdClickFragment.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isVisible()) {
                                        AdConductUtil.reportAdLoad(adRequestId, 5, 0, "", adsBean, "wkr27010427");
                                        showAdView(AdSettingHolder.getInstance().getAdSetting().getPosition(), adsBean);
                                    } else {
                                        AdConductUtil.reportAdLoad(adRequestId, 5, 102, "页面不存在", null, "wkr27010427");
                                    }
                                }
                            });
                        } else {
                            AdConductUtil.reportAdLoad(adRequestId, 5, 1, "解析内容为空", null, "wkr27010427");
                        }
                    } else {
                        AdConductUtil.reportAdLoad(adRequestId, 5, code, message, null, "wkr27010427");
                    }
                }
            });
        } else {
            // With ads disabled the wallet guide still appears when one is pending, here after 100
            // ms and without scrolling, using its own walletGuide instance separate from the one
            // shown after an ad.
            if (DeviceUtils.isEarnOnlineEnabled()) {
                if (guideShowPending) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            myWalletItem.getLocationOnScreen(location);
                            if (walletGuide == null) {
                                GuideView.GuideBuilder builder = GuideView.createBuilder(getContext());
                                builder.setTarget(myWalletItem, ShapeType.RECTANGLE);
                                builder.setTip(R.layout.account_fragment_guide, 0, location[1] - (int) (2.2 * myWalletItem.getHeight()));
                                builder.setTag("wallet_guide");
                                builder.setCancelable(false);
                                builder.setDismissOnTouch(true);
                                builder.setBackgroundColor(0x80000000);
                                walletGuide = builder.build();
                            }

                            if (walletGuide.isShowing()) {
                                walletGuide.dismiss();
                            } else {
                                walletGuide.show();
                            }
                            guideShowPending = false;
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Runs as a posted task so the main text has been measured before the badge offset is worked
     * out. The badge shows when the stored opened time falls on a different day from the server
     * time, and is reset to 0 otherwise.
     */
    private void refreshBenefitBadge() {
        mBenefitActivityItem.post(new Runnable() {
            @Override
            public void run() {
                if (!DateUtils.isSameDay(PrefsHelper.getBenefitActivityOpenedTime(), ServerTimeManager.getInstance().getServerTime())) {
                    if (benefitActivityBadge == null) {
                        int leftdp = 16;
                        float width = mBenefitActivityItem.getMainText().getPaint().measureText("" + mBenefitActivityItem.getMainText().getText());
                        benefitActivityBadge = new WKBadgeView(getActivity());
                        benefitActivityBadge.bindTarget(mBenefitActivityItem.getMainText());
                        benefitActivityBadge.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        // The offset puts the dot just past the text: a measured width of 300 px,
                        // a text width of 120 px and 16 dp at density 3 (48 px) give 300 - 120 -
                        // 48 = 132 px.
                        benefitActivityBadge.setOffset(mBenefitActivityItem.getMainText().getMeasuredWidth() - width - DensityUtil.dp2px(leftdp), 0, false);
                        benefitActivityBadge.setBadgeRadius(4, true);
                        benefitActivityBadge.setHideWhenZero(false);
                    }
                    benefitActivityBadge.setBadgeNumber(-1);
                } else {
                    if (benefitActivityBadge != null) {
                        benefitActivityBadge.setBadgeNumber(0);
                    }
                }
            }
        });

    }

    /**
     * The charge row and its divider depend only on whether pay is enabled.
     */
    private void refreshChargeEntry() {
        if (!UserManager.isPayEnabled()) {
            mChargeLayout.setVisibility(View.GONE);
            mChargeLine.setVisibility(View.GONE);
        } else {
            mChargeLayout.setVisibility(View.VISIBLE);
            mChargeLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the benefit-center subtitle from the account response and hides it when the response,
     * its data or the text is missing or empty.
     */
    private void refreshBenefitCenterText(AccountInfoRespBean accountInfoRespBean) {
        if (accountInfoRespBean == null || accountInfoRespBean.getData() == null
                || StringUtils.isEmpty(accountInfoRespBean.getData().getBenefit_center_text())) {
            benefitCenterSubText.setVisibility(View.GONE);
        } else {
            benefitCenterSubText.setVisibility(View.VISIBLE);
            benefitCenterSubText.setText(accountInfoRespBean.getData().getBenefit_center_text());
        }

    }

    /**
     * Hidden when the charge-history config says is_menu_show is 0 or pay is disabled; a null
     * config keeps the row visible whenever pay is enabled. The label comes from the config's
     * menu_text, or the default string when that is absent.
     */
    private void refreshChargeHistoryEntry() {
        if ((ReaderConfigUtil.getChargeHistoryConfig() != null && ReaderConfigUtil.getChargeHistoryConfig().is_menu_show == 0)
                || !UserManager.isPayEnabled()) {
            mChargeHistoryItem.setVisibility(View.GONE);
            mChargeHistoryLine.setVisibility(View.GONE);
        } else {
            mChargeHistoryItem.setVisibility(View.VISIBLE);
            mChargeHistoryLine.setVisibility(View.VISIBLE);
        }

        if (ReaderConfigUtil.getChargeHistoryConfig() != null && !TextUtils.isEmpty(ReaderConfigUtil.getChargeHistoryConfig().menu_text)) {
            mChargeHistoryItem.getMainText().setText(ReaderConfigUtil.getChargeHistoryConfig().menu_text);
        } else {
            mChargeHistoryItem.getMainText().setText(R.string.account_charge_history);
        }
    }

    /**
     * The double-charge promotion takes priority with a fixed string and icon. Otherwise the
     * recharge slogan and icon come from config, and with no config neither is touched, so the
     * previous text stays.
     */
    private void refreshChargeSlogan() {
        if (ReaderConfigUtil.isChargeDoubleOn()) {
            //100 We get 200
            mSloganText.setText(R.string.charge_100_get_200);
            rechargeSloganIcon.setImageResource(R.drawable.ic_list_charge_get_double);
        } else {
            ConfigRespBean.DataBean config = GlobalConfigManager.getInstance().getConfig();
            ConfigRespBean.AccountSloganInfo accountSloganInfo = config == null ? null : config.getAccount_slogan_info();
            if (accountSloganInfo != null) {
                mSloganText.setText(accountSloganInfo.getRecharge_slogan());
                GlideUtils.loadImgFromUrl(context, accountSloganInfo.getRecharge_slogan_icon(), rechargeSloganIcon);
            }
        }
    }

    private void refreshCouponEntry() {
        // Needs both vouchers and pay enabled. The subtitle shows the available voucher count when
        // it is above 0 and is empty otherwise.
        if (ReaderConfigUtil.isVoucherEnabled() && UserManager.isPayEnabled()) {
            mMyCouponItem.setVisibility(View.VISIBLE);
            final User.UserAccount userAccount = UserManager.getUserAccount();
            if (userAccount.getAvailableVoucherCount() > 0) {
                mMyCouponItem.getTvSubText().setText(String.format(getResources().getString(R.string.my_voucher_count_tip),
                        userAccount.getAvailableVoucherCount()));
            } else {
                mMyCouponItem.getTvSubText().setText("");
            }
            initVoucherBadge();
            // The badge marks vouchers that expired today until the user has seen them; the
            // my-coupon click records that, so the next refresh sets 0.
            if (UserManager.getUserAccount().hasExpiredVoucherToday() && !ReaderConfig2.getInstance().isExpiredVoucherSeen()) {
                if (voucherBadge != null) {
                    voucherBadge.setBadgeNumber(-1);
                }
            } else {
                if (voucherBadge != null) {
                    voucherBadge.setBadgeNumber(0);
                }
            }
        } else {
            mMyCouponItem.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the voucher badge once, bound to the top end of the coupon subtitle; later calls
     * return at once.
     */
    private void initVoucherBadge() {
        if (voucherBadge == null) {
            voucherBadge = new WKBadgeView(getActivity());
            voucherBadge.bindTarget(mMyCouponItem.getTvSubText());
            voucherBadge.setGravity(Gravity.END | Gravity.TOP);
            voucherBadge.setOffset(0, 0, false);
            voucherBadge.setBadgeRadius(4, true);
            voucherBadge.setHideWhenZero(false);
        }
    }


    /**
     * Update user level logo
     */
    private void refreshUserLevelLogo() {
        // Both views show when a user level exists, but a level icon of 0 hides the arrow again
        // while 0 is still passed as the image resource.
        if (DeviceUtils.hasUserLevel()) {
            loginArrowView.setVisibility(View.VISIBLE);
            userLevelLogo.setVisibility(View.VISIBLE);
            if (DeviceUtils.getUserLevelIcon() == 0) {
                loginArrowView.setVisibility(View.GONE);
            }
            userLevelLogo.setImageResource(DeviceUtils.getUserLevelIcon());
        } else {
            loginArrowView.setVisibility(View.GONE);
            userLevelLogo.setVisibility(View.GONE);
        }
    }

    /**
     * The three slots that showAdView may fill; the ad setting's position 0, 1 or 2 selects one of
     * them.
     */
    private void bindAdContainers(View contentView) {
        adContainer = contentView.findViewById(R.id.ad_container_position);
        adContainer1 = contentView.findViewById(R.id.ad_container_position1);
        adContainer2 = contentView.findViewById(R.id.ad_container_position2);
    }


    /**
     * refresh vip view's status
     */
    private void refreshVipState() {
        // The crown and VIP tip need VIP to be both open and active. Otherwise the tip shows the
        // login prompt when logged out, the mobile share code when one exists, or the app name.
        if (UserManager.getUserAccount().isVipOpen() && UserManager.getUserAccount().isVip()) {
            mUserNameLayout.setPadding(DensityUtil.dp2px(4.5f), 0, 0, 0);
            mTipTV.setText(R.string.enjoy_vip);
            mTipTV.setTextColor(getResources().getColor(R.color.vip_user_info_tip));
            mVipCrownIcon.setVisibility(View.VISIBLE);
            mVipCrownItem.setVisibility(View.VISIBLE);
        } else {
            mUserNameLayout.setPadding(0, 0, 0, 0);
            mTipTV.setTextColor(getResources().getColor(R.color.gray_99));
            if (isNotLoggedIn()) {
                mTipTV.setText(R.string.account_login_info);
            } else if (UserManager.getUserAccount() != null
                    && !StringUtils.isEmpty(UserManager.getUserAccount().mobile_simple_code)) {
                //已登录展示手机号分享码
                mTipTV.setText(UserManager.getUserAccount().mobile_simple_code);
            } else {
                mTipTV.setText(getString(com.qq.e.R.string.app_name));
            }
            mVipCrownIcon.setVisibility(View.INVISIBLE);
            mVipCrownItem.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the inflated ad's views in fields for bindAdContent. The close button opens the close
     * dialog with the bean captured here, while the version text opens the info dialog with
     * whatever ad is current at tap time.
     */
    private void bindNativeAdView(View view, final WFADRespBean.DataBean.AdsBean adsBean) {
        adsBean.isVideoAdBean();
        nativeAdView = view.findViewById(R.id.root_layout);
        adMediaView = view.findViewById(R.id.ad_media);
        adTitleText = view.findViewById(R.id.ad_title);
        adLayout = view.findViewById(com.wbl.ad.yzz.R.id.ad_layout);
        adTagText = view.findViewById(R.id.ad_tag);
        adSourceText = view.findViewById(R.id.ad_source);
        adAppVersionText = view.findViewById(R.id.account_ad_app_version_info);
        ImageView closeButton = view.findViewById(R.id.iv_ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseAdDialog(adsBean);

            }
        });
        adAppVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdDialog(getCurrentAd());
            }
        });
        // A template without the description or button ids leaves these fields null, and
        // bindAdContent skips null ones.
        try {
            adDescText = view.findViewById(R.id.ad_desc);
            adActionButton = view.findViewById(R.id.ad_action_btn);
        } catch (Throwable e) {

        }
    }

    /**
     * Picks one of four layouts: VIP open with fast reading enabled shows the combined small view,
     * VIP alone shows the VIP card, fast reading alone shows its card, and neither shows the plain
     * user-info line.
     */
    private void refreshVipCards() {
        if (UserManager.getUserAccount().isVipOpen() && DeviceUtils.isForwardReadEnabled()) {
            // Show reports fire only when a card goes from gone to visible, so refreshing while it
            // is already shown sends nothing.
            if (littleInfoView.getVisibility() == View.GONE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40203", -1, null, System.currentTimeMillis(), -1, null);

                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40204", -1, null, System.currentTimeMillis(), -1, null);
            }
            //same side
            mUserInfoLine.setVisibility(View.GONE);
            littleInfoView.setVisibility(View.VISIBLE);
            mVipCardLayout.setVisibility(View.GONE);
            mForwardReadLayout.setVisibility(View.GONE);
            // set little Vip text
            if (!StringUtils.isEmpty(UserManager.getUserAccount().vip_slogan)) {
                // Slogans are put into a shared format string; an empty slogan leaves the text
                // from the previous call in place.
                vipSloganLittleText.setText(
                        String.format(WKRApplication.getInstance().getString(R.string.vip_forward_read_slogan), UserManager.getUserAccount().vip_slogan)
                );
            }
            // set little Forward read text
            if (!StringUtils.isEmpty(DeviceUtils.getForwardReadSlogan())) {
                forwardReadSloganLittleText.setText(
                        String.format(WKRApplication.getInstance().getString(R.string.vip_forward_read_slogan), DeviceUtils.getForwardReadSlogan())
                );
            }
        } else if (UserManager.getUserAccount().isVipOpen()) {
            if (mVipCardLayout.getVisibility() == View.GONE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40203", -1, null, System.currentTimeMillis(), -1, null);
            }
            littleInfoView.setVisibility(View.GONE);
            mVipCardLayout.setVisibility(View.VISIBLE);
            mForwardReadLayout.setVisibility(View.GONE);
            mUserInfoLine.setVisibility(View.GONE);
            mVipSloganText.setText(UserManager.getUserAccount().vip_slogan);
            // Expired and active VIP both get the continue label, and any other state gets the
            // open-now label.
            if (UserManager.getUserAccount().isVipExpired()) {
                mVipBuyButton.setText(R.string.vip_open_continue);
            } else if (UserManager.getUserAccount().isVip()) {
                mVipBuyButton.setText(R.string.vip_open_continue);
            } else {
                mVipBuyButton.setText(R.string.vip_open_immediately);
            }
        } else if (DeviceUtils.isForwardReadEnabled()) {
            if (mForwardReadLayout.getVisibility() == View.GONE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40204", -1, null, System.currentTimeMillis(), -1, null);
            }
            littleInfoView.setVisibility(View.GONE);
            mForwardReadLayout.setVisibility(View.VISIBLE);
            mVipCardLayout.setVisibility(View.GONE);
            mUserInfoLine.setVisibility(View.GONE);
            mForwardReadSloganText.setText(DeviceUtils.getForwardReadSlogan());
            if (DeviceUtils.isForwardReadOpened()) {
                mOpenForwardReadButton.setVisibility(View.GONE);
            } else {
                mOpenForwardReadButton.setText(R.string.vip_open_immediately);
                mOpenForwardReadButton.setVisibility(View.VISIBLE);
            }
        } else {
            littleInfoView.setVisibility(View.GONE);
            mVipCardLayout.setVisibility(View.GONE);
            mForwardReadLayout.setVisibility(View.GONE);
            mUserInfoLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The state refresh runs before the cards so that the header tip and crown match the card
     * chosen next.
     */
    private void refreshVipViews() {
        //刷新VIP状态
        refreshVipState();
        //刷新VIP卡
        refreshVipCards();
    }

    private void refreshConfigurableItems() {
        // A missing config hides all eight configurable rows and rating rows and stops here.
        ConfigRespBean.DataBean json = GlobalConfigManager.getInstance().getConfig();
        if (null == json) {
            mFreeInternetCardItem.setVisibility(View.GONE);
            mConfigurableItemOne.setVisibility(View.GONE);
            mConfigurableItemTwo.setVisibility(View.GONE);
            mConfigurableItemThree.setVisibility(View.GONE);
            mWifiGameItem.setVisibility(View.GONE);
            mRateOneView.setVisibility(View.GONE);
            mRateTwoView.setVisibility(View.GONE);
            mRateThreeView.setVisibility(View.GONE);
            return;
        }
        // Each configurable row needs pay enabled plus a non-empty name and URL. The icon is
        // loaded from the config again, and a show report is sent every time the row is shown.
        if (UserManager.isPayEnabled() && json.getAdmy() != null
                && !TextUtils.isEmpty(json.getAdmy().getName())
                && !TextUtils.isEmpty(json.getAdmy().getUrl())) {
            mFreeInternetCardItem.getMainText().setText(json.getAdmy().getName());
            GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getAdmy().getIcon(), mFreeInternetCardItem.getIvIcon());
            mFreeInternetCardItem.setVisibility(View.VISIBLE);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401025", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mFreeInternetCardItem.setVisibility(View.GONE);
        }
        if (UserManager.isPayEnabled() && json.getUp_jisu() != null
                && !TextUtils.isEmpty(json.getUp_jisu().getName())
                && !TextUtils.isEmpty(json.getUp_jisu().getUrl())) {
            mConfigurableItemOne.getMainText().setText(json.getUp_jisu().getName());
            GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_jisu().getIcon(), mConfigurableItemOne.getIvIcon());
            mConfigurableItemOne.getIvIcon().setVisibility(View.VISIBLE);
            mConfigurableItemOne.setVisibility(View.VISIBLE);
            // Rows whose URL uses the app's xmactivity scheme also send an exposure report for
            // their place id through loadXmActivityAd.
            if (json.getUp_jisu().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                loadXmActivityAd(json.getUp_jisu().getUrl(), true);
            }
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401022", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mConfigurableItemOne.setVisibility(View.GONE);
        }

        if (UserManager.isPayEnabled() && json.getUp_humiao() != null
                && !TextUtils.isEmpty(json.getUp_humiao().getName())
                && !TextUtils.isEmpty(json.getUp_humiao().getUrl())) {
            mConfigurableItemTwo.getMainText().setText(json.getUp_humiao().getName());
            GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_humiao().getIcon(), mConfigurableItemTwo.getIvIcon());
            mConfigurableItemTwo.getIvIcon().setVisibility(View.VISIBLE);
            mConfigurableItemTwo.setVisibility(View.VISIBLE);
            if (json.getUp_humiao().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                loadXmActivityAd(json.getUp_humiao().getUrl(), true);
            }
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401023", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mConfigurableItemTwo.setVisibility(View.GONE);
        }

        if (UserManager.isPayEnabled() && json.getUp_yijian() != null
                && !TextUtils.isEmpty(json.getUp_yijian().getName())
                && !TextUtils.isEmpty(json.getUp_yijian().getUrl())) {
            mConfigurableItemThree.getMainText().setText(json.getUp_yijian().getName());
            GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_yijian().getIcon(), mConfigurableItemThree.getIvIcon());
            mConfigurableItemThree.getIvIcon().setVisibility(View.VISIBLE);
            mConfigurableItemThree.setVisibility(View.VISIBLE);
            if (json.getUp_yijian().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                loadXmActivityAd(json.getUp_yijian().getUrl(), true);
            }
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401024", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mConfigurableItemThree.setVisibility(View.GONE);
        }

        // Unlike the three rows above, the game row does not depend on pay being enabled.
        if (json.getGame_wifi() != null && !TextUtils.isEmpty(json.getGame_wifi().getName())
                && !TextUtils.isEmpty(json.getGame_wifi().getUrl())) {
            mWifiGameItem.getMainText().setText(json.getGame_wifi().getName());
            GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getGame_wifi().getIcon(), mWifiGameItem.getIvIcon());
            mWifiGameItem.getIvIcon().setVisibility(View.VISIBLE);
            mWifiGameItem.setVisibility(View.VISIBLE);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401028", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mWifiGameItem.setVisibility(View.GONE);
        }

        // The configured position shows exactly one of the three rating rows and records it in
        // ratePosition; a position outside 0 to 2 shows none of them.
        if (json.getRate_conf() != null) {
            switch (json.getRate_conf().getPos()) {
                case 0:
                    ratePosition = 0;
                    mRateOneView.setVisibility(View.VISIBLE);
                    mRateOneView.setRateInfo(json.getRate_conf().getIcon(), json.getRate_conf().getName());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401029", -1, null, System.currentTimeMillis(), -1, null);
                    break;
                case 1:
                    ratePosition = 1;
                    mRateTwoView.setVisibility(View.VISIBLE);
                    mRateTwoView.setRateInfo(json.getRate_conf().getIcon(), json.getRate_conf().getName());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401031", -1, null, System.currentTimeMillis(), -1, null);
                    break;
                case 2:
                    ratePosition = 2;
                    mRateThreeView.setVisibility(View.VISIBLE);
                    mRateThreeView.setRateInfo(json.getRate_conf().getIcon(), json.getRate_conf().getName());
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401032", -1, null, System.currentTimeMillis(), -1, null);
                    break;
            }
        } else {
            mRateOneView.setVisibility(View.GONE);
            mRateTwoView.setVisibility(View.GONE);
            mRateThreeView.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到登录页面
     */
    private void doLogin() {
        // The report context is set before login starts so that the login flow's reports carry
        // this page's codes.
        StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                "wkr402", "wkr40202");
        CacheManager.getInstance().init();
        // Login is blocked only for a user id of 0 with no network; that case shows a retry toast
        // and reports status 1.
        if (UserManager.getUserId() == 0 && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.show(context, getString(R.string.load_failed_retry));
            StatReporter.getInstance().reportStatus(1);
            return;
        }
        LoginEntry.Builder builder = new LoginEntry.Builder()
                .pageCode(getPageCode());
        builder.build().wifiLogin(getContext());
    }

    /**
     * Runs once from onCreateView after bindViews. The be-writer row needs account slogan info in
     * the config and pay enabled, and its subtitle and icon are set only when the slogan is
     * non-empty.
     */
    private void refreshAllEntries() {
        ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
        if (dataBean != null && dataBean.getAccount_slogan_info() != null) {
            refreshChargeSlogan();
            if (UserManager.isPayEnabled()) {
                mBeWriterItem.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(dataBean.getAccount_slogan_info().getBe_writer_slogan())) {
                    mBeWriterItem.getTvSubText().setText(dataBean.getAccount_slogan_info().getBe_writer_slogan());
                    GlideUtils.loadImgFromUrl(context, dataBean.getAccount_slogan_info().getBe_writer_slogan_icon(), mBeWriterItem.getIvSubIcon());
                    mBeWriterItem.getIvSubIcon().setVisibility(View.VISIBLE);
                }
            } else {
                mBeWriterItem.setVisibility(View.GONE);
            }
        }
        refreshConfigurableItems();

        refreshVipViews();

        refreshCouponEntry();

        refreshLuckyPlate();

        refreshBenefitActivity();

    }

    private void refreshLuckyPlate() {
        // While the lucky plate config is valid its row and divider show, and the icon, text and
        // click listener are applied again with a show report on each call.
        if(ReaderConfigUtil.isLuckyPlateValid()){
            mMyWalletLine.setVisibility(View.VISIBLE);
            luckyPlateItem.setVisibility(View.VISIBLE);
            LuckyPlateConfigBean bean = ReaderConfigUtil.getLuckyPlateConfig();
            GlideUtils.loadImgFromUrl(context, bean.getIcon(), luckyPlateItem.getIvIcon());
            luckyPlateItem.getMainText().setText(bean.getText());
            luckyPlateItem.setOnClickListener(this);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401027", -1, null, System.currentTimeMillis(), -1, null);
        }else{
            mMyWalletLine.setVisibility(View.GONE);
            luckyPlateItem.setVisibility(View.GONE);
        }
    }

    /**
     * Views are looked up in layout order; the trailing refresh calls need the fields bound
     * earlier, and bookListItem is bound right before refreshBookListItem because that method
     * skips a null item.
     */
    private void bindViews(View contentView) {
        benefitCenterLayout = contentView.findViewById(R.id.layout_benefit_center);
        TextView benefitCenterText = benefitCenterLayout.findViewById(R.id.tv_benefit_info);
        benefitCenterSubText = benefitCenterLayout.findViewById(R.id.tv_benefit_sub_info);
        benefitCenterSubIcon = benefitCenterLayout.findViewById(R.id.iv_benefit_sub_icon);
        mRefreshLayout = contentView.findViewById(R.id.srl_account);
        mRefreshLayout.setOnRefreshListener(this);

        mHeadIV = contentView.findViewById(R.id.civ_account_head);
        accountLayout = contentView.findViewById(R.id.layout_account);
        accountLayout.setOnClickListener(this);

        mUserNameTV = contentView.findViewById(R.id.tv_user_name);
        mUserNameLayout = contentView.findViewById(R.id.user_name_layout);
        mTipTV = contentView.findViewById(R.id.tv_login_tip);
        mUserInfoLine = contentView.findViewById(R.id.user_info_line);

        mVipCardLayout = contentView.findViewById(R.id.rl_vip_card);
        mVipCardLayout.setOnClickListener(this);

        mVipBuyButton = contentView.findViewById(R.id.vip_buy_btn);
        mVipSloganText = contentView.findViewById(R.id.tv_vip_slogan);

        mForwardReadLayout = contentView.findViewById(R.id.rl_forward_read);
        mForwardReadLayout.setOnClickListener(this);
        mOpenForwardReadButton = contentView.findViewById(R.id.open_forward_read_btn);
        mForwardReadSloganText = contentView.findViewById(R.id.tv_forward_read_slogan);

        littleInfoView = contentView.findViewById(R.id.ll_little_view);
        vipCardLittleLayout = contentView.findViewById(R.id.rl_vip_card_little);
        vipCardLittleLayout.setOnClickListener(this);
        vipSloganLittleText = contentView.findViewById(R.id.tv_vip_slogan_little);
        forwardReadLittleLayout = contentView.findViewById(R.id.rl_forward_read_little);
        forwardReadLittleLayout.setOnClickListener(this);
        forwardReadSloganLittleText = contentView.findViewById(R.id.tv_forward_read_slogan_little);

        mVipCrownItem = contentView.findViewById(R.id.icon_vip_crown_item);

        mVipCrownIcon = contentView.findViewById(R.id.icon_vip_crown);
        mVoucherLayout = contentView.findViewById(R.id.layout_voucher);
        mBalanceText = contentView.findViewById(R.id.tv_balance);
        mBalanceLayout = contentView.findViewById(R.id.layout_balance);
        mBalanceLayout.setOnClickListener(this);

        mCouponText = contentView.findViewById(com.shengpay.aggregate.R.id.tv_coupon);
        mChargeLayout = contentView.findViewById(R.id.layout_charge);
        mChargeLine = contentView.findViewById(R.id.layout_charge_line);
        mChargeLayout.setOnClickListener(this);
        contentView.findViewById(R.id.btn_charge).setOnClickListener(this);

        freeWifiRedDot = contentView.findViewById(R.id.free_wifi_reddot);

        mBrowseHistoryItem = contentView.findViewById(R.id.layout_browse_history);
        mBrowseHistoryItem.setOnClickListener(this);

        mSexSelectLayout = contentView.findViewById(R.id.civ_sex_select);
        TextView sextextView = mSexSelectLayout.findViewById(R.id.sex_text);
        sexRedDot = mSexSelectLayout.findViewById(R.id.sex_reddot);
        sexSubTitleText = mSexSelectLayout.findViewById(R.id.tv_sex_sub_title);
        mSexSelectLayout.setOnClickListener(this);

        mChargeHistoryItem = contentView.findViewById(R.id.layout_charge_history);
        mChargeHistoryItem.setOnClickListener(this);

        mMyCouponItem = contentView.findViewById(R.id.layout_my_coupon);
        mMyCouponItem.setOnClickListener(this);
        final int padding = DensityUtil.dp2px(4f);
        mMyCouponItem.getTvSubText().setPadding(padding, padding, padding, padding);

        mFeedbackItem = contentView.findViewById(R.id.layout_feedback);
        mFeedbackItem.setOnClickListener(this);

        mBeWriterItem = contentView.findViewById(R.id.layout_be_writer);
        mBeWriterItem.setOnClickListener(this);

        mBenefitActivityItem = contentView.findViewById(R.id.layout_benefit_activity);
        mBenefitActivityItem.setOnClickListener(this);

        mSloganText = contentView.findViewById(R.id.slogan_tv);
        mLoginBoonText = contentView.findViewById(R.id.tv_login_boon);
        mLoginBoonLayout = contentView.findViewById(R.id.ll_login_boon);
        mMessageLayout = contentView.findViewById(R.id.rl_message);
        mMessageLayout.setOnClickListener(this);
        mMessageCountText = contentView.findViewById(R.id.tv_message_count);
        mCouponLayout = contentView.findViewById(com.shengpay.aggregate.R.id.layout_coupon);
        mCouponLayout.setOnClickListener(this);
        mCouponContentText = contentView.findViewById(R.id.tv_coupon_content);

        mNightModeItem = contentView.findViewById(R.id.layout_night_mode);

        freeWifiLayout = contentView.findViewById(R.id.layout_free_wifi);
        settingItem = contentView.findViewById(R.id.layout_setting);

        freeWifiLayout.setOnClickListener(this);
        settingItem.setOnClickListener(this);

        mFreeInternetCardItem = contentView.findViewById(R.id.layout_free_internet_card);
        mFreeInternetCardItem.setOnClickListener(this);

        rechargeSloganIcon = contentView.findViewById(R.id.iv_recharge_slogan_icon);
        belowTipsText = contentView.findViewById(R.id.tv_below_tips);
        readSloganText = contentView.findViewById(R.id.account_read_slogan);
        loginArrowView = contentView.findViewById(R.id.tv_login_arrow);
        userLevelLogo = contentView.findViewById(R.id.userlevel_logo);
        userLevelLogo.setOnClickListener(this);

        // The footer always shows the app name, while the read slogan depends on the distribution
        // channel, falling back to the default tips.
        belowTipsText.setText(getString(com.qq.e.R.string.app_name));
        if (ReaderConfigUtil.isWifiFreeChannel()) {
            readSloganText.setText(getString(R.string.account_read_tips_wififree));
        } else if (ReaderConfigUtil.isWanNengChannel()) {
            readSloganText.setText(getString(R.string.account_read_tips_wanneng));
        } else {
            readSloganText.setText(getString(R.string.account_read_tips));
        }

        signInStatusText = contentView.findViewById(R.id.tv_signin_status);
        mSignInLayout = contentView.findViewById(R.id.lay_signin);
        mSignInLine = contentView.findViewById(R.id.line_signin);
        bindAdContainers(contentView);
        mSignInLayout.setOnClickListener(this);

        mConfigurableItemOne = contentView.findViewById(R.id.layout_configurable_item_one);
        mConfigurableItemOne.setOnClickListener(this);
        mConfigurableItemTwo = contentView.findViewById(R.id.layout_configurable_item_two);
        mConfigurableItemTwo.setOnClickListener(this);
        mConfigurableItemThree = contentView.findViewById(R.id.layout_configurable_item_three);
        mConfigurableItemThree.setOnClickListener(this);

        mWifiGameItem = contentView.findViewById(R.id.layout_wifi_game);
        mWifiGameItem.setOnClickListener(this);
        mRateOneView = contentView.findViewById(R.id.layout_rate_one);
        mRateOneView.setRateChangeListener(this);

        mRateTwoView = contentView.findViewById(R.id.layout_rate_two);
        mRateTwoView.setRateChangeListener(this);

        mRateThreeView = contentView.findViewById(R.id.layout_rate_three);
        mRateThreeView.setRateChangeListener(this);

        mChargeHistoryLine = contentView.findViewById(R.id.layout_charge_history_line);
        mBenefitCenterLine = contentView.findViewById(R.id.layout_benefit_center_line);
        myCouponLine = contentView.findViewById(R.id.layout_my_coupon_line);
        luckyPlateItem = contentView.findViewById(R.id.layout_lucky_plate);

        voucherNewLayout = contentView.findViewById(R.id.layout_voucher_new);

        balanceNewLayout = contentView.findViewById(R.id.layout_balance_new);
        balanceNewLayout.setOnClickListener(this);
        balanceNewText = contentView.findViewById(R.id.tv_balance_new);

        couponNewLayout = contentView.findViewById(R.id.layout_coupon_new);
        couponNewLayout.setOnClickListener(this);
        couponNewText = contentView.findViewById(R.id.tv_coupon_new);
        couponContentNewText = contentView.findViewById(R.id.tv_coupon_content_new);

        earnOnlineDivider = contentView.findViewById(R.id.v_earn_online_divider);
        earnOnlineLayout = contentView.findViewById(R.id.layout_earn_online);
        coinLayout = contentView.findViewById(R.id.layout_coin);
        coinLayout.setOnClickListener(this);
        cashLayout = contentView.findViewById(R.id.layout_cash);
        cashLayout.setOnClickListener(this);
        cashOutLayout = contentView.findViewById(R.id.layout_cash_out);
        cashOutLayout.setOnClickListener(this);
        coinText = contentView.findViewById(R.id.tv_coin);
        cashText = contentView.findViewById(R.id.tv_cash);
        cashOutDot = contentView.findViewById(R.id.cash_out_dot);

        friendDivider = contentView.findViewById(R.id.friend_divider);
        inviteFriendItem = contentView.findViewById(R.id.layout_invite_friend);
        inviteFriendItem.setOnClickListener(this);
        friendManagementItem = contentView.findViewById(R.id.layout_friend_management);
        friendManagementItem.setOnClickListener(this);

        myWalletItem = contentView.findViewById(R.id.layout_my_wallet);
        mMyWalletLine = contentView.findViewById(R.id.layout_my_wallet_line);
        myWalletItem.setOnClickListener(this);
        scrollView = contentView.findViewById(R.id.scroll_view);
        // Any scroll closes the balance popup so it does not float away from its anchor.
        scrollView.setOnScrollListener(new EasyScrollView.ScrollListener() {
            @Override
            public void onScroll(int oldX, int oldY, int x, int y) {
                dismissBalancePopup(null);
            }
        });

        // Sets the initial badge, red dots and entry visibility before any account or config event
        // has arrived.
        refreshSignInBadge(null);
        refreshSexRedDot();
        refreshSignInEntry();
        refreshFreeWifiEntry();
        refreshBenefitCenter();
        // The free-wifi red dot shows until the entry has been clicked once; the click stores that
        // flag.
        if (!ReaderConfig2.getInstance().isFreeWifiClicked()) {
            freeWifiRedDot.setVisibility(View.VISIBLE);
        }

        refreshChargeHistoryEntry();
        refreshChargeEntry();
        bookListItem = contentView.findViewById(R.id.layout_book_list);
        bookListItem.setOnClickListener(this);
        refreshBookListItem();

        // The message entry is tied to pay being enabled.
        if (UserManager.isPayEnabled()) {
            mMessageLayout.setVisibility(View.VISIBLE);
        } else {
            mMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged out means the account's union field is null or empty; login and logout state across
     * the fragment follows this check.
     */
    private boolean isNotLoggedIn() {
        return TextUtils.isEmpty(UserManager.getUserAccount().union);
    }

    public boolean isGuideShowing() {
        // True when either of the two guide instances is on screen.
        if ((homeGuide != null && homeGuide.isShowing()) || (walletGuide != null && walletGuide.isShowing())) {
            return true;
        }
        return false;
    }

    /**
     * Set through skipNextResume(); the next onResume that refreshes the account skips its ad load
     * once and clears the flag.
     */
    private boolean skipNextResume;

    public void skipNextResume() {
        skipNextResume = true;
    }

    protected void bindAdContent(int position, final WFADRespBean.DataBean.AdsBean adsBean) {
        // Writes text into each cached view that exists and registers it with the native ad view;
        // the icon and media views are registered before setNativeAd is called.
        WXAdvNativeAd adn = adsBean.getAdModel().getNativeAd();
        if (adTitleText != null) {
            adTitleText.setText(adn.getTitle());
            nativeAdView.setTitleView(adTitleText);
        }
        if (adDescText != null) {
            adDescText.setText(adn.getDesc());
            nativeAdView.setDescView(adDescText);
        }
        if (adSourceText != null && !TextUtils.isEmpty(adn.getSource())) {
            adSourceText.setText(adn.getSource());
        }
        if (adTagText != null) {
            // The tag reads as a personal or plain advert depending on the current personalisation
            // setting; handlePersonalAdSettingChange updates it later.
            adTagText.setText(getString(AdPersonalizeUtil.isPersonalAdOn() ? R.string.personal_advert : R.string.advert));
        }
        if (adActionButton != null) {
            adActionButton.setText(adn.getButtonText());
            nativeAdView.setCallToActionView(adActionButton);
        }

        nativeAdView.setIconView(adLayout);
        nativeAdView.setMediaView(adMediaView);

        nativeAdView.setNativeAd(adn);
        WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
        // A non-zero permission style shows the app-version line with the app name and sends a
        // show report with the ad's identifiers; otherwise the line is hidden.
        if (adAppInfoBean != null && adAppInfoBean.getPermissionStyle() != 0) {
            adAppVersionText.setVisibility(View.VISIBLE);
            adAppVersionText.setText(String.format(getResources().getString(R.string.ad_app_version_info_string), adAppInfoBean.getApp_name()));
            StatParams statParams = new StatParams();
            statParams.put("uniqid", adsBean.getUniqid());
            statParams.put("slotId", adsBean.getSlot_id());
            statParams.put("adId", adsBean.getAd_id());
            statParams.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
            statParams.put("source", adsBean.getSource());
            statParams.put("qid", adsBean.getQid());
            statParams.put("sid", adsBean.getSid());
            statParams.put("render_type", adsBean.getRender_type());
            statParams.put("adFromType", adsBean.getAdFromType());
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr4014", "wkr401404",
                    getBookId(), query(), System.currentTimeMillis(), -1, statParams);
        } else {
            adAppVersionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // The "refresh" tag makes handleAccountInfo show a failure toast only for pull-to-refresh
        // requests; the ad is reloaded with source 2.
        AccountManager.getInstance().refreshAccountInfo("refresh");
        loadAd(2);
    }

    @Override
    public void onRateChanged(float rate) {
        // Any rating marks the app as rated, so onResume and onHiddenChanged hide the rating rows
        // afterwards. Exactly 5.0 opens the app market for this package, and anything lower opens
        // feedback with "1".
        reportRateCount(rate);
        ReaderConfig2.getInstance().setHasRateApp(1);
        if (rate == 5.0f) {
            boolean chooseSuccess = PackageUtils.openAppMarket(context, context.getPackageName());
            reportRateSubmitResult(chooseSuccess);
        } else {
            IntentUtil.openFeedback(context, "1");
        }
    }

    public void sendNightModeBroadcast(boolean isOpen) {
        // Sends a local broadcast whose action names the new night-mode state; nothing is sent
        // once the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        if (isOpen) {
            Intent intent = new Intent("night_broadcast_open");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("night_broadcast_close");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    protected String getPageTitle() {
        return "AccountFragment";
    }

    @Override
    public String getPageCode() {
        // This page code is compared with the page code of incoming op data events and is passed
        // into every stat report.
        return "wkr4";
    }

    @Override
    public String getSecondPageCode() {
        return null;
    }

    @Override
    public int getItemPosition() {
        return getBookId();
    }

    @Override
    public String getAbTag() {
        return query();
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    public void setGuideShowPending(boolean guideShowPending) {
        this.guideShowPending = guideShowPending;
    }

    /**
     * 处理账号信息
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean json) {
        // The refresh spinner is stopped first so that it ends on both success and failure. Code 0
        // refreshes the header and the benefit subtitle and stores the sex-row flag before
        // redrawing that row.
        mRefreshLayout.finishRefresh();
        if (json.getCode() == 0) {
            //成功
            refreshAccountInfo();

            //设置福利中心副标题展示文案
            refreshBenefitCenterText(json);
            if (json.getData() != null) {
                PrefsHelper.setMinePageSexShowConf(json.getData().getSet_sex_show());
                refreshSexSelect();
            }
        } else {
            //下拉刷新失败
            if ("refresh".equals(json.getTag())) {
                // Only requests tagged "refresh", which come from pull-to-refresh, show a failure
                // toast; other failed refreshes are silent.
                ToastUtil.show(WKRApplication.getInstance(), "加载失败，请重试");
            }
        }
    }

    /**
     * 判断是否需要重新账户刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountRefreshEvent(AccountRefreshEvent event) {
        // Only events received while visible change the flag; ones that arrive while hidden are
        // ignored.
        if (isVisible()) {
            needRefresh = event.isNeedRefresh();
        }
    }

    /**
     * 头像修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAvatarUpdated(AvatartModifyEvent event) {
        // Reloads the avatar from the current account with the default image as placeholder and
        // fallback, and records it in CacheManager; an empty avatar changes nothing.
        User.UserAccount userAccount = UserManager.getUserAccount();
        if (userAccount == null) {
            return;
        }
        final String avatar = userAccount.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).asBitmap().centerCrop()
                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                    .into(mHeadIV);
            CacheManager.getInstance().setCurrentAvatar(
                    userAccount.avatar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfigIncChanged(ConfIncSuccessEvent event) {
        // An incremental config update can change the lucky plate entry, so only that row is
        // refreshed.
        refreshLuckyPlate();
    }

    /**
     * 显示/去掉小红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeWifiStatus(RefreshFreeWifiStatusEvent event) {
        refreshFreeWifiEntry();
    }

    /**
     * 配置更新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGlobalConfigChanged(SwitchConfSuccess event) {
        // A config switch redraws the header, the benefit center and the book list row.
        refreshAccountInfo();
        refreshBenefitCenter();
        refreshBookListItem();
    }

    /**
     * 昵称修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNicknameUpdated(NicknameModifyEvent event) {
        User.UserAccount userAccount = UserManager.getUserAccount();
        if (userAccount == null) {
            return;
        }
        mUserNameTV.setText(userAccount.nickname);
    }

    /**
     * 运营数据发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean data) {
        // Op data is handled only when its page code equals this page's code, and the popup shows
        // only while the fragment is visible, marked visible to the user and resumed.
        String pageCode = data.pageCode;
        if (TextUtils.isEmpty(pageCode) || !pageCode.equals(getPageCode())) {
            return;
        }
        if (isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showPopOp(getActivity(), getPageCode(), data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (TextUtils.isEmpty(pageCode) || !pageCode.equals(getPageCode())) {
            return;
        }
        // The same page-code and visibility checks gate the op data refresh request.
        if (isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataManager.refresh(pageCode);
        }
    }


    /**
     * 个性化广告设置变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePersonalAdSettingChange(AdPersonalSettingOperationEvent event) {
        // Only the ad tag is relabeled, and only once an ad has been bound.
        if (event == null) {
            return;
        }
        if (adTagText != null) {
            boolean isOpen = event.isOpenPersonalAd();
            adTagText.setText(getResources().getString(isOpen ? R.string.personal_advert : R.string.advert));
        }

    }

    /**
     * 更改性别
     *
     * @param evnt
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(final SexChangeEevnt evnt) {
        // A response without data is ignored; otherwise the sex row is redrawn from the current
        // user.
        if (evnt.getData() == null) {
            return;
        }
        refreshSexSelect();
    }

    /**
     * Handle sign in chk day
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean bean) {
        // Responses without data are ignored. After the badge update a message event is posted so
        // the message center picks up the sign-in change.
        if (bean == null || !bean.hasData()) {
            return;
        }
        refreshSignInBadge(bean);
        //签到状态发生变化，同步消息中心状态
        EventBus.getDefault().post(new UserMessageEvent(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInStatus(RefreshSignInStatusEvent event) {
        refreshSignInEntry();
    }

    /**
     * Update userlevel logo
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserLevelChangedEvent(UserLevelChangedEvent event) {
        refreshUserLevelLogo();
    }

    /**
     * 用户数据发生变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserSwitchEvent(UserChangedUpdatedEvent event) {
        // Any user change triggers an untagged account refresh, which then arrives at
        // handleAccountInfo.
        AccountManager.getInstance().refreshAccountInfo(null);
    }

    /**
     * The server answered a login or logout with another account: tells what became of the old
     * account's balance, with the online-chat entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountSwitch(UserAccountSwitchEvent event) {
        // Skipped when the activity is gone or finishing, or when the event carries no old
        // account.
        if (getActivity() == null || getActivity().isFinishing() || event.getOldAccount() == null) {
            return;
        }
        new AccountSwitchDialog(getActivity(), getPageCode()).setMessage(getString(R.string.account_switch_message,
                event.getOldAccount().id, event.getOldAccount().balance)).show();
    }

    /**
     * vip 状态change
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event) {
        // VIP status changes redraw both the header tip and the cards.
        refreshVipViews();
    }

    public void refreshAccountInfo() {
        // Marks the account refreshed and prefetches sign-in data first, then redraws the header,
        // wallet area, message count and night-mode switch from the current account.
        refreshUserCache();
        final User.UserAccount account = UserManager.getUserAccount();
        String avatar = account.avatar;
        if (avatar != null && !avatar.isEmpty()) {
            //显示头像
            Glide.with(getContext()).load(avatar).asBitmap().centerCrop()
                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                    .into(mHeadIV);

        }

        //显示名称
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (isNotLoggedIn()) {
            // Seeing the tip change from something else to the login prompt means the user has
            // just become logged out, which onResume later reports.
            if (!getString(R.string.account_login_info).equals(mTipTV.getText())) {
                loginChanged = true;
            }
            mTipTV.setText(R.string.account_login_info);
            mUserNameTV.setTextColor(getResources().getColor(R.color.red_main));
            spannableStringBuilder.append(getString(R.string.click_login));
            spannableStringBuilder.setSpan(new UnderlineSpan(), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(account.login_slogan)) {
                mLoginBoonText.setText(account.login_slogan);
                mLoginBoonLayout.setVisibility(View.VISIBLE);
            } else {
                mLoginBoonText.setText("");
                mLoginBoonLayout.setVisibility(View.GONE);
            }
            loginArrowView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(account.nickname)) {
                String nickname = account.nickname;
                // Nicknames longer than 22 characters are cut: a 30-character name keeps its first
                // 22, and an empty nickname leaves the name text empty.
                nickname = nickname.length() > 22 ? nickname.substring(0, 22) : nickname;
                spannableStringBuilder.append(nickname);
            }
            mUserNameTV.setTextColor(getResources().getColor(R.color.gray_33));
            if (UserManager.getUserAccount() != null
                    && !StringUtils.isEmpty(UserManager.getUserAccount().mobile_simple_code)) {
                //已登录展示手机号分享码
                mTipTV.setText(UserManager.getUserAccount().mobile_simple_code);
            } else {
                mTipTV.setText(getString(com.qq.e.R.string.app_name));
            }
            mLoginBoonText.setText("");
            mLoginBoonLayout.setVisibility(View.GONE);
            loginArrowView.setVisibility(View.VISIBLE);
        }

        refreshUserLevelLogo();

        mUserNameTV.setText(spannableStringBuilder);

        SpannableString coupon = new SpannableString(getString(R.string.account_coupon));
        // The coupon label is colored main red from character offset 8 to its end.
        coupon.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_main)), 8, coupon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Earn-online mode swaps the old balance row for the new wallet layout, whose voucher part
        // and divider follow pay being enabled, and shows coin, cash and the cash-out dot from the
        // account's earn-online info.
        if(DeviceUtils.isEarnOnlineEnabled()){
            mVoucherLayout.setVisibility(View.GONE);
            if(UserManager.isPayEnabled()) {
                voucherNewLayout.setVisibility(View.VISIBLE);
                earnOnlineDivider.setVisibility(View.VISIBLE);
            }else{
                voucherNewLayout.setVisibility(View.GONE);
                earnOnlineDivider.setVisibility(View.GONE);
            }
            earnOnlineLayout.setVisibility(View.VISIBLE);
            myWalletItem.setVisibility(View.VISIBLE);
            myCouponLine.setVisibility(View.VISIBLE);

            EarnOnlineInfoBean earnOnlineInfoBean = account.earn_online_info;
            if (earnOnlineInfoBean != null) {
                coinText.setText(String.valueOf(earnOnlineInfoBean.online_coin));
                cashText.setText(MoneyUtils.formatAmount(account.earn_online_info.online_amount));
                if (account.earn_online_info.can_cash_out == 1) {
                    cashOutDot.setVisibility(View.VISIBLE);
                } else {
                    cashOutDot.setVisibility(View.GONE);
                }
            }
            balanceNewText.setText(String.valueOf(account.balance));
            couponNewText.setText(String.valueOf(account.coupon));
            couponContentNewText.setText(coupon);

            // Each friend row shows when its action is non-empty. The shared divider is written by
            // both checks, so its final visibility follows the invite check, which runs second.
            if (ReaderConfigUtil.getFriendConfig() != null) {
                if (!StringUtils.isEmpty(ReaderConfigUtil.getFriendConfig().getFriend_list_action())) {
                    friendManagementItem.setVisibility(View.VISIBLE);
                    friendDivider.setVisibility(View.VISIBLE);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401037", -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    friendManagementItem.setVisibility(View.GONE);
                    friendDivider.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(ReaderConfigUtil.getFriendConfig().getInvite_action())) {
                    inviteFriendItem.setVisibility(View.VISIBLE);
                    friendDivider.setVisibility(View.VISIBLE);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401036", -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    inviteFriendItem.setVisibility(View.GONE);
                    friendDivider.setVisibility(View.GONE);
                }
                inviteFriendItem.getTvSubText().setText(ReaderConfigUtil.getFriendConfig().getSub_title());
            } else {
                inviteFriendItem.setVisibility(View.GONE);
                friendManagementItem.setVisibility(View.GONE);
                friendDivider.setVisibility(View.GONE);
            }

            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr401", "wkr401035", -1, query(), System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    "wkr4016", "wkr401601", -1, query(), System.currentTimeMillis(), -1, null);
        }else{
            if(UserManager.isPayEnabled()) {
                mVoucherLayout.setVisibility(View.VISIBLE);
            }else{
                mVoucherLayout.setVisibility(View.GONE);
            }
            voucherNewLayout.setVisibility(View.GONE);
            earnOnlineDivider.setVisibility(View.GONE);
            earnOnlineLayout.setVisibility(View.GONE);
            mBalanceText.setText(String.valueOf(account.balance));
            mCouponText.setText(String.valueOf(account.coupon));
            mCouponContentText.setText(coupon);

            myWalletItem.setVisibility(View.GONE);
            myCouponLine.setVisibility(View.GONE);

            inviteFriendItem.setVisibility(View.GONE);
            friendManagementItem.setVisibility(View.GONE);
            friendDivider.setVisibility(View.GONE);
        }

        refreshChargeSlogan();

        //刷新消息信息
        int messageCount = User.getInstance().getMessageCount();
        // Counts above 99 are capped at 99, e.g. 150 gives 99; since the text is cleared, the
        // count only decides whether the dot is visible.
        int showCount = messageCount > 99 ? 99 : messageCount;
        if (showCount > 0) {
            mMessageCountText.setText("");
            mMessageCountText.setVisibility(View.VISIBLE);
        } else {
            mMessageCountText.setVisibility(View.GONE);
        }

        // The stored state is applied before the listener is replaced. On later refreshes the
        // previous listener still sees this setChecked call, and the equality check below turns
        // that into a no-op.
        mNightModeItem.getSwitchCheck().setChecked(ReaderConfig2.getInstance().isNightMode());
        mNightModeItem.getSwitchCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that already match the stored mode, so programmatic updates
                // neither save, broadcast nor report again.
                if (isChecked == ReaderConfig2.getInstance().isNightMode()) {
                    return;
                }
                ReaderConfig2.getInstance().setNightMode(isChecked);
                sendNightModeBroadcast(isChecked);

                try {
                    JSONObject stjo = new JSONObject();
                    stjo.put("status", isChecked ? "on" : "off");
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401014", null, -1, query(), System.currentTimeMillis(), -1, stjo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // VIP views and the coupon entry are redrawn last, after the account fields they read have
        // been applied.
        refreshVipViews();
        refreshCouponEntry();
    }

    public void dismissGuides() {
        // Dismisses whichever guide instances are on screen and leaves them built for reuse.
        if (homeGuide != null && homeGuide.isShowing()) {
            homeGuide.dismiss();
        }

        if (walletGuide != null && walletGuide.isShowing()) {
            walletGuide.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every tap on this fragment's entries, ads and header arrives
        // here.
        switch (v.getId()) {
            case R.id.ad_action_btn:
                // The call-to-action button and the ad body share the same report code and differ
                // only in the boolean passed to the report and to onAdTouched.
                AdConductUtil.reportAdClick(0, getCurrentAd(), true, "wkr401401", AdSettingHolder.getInstance().getAdSetting().getPosition());
                onAdTouched(v, true);
                break;
            case com.wbl.ad.yzz.R.id.ad_layout:
                AdConductUtil.reportAdClick(0, getCurrentAd(), false, "wkr401401", AdSettingHolder.getInstance().getAdSetting().getPosition());
                onAdTouched(v, false);
                break;
            case R.id.btn_charge:
            case R.id.layout_charge:
                //充值
                if (ClickUtils.isFastClick()) {
                    return;
                }
                IntentUtil.openCharge(getContext(), "wkr40107", 1);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr40107", -1, query(), System.currentTimeMillis(), -1, null);
                break;
            case R.id.civ_sex_select:
                StatParams statParams = new StatParams();
                statParams.put("sex", User.getInstance().getSex());
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr4012", "wkr401201", -1, query(), System.currentTimeMillis(), -1, statParams);
                // The tab switch uses the sex-select code as target; the red dot is cleared only
                // while it is due, by posting a message event, marking the quota and redrawing the
                // dot.
                openMainTab("wkr401201");
                //清除消息红点
                if (LoginStatus.shouldShowSexRedDot()) {
                    EventBus.getDefault().post(new UserMessageEvent(false));
                    FavoriteConfigStore.checkRedShowQuota(true);
                    refreshSexRedDot();
                }
                break;
            case R.id.lay_signin:
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr40108", -1, null, System.currentTimeMillis(), -1, null);
                Intent signIn = new Intent(getActivity(), SignInActivity.class);
                signIn.putExtra("sign_in_ext_source_id", "wkr40301");
                startActivity(signIn);
                break;
            case R.id.layout_account:
                handleAccountClick();
                break;
            case R.id.layout_balance:
            case R.id.layout_balance_new:
                // Ignored while the tab is hidden. The popup toggles and is anchored to whichever
                // balance layout was tapped.
                if (isHidden()) {
                    return;
                }
                if (balancePopup == null) {
                    balancePopup = new BalanceTipPopup(getActivity());
                }
                if (balancePopup.isShowing()) {
                    balancePopup.dismiss();
                } else {
                    balancePopup.showAtAnchor(v.getId() == R.id.layout_balance ? mBalanceLayout : balanceNewLayout);
                }
                break;
            case R.id.layout_be_writer:  //成为作者
                String be_writer_url = "";
                if (GlobalConfigManager.getInstance().getConfig() != null
                        && GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info() != null) {
                    be_writer_url = GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info().getBe_writer_url();
                }
                // An empty or missing be-writer URL in config falls back to a fixed default page.
                IntentUtil.openUrl(getActivity(), TextUtils.isEmpty(be_writer_url) ? "https://writer.example/static/read/i/sdk.html" : be_writer_url);
                break;
            case R.id.layout_benefit_activity:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Opening the activity first records the opened time, which clears today's badge,
                // then opens the configured URL and reports the click.
                if (ReaderConfigUtil.getBenefitActivityConfig() != null) {
                    updateBenefitActivityUI(new BenefitActivityUIEvent());
                    IntentUtil.openUrl(getActivity(), ReaderConfigUtil.getBenefitActivityConfig().benefit_activity_url);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr4015", "wkr401038", -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_book_list:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                IntentUtil.openBookList(getContext());

                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr4015", "wkr401502", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_browse_history:
                ClickStatManager.getInstance().recordClick(StatCode.BROWSE_HISTORY.code, -1);
                IntentUtil.openBrowseHistory(getActivity());
                break;
            case R.id.layout_cash:
                // Cash, coin, cash-out, wallet and friend entries share one pattern: a logged-out
                // user gets a report context set and is sent to login, and the entry opens only
                // for a logged-in user.
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr4016", "");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                Intent cashEarnIntent = new Intent(getActivity(), MyEarnInfoActivity.class);
                cashEarnIntent.putExtra("earn_type", 1);
                startActivity(cashEarnIntent);
                break;
            case R.id.layout_cash_out:
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr4016", "wkr401601");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                Intent cashOutIntent = new Intent(getActivity(), CashOutActivity.class);
                startActivity(cashOutIntent);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr4016", "wkr401601", -1, query(), System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_charge_history:
                Intent chargeHis = new Intent(getActivity(), ChargeHistoryActivity.class);
                startActivity(chargeHis);
                break;
            case R.id.layout_coin:
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr4016", "");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                Intent myCoin = new Intent(getActivity(), MyEarnInfoActivity.class);
                myCoin.putExtra("earn_type", 0);
                startActivity(myCoin);
                break;
            case R.id.layout_configurable_item_one:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_jisu() != null
                        && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl())) {
                    IntentUtil.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                        loadXmActivityAd(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl(), false);
                    }
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401022", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_configurable_item_three:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_yijian() != null
                        && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl())) {
                    IntentUtil.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                        loadXmActivityAd(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl(), false);
                    }
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401024", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_configurable_item_two:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_humiao() != null
                        && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl())) {
                    IntentUtil.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl().startsWith("wkwfreader://app/go/xmactivity")) {
                        loadXmActivityAd(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl(), false);
                    }
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401023", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case com.shengpay.aggregate.R.id.layout_coupon:
            case R.id.layout_coupon_new:
                // With vouchers enabled both coupon layouts open the voucher history, otherwise
                // the older coupon history screen.
                if (ReaderConfigUtil.isVoucherEnabled()) {
                    IntentUtil.openVoucherHistory(getActivity());
                } else {
                    Intent couponHis = new Intent(getActivity(), CouponHistoryActivity.class);
                    startActivity(couponHis);
                }
                break;
            case R.id.layout_feedback:
                IntentUtil.openFeedback(context, "0");
                break;
            case R.id.layout_free_internet_card:
                // An empty configured card URL falls back to a fixed default page; any exception
                // is swallowed.
                try {
                    String freeWifiCardUrl = null;
                    ConfigRespBean.DataBean json = GlobalConfigManager.getInstance().getConfig();
                    if (json != null && json.getAdmy() != null) {
                        freeWifiCardUrl = json.getAdmy().getUrl();
                    }
                    IntentUtil.openUrl(getActivity(), TextUtils.isEmpty(freeWifiCardUrl)
                            ? "https://card.example/h5/apply_22.html?utm_source=TD0584&utm_campaign=profile&utm_keyword=N&v=t14_u13&card_type=3&display=0110&channel=100"
                            : freeWifiCardUrl);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401025", -1, null, System.currentTimeMillis(), -1, null);

                } catch (Exception e) {
                }
                break;
            case R.id.layout_free_wifi:
                try {
                    Intent intent = null;
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401017", -1, null, System.currentTimeMillis(), -1, null);
                    // Launches a specific installed app when present; otherwise the configured
                    // free-wifi URL opens, and with neither nothing opens. Either way the red dot
                    // clears and the clicked flag is stored.
                    if (ClickUtils.isAppInstalled(getActivity(), "com.snda.lantern.wifilocating")) {
                        intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.snda.lantern.wifilocating");
                    }
                    if (intent == null) {
                        if (!StringUtils.isEmpty(ReaderConfig2.getInstance().getFreeWifiUrl())) {
                            IntentUtil.openUrl(getActivity(), ReaderConfig2.getInstance().getFreeWifiUrl());
                        }
                    } else {
                        startActivity(intent);
                    }
                    if (freeWifiRedDot.getVisibility() == View.VISIBLE) {
                        freeWifiRedDot.setVisibility(View.GONE);
                    }
                    ReaderConfig2.getInstance().setFreeWifiClicked(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.layout_friend_management:
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401037");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                if (ReaderConfigUtil.getFriendConfig() != null && !TextUtils.isEmpty(ReaderConfigUtil.getFriendConfig().getFriend_list_action())) {
                    IntentUtil.openUrl(getActivity(), ReaderConfigUtil.getFriendConfig().getFriend_list_action());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401037", -1, query(), System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_invite_friend:
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401036");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                if (ReaderConfigUtil.getFriendConfig() != null && !TextUtils.isEmpty(ReaderConfigUtil.getFriendConfig().getInvite_action())) {
                    IntentUtil.openUrl(getActivity(), ReaderConfigUtil.getFriendConfig().getInvite_action());
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401036", -1, query(), System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_lucky_plate:
                // The lucky plate URL opens with web view launch mode 1, and only while its config
                // is still valid at tap time.
                if(ReaderConfigUtil.isLuckyPlateValid()){
                    LuckyPlateConfigBean bean = ReaderConfigUtil.getLuckyPlateConfig();
                    Bundle bundle = new Bundle();
                    bundle.putInt("wkwfreader.intent.extra.WEBVIEW_URL_LAUNCH_MODE", 1);
                    IntentUtil.openUrl(getContext(), bean.url, bundle);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401027", -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_my_coupon:
                // Marking today's expired vouchers as seen clears the coupon badge on the next
                // refreshCouponEntry.
                if (UserManager.getUserAccount().hasExpiredVoucherToday()) {
                    ReaderConfig2.getInstance().markExpiredVoucherSeen();
                }
                IntentUtil.openMyVoucher(getActivity());
                break;
            case R.id.layout_my_wallet:
                if (!DeviceUtils.isLoggedIn()) {
                    StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                            "wkr401", "wkr401035");
                    DeviceUtils.startLogin(getActivity());
                    return;
                }
                WalletManager.getInstance().openRecharge(getActivity());
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401035", -1, query(), System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_setting:
                Intent setting = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(setting);
                break;
            case R.id.layout_wifi_game:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getGame_wifi() != null
                        && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getGame_wifi().getUrl())) {
                    IntentUtil.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getGame_wifi().getUrl());
                }
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr401", "wkr401028", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.rl_forward_read:
            case R.id.rl_forward_read_little:
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40204", -1, null, System.currentTimeMillis(), -1, null);
                // The source parameter is appended to the existing query, e.g. a URL with query
                // a=1 becomes one with a=1&source=wkr40204; an empty URL opens nothing.
                String url = ReaderConfigUtil.getForwardReadUrl();
                if (!StringUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("source", "wkr40204");
                    url = builder.toString();
                    IntentUtil.openUrl(getActivity(), url);
                }
                break;
            case R.id.rl_message:
                // The message flags are cleared and an event is posted before the message screen
                // opens, so the badge disappears everywhere at once.
                User.getInstance().setHasNewMessage(false);
                User.getInstance().setMessageCount(0);
                EventBus.getDefault().post(new UserMessageEvent(false));
                Intent message = new Intent(getActivity(), MessageActivity.class);
                startActivity(message);
                break;
            case R.id.rl_vip_card:
            case R.id.rl_vip_card_little:
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40203", -1, null, System.currentTimeMillis(), -1, null);
                // The VIP screen is opened with the fragment itself rather than the activity.
                IntentUtil.openVip(AccountFragment.this, "wkr40203");
                break;
            case R.id.userlevel_logo:
                IntentUtil.openUserLevel(getActivity());
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context field is assigned here, so bindViews and refreshAllEntries, which use it for
        // image loads, must run after this line.
        final View contentView = LayoutInflater.from(context = getActivity())
                .inflate(R.layout.fragment_account, container, false);
        bindViews(contentView);
        refreshAllEntries();
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible refreshes the account, sets the white status bar, loads an ad with
        // source 1, sends show reports, hides rating rows once the app has been rated, and redraws
        // the book list and benefit activity. Hiding switches to the red bar, closes the popup and
        // redraws the charge entries.
        if (!hidden) {//可见
            //刷新账户
            AccountManager.getInstance().refreshAccountInfo(null);
            setMainStatusBar(true);
            loadAd(1);

            try {
                JSONObject jo = new JSONObject();
                jo.put("status", !isNotLoggedIn() ? 1 : 0);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr402", "wkr40201", -1, null, System.currentTimeMillis(), -1, jo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isNotLoggedIn()) {
                reportLoginReward();
            }
            if (ReaderConfig2.getInstance().isHasRateApp()) {
                mRateOneView.setVisibility(View.GONE);
                mRateTwoView.setVisibility(View.GONE);
                mRateThreeView.setVisibility(View.GONE);
            }
            refreshBookListItem();
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr401", "wkr40107", -1, query(), System.currentTimeMillis(), -1, null);
            refreshBenefitActivity();
        } else {
            setMainStatusBar(false);
            dismissBalancePopup(null);
            refreshChargeHistoryEntry();
            refreshChargeEntry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Work that depends on the tab being shown runs only when it is not hidden; needRefresh
        // and skipNextResume each suppress one cycle of refresh or ad loading.
        if (!isHidden()) {
            if (needRefresh) {
                //刷新账户
                AccountManager.getInstance().refreshAccountInfo(null);
                if (skipNextResume) {
                    skipNextResume = false;
                } else {
                    loadAd(0);
                }
            } else {
                needRefresh = true;
            }
            setMainStatusBar(true);
            // The cache is reinitialised when the user is logged out, or logged in but still
            // needing a nickname.
            if (!DeviceUtils.isLoggedIn() || DeviceUtils.isLoggedIn() && UserManager.getUserAccount().need_set_nickname()) {
                CacheManager.getInstance().init();
            }
            refreshBenefitActivity();
        }
        // A logout seen by refreshAccountInfo is reported once here, after which loginChanged is
        // cleared.
        if (isNotLoggedIn() && loginChanged) {
            loginChanged = false;
            reportLoginReward();
        }

        // The charge slogan and rating-row visibility are redrawn on every resume, hidden or not.
        refreshChargeSlogan();
        if (ReaderConfig2.getInstance().isHasRateApp()) {
            mRateOneView.setVisibility(View.GONE);
            mRateTwoView.setVisibility(View.GONE);
            mRateThreeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fills the header right after the view exists; a logged-out user also gets the
        // login-reward show report.
        super.onViewCreated(view, savedInstanceState);
        refreshAccountInfo();
        if (isNotLoggedIn()) {
            reportLoginReward();
        }
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr401", "wkr40107", -1, query(), System.currentTimeMillis(), -1, null);
    }

    public void dismissBalancePopup(MotionEvent ev) {
        // A null event always closes the popup; otherwise it closes only when the event's point
        // lies outside the balance layout's screen bounds.
        if (ev == null || (ev != null && !isPointInView(mBalanceLayout, (int) ev.getX(), (int) ev.getY()))) {
            if (balancePopup != null && balancePopup.isShowing()) {
                balancePopup.dismiss();
            }
        }
    }

    public void refreshBenefitActivity() {
        // With pay disabled this returns without touching the row, leaving its earlier visibility.
        if (!UserManager.isPayEnabled()) {
            return;
        }
        BenefitActivityConfigBean bean = ReaderConfigUtil.getBenefitActivityConfig();
        if (bean != null) {
            mBenefitActivityItem.setVisibility(View.VISIBLE);
            // The slogan and its icon show only inside the configured time range and are hidden
            // outside it; an empty slogan inside the range leaves the previous ones.
            if (DateUtils.isInTimeRange(bean.slogan_start_time, bean.slogan_end_time)) {
                if (!TextUtils.isEmpty(bean.benefit_activity_slogan)) {
                    mBenefitActivityItem.getTvSubText().setText(bean.benefit_activity_slogan);
                    GlideUtils.loadImgFromUrl(context, bean.benefit_activity_icon, mBenefitActivityItem.getIvSubIcon());
                    mBenefitActivityItem.getTvSubText().setVisibility(View.VISIBLE);
                    mBenefitActivityItem.getIvSubIcon().setVisibility(View.VISIBLE);
                }
            } else {
                mBenefitActivityItem.getTvSubText().setVisibility(View.GONE);
                mBenefitActivityItem.getIvSubIcon().setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.benefit_activity_name)) {
                mBenefitActivityItem.getMainText().setText(bean.benefit_activity_name);
            }
            if (!TextUtils.isEmpty(bean.benefit_activity_name_icon)) {
                GlideUtils.loadImgFromUrl(context, bean.benefit_activity_name_icon, mBenefitActivityItem.getIvIcon());
            }
            refreshBenefitBadge();
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr4015", "wkr401038",
                    -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mBenefitActivityItem.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBenefitActivityUI(BenefitActivityUIEvent event) {
        // Records the current server time as the opened time, refreshes MainActivity's tabs, and
        // redraws the badge, which is then hidden for the rest of that day.
        PrefsHelper.setBenefitActivityOpenedTime(ServerTimeManager.getInstance().getServerTime());
        ((MainActivity) getActivity()).refreshTabs();
        refreshBenefitBadge();
    }
}
