/*
 * Drives a slide-up bottom panel that sells a whole book. It shows the price, VIP tips, coupons
 * and balance, and either buys straight from the balance or first runs a top-up through one of
 * several payment channels. showBookInfo is the entry point: it stores the book data, sizes the
 * panel, picks a coupon and calls updatePriceView, which picks the buy state when the balance
 * covers the price and the pay state otherwise, then slides the panel there. Results arrive as
 * EventBus events while the view is attached, and each handler drops events whose tag differs from
 * requestTag or whose order differs from the application-wide mStartTimestamp. A confirmed top-up
 * re-runs the price layout and the purchase under the same tag, and the buy or download reply ends
 * the loading state.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.dialog.CouponUseDialog;
import com.zennora.reader.dialog.DiscountTipPopup;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.animation.SimpleAnimatorListener;
import com.zennora.reader.view.helper.EpubSubscribeHelper;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for every clickable child bound in bindViews and for the privacy
 * box, so all taps pass through the single guard at the top of onClick.
 */
public class NewEpubSubscribeView extends LinearLayout implements View.OnClickListener {
    /**
     * Bottom inset subtracted from every target translation. getAddNavigationBarHeight returns 0,
     * so in practice the buy state rests at buyPanelOffset, the pay state at 0 and the hidden
     * panel at panelHeight.
     */
    private int navigationBarHeight = 0;
    /**
     * Set when an order was handed to an H5 page or an external app instead of a payment SDK.
     * onResume clears it and starts polling the order status under the current tag.
     */
    private boolean wechatPending = false;
    /**
     * True while any show, hide or state-switch animation runs; onClick ignores every tap while it
     * is set.
     */
    private boolean animating = false;

    private int bookId;
    private int price;
    private String fromItemCode;
    /**
     * Hidden offset in pixels, rebuilt in showBookInfo: a 231dp base, plus 49dp when the VIP tip
     * row shows, plus 24dp when the privacy box shows. The loading overlay height is also copied
     * from it.
     */
    private float panelHeight = 0.0F;
    private int chapterIndex;
    private String statExtra;
    /**
     * When set, the real price becomes 0, the coupon row is hidden and the button reads download
     * instead of buy.
     */
    private boolean downloadOnly;
    /**
     * Copied from showBookInfo's isBuy. It switches the button text to re-download and stops
     * updatePriceView from rewriting the tip text.
     */
    private boolean wholeBookDownloaded = false;
    /**
     * Distance between the buy state and the pay state: 74dp with the privacy box visible, 50dp
     * without. It keeps the pay rows below the visible area while the panel is in the buy state.
     */
    private float buyPanelOffset = 0.0F;
    /**
     * Upward shift of the price block in the pay state, 3dp.
     */
    private float translationOffset;
    private CouponBean selectedCoupon;
    /**
     * Points removed by selectedCoupon. applyCoupon computes it against the VIP price, and it is
     * reset to 0 whenever the coupon is cleared.
     */
    private int couponDiscount;
    private List<CouponBean> coupons;
    /**
     * Coupon id requested by the caller. autoSelectCoupon clears it once it has matched an
     * applicable coupon.
     */
    private String selectedCouponId;
    private View rootLayout;
    private TextView tipTextView;
    private LinearLayout vipTipsLayout;
    private TextView vipTipsText;
    private ImageView vipArrowIcon;
    private View priceInfoLayout;
    private TextView realPayText;
    private TextView chargeDoubleText;
    private TextView originalPriceText;
    private Button buyButton;
    private View payLayout;
    private View payButton;
    private ImageView payWayIcon;
    private TextView chargeAmountText;
    private View loadingLayout;
    private View couponItemLayout;
    private View couponDividerView;
    private TextView couponValueText;
    private ImageView payTipIcon;
    private PrivacyCheckBox privacyCheckBox;
    private CouponUseDialog couponDialog;
    private DiscountTipPopup tipPopup;
    /**
     * Records that an ACTION_UP just closed the tip popup, so the next showTipPopup call only
     * consumes the flag instead of reopening the popup.
     */
    private boolean tipPopupDismissedByTouch;
    private PayCheckDialog payDialog;
    private PayWaysBean payWay;
    /**
     * Amount sent with the charge request, from MoneyUtils.fenToYuan of the point shortfall. It is
     * 0 whenever the balance covers the price.
     */
    private double payAmount;
    /**
     * Snapshot of the account's charge_get_double value. It is refreshed on each pay click and
     * written into every charge statistics payload.
     */
    private int chargeDoubleRate = UserManager.getUserAccount().charge_get_double;
    private EpubSubscribeHelper subscribeHelper;
    /**
     * panelAnimator slides rootLayout in and out, while panelAnimatorSet switches between the buy
     * and pay states. Each method cancels only its own kind of animator before starting a new one.
     */
    private Animator panelAnimator = null;
    private AnimatorSet panelAnimatorSet = null;
    /**
     * Tag for the current charge or purchase request, built from the current time. The response
     * handlers compare it to the event tag, so replies to earlier requests or to other panels are
     * dropped. onPayClick and buyBook replace it, while startPayQuery reuses the charge tag for
     * the purchase that follows.
     */
    private String requestTag = "";
    private String statTag;
    /**
     * Set when the full charge screen is opened from this panel. Together with balanceBeforeCharge
     * it lets onResume re-lay out prices only when the balance actually changed.
     */
    private boolean awaitingOtherCharge = false;
    private int balanceBeforeCharge = 0;

    /**
     * Id of the order from the last charge response, with 0 meaning none; it is reset on every pay
     * click. The SDK event handlers act only while it equals WKRApplication's mStartTimestamp.
     */
    private long orderId;
    /**
     * fast_pay flag of the last order. With the value 1 no payment channel is launched and the
     * order is polled directly.
     */
    private int fastPay;
    /**
     * Data of the last charge response, kept so tryShowDiscountPay can offer its discount_pay deal
     * after a cancel or failure.
     */
    private ChargeRespBean.DataBean chargeData;
    /**
     * True from the start of a purchase until its buy or download reply arrives. onClick ignores
     * taps while it is set, and isLoading exposes it.
     */
    private boolean loading = false;

    public NewEpubSubscribeView(Context context) {
        super(context);
        init(context);
    }

    public NewEpubSubscribeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewEpubSubscribeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and binds its children. buyPanelOffset gets a 74dp
     * default here, which showBookInfo later replaces according to the privacy box.
     */
    private void init(Context context) {
        buyPanelOffset = DensityUtil.dpToPxFloat(context, 74.0F);
        translationOffset = DensityUtil.dp2px(3.0F);
        DensityUtil.init(WKRApplication.getInstance());
        LinearLayout.inflate(context, R.layout.view_new_epub_subscribe, this);
        bindViews();
    }

    /**
     * Builds the statistics payload for buy and pay shows and clicks. privacy_check is added only
     * for pay events: it is 1 when the privacy box is hidden or checked, and 0 only when the box
     * is shown and unchecked. chapter is left out when chapterIndex is 0 or less.
     */
    private org.json.JSONObject buildPayStat(boolean isPay) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("payamount", price);
            json.put("fromitemcode", fromItemCode);
            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (payWay != null) {
                json.put("paychannel", payWay.getCode());
            }

            if (isPay) {
                int v = 0;
                if (privacyCheckBox.getVisibility() != VISIBLE || privacyCheckBox.isChecked()) {
                    v = 1;
                }
                json.put("privacy_check", v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Maps pageName to a statistics item code, with one code for the buy state and one for the pay
     * state. Any other page name gives null, which is passed to the reporter unchanged.
     */
    private String getStatCode(boolean isPay) {
        if ("BookDetail".equals(pageName)) {
            return isPay ? "wkr70302" : "wkr70301";
        } else if ("BookChapter".equals(pageName)) {
            return isPay ? "wkr230102" : "wkr230101";
        } else if ("ReadBook".equals(pageName)) {
            return isPay ? "wkr250702" : "wkr250701";
        } else if ("BookShelf".equals(pageName)) {
            return isPay ? "wkr101102" : "wkr101101";
        }
        return null;
    }


    private TextView epubTipText;
    private View checkPayLayout;
    private View actionLayout;
    /**
     * Charge payload without a message; see buildChargeStatWithMessage.
     */
    private org.json.JSONObject buildChargeStat(long orderId, String status) {
        return buildChargeStatWithMessage(orderId, status, null);
    }


    /**
     * Applies the VIP discount rate as a percentage using integer division. For example, price 99
     * at rate 85 gives 8415 / 100 = 84. Users who are not VIP, or accounts without a usable rate,
     * get the full price. Coupon eligibility and coupon discounts in this class are all computed
     * against this value.
     */
    private int getVipPriceIfCan() {
        int vipPrice = price;
        if (UserManager.getUserAccount().isVip() && UserManager.getUserAccount().isVipDisCountRateAble()) {
            vipPrice = (UserManager.getUserAccount().getVipDiscountRate() * price) / 100;
        }
        return vipPrice;
    }






    /**
     * True when a VIP rate applies or a coupon is selected. updatePriceView hides the first-charge
     * bonus line in that case.
     */
    private boolean canUseDiscount() {
        return (UserManager.getUserAccount().isVip() && UserManager.getUserAccount().isVipDisCountRateAble()) || selectedCoupon != null;
    }

    /**
     * Chooses the coupon row label. There is one text when the user has no coupons, another when
     * coupons exist but none is usable at the VIP price, a not-used text when none is selected,
     * and otherwise the selected coupon's title.
     */
    private String getCouponText() {
        int vipPrice = getVipPriceIfCan();
        List<CouponBean> availableCoupons = CouponUtil.getAvailableCoupons(2, vipPrice, null, coupons);

        if (coupons != null && coupons.size() != 0) {

            if (availableCoupons == null || availableCoupons.size() == 0) {
                return getResources().getString(R.string.position_no_can_use_coupon);
            }

            if (selectedCoupon == null) {
                return getResources().getString(R.string.not_use_coupon);
            }

            return selectedCoupon.title;
        } else {
            return getResources().getString(R.string.no_can_use_coupon);
        }
    }

    /**
     * Payload for the privacy box show and click reports. isInitiative true is used for the show
     * event and omits privacy_check, while a click passes the box state.
     */
    private org.json.JSONObject buildPrivacyStat(boolean isInitiative, boolean selected) {
        org.json.JSONObject obj = new org.json.JSONObject();

        try {
            if (!TextUtils.isEmpty(fromItemCode)) {
                obj.put("fromitemcode", fromItemCode);
            }

            if (!isInitiative) {
                //0=未勾选   1=已勾选
                obj.put("privacy_check", selected ? 1 : 0);
            }
            obj.put("type", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Moves the panel into the buy state. The price block returns to 0, the buy button is shown,
     * the pay rows are hidden and rootLayout sits buyPanelOffset below the pay position. If
     * rootLayout is already at that target, the method returns early without sending a show
     * report.
     */
    private void hidePanel(boolean animate) {
        if (panelAnimatorSet != null && panelAnimatorSet.isRunning()) {
            panelAnimatorSet.cancel();
        }

        navigationBarHeight = getAddNavigationBarHeight();

        float targetY = -navigationBarHeight + buyPanelOffset;
        if (rootLayout.getTranslationY() == targetY) {
            return;
        }

        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(false), bookId, null, System.currentTimeMillis(), -1, buildPayStat(false));

        // Without animation only the children change and rootLayout keeps its translation.
        // showBookInfo relies on the showPanel call that follows to slide the panel into place.
        if (!animate) {
            priceInfoLayout.setTranslationY(0);
            buyButton.setAlpha(1);
            buyButton.setVisibility(VISIBLE);
            payLayout.setVisibility(View.INVISIBLE);
            checkPayLayout.setAlpha(0);
            checkPayLayout.setVisibility(View.INVISIBLE);
        } else {
            // Every animator starts from the current value, so a transition cancelled halfway
            // continues smoothly from where it stopped.
            ObjectAnimator rootToNormal = ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, rootLayout.getTranslationY(), targetY);
            ObjectAnimator priceInfoToNormal = ObjectAnimator.ofFloat(priceInfoLayout, View.TRANSLATION_Y, priceInfoLayout.getTranslationY(), 0);
            ObjectAnimator buyButtonToNormal = ObjectAnimator.ofFloat(buyButton, View.ALPHA, buyButton.getAlpha(), 1);
            ObjectAnimator checkLayoutToNormal = ObjectAnimator.ofFloat(checkPayLayout, View.ALPHA, checkPayLayout.getAlpha(), 0);

            panelAnimatorSet = new AnimatorSet();

            panelAnimatorSet.setDuration(300);
            // The visibility changes are split between start and end. The buy button is visible
            // while it fades in, and the pay rows disappear only after the check layout has faded
            // out.
            panelAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    buyButton.setVisibility(VISIBLE);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    checkPayLayout.setVisibility(View.INVISIBLE);
                    payLayout.setVisibility(View.INVISIBLE);
                    animating = false;
                }
            });

            panelAnimatorSet.playTogether(rootToNormal, priceInfoToNormal, buyButtonToNormal, checkLayoutToNormal);
            panelAnimatorSet.start();
        }
    }

    /**
     * For stat
     */
    private String pageName;
    /**
     * Book VIP category given by the caller. Type 3 suppresses the VIP tip, type 0 shows it only
     * with a usable VIP rate, and types 1, 2 and 4 may use the annual-fee text in getVipTips.
     */
    private int vipBookType;


    /**
     * Item code for the VIP tip row's show and click reports, chosen by pageName. Unknown pages
     * give null.
     */
    private String getVipTipsItemCode() {
        if ("BookDetail".equals(pageName)) {
            return "wkr70303";
        } else if ("BookChapter".equals(pageName)) {
            return "wkr230105";
        } else if ("ReadBook".equals(pageName)) {
            return "wkr250705";
        } else if ("BookShelf".equals(pageName)) {
            return "wkr101104";
        }
        return null;
    }

    /**
     * Page id from the helper, or null once the helper is detached.
     */
    private String getPageCode() {
        return subscribeHelper == null ? null : subscribeHelper.getPageId();
    }

    /**
     * Shared by showPanel so that each slide-in only toggles the animating flag.
     */
    private Animator.AnimatorListener showAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }
    };





    /**
     * Finds the children of the inflated layout and wires click listeners to the stub area, the
     * VIP row, the buy and pay buttons, the other-charge button, the coupon row and the tip icon.
     */
    private void bindViews() {
        findViewById(R.id.view_stub).setOnClickListener(this);
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setOnTouchListener(new OnTouchListener() { // consume touches so they don't reach the views behind
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tipTextView = findViewById(R.id.tv_free);
        tipTextView.setSelected(true);

        epubTipText = findViewById(R.id.tv_epub_tip);

        vipTipsLayout = findViewById(R.id.ll_vip_tips);
        vipTipsText = findViewById(R.id.tv_vip_tips);
        vipArrowIcon = findViewById(R.id.iv_vip_arrow);
        vipTipsLayout.setOnClickListener(this);

        priceInfoLayout = findViewById(R.id.ll_price_info);
        realPayText = findViewById(R.id.tv_real_pay);
        chargeDoubleText = findViewById(R.id.tv_charge_get_double);
        originalPriceText = findViewById(R.id.tv_original_price);

        buyButton = findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(this);

        payLayout = findViewById(R.id.ll_pay);
        payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        payWayIcon = findViewById(R.id.iv_pay_way_icon);
        chargeAmountText = findViewById(R.id.tv_charge_amount);
        findViewById(R.id.btn_other_charge).setOnClickListener(this);
        loadingLayout = findViewById(R.id.layout_loading);
        // The loading overlay consumes every touch, so the panel cannot be tapped while a purchase
        // is running.
        loadingLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The coupon row, its divider and its value text are shown or hidden together in
        // showBookInfo, depending on the mode and the user-config flag.
        couponItemLayout = findViewById(R.id.ll_coupon_item);
        couponDividerView = findViewById(R.id.v_coupon_divider);
        couponValueText = findViewById(R.id.tv_coupon_value);
        payTipIcon = findViewById(R.id.iv_pay_tip_icon);

        couponItemLayout.setOnClickListener(this);
        payTipIcon.setOnClickListener(this);

        privacyCheckBox = findViewById(R.id.privacy_checkbox);
        checkPayLayout = findViewById(R.id.ll_check_pay);
        actionLayout = findViewById(R.id.ll_action);
    }

    /**
     * Hides only the helper's loading UI. loadingLayout and the loading flag stay as they are; the
     * purchase and download handlers reset those.
     */
    public void dismissLoading() {
        if (subscribeHelper != null) {
            subscribeHelper.hideLoading();
        }
    }

    public void setEpubSubscribeHelper(EpubSubscribeHelper helper) {
        subscribeHelper = helper;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * After this call, the helper-dependent paths return early or report null ids.
     */
    public void detachHelper() {
        subscribeHelper = null;
    }

    /**
     * When called by the host, polls the result of an order that left the app through an H5 page
     * or an external app, and refreshes the panel after a visit to the full charge screen.
     */
    public void onResume() {
        if (wechatPending) {
            wechatPending = false;
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
        } else if (orderId != 0) {
            if (payDialog != null && payDialog.isShowing()) {
                AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
            }
        }
        // A new animated price layout runs only when the balance differs from the value recorded
        // before the charge screen opened. The default pay way is read again in either case.
        if (awaitingOtherCharge) {
            awaitingOtherCharge = false;
            int currentBalance = User.getInstance().getBalance();
            if (currentBalance != balanceBeforeCharge) {
                updatePriceView(true);
            }
            updatePayWayIcon();
        }
    }

    /**
     * Makes the view visible and slides the panel to the rest position of its current state,
     * without recomputing prices.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        showPanel();
    }

    /**
     * Buys from the balance. The network is checked only when UserManager.getNetworkMode() is 0.
     * The method then shows the overlay, sets loading and a fresh requestTag, and asks
     * ChapterLoader for the book with the selected coupon's id, or an empty id when none is
     * selected. Replies carrying this tag are picked up by the handlers below.
     */
    private void buyBook() {
        if (subscribeHelper == null) {
            return;
        }
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.show(getContext(), R.string.network_exception_tips);
            return;
        }
        String extSourceId = subscribeHelper.getSourceId();
        String pageCode = subscribeHelper.getPageId();
        loadingLayout.setVisibility(VISIBLE);
        loading = true;
        requestTag = "new_epub_sub_view_" + System.currentTimeMillis();
        String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
        ChapterLoader.getInstance().loadChapter(bookId, requestTag, couponId);
        // Adding the book to the bookshelf runs alongside the purchase and does not wait for it.
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, extSourceId, pageCode, statTag, statExtra, false);
        StatReporter.getInstance().reportNativeClick(extSourceId, pageCode, getPosCode(), getStatCode(false), bookId, null, System.currentTimeMillis(), -1, buildPayStat(false));
    }

    /**
     * Starts a top-up for the shortfall held in payAmount, through the current payWay. It does
     * nothing without a helper or a pay way. The click is reported before the privacy check, so a
     * click the privacy check blocks is still counted.
     */
    public void onPayClick() {
        if (subscribeHelper == null || payWay == null) {
            return;
        }
        String extSourceId = subscribeHelper.getSourceId();
        String pageCode = subscribeHelper.getPageId();

        //支付点击埋点
        StatReporter.getInstance().reportNativeClick(extSourceId, pageCode, getPosCode(), getStatCode(true), bookId, null, System.currentTimeMillis(), -1, buildPayStat(true));

        //隐私协议是否勾选
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            // A visible but unchecked box blocks the charge. A checked one records consent in
            // ReaderConfig, and showBookInfo shows the box only while that consent is not
            // recorded.
            if (!privacyCheckBox.isChecked()) {
                ToastUtil.show(R.string.privacy_toast_tips);
                return;
            } else {
                //记录已经同意用户协议
                ReaderConfig.setPrivacyAgreed(true);
                AccountManager.getInstance().setPrivacyConf();
            }
        }

        // Clearing the previous order state means late SDK or check events for the old order no
        // longer match orderId, and tryShowDiscountPay cannot reuse old discount data.
        orderId = 0;
        fastPay = 0;
        chargeData = null;
        showLoadingTip(null);
        // Refreshed so that the charge statistics for this attempt carry the account's current
        // value.
        chargeDoubleRate = UserManager.getUserAccount().charge_get_double;
        requestTag = "new_epub_sub_view_" + System.currentTimeMillis();
        // handleChargeOrder accepts only a ChargeRespBean carrying the tag set just above.
        AccountManager.getInstance().charge(getPayWayCode(), payAmount, true, 0, 9, null, null, requestTag,
                0, 0, 0, 0, "", 4, 0, 0, 0L);

        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, extSourceId, pageCode, statTag, statExtra, false);
    }

    /**
     * Handles the reply to order creation. A non-zero code or missing data ends the attempt: code
     * -3 shows the network toast, 101023 shows the server message or a fallback, code 1 shows no
     * toast, and any other code shows the message or a generic fallback. Loading is hidden and the
     * failure is reported. A successful reply goes on to handleChargeResponse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeRespBean) {
        if (!requestTag.equals(chargeRespBean.getTag())) {
            return;
        }
        if (chargeRespBean.getCode() != 0 || chargeRespBean.getData() == null) {
            String message = chargeRespBean.getMessage();
            if (chargeRespBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (chargeRespBean.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(message) ? "请求支付异常，请选择其他支付方式" : message);
            } else if (chargeRespBean.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(message) ? "加载失败，请重试" : message);
            }
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, String.valueOf(ErrorCodeUtil.getErrorCode(chargeRespBean))));
            return;
        }
        handleChargeResponse(chargeRespBean);
    }

    /**
     * Charge statistics payload. amount is payAmount as text, message is added only when it is
     * non-empty, coupon ids are added only when a coupon is selected, and is_quickpay carries
     * fastPay.
     */
    private org.json.JSONObject buildChargeStatWithMessage(long orderId, String status, String msg) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("amount", payAmount + "");
            json.put("status", status);
            json.put("charge_get_double", chargeDoubleRate);
            if (!TextUtils.isEmpty(msg)) {
                json.put("message", msg);
            }
            json.put("payway", getPayWayCode());
            json.put("sourceid", 9);
            json.put("charge_source_id", 4);
            json.put("source", fromItemCode);
            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (selectedCoupon != null) {
                json.put("coupon_id", selectedCoupon.id);
                json.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            json.put("is_quickpay", fastPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Result of the SDK payment launched for the wechatgirl code. Success polls the order. Cancel
     * and failure both cancel the order, hide loading, report, and offer the discount dialog when
     * the order carried one; only cancel also shows a toast. Any other result code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        int tagResp;
        // mStartTimestamp holds the id of the order whose payment was last launched. Events for
        // any other order, or events arriving after orderId was reset, are dropped.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        tagResp = event.getTagResp();
        if (tagResp == PayResultCode.WX_SUCCESS) {
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
        } else if (tagResp == PayResultCode.WX_CANCEL) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
            tryShowDiscountPay();
        } else if (tagResp == PayResultCode.WX_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
            tryShowDiscountPay();
        }
    }

    /**
     * Result of the SDK payment launched for the alisdkgirlnew code. It is handled like the other
     * SDK events, with c_80002 reported for cancel and c_80001 for failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if (PayResultCode.ALI_SUCCESS == aliPayEvent.getCode()) {
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "0", aliPayEvent.getStatCode()));
        } else if (PayResultCode.ALI_CANCEL == aliPayEvent.getCode()) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_80002", aliPayEvent.getStatCode()));
            tryShowDiscountPay();
        } else if (PayResultCode.ALI_FAILURE == aliPayEvent.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_80001", aliPayEvent.getStatCode()));
            tryShowDiscountPay();
        }
    }

    /**
     * Result of polling or checking an order. An error code hides loading and shows a toast.
     * Otherwise state 2 counts as paid and continues to the purchase, and any other state opens
     * the pay-check dialog so the user can check again or give up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean chargeCheckRespBean) {
        if (!requestTag.equals(chargeCheckRespBean.getTag())) {
            return;
        }

        if (chargeCheckRespBean.getCode() != 0) {
            if (chargeCheckRespBean.getCode() == -3) {
                ToastUtil.show(getResources().getString(R.string.network_exception_tips), true);
            } else {
                ToastUtil.show("充值失败", true);
            }
            TextUtils.isEmpty(chargeCheckRespBean.getMessage());
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, ErrorCodeUtil.getErrorCode(chargeCheckRespBean) + ""));
            return;
        }
        dismissLoading();
        if (chargeCheckRespBean != null && chargeCheckRespBean.getData() != null && chargeCheckRespBean.getData().getState() == 2) {
            onChargeSuccess(chargeCheckRespBean);
        } else {
            showPayDialog();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_10001", "state_" + (chargeCheckRespBean.getData() != null ? chargeCheckRespBean.getData().getState() : "")));
        }
    }

    /**
     * Ends a purchase or download. It matches the tag and accepts a reply that has no data or one
     * for this book. On success the helper is notified first. In both cases the panel slides away
     * and the overlay and loading flag are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(BookDownloadRespBean bookDownloadRespBean) {
        if (requestTag.equals(bookDownloadRespBean.getTag()) && (bookDownloadRespBean.getData() == null || bookDownloadRespBean.getData().getBookId() == bookId)) {
            if (bookDownloadRespBean.getCode() == 0) {
                subscribeHelper.onDownloadComplete();
                ToastUtil.show("下载完成");
            } else {
                ToastUtil.show("下载失败");
            }
            hideView(null);
            loading = false;
            loadingLayout.setVisibility(GONE);
            dismissLoading();
        }
    }

    /**
     * Final step of a purchase. The result is reported unless the panel is in download-only mode.
     * On failure the overlay and loading flag are cleared and the panel stays open for another
     * try.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean buyWholeBookRespBean) {
        if (!requestTag.equals(buyWholeBookRespBean.getTag())) {
            return;
        }
        if (!downloadOnly) {
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701059", bookId, null, System.currentTimeMillis(), buildBuyWholeBookStat(orderId, ErrorCodeUtil.getErrorCode(buyWholeBookRespBean) + ""));
        }
        dismissLoading();
        if (buyWholeBookRespBean.getCode() != 0 || buyWholeBookRespBean.getData() == null) {
            ToastUtil.show("购买失败");
            loadingLayout.setVisibility(GONE);
            loading = false;
            dismissLoading();
            return;
        }

        // With a helper, the bought data and tag are handed to it and the panel is not hidden
        // here. Without one, the panel resets its loading state and hides itself.
        if (subscribeHelper != null) {
            subscribeHelper.onWholeBookBought(buyWholeBookRespBean.getData(), requestTag);
        } else {
            loadingLayout.setVisibility(GONE);
            loading = false;
            dismissLoading();
            hideView(null);
        }
        // The consumed coupon is dropped from the local list and the balance line is refreshed
        // after the purchase.
        removeUsedCoupon(buyWholeBookRespBean.getData().getUser_voucher_id());
        updateBalanceView();
    }

    /**
     * Removes the first coupon whose id matches, and clears the selection and its discount if it
     * was that coupon. An empty id or a null list changes nothing. showBookInfo keeps the caller's
     * list reference, so the removal changes the caller's list too.
     */
    private void removeUsedCoupon(String couponId) {
        if (coupons == null || TextUtils.isEmpty(couponId)) {
            return;
        }
        Iterator<CouponBean> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            if (couponId.equals(iterator.next().id)) {
                iterator.remove();
                break;
            }
        }
        if (selectedCoupon != null && couponId.equals(selectedCoupon.id)) {
            selectedCoupon = null;
            couponDiscount = 0;
        }
    }


    /**
     * True only for a non-null, non-empty coupon list.
     */
    private boolean hasCoupons() {
        return coupons != null && coupons.size() != 0;
    }

    /**
     * Purchase statistics payload. amount is the VIP price minus the coupon discount, recomputed
     * now. For example, price 100 at rate 80 with a 10-point coupon gives 80 - 10 = 70, next to
     * the undiscounted origin_price of 100.
     */
    private org.json.JSONObject buildBuyWholeBookStat(long orderId, String status) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("amount", getVipPriceIfCan() - CouponUtil.getCouponDiscount(getVipPriceIfCan(), selectedCoupon));
            json.put("origin_price", price);
            json.put("status", status);
            json.put("source", fromItemCode);
            json.put("sourceid", 9);
            json.put("charge_source_id", 4);
            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (selectedCoupon != null) {
                json.put("coupon_id", selectedCoupon.id);
                json.put("coupon_original_id", selectedCoupon.voucher_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Filters only by book id, not by tag, so progress for this book from any request updates the
     * buy button text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent downloadProgressEvent) {
        if (downloadProgressEvent.getBookId() != bookId) {
            return;
        }
        buyButton.setText(String.format(getResources().getString(R.string.downloading_progress), downloadProgressEvent.getProgress()));
    }

    /**
     * Routes a created order to its payment channel. The order id, the fast_pay flag and the data
     * are stored first, so later events and the discount dialog can use them. Each SDK branch
     * writes the order id into mStartTimestamp before launching, which is what lets the SDK event
     * handlers recognise the result.
     */
    protected void handleChargeResponse(ChargeRespBean chargeRespBean) {
        if (subscribeHelper == null) {
            dismissLoading();
            hideView(null);
            return;
        }

        ChargeRespBean.DataBean chargeData = chargeRespBean.getData();
        orderId = chargeData.getOrder_id();
        fastPay = chargeData.fast_pay;
        this.chargeData = chargeData;
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, String.valueOf(chargeRespBean.getCode())));
        // Fast-pay orders launch no channel. The order is polled right away.
        if (fastPay == 1) {
            WKRApplication.getInstance().mStartTimestamp = orderId;
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
        } else if (chargeData.is_h5()) {
            String h5PayUrl = chargeData.getH5_url();
            if (TextUtils.isEmpty(h5PayUrl)) {
                ToastUtil.show(WKRApplication.getInstance(), "请求支付异常，请重试");
                dismissLoading();
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                        System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_30001", "request order success, but h5 pay url is empty"));
            } else if (h5PayUrl.startsWith("http") || h5PayUrl.startsWith("https")) {
                Intent intent = new Intent(subscribeHelper.getActivity(), WifiH5PayActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", h5PayUrl);
                subscribeHelper.getActivity().startActivity(intent);
                wechatPending = true;
                dismissLoading();
            } else if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                IntentUtil.openWechatPay(subscribeHelper.getActivity(), h5PayUrl);
                wechatPending = true;
                dismissLoading();
            } else {
                // Without that app no order is launched, so nothing is left to poll on resume.
                wechatPending = false;
                ToastUtil.show(WKRApplication.getInstance(), "微信未安装");
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                        System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_30002", "need wechat, but wechat not install"));
                dismissLoading();
            }
        } else if (chargeData.getCode().equals("wechatgirl")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWechatPay(null, chargeRespBean, subscribeHelper.getActivity());
        } else if (chargeData.getCode().equals("wifigirlsdk")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(subscribeHelper.getActivity(), chargeData);
        } else if (chargeData.getCode().equals("alisdkgirlnew")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startAliPay(subscribeHelper.getActivity(), chargeData);
        } else if (chargeData.getCode().equals("wifigirlsdk_alipay") || chargeData.getCode().equals("wifigirlsdk_wechat")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(subscribeHelper.getActivity(), chargeData);
        } else {
            // Any other channel code goes through ChargeHelper, which requires
            // OAuthApi.isWkAppInstalled() to be true. Without that app the order is cancelled and
            // the panel closes. Throwables from this path are logged and also close the panel.
            dismissLoading();
            try {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                if (!OAuthApi.isWkAppInstalled()) {
                    AccountManager.getInstance().cancelCharge(chargeData.getOrder_id());
                    dismissLoading();
                    hideView(null);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_40003", "need wifi master, but wifi master not install"));
                } else {
                    new ChargeHelper().startPay(subscribeHelper.getActivity(), chargeData);
                }
            } catch (Throwable th) {
                Log.e("NewEpubSubscribeView", "invoke wkapi exception", th);
                hideView(null);
            }
        }
    }

    /**
     * Handles success, cancel and failure like the other SDK events, keyed by tag strings, but
     * does not offer the discount dialog afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(wifiEvent.getTag())) {
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiEvent.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(wifiEvent.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_40001", "wifi pay failed"));
        }
    }

    /**
     * Works like handleWifiEvent with its own statistics codes. Cancel and failure also try to
     * show the discount dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent wifiPaySdkEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(wifiPaySdkEvent.getTag())) {
            showLoadingTip("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, requestTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiPaySdkEvent.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_70002", "wifi sdk pay cancel"));
            tryShowDiscountPay();
        } else if ("wifi_sdk_pay_failure".equals(wifiPaySdkEvent.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStatWithMessage(orderId, "c_70001", "wifi sdk pay failed"));
            tryShowDiscountPay();
        }
    }

    /**
     * Offers the discount_pay deal attached to the last charge response, linking it to the failed
     * order through last_order_id. Returns false and shows nothing without that data, a helper or
     * an activity. A charge confirmed from the dialog goes through onChargeSuccess like a normal
     * payment.
     */
    private boolean tryShowDiscountPay() {
        if (chargeData == null || chargeData.discount_pay == null || subscribeHelper == null || subscribeHelper.getActivity() == null) {
            return false;
        }
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        PayDiscountDialog payDiscountDialog = new PayDiscountDialog(subscribeHelper.getActivity());
        payDiscountDialog.setSourceInfo(getPageCode(), getStatCode(true), getExtSourceId());
        payDiscountDialog.setDiscountData(chargeData.discount_pay);
        payDiscountDialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean chargeCheckRespBean) {
                onChargeSuccess(chargeCheckRespBean);
            }
        });
        payDiscountDialog.show();
        return true;
    }

    /**
     * Closes the pay-check dialog if it is open, shows a toast and moves on to the purchase. The
     * charge success is reported only for orders that are not discount orders.
     */
    private void onChargeSuccess(ChargeCheckRespBean chargeCheckRespBean) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        ToastUtil.show(WKRApplication.getInstance(), "充值成功");
        startPayQuery();
        if (chargeCheckRespBean.getData().isNotDiscountOrder()) {
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(), buildChargeStat(orderId, chargeCheckRespBean.getCode() + ""));
        }
    }

    /**
     * Re-lays out the price with the new balance, animated, then shows both loading UIs and buys
     * the book under the current requestTag. This is the same tag the charge used, so the purchase
     * reply passes the tag check.
     */
    private void startPayQuery() {
        updatePriceView(true);
        if (subscribeHelper != null) {
            subscribeHelper.showLoading();
        }
        loadingLayout.setVisibility(VISIBLE);
        loading = true;

        String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
        ChapterLoader.getInstance().loadChapter(bookId, requestTag, couponId);

        String extSourceId = null;
        String pageId = null;
        if (subscribeHelper != null) {
            extSourceId = subscribeHelper.getSourceId();
            pageId = subscribeHelper.getPageId();
        }

        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, extSourceId, pageId, statTag, statExtra, false);
    }

    /**
     * Code of the current pay way, or an empty code before one is loaded.
     */
    private String getPayWayCode() {
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Source id from the helper, or null once the helper is detached.
     */
    private String getExtSourceId() {
        if (subscribeHelper == null) {
            return null;
        }
        return subscribeHelper.getSourceId();
    }

    /**
     * Creates one PayCheckDialog lazily and reuses it. Nothing is shown when the activity is
     * missing or finishing. Confirm runs a single order check under the current tag, whose reply
     * comes back to handleChargeCheck, and cancel offers the discount dialog.
     */
    private void showPayDialog() {
        if (subscribeHelper == null) {
            return;
        }

        Activity activity = subscribeHelper.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (payDialog == null) {
                payDialog = new PayCheckDialog(activity);
                payDialog.setListener(new PayCheckDialog.PayCheckListener() {
                    @Override
                    public void onConfirm() {
                        showLoadingTip("正在查询支付结果...");
                        AccountManager.getInstance().checkOrderOnce(getPayWayCode(), orderId, 0, requestTag);
                    }

                    @Override
                    public void onCancel() {
                        tryShowDiscountPay();
                    }
                });
            }
            payDialog.show();
        }
    }

    /**
     * Counterpart of hidePanel: moves the panel into the pay state. rootLayout goes to the
     * navigation offset, which is 0, the price block rises by translationOffset, the buy button
     * fades out and the pay rows are shown. It returns early without a show report when the panel
     * is already there.
     */
    private void showPayPanel(boolean animate) {
        if (panelAnimatorSet != null && panelAnimatorSet.isRunning()) {
            panelAnimatorSet.cancel();
        }

        navigationBarHeight = getAddNavigationBarHeight();
        float targetY = -navigationBarHeight;
        if (rootLayout.getTranslationY() == targetY) {
            return;
        }
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(true), bookId, null, System.currentTimeMillis(), -1, buildPayStat(true));
        if (!animate) {
            priceInfoLayout.setTranslationY(-translationOffset);
            buyButton.setAlpha(0);
            buyButton.setVisibility(View.INVISIBLE);
            payLayout.setVisibility(VISIBLE);
            checkPayLayout.setAlpha(1);
            checkPayLayout.setVisibility(View.VISIBLE);
        } else {
            ObjectAnimator rootToPay = ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, rootLayout.getTranslationY(), targetY);
            ObjectAnimator priceInfoToPay = ObjectAnimator.ofFloat(priceInfoLayout, View.TRANSLATION_Y, priceInfoLayout.getTranslationY(), -translationOffset);
            ObjectAnimator buyButtonToPay = ObjectAnimator.ofFloat(buyButton, View.ALPHA, buyButton.getAlpha(), 0);
            ObjectAnimator checkLayoutToPay = ObjectAnimator.ofFloat(checkPayLayout, View.ALPHA, checkPayLayout.getAlpha(), 1);

            panelAnimatorSet = new AnimatorSet();
            panelAnimatorSet.setDuration(300);
            // The pay rows become visible at the start so they fade in, and the buy button turns
            // invisible only after its fade-out, so neither element disappears abruptly.
            panelAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    checkPayLayout.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(VISIBLE);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    buyButton.setVisibility(View.INVISIBLE);
                    animating = false;
                }
            });

            panelAnimatorSet.playTogether(rootToPay, priceInfoToPay, buyButtonToPay, checkLayoutToPay);
            panelAnimatorSet.start();
        }
    }

    /**
     * Always 0, so every target position ignores any bottom inset.
     */
    private int getAddNavigationBarHeight() {
        return 0;
    }

    /**
     * Slides rootLayout to the rest position of whichever state the children are in: the pay
     * position when payLayout is visible, otherwise buyPanelOffset lower. With a 74dp offset, the
     * buy state rests 74dp down and the pay state at 0. Does nothing if the panel is already
     * there.
     */
    private void showPanel() {
        if (rootLayout.getVisibility() != VISIBLE) {
            rootLayout.setVisibility(VISIBLE);
        }

        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }

        float targetY = -getAddNavigationBarHeight();
        if (payLayout.getVisibility() != VISIBLE) {
            targetY += buyPanelOffset;
        }

        if (rootLayout.getTranslationY() == targetY) {
            return;
        }

        panelAnimator = ObjectAnimator.ofFloat(rootLayout, LinearLayout.TRANSLATION_Y, rootLayout.getTranslationY(), targetY);
        panelAnimator.setDuration(300);
        panelAnimator.addListener(showAnimatorListener);
        panelAnimator.start();
    }

    /**
     * Shows the VIP tip row when shouldShowVipTips allows it and grows panelHeight by 49dp for it.
     * The arrow shows only for users who are not VIP, the same users for whom a tap opens the VIP
     * page. It adds to the current panelHeight, so it must run after showBookInfo resets the base
     * height.
     */
    private void updateVipTips(boolean isNormalCharge) {
        float realDeltaHeight = DensityUtil.dp2px(49f);
        String tips = getVipTips();
        if (shouldShowVipTips(isNormalCharge, tips)) {
            panelHeight += realDeltaHeight;
            vipTipsText.setText(tips);

            vipTipsLayout.setVisibility(View.VISIBLE);

            if (UserManager.getUserAccount().isVip()) {
                vipArrowIcon.setVisibility(GONE);
            } else {
                vipArrowIcon.setVisibility(View.VISIBLE);
            }

            try {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("vipbooktype", vipBookType);
                if (chapterIndex != 0) {
                    json.put("chapter", chapterIndex);
                }
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(), getVipTipsItemCode(), bookId, null, System.currentTimeMillis(), -1, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            vipTipsLayout.setVisibility(GONE);
        }
    }

    /**
     * Position code for statistics, chosen by pageName; unknown pages give null.
     */
    private String getPosCode() {
        if ("BookDetail".equals(pageName)) {
            return "wkr703";
        } else if ("BookChapter".equals(pageName)) {
            return "wkr2301";
        } else if ("ReadBook".equals(pageName)) {
            return "wkr2507";
        } else if ("BookShelf".equals(pageName)) {
            return "wkr1011";
        }
        return null;
    }

    /**
     * Slides rootLayout down by panelHeight, then sets the view GONE, runs the runnable, clears
     * animating and notifies the helper. Only the show/hide animator is cancelled first. The
     * runnable runs after the slide, so the VIP row click acts once the panel is out of the way.
     */
    public void hideView(final Runnable runnable) {
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }

        navigationBarHeight = getAddNavigationBarHeight();

        panelAnimator = ObjectAnimator.ofFloat(rootLayout, LinearLayout.TRANSLATION_Y, rootLayout.getTranslationY(), panelHeight - navigationBarHeight);
        panelAnimator.setDuration(300);
        panelAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (runnable != null) {
                    runnable.run();
                }
                animating = false;

                if (subscribeHelper != null) {
                    subscribeHelper.onPanelHidden();
                }
            }
        });
        panelAnimator.start();

        // The tip popup is closed at once, without waiting for the slide to finish.
        dismissTipPopup();
    }

    /**
     * Reloads the default pay way into payWay and shows its icon. A URL is loaded through Glide
     * with a bundled fallback image and leaves the button background unchanged. The two named keys
     * and every other value each choose a bundled icon and a matching button background.
     */
    private void updatePayWayIcon() {
        payWay = PayWayUtil.getDefaultPayWay(getContext(), null);
        String payWayIconUrl = payWay.getIcon();

        if (!TextUtils.isEmpty(payWayIconUrl) && (payWayIconUrl.startsWith("http") || payWayIconUrl.startsWith("https"))) {
            Glide.with(getContext())
                    .load(payWayIconUrl)
                    .asBitmap()
                    .error(R.drawable.ic_48wifipay)
                    .into(payWayIcon);
        } else {
            if ("alipay".equals(payWayIconUrl)) {
                payWayIcon.setImageResource(R.drawable.ic_alipay);
                payButton.setBackgroundResource(R.drawable.ali_pay_bakcground_select);
            } else if ("wechat".equals(payWayIconUrl)) {
                payWayIcon.setImageResource(R.drawable.ic_wxpay);
                payButton.setBackgroundResource(R.drawable.weixin_pay_background_select);
            } else {
                payWayIcon.setImageResource(R.drawable.ic_48wifipay);
                payButton.setBackgroundResource(R.drawable.wifi_pay_bakcground_select);
            }
        }
    }

    /**
     * Writes the balance label, the balance in red and the point unit into originalPriceText.
     */
    private void updateBalanceView() {
        User u = User.getInstance();
        int balance = u.getBalance();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.balance_label));
        ssb.append(" ");
        int start = ssb.length();
        ssb.append(String.valueOf(balance));
        int end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" ");
        ssb.append(getResources().getString(R.string.unit_point));
        originalPriceText.setText(ssb);
    }

    /**
     * Returns null on restricted devices. With an annual fee above 0, vipBookType 1, 2 or 4, and a
     * device that is not primary, the text is the fee followed by a fixed unlock phrase. Otherwise
     * the configured template gets [discount] and [amount] filled in: rate 80 becomes 8 while 85
     * stays 85, and price 100 at rate 80 fills in the 20-point saving through
     * MoneyUtils.formatAmount. A throwable leaves the result null.
     */
    private String getVipTips() {
        if (DeviceUtils.isRestrictedDevice()) {
            return null;
        }
        String vipText = null;
        try {
            double vipYearFee = AccountManager.getInstance().getVipPrice();
            if (vipYearFee > 0 && (vipBookType == 2 || vipBookType == 4 || vipBookType == 1) && !DeviceUtils.isPrimaryDevice()) {
                vipText = vipYearFee + "元立即解锁全部章节";
            } else {
                int price = this.price;
                int discountRate = UserManager.getUserAccount().getVipDiscountRate();
                int vipPrice = (price * discountRate) / 100;
                if (discountRate % 10 == 0) {
                    discountRate = discountRate / 10;
                }
                String vipTipsText = ReaderConfigUtil.getVipText(vipBookType);
                int saveAmount = price - vipPrice;
                if (vipTipsText != null && vipTipsText.contains("[discount]")) {
                    vipTipsText = vipTipsText.replace("[discount]", String.valueOf(discountRate));
                }
                if (vipTipsText != null && vipTipsText.contains("[amount]")) {
                    vipTipsText = vipTipsText.replace("[amount]", MoneyUtils.formatAmount(saveAmount));
                }
                vipText = vipTipsText;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vipText;
    }

    /**
     * Forwards the text to the helper; onPayClick passes null when a charge starts.
     */
    private void showLoadingTip(String s) {
        if (subscribeHelper != null) {
            subscribeHelper.showLoadingTip(s);
        }
    }

    /**
     * Both values go unchanged into every addToBookshelf call.
     */
    public void setStatParams(String statTag, String statExtra) {
        this.statTag = statTag;
        this.statExtra = statExtra;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored during animations, while a purchase is loading, and for rapid repeats.
        if (animating || loading || ClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.view_stub:
                hideView(null);
                break;
            case R.id.ll_vip_tips:
                // VIP users get no action. For other users the panel hides first, then the click
                // is reported and the VIP page opens.
                if (!UserManager.getUserAccount().isVip()) {
                    if (subscribeHelper != null) {
                        hideView(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    org.json.JSONObject json = new org.json.JSONObject();
                                    json.put("vipbooktype", vipBookType);
                                    if (chapterIndex != 0) {
                                        json.put("chapter", chapterIndex);
                                    }
                                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), getPosCode(), getVipTipsItemCode(), bookId, null, System.currentTimeMillis(), -1, json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                subscribeHelper.openVipPage();
                            }
                        });
                    }
                }
                break;
            case R.id.btn_buy:
                buyBook();
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
            // Opens the full charge screen and records the balance, so onResume can tell whether
            // it changed.
            case R.id.btn_other_charge:
                if (subscribeHelper != null) {
                    Activity activity = subscribeHelper.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        IntentUtil.openCharge(activity, fromItemCode, 9);
                        awaitingOtherCharge = true;
                        balanceBeforeCharge = User.getInstance().getBalance();
                    }
                }
                break;
            case R.id.ll_coupon_item:
                if (hasCoupons()) {
                    // The dialog is created once and reused. Each time it opens it lists the
                    // usable coupons, or every coupon when none is usable.
                    if (couponDialog == null) {
                        couponDialog = new CouponUseDialog(subscribeHelper.getActivity(), new CouponUseDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean coupon) {
                                int vipPrice = getVipPriceIfCan();
                                List<CouponBean> availableCoupons = CouponUtil.getAvailableCoupons(2, vipPrice, null, coupons);
                                // Clearing the coupon is always applied. Picking one is applied
                                // only while at least one coupon is usable at the VIP price;
                                // otherwise a toast is shown and the selection stays as it was.
                                if (availableCoupons.size() != 0 || coupon == null) {
                                    applyCoupon(coupon);
                                    updatePriceView(true);
                                } else {
                                    ToastUtil.show(R.string.voucher_cant_use_tips);
                                }
                            }
                        });
                    }

                    int vipPrice = getVipPriceIfCan();
                    List<CouponBean> availableCoupons = CouponUtil.getAvailableCoupons(2, vipPrice, null, coupons);
                    List<CouponBean> showCoupons = availableCoupons.size() == 0 ? coupons : availableCoupons;
                    couponDialog.setCouponData(showCoupons, selectedCoupon);
                    couponDialog.show();
                }
                break;
            case R.id.iv_pay_tip_icon:
                showTipPopup();
                break;
            // Reached only when showBookInfo attached this listener to a visible privacy box. The
            // report carries the box's checked state when the click is handled.
            case R.id.privacy_checkbox:
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildPrivacyStat(false, privacyCheckBox.isChecked()));
                break;
            default:
                break;
        }
    }

    /**
     * A touch that just closed the popup sets tipPopupDismissedByTouch, and the next call only
     * clears that flag, so tapping the icon while the popup is open closes it instead of reopening
     * it. The popup receives the original price, the VIP saving and the coupon discount, for
     * example 100, 20 and 10.
     */
    private void showTipPopup() {
        if (tipPopupDismissedByTouch) {
            tipPopupDismissedByTouch = false;
            return;
        }

        if (tipPopup == null) {
            tipPopup = new DiscountTipPopup(subscribeHelper.getActivity());
        }

        int originPrice = price;
        int vipPrice = getVipPriceIfCan();
        int couponDiscount = CouponUtil.getCouponDiscount(vipPrice, selectedCoupon);

        tipPopup.setDiscounts(originPrice, originPrice - vipPrice, couponDiscount);
        tipPopup.showAtAnchor(payTipIcon);
    }

    /**
     * Returns whether the popup was open, which onInterceptTouchEvent stores in
     * tipPopupDismissedByTouch.
     */
    private boolean dismissTipPopup() {
        boolean wasShowing = tipPopup != null && tipPopup.isShowing();
        if (wasShowing) {
            tipPopup.dismiss();
        }
        return wasShowing;
    }

    /**
     * Stores the coupon, where null clears it, recomputes couponDiscount against the VIP price and
     * refreshes the label. The row shows dark text and an arrow only when coupons exist. Callers
     * run updatePriceView afterwards to show the new price.
     */
    private void applyCoupon(CouponBean coupon) {
        selectedCoupon = coupon;
        int vipPrice = getVipPriceIfCan();
        couponDiscount = CouponUtil.getCouponDiscount(vipPrice, selectedCoupon);
        couponValueText.setText(getCouponText());

        if (hasCoupons()) {
            couponValueText.setTextColor(getResources().getColor(R.color.gray_33));
            couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.choose_pay_way_arrow, 0);
        } else {
            couponValueText.setTextColor(getResources().getColor(R.color.gray_99));
            couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Requires VIP to be open for the account, a non-empty tip, vipBookType other than 3 and a
     * normal purchase. Type 0 additionally needs a usable VIP discount rate.
     */
    private boolean shouldShowVipTips(boolean isNormalCharge, String tips) {
        boolean showVipTips = UserManager.getUserAccount().isVipOpen() && !TextUtils.isEmpty(tips) && vipBookType != 3 && isNormalCharge;
        if (showVipTips && vipBookType == 0) {
            return UserManager.getUserAccount().isVipDisCountRateAble();
        }
        return showVipTips;
    }

    /**
     * Central price layout. realPointCount is 0 in download-only mode. On a primary device with a
     * usable VIP rate it is price × rate / 100 minus couponDiscount, and otherwise price minus
     * couponDiscount. For example, price 100, rate 80 and a 10-point coupon give 70. The result
     * decides between the buy state and the pay state, and isShow chooses whether that switch is
     * animated.
     */
    private void updatePriceView(boolean isShow) {
        User u = User.getInstance();
        int balance = u.getBalance();
        int realPointCount = price;
        if (downloadOnly) {
            realPointCount = 0;
        } else if (DeviceUtils.isPrimaryDevice() && UserManager.getUserAccount().isVipDisCountRateAble()) {
            realPointCount = (UserManager.getUserAccount().getVipDiscountRate() * price) / 100;
            realPointCount -= couponDiscount;
        } else {
            realPointCount -= couponDiscount;
        }

        SpannableStringBuilder sbr = new SpannableStringBuilder();
        sbr.append(getResources().getString(R.string.real_pay));
        sbr.setSpan(new StyleSpan(Typeface.BOLD), 0 , sbr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbr.append(" ");
        int start = sbr.length();
        sbr.append(String.valueOf(realPointCount));
        int end = sbr.length();
        sbr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbr.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbr.append(" ");
        start = sbr.length();
        sbr.append(getResources().getString(R.string.unit_point));
        end = sbr.length();
        sbr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With the user-config flag on, the saving is appended as a discount note and the tip icon
        // shows. With it off, the original price is appended struck through. Neither is added when
        // the real price is 0 or not below the price.
        if (ReaderConfigUtil.isUserConfigFlagOn()) {
            if (realPointCount > 0) {
                int couponAmount = price - realPointCount;
                if (couponAmount > 0) {
                    sbr.append(getResources().getString(R.string.discount_coupon_point, String.valueOf(couponAmount)));
                    payTipIcon.setVisibility(View.VISIBLE);
                } else {
                    payTipIcon.setVisibility(GONE);
                }
            } else {
                payTipIcon.setVisibility(GONE);
            }

        } else {
            if (price > realPointCount && realPointCount > 0) {
                sbr.append(" (");
                sbr.append(getResources().getString(R.string.original_price));
                sbr.append(" ");
                start = sbr.length();
                sbr.append(String.valueOf(price));
                sbr.append(getResources().getString(R.string.unit_point));
                end = sbr.length();
                sbr.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbr.append(")");
            }
        }
        realPayText.setText(sbr);

        updateBalanceView();

        // When the balance is at least the real price, nothing is paid and the buy state is used.
        // Otherwise pay is the point shortfall, for example 70 - 50 = 20, and payAmount holds its
        // converted amount for the charge request.
        if (balance >= realPointCount) {
            payAmount = 0;
            hidePanel(isShow);
            chargeDoubleText.setVisibility(GONE);
        } else {
            int pay = realPointCount - balance;
            payAmount = MoneyUtils.fenToYuan((long) pay);
            showPayPanel(isShow);

            // The first-charge line shows only when the feature is enabled and no VIP rate or
            // coupon applies. It states the shortfall as the bonus amount.
            if (ReaderConfigUtil.isFirstChargeDiscountEnabled() && !this.canUseDiscount()) {
                StringBuilder chargeDoubleText = new StringBuilder();
                chargeDoubleText.append(getResources().getString(R.string.first_charge_double));
                chargeDoubleText.append(getResources().getString(R.string.symbol_split_point));
                chargeDoubleText.append("送");
                chargeDoubleText.append(pay);
                chargeDoubleText.append(getResources().getString(R.string.unit_point));
                this.chargeDoubleText.setText(chargeDoubleText);
                this.chargeDoubleText.setVisibility(VISIBLE);
            } else {
                chargeDoubleText.setVisibility(GONE);
            }
            chargeAmountText.setText(getResources().getString(R.string.rmb_string_format, MoneyUtils.formatAmount((long) pay)));
        }

        if (wholeBookDownloaded) {
            buyButton.setText(R.string.re_download);
        } else if (downloadOnly) {
            buyButton.setText(R.string.download);
        } else {
            buyButton.setText(R.string.buy);
        }

        // The loading overlay is sized to panelHeight so it covers the whole panel.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        params.height = (int) panelHeight;
        loadingLayout.setLayoutParams(params);

        // When a discount applies, the tip shows the real price in bold, with the original price
        // on a second line, struck through at 12dp. The raw flag 33 equals
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        if (!wholeBookDownloaded && !downloadOnly) {
            if (price - realPointCount > 0) {
                tipTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                String normal = String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), realPointCount);
                String orginal = "\n" + String.format(WKRApplication.getInstance().getResources().getString(R.string.origin_pay_amout), price);
                SpannableStringBuilder ssb = new SpannableStringBuilder(normal + orginal);
                ssb.setSpan(new AbsoluteSizeSpan((int) DensityUtil.dpToPxFloat(WKRApplication.getInstance(), 12.0f)), normal.length(), ssb.length(), 33);
                ssb.setSpan(new StrikethroughSpan(), normal.length(), ssb.length(), 33);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, normal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipTextView.setText(ssb);
            } else {
                tipTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tipTextView.setText(String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), price));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Event handlers receive events only while the view is attached; anything posted while it
        // is detached is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // Dropping the helper on detach turns the helper checks in this class into early returns.
        subscribeHelper = null;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before the children handle ACTION_UP, so any tap in the panel closes the tip popup
        // and records whether it was open before the icon's click arrives.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            tipPopupDismissedByTouch = dismissTipPopup();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so nothing behind the panel receives it.
        return true;
    }

    /**
     * Entry point for each book. It ignores ids below 1, stores the inputs, resets the coupon, and
     * picks the tip text and coupon row by mode: already bought, download-only or purchase. It
     * then rebuilds panelHeight, sizes the action area, puts rootLayout at the hidden offset and
     * selects a coupon. Finally it lays out prices without animation and slides the panel in.
     */
    public void showBookInfo(int sourceType, int bookId, int price, long buyCount, String pageName, String fromItemCode, int chapterIndex, int vipBookType, boolean downloadOnly, boolean isBuy, List<CouponBean> coupons, String selectedCouponId) {
        if (bookId < 1) {
            return;
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        loadingLayout.setVisibility(GONE);

        this.bookId = bookId;
        this.price = price;
        this.pageName = pageName;
        this.fromItemCode = fromItemCode;
        this.chapterIndex = chapterIndex;
        this.vipBookType = vipBookType;
        this.downloadOnly = downloadOnly;
        this.wholeBookDownloaded = isBuy;

        this.coupons = coupons;
        this.selectedCouponId = selectedCouponId;
        // setup initial data
        selectedCoupon = null;
        couponDiscount = 0;

        if (isBuy) {
            tipTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tipTextView.setText(getResources().getString(R.string.whole_book_downloaded));
            couponDividerView.setVisibility(GONE);
            couponItemLayout.setVisibility(GONE);
        } else if (downloadOnly) {
            tipTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tipTextView.setText(getResources().getString(R.string.whole_book_buy));
            couponDividerView.setVisibility(GONE);
            couponItemLayout.setVisibility(GONE);
        } else {
            if (ReaderConfigUtil.isUserConfigFlagOn()) {
                couponDividerView.setVisibility(View.VISIBLE);
                couponItemLayout.setVisibility(View.VISIBLE);
                tipTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tipTextView.setText(String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), price));
            } else {
                couponDividerView.setVisibility(GONE);
                couponItemLayout.setVisibility(GONE);
            }
        }

        // The buy-count line shows only for a positive count, formatted by FileUtil2.formatCount.
        if (buyCount > 0) {
            epubTipText.setText(String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book_tip), FileUtil2.formatCount(buyCount)));
            epubTipText.setVisibility(VISIBLE);
        } else {
            epubTipText.setVisibility(GONE);
        }

        // The base height is set before updateVipTips and the privacy box add to it, so these
        // steps must stay in this order.
        panelHeight = DensityUtil.dp2px(231f);
        updateVipTips(!isBuy && !downloadOnly);

        if (ReaderConfigUtil.isBottomBarEnabled() && !ReaderConfig.isPrivacyAgreed()) {
            privacyCheckBox.setVisibility(View.VISIBLE);
            panelHeight += DensityUtil.dp2px(24f);

        } else {
            privacyCheckBox.setVisibility(GONE);
        }

        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            //隐私协议曝光
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildPrivacyStat(true, false));
            privacyCheckBox.setOnClickListener(this);
        }

        // Both branches keep the same 24dp difference, 74 against 50 for the offset and 138
        // against 114 for the action area, matching the 24dp that the privacy box adds to
        // panelHeight.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            buyPanelOffset = DensityUtil.dpToPxFloat(getContext(), 74);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionLayout.getLayoutParams();
            params.height = DensityUtil.dp2px(138);
            actionLayout.setLayoutParams(params);
        } else {
            buyPanelOffset = DensityUtil.dpToPxFloat(getContext(), 50);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionLayout.getLayoutParams();
            params.height = DensityUtil.dp2px(114);
            actionLayout.setLayoutParams(params);
        }
        navigationBarHeight = getAddNavigationBarHeight();

        // Starting at the hidden offset lets showPanel slide the panel up from below.
        rootLayout.setTranslationY(panelHeight - navigationBarHeight);

        // A coupon chosen by the caller wins when it applies. Otherwise CouponUtil.pickBestCoupon
        // chooses one for the VIP price.
        autoSelectCoupon();

        // The pay way is loaded before updatePriceView, because the state reports it triggers
        // include the pay channel.
        updatePayWayIcon();
        selectedCoupon = selectedCoupon != null ? selectedCoupon : CouponUtil.pickBestCoupon(2, getVipPriceIfCan(), null, this.coupons);
        applyCoupon(selectedCoupon);

        // Arranges the children for the right state without animation, and the showPanel call that
        // follows slides rootLayout into place.
        updatePriceView(false);

        showPanel();
    }

    public String getFromItemCode() {
        return this.fromItemCode;
    }

    /**
     * Looks up selectedCouponId in the list and selects that coupon only if CouponUtil says it
     * applies at the VIP price. The search stops at the first id match even when that coupon does
     * not apply, and an empty id or a null list leaves the selection unchanged.
     */
    private void autoSelectCoupon() {

        if (TextUtils.isEmpty(this.selectedCouponId) || this.coupons == null) {
            return;
        }

        for (CouponBean coupon : this.coupons) {
            if (coupon != null && this.selectedCouponId.equals(coupon.id)) {
                if (CouponUtil.isCouponApplicable(2, getVipPriceIfCan(), null, coupon)) {
                    this.selectedCoupon = coupon;
                    this.selectedCouponId = null;
                }
                break;
            }
        }
    }

}
