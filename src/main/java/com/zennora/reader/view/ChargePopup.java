/*
 * Shows a popup below an anchor view. It holds either a login prompt (mode 0) or a red-packet
 * recharge offer (modes 1 and 2), and it runs the payment that follows a tap on the offer.
 * showPopup chooses the layout and height, binds text from global config or cached activity data,
 * applies the day or night theme and reports exposure. The overridden four-argument showAsDropDown
 * registers a night-mode receiver and reports the measured height through ChargeCallback.
 * requestCharge starts an order, and the order and payment results come back as EventBus events,
 * filtered by classTag or by matching the application's mStartTimestamp to orderId. Because the
 * constructor registers with EventBus, release must be called to unregister.
 */
package com.zennora.reader.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.EstrStatManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayActivityCache;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 充值引导提示View
 */
public class ChargePopup extends PopupWindow implements View.OnClickListener {
    /**
     * Popup height used for the login prompt in mode 0. The height is set explicitly for each mode
     * rather than wrapped.
     */
    public final int normalHeight = DensityUtil.dp2px(108f);
    /**
     * Popup height used for the red-packet modes. It is taller than normalHeight so the red-packet
     * card fits.
     */
    public final int redPacketHeight = DensityUtil.dp2px(130f);
    public final int spacing = DensityUtil.dp2px(15f);
    /**
     * Sent as the request tag on every charge and order check. handleChargeOrder and
     * handleChargeCheck drop any response whose tag differs, so results meant for other screens
     * are ignored.
     */
    private String classTag = ChargePopup.class.getName();
    private String channel;
    private String statSource;  //来源
    private RelativeLayout tipsLayout;
    private RelativeLayout redPacketLayout;
    private TextView promotionView, titleView, msgView, contentView;
    private ImageView arrowView;
    private ChargeCallback listener;
    private ActivityRespBean.DataBean activityData;
    private PaySuccessDialog couponDialog;
    private PayCheckDialog loadingDialog;
    /**
     * Reset to 0 before each charge and set from the order response. The payment SDK handlers
     * accept an event only when the application's mStartTimestamp equals this value.
     */
    private long orderId;    //充值订单号
    /**
     * When the order response sets this to 1, handleChargeOrder polls the order check directly and
     * launches no payment SDK. The value is also reported as is_quickpay.
     */
    private int fastPay;    //是否是快速支付
    private String payWay;  //充值用的支付方式
    /**
     * Mode 1 reads cached activity slot 0 and stores the first close time. Every other mode reads
     * slot 1 and stores the second close time.
     */
    private int mode;   //0 默认提示，1、2 红包活动
    /**
     * Set from the payment launch result. refresh consumes it once to poll the order after the
     * user returns.
     */
    private boolean needsRecheck;   //支付后是否需要重新查询订单
    private ChargeHelper chargeHelper;    //充值服务
    /**
     * Cleared at the start of each charge, so the discount dialog only offers the discount_pay of
     * the current order.
     */
    private ChargeRespBean.DataBean chargeData;    //充值订单数据，用于订单折扣查询
    /**
     * Set to true only by the close button. dismiss passes it to the listener and then resets it.
     */
    private boolean closedByUser;    //用户是否关闭了弹窗
    /**
     * Created lazily on the first show and reused afterwards. The receiver is registered on each
     * show and unregistered on each dismiss.
     */
    private IntentFilter nightFilter;
    private BroadcastReceiver nightReceiver;
    /**
     * Stored by showDropDown and null until the first show. Payment, dialog and login paths return
     * early while it is null or finishing.
     */
    private Activity activity;
    private ImageView closeView;   //关闭按钮
    private RedPacketView redPacketView;

    /**
     * Builds the content once. Height is left unset here because showDropDown sets it for each
     * mode.
     */
    public ChargePopup(Context context, String channel) {
        super(context);
        this.channel = channel;

        setContentView(createView(context));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fully transparent background, so only the layouts' own backgrounds are drawn.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);

        // Subscribes the handlers below for the lifetime of the popup. This registration is paired
        // with release.
        EventBus.getDefault().register(this);
    }

    /**
     * 显示支付结果查询对话框
     */
    private void showPayingDialog() {
        // The listener is required because the confirm button uses it to show loading.
        if (listener == null || activity == null || activity.isFinishing())
            return;

        // Created once and reused. On confirm it runs a single order check, whose result reaches
        // handleChargeCheck; an unpaid state there shows this dialog again. On cancel it falls
        // back to the discount offer, if the order carried one.
        if (loadingDialog == null) {
            loadingDialog = new PayCheckDialog(activity);
            loadingDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    listener.showLoading("正在查询支付结果...");
                    AccountManager.getInstance().checkOrderOnce(payWay, orderId, 0, classTag);
                }

                @Override
                public void onCancel() {
                    showDiscountDialog();
                }
            });
        }
        loadingDialog.show();
    }

    /**
     * 显示内容
     */
    private void showDropDown(Activity activity, View view, int offsetY, int mode) {
        // Mode 0 shows only while logged out. Modes 1 and 2 need a login and a cached activity in
        // slot 0 or 1. Any other mode value passes these checks and is laid out like mode 2.
        if (mode == 0 && DeviceUtils.isLoggedIn())
            return;
        else if ((mode == 1 && (!DeviceUtils.isLoggedIn() || PayActivityCache.getInstance().getActivityData(0) == null))
                || (mode == 2 && (!DeviceUtils.isLoggedIn() || PayActivityCache.getInstance().getActivityData(1) == null)))
            return;

        this.mode = mode;
        // Mode 1 maps to cache slot 0; every other value, mode 0 included, reads slot 1.
        activityData = PayActivityCache.getInstance()
                .getActivityData(mode == 1 ? 0 : 1);
        this.activity = activity;

        // Both layouts live in the same parent. Only the one that matches the mode is visible, and
        // the popup height is fixed to suit it.
        if (mode == 0) {
            setHeight(normalHeight);
            tipsLayout.setVisibility(View.VISIBLE);
            redPacketLayout.setVisibility(View.GONE);
            bindConfigText();
        } else {
            setHeight(redPacketHeight);
            tipsLayout.setVisibility(View.GONE);
            redPacketLayout.setVisibility(View.VISIBLE);
            bindActivityText();
        }
        // Applied before showing, so the first frame already matches the current night setting.
        applyTheme();
        // Goes through PopupWindow's three-argument form, which reaches the four-argument override
        // below. That override registers the night receiver and reports the height.
        super.showAsDropDown(view, 0, offsetY);
        reportExposure();
    }

    /**
     * 应用主题
     */
    private void applyTheme() {
        // Called from createView, before each show, from refresh and from the night broadcast. The
        // red-packet branches rebind the activity text because bindActivityText picks its
        // highlight color from the night flag. They therefore need activityData, which
        // showDropDown guarantees for modes 1 and 2.
        if (ReaderConfig2.getInstance().isNightMode()) {
            if (mode == 0) {
                tipsLayout.setBackgroundResource(R.drawable.login_tips_alert_bight_bg);
                promotionView.setBackgroundResource(R.drawable.login_promotion_txt_night_bg);
                promotionView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.gray_88));
                titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.color_63241C));
                arrowView.setColorFilter(WKRApplication.getInstance().getResources().getColor(R.color.color_5F5F5F));
            } else {
                bindActivityText();
                redPacketBg.setBackgroundResource(R.drawable.login_tips_alert_bight_bg);
                closeView.setColorFilter(WKRApplication.getInstance().getResources().getColor(R.color.color_5F5F5F));
                redPacketView.setNightMode(true);
            }

        } else {
            if (mode == 0) {
                tipsLayout.setBackgroundResource(R.drawable.login_tips_alert_bg);
                promotionView.setBackgroundResource(R.drawable.login_promotion_txt_bg);
                promotionView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.white_main));
                titleView.setTextColor(WKRApplication.getInstance().getResources().getColor(R.color.red_main));
                arrowView.setColorFilter(WKRApplication.getInstance().getResources().getColor(R.color.transparent));
                closeView.setColorFilter(WKRApplication.getInstance().getResources().getColor(R.color.transparent));
            } else {
                bindActivityText();
                redPacketBg.setBackgroundResource(R.drawable.login_tips_alert_bg);
                closeView.setColorFilter(WKRApplication.getInstance().getResources().getColor(R.color.transparent));
                redPacketView.setNightMode(false);
            }
        }
    }

    /**
     * An empty promotion text hides the badge, so the title stands alone.
     */
    private void bindConfigText() {
        String promotion = GlobalConfigManager.getInstance().getLoginPromoteText();
        promotionView.setText(promotion);
        if (TextUtils.isEmpty(promotion)) {
            promotionView.setVisibility(View.GONE);
        } else {
            promotionView.setVisibility(View.VISIBLE);
        }
        msgView.setText(GlobalConfigManager.getInstance().getLoginTipsText());
    }

    /**
     * Builds one spanned text from the title and description. The first <red>…</red> pair in each
     * part is styled; all tags are stripped. For example, the title "Get <red>5</red> coins" gives
     * redStart 4. After <red> is removed, "</red>" sits at 5, and the final text is "Get 5 coins",
     * with "5" enlarged to 24sp and colored.
     */
    private void bindActivityText() {
        String title = activityData.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            int redStart = title.indexOf("<red>");
            String titleText = title.replace("<red>", "");
            int redEnd = titleText.indexOf("</red>");
            titleText = titleText.replace("</red>", "");
            spannableStringBuilder.append(titleText);
            // The whole title gets a base size of 17sp. The highlighted range below then overrides
            // it with 24sp.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 17f)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Styles the range only when both tags were found and the closing tag follows the
            // opening one.
            if (redStart >= 0 && redEnd > redStart && redEnd < titleText.length()) {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 24f)), redStart, redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), ReaderConfig2.getInstance().isNightMode() ? R.color.color_63241C : R.color.red_main)), redStart, redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        String description = activityData.getDescription();
        if (!TextUtils.isEmpty(description)) {
            // from is the title length. The description spans are shifted by it, so they land
            // after the title inside the shared builder.
            int from = spannableStringBuilder.length();
            // The newline is prepended before searching for tags, so redStart already counts it.
            // For example, a title of length 11 and a description of "Only <red>1</red> day" give
            // redStart 6 and redEnd 7. The span then covers builder positions 17 to 18.
            description = "\n" + description;
            int redStart = description.indexOf("<red>");
            description = description.replace("<red>", "");
            int redEnd = description.indexOf("</red>");
            description = description.replace("</red>", "");
            spannableStringBuilder.append(description);
            // The description gets a base size of 13sp in gray. The highlight below only changes
            // the color, not the size.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 13f)), from, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.gray_66)), from, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (redStart >= 0 && redEnd > redStart && redEnd < description.length()) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), ReaderConfig2.getInstance().isNightMode() ? R.color.color_63241C : R.color.red_main)), from + redStart, from + redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(spannableStringBuilder);
    }

    //region 控件视图
    private View createView(Context context) {
        //初始化主布局
        tipsLayout = new RelativeLayout(context);
        // createView builds the mode 0 layout in code, inflates the red-packet layout, and stacks
        // both in one RelativeLayout. It must run before any bind or theme call, because those
        // methods use the view fields it assigns.
        tipsLayout.setGravity(Gravity.CENTER_VERTICAL);
        tipsLayout.setBackgroundResource(R.drawable.login_tips_alert_bg);

        int padding = DensityUtil.dp2px(8f);
        int arrowHeight = DensityUtil.dp2px(24f);
        //箭头
        arrowView = new ImageView(context);
        // These ids exist so the RIGHT_OF, LEFT_OF, BELOW and ALIGN_BOTTOM rules below can refer
        // to the arrow, title and message.
        arrowView.setId(R.id.login_tips_view_arrow);
        arrowView.setImageResource(R.drawable.ic_more3);
        // A 24dp square arrow, pinned to the end edge and centered vertically.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(arrowHeight, arrowHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        tipsLayout.addView(arrowView, lp);

        //标题
        titleView = new TextView(context);
        titleView.setId(R.id.login_tips_view_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setText(R.string.login_now);
        titleView.setTextColor(context.getResources().getColor(R.color.red_main));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lp.topMargin = padding + DensityUtil.dp2px(5f);
        lp.bottomMargin = DensityUtil.dp2px(2f);
        lp.leftMargin = padding;
        tipsLayout.addView(titleView, lp);

        //附加内容
        promotionView = new TextView(context);
        promotionView.setBackgroundResource(R.drawable.login_promotion_txt_bg);
        promotionView.setPadding(DensityUtil.dp2px(10f), 0, DensityUtil.dp2px(10f), 0);
        promotionView.setGravity(Gravity.CENTER);
        promotionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        promotionView.setTextColor(ContextCompat.getColor(context, R.color.white_main));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(18f));
        // The badge sits to the right of the title with its bottom aligned to the title.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.login_tips_view_title);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.login_tips_view_title);
        lp.leftMargin = DensityUtil.dp2px(2f);
        // Lifts the badge by half the title font's bottom metric, measured at the title's 14sp
        // size. The value is cast to int before halving, so the division truncates.
        lp.bottomMargin = (int) titleView.getPaint().getFontMetrics().bottom / 2;
        tipsLayout.addView(promotionView, lp);

        //内容
        msgView = new TextView(context);
        msgView.setId(R.id.login_tips_view_msg);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        msgView.setTextColor(context.getResources().getColor(R.color.gray_33));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The message spans from the start edge to the left of the arrow, below the title, so long
        // text wraps before the arrow.
        lp.addRule(RelativeLayout.LEFT_OF, R.id.login_tips_view_arrow);
        lp.addRule(RelativeLayout.BELOW, R.id.login_tips_view_title);
        lp.topMargin = DensityUtil.dp2px(2f);
        lp.leftMargin = padding;
        tipsLayout.addView(msgView, lp);

        //全覆盖的透明视图
        View maskView = new View(context);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipsLayout.addView(maskView, lp);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first. Login then starts only if the user is still logged
                // out and the activity is alive.
                dismiss();
                if (activity != null && !activity.isFinishing()
                        && !DeviceUtils.isLoggedIn()) {
                    // The report context is set before login starts, and the click is reported
                    // afterwards.
                    StatReporter.getInstance()
                            .setReportContext(statSource, channel, getStatCode(), getStatPageId());
                    DeviceUtils.startLogin(activity);
                    StatReporter.getInstance()
                            .reportNativeClick(statSource, channel, getStatCode(), getStatPageId(), -1,
                                    null, System.currentTimeMillis(), -1, null);
                }
            }
        });

        // The ids tv_content and iv_close come from the com.shengpay.aggregate resource class.
        // onClick compares iv_close against that same class, so the two must stay in step.
        redPacketLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.pop_red_packet_layout, null);
        contentView = redPacketLayout.findViewById(com.shengpay.aggregate.R.id.tv_content);
        redPacketBg = redPacketLayout.findViewById(R.id.rl_red_packet_bg);
        closeView = redPacketLayout.findViewById(com.shengpay.aggregate.R.id.iv_close);
        closeView.setOnClickListener(this);
        redPacketLayout.findViewById(R.id.v_click).setOnClickListener(this);
        redPacketView = redPacketLayout.findViewById(R.id.rpv_red_packet);
        redPacketView.setOnClickListener(this);
        // Hidden until showDropDown selects a red-packet mode.
        redPacketLayout.setVisibility(View.GONE);

        RelativeLayout popView = new RelativeLayout(context);
        popView.addView(tipsLayout);
        popView.addView(redPacketLayout);
        // mode is still 0 here, so only the login-prompt branch of applyTheme runs.
        applyTheme();
        return popView;
    }

    /**
     * Background of the red-packet card. applyTheme swaps its day and night drawables.
     */
    private RelativeLayout redPacketBg;

    private void requestCharge() {
        // Resetting orderId to 0 means payment SDK events for an earlier order no longer match.
        // Resetting chargeData drops any earlier discount offer.
        if (activityData == null || activity == null)
            return;
        orderId = 0;
        fastPay = 0;
        chargeData = null;
        // The device network is checked only when UserManager reports network mode 0. Otherwise
        // the request is sent without that check.
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, "加载失败，请检查网络后重试");
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701016", -1, null,
                            System.currentTimeMillis(), buildStatParams("-3", null));
            return;
        }
        if (listener != null)
            listener.showLoading(null);

        // payWay falls back to an empty string when no default pay way exists.
        PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(activity, null);
        payWay = payWaysBean == null ? "" : payWaysBean.getCode();

        // The result arrives as a ChargeRespBean tagged with classTag in handleChargeOrder. The
        // positional 6 and 11 should stay in step with sourceid and charge_source_id in
        // buildStatParams. The return URL is the fixed prefix followed by the activity's pay
        // params.
        AccountManager.getInstance()
                .charge(payWay, activityData.getAmount(),
                        true, 0, 6,
                        "wkwfreader://com.zennora.reader.tianman?" + activityData.getPay_params(),
                        "", classTag, 0, 0, 0, 1, "", 11, 0, 0, 0L);
    }

    /**
     * Reached from handleChargeCheck when the order state is 2, and from the discount dialog's
     * callback. The retry dialog is closed first, so it does not linger over the coupon.
     */
    private void onChargeChecked(ChargeCheckRespBean code) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // The activity cache is refreshed after payment, so the next showPopup checks against the
        // updated slots.
        PayActivityCache.getInstance().update();//刷新缓存
        // The coupon shown is pay_balance plus pay_coupon. For example, 30 and 5 give 35.
        showCoupon(code.getData().getPay_balance() + code.getData().getPay_coupon());

        // Only orders that are not discount orders are reported here.
        if (code.getData().isNotDiscountOrder()) {
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams(String.valueOf(code.getCode()), code.getMessage()));
        }
    }

    //endregion

    //region 成员方法
    private boolean showDiscountDialog() {
        // Returns false when the order carried no discount offer or no activity is set. In those
        // cases no dialog appears.
        if (chargeData == null || chargeData.discount_pay == null || activity == null)
            return false;

        // Links the discount offer to the order that was just paid or cancelled before the dialog
        // is shown.
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        PayDiscountDialog discountDialog = new PayDiscountDialog(activity);
        discountDialog.setDiscountData(chargeData.discount_pay);
        discountDialog.setSourceInfo(channel, activityData == null ? "" : activityData.getItem_code(), statSource);
        // Routes a paid discount order into the same success path as a normal order.
        discountDialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean code) {
                ChargePopup.this.onChargeChecked(code);
            }
        });
        discountDialog.show();
        return true;
    }

    private JSONObject buildStatParams(String status, String msg) {
        // Each report carries orderid, status, payway and is_quickpay. The activity fields are
        // added only when activityData is set, and message only when it is non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            if (activityData != null) {
                jsonObject.put("amount", activityData.getAmount());
                jsonObject.put("source", activityData.getItem_code());
                jsonObject.put("ac_id", activityData.getAc_id());
            }
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(msg))
                jsonObject.put("message", msg);
            jsonObject.put("payway", payWay);
            // These are fixed values. They are not read back from the charge call.
            jsonObject.put("sourceid", 6);
            jsonObject.put("charge_source_id", 11);
            jsonObject.put("is_quickpay", fastPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String getStatPageId() {
        // Maps the channel to a stat page id; an unknown channel gives null. A switch on a String
        // throws NullPointerException when channel is null.
        switch (channel) {
            case "wkr1":
                return "wkr101601";
            case "wkr2":
                return "wkr20901";
            case "wkr72":
                return "wkr720501";
        }
        return null;
    }

    private String getStatCode() {
        // Maps the channel to a stat code using the same channels as getStatPageId; unknown
        // channels give null.
        switch (channel) {
            case "wkr1":
                return "wkr1016";
            case "wkr2":
                return "wkr209";
            case "wkr72":
                return "wkr7205";
        }
        return null;
    }

    public void reportExposure() {
        // Mode 0 reports with the channel's page id. The red-packet modes use the activity item
        // code in that position and also send the activity's estr with action 0, while a tap sends
        // 1.
        if (mode == 0) {
            StatReporter.getInstance()
                    .reportShow(statSource, channel, getStatCode(), getStatPageId(), -1, null,
                            System.currentTimeMillis(), -1, null);
        } else if (mode == 2 || mode == 1) {
            StatReporter.getInstance()
                    .reportShow(statSource, channel, getStatCode(), activityData == null ? "" : activityData.getItem_code(), -1, null,
                            System.currentTimeMillis(), -1, null);
            EstrStatManager.getInstance().reportEstr(activityData != null ? activityData.getEstr() : "", 0);
        }
    }
    //endregion

    //region 供外部访问
    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    /**
     * Changes which stat code and page id later reports use.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    /**
     * Public entry point. When showDropDown's login or cache checks fail, it returns without
     * showing anything.
     */
    public void showPopup(Activity activity, View anchor, int offsetY, int mode) {
        if (activity == null || activity.isFinishing())
            return;

        showDropDown(activity, anchor, offsetY, mode);
    }

    public void showCoupon(int coupon) {
        if (activity == null || activity.isFinishing())
            return;

        // Created once and reused for later coupons.
        if (couponDialog == null) {
            couponDialog = new PaySuccessDialog(activity);
        }
        couponDialog.showDialog(coupon, activity.getString(R.string.charge_coupon_get), null);
    }

    @Override
    public void dismiss() {
        // The listener is told before super.dismiss, while the content view still holds the height
        // it measured when shown.
        if (getListener() != null) {
            getListener().onPopupDismissed(getContentView().getMeasuredHeight(), closedByUser);
        }
        // Unregisters on every dismiss, matching the registration made on every show.
        if (nightReceiver != null) {
            LocalBroadcastManager.getInstance(WKRApplication.getInstance().getApplicationContext())
                    .unregisterReceiver(nightReceiver);
        }
        // Resetting the flag means a later dismiss not caused by the close button reports false.
        if (closedByUser)
            closedByUser = false;
        super.dismiss();
    }
    //endregion

    //region event handler
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        // mStartTimestamp is set to orderId only after a payment is launched or fast pay starts,
        // so events for any other order are ignored. Success polls the order check. Cancel shows a
        // toast, cancels the order and offers the discount. Failure does the same without the
        // toast.
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;

        if (PayResultCode.ALI_PAY_SUCCESS == event.getCode()) {
            if (listener != null)
                listener.showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);

            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr27010111", -1, null,
                            System.currentTimeMillis(), buildStatParams("0", event.getStatCode()));
        } else if (PayResultCode.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.show(activity, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_80002", event.getStatCode()));
            showDiscountDialog();
        } else if (PayResultCode.ALI_PAY_FAILED == event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_80001", event.getStatCode()));
            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean code) {
        // Only checks started with this popup's tag are handled, and the loading state is always
        // cleared first.
        if (!classTag.equals(code.getTag()))
            return;

        if (listener != null)
            listener.dismissLoading();
        // Code 0 with a state other than 2 means the order is not yet paid, so the retry dialog
        // opens. State 2 goes to the success path.
        if (code.getCode() == 0) {
            if (code == null || code.getData() == null || code.getData().getState() != 2) {
                showPayingDialog();

                StatReporter.getInstance()
                        .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                                System.currentTimeMillis(), buildStatParams("c_10001",
                                        "state_" + (code == null || code.getData() == null ? "" : code.getData().getState())));
            } else {
                onChargeChecked(code);
            }

        } else {
            // -3 shows the network toast and 1 shows no toast. Any other code shows a generic
            // failure, and every error is reported.
            if (code.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance().getString(R.string.network_exception_tips));
            } else if (code.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            String msg = code.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = "check charge from server failed";
            }
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(code)), msg));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean order) {
        // On success, the order data is stored before any payment step, because the discount
        // dialog and the stat reports read it.
        if (!classTag.equals(order.getTag()))
            return;

        if (order.getCode() == 0 && order.hasData()) {
            orderId = order.getData().getOrder_id();
            fastPay = order.getData().fast_pay;
            chargeData = order.getData();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701016", -1, null,
                            System.currentTimeMillis(), buildStatParams(String.valueOf(order.getCode()), order.getMessage()));

            // Fast-pay orders need no SDK. The popup marks the order as current and polls the
            // check straight away.
            if (fastPay == 1) {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                if (listener != null)
                    listener.showLoading("正在查询支付结果...");
                AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);

            } else {
                if (chargeHelper == null)
                    chargeHelper = new ChargeHelper();
                // After the payment SDK launches, loading is cleared because its result returns as
                // a separate event. mStartTimestamp is updated only when the launch succeeds, so a
                // failed launch leaves later SDK events unmatched.
                PayWayUtil.PayResult payResult = chargeHelper.startPay(activity, order.getData());
                if (listener != null)
                    listener.dismissLoading();

                if (payResult.isSuccess()) {
                    WKRApplication.getInstance().mStartTimestamp = orderId;
                    needsRecheck = payResult.needCheck;//需要重新check一次
                } else {
                    StatReporter.getInstance()
                            .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701016", -1, null,
                                    System.currentTimeMillis(), buildStatParams(String.valueOf(payResult.code), payResult.message));
                }
            }

        } else {
            String msg = order.getMessage();
            // -3 shows the network toast, and 101023 shows the server message or a prompt to pick
            // another pay way. Code 1 shows nothing, and any other code shows the server message
            // or a retry prompt.
            if (order.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (order.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);
            } else if (order.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }

            if (listener != null)
                listener.dismissLoading();

            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701016", -1, null,
                            System.currentTimeMillis(), buildStatParams(ErrorCodeUtil.getErrorCode(order) + "", null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        // Same flow as the Alipay handler. The stat code and message are taken from the event
        // rather than fixed here.
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;

        int tagResp = event.getTagResp();
        if (tagResp == PayResultCode.WEIXIN_PAY_SUCCESS) {
            if (listener != null)
                listener.showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);

            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr27010111", -1, null,
                            System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
        } else if (tagResp == PayResultCode.WEIXIN_PAY_CANCEL) {
            ToastUtil.show(activity, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        } else if (tagResp == PayResultCode.WEIXIN_PAY_FAILED) {
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        // Same gate and success path as the other SDK handlers. Unlike them, cancel and failure
        // here do not offer the discount dialog.
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;

        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            if (listener != null)
                listener.showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr27010111", -1, null,
                            System.currentTimeMillis(), buildStatParams("0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(activity, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_40001", "wifi pay failed"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        // Matches handleWifiEvent's tags and success path, but cancel and failure also offer the
        // discount dialog.
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;

        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            if (listener != null)
                listener.showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr27010111", -1, null,
                            System.currentTimeMillis(), buildStatParams("0", "wifi sdk pay success"));

        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(activity, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_70002", "wifi sdk pay cancel"));
            showDiscountDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            if (listener != null)
                listener.dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(statSource, "wkr27", "wkr2701", "wkr2701017", -1, null,
                            System.currentTimeMillis(), buildStatParams("c_70001", "wifi sdk pay failed"));
            showDiscountDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing stores the close time for the current red packet: the first one for mode 1,
        // otherwise the second. The flag is set before dismiss, which reads it.
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            if (mode == 1) {
                ReaderConfig2.getInstance().setFirstRedPacketCloseTime(System.currentTimeMillis());
            } else {
                ReaderConfig2.getInstance().setSecondRedPacketCloseTime(System.currentTimeMillis());
            }
            closedByUser = true;
            dismiss();
        } else if (id == R.id.v_click || id == R.id.rpv_red_packet) {
            //点击红包
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            StatReporter.getInstance()
                    .reportNativeClick(statSource, channel, getStatCode(),
                            activityData == null ? "" : activityData.getItem_code(), -1, null,
                            System.currentTimeMillis(), -1, null);
            // estr action 1 marks a tap, while reportExposure sends 0 for a show.
            EstrStatManager.getInstance().reportEstr(activityData != null ? activityData.getEstr() : "", 1);
            // An activity without a link starts a charge; with a link, the popup opens that URL
            // instead.
            if (activityData == null || TextUtils.isEmpty(activityData.getLink_url())) {//正常充值
                requestCharge();
            } else {//跳转到活动
                IntentUtil.openUrl(activity, activityData.getLink_url());
            }
        }
    }
    //endregion

    public interface ChargeCallback {
        /**
         * showLoading receives null for the default message, or a specific message while results
         * are being checked.
         */
        void showLoading(String tips);

        void dismissLoading();

        /**
         * Called after every show, either at once or after one layout pass if the height is still
         * 0.
         */
        void onHeightMeasured(int height);

        /**
         * Receives the content height and whether the close button caused the dismiss.
         */
        void onPopupDismissed(int height, boolean closedByUser);
    }

    @Override
    @Deprecated
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);

        // The receiver is built only once, but it is registered on every show because dismiss
        // unregisters it.
        if (getContentView() != null) {
            if (nightFilter == null) {
                nightFilter = new IntentFilter();
                nightFilter.addAction("night_broadcast_open");
                nightFilter.addAction("night_broadcast_close");
                nightReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent data) {
                        String action = data.getAction();
                        if (action == null)
                            return;

                        // Both actions just re-run applyTheme, which reads the current night flag
                        // itself.
                        switch (action) {
                            case "night_broadcast_open":
                                applyTheme();
                                break;
                            case "night_broadcast_close":
                                applyTheme();
                                break;
                        }
                    }
                };
            }
            LocalBroadcastManager.getInstance(WKRApplication.getInstance().getApplicationContext())
                    .registerReceiver(nightReceiver, nightFilter);
            // Right after showing, the content may not be measured yet. A posted runnable reads
            // the height after the next layout pass.
            if (getContentView().getMeasuredHeight() <= 0) {
                getContentView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getListener() != null) {
                            getListener().onHeightMeasured(getContentView().getMeasuredHeight());
                        }
                    }
                });
            } else if (getListener() != null) {
                getListener().onHeightMeasured(getContentView().getMeasuredHeight());
            }
        }
    }

    @Override
    @Deprecated
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    @Deprecated
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    @Deprecated
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public String getChannel() {
        return channel;
    }

    public ChargeCallback getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unregisters from EventBus. Without this call the popup stays subscribed to every payment
     * event. The popup itself is not dismissed here.
     */
    public void release() {
        if (couponDialog != null && couponDialog.isShowing())
            couponDialog.dismiss();

        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        // Reapplies the theme in case the night setting changed while the popup was hidden.
        applyTheme();

        // Consumed once: polls the order when the payment launch asked for a recheck. Otherwise it
        // polls again only if an order exists and the retry dialog is still showing.
        if (needsRecheck) {
            needsRecheck = false;
            if (listener != null)
                listener.showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);
        } else if (orderId != 0 && loadingDialog != null && loadingDialog.isShowing()) {
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, classTag, 0);
        }
    }
}
