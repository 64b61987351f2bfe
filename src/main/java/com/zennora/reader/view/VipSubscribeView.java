/*
 * Runs a slide-up VIP purchase panel: it lists price options, shows the default payment way and a
 * coupon, and takes an order through to a paid or failed result. showWithData stores the caller's
 * parameters and calls bindVipItems. That method filters the price items, picks a default, applies
 * the best coupon and animates the panel in. A buy click sends an order request through
 * AccountManager. The EventBus handlers then pick up the order response, the payment SDK results
 * and the order-check responses, in that order, and show a success dialog, a progress dialog or a
 * discount offer. Responses are matched to this panel by requestTag, and payment events by
 * comparing orderId with WKRApplication's mStartTimestamp. The host supplies the Activity, the
 * loading dialog and lifecycle hooks through VipSubscribeCallback.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.activity.PayWayActivity;
import com.zennora.reader.adapter.VipPriceAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.constant.VipConstants;
import com.zennora.reader.dialog.CouponUseDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.VipRightsDialog;
import com.zennora.reader.dialog.VipSuccessDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.animation.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * VIP订阅View
 */
public class VipSubscribeView extends LinearLayout implements View.OnClickListener {
    private View rootLayout; //根布局
    private View viewStub; //点击dismiss的区域View
    private ImageView backButton; //返回按钮
    private TextView tipsText; //提示文案TextView
    private LinearLayout payWayLayout; //支付方式选择Layout
    private LinearLayout choosePayLayout; //支付方式选择Layout
    private ImageView choosePayIcon; //当前选择支付方式icon
    private TextView choosePayName; //当前选择支付方式文本
    private TextView realPayText; //实际支付文本
    private TextView originalPriceText; //原价文本
    private Button actionButton; //购买按钮
    private TextView vipRightsText; //立即查看链接
    private RecyclerView pricesRecycler; //价格列表RecyclerView

    /**
     * Made visible by every bindVipItems call; nothing in this class hides it again.
     */
    private View itemsStyle2View;
    /**
     * Shown together with singleSubscribeTips, and only for scenes 1, 2 and 3 when the configured
     * origin-price slogan is non-empty.
     */
    private View originPriceDivider;
    /**
     * Underlined give-up text. Clicking it calls onGiveUp only for non-dismissible scenes 2 and 3,
     * then hides the panel.
     */
    private TextView singleSubscribeTips;

    /**
     * Created on the first rights click and reused afterwards; later clicks only push the current
     * rights data into it with updateRights.
     */
    private VipRightsDialog vipRightsDialog;//Vip权益弹窗

    /**
     * Mirrors the adapter's current selection. While it is null, purchase clicks and price text
     * updates do nothing.
     */
    private VipListRespBean.DataBean.VipItemsBean selectedVipItem = null; //当前选择价格

    // 优惠券Layout
    private View couponItemLayout;
    // 优惠券金额文本
    private TextView couponValueText;
    // 选择优惠券弹窗
    private CouponUseDialog couponDialog;
    //优惠券列表
    private List<CouponBean> couponList = null;
    //已选中的优惠券
    private CouponBean selectedCoupon = null;
    //当前选择优惠金额
    private double couponDiscount = 0;

    /**
     * Rebuilt by each bindVipItems call; handlePriceChoose swaps its items in place when the
     * payment way changes.
     */
    private VipPriceAdapter priceAdapter = null;
    /**
     * Visible only when ReaderConfigUtil.isNeverEnabled() is true and privacy has not been agreed
     * yet. While visible and unchecked it blocks purchase.
     */
    private PrivacyCheckBox privacyCheckBox;

    /**
     * Default payment way chosen by refreshPayWay. Its icon and is_h5 decide which
     * continuous-subscription items filterVipItems keeps, so refreshPayWay must run before
     * filtering.
     */
    private PayWaysBean payWay = null;
    /**
     * Created on the first order that is not a quick pay, then reused for later orders.
     */
    private ChargeHelper chargeHelper = null;
    /**
     * Result of starting a payment. needCheck makes queryPayResultIfNeeded poll the order once,
     * and payMode == 1 changes the success and progress dialogs.
     */
    private PayWayUtil.PayResult payResult = null; //调起支付的结果

    /**
     * Created once; its confirm button runs a single order check and its cancel button offers the
     * discount dialog.
     */
    private PayCheckDialog payingDialog = null; //支付中进度dialog
    private PaySuccessDialog resultDialog = null; //充值结果dialog

    /**
     * Host hooks. Most actions quietly do nothing while this is null; it is cleared on detach and
     * by detachCallback.
     */
    private VipSubscribeCallback callback = null; //VipSubscribeHelper
    /**
     * One animator is shared by the slide-in and the slide-out. Each is cancelled before a new one
     * starts, so two translations never run on rootLayout at once.
     */
    private ObjectAnimator slideAnimator = null; //上滑动画
    /**
     * Cleared on every purchase click and filled by a successful order response; its discount_pay
     * decides whether a discount offer can be shown after a failure.
     */
    private ChargeRespBean.DataBean chargeData; //下单数据

    /**
     * Derived from scene in showWithData. It is forced to false after a successful charge, so the
     * hide that follows does not also report onClose.
     */
    private boolean isDismissible = false; //是否可以点击dismiss
    /**
     * Becomes true only when the posted slide-in runnable runs, and false as soon as
     * hideWithAnimation starts. It guards showWithData and queryPayResultIfNeeded.
     */
    private boolean isShowing = false; //是否正在显示

    /**
     * Read from the account at show time. buildDiscountJson compares it with VipConstants.NOT_VIP
     * to set vipbuytype.
     */
    private int vipType = 0; //Vip类型
    /**
     * Read from DeviceUtils.isVipRenewal at show time; it feeds the success dialog and
     * buildPayJson's vipbuytype.
     */
    private boolean isVipBuy = false; //是否续费购买
    /**
     * Reset to 0 per click and set from the order response. Payment SDK events are acted on only
     * when it equals WKRApplication's mStartTimestamp, which is set to the same id once payment
     * starts.
     */
    private long orderId; //充值订单号
    /**
     * The order response's fast_pay. A value of 1 skips the payment SDK and checks the order
     * directly.
     */
    private int isQuickPay; //是否是快捷支付
    /**
     * Empty when refreshPayWay finds no payment way; it is sent with every order, check and stat.
     */
    private String payWayCode; //支付方式码
    /**
     * Set on each buy click from the selected item's getReal_point via MoneyUtils.fenToYuan.
     * onClick multiplies it by 100 for the click stat.
     */
    private double realPrice; //实际支付金额(商品原价)

    //内部参数
    private VipListRespBean.DataBean vipListData; //Vip数据列表
    private boolean isAnimating = false; //是否正在过渡动画
    /**
     * Regenerated on every showWithData from the current time. The order and check handlers drop
     * any response whose tag differs, so responses from another panel or an earlier showing are
     * ignored.
     */
    private String requestTag = ""; //请求tag

    //传入参数
    private String source = null; //来源，用于上报统计代码
    /**
     * Position id that is passed into every stat report and the charge-click report.
     */
    private int positionId = 0; //点位
    private int chapterId = 0; //章节ID
    private int vipBookType; //1广告书籍，2、4 Vip书籍，其他为付费书籍
    private int scene = 0; //订阅场景，非0时可退出

    /**
     * Passed only into reportChargeClick, together with sourceSubTag.
     */
    private String sourceTag;
    private String sourceSubTag;

    /**
     * Each constructor runs initViews, so the layout is inflated whichever constructor the view
     * system picks.
     */
    public VipSubscribeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public VipSubscribeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VipSubscribeView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Consumes every touch that reaches this view, so touches are not passed on to views under the
     * panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Events are received only while attached; detaching unregisters in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering first means no further payment or check events arrive while callback is being
     * cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // With callback null, dialog listeners that fire later (such as the success dialog's
        // dismiss) no longer reach the host.
        callback = null;
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * True only for a non-null, non-empty coupon list; it decides whether the coupon row opens a
     * dialog and shows an arrow.
     */
    private boolean hasCoupons() {
        return couponList != null && couponList.size() != 0;
    }

    /**
     * Starts an order. Per-order state is reset before the privacy check, so a blocked click
     * leaves no stale order behind. realPrice is set before that check because onClick reads it
     * for its stat even when this method returns early.
     */
    private void onPurchaseClick() {
        if (callback == null || selectedVipItem == null) {
            return;
        }

        orderId = 0;
        isQuickPay = 0;
        chargeData = null;
        realPrice = MoneyUtils.fenToYuan(selectedVipItem.getReal_point());

        // A visible, unchecked privacy box blocks the order and shows a toast instead.
        if (privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked()) {
            ToastUtil.show(getResources().getString(R.string.privacy_toast_tips));
            return;
        }

        // Ticking the box and buying counts as agreement: it is persisted locally and sent to the
        // account layer, so later showings hide the box.
        if (privacyCheckBox.getVisibility() == View.VISIBLE && privacyCheckBox.isChecked()) {
            ReaderConfig.setPrivacyAgreed(true);
            AccountManager.getInstance().setPrivacyConf();
        }

        // The loading dialog stays up until handleChargeOrder or a payment event hides it.
        showLoading(null);
        String extSourceId = null;
        String pageCode = null;
        if (callback != null) {
            extSourceId = callback.getExtSourceId();
            pageCode = callback.getPageCode();
        }
        PickupPresenter.getInstance().reportChargeClick(positionId, true, null, extSourceId, pageCode, this.sourceTag, this.sourceSubTag, false);
        // Sends an empty coupon id when no coupon is selected.
        String selectCouponId = selectedCoupon == null ? "" : selectedCoupon.id;
        // handleChargeOrder accepts only ChargeRespBean events whose tag equals requestTag, the
        // tag passed here.
        AccountManager.getInstance().chargeShort(payWayCode, realPrice, true, selectedVipItem.getId(), 11, null, "", requestTag,
                0, 1, 0, selectCouponId, 8);
    }

    /**
     * Records the coupon and works out its discount against the selected item's real price (0 when
     * no item is selected), converted with MoneyUtils.fenToYuan. A null coupon is allowed and
     * means no coupon is used. Every caller follows this with updatePriceText, because the price
     * line reads couponDiscount.
     */
    private void applyCoupon(CouponBean couponBean) {
        selectedCoupon = couponBean;
        couponDiscount = MoneyUtils.fenToYuan(CouponUtil.getCouponDiscount(selectedVipItem == null ? 0 : selectedVipItem.getReal_price(), selectedCoupon));
        this.couponValueText.setText(getCouponText());
        // With coupons, the row shows an arrow that opens the picker. Without coupons, the arrow
        // is removed and 8dp of end padding is added.
        if (hasCoupons()) {
            this.couponValueText.setPaddingRelative(0, 0, 0, 0);
            this.couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.choose_pay_way_arrow, 0);
            if (couponBean == null) {
                this.couponValueText.setTextColor(getResources().getColor(R.color.gray_66));
            } else {
                this.couponValueText.setTextColor(getResources().getColor(R.color.gray_66));
            }
        } else {
            this.couponValueText.setPaddingRelative(0, 0, DensityUtil.dp2px(8), 0);
            this.couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            this.couponValueText.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    private void hideLoading() {
        if (callback != null) {
            callback.hideLoadingDialog();
        }
    }

    /**
     * Handles a paid order: it closes the progress dialog and shows the result. It then sends
     * three stats and drops the used coupon, but only for orders that are not discount orders.
     */
    private void onPayCheckSuccess(ChargeCheckRespBean checkRespBean) {
        if (payingDialog != null && payingDialog.isShowing()) {
            payingDialog.dismiss();
        }
        int signCount = checkRespBean.getData().getNew_supplement_sign_count();
        int couponCount = checkRespBean.getData().getPay_coupon();
        showChargeResult(checkRespBean.getData().getVip_info(), signCount, couponCount);

        // Results that come back through the PayDiscountDialog callback also arrive here. For
        // discount orders the stats and coupon removal below are skipped.
        if (checkRespBean.getData().isNotDiscountOrder()) {
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildOrderJson(orderId, checkRespBean.getCode() + ""));

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr27010253",
                    positionId, null, System.currentTimeMillis(), buildOrderJson(orderId, checkRespBean.getCode() + ""));

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701059",
                    positionId, null, System.currentTimeMillis(), buildDiscountJson(orderId, 0 + ""));

            removeUsedCoupon(checkRespBean.getData().getUser_voucher_id());
        }
    }

    /**
     * Offers a discount retry after a failed or cancelled payment. It returns false and shows
     * nothing when there is no discount_pay data, no callback or no Activity.
     */
    private boolean showDiscountPayDialog() {
        if (chargeData == null || chargeData.discount_pay == null) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        if (callback.getActivity() == null) {
            return false;
        }

        // The discount data is stamped with the failed order's id before the dialog uses it.
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        PayDiscountDialog discountDialog = new PayDiscountDialog(callback.getActivity());
        discountDialog.setSourceInfo(getPageCode(), getPayStatCode(true), getExtSourceId());
        discountDialog.setDiscountData(chargeData.discount_pay);
        // A discount charge that the dialog confirms is handled like any other paid order.
        discountDialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean respBean) {
                onPayCheckSuccess(respBean);
            }
        });
        discountDialog.show();
        return true;
    }

    /**
     * Drops a spent coupon from the list, removing only the first entry whose id matches. If that
     * coupon was the selected one, it picks the best remaining coupon and redraws the price. For
     * example, list [A, B] with A selected and voucherId A leaves [B], and pickBestCoupon chooses
     * from [B] or returns null. Empty ids and a null list are ignored.
     */
    private void removeUsedCoupon(String voucherId) {
        if (couponList == null || TextUtils.isEmpty(voucherId)) {
            return;
        }
        Iterator<CouponBean> iterator = couponList.iterator();
        while (iterator.hasNext()) {
            CouponBean couponBean = iterator.next();
            if (voucherId.equals(couponBean.id)) {
                iterator.remove();
                break;
            }
        }

        if (selectedCoupon != null && voucherId.equals(selectedCoupon.id)) {
            CouponBean couponBean = CouponUtil.pickBestCoupon(1, 0, selectedVipItem, couponList);
            applyCoupon(couponBean);
            updatePriceText();
        }
    }

    /**
     * Builds the price list in two passes. The first pass drops continuous-subscription items
     * (continue_buy == 1) when the payment way is H5, or when they carry a support_pay_way list
     * that does not contain the current way's icon; items with no such list are kept. The second
     * pass runs only when more than four items remain: it keeps the first item for each expire
     * time and stops at four. Null input gives an empty list.
     */
    private List<VipListRespBean.DataBean.VipItemsBean> filterVipItems(List<VipListRespBean.DataBean.VipItemsBean> items) {
        List<VipListRespBean.DataBean.VipItemsBean> result = new ArrayList<>();
        if (items == null) {
            return result;
        }

        List<VipListRespBean.DataBean.VipItemsBean> temp = new ArrayList<>();
        // With no payment way the icon is an empty string, which is what the support_pay_way check
        // compares against.
        String iconSign = payWay == null ? "" : payWay.getIcon();
        boolean isH5Way = payWay != null && payWay.is_h5 == 1;
        for (VipListRespBean.DataBean.VipItemsBean item : items) {
            //连续订阅项只在支持的支付方式下展示
            if (item.continue_buy == 1) {
                if (isH5Way) {
                    continue;
                } else if (item.support_pay_way != null && !item.support_pay_way.contains(iconSign)) {
                    continue;
                }
            }
            temp.add(item);
        }

        //超过4个时按有效期去重，最多保留4个
        if (temp.size() > 4) {
            List<Integer> operator = new ArrayList<>();
            for (VipListRespBean.DataBean.VipItemsBean item : temp) {
                int expiredTime = item.getExpire_time();
                if (operator.contains(expiredTime)) {
                    continue;
                }
                result.add(item);
                operator.add(expiredTime);
                if (result.size() >= 4) {
                    break;
                }
            }
            return result;
        }

        result.addAll(temp);
        return result;
    }

    //region 上报接口连
    private JSONObject buildOrderJson(long orderId, String status) {
        return buildPayJson(orderId, status, null);
    }

    /**
     * Order stat payload. amount is realPrice minus couponDiscount through MoneyUtils.subtract,
     * and origin_price is realPrice. It reads selectedVipItem without a null check, so it is only
     * called after a purchase click. If a put throws, the partly filled object is still returned.
     */
    private JSONObject buildPayJson(long orderId, String status, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", MoneyUtils.subtract(realPrice, couponDiscount));
            jsonObject.put("origin_price", realPrice);
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            jsonObject.put("payway", payWayCode);
            jsonObject.put("source", source);
            jsonObject.put("sourceid", 11);
            jsonObject.put("charge_source_id", 8);
            if (chapterId != 0) {
                jsonObject.put("chapter", chapterId);
            }
            jsonObject.put("vippriceid", selectedVipItem.getId());
            jsonObject.put("vipsourceid", 0);
            if (selectedCoupon != null) {
                jsonObject.put("coupon_id", selectedCoupon.id);
                jsonObject.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            // Uses the renewal flag read at show time, unlike buildDiscountJson, which uses
            // vipType.
            if (isVipBuy) {
                jsonObject.put("vipbuytype", 1);
            } else {
                jsonObject.put("vipbuytype", 0);
            }

            jsonObject.put("is_quickpay", isQuickPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Buy-click stat payload. privacy_check is 1 when the box is hidden or ticked and 0 only when
     * it is visible and unticked.
     */
    private JSONObject buildPrivacyJson(int amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("soucrce", source);
            jsonObject.put("amount", amount);
            if (!TextUtils.isEmpty(payWayCode)) {
                jsonObject.put("payway", payWayCode);
            }
            jsonObject.put("vippriceid", selectedVipItem.getId());
            jsonObject.put("vipbooktype", vipBookType);
            if (chapterId != 0) {
                jsonObject.put("chapter", chapterId);
            }
            //1-选中隐私协议
            jsonObject.put("privacy_check", (privacyCheckBox.getVisibility() == VISIBLE && !privacyCheckBox.isChecked()) ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Works in the item's real_point units rather than yuan. couponDiscount is multiplied back by
     * 100, so real_point 1500 with couponDiscount 3.0 gives amount 1200.0.
     */
    private JSONObject buildDiscountJson(long orderId, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", selectedVipItem.getReal_point() - couponDiscount * 100);
            jsonObject.put("origin_price", selectedVipItem.getReal_point());
            jsonObject.put("status", status);
            jsonObject.put("source", source);
            jsonObject.put("sourceid", 11);
            jsonObject.put("charge_source_id", 8);

            if (chapterId != 0) {
                jsonObject.put("chapter", chapterId);
            }
            if (vipType == VipConstants.NOT_VIP) {
                jsonObject.put("vipbuytype", 0);
            } else {
                jsonObject.put("vipbuytype", 1);
            }
            jsonObject.put("vippriceid", selectedVipItem.getId());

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
     * Maps source to one of a pair of stat codes, picking the first code when isNewCode is true.
     * Any other source gives null. The source groups match getPosCode and getRightsItemCode.
     */
    private String getPayStatCode(boolean isNewCode) {
        String payStatCode = null;
        if ("wkr250509".equals(source) || "wkr250705".equals(source) || "wkr2502606".equals(source)
                || "wkr2501103".equals(source) || "wkr2503501".equals(source) || "wkr250303".equals(source)) {
            payStatCode = isNewCode ? "wkr2506402" : "wkr2506401";
        } else if ("wkr101104".equals(source)) {
            payStatCode = isNewCode ? "wkr101702" : "wkr101701";
        } else if ("wkr230105".equals(source)) {
            payStatCode = isNewCode ? "wkr230502" : "wkr230501";
        } else if ("wkr70303".equals(source)) {
            payStatCode = isNewCode ? "wkr701502" : "wkr701501";
        }
        return payStatCode;
    }
    //endregion

    private int findDefaultIndex(List<VipListRespBean.DataBean.VipItemsBean> bookItems, CouponBean couponBean) {
        int result = 0;
        if (bookItems == null || bookItems.isEmpty()) {
            return result;
        }

        int index = -1;
        if (couponBean != null) {
            for (int i = 0; i < bookItems.size(); i++) {
                if (CouponUtil.isCouponApplicable(1, 0, bookItems.get(i), couponBean)) {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1) {
            // This saved id is written by the adapter's selection listener in bindVipItems, so the
            // last chosen price is preselected next time.
            int lastChooseId = ReaderConfig2.getInstance().getVipBuyPriceId();
            for (int i = 0; i < bookItems.size(); i++) {
                if (lastChooseId == bookItems.get(i).getId()) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            result = index;
        }

        return result;
    }

    /**
     * Picks the global-config slogan by book type and by whether the user's VIP has expired; types
     * 2 and 4 read the same pair. Any throw while reading the account or config yields null, and
     * bindVipItems then hides the tips text.
     */
    private String getSloganText(int vipBookType) {
        String resultText = null;
        try {
            if (vipBookType == 1) {
                resultText = UserManager.getUserAccount().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getAd_book_vip_expired_slogan() :
                        GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getAd_book_slogan();
            } else if (vipBookType == 2) {
                resultText = UserManager.getUserAccount().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_vip_expired_slogan() :
                        GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_slogan();
            } else if (vipBookType == 4) {
                resultText = UserManager.getUserAccount().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_vip_expired_slogan() :
                        GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_slogan();
            } else {
                resultText = UserManager.getUserAccount().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getPay_book_vip_expired_slogan() :
                        GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getPay_book_slogan();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return resultText;
    }

    //region 内部方法
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_vip_subscribe, this);
        rootLayout = findViewById(R.id.ll_vip_subscribe_root);
        viewStub = findViewById(R.id.view_stub);
        backButton = findViewById(R.id.iv_vip_subscribe_back);
        tipsText = findViewById(R.id.tv_vip_subscribe_tips);
        payWayLayout = findViewById(R.id.ll_pay_way_choose);
        choosePayLayout = findViewById(R.id.choose_pay_layout);
        choosePayIcon = findViewById(R.id.choose_pay_icon);
        choosePayName = findViewById(R.id.choose_pay_name);
        realPayText = findViewById(R.id.tv_real_pay);
        originalPriceText = findViewById(R.id.tv_original_price);
        actionButton = findViewById(R.id.action_btn);
        vipRightsText = findViewById(R.id.tv_vip_rights);
        pricesRecycler = findViewById(R.id.rl_vip_prices);
        itemsStyle2View = findViewById(R.id.ll_vip_items_style2);
        originPriceDivider = findViewById(R.id.v_origin_price_divider);
        singleSubscribeTips = findViewById(R.id.tv_single_subscribe_tips);

        // Consumes touches on the panel's own background, so they are not passed up to this view.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // viewStub is the area outside the panel; clicking it goes through the same hide path as
        // the back button.
        viewStub.setOnClickListener(this);
        choosePayLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        vipRightsText.setOnClickListener(this);
        singleSubscribeTips.setOnClickListener(this);

        couponItemLayout = findViewById(R.id.ll_coupon_item);
        couponValueText = findViewById(R.id.tv_coupon_value);
        if (ReaderConfigUtil.isUserConfigFlagOn()) {
            couponItemLayout.setVisibility(View.VISIBLE);
        } else {
            couponItemLayout.setVisibility(View.GONE);
        }
        couponItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no coupons the row does nothing.
                if (hasCoupons()) {
                    if (couponDialog == null) {
                        // The dialog is built on the first click and reused, so callback must be
                        // set by then.
                        couponDialog = new CouponUseDialog(callback.getActivity(), new CouponUseDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean couponBean) {
                                // If the chosen coupon fits no coupon for the current price, the
                                // selection moves to the first price it does fit. If it fits no
                                // listed price, a toast is shown and the selection stays. A null
                                // choice, or a price that has usable coupons, is applied directly.
                                List<CouponBean> coupons = CouponUtil.getAvailableCoupons(1, 0, selectedVipItem, couponList);
                                //价格没有可用的优惠券，但是当前选择了优惠券，则切换价格
                                if (coupons.size() == 0 && couponBean != null) {
                                    if (hasUsableCoupon(priceAdapter.getItems(), couponBean)) {
                                        if (priceAdapter != null) {
                                            List<VipListRespBean.DataBean.VipItemsBean> items = priceAdapter.getItems();
                                            int defaultIndex = findDefaultIndex(items, couponBean);
                                            priceAdapter.setSelectedIndex(defaultIndex);
                                            priceAdapter.notifyDataSetChanged();
                                            selectedVipItem = priceAdapter.getSelectedItem();

                                            applyCoupon(couponBean);
                                            updatePriceText();
                                        }
                                    } else {
                                        ToastUtil.show(R.string.voucher_cant_use_tips);
                                    }
                                } else {
                                    applyCoupon(couponBean);
                                    updatePriceText();
                                }
                            }
                        });
                    }

                    // The dialog lists only coupons usable for the current price. If there are
                    // none, it falls back to the whole list, so picking one can trigger the price
                    // switch above.
                    List<CouponBean> beans = CouponUtil.getAvailableCoupons(1, 0, selectedVipItem, couponList);
                    couponDialog.setCouponData(beans.size() == 0 ? couponList : beans, selectedCoupon);
                    couponDialog.show();
                }
            }
        });

        privacyCheckBox = findViewById(R.id.pcb_privacy);
        privacyCheckBox.setOnClickListener(this);
    }

    /**
     * Reads the cached charge config. Without config or payment ways it hides the payment row.
     * Without a default way it shows placeholder text and clears payWayCode, and leaves the row's
     * visibility unchanged.
     */
    private void refreshPayWay() {
        ChargeValueTypeResBean.DataBean bean = ReaderConfig2.getInstance().getChargeValueType();
        if (bean == null || bean.getPayWays() == null) {
            payWayLayout.setVisibility(GONE);
            return;
        }

        payWay = PayWayUtil.getDefaultPayWay(WKRApplication.getInstance(), bean.getPayWays());
        if (payWay == null) {
            choosePayName.setText("暂无支付方式");
            payWayCode = "";
            choosePayIcon.setImageResource(R.color.white_main);
            return;
        }

        payWayCode = payWay.getCode();
        String icon = payWay.getIcon();
        String name = payWay.getName();
        choosePayName.setText(name);
        // Icons that are URLs are loaded with Glide, with the default logo on error. The two known
        // keys map to bundled logos, and anything else gets the default logo.
        if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
            Glide.with(WKRApplication.getInstance()).load(icon).asBitmap().error(R.drawable.wk_logo).into(choosePayIcon);
        } else if ("alipay".equals(icon)) {
            choosePayIcon.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(icon)) {
            choosePayIcon.setImageResource(R.drawable.wx_logo);
        } else {
            choosePayIcon.setImageResource(R.drawable.wk_logo);
        }

        payWayLayout.setVisibility(VISIBLE);
    }

    /**
     * True when the coupon applies to at least one non-null item; a null coupon gives false.
     */
    private boolean hasUsableCoupon(List<VipListRespBean.DataBean.VipItemsBean> items, CouponBean couponBean) {
        if (couponBean == null) {
            return false;
        }

        for (VipListRespBean.DataBean.VipItemsBean item : items) {
            if (item == null) {
                continue;
            }

            if (CouponUtil.isCouponApplicable(1, 0, item, couponBean)) {

                return true;
            }
        }

        return false;
    }

    /**
     * True only after a started payment has flagged that its result must be checked.
     */
    private boolean isPayResultPending() {
        return payResult != null && payResult.needCheck;
    }

    /**
     * For a VIP result it shows the success dialog and delays onChargeSuccess until that dialog is
     * dismissed. Otherwise it shows the points dialog with the current balance and notifies at
     * once. In both cases the panel then hides without reporting a close.
     */
    private void showChargeResult(VipInfoBean vipInfo, int newSupplementSignCount, int couponCount) {
        if (vipInfo != null && vipInfo.getIs_vip() == VipConstants.IS_VIP) {
            // payMode 1 is passed to the success dialog as its paid flag.
            boolean isPaySuccess = payResult != null && payResult.payMode == 1;
            Dialog vipSuccessDialog = new VipSuccessDialog(getContext(), vipInfo, newSupplementSignCount, couponCount, isVipBuy, isPaySuccess);
            vipSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onChargeSuccess(scene);
                    }
                }
            });
            vipSuccessDialog.show();
        } else {
            showGiveUpDialog(User.getInstance().getBalance());
            if (callback != null) {
                callback.onChargeSuccess(scene);
            }
        }

        isDismissible = false; //支付成功后不可再点击关闭
        hideWithAnimation();
    }

    /**
     * Shown when a check says the order is not paid yet. It needs a live Activity. The dialog's
     * result type is 2 for payMode 1 and 1 otherwise.
     */
    private void showPayProgress() {
        if (callback == null) {
            return;
        }

        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (payingDialog == null) {
            payingDialog = new PayCheckDialog(activity);
            payingDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    // A manual confirm runs a single checkOrderOnce instead of pollOrderCheck; the
                    // reply still comes back through handleChargeCheck.
                    showLoading("正在查询支付结果...");
                    AccountManager.getInstance().checkOrderOnce(payWayCode, orderId, 1, requestTag);
                }

                @Override
                public void onCancel() {
                    showDiscountPayDialog();
                }
            });
        }
        payingDialog.setResultType(payResult != null && payResult.payMode == 1 ? 2 : 1);
        payingDialog.show();
    }

    private void showLoading(String message) {
        if (callback != null) {
            callback.showLoadingDialog(message);
        }
    }

    /**
     * Does nothing without a callback or rights data.
     */
    private void showVipRights() {
        if (callback == null || vipListData.getVip_right() == null) {
            return;
        }

        if (vipRightsDialog == null) {
            vipRightsDialog = new VipRightsDialog(callback.getActivity(), vipListData.getVip_right());
        } else {
            vipRightsDialog.updateRights(vipListData.getVip_right());
        }
        vipRightsDialog.show();
    }

    /**
     * Builds the paid-price line as the item's real price in yuan minus couponDiscount. For
     * example, real_price converted to 30.0 with a 5.0 coupon shows 25.0. The span from index 3 to
     * length-1 is enlarged to 15sp and colored red, which assumes real_pay_price_format has a
     * three-character prefix and a one-character suffix.
     */
    private void updatePriceText() {
        if (selectedVipItem == null) {
            return;
        }

        String PriceText = getResources().getString(R.string.real_pay_price_format, String.valueOf(MoneyUtils.subtract(MoneyUtils.fenToYuan(selectedVipItem.getReal_price()), couponDiscount)));
        SpannableStringBuilder ssbPrice = new SpannableStringBuilder(PriceText);
        ssbPrice.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 15)), 3, PriceText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_main)), 3, PriceText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The coupon note is appended only for a positive discount, and only the appended part is
        // shrunk to 11sp.
        if (couponDiscount > 0) {
            ssbPrice.append(getResources().getString(R.string.discount_coupon_price, "" + couponDiscount));
            ssbPrice.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(WKRApplication.getInstance(), 11)), PriceText.length(), ssbPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        realPayText.setText(ssbPrice);
        // The struck-through original price appears only when real_price is below price. The
        // strike starts at index 3 so the format's prefix is not struck.
        if (selectedVipItem.getReal_price() < selectedVipItem.getPrice()) {
            String originPrice = getResources().getString(R.string.origin_price_format, MoneyUtils.formatAmount(selectedVipItem.getPrice()));
            SpannableStringBuilder ssbPrice1 = new SpannableStringBuilder(originPrice);
            ssbPrice1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_88)), 0, originPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbPrice1.setSpan(new StrikethroughSpan(), 3, originPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceText.setText(ssbPrice1);
            originalPriceText.setVisibility(VISIBLE);
        } else {
            originalPriceText.setVisibility(GONE);
        }
    }

    /**
     * Chooses one of four labels: no coupons at all, none usable for this price, coupons usable
     * but none chosen, or the amount of the chosen coupon.
     */
    private String getCouponText() {
        List<CouponBean> couponBeans = CouponUtil.getAvailableCoupons(1, 0, selectedVipItem, couponList);
        String couponText = "";
        if (couponList == null || couponList.size() == 0) {
            couponText = getResources().getString(R.string.no_can_use_coupon);
        } else if (couponBeans == null || couponBeans.size() == 0) {
            couponText = getResources().getString(R.string.position_no_can_use_coupon);
        } else {
            if (selectedCoupon == null) {
                couponText = getResources().getString(R.string.not_use_coupon);
            } else {
                couponText = getResources().getString(R.string.unit_rmb_cn_reduce, "" + couponDiscount);
            }
        }
        return couponText;
    }

    private String getExtSourceId() {
        return callback == null ? null : callback.getExtSourceId();
    }

    /**
     * Same mapping idea as getPosCode, but its first group holds four sources instead of six.
     */
    private String getGiveUpVipItemCode() {
        String giveUpVipItemCode = null;
        if ("wkr250509".equals(source) || "wkr250705".equals(source)
                || "wkr2502606".equals(source) || "wkr2501103".equals(source)) {
            giveUpVipItemCode = "wkr2506404";
        } else if ("wkr101104".equals(source)) {
            giveUpVipItemCode = "wkr101704";
        } else if ("wkr230105".equals(source)) {
            giveUpVipItemCode = "wkr230504";
        } else if ("wkr70303".equals(source)) {
            giveUpVipItemCode = "wkr701504";
        }
        return giveUpVipItemCode;
    }

    private String getPageCode() {
        return callback == null ? null : callback.getPageCode();
    }

    /**
     * Maps source to the position code used by nearly every stat in this class; unknown sources
     * give null.
     */
    private String getPosCode() {
        String PosCode = null;
        if ("wkr250509".equals(source) || "wkr250705".equals(source) || "wkr2502606".equals(source)
                || "wkr2501103".equals(source) || "wkr2503501".equals(source) || "wkr250303".equals(source)) {
            PosCode = "wkr25064";
        } else if ("wkr101104".equals(source)) {
            PosCode = "wkr1017";
        } else if ("wkr230105".equals(source)) {
            PosCode = "wkr2305";
        } else if ("wkr70303".equals(source)) {
            PosCode = "wkr7015";
        }

        return PosCode;

    }

    private String getRightsItemCode() {
        String rightsItemCode = null;
        if ("wkr250509".equals(source) || "wkr250705".equals(source) || "wkr2502606".equals(source)
                || "wkr2501103".equals(source) || "wkr2503501".equals(source) || "wkr250303".equals(source)) {
            rightsItemCode = "wkr2506403";
        } else if ("wkr101104".equals(source)) {
            rightsItemCode = "wkr101703";
        } else if ("wkr230105".equals(source)) {
            rightsItemCode = "wkr230503";
        } else if ("wkr70303".equals(source)) {
            rightsItemCode = "wkr701503";
        }

        return rightsItemCode;
    }

    /**
     * Shared stat payload with book type, source and chapter; chapter is left out when it is 0.
     */
    private JSONObject getShowExt() {
        JSONObject showExt = new JSONObject();
        try {
            showExt.put("vipbooktype", vipBookType);

            if (chapterId != 0) {
                showExt.put("chapter", chapterId);
            }

            showExt.put("source", source);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return showExt;
    }

    /**
     * Fills and shows the panel. refreshPayWay must run before filterVipItems, because the filter
     * reads payWay. Style 2 uses a horizontal list and any other style a two-column grid. The
     * adapter starts at findDefaultIndex with no coupon. It then sets the slogan, the give-up
     * tips, the back button and the privacy box, and slides the panel in.
     */
    private void bindVipItems() {
        refreshPayWay();

        itemsStyle2View.setVisibility(VISIBLE);
        RecyclerView.LayoutManager layoutManager;
        int dialogStyle = ReaderConfigUtil.getVipDialogStyle();
        if (dialogStyle == 2) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new GridLayoutManager(callback.getActivity(), 2);
        }
        pricesRecycler.setLayoutManager(layoutManager);
        List<VipListRespBean.DataBean.VipItemsBean> vipItemsBeans = filterVipItems(vipListData.getVipitems());
        priceAdapter = new VipPriceAdapter(callback.getActivity(), vipItemsBeans, new VipPriceAdapter.OnVipItemSelectedListener() {
            @Override
            public void onItemSelected(int index, VipListRespBean.DataBean.VipItemsBean item) {
                selectedVipItem = item;

                CouponBean couponBean = CouponUtil.pickBestCoupon(1, 0, selectedVipItem, couponList);
                applyCoupon(couponBean);

                updatePriceText();

                ReaderConfig2.getInstance().setVipBuyPriceId(selectedVipItem.getId());
            }
        }, findDefaultIndex(vipItemsBeans, null));
        pricesRecycler.setAdapter(priceAdapter);
        // The initial selection is read back from the adapter and gets the same coupon and price
        // steps that the listener runs for later selections.
        selectedVipItem = ((VipPriceAdapter) pricesRecycler.getAdapter()).getSelectedItem();
        applyCoupon(CouponUtil.pickBestCoupon(1, 0, selectedVipItem, couponList));
        updatePriceText();

        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(),
                getRightsItemCode(), positionId, null, System.currentTimeMillis(), -1, getShowExt());

        String originPriceSloganText = ReaderConfigUtil.getSingleSubscribeOriginSlogan();
        // Scene 0 or an empty slogan hides the give-up tips. Among other scenes, only 1, 2 and 3
        // show them, with an extra show stat.
        if (scene == 0 || TextUtils.isEmpty(originPriceSloganText)) {
            originPriceDivider.setVisibility(GONE);
            singleSubscribeTips.setVisibility(GONE);
        } else {
            if (scene == 1 || scene == 2 || scene == 3) {
                SpannableString spannableString = new SpannableString(originPriceSloganText);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                singleSubscribeTips.setText(spannableString);
                singleSubscribeTips.setVisibility(VISIBLE);
                originPriceDivider.setVisibility(VISIBLE);
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(),
                        getGiveUpVipItemCode(), positionId, null, System.currentTimeMillis(), -1, getShowExt());
            } else {
                originPriceDivider.setVisibility(GONE);
                singleSubscribeTips.setVisibility(GONE);
            }
        }

        String sloganText = getSloganText(vipBookType);
        if (TextUtils.isEmpty(sloganText)) {
            tipsText.setVisibility(GONE);
        } else {
            tipsText.setText(sloganText);
            tipsText.setVisibility(VISIBLE);
        }

        // Only dismissible showings get a working back button.
        if (isDismissible) {
            backButton.setVisibility(VISIBLE);
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(GONE);
        }

        // The privacy box is shown, with its own show stat, only while
        // ReaderConfigUtil.isNeverEnabled() is true and privacy is not yet agreed.
        if (ReaderConfigUtil.isNeverEnabled() && !ReaderConfig.isPrivacyAgreed()) {
            privacyCheckBox.setVisibility(VISIBLE);

            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(source)) {
                    jsonObject.put("fromitemcode", source);
                }
                jsonObject.put("type", 1);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            StatReporter.getInstance().reportShow(null, getPageCode(), "wkr13501", "wkr1350101", -1,
                    null, System.currentTimeMillis(), -1, jsonObject);
        } else {
            privacyCheckBox.setVisibility(GONE);
        }

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Parks the panel 1000dp down first, so it does not flash at its final position before
        // layout. The posted runnable runs after measurement, then slides from the measured height
        // to 0 over 300ms.
        rootLayout.setTranslationY(DensityUtil.dp2px(1000));
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootLayout.setTranslationY(rootLayout.getMeasuredHeight());
                slideAnimator = ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y, rootLayout.getTranslationY(), 0);
                slideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }
                });
                slideAnimator.setDuration(300);
                slideAnimator.start();
                // isShowing turns true here, inside the posted runnable, not when showWithData
                // returns.
                isShowing = true;
            }
        });
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(),
                null, positionId, null, System.currentTimeMillis(), -1, getShowExt());
    }
    //endregion

    //region 公有方法
    public void hideWithAnimation() {
        if (!isShowing) {
            return;
        }
        if (isDismissible && callback != null) {
            callback.onClose(scene);
        }
        // Visibility is forced back to VISIBLE so a slide-out that starts after a cancelled one is
        // still seen.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ObjectAnimator.ofFloat(rootLayout, View.TRANSLATION_Y,
                rootLayout.getTranslationY(), rootLayout.getMeasuredHeight());
        slideAnimator.setDuration(300);
        slideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                isAnimating = false;
            }
        });
        slideAnimator.start();

        if (callback != null) {
            callback.onHidden();
        }

        isShowing = false;
    }

    /**
     * Stops all host notifications without detaching the view.
     */
    public void detachCallback() {
        callback = null;
    }

    /**
     * Re-checks a started payment. If payResult flagged a check, it polls once and clears the flag
     * so repeat calls do not poll again. It also polls when an order exists and the progress
     * dialog is up. It does nothing while the panel is not showing.
     */
    public void queryPayResultIfNeeded() {
        if (!isShowing) {
            return;
        }

        if (isPayResultPending()) {
            payResult.needCheck = false;
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);
        } else if (orderId != 0 && payingDialog != null && payingDialog.isShowing()) {
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);
        }
    }

    /**
     * Must be called before showWithData, which ignores calls while callback is null; bindVipItems
     * also uses it to get the Activity.
     */
    public void setVipSubscribeHelper(VipSubscribeCallback helper) {
        this.callback = helper;
    }

    public void setSourceTags(String sourceTag, String sourceSubTag) {
        this.sourceTag = sourceTag;
        this.sourceSubTag = sourceSubTag;
    }

    /**
     * Ignored without a callback, without price items or while already showing. Otherwise it
     * stores the parameters, makes a new requestTag and renders. Any scene other than 0 is
     * dismissible, except scenes 2 and 3 from source "wkr250509", which must be completed or given
     * up.
     */
    public void showWithData(VipListRespBean.DataBean vipListData, int positionId, int chapterId, int vipBookType, int scene, String source) {
        if (callback == null || vipListData == null || vipListData.getVipitems() == null ||
                vipListData.getVipitems().isEmpty()) {
            return;
        }

        if (isShowing) {
            return;
        }
        // Stops a slide-out still in progress so its end listener does not hide the panel being
        // shown.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        //参数初始化
        this.positionId = positionId;
        this.chapterId = chapterId;
        this.vipListData = vipListData;
        this.couponList = vipListData.getVoucher_list();
        this.source = source;
        this.vipBookType = vipBookType;
        this.scene = scene;
        this.requestTag = "VipSubscribeView" + System.currentTimeMillis();

        this.vipType = UserManager.getUserAccount().getIsVip();
        this.isDismissible = this.scene != 0;
        if ((this.scene == 3 || this.scene == 2) && "wkr250509".equals(this.source)) {
            this.isDismissible = false;
        }
        this.isVipBuy = DeviceUtils.isVipRenewal();

        bindVipItems();

        //统计
        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), getPosCode(),
                getPayStatCode(true), positionId, null, System.currentTimeMillis(), -1, getShowExt());
    }

    /**
     * Shows PaySuccessDialog with the given point count; it needs a live Activity.
     */
    public void showGiveUpDialog(int pointCount) {
        if (callback == null) {
            return;
        }
        Activity activity = callback.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PaySuccessDialog dialog = new PaySuccessDialog(activity);
        dialog.showPoints(pointCount);
    }
    //endregion

    //region 事件总线响应
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        // Events whose order does not match mStartTimestamp belong to another order and are
        // ignored.
        if (orderId != WKRApplication.getInstance().mStartTimestamp) {
            return;
        }
        if (PayResultCode.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "0", event.getStatCode()));
        } else if (PayResultCode.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_80002", event.getStatCode()));

            showDiscountPayDialog();
        } else if (PayResultCode.ALI_PAY_FAILURE == event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_80001", event.getStatCode()));

            showDiscountPayDialog();
        }
    }

    /**
     * Order-check reply. Code 0 with state 2 is a paid order. Code 0 with any other state counts
     * as a failure but opens the progress dialog so the user can check again. A non-zero code
     * shows a toast (-3 is a network error) and counts as a failure, with no progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkRespBean) {
        if (!requestTag.equals(checkRespBean.getTag())) { //过滤其他tag，避免多余响应
            return;
        }
        hideLoading();
        if (checkRespBean.getCode() == 0) {
            if (checkRespBean.getData() != null && checkRespBean.getData().getState() == 2) { //state=2为支付成功
                onPayCheckSuccess(checkRespBean);
            } else {
                if (callback != null) {
                    callback.onChargeFailed();
                }
                showPayProgress();

                StatReporter.getInstance().reportCustomEvent(
                        getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                        positionId, null, System.currentTimeMillis(),
                        buildPayJson(orderId, "c_10001",
                                "state_" + (checkRespBean.getData() == null ? "" : checkRespBean.getData().getState())));
            }
        } else {
            if (checkRespBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.show("对账异常", true);
            }
            if (callback != null) {
                callback.onChargeFailed();
            }
            //STAT
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, ErrorCodeUtil.getErrorCode(checkRespBean) + ""));
        }
    }

    /**
     * Order reply. On success it stores the order, reports it and either checks at once for quick
     * pay or starts the payment SDK. On error it shows a toast, notifies the host, hides loading
     * and reports the error code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeRespBean) {
        if (!requestTag.equals(chargeRespBean.getTag())) { //过滤其他tag，避免多余响应
            return;
        }
        if (chargeRespBean.getCode() == 0 && chargeRespBean.getData() != null) {
            orderId = chargeRespBean.getData().getOrder_id();
            isQuickPay = chargeRespBean.getData().fast_pay;
            chargeData = chargeRespBean.getData();

            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016",
                    positionId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, chargeRespBean.getCode() + ""));

            // Quick-pay orders still set mStartTimestamp so later payment events for this order
            // pass the id check.
            if (isQuickPay == 1) { //快捷支付,直接请求chargeCheck
                WKRApplication.getInstance().mStartTimestamp = orderId;
                showLoading("正在查询支付结果...");
                AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);
            } else {
                if (chargeHelper == null) {
                    chargeHelper = new ChargeHelper();
                }
                // The order data is handed to ChargeHelper with the host Activity.
                payResult = chargeHelper.startPay(callback.getActivity(), chargeRespBean.getData());
                hideLoading();
                // mStartTimestamp is set only when the payment really started; if it did not
                // start, loading is already hidden and only a stat is sent.
                if (payResult.isStarted()) {
                    WKRApplication.getInstance().mStartTimestamp = orderId;
                    //已唤起支付，等待用户操作结果
                } else {
                    //唤起支付失败
                    StatReporter.getInstance().reportCustomEvent(
                            getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                            positionId, null, System.currentTimeMillis(),
                            buildPayJson(orderId, String.valueOf(payResult.code), payResult.message));
                }
            }
        } else {
            // Code 101023 asks for another payment way, code 1 shows no toast and other codes show
            // the server message or a generic retry text.
            String tips = chargeRespBean.getMessage();
            if (chargeRespBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (chargeRespBean.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(tips) ? "请求支付异常，请选择其他支付方式" : tips);
            } else if (chargeRespBean.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(tips) ? "加载失败，请重试" : tips);
            }
            if (callback != null) {
                callback.onChargeFailed();
            }
            hideLoading();
            //充值订单失败统计
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016",
                    positionId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, ErrorCodeUtil.getErrorCode(chargeRespBean) + ""));
        }
    }

    /**
     * Fired after the payment way may have changed. Items are filtered again because
     * continuous-subscription items depend on the way. The selected item and its coupon are then
     * refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePriceChoose(ChangeChoosePayEvent changeChoosePayEvent) {
        refreshPayWay();
        List<VipListRespBean.DataBean.VipItemsBean> vipItemsBeans = filterVipItems(vipListData.getVipitems());
        priceAdapter.setItems(vipItemsBeans);
        selectedVipItem = priceAdapter.getSelectedItem();

        CouponBean couponBean = CouponUtil.pickBestCoupon(1, 0, selectedVipItem, couponList);
        applyCoupon(couponBean);

        updatePriceText();
    }

    /**
     * Same flow as handleAliPaySdkEvent, but the stat codes and messages come from the event
     * itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent payEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        int resultCode = payEvent.getTagResp();
        if (resultCode == PayResultCode.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, payEvent.getStatCode(), payEvent.getStatMsg()));
        } else if (resultCode == PayResultCode.WX_PAY_CANCEL) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, payEvent.getStatCode(), payEvent.getStatMsg()));

            showDiscountPayDialog();
        } else if (resultCode == PayResultCode.WX_PAY_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, payEvent.getStatCode(), payEvent.getStatMsg()));

            showDiscountPayDialog();
        }
    }

    /**
     * Same order-id check and success, cancel and failure branches as the other payment handlers.
     * Unlike them it does not offer the discount dialog after a cancel or failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (orderId != WKRApplication.getInstance().mStartTimestamp) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_40001", "wifi pay failed"));
        }
    }


    /**
     * Same tags as handleWifiEvent but with its own stat codes, and it does offer the discount
     * dialog after a cancel or failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (orderId != WKRApplication.getInstance().mStartTimestamp) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, requestTag, 1);

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_70002", "wifi sdk pay cancel"));

            showDiscountPayDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            if (callback != null) {
                callback.onChargeFailed();
            }

            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    positionId, null, System.currentTimeMillis(), buildPayJson(orderId, "c_70001", "wifi sdk pay failed"));

            showDiscountPayDialog();
        }
    }

    //endregion

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_pay_layout) {
            if (callback == null) {
                return;
            }
            Activity activity = callback.getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The payment-way picker gets the cached charge config and is started through the host
            // with request code 207.
            Intent intent = new Intent(activity, PayWayActivity.class);
            intent.putExtra("wkwfreader.intent.extra.CHARGE_WAY", ReaderConfig2.getInstance().getChargeValueType());
            callback.startActivityForResult(intent, 207);
        } else if (id == R.id.iv_vip_subscribe_back
                || id == R.id.view_stub) {
            hideWithAnimation();
        } else if (id == R.id.action_btn) {//立即购买统计
            // Runs the order first so realPrice is current; the click stat is sent even if
            // onPurchaseClick returned early.
            onPurchaseClick();
            int amount = (int) (realPrice * 100);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                    getPosCode(), getPayStatCode(true), positionId,
                    null, System.currentTimeMillis(), -1, buildPrivacyJson(amount));

        } else if (id == R.id.tv_single_subscribe_tips) { //放弃开通会员按钮统计
            if (callback != null) {
                // onGiveUp fires only for the non-dismissible scenes 2 and 3; the hide runs for
                // any scene.
                if (!isDismissible && (scene == 3 || scene == 2)) {
                    callback.onGiveUp(scene);
                }
                hideWithAnimation();
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        getPosCode(), getGiveUpVipItemCode(), positionId,
                        null, System.currentTimeMillis(), -1, getShowExt());
            }
        } else if (id == R.id.tv_vip_rights) {
            showVipRights();
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), getPosCode(),
                    getRightsItemCode(), positionId, null, System.currentTimeMillis(), -1, getShowExt());

        } else if (id == R.id.pcb_privacy) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(source)) {
                    jsonObject.put("fromitemcode", source);
                }
                jsonObject.put("type", 1);
                //0-没选中 1-选中
                jsonObject.put("privacy_check", (privacyCheckBox.getVisibility() == VISIBLE && !privacyCheckBox.isChecked()) ? 0 : 1);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            StatReporter.getInstance().reportNativeClick(null, getPageCode(), "wkr13501", "wkr1350101", -1,
                    null, System.currentTimeMillis(), -1, jsonObject);
        }
    }

    /**
     * Host side of the panel. It supplies the Activity, request-code launches and the loading
     * dialog, and it hears the panel's close, hide, give-up, charge-success and charge-failure
     * events. It extends StatEventSink, and the panel reads getExtSourceId and getPageCode from it
     * for stats.
     */
    public interface VipSubscribeCallback extends StatEventSink {

        /**
         * Called as soon as hideWithAnimation starts, before the slide-out finishes.
         */
        void onHidden();

        /**
         * Called only when a dismissible panel is hidden.
         */
        void onClose(int scene);

        void onGiveUp(int scene);

        /**
         * Called after a paid order, with the scene from showWithData; for a VIP result it waits
         * until the success dialog closes.
         */
        void onChargeSuccess(int scene);

        /**
         * May return null; most callers check for that, and some also check isFinishing.
         */
        Activity getActivity();

        void startActivityForResult(Intent intent, int code);

        /**
         * Paired with showLoadingDialog; the panel hides the loading dialog on every terminal
         * order, check and payment outcome.
         */
        void hideLoadingDialog();

        void showLoadingDialog(String message);

        /**
         * Called for every rejected order, unpaid or failed check, cancelled or failed payment.
         */
        void onChargeFailed();
    }
}
