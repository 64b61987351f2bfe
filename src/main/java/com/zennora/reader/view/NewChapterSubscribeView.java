package com.zennora.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeChargeRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The panel that charges what a chapter's purchase lacks: it offers the charge amounts for the
 * missing points, asks the server for an order, pays it with the pay way's SDK and, back from
 * paying, checks the order; a paid order ends the panel successfully. A tap on the dim area above
 * it, or back, closes it unpaid.
 */
public class NewChapterSubscribeView extends FrameLayout {

    public static class Params {
        private int bookId;
        private int needPoint;
        private int sourceType;
        private String fromItemCode;
        private int propId;
        private int chargeType;
        private SubscribeChargeRespBean.DataBean subscribeChargeData;

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setNeedPoint(int needPoint) {
            this.needPoint = needPoint;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public void setFromItemCode(String fromItemCode) {
            this.fromItemCode = fromItemCode;
        }

        public void setPropId(int propId) {
            this.propId = propId;
        }

        public void setChargeType(int chargeType) {
            this.chargeType = chargeType;
        }

        public void setSubscribeChargeData(SubscribeChargeRespBean.DataBean subscribeChargeData) {
            this.subscribeChargeData = subscribeChargeData;
        }
    }

    public interface Callback {
        void showTip(String msg);

        void dismissTipDialog();

        void onDismiss();

        void onChargeProgress(int state, long orderId);

        void onSubscribeSuccess(boolean success, long orderId);

        void onDialogCancel();

        Activity getActivity();

        String getExtSource();

        String getPageCode();

        void startActivityForResult(Intent intent, int requestCode);
    }

    /** Charge progress states reported to the callback. */
    public static final int CHARGE_ORDERED = 1;
    public static final int CHARGE_PAYING = 2;
    public static final int CHARGE_CHECKING = 3;

    private final PriceChooseView priceChooseView;
    private final String requestTag = "NewChapterSubscribeView" + System.identityHashCode(this);
    private Params params;
    private Callback callback;
    private String payWay;
    private long orderId;
    private boolean checkOnResume;

    public NewChapterSubscribeView(Context context) {
        this(context, null);
    }

    public NewChapterSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        priceChooseView = new PriceChooseView(context);
        priceChooseView.setBackgroundColor(0xFFFFFFFF);
        priceChooseView.setClickable(true);
        addView(priceChooseView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
        priceChooseView.setOnPaywayClickListener(new PriceChooseView.PayWayClickListener() {
            @Override
            public void onPayWayClick(String channelCode, double orderamount, int chargeReason, boolean isQuickPay) {
                requestCharge(channelCode, orderamount);
            }
        });
        // The pay-way row opens PayWayActivity for the page's result (request 207).
        priceChooseView.setPriceActionListener(new PriceChooseView.PriceActionListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onPrivacyChanged(PrivacyCheckBox view) {
            }

            @Override
            public Activity getActivity() {
                return callback == null ? null : callback.getActivity();
            }

            @Override
            public void onPriceClear() {
            }

            @Override
            public void onPriceChanged(double price, boolean privacyChecked) {
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                if (callback != null) {
                    callback.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    public void startSubscribe(Params params, Callback callback) {
        this.params = params;
        this.callback = callback;
        orderId = 0;
        checkOnResume = false;
        priceChooseView.setShortfall(params.needPoint, null);
        priceChooseView.setPayWay(params.subscribeChargeData == null ? null : params.subscribeChargeData.pay_way);
        setVisibility(VISIBLE);
    }

    private void requestCharge(String channelCode, double amount) {
        if (params == null || callback == null) {
            return;
        }
        if (priceChooseView.isPrivacyShown() && !priceChooseView.isPrivacyChecked()) {
            return;
        }
        payWay = channelCode;
        callback.showTip(null);
        AccountManager.getInstance().charge(channelCode, amount, true, params.chargeType, params.sourceType, null, null, requestTag,
                params.bookId, params.propId, 0, 0, "", 0, 0, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean response) {
        if (!requestTag.equals(response.getTag()) || callback == null) {
            return;
        }
        callback.dismissTipDialog();
        if (response.getCode() != 0 || !response.hasData()) {
            ToastUtil.show(response.getMessage() == null ? "充值失败" : response.getMessage());
            return;
        }
        orderId = response.getData().getOrder_id();
        callback.onChargeProgress(CHARGE_ORDERED, orderId);
        PayWayUtil.PayResult result = new ChargeHelper().startPay(callback.getActivity(), response.getData());
        if (result.isSuccess()) {
            checkOnResume = true;
            callback.onChargeProgress(CHARGE_PAYING, orderId);
        }
    }

    /**
     * Back from paying: the order is checked once.
     */
    public void refresh() {
        if (!checkOnResume || orderId == 0 || callback == null) {
            return;
        }
        checkOnResume = false;
        callback.showTip(null);
        callback.onChargeProgress(CHARGE_CHECKING, orderId);
        AccountManager.getInstance().checkOrderOnce(payWay, orderId, 0, requestTag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean response) {
        if (!requestTag.equals(response.getTag()) || callback == null) {
            return;
        }
        callback.dismissTipDialog();
        if (response.getCode() == 0 && response.getData() != null && response.getData().getState() == 2) {
            close(true);
        } else {
            ToastUtil.show("充值失败");
        }
    }

    /**
     * Closes the panel and tells the page whether the charge went through.
     */
    public void close(boolean success) {
        setVisibility(GONE);
        if (callback == null) {
            return;
        }
        if (!success) {
            callback.onDialogCancel();
        }
        callback.onDismiss();
        callback.onSubscribeSuccess(success, orderId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
