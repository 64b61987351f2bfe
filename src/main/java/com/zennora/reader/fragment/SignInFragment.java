/*
 * Runs the sign-in calendar header. It loads the month's sign-in detail and draws one cell per day
 * with a status icon. From there the user can sign in, make up a missed day, open the lottery, or
 * pay for a red-packet activity. Requests go out through AccountManager, and the answers come back
 * as EventBus posts to the @Subscribe handlers, all of which run on the main thread; charge
 * answers are matched by the sign_charge tag and pay-SDK events by comparing the app-wide
 * chargeOrderId with orderId. handleSignInDetail is the main renderer, so most actions end by
 * asking for the detail again, while fields such as signInType, autoSignIn and
 * pendingSupplementDate carry intent across a login or a trip to another screen.
 */
package com.zennora.reader.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.NewChargeActivity;
import com.zennora.reader.activity.SignInVipActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.SignInLotteryDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.LotteryTimesEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailStateViewBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.RippleBackground;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Keeps the last good detail in signInDetail and redraws everything from it. Each week row also
 * carries up to two cached height animators in its view tags, which collapseRow, expandRow and
 * createHeightAnimator share.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {
    private TextView signInTimes16;
    private TextView signInTimes17;
    private LinearLayout contactedSignInLayout;
    private TextView signInTimes18;
    private RelativeLayout luxurySignInLayout;
    private TextView signInTimes19;
    private TextView luxurySignInBg;
    private TextView signInTimes20;
    private TextView luxurySignInName;
    private TextView signInTimes21;
    private ImageView luxurySignInClock;
    private LinearLayout signInTimesLayout4;
    /**
     * Created lazily by updateLuxurySignIn and then reused. It repeats forever, so it is cancelled
     * when the luxury entry hides and has its listener removed in onDestroy.
     */
    private ValueAnimator luxuryAnimator;
    private TextView signInTimes22;
    private TextView signInTimes23;
    private TextView signInTimes24;
    private TextView signInTimes25;
    private TextView signInTimes26;
    private TextView signInTimes27;
    private TextView signInTimes28;
    private LinearLayout signInTimesLayout5;
    private TextView signInTimes29;
    private TextView signInTimes30;
    private TextView signInTimes31;
    private TextView monthWinningListButton;
    private TextView expandButton;
    /**
     * Set from getContext() in onCreateView and used for dialogs, toasts and intents built
     * afterwards.
     */
    private Context context;
    /**
     * Natural height of the first week row, measured once in initViews. expandRow grows every row
     * to this one value, so all five rows share the same open height.
     */
    private int expandedRowHeight;
    /**
     * Set from outside through setSupplementSource. It is passed to the charge screen as
     * supplement_source and reported in the sign-in stat, where null becomes wkr40301.
     */
    private String supplementSource;
    private TextView signInDaysText;
    private TextView signInButton;
    private TextView signedDaysText;
    /**
     * Built on the first showLotteryDialog call and shown again afterwards rather than recreated,
     * so its callback keeps pointing at this fragment.
     */
    private SignInLotteryFragment lotteryDialogFragment;
    private TextView lotteryCountText;
    private SignInLotteryDialog bigPrizeDialog;
    private TextView monthText;
    private LinearLayout signInTimesLayout1;
    private TextView signInTimes1;
    private View vipBanner;
    private TextView signInTimes2;
    private TextView signInTimes3;
    private TextView vipSignTipsText;
    private TextView signInTimes4;
    private ImageView vipArrowImage;
    private TextView signInTimes5;
    private TextView signInTimes6;
    private TextView signInTimes7;
    private RippleBackground rippleBackground;
    private LinearLayout signInTimesLayout2;
    private RelativeLayout redPacketLayout;
    private TextView signInTimes8;
    private TextView redPacketText;
    private TextView signInTimes9;
    private TextView signInTimes10;
    /**
     * Copied from the order response's fast_pay. When it is 1, handleChargeOrder polls the order
     * at once instead of calling ChargeHelper. It is reported as is_quickpay in every charge stat.
     */
    private int fastPay;
    private TextView signInTimes11;
    /**
     * Last successful order response. showDiscountDialog reads its discount_pay after a cancel or
     * failure, and charge clears it before each new order.
     */
    private ChargeRespBean.DataBean chargeData;
    private TextView signInTimes12;
    private TextView signInTimes13;
    /**
     * Created on the first order that needs it and reused for later ones.
     */
    private ChargeHelper chargeHelper;
    private TextView signInTimes14;
    /**
     * Set from the pay result when ChargeHelper asks for a check on return. onResume consumes it
     * once, polling the order and clearing the flag.
     */
    private boolean checkOnResume;
    private LinearLayout signInTimesLayout3;
    /**
     * Created once by showPayCheckDialog together with its listener, then shown again for later
     * unconfirmed orders.
     */
    private PayCheckDialog payCheckDialog;
    private TextView signInTimes15;
    private PaySuccessDialog paySuccessDialog;
    /**
     * Holds the thirty-one day cells in day order. handleSignInDetail indexes it by position in
     * signin_list, and onDayClick by the day number minus one.
     */
    private List<TextView> dayViews = new ArrayList<>();
    /**
     * Last detail whose code was 0. It stays null until the first good load, and onDayClick, the
     * click cases and postSignInDetail all check for that.
     */
    private SignInDetailRespBean signInDetail = null;
    /**
     * Current red-packet activity. Every good detail load replaces it, and so do both lottery
     * callbacks.
     */
    private ActivityRespBean.DataBean activityData = null;
    /**
     * Snapshot of activityData taken when a charge starts. buildChargeStat keeps describing the
     * order's own activity even if activityData is replaced while payment is under way.
     */
    private ActivityRespBean.DataBean chargeActivityData = null;
    /**
     * One-shot exposure flags, one each for the unsigned button, the lottery button and the
     * supplement dates. Each stat is sent at most once per fragment instance, however often the
     * detail reloads.
     */
    private boolean reportUnsignedShow = true;
    private boolean reportLotteryShow = true;
    private boolean reportSupplementShow = true;
    /**
     * Created lazily by showLoading and reused for every loading state.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set by refreshAfterCharge and by an OK 4097 result. The next handleSignInDetail opens the
     * lottery when draws remain and then clears the flag.
     */
    private boolean showLotteryOnRefresh = false;
    /**
     * Starts true, so the first detail that shows today unsigned signs a logged-in user in
     * automatically. It is set false after that attempt and on failure paths. A manual sign-in
     * that must go through login sets it true again.
     */
    private boolean autoSignIn = true;
    /**
     * Day number parsed from the tapped cell's text; 1 means the first day of the month.
     */
    private int clickedDay = 0;
    // 1: normal sign-in, 2: supplement after charging, 3: free supplement
    private int signInType = 1;
    /**
     * Date the user tried to make up while logged out. handleSignInDetail replays it after a
     * non-refresh load, and a failed login clears it.
     */
    private String pendingSupplementDate = null;
    /**
     * Is -1 while no order is in flight. Pay-SDK events are accepted only while it equals
     * WKRApplication.chargeOrderId, and onResume re-polls only when it is positive.
     */
    private long orderId = -1L;
    /**
     * Position code of the caller that last started a charge; it goes with every charge stat that
     * follows.
     */
    private String chargePositionCode = null;
    /**
     * Item code last reported as shown. A red-packet exposure is sent once for each new activity,
     * not on every redraw.
     */
    private String reportedItemCode = null;

    /**
     * Maps a tapped day cell to its signin_list entry and acts on the status setDayStatus stored
     * in the cell's tag: 4 starts a normal sign-in and 5 starts a supplement. Any status still
     * sends a click stat carrying the date. Does nothing until a detail has loaded or when the
     * list is empty.
     */
    private void onDayClick(View view) {
        SignInDetailRespBean bean = signInDetail;
        if (bean == null) {
            return;
        }
        List<SignInDetailRespBean.SignInDetailList> signinList = bean.getData().getSignin_list();
        if (signinList != null && !signinList.isEmpty()) {
            Object tag = view.getTag();
            // The Integer tag comes from setDayStatus, so a cell that never received a status is
            // ignored.
            if (view instanceof TextView && tag instanceof Integer) {
                String date;
                // The cell text is the day number, so tapping 12 reads entry 11. Non-numeric text,
                // or a day beyond the list, throws here; the stack trace is printed and the tap is
                // dropped.
                try {
                    clickedDay = Integer.parseInt(((TextView) view).getText().toString());
                    date = signinList.get(clickedDay - 1).getDate();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
                if (clickedDay > 0 && !TextUtils.isEmpty(date)) {
                    int status = (Integer) tag;
                    if (status == 4) {
                        signIn(false, "wkr6303", "wkr630302");
                    } else if (status == 5) {
                        supplementSignIn(date);
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("day", date);
                        StatReporter.getInstance()
                                .reportNativeClick(getExtSourceId(), getPageCode(), "wkr6303", "wkr630302", -1, query(),
                                System.currentTimeMillis(), -1, object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Picks one of three routes to make up a missed date. It spends a free supplement when the
     * detail shows any left. Otherwise a non-VIP user is sent to SignInVipActivity while VIP
     * purchase is open, and everyone else to a charge screen flagged as a supplement. A logged-out
     * user goes to login instead and the date is parked. signInDetail is read without a null
     * check, so callers must have loaded a detail.
     */
    private void supplementSignIn(@NonNull String date) {
        if (UserManager.isLoggedIn()) {
            if (signInDetail.getData().getSupplement_sign_count() > 0) {
                showLoading(null);
                // Type 3 makes handleSignInIndexl show the free-supplement toast and report with
                // the supplement position and event codes.
                signInType = 3;
                AccountManager.getInstance().signIn(date);
            } else if (!UserManager.isVip() && UserManager.getUserAccount().isVipOpen()) {
                Intent intent = new Intent(context, SignInVipActivity.class);
                intent.putExtra("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr630302");
                intent.putExtra("wkwfreader.intent.extra.SIGNIN_DATE", date);
                // Request 4112 returns in onActivityResult, which may then sign this date in if
                // the VIP screen grants new free supplements.
                startActivityForResult(intent, 4112);
            } else {
                // Type 2 means a later handleSignInIndexl opens the lottery without auto draw and
                // reports with the supplement codes, like type 3.
                signInType = 2;
                Intent intent = new Intent();
                if (ReaderConfigUtil.isNewChargeActivity()) {
                    intent.setClass(context, NewChargeActivity.class);
                } else {
                    intent.setClass(context, ChargeActivity.class);
                }
                intent.putExtra("wkwfreader.intent.extra.REQUEST_CODE", 4097);
                intent.putExtra("wkwfreader.intent.extra.IS_SUPPLEMENT", true);
                intent.putExtra("wkwfreader.intent.extra.SIGNIN_DATE", date);
                intent.putExtra("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr630302");
                intent.putExtra("supplement_source", supplementSource);
                startActivity(intent);
            }
        } else {
            pendingSupplementDate = date;
            // Turning autoSignIn off keeps the detail loaded after login from signing today in;
            // the parked date is replayed instead.
            autoSignIn = false;
            StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(), "wkr6303", "wkr630302");
            UserManager.gotoLogin(getActivity());
        }
    }

    /**
     * Shrinks a week row to zero height and does nothing for a null view. A running open animator
     * is cancelled first, so the two animators cannot fight over the height. Without animation the
     * height is set directly.
     */
    private void collapseRow(View view, boolean animate) {
        if (view == null) {
            return;
        }
        if (view.getTag(R.id.sign_in_animation_open) != null
                && view.getTag(R.id.sign_in_animation_open) instanceof ValueAnimator) {
            ValueAnimator openAnimator = (ValueAnimator) view.getTag(R.id.sign_in_animation_open);
            if (openAnimator.isStarted()) {
                openAnimator.cancel();
            }
        }
        // The close animator is built once, from the height the row has at that moment, and cached
        // in the view tag. Later collapses replay the same start and end heights.
        if (animate) {
            (view.getTag(R.id.sign_in_animation_close) != null
                    && view.getTag(R.id.sign_in_animation_close) instanceof ValueAnimator
                    ? (ValueAnimator) view.getTag(R.id.sign_in_animation_close)
                    : createHeightAnimator(view, view.getHeight(), 0)).start();
        } else {
            setViewHeight(view, 0);
        }
    }

    /**
     * Grows a row to expandedRowHeight, first cancelling any running close animator. If the row
     * already has that height, no work is done. Without animation the height is set in one step.
     */
    private void expandRow(View view, boolean animate) {
        if (view == null) {
            return;
        }
        int height = view.getHeight();
        if (view.getTag(R.id.sign_in_animation_close) != null
                && view.getTag(R.id.sign_in_animation_close) instanceof ValueAnimator) {
            ValueAnimator closeAnimator = (ValueAnimator) view.getTag(R.id.sign_in_animation_close);
            if (closeAnimator.isStarted()) {
                closeAnimator.cancel();
            }
        }
        int targetHeight = expandedRowHeight;
        if (height != targetHeight) {
            // A cached open animator replays the heights it was created with. For example, if the
            // first expansion started from a collapsed row, every later one runs from 0 to
            // expandedRowHeight.
            if (animate) {
                (view.getTag(R.id.sign_in_animation_open) != null
                        && view.getTag(R.id.sign_in_animation_open) instanceof ValueAnimator
                        ? (ValueAnimator) view.getTag(R.id.sign_in_animation_open)
                        : createHeightAnimator(view, height, expandedRowHeight)).start();
            } else {
                setViewHeight(view, targetHeight);
            }
        }
    }

    /**
     * Binds every view field, so it must run before anything else touches them. Only vipBanner and
     * the luxury layout get their click listener here; initViews wires the rest.
     */
    private void findViews(View view) {
        signInDaysText = view.findViewById(R.id.sign_in_days);
        signInButton = view.findViewById(R.id.sign_in_btn);
        signedDaysText = view.findViewById(R.id.sign_in_all_days);
        lotteryCountText = view.findViewById(R.id.sign_in_lottery_count);
        monthText = view.findViewById(R.id.sign_in_time);
        signInTimesLayout1 = view.findViewById(R.id.sign_in_times_layout1);
        signInTimes1 = view.findViewById(R.id.sign_in_times_1);
        signInTimes2 = view.findViewById(R.id.sign_in_times_2);
        signInTimes3 = view.findViewById(R.id.sign_in_times_3);
        signInTimes4 = view.findViewById(R.id.sign_in_times_4);
        signInTimes5 = view.findViewById(R.id.sign_in_times_5);
        signInTimes6 = view.findViewById(R.id.sign_in_times_6);
        signInTimes7 = view.findViewById(R.id.sign_in_times_7);
        signInTimesLayout2 = view.findViewById(R.id.sign_in_times_layout2);
        signInTimes8 = view.findViewById(R.id.sign_in_times_8);
        signInTimes9 = view.findViewById(R.id.sign_in_times_9);
        signInTimes10 = view.findViewById(R.id.sign_in_times_10);
        signInTimes11 = view.findViewById(R.id.sign_in_times_11);
        signInTimes12 = view.findViewById(R.id.sign_in_times_12);
        signInTimes13 = view.findViewById(R.id.sign_in_times_13);
        signInTimes14 = view.findViewById(R.id.sign_in_times_14);
        signInTimesLayout3 = view.findViewById(R.id.sign_in_times_layout3);
        signInTimes15 = view.findViewById(R.id.sign_in_times_15);
        signInTimes16 = view.findViewById(R.id.sign_in_times_16);
        signInTimes17 = view.findViewById(R.id.sign_in_times_17);
        signInTimes18 = view.findViewById(R.id.sign_in_times_18);
        signInTimes19 = view.findViewById(R.id.sign_in_times_19);
        signInTimes20 = view.findViewById(R.id.sign_in_times_20);
        signInTimes21 = view.findViewById(R.id.sign_in_times_21);
        signInTimesLayout4 = view.findViewById(R.id.sign_in_times_layout4);
        signInTimes22 = view.findViewById(R.id.sign_in_times_22);
        signInTimes23 = view.findViewById(R.id.sign_in_times_23);
        signInTimes24 = view.findViewById(R.id.sign_in_times_24);
        signInTimes25 = view.findViewById(R.id.sign_in_times_25);
        signInTimes26 = view.findViewById(R.id.sign_in_times_26);
        signInTimes27 = view.findViewById(R.id.sign_in_times_27);
        signInTimes28 = view.findViewById(R.id.sign_in_times_28);
        signInTimesLayout5 = view.findViewById(R.id.sign_in_times_layout5);
        signInTimes29 = view.findViewById(R.id.sign_in_times_29);
        signInTimes30 = view.findViewById(R.id.sign_in_times_30);
        signInTimes31 = view.findViewById(R.id.sign_in_times_31);
        monthWinningListButton = view.findViewById(R.id.sign_in_month_winning_list);
        expandButton = view.findViewById(R.id.sign_in_expand);
        vipBanner = view.findViewById(R.id.ll_vip_banner);
        vipBanner.setOnClickListener(this);
        vipSignTipsText = vipBanner.findViewById(R.id.tv_vip_sign_tips);
        vipArrowImage = vipBanner.findViewById(R.id.iv_vip_arrow);
        contactedSignInLayout = view.findViewById(R.id.ll_contacted_sign_in);
        luxurySignInLayout = view.findViewById(R.id.rl_luxury_sign_in);
        luxurySignInBg = view.findViewById(R.id.tv_luxury_sign_in_bg);
        luxurySignInName = view.findViewById(R.id.tv_luxury_sign_in_name);
        luxurySignInClock = view.findViewById(R.id.iv_luxury_sign_in_clock);
        luxurySignInLayout.setOnClickListener(this);
    }

    /**
     * Starts a short charge for an activity amount. It stops with a toast when privacy mode is on
     * and not yet agreed. It stops silently for a zero or negative amount or when no default pay
     * way exists. It stops with a toast and a -3 stat when offline. Otherwise it asks
     * AccountManager for an order, passing sign_charge, the string handleChargeOrder and
     * handleChargeCheck compare response tags with.
     */
    private void charge(double amount, String positionCode) {
        if (ReaderConfigUtil.isPrivacyModeEnabled() && !ReaderConfig.isPrivacyAgreed()) {
            ToastUtil.show(R.string.privacy_toast_tips);
            return;
        }
        // The position code is stored before the amount check, so it is updated even when the
        // charge then stops.
        chargePositionCode = positionCode;
        if (amount <= 0.0) {
            return;
        }
        String payWay = getPayWay();
        if (TextUtils.isEmpty(payWay)) {
            return;
        }
        // Resetting the order fields here keeps data from an earlier attempt out of the new
        // order's stats and out of its discount dialog.
        orderId = -1L;
        fastPay = 0;
        chargeData = null;
        // Network mode 0 together with no connectivity stops the charge; any other mode skips this
        // check.
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701016", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("-3", null));
            return;
        }
        showLoading(null);
        // Without an activity the pay-params argument is empty. Otherwise the activity's
        // pay_params become the query of an app deep link.
        chargeActivityData = activityData;
        AccountManager.getInstance()
                .chargeShort(payWay, amount, true, 0, 6,
                chargeActivityData == null ? ""
                : "wkwfreader://com.zennora.reader.tianman?" + chargeActivityData.getPay_params(), "",
                "sign_charge", 0, 0, 1, "", 10);
    }

    /**
     * Signs today in; the answer arrives in handleSignInIndexl. An automatic attempt by a
     * logged-out user does nothing. A manual one records the stat context, opens login and re-arms
     * autoSignIn, so the detail loaded after login signs today in.
     */
    private void signIn(boolean auto, String positionCode, String itemCode) {
        if (!UserManager.isLoggedIn()) {
            if (!auto) {
                StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(), positionCode, itemCode);
                UserManager.gotoLogin(getActivity());
                autoSignIn = true;
            }
            return;
        }
        showLoading("");
        signInType = 1;
        // The null date sets this apart from the dated calls for supplements in supplementSignIn
        // and onActivityResult.
        AccountManager.getInstance().signIn(null);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so handlers call it without
     * checking first.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps only the week row holding today's date open and hides the winning-list button. Today
     * comes from the server time in the detail, not the device clock.
     */
    private void collapseCalendar(SignInDetailRespBean bean, boolean animate) {
        expandButton.setText(R.string.sign_in_expand_more);
        // servertime is formatted as epoch milliseconds in the device's default time zone; the dd
        // pattern gives 1 to 31.
        int day = Integer.parseInt(new SimpleDateFormat("dd").format(Long.valueOf(bean.getData().getServertime())));
        monthWinningListButton.setVisibility(View.INVISIBLE);
        // only the row holding today stays open
        int row = day / 7;
        // Rows hold days 1-7, 8-14 and so on, so a multiple of 7 belongs to the row before. For
        // example, day 7 gives 7/7 = 1, lowered to row 0; day 8 gives row 1; days 29 to 31 give
        // row 4 and fall to the default case.
        if (day % 7 == 0) {
            row--;
        }
        switch (row) {
            case 0:
                expandRow(signInTimesLayout1, animate);
                collapseRow(signInTimesLayout2, animate);
                collapseRow(signInTimesLayout3, animate);
                collapseRow(signInTimesLayout4, animate);
                collapseRow(signInTimesLayout5, animate);
                break;
            case 1:
                collapseRow(signInTimesLayout1, animate);
                expandRow(signInTimesLayout2, animate);
                collapseRow(signInTimesLayout3, animate);
                collapseRow(signInTimesLayout4, animate);
                collapseRow(signInTimesLayout5, animate);
                break;
            case 2:
                collapseRow(signInTimesLayout1, animate);
                collapseRow(signInTimesLayout2, animate);
                expandRow(signInTimesLayout3, animate);
                collapseRow(signInTimesLayout4, animate);
                collapseRow(signInTimesLayout5, animate);
                break;
            case 3:
                collapseRow(signInTimesLayout1, animate);
                collapseRow(signInTimesLayout2, animate);
                collapseRow(signInTimesLayout3, animate);
                expandRow(signInTimesLayout4, animate);
                collapseRow(signInTimesLayout5, animate);
                break;
            default:
                collapseRow(signInTimesLayout1, animate);
                collapseRow(signInTimesLayout2, animate);
                collapseRow(signInTimesLayout3, animate);
                collapseRow(signInTimesLayout4, animate);
                expandRow(signInTimesLayout5, animate);
                break;
        }
    }

    /**
     * Builds an int animator that writes each frame's value as the view's height. It stores the
     * animator in the view's close tag when shrinking and in the open tag otherwise, which is
     * where collapseRow and expandRow look for one to reuse.
     */
    private ValueAnimator createHeightAnimator(final View view, int fromHeight, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                setViewHeight(view, height);
            }
        });
        view.setTag(fromHeight > toHeight ? R.id.sign_in_animation_close : R.id.sign_in_animation_open, animator);
        return animator;
    }

    /**
     * Completes a confirmed charge. It closes any pay-check dialog and reports success only for
     * orders that are not discount orders. It shows balance plus coupon as the amount gained, so
     * pay_balance 30 and pay_coupon 5 show 35. Finally it reloads the detail, which redraws draws
     * and day cells.
     */
    private void onChargeSuccess(ChargeCheckRespBean bean) {
        if (payCheckDialog != null && payCheckDialog.isShowing()) {
            payCheckDialog.dismiss();
        }
        if (bean.getData().isNotDiscountOrder()) {
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat(String.valueOf(bean.getCode()), bean.getMessage()));
        }
        showPaySuccessDialog(bean.getData().getPay_balance() + bean.getData().getPay_coupon());
        AccountManager.getInstance().getSignInDetail();
    }

    /**
     * Offers a discounted retry after a payment was cancelled, failed or left unconfirmed. It
     * needs the last order to carry discount_pay and the fragment to be attached and visible.
     * Returns whether a dialog was shown; a payment confirmed through it also ends in
     * onChargeSuccess.
     */
    private boolean showDiscountDialog() {
        if (chargeData != null && chargeData.discount_pay != null && getActivity() != null && isVisible()) {
            // Links the discount offer to the order that just did not go through.
            chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
            PayDiscountDialog dialog = new PayDiscountDialog(getActivity());
            dialog.setDiscountData(chargeData.discount_pay);
            String pageCode = getPageCode();
            dialog.setSourceInfo(pageCode, activityData == null ? "" : activityData.getItem_code(), getExtSourceId());
            dialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean checkBean) {
                    onChargeSuccess(checkBean);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Opens all five rows. The winning-list button appears only when the detail has a non-empty
     * draw_url.
     */
    private void expandCalendar(boolean animate) {
        expandButton.setText(R.string.sign_in_collapse);
        if (signInDetail != null && signInDetail.getData() != null
                && !signInDetail.getData().getDraw_url().isEmpty()) {
            monthWinningListButton.setVisibility(View.VISIBLE);
        }
        expandRow(signInTimesLayout1, animate);
        expandRow(signInTimesLayout2, animate);
        expandRow(signInTimesLayout3, animate);
        expandRow(signInTimesLayout4, animate);
        expandRow(signInTimesLayout5, animate);
    }

    /**
     * Builds the JSON sent with every charge stat from the current order fields. status and
     * message are added only when non-empty. amount is the snapshot activity's amount, or an empty
     * string when there is none. A JSON error is printed and the partly filled object is still
     * returned.
     */
    private JSONObject buildChargeStat(String status, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("ac_id", chargeActivityData == null ? "" : chargeActivityData.getAc_id());
            object.put("orderid", orderId);
            object.put("amount", chargeActivityData != null ? Double.valueOf(chargeActivityData.getAmount()) : "");
            object.put("payway", getPayWay());
            // The fixed 6 and 10 repeat values that charge passes to chargeShort.
            object.put("sourceid", 6);
            object.put("charge_source_id", 10);
            if (!TextUtils.isEmpty(status)) {
                object.put("status", status);
            }
            if (!TextUtils.isEmpty(message)) {
                object.put("message", message);
            }
            if (chargeActivityData != null && !TextUtils.isEmpty(chargeActivityData.getItem_code())) {
                object.put("source", chargeActivityData.getItem_code());
            }
            object.put("is_quickpay", fastPay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Shows the shared loading dialog. Null or empty text gives the plain loading view, any other
     * text the message view. An exception while creating or showing it is printed and swallowed.
     */
    private void showLoading(String text) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            if (TextUtils.isEmpty(text)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoadingWithMessage(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes loading, then treats state 2 as paid. Any other state opens the pay-check dialog so
     * the user can query again or give up, and reports c_10001 with the state, for example
     * state_1.
     */
    private void handleChargeCheckResult(ChargeCheckRespBean bean) {
        dismissLoading();
        if (bean != null && bean.getData() != null && bean.getData().getState() == 2) {
            onChargeSuccess(bean);
        } else {
            showPayCheckDialog();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(),
                    buildChargeStat("c_10001",
                    "state_" + (bean.getData() == null ? "" : String.valueOf(bean.getData().getState()))));
        }
    }

    /**
     * Undoes the layout changes updateRedPacket made: the expand button goes back to wrap-content
     * height, centred, with 8dp bottom padding. It returns early when the red packet is already
     * hidden, so repeated calls do not re-layout.
     */
    private void hideRedPacket() {
        if (redPacketLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        redPacketLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) expandButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        expandButton.setLayoutParams(layoutParams);
        expandButton.setPaddingRelative(DensityUtil.dp2px(6.5F), 0, DensityUtil.dp2px(6.0F), DensityUtil.dp2px(8.0F));
    }

    /**
     * Shows the luxury entry in place of the contacted layout whenever the detail carries a
     * non-empty link_url. Empty name or description fall back to resource strings. While shown,
     * the clock icon wobbles without end. Without a link the contacted layout returns and the
     * wobble is cancelled. signInDetail is read directly, so call only after a detail has loaded.
     */
    private void updateLuxurySignIn() {
        if (signInDetail.getData() != null && signInDetail.getData().getLuxury_sign_in_data() != null
                && !TextUtils.isEmpty(signInDetail.getData().getLuxury_sign_in_data().getLink_url())) {
            contactedSignInLayout.setVisibility(View.GONE);
            luxurySignInLayout.setVisibility(View.VISIBLE);
            String name = signInDetail.getData().getLuxury_sign_in_data().getName();
            String description = signInDetail.getData().getLuxury_sign_in_data().getDescription();
            luxurySignInName.setText(TextUtils.isEmpty(name)
                    ? WKRApplication.getInstance().getResources().getString(R.string.luxury_sign_in)
                    : name);
            luxurySignInBg.setText(TextUtils.isEmpty(description)
                    ? WKRApplication.getInstance().getResources().getString(R.string.luxury_sign_in_tip)
                    : description);
            if (luxuryAnimator == null) {
                // Keyframes -1, 0, 1, 0, -1 over 200ms, times 10 in the listener, swing the clock
                // from -10 to +10 degrees and back in every cycle.
                luxuryAnimator = ValueAnimator.ofFloat(-1.0F, 0.0F, 1.0F, 0.0F, -1.0F);
                luxuryAnimator.setRepeatCount(ValueAnimator.INFINITE);
                luxuryAnimator.setDuration(200L);
                luxuryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        luxurySignInClock.setRotation((Float) animation.getAnimatedValue() * 10.0F);
                    }
                });
            }
            // The isRunning check stops redraws from restarting the wobble, so the exposure stat
            // is sent only when the animation actually starts.
            if (!luxuryAnimator.isRunning()) {
                luxuryAnimator.start();
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(), "wkr6301", "wkr630103", -1, query(),
                        System.currentTimeMillis(), -1, null);
            }
        } else {
            contactedSignInLayout.setVisibility(View.VISIBLE);
            luxurySignInLayout.setVisibility(View.GONE);
            if (luxuryAnimator != null) {
                luxuryAnimator.cancel();
            }
        }
    }

    /**
     * Wires click listeners, fills dayViews and measures the open row height. It must run before
     * any detail is drawn, since handleSignInDetail indexes dayViews and expandRow uses
     * expandedRowHeight.
     */
    private void initViews(View view) {
        findViews(view);
        signInButton.setOnClickListener(this);
        monthWinningListButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        rippleBackground = view.findViewById(R.id.ripple_bg);
        redPacketLayout = view.findViewById(R.id.red_packet_layout);
        redPacketLayout.setOnClickListener(this);
        redPacketText = view.findViewById(R.id.tv_sign_red_packet);
        // The list is refilled each time the view is created. Index i holds the cell for day i +
        // 1, which onDayClick and handleSignInDetail rely on.
        dayViews.clear();
        if (dayViews.size() == 0) {
            dayViews.add(signInTimes1);
            dayViews.add(signInTimes2);
            dayViews.add(signInTimes3);
            dayViews.add(signInTimes4);
            dayViews.add(signInTimes5);
            dayViews.add(signInTimes6);
            dayViews.add(signInTimes7);
            dayViews.add(signInTimes8);
            dayViews.add(signInTimes9);
            dayViews.add(signInTimes10);
            dayViews.add(signInTimes11);
            dayViews.add(signInTimes12);
            dayViews.add(signInTimes13);
            dayViews.add(signInTimes14);
            dayViews.add(signInTimes15);
            dayViews.add(signInTimes16);
            dayViews.add(signInTimes17);
            dayViews.add(signInTimes18);
            dayViews.add(signInTimes19);
            dayViews.add(signInTimes20);
            dayViews.add(signInTimes21);
            dayViews.add(signInTimes22);
            dayViews.add(signInTimes23);
            dayViews.add(signInTimes24);
            dayViews.add(signInTimes25);
            dayViews.add(signInTimes26);
            dayViews.add(signInTimes27);
            dayViews.add(signInTimes28);
            dayViews.add(signInTimes29);
            dayViews.add(signInTimes30);
            dayViews.add(signInTimes31);
        }
        // Every day cell routes to onClick, whose default case hands it to onDayClick.
        for (TextView dayView : dayViews) {
            dayView.setOnClickListener(this);
        }
        // UNSPECIFIED specs measure the first row's own content height before layout. That value
        // becomes the open height for every row.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        signInTimesLayout1.measure(widthMeasureSpec, heightMeasureSpec);
        expandedRowHeight = signInTimesLayout1.getMeasuredHeight();
        if (ReaderConfigUtil.isSignInAdPreloadEnabled()) {
            AdManager.getInstance().preloadAd(getActivity(), 3, null, false);
        }
    }

    /**
     * A link_url wins: it is opened with the item code added as a source query parameter. Only
     * without a link does a positive amount start a charge. A null bean, or one with neither
     * field, does nothing.
     */
    private void handleActivity(ActivityRespBean.DataBean bean, String positionCode) {
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getLink_url())) {
            String url = Uri.parse(bean.getLink_url()).buildUpon().appendQueryParameter("source", bean.getItem_code())
                    .build().toString();
            IntentUtil.openUrl(getActivity(), url);
        } else if (bean.getAmount() > 0.0) {
            charge(bean.getAmount(), positionCode);
        }
    }

    /**
     * Marks today as signed for the whole app and posts a made-up check-day response with
     * is_signin set to 1. Subscribers to SignInChkdayRespBean learn of the sign-in without a
     * network call.
     */
    private void postSignedEvent() {
        WKRApplication.getInstance().setSignedToday(true);
        BaseRespBean<SignInChkdayRespBean.DataBean> bean = new SignInChkdayRespBean();
        SignInChkdayRespBean.DataBean data = new SignInChkdayRespBean.DataBean();
        data.setIs_signin(1);
        bean.setData(data);
        EventBus.getDefault().post(bean);
    }

    /**
     * Makes the cell visible, stores the status in its tag for onDayClick, and picks the top icon
     * and text color. Statuses 0 and 1 share one icon. Status 4 and any unknown value fall to the
     * default icon with gray_33 text.
     */
    private void setDayStatus(TextView view, int status) {
        view.setVisibility(View.VISIBLE);
        view.setTag(status);
        Drawable drawable;
        switch (status) {
            case 0:
            case 1:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_28had);
                // setCompoundDrawables uses the drawable's bounds as they are, so each case sets
                // them to the minimum size before the icon is attached.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                break;
            case 2:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_28not);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                break;
            case 3:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_28prize);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.yellow_f1));
                break;
            case 5:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.icon28sup);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_99));
                break;
            case 6:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.icon28prizeop);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.yellow_f1));
                break;
            default:
                drawable = WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_28un);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_33));
                break;
        }
        view.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Applies a height through the layout params, creating params from the current size when the
     * view has none yet. setLayoutParams asks for the relayout that each animation frame needs.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
        }
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Shown when the server has not confirmed payment. Confirm runs one order check, whose answer
     * comes back through handleChargeCheck; cancel falls back to the discount offer. Dialog and
     * listener are built once and reused, and nothing is shown once the activity is finishing.
     */
    private void showPayCheckDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (payCheckDialog == null && getActivity() != null) {
                payCheckDialog = new PayCheckDialog(getActivity());
                payCheckDialog.setListener(new PayCheckDialog.PayCheckListener() {
                    @Override
                    public void onConfirm() {
                        showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
                        AccountManager.getInstance().checkOrderOnce(getPayWay(), orderId, 0, "sign_charge");
                    }

                    @Override
                    public void onCancel() {
                        showDiscountDialog();
                    }
                });
            }
            if (payCheckDialog != null) {
                payCheckDialog.show();
            }
        }
    }

    /**
     * Shows the streak-end reward dialog with the coupon value and the detail's
     * continue_signin_days; back and outside taps cannot close it. It is skipped while one is
     * already showing and before any detail has loaded.
     */
    private void showBigPrizeDialog(int coupon) {
        if (bigPrizeDialog != null && bigPrizeDialog.isShowing()) {
            return;
        }
        if (signInDetail != null && signInDetail.getData() != null) {
            SignInLotteryDialog dialog = new SignInLotteryDialog(context);
            dialog.setRewardCount(signInDetail.getData().getContinue_signin_days());
            dialog.setCardValue(coupon);
            bigPrizeDialog = dialog;
            dialog.setCancelable(false);
            bigPrizeDialog.setCanceledOnTouchOutside(false);
            bigPrizeDialog.show();
        }
    }

    /**
     * Adds the lottery fragment as a child fragment, or shows it again when it is already added.
     * The isAdded check and the tag lookup keep a second copy from being added.
     */
    private synchronized void showLotteryDialog(boolean autoDraw) {
        if (lotteryDialogFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("extSourceId", getExtSourceId());
            lotteryDialogFragment = new SignInLotteryFragment();
            lotteryDialogFragment.setArguments(bundle);
            lotteryDialogFragment.setCallback(new SignInLotteryFragment.LotteryCallback() {
                @Override
                public void onRedPacketClick(ActivityRespBean.DataBean bean) {
                    // A red-packet tap inside the lottery makes that activity current and updates
                    // the banner without a new exposure stat. It then opens the link or starts a
                    // charge with no position code.
                    activityData = bean;
                    updateRedPacket(bean, false);
                    handleActivity(bean, null);
                }

                @Override
                public void onDismissed(ActivityRespBean.DataBean bean) {
                    // When activities are enabled and the lottery hands back one, it becomes the
                    // current red packet; otherwise the red packet is hidden.
                    if (ReaderConfig.isSignInActivityEnabled() && bean != null) {
                        activityData = bean;
                        showRedPacket(bean);
                    } else {
                        hideRedPacket();
                    }
                }
            });
        }
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!lotteryDialogFragment.isAdded()
                    && getChildFragmentManager().findFragmentByTag("sign_in_lottery_dialog_fragment") == null) {
                transaction.add(lotteryDialogFragment, "sign_in_lottery_dialog_fragment");
            } else {
                transaction.show(lotteryDialogFragment);
            }
            try {
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(), "wkr6304", "", -1, query(),
                        System.currentTimeMillis(), -1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the host saved its state. executePendingTransactions then runs the transaction at
            // once, so setAutoDraw reaches a fragment that is already added.
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            lotteryDialogFragment.setAutoDraw(autoDraw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRedPacket(ActivityRespBean.DataBean bean) {
        updateRedPacket(bean, true);
    }

    /**
     * Draws the activity title into the red-packet banner, with the text between the red tags in
     * red at 15sp. It moves the expand button to the end with a fixed 57dp height and no bottom
     * padding. An empty title leaves banner and layout untouched.
     */
    private void updateRedPacket(ActivityRespBean.DataBean bean, boolean report) {
        String title = bean.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // text between <red> and </red> is highlighted
        int start = title.indexOf("<red>");
        int end = title.indexOf("</red>");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Example: for "Get <red>5</red> coins", start is 4 and end is 10. The builder holds "Get
        // 5 coins", and end minus the 5-char opening tag is 5, so the spans cover [4,5), the 5. A
        // tag at index 0, a missing tag or tags out of order leave the title shown as is.
        if (start > 0 && end > 0 && end > start) {
            builder.append(title.substring(0, start));
            builder.append(title.substring(start + 5, end));
            builder.append(title.substring(end + 6));
            end -= 5;
            builder.setSpan(new ForegroundColorSpan(WKRApplication.getInstance().getResources().getColor(R.color.red_del)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.append(title);
        }
        redPacketText.setText(builder);
        redPacketLayout.setVisibility(View.VISIBLE);
        String itemCode = bean.getItem_code();
        // Only calls asking to report, and only with an item code not reported last time, send the
        // exposure stat.
        if (report && itemCode != null && !itemCode.equals(reportedItemCode)) {
            reportedItemCode = itemCode;
            StatReporter.getInstance()
                    .reportShow(getExtSourceId(), getPageCode(), "wkr6304", itemCode, -1, query(),
                    System.currentTimeMillis(), -1, null);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) expandButton.getLayoutParams();
        layoutParams.height = DensityUtil.dp2px(57.0F);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        expandButton.setLayoutParams(layoutParams);
        expandButton.setPaddingRelative(DensityUtil.dp2px(6.5F), 0, DensityUtil.dp2px(6.0F), DensityUtil.dp2px(0.0F));
    }

    /**
     * Shows the coupon amount in a reused PaySuccessDialog; skipped when detached or when the
     * activity is finishing.
     */
    public void showPaySuccessDialog(int coupon) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (paySuccessDialog == null && getActivity() != null) {
                paySuccessDialog = new PaySuccessDialog(getActivity());
            }
            if (paySuccessDialog != null) {
                paySuccessDialog.showDialog(coupon,
                        WKRApplication.getInstance().getResources().getString(R.string.charge_coupon_get), null);
            }
        }
    }

    /**
     * Code of the default pay way, or an empty string when there is none, which makes charge stop.
     */
    public String getPayWay() {
        PayWaysBean bean = PayWayUtil.getDefaultPayWay(getActivity(), null);
        return bean == null ? "" : bean.getCode();
    }

    /**
     * Ignores results for orders this fragment did not start by matching the app-wide
     * chargeOrderId. Success polls the server for confirmation, which arrives in
     * handleChargeCheck. Cancel and failure both cancel the order, report and offer the discount
     * dialog; only cancel also shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().chargeOrderId != orderId) {
            return;
        }
        if (PayResultCode.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr27010111", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("0", event.getStatCode()));
        } else if (PayResultCode.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_80002", event.getStatCode()));
            showDiscountDialog();
        } else if (PayResultCode.ALI_PAY_FAILURE == event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_80001", event.getStatCode()));
            showDiscountDialog();
        }
    }

    /**
     * Handles order-check answers tagged sign_charge. Code 0 goes to handleChargeCheckResult. -3
     * shows the network toast, 1 shows nothing, and any other code shows the escaped failure text.
     * Every non-zero code closes loading and reports the error code, with a default message when
     * the server sent none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean bean) {
        if (!"sign_charge".equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() == 0) {
            handleChargeCheckResult(bean);
        } else {
            if (bean.getCode() == -3) {
                ToastUtil.show(getActivity(), R.string.network_exception_tips);
            } else if (bean.getCode() != 1) {
                ToastUtil.show("\u5145\u503c\u5931\u8d25");
            }
            String message = bean.getMessage();
            String statMessage = TextUtils.isEmpty(message) ? "check charge from server failed" : message;
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(),
                    buildChargeStat(String.valueOf(ErrorCodeUtil.getErrorCode(bean)), statMessage));
        }
    }

    /**
     * Receives the created order for a sign_charge request. On success it records order id,
     * fast_pay and data, then reports. Publishing chargeOrderId is what lets the pay event
     * handlers accept the later result. Failures toast by code (-3 network, 101023 the message or
     * an escaped fallback, 1 silent, others the message or an escaped fallback), close loading and
     * report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean bean) {
        if (!"sign_charge".equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() == 0 && bean.hasData()) {
            orderId = bean.getData().getOrder_id();
            fastPay = bean.getData().fast_pay;
            chargeData = bean.getData();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701016", -1, query(),
                    System.currentTimeMillis(), buildChargeStat(String.valueOf(bean.getCode()), bean.getMessage()));
            // With fast pay there is no ChargeHelper step; the order id is published and polled
            // straight away.
            if (fastPay == 1) {
                WKRApplication.getInstance().chargeOrderId = orderId;
                showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
                AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
                return;
            }
            if (chargeHelper == null) {
                chargeHelper = new ChargeHelper();
            }
            // startPay returns at once with a result; loading is closed whether it succeeded or
            // not.
            PayWayUtil.PayResult result = chargeHelper.startPay(getActivity(), bean.getData());
            dismissLoading();
            if (result.isSuccess()) {
                WKRApplication.getInstance().chargeOrderId = orderId;
                // When the result asks for it, the outcome is checked in onResume after the user
                // comes back.
                checkOnResume = result.checkOnResume;
            } else {
                StatReporter.getInstance()
                        .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                        System.currentTimeMillis(), buildChargeStat(String.valueOf(result.code), result.message));
            }
        } else {
            String message = bean.getMessage();
            if (bean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (bean.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message)
                        ? "\u8bf7\u6c42\u652f\u4ed8\u5f02\u5e38\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f"
                        : message);
            } else if (bean.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" : message);
            }
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701016", -1, query(),
                    System.currentTimeMillis(),
                    buildChargeStat(String.valueOf(ErrorCodeUtil.getErrorCode(bean)), bean.getMessage()));
        }
    }

    /**
     * This status feeds the VIP banner and supplement routes in handleSignInDetail, so the detail
     * is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        AccountManager.getInstance().getSignInDetail();
    }

    /**
     * Priority 2 delivers this before lower-priority LoginEvent subscribers. Status 0 shows
     * loading. Status 1 with code 0 reloads the detail, which replays pendingSupplementDate or the
     * automatic sign-in. A failed login drops both and closes loading.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 0) {
            showLoading(null);
        } else if (event.getStatus() == 1) {
            if (event.getCode() == 0) {
                if (ReaderConfigUtil.isSignInAdPreloadEnabled()) {
                    AdManager.getInstance().preloadAd(getActivity(), 3, null, false);
                }
                AccountManager.getInstance().getSignInDetail();
            } else {
                pendingSupplementDate = null;
                autoSignIn = false;
                dismissLoading();
            }
        }
    }

    /**
     * Main renderer for a detail response. On code 0 it caches the bean and replays a parked
     * supplement. It sets the button to its unsigned, signed or lottery state and fills cells,
     * rows, VIP banner, red packet and luxury entry. Any other code cancels auto sign-in and
     * toasts for -3 and -1. Each path posts its state, closes loading and clears
     * showLotteryOnRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInDetail(SignInDetailRespBean bean) {
        if (bean.getCode() == 0) {
            signInDetail = bean;
            // Loads tagged refresh come from onResume, so a parked date waits for a load started
            // some other way, such as after login. Only a date still at status 5 is replayed, and
            // the date is cleared either way.
            if (!TextUtils.isEmpty(pendingSupplementDate) && !"refresh".equals(bean.getTag())) {
                if (bean.getData() != null) {
                    for (SignInDetailRespBean.SignInDetailList item : bean.getData().getSignin_list()) {
                        if (item != null && pendingSupplementDate.equals(item.getDate())
                                && item.getSignin_status() == 5) {
                            supplementSignIn(item.getDate());
                        }
                    }
                }
                pendingSupplementDate = null;
            }
            // signedDaysText shows the number of entries in signin_list.
            signInDaysText.setText(String.valueOf(bean.getData().getContinue_signin_days()));
            signedDaysText.setText(String.valueOf(bean.getData().getSignin_list().size()));
            // is_signin 0: the button becomes a plain sign-in button, and on the first such load
            // an automatic sign-in is tried.
            if (bean.getData().getIs_signin() == 0) {
                if (reportUnsignedShow) {
                    reportUnsignedShow = false;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", 0);
                        StatReporter.getInstance()
                                .reportShow(getExtSourceId(), getPageCode(), "wkr6301", "wkr630101", -1, query(),
                                System.currentTimeMillis(), -1, object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (autoSignIn) {
                    autoSignIn = false;
                    signIn(true, null, null);
                }
                if (rippleBackground != null) {
                    rippleBackground.stopRippleAnimation();
                }
                signInButton.setEnabled(true);
                signInButton.setSelected(false);
                signInButton.setText(R.string.sign_in);
                lotteryCountText.setVisibility(View.INVISIBLE);
            } else {
                // Signed: the app-wide flag is posted and the button depends on draws left. No
                // draws disables it; any remaining selects it for lottery mode, which onClick
                // reads.
                postSignedEvent();
                autoSignIn = false;
                if (bean.getData().getDraw_num() == 0) {
                    if (rippleBackground != null) {
                        rippleBackground.stopRippleAnimation();
                    }
                    signInButton.setEnabled(false);
                    signInButton.setText(R.string.sign_in_signed);
                    lotteryCountText.setVisibility(View.INVISIBLE);
                } else {
                    if (reportLotteryShow) {
                        reportLotteryShow = false;
                        try {
                            JSONObject object = new JSONObject();
                            object.put("type", 1);
                            StatReporter.getInstance()
                                    .reportShow(getExtSourceId(), getPageCode(), "wkr6301", "wkr630101", -1, query(),
                                    System.currentTimeMillis(), -1, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    signInButton.setEnabled(true);
                    signInButton.setSelected(true);
                    signInButton.setText(R.string.sigh_in_lottery);
                    if (rippleBackground != null) {
                        rippleBackground.startRippleAnimation();
                    }
                    lotteryCountText.setVisibility(View.VISIBLE);
                    // Example: draw_num 2 fills the escaped format with 2.
                    lotteryCountText.setText(String.format("\u5269\u4f59%d\u6b21",
                            bean.getData().getDraw_num()));
                }
            }
            // The streak-end dialog takes precedence over the lottery that showLotteryOnRefresh
            // asks for.
            if (bean.getData().getShow_big_prize() == 1) {
                showBigPrizeDialog(bean.getData().getEnd().getCoupon());
            } else if (showLotteryOnRefresh && bean.getData().getDraw_num() != 0) {
                showLotteryDialog(false);
            }
            // The month title and the winning-list label both come from servertime; month 03 is
            // parsed to 3 for the label.
            String month = new SimpleDateFormat("yyyy\u5e74MM\u6708").format(Long.valueOf(bean.getData().getServertime()));
            monthText.setText(month);
            String monthNumber = new SimpleDateFormat("MM").format(Long.valueOf(bean.getData().getServertime()));
            monthWinningListButton.setText(String.format("%d\u6708\u4e2d\u5956\u540d\u5355",
                    Integer.parseInt(monthNumber)));
            // The expand button's selected state records whether the user opened the calendar, so
            // a reload keeps that choice without animation.
            if (expandButton.isSelected()) {
                expandCalendar(false);
            } else {
                collapseCalendar(bean, false);
            }
            // All cells are hidden first so days past this month's list stay hidden; for example,
            // a 30-entry list leaves cell 31 invisible.
            for (TextView dayView : dayViews) {
                dayView.setVisibility(View.INVISIBLE);
            }
            for (int index = 0; index < bean.getData().getSignin_list().size(); index++) {
                setDayStatus(dayViews.get(index), bean.getData().getSignin_list().get(index).getSignin_status());
            }
            // The supplement exposure lists every status-5 date joined by commas, with the
            // trailing comma removed, or 0 when there are none.
            if (reportSupplementShow) {
                reportSupplementShow = false;
                try {
                    JSONObject object = new JSONObject();
                    StringBuilder builder = new StringBuilder();
                    for (SignInDetailRespBean.SignInDetailList item : bean.getData().getSignin_list()) {
                        if (item.getSignin_status() == 5) {
                            builder.append(item.getDate());
                            builder.append(",");
                        }
                    }
                    object.put("day",
                            builder.length() > 0 ? builder.substring(0, builder.length() - 1) : Integer.valueOf(0));
                    StatReporter.getInstance()
                            .reportShow(getExtSourceId(), getPageCode(), "wkr6303", "wkr630302", -1, query(),
                            System.currentTimeMillis(), -1, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Today's cell text is set to gray_33, overriding the status color; for day 31 the
            // cell keeps the color setDayStatus chose.
            int today = Integer.parseInt(new SimpleDateFormat("dd")
                    .format(Long.valueOf(bean.getData().getServertime())));
            if (today != dayViews.size()) {
                dayViews.get(today - 1)
                        .setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_33));
            }
            // Visibility before and after is compared so the banner exposure is sent only when it
            // turns visible.
            int oldVisibility = vipBanner.getVisibility();
            // Users who are none of VIP, enjoy-read or SVIP see a purchase prompt while VIP buying
            // is open, worded by whether a VIP has expired, and tapping opens SignInVipActivity.
            // Members instead see their count of free supplements, and the banner is not
            // clickable.
            if (!UserManager.isVip() && !UserManager.isEnjoyReadUser() && !UserManager.isSvip()) {
                if (UserManager.getUserAccount().is_open_vip == 1) {
                    if (UserManager.getUserAccount().isVipExpired()) {
                        vipSignTipsText.setText(R.string.buy_vip_continue_sign_tips);
                    } else {
                        vipSignTipsText.setText(R.string.buy_vip_sign_tips);
                    }
                    vipArrowImage.setVisibility(View.VISIBLE);
                    vipBanner.setVisibility(View.VISIBLE);
                    vipBanner.setOnClickListener(this);
                } else {
                    vipBanner.setVisibility(View.GONE);
                    vipBanner.setOnClickListener(null);
                }
            } else {
                vipArrowImage.setVisibility(View.GONE);
                int supplementSignCount = bean.getData().getSupplement_sign_count();
                if (supplementSignCount > 0) {
                    vipArrowImage.setVisibility(View.GONE);
                    String tips = WKRApplication.getInstance().getResources()
                            .getString(UserManager.isVip() ? R.string.vip_supplement_sign_format
                            : R.string.vip_supplement_sign_format_ex,
                            supplementSignCount);
                    SpannableString spannable = new SpannableString(tips);
                    // Colors the first occurrence of the count's digits; with count 3, the first 3
                    // in the formatted text turns red_main.
                    int indexOf = tips.indexOf(String.valueOf(supplementSignCount));
                    spannable.setSpan(new ForegroundColorSpan(WKRApplication.getInstance().getResources()
                            .getColor(R.color.red_main)), indexOf,
                            String.valueOf(supplementSignCount).length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vipSignTipsText.setText(spannable);
                    vipBanner.setVisibility(View.VISIBLE);
                } else {
                    vipBanner.setVisibility(View.GONE);
                }
                vipBanner.setOnClickListener(null);
            }
            int newVisibility = vipBanner.getVisibility();
            if (oldVisibility != newVisibility && newVisibility == View.VISIBLE) {
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(), "wkr6308", "wkr630801", -1, null,
                        System.currentTimeMillis(), -1, null);
            }
            // The activity from this load replaces any earlier one, and the red packet shows only
            // when ReaderConfig enables sign-in activities.
            if (bean.getData() != null) {
                activityData = bean.getData().getActivity();
            } else {
                activityData = null;
            }
            ActivityRespBean.DataBean activity;
            if (ReaderConfig.isSignInActivityEnabled() && (activity = activityData) != null) {
                showRedPacket(activity);
            } else {
                hideRedPacket();
            }
            updateLuxurySignIn();
            // Tells other subscribers the detail loaded; the failure path posts false.
            EventBus.getDefault().post(new SignInDetailStateViewBean(true));
        } else {
            autoSignIn = false;
            if (bean.getCode() == -3) {
                ToastUtil.show(context, R.string.network_exception_tips);
            } else if (bean.getCode() == -1) {
                ToastUtil.show(context, R.string.load_failed_retry);
            }
            EventBus.getDefault().post(new SignInDetailStateViewBean(false));
        }
        dismissLoading();
        if (showLotteryOnRefresh) {
            showLotteryOnRefresh = false;
        }
    }

    /**
     * Result of a sign-in or supplement request. On success it closes loading and, for type end,
     * refreshes account info and shows the big prize; otherwise it opens the lottery after 300ms.
     * It shows the free-supplement toast for type 3, reports with codes chosen by signInType and
     * marks today signed. Failures toast the network text for -3 and the server message otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIndexl(SignInIndexRespBean bean) {
        dismissLoading();
        if (bean.getCode() == 0) {
            int type;
            if ("end".equals(bean.getData().getType())) {
                AccountManager.getInstance().refreshAccountInfo(null);
                showBigPrizeDialog(bean.getData().getEnd().getCoupon());
                type = 1;
            } else {
                type = 0;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Auto draw only for a normal sign-in; signInType is read when the
                        // runnable runs, 300ms later, not when it is posted.
                        showLotteryDialog(signInType == 1);
                    }
                }, 300L);
            }
            if (signInType == 3) {
                ToastUtil.showCenter(WKRApplication.getInstance().getResources()
                        .getString(UserManager.isVip() ? R.string.vip_supplement_sign_free
                        : R.string.vip_supplement_sign_free_ex), true);
            }
            try {
                String positionCode;
                String eventCode;
                if (signInType == 1) {
                    positionCode = "wkr6301";
                    eventCode = "wkr2701033";
                } else {
                    positionCode = "wkr6303";
                    eventCode = "wkr2701043";
                }
                JSONObject object = new JSONObject();
                object.put("type", type);
                // type is 1 for end and 0 otherwise; source falls back to wkr40301 when no
                // supplement source was set.
                object.put("source", supplementSource == null ? "wkr40301" : supplementSource);
                object.put("continuity", bean.getData().getEnd().getContinue_signin_days());
                StatReporter.getInstance()
                        .reportCustomEvent(getExtSourceId(), getPageCode(), positionCode, eventCode, -1, null,
                        System.currentTimeMillis(), object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            postSignedEvent();
        } else if (bean.getCode() == -3) {
            ToastUtil.show(context, R.string.network_exception_tips);
        } else {
            ToastUtil.show(context, bean.getMessage());
        }
    }

    /**
     * Writes the new lottery count into the cached detail and posts it back on EventBus, so
     * handleSignInDetail redraws the button and count from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInLotteryTimes(LotteryTimesEvent event) {
        if (event != null) {
            if (signInDetail != null && signInDetail.getData() != null) {
                signInDetail.getData().setDraw_num(event.getLottery_times());
                EventBus.getDefault().post(signInDetail);
            }
        }
    }

    /**
     * VIP status changes the banner and the supplement routes, so the detail is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {
        AccountManager.getInstance().getSignInDetail();
    }

    /**
     * Same order match and outcomes as handleAliPaySdkEvent; the stat status and message come from
     * the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().chargeOrderId != orderId) {
            return;
        }
        int tagResp = event.getTagResp();
        if (tagResp == PayResultCode.WX_PAY_SUCCESS) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr27010111", -1, query(),
                    System.currentTimeMillis(), buildChargeStat(event.getStatCode(), event.getStatMsg()));
        } else if (tagResp == PayResultCode.WX_PAY_CANCEL) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat(event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        } else if (tagResp == PayResultCode.WX_PAY_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat(event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        }
    }

    /**
     * Same order match, with outcomes chosen by tag strings. Unlike the other pay handlers, cancel
     * and failure here do not offer the discount dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().chargeOrderId != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr27010111", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_40001", "wifi pay failed"));
        }
    }

    /**
     * Same outcomes as handleWifiEvent with its own stat codes; here cancel and failure do offer
     * the discount dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().chargeOrderId != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr27010111", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_70002", "wifi sdk pay cancel"));
            showDiscountDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), getPageCode(), chargePositionCode, "wkr2701017", -1, query(),
                    System.currentTimeMillis(), buildChargeStat("c_70001", "wifi sdk pay failed"));
            showDiscountDialog();
        }
    }

    /**
     * Reloads the detail after a supplement charge. The lottery opens if draws remain, and the
     * next sign-in result is treated as type 2.
     */
    public void refreshAfterCharge() {
        showLotteryOnRefresh = true;
        signInType = 2;
        AccountManager.getInstance().getSignInDetail();
    }

    /**
     * Handles OK results for request codes 4097 and 4112; other codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful charge reloads the detail and opens the lottery
        // if draws remain.
        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            showLotteryOnRefresh = true;
            AccountManager.getInstance().getSignInDetail();
        } else if (requestCode == 4112 && resultCode == Activity.RESULT_OK) {
            String date = null;
            showLoading(null);
            if (intent != null && intent.hasExtra("wkwfreader.intent.extra.SIGNIN_DATE")) {
                date = intent.getStringExtra("wkwfreader.intent.extra.SIGNIN_DATE");
            }
            int newSupplementCount = intent != null
                    && intent.hasExtra("wkwfreader.intent.extra.NEW_SUPPLEMENT_SIGNIN_COUNT")
                    ? intent.getIntExtra("wkwfreader.intent.extra.NEW_SUPPLEMENT_SIGNIN_COUNT", 0) : 0;
            if (!TextUtils.isEmpty(date) && newSupplementCount > 0) {
                signInType = 3;
                AccountManager.getInstance().signIn(date);
            } else {
                AccountManager.getInstance().getSignInDetail();
            }
        }
    }

    /**
     * Click dispatcher for every view this fragment registered; anything without its own case is a
     * day cell and goes to onDayClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_vip_banner:
                {
                    Intent intent = new Intent(context, SignInVipActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr630801");
                    startActivityForResult(intent, 4112);
                    StatReporter.getInstance()
                            .reportNativeClick(getExtSourceId(), getPageCode(), "wkr6308", "wkr630801", -1, null,
                            System.currentTimeMillis(), -1, null);
                    break;
                }
            case R.id.red_packet_layout:
                {
                    handleActivity(activityData, null);
                    StatReporter reporter = StatReporter.getInstance();
                    String extSourceId = getExtSourceId();
                    String pageCode = getPageCode();
                    reporter.reportNativeClick(extSourceId, pageCode, "wkr6304", activityData == null ? "" : activityData.getItem_code(), -1,
                            query(), System.currentTimeMillis(), -1, null);
                    break;
                }
            case R.id.rl_luxury_sign_in:
                {
                    if (signInDetail != null && signInDetail.getData() != null
                            && signInDetail.getData().getLuxury_sign_in_data() != null) {
                        IntentUtil.openUrl(getActivity(), signInDetail.getData().getLuxury_sign_in_data().getLink_url());
                        StatReporter.getInstance()
                                .reportNativeClick(getExtSourceId(), getPageCode(), "wkr6301", "wkr630103", -1, query(),
                                System.currentTimeMillis(), -1, null);
                    }
                    break;
                }
            case R.id.sign_in_btn:
                // The fast-click guard drops rapid taps before any stat. The click stat is then
                // sent with type 1 for both sign-in and lottery taps.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", 1);
                    StatReporter.getInstance()
                            .reportNativeClick(getExtSourceId(), getPageCode(), "wkr6301", "wkr630101", -1, query(),
                            System.currentTimeMillis(), -1, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Selected means handleSignInDetail found draws left, so the button opens the
                // lottery with auto draw instead of signing in.
                if (view.isSelected()) {
                    showLotteryDialog(true);
                    break;
                }
                signIn(false, "wkr6301", "wkr630101");
                break;
            case R.id.sign_in_expand:
                {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Before the first detail the tap is ignored, since the row left open depends
                    // on servertime.
                    if (signInDetail != null && signInDetail.getData() != null) {
                        if (view.isSelected()) {
                            view.setSelected(false);
                            collapseCalendar(signInDetail, true);
                            break;
                        }
                        StatReporter.getInstance()
                                .reportNativeClick(getExtSourceId(), getPageCode(), "wkr6303", "wkr630301", -1, query(),
                                System.currentTimeMillis(), -1, null);
                        view.setSelected(true);
                        expandCalendar(true);
                        break;
                    }
                    return;
                }
            case R.id.sign_in_month_winning_list:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Opens the detail's draw_url in WebViewActivity; ignored before the first detail.
                if (signInDetail != null) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", signInDetail.getData().getDraw_url());
                    startActivity(intent);
                }
                break;
            default:
                onDayClick(view);
                break;
        }
    }

    /**
     * Inflates the header with the fragment's own context and wires it through initViews; nothing
     * is shown until the first handleSignInDetail.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_in_header, container, false);
        initViews(view);
        return view;
    }

    /**
     * Removes the clock listener and cancels the endless wobble so it stops touching the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (luxuryAnimator != null) {
            luxuryAnimator.removeAllUpdateListeners();
            luxuryAnimator.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every resume reloads the detail tagged refresh. A pending checkOnResume triggers one poll
     * with loading. Otherwise an order in flight is polled again only while the pay-check dialog
     * is still showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkOnResume) {
            checkOnResume = false;
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
        } else if (orderId > 0L) {
            if (payCheckDialog != null && payCheckDialog.isShowing()) {
                AccountManager.getInstance().pollOrderCheck(getPayWay(), orderId, "sign_charge", 0);
            }
        }
        AccountManager.getInstance().getSignInDetail("refresh");
    }

    /**
     * Lets the host hand in a detail it already has. It is posted only while nothing has loaded,
     * so it cannot replace data this fragment already holds.
     */
    public void postSignInDetail(SignInDetailRespBean bean) {
        if (signInDetail == null && bean != null) {
            EventBus.getDefault().post(bean);
        }
    }

    /**
     * Set before a supplement flow starts so the charge intent and the sign-in stat carry it.
     */
    public void setSupplementSource(String supplementSource) {
        this.supplementSource = supplementSource;
    }

    @Override
    protected String getFragmentTag() {
        return null;
    }

    @Override
    protected String getPageCode() {
        return "wkr63";
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }
}
