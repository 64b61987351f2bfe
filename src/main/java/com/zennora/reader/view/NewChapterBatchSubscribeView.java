/*
 * Presents a slide-up panel for buying a run of book chapters in one order. The chapters come
 * either from server price options or from a seek bar over a chapter list. The panel either spends
 * the user's point balance or starts a charge first. bindData fills all state from the server
 * response and must run before any click or refresh, since most methods read subscribeData without
 * a null check. refreshPrice combines the original price, the VIP rate, the batch-discount tier
 * and a coupon, compares the result with the balance, and switches between a buy button and a pay
 * bar. Requests go out through BookRepository and AccountManager tagged with batchTag; replies
 * arrive as EventBus events, received only while attached, and are dropped unless their tag or
 * order id matches.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.DownloadActivity;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.common.AutoBuyChecker;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.constant.VipConstants;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.dialog.CouponUseDialog;
import com.zennora.reader.dialog.DiscountTipPopup;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.dialog.VipRightsDialog;
import com.zennora.reader.dialog.VipSuccessDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.animation.SimpleAnimatorListener;
import com.zennora.reader.view.listener.BatchSubscribeCallback;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Vertical LinearLayout that handles all of its own clicks; the host supplies the activity and
 * receives results through BatchSubscribeCallback, and must forward onResume to it.
 */
public class NewChapterBatchSubscribeView extends LinearLayout implements View.OnClickListener {

    /**
     * Each step of progress stands for ten chapters; getSeekBarCount multiplies progress by 10 and
     * caps it at the chapter list size, and initSeekBar sets the maximum so the last step covers a
     * partial ten.
     */
    private SeekBar chapterSeekBar;

    private TextView seekChapterCountView;

    private TextView seekDiscountAmountView;
    private TextView seekDiscountView;
    private TextView beginChapterView;
    private TextView chargeAmountView;
    private PrivacyCheckBox privacyCheckBox;
    private TextView couponValueView;
    private ImageView couponTipIcon;
    private ImageView experienceVipSelector;
    private View priceInfoLayout;
    private TextView realPayView;
    private TextView originalPriceView;
    private View rootLayout;
    private ImageView vipBenefitsIcon;
    /**
     * Server response given to bindData; it supplies the purchase options, coupons, pay ways and
     * starting chapter, and most methods read it without a null check, so none of them may run
     * before bindData.
     */
    private ChapterSubscribeFaceValueRespBean.DataBean subscribeData;
    private int bookId;
    private int chapterId;
    /**
     * Bridge to the hosting screen for activity access, loading dialogs, stat ids and purchase
     * results; it becomes null after clearCallback, so code that can run later re-checks it before
     * use.
     */
    @Nullable
    private BatchSubscribeCallback batchSubscribeCallback;
    /**
     * Panel height in pixels, built up in bindData from the mode and the optional coupon and
     * privacy rows and grown by refreshVipTips; hideView translates the root down by this amount
     * to move it off-screen, and refreshPrice copies it into the loading overlay height.
     */
    private float contentHeight;
    /**
     * Extra downward translation used while the buy button is shown instead of the pay bar;
     * bindData sets it to 74dp with the privacy checkbox and 50dp without, matching the action
     * area heights it sets at the same time.
     */
    private float payBarHeight;
    /**
     * The price info row is lifted by this distance while the pay bar is shown and returned to 0
     * when the buy button comes back.
     */
    private float slideDistance;
    private ImageView vipArrowIcon;
    private View couponLayout;
    private View row1;
    private View couponDivider;
    /**
     * Animation that slides the whole panel in or out; show and hide cancel a running one before
     * starting the next, so only one moves rootLayout at a time.
     */
    private Animator rootAnimator = null;
    /**
     * 0 selects the free download button; 1, 2 and 3 select options index 0, 1 and 2 through
     * getSelectGradientOption, and any other value selects nothing.
     */
    private int selectedGradient = 0;
    /**
     * Coupon id requested by the caller of bindData; selectCouponById looks it up and sets this to
     * null once a matching coupon is found.
     */
    private String couponId;
    private ChargeValueTypeResBean.DataBean chargeValueType;
    private View row2;

    private View loadingLayout;
    @Nullable
    private PayCheckDialog payCheckDialog = null;
    /**
     * Pay way chosen by refreshPayIcon from the server pay ways; submitPay does nothing while it
     * is null, and stats send its code or an empty string.
     */
    private PayWaysBean selectedPayWay;
    /**
     * Id of the current charge order, reset to 0 before each buy or pay. The payment SDK handlers
     * compare it with WKRApplication.mStartTimestamp, which onChargeOrderResult sets to the same
     * id, and ignore results for other orders.
     */
    private long orderId;
    private String fromItemCode;
    private CouponBean selectedCoupon;
    /**
     * Set by refreshPrice when coupons are enabled and the balance is still short of the VIP-rated
     * price. It turns the VIP tip row into an experience-VIP offer, and makes the price use the
     * VIP rate while the selector stays ticked.
     */
    private boolean vipDiscountApplied = false;
    /**
     * One of BookDetail, BookChapter, ReadBook or BookShelf chooses the stat position and item
     * codes; any other value gives null codes.
     */
    private String pageSource;
    private TextView gradient1View;
    private TextView gradient2View;
    private TextView gradient1TagView;
    private TextView gradient2TagView;
    private TextView subscribeTitle;
    private TextView gradientAllView;
    private TextView gradientAllTagView;
    private View actionLayout;
    private TextView vipTipsView;
    private LinearLayout vipTipsLayout;
    private AnimatorSet animatorSet = null;
    /**
     * True while a panel or pay bar animation runs; onClick ignores every click until it is
     * cleared.
     */
    private boolean animating = false;
    /**
     * fast_pay flag of the last charge response. A value of 1 means the order is checked straight
     * away instead of opening a payment flow, and the flag is sent in order stats as is_quickpay.
     */
    private int fastPay;
    private boolean currentChapter;
    private boolean needAddNavigationHeight = false;
    private LinearLayout seekLayout;
    private View seekSpace1;
    private View seekSpace2;
    private TextView seekAmountView;
    private TextView seekBuyButton;
    private TextView freeButton;
    private boolean vipBenefitOn;
    /**
     * Set to 1 when submitPay charged with the experience-VIP offer ticked; onChargeSuccess then
     * shows the VIP dialog, and order stats add VIP fields.
     */
    private int experienceVip = 0;
    /**
     * -1 means no style was set, and buildPayStatJson leaves the style field out.
     */
    private int bookDetailActivityStyle = -1;
    private List<CouponBean> coupons;
    /**
     * True from the moment a buy or download request is sent; onClick ignores clicks while it
     * holds, and the failure and download-finished handlers clear it.
     */
    private boolean purchasing = false;
    private int navigationBarHeight = 0;
    private int statusBarHeight = 0;
    /**
     * Points the selected coupon takes off the current price, recomputed by setCoupon;
     * refreshPrice subtracts it from the price it shows.
     */
    private int couponPoints;
    /**
     * True after the user picks no coupon in the coupon dialog. refreshPrice then stops choosing a
     * best coupon on its own, and any later setCoupon call with userAction true clears it.
     */
    private boolean noCouponSelected = false;
    /**
     * Set when the user opens the separate charge screen, together with the balance at that
     * moment, so onResume refreshes the price only if the balance changed.
     */
    private boolean returnFromOtherCharge = false;
    private int balanceBeforeCharge = 0;
    private String statFrom;
    private String statTo;
    /**
     * Data of the last charge order; tryShowDiscountPay reads its discount_pay offer after a
     * cancelled or failed payment.
     */
    private ChargeRespBean.DataBean chargeData;
    @NonNull
    private String batchTag = "";
    private int vipBookType;
    /**
     * Snapshot of the account's charge_get_double value for stats, taken again when a charge
     * starts and when it succeeds.
     */
    private int rechargeDouble = UserManager.getUserAccount().charge_get_double;
    /**
     * Chapters offered in seek mode, in order. The seek bar price sums the first getSeekBarCount
     * entries, and a non-empty list is one of the conditions for seek mode.
     */
    private List<BookChapterModel> subscribeChapters;

    private DiscountTipPopup priceDetailPopup;
    private Button buyButton;
    private View payButton;
    private View checkPayLayout;
    private View payLayout;
    private CouponUseDialog couponDialog;
    private ImageView payWayIcon;
    /**
     * Set when a touch down closed the price popup, so the click that follows on the tip icon does
     * not reopen it at once.
     */
    private boolean skipNextDismiss;
    /**
     * Money to charge, from MoneyUtils.fenToYuan of the point shortfall. refreshPrice sets it to 0
     * when the balance covers the price, and submitPay charges exactly this value.
     */
    private double payAmount;
    private boolean downloaded;
    private TextView chargeGetDoubleView;
    /**
     * Set after an H5 or URL payment page is opened; onResume clears it and polls the order once
     * the user comes back.
     */
    private boolean pendingH5Return;

    private String getPayWayCode() {
        return selectedPayWay == null ? "" : selectedPayWay.getCode();
    }

    public NewChapterBatchSubscribeView(Context context) {
        super(context);
        init(context);
    }

    public NewChapterBatchSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewChapterBatchSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * payBarHeight gets a first value here, but bindData overwrites it from the privacy checkbox
     * state before it is used for positioning.
     */
    private void init(Context context) {
        payBarHeight = DensityUtil.dp2px(context, 74);
        slideDistance = DensityUtil.dp2px(3.0f);
        statusBarHeight = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
        setOrientation(VERTICAL);
        LinearLayout.inflate(context, R.layout.view_new_batch_subscribe, this);
        initViews();
    }

    private void initViews() {
        View stubView = findViewById(R.id.view_stub);
        stubView.setOnClickListener(this);
        rootLayout = findViewById(R.id.layout_root);
        // Consuming every touch on the panel keeps taps inside it from falling through to
        // view_stub, whose click hides the panel.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        freeButton = findViewById(R.id.tv_free);
        freeButton.setOnClickListener(this);
        subscribeTitle = findViewById(R.id.tv_subscribe_title);
        beginChapterView =  findViewById(R.id.tv_begin_chapter);
        row1 = findViewById(R.id.layout_fv_row1);
        gradient1View = findViewById(R.id.tv_gradient1);
        gradient1View.setOnClickListener(this);
        gradient1TagView = findViewById(R.id.tv_gradient1_tag);
        gradient2View = findViewById(R.id.tv_gradient2);
        gradient2View.setOnClickListener(this);
        gradient2TagView = findViewById(R.id.tv_gradient2_tag);
        row2 = findViewById(R.id.layout_fv_row2);
        gradientAllView = findViewById(R.id.tv_gradient_all);
        gradientAllView.setOnClickListener(this);
        gradientAllTagView = findViewById(R.id.tv_gradient_all_tag);
        View customView = findViewById(R.id.tv_custom);
        customView.setOnClickListener(this);

        vipTipsLayout = findViewById(R.id.ll_vip_tips);
        vipTipsView = findViewById(R.id.tv_vip_tips);
        vipBenefitsIcon = findViewById(R.id.iv_vip_benefits);
        vipBenefitsIcon.setOnClickListener(this);
        experienceVipSelector = findViewById(R.id.iv_experience_vip_selector);
        experienceVipSelector.setSelected(true);
        experienceVipSelector.setOnClickListener(this);
        vipArrowIcon = findViewById(R.id.iv_vip_arrow);
        vipTipsLayout.setOnClickListener(this);

        priceInfoLayout = findViewById(R.id.ll_price_info);
        realPayView = findViewById(R.id.tv_real_pay);
        chargeGetDoubleView = findViewById(R.id.tv_charge_get_double);
        originalPriceView = findViewById(R.id.tv_original_price);

        buyButton = findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(this);

        payLayout = findViewById(R.id.ll_pay);
        payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        payWayIcon = findViewById(R.id.iv_pay_way_icon);
        chargeAmountView = findViewById(R.id.tv_charge_amount);
        View otherChargeButton = findViewById(R.id.btn_other_charge);
        otherChargeButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.layout_loading);
        // The loading overlay takes all touches, so the options and buttons under it cannot be
        // used while a request runs.
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        couponLayout = findViewById(R.id.ll_coupon_item);
        couponDivider = findViewById(R.id.v_coupon_divider);
        couponValueView = findViewById(R.id.tv_coupon_value);
        couponTipIcon = findViewById(R.id.iv_pay_tip_icon);
        couponLayout.setOnClickListener(this);
        couponTipIcon.setOnClickListener(this);
        privacyCheckBox = findViewById(R.id.privacy_checkbox);
        checkPayLayout=findViewById(R.id.ll_check_pay);
        actionLayout = findViewById(R.id.ll_action);

        seekLayout = findViewById(R.id.ll_seek);
        seekDiscountView = findViewById(R.id.tv_seek_discount);
        seekChapterCountView = findViewById(R.id.tv_seek_chapter_count);
        seekDiscountAmountView = findViewById(R.id.tv_seek_discount_amount);
        seekAmountView = findViewById(R.id.tv_seek_amount);
        seekBuyButton = findViewById(R.id.tv_seek_buy);
        chapterSeekBar = findViewById(R.id.sb_seek_chapter_progress);
        seekBuyButton.setOnClickListener(this);
        seekSpace1 = findViewById(R.id.v_seek_space1);
        seekSpace2 = findViewById(R.id.v_seek_space2);

        // Every progress change, whether from the user, initSeekBar or trySelectCouponForSeek,
        // redraws the seek labels, picks a fresh best coupon for the new amount and refreshes the
        // price without animation.
        chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The discount percent is shown in tens when it is a round number: 80 becomes 8
                // and 100 becomes 10, while 85 stays 85. So the test against 10 below means the
                // count falls in no discount tier.
                int discount = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), getSeekBarCount());
                if (discount % 10 == 0) {
                    discount = discount / 10;
                }
                seekDiscountView.setText(getResources().getString(R.string.discount_int_format, discount));
                seekChapterCountView.setText(getResources().getString(R.string.next_chapters, getSeekBarCount()));
                seekDiscountAmountView.setText(getResources().getString(R.string.charge_custom_point,
                        getSeekBarSubscribeRateAmount()));

                int originPoint = getSeekBarOriginAmount();
                SpannableStringBuilder amountSpan = new SpannableStringBuilder(getResources().getString(R.string.charge_custom_point,
                        originPoint));

                // With no discount, the discount labels and spacers are hidden and the original
                // amount is centred; otherwise the original amount is shown struck through beside
                // the discounted one.
                if (discount == 10) {
                    seekSpace1.setVisibility(GONE);
                    seekSpace2.setVisibility(GONE);
                    seekDiscountView.setVisibility(View.GONE);
                    seekDiscountAmountView.setVisibility(View.GONE);
                    seekChapterCountView.setGravity(Gravity.CENTER_HORIZONTAL);
                    seekAmountView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    seekSpace1.setVisibility(VISIBLE);
                    seekSpace2.setVisibility(VISIBLE);
                    seekDiscountView.setVisibility(VISIBLE);
                    seekDiscountAmountView.setVisibility(View.VISIBLE);
                    seekChapterCountView.setGravity(Gravity.START);
                    seekAmountView.setGravity(Gravity.START);
                    amountSpan.setSpan(new StrikethroughSpan(), 0, amountSpan.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                seekAmountView.setText(amountSpan);

                // This replaces any coupon the user chose, since the old one may not fit the new
                // amount.
                CouponBean bestCoupon = CouponUtil.pickBestCoupon(2, getSelectGradientPoints(), null, coupons);
                setCoupon(bestCoupon, true);
                refreshPrice(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns whether a popup was open and has been closed; onInterceptTouchEvent keeps the result
     * in skipNextDismiss.
     */
    private boolean dismissPopup() {
        if (priceDetailPopup != null && priceDetailPopup.isShowing()) {
            priceDetailPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * userAction true clears noCouponSelected, while refreshPrice passes false so an earlier
     * no-coupon choice survives its own coupon updates. The coupon's points are measured against
     * the current selection's price, so the selection must be set before calling.
     */
    private void setCoupon(@Nullable CouponBean couponBean, boolean userAction) {
        if (userAction) noCouponSelected = false;
        selectedCoupon = couponBean;
        couponPoints = CouponUtil.getCouponDiscount(getSelectGradientPoints(), selectedCoupon);
        couponValueView.setText(getCouponText());
        // The arrow and dark text mark the coupon row as clickable only when the server sent at
        // least one coupon.
        if (hasCoupons()) {
            couponValueView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, R.drawable.choose_pay_way_arrow, 0);
            couponValueView.setTextColor(getResources().getColor(R.color.gray_33));
        } else {
            couponValueView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, 0, 0);
            couponValueView.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    private boolean hasCoupons() {
        return coupons != null && coupons.size() != 0;
    }

    /**
     * True when a VIP user's option price is lower than the normal one, or when a coupon is
     * selected; refreshPrice shows the first-charge-double line only when this returns false. No
     * selected option, as in seek mode or with the free button, gives false.
     */
    private boolean isDoubleChargeEligible() {
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selected = getSelectGradientOption();
        if (selected == null)
            return false;
        return (UserManager.getUserAccount().isVip()
                && selected.getVip_amount() < selected.getAmount())
                || selectedCoupon != null;
    }

    /**
     * Returns the 1-based gradient of the first enabled option, or 0 for a null or empty list or
     * when all are disabled. For example, [disabled, enabled, enabled] gives 2.
     */
    private int firstEnabledIndex(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (options == null || options.isEmpty()) return 0;
        for (int i = 0; i < options.size(); i++) {
            if (!options.get(i).isDisable()) return i + 1;
        }
        return 0;
    }

    /**
     * Like firstEnabledIndex, but it looks at no more than the first three options and skips null
     * entries; the list must not be null. It gives 0, the free button, when none of them is
     * enabled.
     */
    private int firstAvailableGradient(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (options.size() > 0) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean first = options.get(0);
            if (first != null && !first.isDisable()) {
                return 1;
            }
        }
        if (options.size() > 1) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean second = options.get(1);
            if (second != null && !second.isDisable()) {
                return 2;
            }
        }
        if (options.size() > 2) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean third = options.get(2);
            if (third != null && !third.isDisable()) {
                return 3;
            }
        }
        return 0;
    }

    private void refreshChapterName() {
        String chapterName;
        // A fixed label replaces the chapter name when the panel was opened on the chapter the
        // server response starts at; names longer than 15 characters are cut to 15.
        if (currentChapter && subscribeData.getChapter_id() == chapterId) {
            chapterName = "当前章";
        } else if (TextUtils.isEmpty(subscribeData.getChapter_name())) {
            chapterName = "";
        } else {
            chapterName = subscribeData.getChapter_name();
        }
        if (chapterName.length() > 15) {
            chapterName = chapterName.substring(0, 15);
        }
        String text = getResources().getString(R.string.begin_chapter_format, chapterName);
        // In seek mode beginChapterView holds the fixed batch title set by bindData, so the start
        // chapter goes into subscribeTitle instead; the other mode swaps the two.
        if (isBatchSeekMode()) {
            subscribeTitle.setText(text);
        } else {
            beginChapterView.setText(text);
        }
    }

    /**
     * Needs both a non-empty option list and the user config flag; bindData shows the coupon row,
     * and refreshPrice chooses the saved-points text, only when this holds.
     */
    private boolean hasGradientOptions() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribeData.getOptions();
        return (options != null && !options.isEmpty() &&
                ReaderConfigUtil.isUserConfigFlagOn());
    }

    /**
     * Fills the three option buttons from the first three options. Each shows a bold title on line
     * one and, when the option is enabled, a smaller price line. For a VIP user whose vip_amount
     * is non-zero and below amount, the line is the VIP price, a separator and the normal price,
     * with only the normal price struck through. Disabled options show just the title, cannot be
     * clicked and hide their tag.
     */
    private void refreshGradientOptions() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribeData.getOptions();
        if (options == null)
            return;
        ReaderConfigUtil.getBatchSubscribeDiscounts();

        if (options.size() > 0) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean0 = options.get(0);
            SpannableStringBuilder fiveGradientSpan = new SpannableStringBuilder();
            fiveGradientSpan.append(optionsBean0.getTitle());
            fiveGradientSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, fiveGradientSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!optionsBean0.isDisable()) {
                String fiveGradientAmountText = getResources().getString(R.string.charge_custom_point,
                        optionsBean0.getAmount());
                String prefix5 = "";
                if (UserManager.getUserAccount().isVip()
                        && optionsBean0.getVip_amount() != 0
                        && optionsBean0.getVip_amount() < optionsBean0.getAmount()) {
                    prefix5 = getResources().getString(R.string.charge_custom_point,
                            optionsBean0.getVip_amount()) + getResources().getString(R.string.symbol_split_point);
                }
                fiveGradientSpan.append("\n");
                // start5 marks where the price line begins; the strikethrough starts after the VIP
                // prefix, so only the normal price is crossed out.
                int start5 = fiveGradientSpan.length();
                int prefix5Length = prefix5.length();
                fiveGradientSpan.append(prefix5 + fiveGradientAmountText);
                int end5 = fiveGradientSpan.length();
                fiveGradientSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle),
                        start5, end5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(prefix5)) {
                    fiveGradientSpan.setSpan(new StrikethroughSpan(), start5 + prefix5Length, end5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            gradient1View.setText(fiveGradientSpan);
            gradient1View.setVisibility(View.VISIBLE);
            gradient1View.setEnabled(!optionsBean0.isDisable());

            String optionTag = SubscribeManager.getInstance().getOptionTag(optionsBean0);
            if (!TextUtils.isEmpty(optionTag) && !optionsBean0.isDisable()) {
                gradient1TagView.setText(optionTag);
                gradient1TagView.setVisibility(View.VISIBLE);
            } else {
                gradient1TagView.setVisibility(View.GONE);
            }
        }

        if (options.size() > 1) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean1 = options.get(1);
            SpannableStringBuilder fiftyGradientSpan = new SpannableStringBuilder();
            fiftyGradientSpan.append(optionsBean1.getTitle());
            fiftyGradientSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, fiftyGradientSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!optionsBean1.isDisable()) {
                String fiftyGradientAmountText = getResources().getString(R.string.charge_custom_point,
                        optionsBean1.getAmount());
                String prefix50 = "";
                if (UserManager.getUserAccount().isVip()
                        && optionsBean1.getVip_amount() != 0
                        && optionsBean1.getVip_amount() < optionsBean1.getAmount()) {
                    prefix50 = getResources().getString(R.string.charge_custom_point,
                            optionsBean1.getVip_amount()) + getResources().getString(R.string.symbol_split_point);
                }
                fiftyGradientSpan.append("\n");
                int start50 = fiftyGradientSpan.length();
                int prefix5Length1 = prefix50.length();
                fiftyGradientSpan.append(prefix50 + fiftyGradientAmountText);
                int end50 = fiftyGradientSpan.length();
                fiftyGradientSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle),
                        start50, end50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(prefix50)) {
                    fiftyGradientSpan.setSpan(new StrikethroughSpan(), start50 + prefix5Length1, end50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            gradient2View.setText(fiftyGradientSpan);
            gradient2View.setVisibility(View.VISIBLE);
            gradient2View.setEnabled(!optionsBean1.isDisable());

            String optionTag = SubscribeManager.getInstance().getOptionTag(optionsBean1);
            if (!TextUtils.isEmpty(optionTag) && !optionsBean1.isDisable()) {
                gradient2TagView.setText(optionTag);
                gradient2TagView.setVisibility(View.VISIBLE);
            } else {
                gradient2TagView.setVisibility(View.GONE);
            }
        }

        if (options.size() > 2) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean2 = options.get(2);
            SpannableStringBuilder hundredGradientSpan = new SpannableStringBuilder();
            hundredGradientSpan.append(optionsBean2.getTitle());
            hundredGradientSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, hundredGradientSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!optionsBean2.isDisable()) {
                String hundredGradientAmountText = getResources().getString(R.string.charge_custom_point,
                        optionsBean2.getAmount());
                String prefix100 = "";
                // The third option also starts its price line with its chapter count, so its
                // strikethrough is measured back from the end of the line instead of from its
                // start.
                String prefixChapterCount = getResources().getString(R.string.chapter_count_name,
                        optionsBean2.getChapter_count()) + getResources().getString(R.string.symbol_split_point);
                if (UserManager.getUserAccount().isVip()
                        && optionsBean2.getVip_amount() != 0
                        && optionsBean2.getVip_amount() < optionsBean2.getAmount()) {
                    prefix100 = getResources().getString(R.string.charge_custom_point,
                            optionsBean2.getVip_amount()) + getResources().getString(R.string.symbol_split_point);
                }
                hundredGradientSpan.append("\n");
                int start100 = hundredGradientSpan.length();
                hundredGradientSpan.append(prefixChapterCount + prefix100 + hundredGradientAmountText);
                int end100 = hundredGradientSpan.length();
                hundredGradientSpan.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle),
                        start100, end100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(prefix100)) {
                    // end100 minus the amount text length is where the normal price begins, after
                    // both the chapter-count and VIP prefixes.
                    hundredGradientSpan.setSpan(new StrikethroughSpan(), end100 - hundredGradientAmountText.length(), end100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            gradientAllView.setText(hundredGradientSpan);
            gradientAllView.setVisibility(View.VISIBLE);
            gradientAllView.setEnabled(!optionsBean2.isDisable());

            String optionTag = SubscribeManager.getInstance().getOptionTag(optionsBean2);
            if (!TextUtils.isEmpty(optionTag) && !optionsBean2.isDisable()) {
                gradientAllTagView.setText(optionTag);
                gradientAllTagView.setVisibility(View.VISIBLE);
            } else {
                gradientAllTagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exactly one of the four buttons is marked selected to match selectedGradient; values outside
     * 0 to 3 leave none selected.
     */
    private void refreshGradientSelection() {
        freeButton.setSelected(false);
        gradient1View.setSelected(false);
        gradient2View.setSelected(false);
        gradientAllView.setSelected(false);
        switch (selectedGradient) {
            case 0:
                freeButton.setSelected(true);
                break;
            case 1:
                gradient1View.setSelected(true);
                break;
            case 2:
                gradient2View.setSelected(true);
                break;
            case 3:
                gradientAllView.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses among four texts: no coupons at all, coupons that do not fit the current price,
     * fitting coupons with none chosen, or the chosen coupon's title.
     */
    private String getCouponText() {
        List<CouponBean> usefulCouponList = CouponUtil.getAvailableCoupons(2, getSelectGradientPoints(),
                null, coupons);
        if (coupons == null || coupons.size() == 0) {
            return getResources().getString(R.string.no_can_use_coupon);
        } else {
            if (usefulCouponList == null || usefulCouponList.size() == 0) {
                return getResources().getString(R.string.position_no_can_use_coupon);
            } else if (selectedCoupon == null) {
                return getResources().getString(R.string.not_use_coupon);
            } else {
                return selectedCoupon.title;
            }
        }
    }

    /**
     * Returns the 1-based gradient of the first enabled option whose price, after VIP and batch
     * discounts, accepts the coupon, or -1 when none does or either argument is null.
     */
    private int findCouponGradient(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options, CouponBean couponBean) {
        if (couponBean == null || options == null) {
            return -1;
        }
        for (int i = 0; i < options.size(); i++) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(i);
            if (option.isDisable()) continue;
            int points = getOptionPoints(option);
            if (CouponUtil.isCouponApplicable(2, points, null, couponBean)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns true when the coupon fits the current seek amount as it is. Otherwise it adds
     * chapter prices one by one and stops at the first count whose discounted price accepts the
     * coupon. It then moves the seek bar to the ten-chapter step that covers that count, which
     * fires the seek listener. It returns false, leaving the bar unchanged, if no count up to the
     * whole list qualifies.
     */
    private boolean trySelectCouponForSeek(CouponBean couponBean) {
        if (couponBean == null || subscribeChapters == null) {
            return false;
        }
        if (CouponUtil.isCouponApplicable(2, getSelectGradientPoints(), null, couponBean)) {
            return true;
        }
        // The VIP rate is used here only when the device-level VIP discount switch is on; 100
        // leaves the price unchanged.
        int vipDiscountRate = DeviceUtils.isVipDiscountOn() ? UserManager.getUserAccount().getVipDiscountRate() : 100;
        int amount = 0;
        for (int index = 0; index < subscribeChapters.size(); index++) {
            BookChapterModel chapter = subscribeChapters.get(index);
            amount += chapter == null ? 0 : chapter.price;
            int discount = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), index + 1);
            // Price after the VIP rate and then after the tier discount, each rounded down: 523
            // points at rate 80 gives 418, and a 90 percent tier turns that into 376.
            int points = (int) Math.floor(Math.floor(amount * vipDiscountRate / 100) * discount / 100.0);
            if (CouponUtil.isCouponApplicable(2, points, null, couponBean)) {
                // Rounds the count up to a whole step: index 22 means 23 chapters and progress 3,
                // so the bar selects 30 chapters, which getSeekBarCount caps at the list size.
                chapterSeekBar.setProgress((index + 1) % 10 > 0 ? (index + 1) / 10 + 1 : (index + 1) / 10);
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes everything that depends on the selection, coupon or balance, and must run after
     * any of them changes. It first works out whether the balance falls short even at the VIP
     * rate, which decides the experience-VIP offer. It then prices the selection with the coupon,
     * writes the price text, and shows either the buy button or the pay bar with the amount to
     * charge. animate chooses between the animated and the instant switch.
     */
    private void refreshPrice(boolean animate) {
        int originPoints = 0;
        int balance = User.getInstance().getBalance();
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean = getSelectGradientOption();
        if (isBatchSeekMode()) {
            originPoints = getSeekBarOriginAmount();
        } else if (optionsBean != null) {
            originPoints = optionsBean.getAmount();
        }
        // Seek mode takes the tier from the seek count and the option mode from the option's
        // chapter count; both fall back to 100 when no tier matches.
        int discount = isBatchSeekMode() ? getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), getSeekBarCount()) : getGradientDiscount(ReaderConfigUtil.getBatchSubscribeDiscounts(), optionsBean);
        if (DeviceUtils.isCouponEnabled()) {
            // Uses the account's VIP rate whether or not the user is a VIP, to get the price as it
            // would be with VIP: 500 points at rate 80 with a 90 percent tier gives 360. With a
            // balance of 300, 300 < 360 sets vipDiscountApplied.
            int discountDisPoints = (int) Math.floor(Math.floor(originPoints * UserManager.getUserAccount().getVipDiscountRate() / 100) * discount / 100.0);
            CouponBean usingCoupon = null;
            // A selected coupon that still fits is kept; otherwise the best one for this price is
            // picked, unless the user asked for none.
            if (!noCouponSelected) {
                usingCoupon = selectedCoupon != null && CouponUtil.isCouponApplicable(2, discountDisPoints, null, selectedCoupon)
                        ? selectedCoupon : CouponUtil.pickBestCoupon(2, discountDisPoints,
                        null, coupons);//使用推荐优惠券
            }
            vipDiscountApplied = balance < (usingCoupon == null ? discountDisPoints : discountDisPoints - CouponUtil.getCouponDiscount(discountDisPoints, usingCoupon));
        } else {
            vipDiscountApplied = false;
        }

        // Runs after vipDiscountApplied is settled because the tip text and selector visibility
        // depend on it. It runs before the real price is taken because isVipDiscountSelected reads
        // the selector it shows or hides.
        refreshVipTips(bookId, chapterId, originPoints);


        // Actual price of the selection after VIP and tier discounts, before the coupon; in seek
        // mode getOptionPoints ignores optionsBean and uses the seek amount.
        int realPoints = getOptionPoints(optionsBean);
        if (DeviceUtils.isCouponEnabled()) {//如果开启了优惠券
            CouponBean usingCoupon = null;
            if (!noCouponSelected) {
                usingCoupon = selectedCoupon != null && CouponUtil.isCouponApplicable(2, realPoints, null, selectedCoupon)
                        ? selectedCoupon : CouponUtil.pickBestCoupon(2, realPoints, null, coupons);//使用推荐优惠券
            }
            // setCoupon with userAction false updates couponPoints for this price without clearing
            // an explicit no-coupon choice. When coupons are disabled, couponPoints keeps whatever
            // it last held.
            setCoupon(usingCoupon, false);
        }

        realPoints -= couponPoints;
        SpannableStringBuilder realPayBuilder = new SpannableStringBuilder();
        realPayBuilder.append(getResources().getString(R.string.real_pay));
        realPayBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, realPayBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.append(" ");
        int start1 = realPayBuilder.length();
        realPayBuilder.append(String.valueOf(realPoints));
        int end1 = realPayBuilder.length();
        realPayBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)),
                start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.setSpan(new AbsoluteSizeSpan(15, true),
                start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.setSpan(new StyleSpan(Typeface.BOLD), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.append(" ");
        realPayBuilder.append(getResources().getString(R.string.unit_point));
        // With options, the text adds the total saved: for original 500, price 360 before the
        // coupon and a 20-point coupon, it appends 160. Without options, it instead shows the
        // original price struck through when it is higher than what is paid.
        if (hasGradientOptions()) {
            int discountPoints = originPoints - getOptionPoints(optionsBean);
            if ((discountPoints + couponPoints) > 0) {
                realPayBuilder.append
                        (getResources().getString(R.string.discount_coupon_point, String.valueOf
                                (discountPoints + couponPoints)));
                couponTipIcon.setVisibility(View.VISIBLE);
            } else {
                couponTipIcon.setVisibility(View.GONE);
            }
        } else {
            if (originPoints > realPoints) {
                realPayBuilder.append(" (");
                realPayBuilder.append(getResources().getString(R.string.original_price));
                realPayBuilder.append(" ");
                int start = realPayBuilder.length();
                realPayBuilder.append(String.valueOf(originPoints));
                realPayBuilder.append(getResources().getString(R.string.unit_point));
                int end = realPayBuilder.length();
                realPayBuilder.setSpan(new StrikethroughSpan(),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                realPayBuilder.append(")");
            }
            couponTipIcon.setVisibility(View.GONE);
        }
        realPayView.setText(realPayBuilder);
        updateBalance();
        // A balance that covers the price shows the buy button and clears payAmount. Otherwise the
        // shortfall is charged: a balance of 300 against 340 leaves 40 points, which are passed to
        // MoneyUtils.fenToYuan for the charge amount and shown formatted on the pay bar.
        if (balance >= realPoints) {//余额足够支付
            payAmount = 0;
            showPayBar(animate);
            chargeGetDoubleView.setVisibility(View.GONE);
        } else {//余额不够支付，需要充值
            int chargePoints = realPoints - balance;
            payAmount = MoneyUtils.fenToYuan(chargePoints);
            switchToPayLayout(animate);
            // The first-charge-double line offers the shortfall again as bonus points; it stays
            // hidden when a VIP price or a coupon is already in play.
            if (ReaderConfigUtil.isFirstChargeDoubleEnabled() && !isDoubleChargeEligible()) {
                SpannableStringBuilder chargeGetDoubleBuilder = new SpannableStringBuilder();
                chargeGetDoubleBuilder.append(getResources().getString(R.string.first_charge_double));
                chargeGetDoubleBuilder.append(getResources().getString(R.string.symbol_split_point));
                chargeGetDoubleBuilder.append("送").append(String.valueOf(chargePoints)).append(getResources().getString(R.string.unit_point));
                chargeGetDoubleView.setText(chargeGetDoubleBuilder);
                chargeGetDoubleView.setVisibility(View.VISIBLE);
            } else {
                chargeGetDoubleView.setVisibility(View.GONE);
            }

            chargeAmountView.setText(getResources().getString(R.string.rmb_string_format,
                    MoneyUtils.formatAmount(chargePoints)));
        }

        // Gradient 0 has nothing to buy, so the button downloads free chapters and is labelled
        // differently when the book was already downloaded.
        if (selectedGradient == 0) {
            if (downloaded)
                buyButton.setText(R.string.re_download);
            else
                buyButton.setText(R.string.download_only);
        } else {
            buyButton.setText(R.string.buy);
        }
        // Keeps the loading overlay the same height as the panel, which refreshVipTips may have
        // just changed.
        FrameLayout.LayoutParams loadingLayoutParams = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        loadingLayoutParams.height = (int) contentHeight;
        loadingLayout.setLayoutParams(loadingLayoutParams);
    }

    /**
     * Shows or hides the VIP tips row.
     *
     * @return 2 when the experience VIP selector is shown, 1 when the arrow is shown, otherwise 0
     */
    private int refreshVipTips(int statBookId, int statChapterId, int price) {
        // Showing the tip row adds its 49dp height to contentHeight. With vipDiscountApplied the
        // row offers the experience-VIP selector and returns 2. For VIP users, or when the device
        // switch hides tips, it shows text only and returns 0; otherwise it shows an arrow to the
        // VIP page and returns 1. A show stat is sent whenever the row appears without the
        // experience-VIP offer.
        float tipHeight = DensityUtil.dp2px(49);
        int couponType = 0;
        CharSequence text = buildVipTipText(price);
        if (shouldShowVipTips(text)) {
            vipTipsView.setText(text);
            vipTipsLayout.setVisibility(VISIBLE);
            contentHeight += tipHeight;
            if (vipDiscountApplied) {
                vipBenefitsIcon.setVisibility(VISIBLE);
                vipArrowIcon.setVisibility(GONE);
                experienceVipSelector.setVisibility(VISIBLE);
                couponType = 2;
            } else if (UserManager.getUserAccount().isVip() || DeviceUtils.isVipTipHidden()) {
                vipBenefitsIcon.setVisibility(GONE);
                vipArrowIcon.setVisibility(GONE);
                experienceVipSelector.setVisibility(GONE);
            } else {
                vipBenefitsIcon.setVisibility(GONE);
                vipArrowIcon.setVisibility(VISIBLE);
                experienceVipSelector.setVisibility(GONE);
                couponType = 1;
            }
            if (!vipDiscountApplied) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vipbooktype", vipBookType);
                    if (statChapterId != 0)
                        jsonObject.put("chapter", statChapterId);
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                            getPosCode(), getVipTipsItemCode(),
                            statBookId, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            vipTipsLayout.setVisibility(GONE);
        }
        return couponType;
    }

    /**
     * All of these must hold: VIP is open for the account, the tip text is non-empty, the response
     * has options, the book's VIP type is not 3, and the account's VIP discount rate may be used.
     */
    private boolean shouldShowVipTips(CharSequence text) {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options =
                subscribeData.getOptions();
        return UserManager.getUserAccount().isVipOpen()
                && !TextUtils.isEmpty(text) && options != null
                && !options.isEmpty() &&
                vipBookType != 3
                && UserManager.getUserAccount().isVipDisCountRateAble();
    }

    /**
     * Picks a configured template by state, in this order: experience-VIP offer, expired VIP,
     * current VIP, or non-VIP, each with a variant for a non-zero price. [discount] becomes the
     * rate in tens when round, so 80 gives 8 and 85 stays 85; [amount] becomes the saving, so
     * price 500 at rate 80 gives 100. Returns an empty string when tips are hidden, and whatever
     * text was built if the template work throws.
     */
    private CharSequence buildVipTipText(int price) {
        if (DeviceUtils.isVipTipHidden()) return "";
        int vipDiscountFactor = UserManager.getUserAccount().getVipDiscountRate();
        int discountPrice = price * vipDiscountFactor / 100;
        int finalDiscount = vipDiscountFactor % 10 == 0 ? vipDiscountFactor / 10
                : vipDiscountFactor;
        String vipDiscountText = null;
        boolean isVip = UserManager.getUserAccount().isVip();
        boolean isVipExpired = UserManager.getUserAccount().isVipExpired();
        try {
            if (vipDiscountApplied) {
                vipDiscountText = ReaderConfigUtil.getChargeGetVipText();
            } else if (isVipExpired) {
                vipDiscountText = ReaderConfigUtil.getBatchSubVipExpiredText(price > 0);
            } else if (isVip) {
                vipDiscountText = ReaderConfigUtil.getBatchSubVipText(price > 0);
            } else {
                vipDiscountText = ReaderConfigUtil.getBatchSubText(price > 0);
            }
            if (vipDiscountText != null && vipDiscountText.contains("[discount]")) {
                vipDiscountText = vipDiscountText.replace("[discount]", String.valueOf(finalDiscount));
            }
            if (vipDiscountText != null && vipDiscountText.contains("[amount]")) {
                vipDiscountText = vipDiscountText.replace("[amount]", String.valueOf(price - discountPrice));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vipDiscountText;
    }

    /**
     * Acts only when navigation height is requested and the computed height changed since the last
     * call. The panel moves only while it sits at or above its resting position: statusBarHeight
     * down when the new height is zero, and up otherwise.
     */
    public void updateNavigationOffset() {
        if (!needAddNavigationHeight) {
            return;
        }
        int newNavBarHeight = getAddNavigationBarHeight();
        if (navigationBarHeight == newNavBarHeight) {
            return;
        }
        navigationBarHeight = newNavBarHeight;
        if (rootLayout.getTranslationY() <= 0) {
            if (newNavBarHeight <= 0) {
                rootLayout.setTranslationY(rootLayout.getTranslationY() + statusBarHeight);
            } else {
                rootLayout.setTranslationY(rootLayout.getTranslationY() - statusBarHeight);
            }
        }
    }

    /**
     * Returns 0, so every target position that subtracts it uses no navigation offset.
     */
    private int getAddNavigationBarHeight() {
        return 0;
    }

    /**
     * Moves the panel into the pay state, where the pay bar and checkout row replace the buy
     * button. In seek mode it only changes visibility, and reports a show stat when the pay state
     * was not already up. In the option mode it cancels a running switch and returns early if the
     * panel already sits at the pay position, so the stat is not reported twice. Otherwise it
     * jumps or animates over 300 ms.
     */
    private void switchToPayLayout(boolean animate) {
        if (isBatchSeekMode()) {
            if (seekBuyButton.getVisibility() == VISIBLE ||
                    payLayout.getVisibility() != VISIBLE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        getPosCode(), getStatCode(true), bookId,
                        null, System.currentTimeMillis(), -1, buildPayStatJson(true));
            }
            seekBuyButton.setVisibility(INVISIBLE);
            payLayout.setVisibility(VISIBLE);
            buyButton.setVisibility(INVISIBLE);
            checkPayLayout.setVisibility(VISIBLE);
            checkPayLayout.setAlpha(1);
        } else {
            if (animatorSet != null && animatorSet.isRunning())
                animatorSet.cancel();
            navigationBarHeight = getAddNavigationBarHeight();
            float translateY = -navigationBarHeight;
            if (rootLayout.getTranslationY() == translateY)
                return;
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    getPosCode(), getStatCode(true), bookId,
                    null, System.currentTimeMillis(), -1, buildPayStatJson(true));

            // The instant path does not move rootLayout; bindData follows with
            // animateRootPosition, which reads payLayout's visibility to choose the target.
            if (!animate) {
                priceInfoLayout.setTranslationY(-slideDistance);
                buyButton.setAlpha(0);
                buyButton.setVisibility(INVISIBLE);
                payLayout.setVisibility(VISIBLE);
                checkPayLayout.setAlpha(1);
                checkPayLayout.setVisibility(VISIBLE);
                return;
            }

            ObjectAnimator rootTranslateAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y,
                    rootLayout.getTranslationY(), translateY);
            ObjectAnimator priceInfoTranslateAnimator = ObjectAnimator.ofFloat(priceInfoLayout, TRANSLATION_Y,
                    priceInfoLayout.getTranslationY(), -slideDistance);
            ObjectAnimator buyAlphaAnimator = ObjectAnimator.ofFloat(buyButton, ALPHA,
                    buyButton.getAlpha(), 0);
            ObjectAnimator payLayoutAlphaAnimator = ObjectAnimator.ofFloat(checkPayLayout, ALPHA,
                    checkPayLayout.getAlpha(), 1);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            // The pay views become visible as the animation starts so they can fade in, and the
            // buy button is hidden only at the end, after fading out; animating blocks clicks
            // meanwhile.
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    checkPayLayout.setVisibility(VISIBLE);
                    payLayout.setVisibility(VISIBLE);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    buyButton.setVisibility(INVISIBLE);
                    animating = false;
                }
            });
            animatorSet.playTogether(rootTranslateAnimator, priceInfoTranslateAnimator,
                    buyAlphaAnimator, payLayoutAlphaAnimator);
            animatorSet.start();
        }
    }

    /**
     * Mirror of switchToPayLayout for when the balance covers the price: the buy button returns,
     * and the panel settles payBarHeight lower, hiding the pay area below the screen edge. Stats
     * use the non-pay code, and the early return on an unchanged position avoids reporting the
     * show twice.
     */
    private void showPayBar(boolean animate) {
        if (isBatchSeekMode()) {
            if (seekBuyButton.getVisibility() != VISIBLE ||
                    payLayout.getVisibility() == VISIBLE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        getPosCode(), getStatCode(true), bookId,
                        null, System.currentTimeMillis(), -1, buildPayStatJson(true));
            }
            seekBuyButton.setVisibility(VISIBLE);
            payLayout.setVisibility(INVISIBLE);
            buyButton.setVisibility(INVISIBLE);
            checkPayLayout.setVisibility(VISIBLE);
            checkPayLayout.setAlpha(1);
        } else {
            if (animatorSet != null && animatorSet.isRunning())
                animatorSet.cancel();
            navigationBarHeight = getAddNavigationBarHeight();
            float translateY = -navigationBarHeight + payBarHeight;
            if (rootLayout.getTranslationY() == translateY)
                return;
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                    getPosCode(), getStatCode(false), bookId,
                    null, System.currentTimeMillis(), -1, buildPayStatJson(false));

            if (!animate) {
                priceInfoLayout.setTranslationY(0);
                buyButton.setAlpha(1);
                buyButton.setVisibility(VISIBLE);
                payLayout.setVisibility(INVISIBLE);
                checkPayLayout.setAlpha(0);
                checkPayLayout.setVisibility(INVISIBLE);
                return;
            }

            ObjectAnimator rootTranslateAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y,
                    rootLayout.getTranslationY(), translateY);
            ObjectAnimator priceInfoTranslateAnimator = ObjectAnimator.ofFloat(priceInfoLayout, TRANSLATION_Y,
                    priceInfoLayout.getTranslationY(), 0);
            ObjectAnimator buyAlphaAnimator = ObjectAnimator.ofFloat(buyButton, ALPHA,
                    buyButton.getAlpha(), 1);
            ObjectAnimator payLayoutAlphaAnimator = ObjectAnimator.ofFloat(checkPayLayout, ALPHA,
                    checkPayLayout.getAlpha(), 0);

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            // The buy button is made visible at the start so it can fade in, and the pay views are
            // hidden only once they have faded out.
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    buyButton.setVisibility(VISIBLE);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    checkPayLayout.setVisibility(INVISIBLE);
                    payLayout.setVisibility(INVISIBLE);
                    animating = false;
                }
            });
            animatorSet.playTogether(rootTranslateAnimator, priceInfoTranslateAnimator,
                    buyAlphaAnimator, payLayoutAlphaAnimator);
            animatorSet.start();
        }
    }

    /**
     * Makes the view visible and slides the panel to its resting position for the current state.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        animateRootPosition();
    }

    /**
     * Needs the callback for the activity. The dialog is built once and reused. Confirming checks
     * the order a single time with the current tag, and cancelling offers the discount payment if
     * the last order carried one.
     */
    private void showPayWaitDialog() {
        if (batchSubscribeCallback == null) {
            return;
        }

        if (payCheckDialog == null) {
            payCheckDialog = new PayCheckDialog(batchSubscribeCallback.getActivity());
            payCheckDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showPayProgress("正在查询支付结果...");
                    AccountManager.getInstance().checkOrderOnce
                            (getPayWayCode(), orderId, 0, batchTag);
                }

                @Override
                public void onCancel() {
                    tryShowDiscountPay();
                }
            });
        }
        payCheckDialog.show();
    }

    private void showPayProgress(String message) {
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback != null) {
            callback.showLoading(message);
        }
    }

    /**
     * The event handlers below receive results only while the view is attached; events posted
     * while it is detached are not delivered to it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Must be forwarded by the host when its screen resumes, and does nothing while this view is
     * hidden. It polls the order status after an H5 payment, or while the pay-check dialog is open
     * for a known order. After the separate charge screen, it refreshes the price only if the
     * balance moved, and re-reads the pay way either way.
     */
    public void onResume() {
        if (this.getVisibility() != VISIBLE) {
            return;
        }
        if (pendingH5Return) {
            pendingH5Return = false;
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
        } else if (orderId != 0 && payCheckDialog != null && payCheckDialog.isShowing()) {
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
        }
        if (returnFromOtherCharge) {
            returnFromOtherCharge = false;
            if (User.getInstance().getBalance() != balanceBeforeCharge) {
                refreshPrice(true);
            }
            refreshPayIcon();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped during animations, while a purchase request is in flight, and when
        // ClickUtils reports a fast repeat click.
        if (animating || purchasing || ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_pay_tip_icon:
                showPayTipPopup();
                break;
            case R.id.tv_custom:
                // The custom-count option hides the panel first and opens DownloadActivity from
                // the hide callback. It passes the book, the chapter and the server's config
                // options, and the result goes back through the host callback.
                hideView(new Runnable() {
                    @Override
                    public void run() {
                        BatchSubscribeCallback callback = batchSubscribeCallback;
                        if (callback == null)
                            return;
                        Activity activity = callback.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            Intent intent = new Intent(activity, DownloadActivity.class);
                            intent.putExtra("wkwfreader.intent.extra.BOOK_ID", bookId);
                            intent.putExtra("wkwfreader.intent.extra.CHAPTER_ID", chapterId);
                            intent.putExtra("wkwfreader.intent.extra.SUBSCRIBE_GRADIENT",
                                    subscribeData.getConfig_options());
                            batchSubscribeCallback.startActivityForResult
                                    (intent, 205);
                        }
                    }
                });
                break;
            case R.id.tv_free:
                if (selectedGradient != 0) {
                    selectedGradient = 0;
                    // When the batch policy flag is on, the choice is saved so
                    // restoreGradientSelection can bring it back next time.
                    if (ReaderConfigUtil.isBatchSubPolicyEnabled())
                        ReaderConfig2.getInstance().setBatchSubscribeGradient(selectedGradient);
                    refreshGradientSelection();
                    // The free button has no price, so the coupon is cleared; setCoupon with true
                    // also drops an earlier no-coupon choice.
                    setCoupon(null, true);
                    refreshPrice(true);
                }
                break;
            case R.id.tv_gradient1:
                // isGradientAvailable only checks that the option exists; disabled options are
                // kept out because refreshGradientOptions disables their views.
                if (selectedGradient != 1 && isGradientAvailable(1)) {
                    selectedGradient = 1;
                    if (ReaderConfigUtil.isBatchSubPolicyEnabled())
                        ReaderConfig2.getInstance().setBatchSubscribeGradient(selectedGradient);
                    refreshGradientSelection();
                    // Choosing a new option picks the best coupon for its price, replacing the
                    // previous choice.
                    CouponBean bestCoupon = CouponUtil.pickBestCoupon(2, getSelectGradientPoints(), null, coupons);
                    setCoupon(bestCoupon, true);
                    refreshPrice(true);
                }
                break;
            case R.id.tv_gradient2:
                if (selectedGradient != 2 && isGradientAvailable(2)) {
                    selectedGradient = 2;
                    if (ReaderConfigUtil.isBatchSubPolicyEnabled())
                        ReaderConfig2.getInstance().setBatchSubscribeGradient(selectedGradient);
                    refreshGradientSelection();
                    CouponBean bestCoupon = CouponUtil.pickBestCoupon(2, getSelectGradientPoints(), null, coupons);
                    setCoupon(bestCoupon, true);
                    refreshPrice(true);
                }
                break;
            case R.id.tv_gradient_all:
                if (selectedGradient != 3 && isGradientAvailable(3)) {
                    selectedGradient = 3;
                    if (ReaderConfigUtil.isBatchSubPolicyEnabled())
                        ReaderConfig2.getInstance().setBatchSubscribeGradient(selectedGradient);
                    refreshGradientSelection();
                    CouponBean bestCoupon = CouponUtil.pickBestCoupon(2, getSelectGradientPoints(), null, coupons);
                    setCoupon(bestCoupon, true);
                    refreshPrice(true);
                }
                break;
            case R.id.privacy_checkbox: {
                // The click listener is attached only when bindData shows the checkbox; the stat
                // carries the state after the toggle.
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr13501", "wkr1350101", -1, null,
                        System.currentTimeMillis(), -1, buildPrivacyStatJson(false, privacyCheckBox.isChecked()));
            }
            break;
            case R.id.btn_buy:
                submitBuy();
                break;
            case R.id.view_stub:
                hideView(null);
                break;
            case R.id.btn_pay:
                submitPay();
                break;
            case R.id.btn_other_charge:
                BatchSubscribeCallback callback = batchSubscribeCallback;
                if (callback != null) {
                    Activity activity = callback.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        IntentUtil.openCharge(activity, fromItemCode, 5);
                        returnFromOtherCharge = true;
                        balanceBeforeCharge = User.getInstance().getBalance();
                    }
                }
                break;
            case R.id.ll_coupon_item:
                if (hasCoupons()) {
                    if (couponDialog == null) {
                        // Built once and reused; the listener reads the current selection each
                        // time it fires.
                        couponDialog = new CouponUseDialog(batchSubscribeCallback.getActivity(),
                                new CouponUseDialog.CouponSelectListener() {
                                    @Override
                                    public void onCouponSelected(CouponBean selected) {
                                        List<CouponBean> useableList = CouponUtil.getAvailableCoupons(2,
                                                getSelectGradientPoints(), null, coupons);
                                        // When no coupon fits the current price, the dialog listed
                                        // every coupon. Picking one then tries to move to a seek
                                        // count or an option the coupon fits, and shows a toast
                                        // when there is none.
                                        if (useableList.size() == 0 && selected != null) {
                                            if (isBatchSeekMode()) {
                                                if (!trySelectCouponForSeek(selected)) {
                                                    ToastUtil.show(R.string.voucher_cant_use_tips);
                                                }
                                            } else {
                                                int gradient = findCouponGradient(subscribeData.getOptions(), selected);
                                                if (gradient > 0) {
                                                    selectedGradient = gradient;
                                                    refreshGradientSelection();
                                                    setCoupon(selected, true);
                                                    refreshPrice(true);
                                                } else {
                                                    ToastUtil.show(R.string.voucher_cant_use_tips);
                                                }
                                            }
                                        } else {
                                            // setCoupon with true clears noCouponSelected, so the
                                            // explicit no-coupon choice is recorded after it.
                                            setCoupon(selected, true);
                                            noCouponSelected = selected == null;
                                            refreshPrice(true);
                                        }
                                    }
                                });
                    }
                    List<CouponBean> useableList = CouponUtil.getAvailableCoupons(2, getSelectGradientPoints(), null, coupons);
                    // Shows only the fitting coupons when there are any, and otherwise all of
                    // them, so the user can pick one that needs a larger purchase.
                    couponDialog.setCouponData(useableList.size() == 0 ? coupons : useableList, selectedCoupon);
                    couponDialog.show();
                }
                break;
            case R.id.iv_vip_benefits:
                showVipBenefits();
                break;
            case R.id.iv_experience_vip_selector:
                // Ticking or unticking changes isVipDiscountSelected, and with it the price from
                // getOptionPoints and getSeekBarAmount.
                if (experienceVipSelector.isSelected()) {
                    experienceVipSelector.setSelected(false);
                } else {
                    experienceVipSelector.setSelected(true);
                }
                refreshPrice(true);
                break;
            case R.id.ll_vip_tips:
                // Opens the VIP page, after hiding the panel and sending a click stat, only for
                // non-VIP users who were not shown the experience-VIP offer.
                if (!vipDiscountApplied && !UserManager.getUserAccount().isVip()
                        && batchSubscribeCallback != null) {
                    hideView(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("vipbooktype", vipBookType);
                                if (chapterId != 0)
                                    jsonObject.put("chapter", chapterId);
                                StatReporter.getInstance().reportNativeClick(getExtSourceId(),
                                        getPageCode(), getPosCode(), getVipTipsItemCode(),
                                        bookId, null, System.currentTimeMillis(), -1, jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            batchSubscribeCallback.showVipPage();
                        }
                    });
                }
                break;
            case R.id.tv_seek_buy:
                // A seek position of 0 means 0 chapters, which cannot be bought.
                if (getSeekBarCount() == 0) {
                    ToastUtil.show(R.string.please_choose_valid_chapters);
                    return;
                }
                submitBuy();
                break;
        }
    }

    private void showVipBenefits() {
        if (batchSubscribeCallback != null && subscribeData.getVip_right() != null) {
            new VipRightsDialog(batchSubscribeCallback.getActivity(), subscribeData.getVip_right()).show();
        }
    }

    /**
     * Spends the balance. With gradient 0 outside seek mode it queues a download of free chapters;
     * otherwise it subscribes to the chosen count at the computed price with the selected coupon.
     * A fresh batchTag is set first so the replies, handled in handleChapterBatchDownloadEvent and
     * handleBatchSubscribe, can be matched. The book is also added to the shelf and the click is
     * reported.
     */
    private void submitBuy() {
        // The network check applies only in login mode 0; other modes send the request without it.
        if (UserManager.getLoginMode() == 0 && !NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.show(getContext(), R.string.network_exception_tips);
            return;
        }
        orderId = 0;
        int discountFlag;
        int chapterCount;
        fastPay = 0;
        chargeData = null;
        String statSourceId = null;
        String statPageId = null;
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback != null) {
            statSourceId = callback.getStatSourceId();
            statPageId = callback.getStatPageId();
        }
        loadingLayout.setVisibility(VISIBLE);
        batchTag = "new_chapter_batch_" + System.currentTimeMillis();
        chapterCount = getSelectGradientChapterCount();
        List<BatchSubscribeDiscountBean> batchSubscribeDiscounts = ReaderConfigUtil.getBatchSubscribeDiscounts();
        // discountFlag tells the server whether batch-discount tiers are configured: 1 when the
        // list has entries, 0 when it is null or empty.
        discountFlag = batchSubscribeDiscounts == null || batchSubscribeDiscounts.isEmpty() ? 0 : 1;
        if (selectedGradient == 0 && !isBatchSeekMode()) {
            BookRepository.getInstance().queueChapterDownload(bookId, batchTag);
        } else {
            String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
            BookRepository.getInstance().batchSubscribeChapters(subscribeData.getBook_id(), subscribeData
                    .getChapter_id(),
                    chapterCount, getSelectGradientPoints(), discountFlag, batchTag, statSourceId,
                    statPageId, getPosCode(), fromItemCode, couponId);
        }
        purchasing = true;
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, statSourceId,
                statPageId, statFrom, statTo, false);
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), getPosCode(),
                getStatCode(false), bookId, null, System.currentTimeMillis(), -1, buildPayStatJson(false));
    }

    /**
     * Starts a charge for payAmount with the selected pay way. The click stat goes out first, even
     * when the privacy box then blocks the payment, and ticking the box records the agreement
     * before charging. A fresh batchTag ties the charge reply to handleChargeOrder and to the
     * chapter purchase that follows a successful check with the same tag.
     */
    private void submitPay() {
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                getPosCode(), getStatCode(true), bookId, null,
                System.currentTimeMillis(), -1, buildPayStatJson(true));
        if (privacyCheckBox.getVisibility() == VISIBLE) {
            if (!privacyCheckBox.isChecked()) {
                ToastUtil.show(R.string.privacy_toast_tips);
                return;
            } else {
                ReaderConfig.setPrivacyAgreed(true);
                AccountManager.getInstance().setPrivacyConf();
            }
        }
        if (animating) {
            return;
        }
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback == null) {
            return;
        }
        if (selectedPayWay == null)
            return;
        orderId = 0;
        fastPay = 0;
        chargeData = null;
        batchTag = "new_chapter_batch_" + System.currentTimeMillis();
        showPayProgress(null);
        rechargeDouble = UserManager.getUserAccount().charge_get_double;
        // Whether the experience-VIP offer is taken is fixed here and sent with the charge;
        // onChargeSuccess uses the same value to show the VIP dialog.
        experienceVip = isVipDiscountSelected() ? 1 : 0;
        AccountManager.getInstance().charge(selectedPayWay.getCode(),
                payAmount, true, 0, 5, "", "", batchTag, 0, 0, experienceVip,
                0, "", 2, 0, 0, 0L);
        String statSourceId = null;
        String statPageId = null;
        if (callback != null) {
            statSourceId = callback.getStatSourceId();
            statPageId = callback.getStatPageId();
        }
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, statSourceId,
                statPageId, false);
    }

    /**
     * Maps pageSource to the stat position code; unknown sources give null.
     */
    private String getPosCode() {
        if ("BookDetail".equals(pageSource)) {
            return "wkr703";
        } else if ("BookChapter".equals(pageSource)) {
            return "wkr2301";
        } else if ("ReadBook".equals(pageSource)) {
            return "wkr2507";
        } else if ("BookShelf".equals(pageSource)) {
            return "wkr1011";
        }
        return null;
    }

    /**
     * isPay picks the pay-bar code instead of the buy-button code for the same page.
     */
    private String getStatCode(boolean isPay) {
        if ("BookDetail".equals(pageSource)) {
            return isPay ? "wkr70302" : "wkr70301";
        } else if ("BookChapter".equals(pageSource)) {
            return isPay ? "wkr230102" : "wkr230101";
        } else if ("ReadBook".equals(pageSource)) {
            return isPay ? "wkr250702" : "wkr250701";
        } else if ("BookShelf".equals(pageSource)) {
            return isPay ? "wkr101102" : "wkr101101";
        }
        return null;
    }

    private String getVipTipsItemCode() {
        if ("BookDetail".equals(pageSource)) {
            return "wkr70303";
        } else if ("BookChapter".equals(pageSource)) {
            return "wkr230105";
        } else if ("ReadBook".equals(pageSource)) {
            return "wkr250705";
        } else if ("BookShelf".equals(pageSource)) {
            return "wkr101104";
        }
        return null;
    }

    /**
     * True only when refreshPrice found the balance short at the VIP price, the selector is on
     * screen, and the user left it ticked.
     */
    private boolean isVipDiscountSelected() {
        return vipDiscountApplied && experienceVipSelector.getVisibility() == VISIBLE &&
                experienceVipSelector.isSelected();
    }


    /**
     * Shows a breakdown of the price at the tip icon: original price, VIP saving, batch-discount
     * saving and coupon saving. For example, original 500, a VIP price of 400 at rate 80 and a 90
     * percent tier give a discounted 360. The popup then lists 100 off for VIP, 40 off for the
     * tier, and the coupon's discount on 360. A tap that just closed the popup is swallowed
     * through skipNextDismiss.
     */
    private void showPayTipPopup() {
        if (skipNextDismiss) {
            skipNextDismiss = false;
            return;
        }
        if (priceDetailPopup == null) {
            priceDetailPopup = new DiscountTipPopup(batchSubscribeCallback.getActivity());
        }

        int originPoint = 0;
        int vipDiscountPoint = 0;
        int subscribeDiscountPoint;
        if (isBatchSeekMode()) {
            originPoint = getSeekBarOriginAmount();
            // In seek mode an actual VIP also gets the account rate, since the chapters carry no
            // separate VIP price.
            if ((isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) ||
                    UserManager.getUserAccount().isVip()) {
                vipDiscountPoint = (int) Math.floor(originPoint * UserManager.getUserAccount().getVipDiscountRate() / 100);
            } else {
                vipDiscountPoint = originPoint;
            }
            subscribeDiscountPoint = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), getSeekBarCount());

        } else {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean =
                    getSelectGradientOption();
            if (optionsBean == null) {
                return;
            }

            originPoint = optionsBean.getAmount();
            if (isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) {//如果选中了VIP折扣金额
                vipDiscountPoint = (int) Math.floor(
                        originPoint * UserManager.getUserAccount().getVipDiscountRate() / 100);
            } else {
                // Outside the experience offer, a VIP user gets vip_amount when it is non-zero and
                // lower than amount, and everyone else gets the full amount.
                vipDiscountPoint = UserManager.getUserAccount().isVip() ? (optionsBean.getVip_amount() == 0
                        || optionsBean.getVip_amount() >= optionsBean.getAmount()
                        ? optionsBean.getAmount() : optionsBean.getVip_amount()) :
                        originPoint;
            }

            subscribeDiscountPoint = getGradientDiscount(ReaderConfigUtil.getBatchSubscribeDiscounts(), optionsBean);
        }
        int subscribePoint = (int) Math.floor(vipDiscountPoint *
                subscribeDiscountPoint / 100);
        int batchBuyCouponPoint = CouponUtil.getCouponDiscount(
                subscribePoint, selectedCoupon);
        priceDetailPopup.setDiscounts(originPoint, originPoint - vipDiscountPoint, batchBuyCouponPoint);
        priceDetailPopup.setBatchDiscount(subscribeDiscountPoint, vipDiscountPoint - subscribePoint);
        priceDetailPopup.showAtAnchor(couponTipIcon);
    }

    /**
     * Entry point for charge replies; replies with another tag are ignored. On an error code or
     * missing data it shows a toast chosen by code: the network toast for -3, the server message
     * or a default for 101023 and other codes, and none for 1. It then closes the loading dialog
     * and reports the failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        if (!batchTag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() != 0 || resp.getData() == null) {
            String message = resp.getMessage();
            if (resp.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (resp.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "请求支付异常，请选择其他支付方式" : message);
            } else if (resp.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "加载失败，请重试" : message);
            }
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr2701016", bookId, null, System.currentTimeMillis(),
                    buildOrderStatJson(orderId, "" + ErrorCodeUtil.getErrorCode(resp)));
            return;
        }
        onChargeOrderResult(resp);
    }

    /**
     * Routes a created charge order to the right payment flow. For fast-pay and SDK orders, the
     * order id is also copied into WKRApplication.mStartTimestamp, which the SDK result handlers
     * use to recognise this order. Fast-pay orders are polled straight away, H5 orders open a
     * page, and known codes start their SDK. Any other code goes through ChargeHelper after
     * checking that the needed app is installed.
     */
    protected void onChargeOrderResult(ChargeRespBean resp) {
        ChargeRespBean.DataBean data;
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback == null) {
            hideViewLoading();
            hideView(null);
            return;
        }
        data = resp.getData();
        orderId = data.getOrder_id();
        fastPay = data.fast_pay;
        chargeData = data;
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                getPosCode(), "wkr2701016",
                bookId, null, System.currentTimeMillis(),
                buildOrderStatJson(orderId, "" + resp.getCode()));

        if (fastPay == 1) {
            WKRApplication.getInstance().mStartTimestamp = orderId;
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
            return;
        }
        // An http or https URL opens in WifiH5PayActivity; any other non-empty URL is opened
        // externally only when the app with the given package name is installed. In either case
        // pendingH5Return makes onResume poll the order.
        if (data.is_h5()) {
            String h5Url = data.getH5_url();
            if (TextUtils.isEmpty(h5Url)) {
                ToastUtil.show(WKRApplication.getInstance(), "请求支付异常，请重试");
                hideViewLoading();
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                        getPosCode(), "wkr2701017",
                        bookId, null, System.currentTimeMillis(),
                        buildOrderStatJsonWithMessage(orderId, "c_30001",
                                "request order success, but h5 pay url is empty"));
            } else if (h5Url.startsWith("http") || h5Url.startsWith("https")) {
                Intent intent = new Intent(batchSubscribeCallback.getActivity(),
                        WifiH5PayActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", h5Url);
                batchSubscribeCallback.getActivity().startActivity(intent);
                pendingH5Return = true;
                hideViewLoading();
            } else {
                if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    IntentUtil.openUrl(batchSubscribeCallback.getActivity(), h5Url);
                    pendingH5Return = true;
                } else {
                    pendingH5Return = false;
                    ToastUtil.show(WKRApplication.getInstance(), "微信未安装");
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                            getPosCode(), "wkr2701017",
                            bookId, null, System.currentTimeMillis(),
                            buildOrderStatJsonWithMessage(orderId, "c_30001",
                                    "need wechat, but wechat not install"));
                }
                hideViewLoading();
            }
            return;
        }

        if (data.getCode().equals("wechatgirl")) {
            hideViewLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWechatPay(null, resp, batchSubscribeCallback.getActivity());
        } else if (data.getCode().equals("wifigirlsdk")) {
            hideViewLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(batchSubscribeCallback.getActivity(), data);
        } else if (data.getCode().equals("alisdkgirlnew")) {
            hideViewLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startAliPay(batchSubscribeCallback.getActivity(), data);
        } else if (data.getCode().equals("wifigirlsdk_alipay")
                || data.getCode().equals("wifigirlsdk_wechat")) {
            hideViewLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(batchSubscribeCallback.getActivity(), data);
        } else {
            hideViewLoading();
            try {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                // Without the required app the order is cancelled and the panel hidden; an
                // exception while starting the payment also hides the panel.
                if (!OAuthApi.isWkAppInstalled()) {
                    AccountManager.getInstance().cancelCharge(data.getOrder_id());
                    hideViewLoading();
                    hideView(null);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                            getPosCode(), "wkr2701017",
                            bookId, null, System.currentTimeMillis(),
                            buildOrderStatJsonWithMessage(orderId, "c_40003",
                                    "need wifi master, but wifi master not install"));
                } else {
                    new ChargeHelper().startPay(batchSubscribeCallback.getActivity(), data);
                }
            } catch (Exception e) {
                Log.e("NewBatchSubscribeView", "invoke wkapi exception", e);
                hideView(null);
            }
        }
    }

    /**
     * Results for other orders are ignored through mStartTimestamp. Success polls the order with
     * the current tag. Cancel and failure cancel the order, close the loading dialog, report, and
     * offer the discount payment when the order carried one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr27010111", bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "0",
                            "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_70002",
                            "wifi sdk pay cancel"));
            tryShowDiscountPay();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_70001",
                            "wifi sdk pay failed"));
            tryShowDiscountPay();
        }
    }

    /**
     * Same handling as handleWifiPaySdkEvent for AliPayEvent codes, with the event's own stat code
     * attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if (PayResultCode.ALIPAY_SUCCESS == event.getCode()) {
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr27010111", bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "0",
                            event.getStatCode()));
        } else if (PayResultCode.ALIPAY_CANCEL == event.getCode()) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_80002",
                            event.getStatCode()));
            tryShowDiscountPay();
        } else if (PayResultCode.ALIPAY_FAILURE == event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_80001",
                            event.getStatCode()));
            tryShowDiscountPay();
        }
    }

    /**
     * Tells the host about a chapter returned for the current tag; skipped when the panel was
     * opened without a chapter id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterDownload(BookReadRespBean respBean) {
        if (!batchTag.equals(respBean.getTag())) return;
        if (respBean.getCode() == 0) {
            BookReadModel data = respBean.getData();
            if (data != null && chapterId > 0) {
                BatchSubscribeCallback callback = batchSubscribeCallback;
                if (callback != null) {
                    callback.onChapterReady(data.getChapter_id());
                }
            }
        }
    }

    /**
     * Re-reads the default pay way when the pay choice changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePriceChoose(ChangeChoosePayEvent event) {
        refreshPayIcon();
    }

    /**
     * Same order matching and outcomes as the other SDK handlers, using the WeiXinPayEvent
     * response tag and its stat code and message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        int tagResp = event.getTagResp();
        if (tagResp == PayResultCode.WECHAT_SUCCESS) {
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr27010111", bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, event.getStatCode(),
                            event.getStatMsg()));
        } else if (tagResp == PayResultCode.WECHAT_CANCEL) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, event.getStatCode(),
                            event.getStatMsg()));
            tryShowDiscountPay();
        } else if (tagResp == PayResultCode.WECHAT_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, event.getStatCode(),
                            event.getStatMsg()));
            tryShowDiscountPay();
        }
    }

    /**
     * Like handleWifiPaySdkEvent, except that cancel and failure do not offer the discount
     * payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showPayProgress("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, batchTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr27010111", bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "0",
                            "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_40002",
                            "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideViewLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_40001",
                            "wifi pay failed"));
        }
    }

    public void hideViewLoading() {
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback != null) {
            callback.dismissLoading();
        }
    }

    /**
     * Slides the panel down by contentHeight over 300 ms. It then sets the view GONE, runs the
     * optional callback, clears animating and tells the host it is hidden, in that order. Any open
     * popup is closed, and in seek mode a non-zero seek position is saved for initSeekBar to
     * restore.
     */
    public void hideView(@Nullable Runnable callback) {
        if (rootAnimator != null && rootAnimator.isRunning())
            rootAnimator.cancel();
        navigationBarHeight = getAddNavigationBarHeight();
        rootAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y,
                rootLayout.getTranslationY(), contentHeight - navigationBarHeight);
        rootAnimator.setDuration(300);
        rootAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (callback != null) {
                    callback.run();
                }
                animating = false;
                if (batchSubscribeCallback != null) {
                    batchSubscribeCallback.onHidden();
                }
            }
        });
        rootAnimator.start();
        dismissPopup();
        if (isBatchSeekMode() && chapterSeekBar.getProgress() > 0) {
            PrefsHelper.setBatchSubscribeProgress(chapterSeekBar.getProgress());
        }
    }

    /**
     * The resting position is the top when the pay bar is showing or in seek mode, and
     * payBarHeight lower when the buy button is showing. It returns early if the panel is already
     * there, so repeated calls do not restart the animation.
     */
    private void animateRootPosition() {
        if (rootLayout.getVisibility() != VISIBLE) {
            rootLayout.setVisibility(VISIBLE);
        }

        if (rootAnimator != null && rootAnimator.isRunning()) {
            rootAnimator.cancel();
        }
        float translateY = -getAddNavigationBarHeight();
        if (payLayout.getVisibility() != VISIBLE && !isBatchSeekMode()) {
            translateY += payBarHeight;
        }
        if (rootLayout.getTranslationY() == translateY)
            return;
        rootAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y,
                rootLayout.getTranslationY(), translateY);
        rootAnimator.setDuration(300);
        rootAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        rootAnimator.start();
    }

    /**
     * Resets the panel for a new book and response, and must come before any other use; a bookId
     * below 1 is ignored. It picks the mode, sizes the panel, restores the selection and applies a
     * requested coupon, then prices and shows the panel. coupons, selectedCoupon, couponPoints and
     * payAmount are reset so nothing carries over from an earlier book.
     */
    public void bindData(String pageSource, @Nullable String fromItemCode, int bookId,
                         int chapterId,
                         boolean downloaded, ChapterSubscribeFaceValueRespBean.DataBean data,
                         boolean startHidden, boolean currentChapter, int vipBookType, String couponId,
                         @Nullable List<BookChapterModel> chapters) {
        if (bookId < 1)
            return;
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        loadingLayout.setVisibility(GONE);
        this.pageSource = pageSource;
        this.fromItemCode = fromItemCode;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.downloaded = downloaded;
        this.subscribeData = data;
        this.currentChapter = currentChapter;
        this.vipBookType = vipBookType;
        this.coupons = data.getVoucher_list();
        this.couponId = couponId;
        this.selectedCoupon = null;
        this.couponPoints = 0;
        this.payAmount = 0;
        this.subscribeChapters = chapters;

        vipBenefitOn = DeviceUtils.isVipGrantEnabled();
        experienceVipSelector.setSelected(true);
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options =
                subscribeData.getOptions();

        // Seek mode shows the seek bar instead of the option buttons and uses a 326dp panel;
        // initSeekBar restores the saved progress, which runs the seek listener.
        if (isBatchSeekMode()) {
            seekLayout.setVisibility(VISIBLE);
            freeButton.setVisibility(GONE);
            row1.setVisibility(GONE);
            row2.setVisibility(GONE);
            beginChapterView.setText(R.string.chapter_batch_subscribe_title);
            seekBuyButton.setText(R.string.buy);
            contentHeight = (float) DensityUtil.dp2px(getContext(), 326);
            initSeekBar();
        } else {
            seekLayout.setVisibility(GONE);
            freeButton.setVisibility(VISIBLE);
            row1.setVisibility(VISIBLE);
            row2.setVisibility(VISIBLE);
            subscribeTitle.setText(R.string.chapter_batch_subscribe_title);
            // With no options only the free button shows, in a 140dp panel.
            if (options == null || options.isEmpty()) {
                freeButton.setVisibility(VISIBLE);
                subscribeTitle.setVisibility(GONE);
                beginChapterView.setVisibility(GONE);
                row1.setVisibility(GONE);
                row2.setVisibility(GONE);
                contentHeight = (float) DensityUtil.dp2px(getContext(), 140);

            } else {
                // A downloaded book hides the free button and starts on the first enabled option
                // in a 353dp panel; otherwise the free button is selected in a 413dp panel.
                // restoreGradientSelection later decides the final selection.
                if (downloaded) {
                    selectedGradient = firstAvailableGradient(options);
                    freeButton.setVisibility(GONE);
                    contentHeight = (float) DensityUtil.dp2px(getContext(), 353);
                } else {
                    selectedGradient = 0;
                    freeButton.setVisibility(VISIBLE);
                    contentHeight = (float) DensityUtil.dp2px(getContext(), 413);
                }

                subscribeTitle.setVisibility(VISIBLE);
                beginChapterView.setVisibility(VISIBLE);
                row1.setVisibility(VISIBLE);
                row2.setVisibility(VISIBLE);
            }

            if (downloaded) {
                freeButton.setText(R.string.all_free_chapter_downloaded);
            } else {
                freeButton.setText(R.string.all_free_chapter);
            }
        }
        // The coupon row adds 50dp and the privacy checkbox 24dp; the checkbox shows only when the
        // config flag is on and privacy has not been agreed to.
        float couponHeight = DensityUtil.dp2px(50);
        if (hasGradientOptions()) {
            couponDivider.setVisibility(VISIBLE);
            couponLayout.setVisibility(VISIBLE);
            contentHeight += couponHeight;
        } else {
            couponDivider.setVisibility(GONE);
            couponLayout.setVisibility(GONE);
        }
        if (ReaderConfigUtil.isNeverEnabled() &&
                !ReaderConfig.isPrivacyAgreed()) {
            privacyCheckBox.setVisibility(VISIBLE);
            contentHeight += DensityUtil.dp2px(24);
        } else {
            privacyCheckBox.setVisibility(GONE);
        }
        if (privacyCheckBox.getVisibility() == VISIBLE) {
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr13501",
                    "wkr1350101", -1, null, System.currentTimeMillis(), -1,
                    buildPrivacyStatJson(true, false));
            privacyCheckBox.setOnClickListener(this);
        }
        // The action area is 138dp with the checkbox and 114dp without, and the buy-button offset
        // follows the same 24dp difference (74dp against 50dp).
        if (privacyCheckBox.getVisibility() == VISIBLE) {
            payBarHeight = DensityUtil.dp2px(getContext(), 74);
            LinearLayout.LayoutParams actionLayoutParams = (LayoutParams) actionLayout.getLayoutParams();
            actionLayoutParams.height = DensityUtil.dp2px(138);
            actionLayout.setLayoutParams(actionLayoutParams);
        } else {
            payBarHeight = DensityUtil.dp2px(getContext(), 50);
            LinearLayout.LayoutParams actionLayoutParams = (LayoutParams) actionLayout.getLayoutParams();
            actionLayoutParams.height = DensityUtil.dp2px(114);
            actionLayout.setLayoutParams(actionLayoutParams);
        }
        navigationBarHeight = getAddNavigationBarHeight();
        // Starting off-screen lets animateRootPosition at the end slide the panel in.
        if (startHidden) {
            rootLayout.setTranslationY(contentHeight - navigationBarHeight);
        }

        refreshChapterName();
        refreshGradientOptions();
        // Pay ways and charge options from the response are stored in ReaderConfig2.
        chargeValueType = new ChargeValueTypeResBean.DataBean();
        chargeValueType.setPayWays(data.getPayways());
        chargeValueType.setCharge_options(data.getCharge_options());
        ReaderConfig2.getInstance().setChargeValueType(chargeValueType);
        // Order matters here. The restored selection must exist before selectCouponById may change
        // it, and the selection UI is drawn after both. The pay way is read before refreshPrice
        // reports stats that include it.
        restoreGradientSelection(options);
        selectCouponById(options);
        refreshGradientSelection();
        refreshPayIcon();
        // A coupon kept by selectCouponById wins; otherwise the best coupon for the selected price
        // is used.
        setCoupon(selectedCoupon != null ? selectedCoupon : CouponUtil.pickBestCoupon(2,
                getSelectGradientPoints(), null, coupons), true);
        refreshPrice(false);
        animateRootPosition();
    }

    /**
     * Without the batch policy flag, a downloaded book starts on the first enabled option and
     * other books on the free button. With it, the saved gradient is used: 0 stays 0 unless the
     * book is downloaded, and an enabled saved option is kept. Otherwise the first enabled option,
     * or 0, is used. Example: saved 3 with options [enabled, disabled, disabled] gives 1.
     */
    private void restoreGradientSelection(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (!ReaderConfigUtil.isBatchSubPolicyEnabled()) {
            if (downloaded) {
                selectedGradient = firstEnabledIndex(options);
            } else {
                selectedGradient = 0;
            }
            return;
        }
        selectedGradient = ReaderConfig2.getInstance().getBatchSubscribeGradient();
        if (selectedGradient == 0) {
            if (downloaded) selectedGradient = firstEnabledIndex(options);
            return;
        }
        if (options == null || options.isEmpty()) {
            selectedGradient = 0;
            return;
        }
        int avaliable = -1;
        for (int i = 0; i < options.size(); i++) {
            if (!options.get(i).isDisable()) {
                if (avaliable < 0) avaliable = i + 1;
                if (selectedGradient == i + 1) return;
            }
        }
        if (avaliable > 0) {
            selectedGradient = avaliable;
        } else {
            selectedGradient = 0;
        }
    }

    /**
     * Looks up the requested coupon id once. In seek mode the coupon stays only if the seek bar
     * can be moved to a count it fits. In the option mode it stays only when some option accepts
     * it while the current selection does not; the selection then switches to that option. In
     * every other case it is cleared, and bindData falls back to the best coupon.
     */
    private void selectCouponById(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (!TextUtils.isEmpty(couponId) && coupons != null) {
            for (CouponBean coupon : coupons) {
                if (coupon == null) continue;
                if (couponId.equals(coupon.id)) {
                    selectedCoupon = coupon;
                    couponId = null;
                    break;
                }
            }
            if (isBatchSeekMode()) {
                boolean selected = trySelectCouponForSeek(selectedCoupon);
                if (!selected) {//未找到，取消
                    selectedCoupon = null;
                }
            } else {
                int gradient = findCouponGradient(options, selectedCoupon);
                if (gradient > 0) {
                    boolean apply = CouponUtil.isCouponApplicable(2, getSelectGradientPoints(), null, selectedCoupon);
                    if (!apply) {
                        selectedGradient = gradient;
                        return;
                    }
                }
                if (selectedCoupon != null)
                    selectedCoupon = null;
            }
        }
    }

    /**
     * Takes the default pay way for the response's pay ways and reads it without a null check, so
     * PayWayUtil must return one. An http icon is loaded with Glide, with a fallback image, and
     * leaves the button background as it was. Two fixed keywords pick matching local icons and
     * backgrounds, and anything else, or no icon, uses the default ones.
     */
    private void refreshPayIcon() {
        selectedPayWay = PayWayUtil.getDefaultPayWay(getContext(), subscribeData == null ? null
                : subscribeData.getPayways());
        String payIconUrl = selectedPayWay.getIcon();
        if (!TextUtils.isEmpty(payIconUrl)) {
            if (payIconUrl.startsWith("http") || payIconUrl.startsWith("https")) {
                Glide.with(getContext()).load(payIconUrl).asBitmap()
                        .error(R.drawable.ic_48wifipay).into(payWayIcon);
            } else {
                if ("alipay".equals(payIconUrl)) {
                    payWayIcon.setImageResource(R.drawable.ic_alipay);
                    payButton.setBackgroundResource(R.drawable.ali_pay_bakcground_select);
                } else if ("wechat".equals(payIconUrl)) {
                    payWayIcon.setImageResource(R.drawable.ic_wxpay);
                    payButton.setBackgroundResource(R.drawable.weixin_pay_background_select);
                } else {
                    payWayIcon.setImageResource(R.drawable.ic_48wifipay);
                    payButton.setBackgroundResource(R.drawable.wifi_pay_bakcground_select);
                }
            }
        } else {
            payWayIcon.setImageResource(R.drawable.ic_48wifipay);
            payButton.setBackgroundResource(R.drawable.wifi_pay_bakcground_select);
        }
    }

    /**
     * Writes the current point balance, highlighted, into the label shown beside the price.
     */
    public void updateBalance() {
        int balance = User.getInstance().getBalance();
        SpannableStringBuilder originalPriceBuilder = new SpannableStringBuilder();
        originalPriceBuilder.append(getResources().getString(R.string.balance_label));
        originalPriceBuilder.append(" ");
        int start2 = originalPriceBuilder.length();
        originalPriceBuilder.append(String.valueOf(balance));
        int end2 = originalPriceBuilder.length();
        originalPriceBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)),
                start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPriceBuilder.append(" ");
        originalPriceBuilder.append(getResources().getString(R.string.unit_point));
        originalPriceView.setText(originalPriceBuilder);
        originalPriceView.setContentDescription("balance");
    }

    public void setBatchSubscribeListener(BatchSubscribeCallback subscribeListener) {
        batchSubscribeCallback = subscribeListener;
    }

    public void setStatParams(String statFrom, String statTo) {
        this.statFrom = statFrom;
        this.statTo = statTo;
    }

    /**
     * Ends a free-chapter download started by submitBuy for this book and tag. It shows a toast by
     * result code (0 done, -2 nothing to download, any other code failed), then refreshes the
     * price, hides the panel and clears purchasing and both loading indicators.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        if (!batchTag.equals(event.getTag())) {
            return;
        }
        if (event.getBookId() != bookId) {
            return;
        }
        if (event.getCode() == 0) {
            ToastUtil.show("下载完成");
        } else if (event.getCode() == -2) {
            ToastUtil.show("没有免费、已购买的章节");
        } else {
            ToastUtil.show("下载失败");
        }
        refreshPrice(true);
        hideView(null);
        purchasing = false;
        loadingLayout.setVisibility(GONE);
        hideViewLoading();
    }

    /**
     * Result of a chapter purchase, from submitBuy or after a charge. Success tells the host,
     * updates the balance, passes on the bought chapter ids and drops the coupon the server
     * reports as used. Failure shows a toast, refreshes, clears purchasing and hides the panel.
     * Regardless of the result code, the auto-buy default may then be turned on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchSubscribe(ChapterBatchBuyRespBean resp) {
        if (!batchTag.equals(resp.getTag()))
            return;
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                getPosCode(), "wkr2701059",
                bookId, null, System.currentTimeMillis(),
                buildBatchBuyStatJson(orderId, String.valueOf(ErrorCodeUtil.getErrorCode(resp))));
        if (resp.getCode() == 0) {
            if (batchSubscribeCallback != null) {
                batchSubscribeCallback.onBatchSuccess();
            }
            updateBalance();
            if (batchSubscribeCallback != null && resp.getData() != null) {
                batchSubscribeCallback.onChaptersBought(resp.getData().getChapter_ids());
            }
            removeCoupon(resp.getData() != null ? resp.getData().getUser_voucher_id() : null);
        } else {
            ToastUtil.show("购买失败", true);
            refreshPrice(true);
            purchasing = false;
            loadingLayout.setVisibility(GONE);
            hideView(null);
            hideViewLoading();
        }
        // When auto-buy is enabled in config and the user has not set it for this book, and in
        // login mode 0 the network is up, a pool thread reads the book's status. If auto_buy is 0
        // or less, it sets it to 1, shows a tip and posts AutoBuyChangeEvent.
        if (UserManager.getLoginMode() == 0) {
            if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig())
                    && !ReaderConfig2.getInstance().isHandledAutoBuyByUser(bookId)
                    && NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BookReadStatusModel statusModel = BookShelfDao.getInstance()
                                .getReadStatus(bookId);
                        if (statusModel != null && statusModel.auto_buy <= 0) {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                            ToastUtil.show(R.string.show_auto_buy_tips);
                            EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                        }
                    }
                });
            }
        } else {
            if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig())
                    && !ReaderConfig2.getInstance().isHandledAutoBuyByUser(bookId)) {
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BookReadStatusModel statusModel = BookShelfDao.getInstance()
                                .getReadStatus(bookId);
                        if (statusModel != null && statusModel.auto_buy <= 0) {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                            ToastUtil.show(R.string.show_auto_buy_tips);
                            EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                        }
                    }
                });
            }
        }
    }

    /**
     * Both buy labels show the download progress for the current tag and book, so the button in
     * either mode reflects it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (batchTag.equals(event.getTag()) && event.getBookId() == bookId) {
            buyButton.setText(String.format(getResources().getString(R.string
                    .downloading_progress), event.getProgress()));
            seekBuyButton.setText(String.format(getResources().getString(R.string
                    .downloading_progress), event.getProgress()));
        }
    }

    /**
     * Stat ids come from the callback and are null once it is cleared.
     */
    private String getExtSourceId() {
        return batchSubscribeCallback == null ? null : batchSubscribeCallback.getStatSourceId();
    }

    private String getPageCode() {
        return batchSubscribeCallback == null ? null : batchSubscribeCallback.getStatPageId();
    }

    /**
     * Result of checking a charge order for the current tag. A failing code shows a toast,
     * releases the host's pay-in-progress state and reports. A reply whose state is not 2 opens
     * the pay-wait dialog so the user can check again, and state 2 continues to onChargeSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        if (!batchTag.equals(resp.getTag()))
            return;
        if (resp.getCode() != 0) {
            if (resp.getCode() == -3) {
                ToastUtil.show(getResources().getString(R.string.network_exception_tips), true);
            } else {
                ToastUtil.show("充值失败", true);
            }
            String message = resp.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "check charge from server failed";
            }
            hideViewLoading();
            BatchSubscribeCallback callback = batchSubscribeCallback;
            if (callback != null) {
                callback.setPayInProgress(false);
            }
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, String.valueOf(ErrorCodeUtil.getErrorCode(resp)), message));
            return;
        }
        hideViewLoading();
        if (resp == null || resp.getData() == null || resp.getData().getState() != 2) {
            BatchSubscribeCallback callback = batchSubscribeCallback;
            if (callback != null) {
                callback.setPayInProgress(false);
            }
            showPayWaitDialog();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJsonWithMessage(orderId, "c_10001",
                            "state_" + (resp.getData() == null ? "" : resp.getData().getState())));
            return;
        }
        onChargeSuccess(resp);
    }

    /**
     * Shared by the check reply and the discount-payment dialog. It closes the pay-wait dialog,
     * reports, shows the VIP dialog when the charge included the experience-VIP offer, and then
     * buys the chapters.
     */
    private void onChargeSuccess(ChargeCheckRespBean resp) {
        if (payCheckDialog != null && payCheckDialog.isShowing()) {
            payCheckDialog.dismiss();
        }
        ToastUtil.show(WKRApplication.getInstance(), "充值成功");
        rechargeDouble = UserManager.getUserAccount().charge_get_double;
        if (resp.getData().isNotDiscountOrder()) {
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr2701017",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJson(orderId, "" + resp.getCode()));
        }

        if (experienceVip > 0) {
            int newSignCount = resp.getData().getNew_supplement_sign_count();
            int payCoupon = resp.getData().getPay_coupon();
            showVipDialog(resp.getData().getVip_info(), newSignCount, payCoupon);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr27010253",
                    bookId, null, System.currentTimeMillis(),
                    buildOrderStatJson(orderId, "" + resp.getCode()));
        }
        refreshBalanceAfterCharge();
    }

    /**
     * Buys the selected chapters once the charge has succeeded.
     */
    private void refreshBalanceAfterCharge() {
        // The price is refreshed first so it reflects the new balance before the purchase request.
        // The purchase reuses the charge's batchTag, so handleBatchSubscribe accepts the reply.
        refreshPrice(true);
        String statSourceId = null;
        String statPageId = null;
        BatchSubscribeCallback callback = batchSubscribeCallback;
        if (callback != null) {
            statSourceId = callback.getStatSourceId();
            statPageId = callback.getStatPageId();
            callback.setPayInProgress(true);
        }
        loadingLayout.setVisibility(VISIBLE);
        purchasing = true;
        List<BatchSubscribeDiscountBean> batchSubscribeDiscounts = ReaderConfigUtil.getBatchSubscribeDiscounts();
        int discountFlag = batchSubscribeDiscounts == null || batchSubscribeDiscounts.isEmpty() ? 0 : 1;
        String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
        BookRepository.getInstance().batchSubscribeChapters(subscribeData.getBook_id(), subscribeData
                .getChapter_id(),
                getSelectGradientChapterCount(), getSelectGradientPoints(), discountFlag, batchTag, statSourceId,
                statPageId, getPosCode(), fromItemCode, couponId);
        // Both buttons show 0 percent until progress events arrive.
        seekBuyButton.setText(String.format(getResources().getString(R.string
                .downloading_progress), 0));
        buyButton.setText(String.format(getResources().getString(R.string
                .downloading_progress), 0));
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, statSourceId,
                statPageId, statFrom, statTo, false);
    }

    /**
     * Shown only when the returned VIP info marks the user as VIP.
     */
    private void showVipDialog(VipInfoBean data, int newSignCount, int payCoupon) {
        if (data == null || data.getIs_vip() != VipConstants.VIP)
            return;
        VipSuccessDialog successDialog = new VipSuccessDialog(getContext(),
                data, newSignCount, payCoupon, vipBenefitOn, false);
        successDialog.show();
    }

    /**
     * Returns true if a discount offer from the last order was shown. The offer is stamped with
     * that order's id, and a successful charge through it goes to onChargeSuccess like a normal
     * one.
     */
    private boolean tryShowDiscountPay() {
        if (chargeData != null && chargeData.discount_pay != null) {
            BatchSubscribeCallback callback = batchSubscribeCallback;
            if (callback != null && callback.getActivity() != null) {
                chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
                PayDiscountDialog payDiscountDialog =
                        new PayDiscountDialog(batchSubscribeCallback.getActivity());
                payDiscountDialog.setSourceInfo(getPageCode(), getStatCode(true), getExtSourceId());
                payDiscountDialog.setDiscountData(chargeData.discount_pay);
                payDiscountDialog.setChargeCheckCallback
                        (new PayDiscountDialog.ChargeCheckCallback() {
                            @Override
                            public void onChargeChecked(ChargeCheckRespBean resp) {
                                onChargeSuccess(resp);
                            }
                        });
                payDiscountDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Seek mode needs the seek config switch, discount flag 1 and a non-empty chapter list. It is
     * recomputed on each call, so the chapter list passed to bindData decides it.
     */
    private boolean isBatchSeekMode() {
        return ReaderConfigUtil.isBatchSubscribeSeekEnabled()
                && ReaderConfigUtil.getBatchSubscribeDiscountFlag() == 1
                && subscribeChapters != null && subscribeChapters.size() > 0;
    }

    /**
     * Seek mode uses the seek count; otherwise it uses the selected option's chapter count, or 0
     * for the free button.
     */
    private int getSelectGradientChapterCount() {
        if (isBatchSeekMode()) {
            return getSeekBarCount();
        }
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean =
                getSelectGradientOption();
        return optionsBean == null ? 0 : optionsBean.getChapter_count();
    }

    /**
     * Returns null for gradient 0 or a null or empty list; gradients 1 to 3 read options 0 to 2.
     */
    private ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean getSelectGradientOption() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options =
                subscribeData.getOptions();
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean = null;
        if (options != null && !options.isEmpty()) {
            if (selectedGradient == 1) {
                optionsBean = options.get(0);
            } else if (selectedGradient == 2) {
                optionsBean = options.get(1);
            } else if (selectedGradient == 3) {
                optionsBean = options.get(2);
            }
        }
        return optionsBean;
    }

    private int getSelectGradientPoints() {
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean =
                getSelectGradientOption();
        return getOptionPoints(optionsBean);
    }

    /**
     * Price to pay for an option before any coupon; seek mode ignores the argument and uses the
     * seek amount. With the experience-VIP offer ticked, the account rate and then the tier apply.
     * A VIP user gets vip_amount when it is lower, and anyone else gets the tier on the full
     * amount. Example: amount 300, vip_amount 240 and a 90 percent tier give 216 for a VIP and 270
     * otherwise.
     */
    private int getOptionPoints(ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean) {
        if (isBatchSeekMode()) {
            return getSeekBarAmount();
        }
        if (optionsBean == null)
            return 0;
        int discount = getGradientDiscount(ReaderConfigUtil.getBatchSubscribeDiscounts(),
                optionsBean);
        int discountDisPoints = 0;
        if (isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) {
            discountDisPoints = (int) Math.floor(Math.floor(optionsBean.getAmount() *
                    UserManager.getUserAccount().getVipDiscountRate() / 100) * discount / 100.0);
        } else if (UserManager.getUserAccount().isVip() &&
                optionsBean.getVip_amount() != 0
                && optionsBean.getVip_amount() < optionsBean.getAmount()) {
            discountDisPoints = (int) Math.floor(optionsBean.getVip_amount() *
                    discount / 100);
        } else {
            discountDisPoints = (int) Math.floor(optionsBean.getAmount() *
                    discount / 100);
        }
        return discountDisPoints;
    }

    /**
     * 100 means no discount; it is used when there are no tiers or no option.
     */
    private int getGradientDiscount(List<BatchSubscribeDiscountBean> discounts,
                                    ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean) {
        int discount = 100;
        if (discounts != null && optionsBean != null) {
            discount = getDiscountPercent(discounts, optionsBean.getChapter_count());
        }
        return discount;
    }

    /**
     * Returns the discount of the first tier, in list order, with min_count ≤ count < max_count,
     * where a max_count of -1 has no upper bound; no match gives 100. With tiers 10–50 at 95 and
     * 50 upward at 90, 30 chapters gives 95, 80 gives 90 and 5 gives 100. The list is iterated
     * directly, so it must not be null.
     */
    private int getDiscountPercent(List<BatchSubscribeDiscountBean> discounts, int chapterCount) {
        for (BatchSubscribeDiscountBean discountBean : discounts) {
            if (chapterCount >= discountBean.min_count) {
                if (chapterCount < discountBean.max_count || discountBean.max_count == -1) {
                    return discountBean.discount;
                }
            }
        }
        return 100;
    }

    private JSONObject buildOrderStatJson(long orderId, String code) {
        return buildOrderStatJsonWithMessage(orderId, code, null);
    }

    /**
     * Builds the order stat payload: order, amount, pay way, source, chapters, coupon and VIP
     * fields, plus a price breakdown computed the same way as in showPayTipPopup. The savings
     * fields are added only when positive. Any JSON error is printed and the partly filled object
     * is returned.
     */
    private JSONObject buildOrderStatJsonWithMessage(long orderId, String code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", payAmount + "");
            jsonObject.put("status", code);
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            jsonObject.put("payway", getPayWayCode());
            jsonObject.put("source", fromItemCode);
            jsonObject.put("charge_get_double", rechargeDouble);
            if (getSelectGradientChapterCount() != 0) {
                jsonObject.put("chaptercount", getSelectGradientChapterCount());
            }
            jsonObject.put("sourceid", 5);
            jsonObject.put("charge_source_id", 2);
            if (chapterId != 0)
                jsonObject.put("chapter", chapterId);
            if (selectedCoupon != null) {
                jsonObject.put("coupon_id", selectedCoupon.id);
                jsonObject.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            if (vipDiscountApplied) {
                jsonObject.put("experience_vip", experienceVip);
            }
            if (experienceVip > 0) {
                jsonObject.put("vipsourceid", 2);
                jsonObject.put("vipbuytype", 0);
                jsonObject.put("vipdays", 1);
            }

            int chapterAmount = 0;
            int vipDiscountRateAmount = 0;
            int subscribeRateAmount = 0;
            int couponAmount = 0;
            if (isBatchSeekMode()) {
                chapterAmount = getSeekBarOriginAmount();
                if ((isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) ||
                        UserManager.getUserAccount().isVip()) {
                    // Same seek arithmetic as showPayTipPopup: 500 at rate 80 gives 400.
                    vipDiscountRateAmount = (int) Math.floor(UserManager.getUserAccount().getVipDiscountRate() * chapterAmount / 100);
                } else {
                    vipDiscountRateAmount = chapterAmount;
                }
                subscribeRateAmount = (int) Math.floor(vipDiscountRateAmount *
                        getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), getSeekBarCount()) / 100);
                couponAmount = CouponUtil.getCouponDiscount(subscribeRateAmount, selectedCoupon);
            } else {
                ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean =
                        getSelectGradientOption();
                if (optionsBean != null) {
                    chapterAmount = optionsBean.getAmount();
                    if (isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) {
                        vipDiscountRateAmount = (int) Math.floor(
                                chapterAmount * UserManager.getUserAccount().getVipDiscountRate() / 100);
                    } else {
                        vipDiscountRateAmount = UserManager.getUserAccount().isVip() ? (optionsBean.getVip_amount() == 0
                                || optionsBean.getVip_amount() >= optionsBean.getAmount()
                                ? optionsBean.getAmount() : optionsBean.getVip_amount()) :
                                chapterAmount;
                    }
                    subscribeRateAmount = (int) Math.floor(vipDiscountRateAmount *
                            getGradientDiscount(ReaderConfigUtil.getBatchSubscribeDiscounts(), optionsBean) / 100);
                    couponAmount = CouponUtil.getCouponDiscount(subscribeRateAmount, selectedCoupon);
                }
            }
            jsonObject.put("orig_amount", chapterAmount);
            if (chapterAmount > vipDiscountRateAmount) {
                jsonObject.put("vip_amount", chapterAmount - vipDiscountRateAmount);
            }
            if (vipDiscountRateAmount > subscribeRateAmount) {
                jsonObject.put("subscribe_amount", vipDiscountRateAmount - subscribeRateAmount);
            }
            if (couponAmount > 0) {
                jsonObject.put("coupon_amount", couponAmount);
            }
            jsonObject.put("is_quickpay", fastPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * amount is the selection's price minus the selected coupon's discount on it.
     */
    private JSONObject buildBatchBuyStatJson(long orderId, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            int selectGradientPoints = getSelectGradientPoints();
            jsonObject.put("amount", selectGradientPoints -
                    CouponUtil.getCouponDiscount(selectGradientPoints, selectedCoupon));
            if (getSelectGradientOption() != null) {
                jsonObject.put("origin_price", getSelectGradientOption().getAmount());
            }
            jsonObject.put("status", code);
            jsonObject.put("source", fromItemCode);
            if (getSelectGradientChapterCount() != 0) {
                jsonObject.put("chaptercount", getSelectGradientChapterCount());
            }
            jsonObject.put("sourceid", 5);
            jsonObject.put("charge_source_id", 2);
            if (chapterId != 0)
                jsonObject.put("chapter", chapterId);
            if (selectedCoupon != null) {
                jsonObject.put("coupon_id", selectedCoupon.id);
                jsonObject.put("coupon_original_id", selectedCoupon.voucher_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * After this, later results skip the host calls wherever the code checks
     * batchSubscribeCallback for null.
     */
    public void clearCallback() {
        batchSubscribeCallback = null;
    }

    /**
     * privacy_check is sent only for pay clicks, and is 0 only when the box is shown and unticked.
     */
    private JSONObject buildPayStatJson(boolean hasPayClick) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (getSelectGradientChapterCount() != 0) {
                jsonObject.put("chaptercount", getSelectGradientChapterCount());
            }
            jsonObject.put("charge_get_double", rechargeDouble);
            jsonObject.put("fromitemcode", fromItemCode);
            jsonObject.put("payamount", String.valueOf(payAmount));
            if (chapterId != 0)
                jsonObject.put("chapter", chapterId);
            if (selectedPayWay != null) {
                jsonObject.put("paychannel", selectedPayWay.getCode());
            }
            if (hasPayClick)
                jsonObject.put("privacy_check", privacyCheckBox.getVisibility() == VISIBLE
                        && !privacyCheckBox.isChecked() ? 0 : 1);
            if (getBookDetailActivityStyle() != -1) {
                jsonObject.put("bookDetail_style", getBookDetailActivityStyle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * content true marks the show event and leaves out the check state; false adds itemPosition as
     * 1 or 0.
     */
    private JSONObject buildPrivacyStatJson(boolean content, boolean itemPosition) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fromItemCode)) {
                jsonObject.put("fromitemcode", fromItemCode);
            }
            if (!content) {
                jsonObject.put("privacy_check", itemPosition ? 1 : 0);
            }
            jsonObject.put("type", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setBookDetailActivityStyle(int bookDetailActivityStyle) {
        this.bookDetailActivityStyle = bookDetailActivityStyle;
    }

    private int getBookDetailActivityStyle() {
        return bookDetailActivityStyle;
    }

    /**
     * Only stores the flag; updateNavigationOffset reads it.
     */
    public void setNeedAddNavigationHeight(boolean status) {
        if (needAddNavigationHeight == status) {
            return;
        }
        needAddNavigationHeight = status;
    }

    public String getFromItemCode() {
        return fromItemCode;
    }

    /**
     * Removes the first coupon whose id matches the voucher id the server used, and clears the
     * selection if it was that coupon; a null list or an empty id does nothing.
     */
    private void removeCoupon(String vocherId) {
        if (coupons == null || TextUtils.isEmpty(vocherId)) {
            return;
        }
        for (Iterator<CouponBean> iterator = coupons.iterator(); iterator.hasNext(); ) {
            CouponBean bean = iterator.next();
            if (vocherId.equals(bean.id)) {
                iterator.remove();
                break;
            }
        }
        if (selectedCoupon != null && vocherId.equals(selectedCoupon.id)) {
            selectedCoupon = null;
            couponPoints = 0;
        }
    }

    public boolean isPurchasing() {
        return purchasing;
    }

    /**
     * On each touch down an open price popup is closed and remembered, so the tap on the tip icon
     * that follows does not reopen it; the event then continues as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            skipNextDismiss = dismissPopup();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only checks that an option exists at that position; 0 is always available.
     */
    public boolean isGradientAvailable(int position) {
        if (position == 0) {
            return true;
        }
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribeData.getOptions();
        if (options == null) {
            return false;
        }

        if (position == 1) {
            return options.size() > 0;
        }
        if (position == 2) {
            return options.size() > 1;
        }
        return options.size() > 2;
    }

    /**
     * The maximum is the chapter count divided by 10, rounded up: 23 chapters gives 3. The
     * progress saved by hideView is then restored, with Android clamping it to the new maximum,
     * and this runs the seek listener when it changes the value.
     */
    private void initSeekBar() {
        chapterSeekBar.setProgress(0);
        int totalChapters = subscribeChapters.size();
        int mod = totalChapters % 10;
        int maxProgress = totalChapters / 10;
        if (mod > 0) {
            maxProgress++;
        }
        chapterSeekBar.setMax(maxProgress);

        int max = PrefsHelper.getBatchSubscribeProgress();
        chapterSeekBar.setProgress(max);
    }

    /**
     * Progress 3 with 23 chapters gives min(30, 23) = 23.
     */
    private int getSeekBarCount() {
        if (subscribeChapters == null) {
            return 0;
        }
        int count = chapterSeekBar.getProgress() * 10;
        return count > subscribeChapters.size() ? subscribeChapters.size() : count;
    }

    /**
     * Sums the prices of the first getSeekBarCount chapters, counting null entries as 0.
     */
    private int getSeekBarOriginAmount() {
        if (subscribeChapters == null) {
            return 0;
        }
        int totalPrice = 0;
        int count = getSeekBarCount();
        for (int i = 0; i < count; i++) {
            BookChapterModel bookChapterModel = subscribeChapters.get(i);
            totalPrice += bookChapterModel == null ? 0 : bookChapterModel.price;
        }
        return totalPrice;
    }

    /**
     * Tier discount only, without the VIP rate, for the seek label: 500 points in a 90 percent
     * tier gives 450.
     */
    private int getSeekBarSubscribeRateAmount() {
        if (subscribeChapters == null) {
            return 0;
        }
        int count = getSeekBarCount();
        int discount = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), count);
        return (int) Math.floor(getSeekBarOriginAmount() * discount / 100);
    }

    /**
     * Seek price before any coupon. The VIP rate applies for VIP users or when the experience
     * offer is ticked, then the tier applies, each rounded down. 500 points at rate 80 in a 90
     * percent tier gives 360, and 450 without VIP.
     */
    private int getSeekBarAmount() {
        if (subscribeChapters == null) {
            return 0;
        }
        int count = getSeekBarCount();
        int discount = getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), count);
        int vipDiscountRate = UserManager.getUserAccount().getVipDiscountRate();
        int price = getSeekBarOriginAmount();
        int usePrice;//折扣后的金额
        if ((isVipDiscountSelected() && UserManager.getUserAccount().isVipDisCountRateAble()) ||
                UserManager.getUserAccount().isVip()) {
            usePrice = (int) Math.floor(Math.floor(price * vipDiscountRate / 100) * discount / 100.0);
        } else {
            usePrice = (int) Math.floor(price * discount / 100);
        }
        return usePrice;
    }
}
