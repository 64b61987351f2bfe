package com.zennora.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.activity.PayWayActivity;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.PayWayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The charge panel under a purchase that the balance does not cover: it names the shortfall,
 * offers charge amounts that cover it (the shortfall itself, then larger round sums), the pay way
 * (a tap opens PayWayActivity for request 207) and, until accepted once, the privacy box. Tapping
 * "pay" hands the chosen amount and pay way to the page, which asks for the order through
 * {@link #requestCharge}; the order that comes back is kept, so {@link #startWkPay} can pay it.
 */
public class PriceChooseView extends LinearLayout {

    public interface PayWayClickListener {
        void onPayWayClick(String channelCode, double orderamount, int chargeReason, boolean isQuickPay);
    }

    public interface PriceActionListener {
        void onDismiss();

        void onPrivacyChanged(PrivacyCheckBox view);

        Activity getActivity();

        void onPriceClear();

        void onPriceChanged(double price, boolean privacyChecked);

        void startActivityForResult(Intent intent, int requestCode);
    }

    /** Points per yuan. */
    private static final int POINTS_PER_YUAN = 100;
    private static final int[] ROUND_AMOUNTS = {6, 30, 50, 100};
    private static final int CHARGE_REASON_SHORTFALL = 1;

    private final TextView shortfallText;
    private final LinearLayout amountRow;
    private final TextView payWayText;
    private final PrivacyCheckBox privacyCheckBox;
    private final TextView payButton;
    private final Set<String> disabledPayWays = new HashSet<>();
    private PayWayClickListener payWayClickListener;
    private PriceActionListener priceActionListener;
    private PayWaysBean payWay;
    /** The pay way the server named for this charge, offered until the user picks another. */
    private String servedPayWay;
    private final String payWaysTag = "PriceChooseView" + System.identityHashCode(this);
    private double selectedAmount;
    private Object chargeTag;
    private ChargeRespBean.DataBean order;
    private boolean paying;

    public PriceChooseView(Context context) {
        this(context, null);
    }

    public PriceChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        shortfallText = text(context, 14, 0xFF333333);
        addView(shortfallText);
        amountRow = new LinearLayout(context);
        amountRow.setOrientation(HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(10);
        addView(amountRow, rowParams);
        payWayText = text(context, 13, 0xFF666666);
        payWayText.setPadding(0, dp(10), 0, dp(4));
        addView(payWayText);
        payWayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceActionListener != null) {
                    Intent intent = new Intent(getContext(), PayWayActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.CHARGE_WAY", ReaderConfig2.getInstance().getChargeValueType());
                    intent.putExtra("wkwfreader.intent.extra.CHARGE_WAY_CODE", payWay == null ? null : payWay.getCode());
                    priceActionListener.startActivityForResult(intent, 207);
                }
            }
        });
        privacyCheckBox = new PrivacyCheckBox(context);
        privacyCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceActionListener != null) {
                    priceActionListener.onPrivacyChanged(privacyCheckBox);
                    priceActionListener.onPriceChanged(selectedAmount, privacyCheckBox.isChecked());
                }
            }
        });
        addView(privacyCheckBox);
        payButton = text(context, 16, 0xFFFFFFFF);
        payButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(0xFFD33C33);
        buttonBackground.setCornerRadius(dp(20));
        payButton.setBackground(buttonBackground);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.topMargin = dp(10);
        addView(payButton, buttonParams);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        refreshPayWay();
        setShortfall(0, null);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    public void setOnPaywayClickListener(PayWayClickListener listener) {
        this.payWayClickListener = listener;
    }

    public void setPriceActionListener(PriceActionListener listener) {
        this.priceActionListener = listener;
    }

    public boolean isPrivacyShown() {
        return privacyCheckBox.getVisibility() == VISIBLE;
    }

    public boolean isPrivacyChecked() {
        return privacyCheckBox.isChecked();
    }

    /**
     * Offers the amounts for a shortfall of {@code points}: the smallest whole sum in yuan that
     * covers it first (preselected), then the round sums above it.
     */
    public void setShortfall(int points, String tips) {
        shortfallText.setText(TextUtils.isEmpty(tips) ? "还差" + Math.max(points, 0) + "书币" : tips);
        amountRow.removeAllViews();
        int least = Math.max(1, (points + POINTS_PER_YUAN - 1) / POINTS_PER_YUAN);
        addAmount(least);
        for (int amount : ROUND_AMOUNTS) {
            if (amount > least && amountRow.getChildCount() < 3) {
                addAmount(amount);
            }
        }
        select(least);
        privacyCheckBox.setVisibility(ReaderConfig.isPrivacyAgreed() ? GONE : VISIBLE);
    }

    private void addAmount(final int yuan) {
        TextView option = text(getContext(), 14, 0xFF333333);
        option.setGravity(Gravity.CENTER);
        option.setText(yuan + "元");
        option.setTag(yuan);
        option.setPadding(0, dp(8), 0, dp(8));
        option.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(yuan);
            }
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.rightMargin = dp(8);
        amountRow.addView(option, params);
    }

    private void select(int yuan) {
        selectedAmount = yuan;
        for (int i = 0; i < amountRow.getChildCount(); i++) {
            View option = amountRow.getChildAt(i);
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(dp(4));
            border.setStroke(dp(1), Integer.valueOf(yuan).equals(option.getTag()) ? 0xFFD33C33 : 0xFFE5E5E5);
            option.setBackground(border);
        }
        payButton.setText("支付" + yuan + "元");
        if (priceActionListener != null) {
            priceActionListener.onPriceChanged(selectedAmount, privacyCheckBox.isChecked());
        }
    }

    /**
     * Offers the pay way of this code (the server's for the charge); the kept pay ways name it,
     * else the served ones are fetched for it.
     */
    public void setPayWay(String payWayCode) {
        servedPayWay = payWayCode;
        refreshPayWay();
        if (isAttachedToWindow()) {
            loadServedPayWays();
        }
    }

    /** Fetches the served pay ways when the kept ones lack the server's for this charge. */
    private void loadServedPayWays() {
        if (servedPayWay != null && (payWay == null || !servedPayWay.equals(payWay.getCode()))) {
            AccountManager.getInstance().loadChargeValueType(payWaysTag);
        }
    }

    private void refreshPayWay() {
        payWay = PayWayUtil.getDefaultPayWay(getContext(), null);
        List<PayWaysBean> ways = ReaderConfig2.getInstance().getChargeValueType().getPayWays();
        for (int i = 0; servedPayWay != null && ways != null && i < ways.size(); i++) {
            if (servedPayWay.equals(ways.get(i).getCode())) {
                payWay = ways.get(i);
            }
        }
        if (payWay != null && disabledPayWays.contains(payWay.getCode())) {
            payWay = null;
            for (int i = 0; ways != null && payWay == null && i < ways.size(); i++) {
                if (ways.get(i) != null && !disabledPayWays.contains(ways.get(i).getCode())) {
                    payWay = ways.get(i);
                }
            }
        }
        payWayText.setText(payWay == null ? "" : getContext().getString(R.string.charge_pay_way, payWay.getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayWays(ChargeValueTypeResBean response) {
        if (payWaysTag.equals(response.getTag())) {
            refreshPayWay();
        }
    }

    /**
     * A pay way picked on PayWayActivity replaces the server's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayWayChosen(ChangeChoosePayEvent event) {
        servedPayWay = null;
        refreshPayWay();
    }

    /**
     * Leaves out a pay way the server refused; the next default one is offered instead.
     */
    public void disablePayWay(String payWayCode) {
        if (payWayCode != null) {
            disabledPayWays.add(payWayCode);
        }
        refreshPayWay();
    }

    private void pay() {
        if (paying || payWay == null || payWayClickListener == null) {
            return;
        }
        payWayClickListener.onPayWayClick(payWay.getCode(), selectedAmount, CHARGE_REASON_SHORTFALL, false);
    }

    /**
     * Asks the server for a charge order; the answer arrives as a {@link ChargeRespBean} with the
     * given tag.
     */
    public void requestCharge(String payWayCode, double amount, int chargeReason, int ways, Object tag, int paySource) {
        paying = true;
        chargeTag = tag;
        order = null;
        AccountManager.getInstance().charge(payWayCode, amount, true, 0, ways, null, null, tag,
                0, chargeReason, 0, 0, "", 0, 0, paySource, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean response) {
        if (chargeTag == null || !chargeTag.equals(response.getTag())) {
            return;
        }
        if (response.getCode() == 0 && response.hasData()) {
            order = response.getData();
        } else {
            resetPayState();
        }
    }

    /**
     * Pays the order the last charge request brought, with the pay SDK it names.
     */
    public void startWkPay() {
        if (order == null || priceActionListener == null || priceActionListener.getActivity() == null) {
            resetPayState();
            return;
        }
        PayWayUtil.PayResult result = new ChargeHelper().startPay(priceActionListener.getActivity(), order);
        if (!result.isSuccess()) {
            resetPayState();
            priceActionListener.onDismiss();
        }
    }

    public void resetPayState() {
        paying = false;
    }

    /**
     * The panel slid away: the choice is dropped, so it opens fresh next time.
     */
    public void onPanelHidden() {
        resetPayState();
        order = null;
        if (priceActionListener != null) {
            priceActionListener.onPriceClear();
        }
    }

    /**
     * The height the panel needs at the current width.
     */
    public float getViewNeedHeight() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadServedPayWays();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
