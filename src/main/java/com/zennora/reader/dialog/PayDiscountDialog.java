/*
 * Shows a discount offer for an unfinished charge order, asks the user to pay it, and reminds them
 * when they leave without paying. The text is built from the discount data given to
 * setDiscountData, with two layouts chosen by discount_type. The confirm button opens an in-app
 * deep link that carries this class's TAG. Charge results tagged with TAG come back over EventBus
 * and close the dialog as paid. Every dismissal runs one listener: if no payment was seen, it
 * posts a reminder notification, calls the dismiss callback and broadcasts the order id.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.PayDiscountSuccessEvent;
import com.zennora.reader.event.ReadIntroducePsyDiscountEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PushNotificationHelper;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PayDiscountDialog extends Dialog implements View.OnClickListener, ActivityLifecycleManager.ActivityLifecycleCallback {
    /**
     * Sent as charge_success_tag in the deep link and compared in handleChargeCheck, so charge
     * results started from other screens are ignored here.
     */
    private static final String TAG = PayDiscountDialog.class.getSimpleName();

    /**
     * Drops trailing zeros and keeps at most two decimals, e.g. 6.50 gives "6.5" and 12.0 gives
     * "12". The span ranges below are measured on these formatted strings, so they must use this
     * same format.
     */
    private static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("#.##");

    private Context context;

    private String pageCode;
    private String fromItemCode;
    private String sourceCode;
    private ImageView closeButton;

    private TextView tipsOneView;
    private TextView tipsTwoView;
    private TextView tipsThreeView;

    private TextView confirmButton;

    private PayDiscountOrderInfoRespBean.DataBean discountInfo;

    private View nightModeView;

    /**
     * Tracked through the window callbacks so onForeground reminds the user only while the dialog
     * is really on screen.
     */
    private boolean attachedToWindow;

    private DismissCallback dismissCallback;

    private ChargeCheckCallback chargeCheckCallback;

    /**
     * Set by both paid paths before dismiss() and reset in show(); the dismiss listener reads it
     * to skip the reminder and callbacks after a payment.
     */
    private boolean discountPaid;

    /**
     * 创建 PayDiscountDialog 实例
     */
    public PayDiscountDialog(@NonNull Context context) {
        // EventBus and lifecycle registration happen here, at construction; both are undone only
        // in the dismiss listener installed in onCreate.
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.context = context;
        EventBus.getDefault().register(this);
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).register(this);
    }

    private void openDeepCharge() {
        if (discountInfo == null) {
            return;
        }
        // Without a default pay way the confirm tap does nothing further.
        PayWaysBean payWay = PayWayUtil.getDefaultPayWay(context, null);
        if (payWay == null) {
            return;
        }

        // Carries the order's amount, vip flag, discounted amount and last order id, plus TAG as
        // the success tag, so the charge result can be routed back to handleChargeCheck.
        String uri = Uri.parse("wkwfreader://app/go/deepcharge")
                .buildUpon()
                .appendQueryParameter("amount", String.valueOf(discountInfo.amount))
                .appendQueryParameter("source", "wkr25012401")
                .appendQueryParameter("fromitemcode", "wkr25012401")
                .appendQueryParameter("sourceid", String.valueOf(30))
                .appendQueryParameter("option_type", String.valueOf(6))
                .appendQueryParameter("pay_way", payWay.getCode())
                .appendQueryParameter("buy_vip", String.valueOf(discountInfo.buy_vip))
                .appendQueryParameter("rate_amount", String.valueOf(discountInfo.rate_amount))
                .appendQueryParameter("last_order_id", String.valueOf(discountInfo.last_order_id))
                .appendQueryParameter("charge_success_tag", TAG)
                .toString();
        IntentUtil.openUrl(context, uri);
    }

    private void bindDiscountInfo() {
        if (discountInfo == null) {
            // With no data there is nothing to show, so the dialog closes itself at once.
            dismiss();
            return;
        }
        if (discountInfo.discount_type == 1) {
            String tips1 = context.getString(R.string.order_discount_give_dialog_tips1, AMOUNT_FORMAT.format(discountInfo.amount));
            SpannableString tips1SS = new SpannableString(tips1);
            int amountLength = AMOUNT_FORMAT.format(discountInfo.amount).length();
            // Assumes the resource text puts the amount at index 6; for amount 6.5 the formatted
            // "6.5" is 3 long, so characters 6 to 9 are bolded.
            tips1SS.setSpan(new StyleSpan(Typeface.BOLD), 6, 6 + amountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsOneView.setText(tips1SS);

            String tips2 = context.getString(R.string.order_discount_give_dialog_tips2, discountInfo.give_point);
            SpannableString tips2SS = new SpannableString(tips2);
            int giveLength = String.valueOf(discountInfo.give_point).length();
            int tips2Color = ContextCompat.getColor(context, R.color.red_main);
            // Assumes the give_point number opens the text; for 300 the first 3 characters become
            // red, 20dp and bold.
            tips2SS.setSpan(new ForegroundColorSpan(tips2Color), 0, giveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips2SS.setSpan(new AbsoluteSizeSpan(20, true), 0, giveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips2SS.setSpan(new StyleSpan(Typeface.BOLD), 0, giveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsTwoView.setText(tips2SS);

            String tips3 = context.getString(R.string.order_discount_give_dialog_tips3, discountInfo.point + "+" + discountInfo.give_point);
            SpannableString tips3SS = new SpannableString(tips3);
            // For point 600 and give_point 300 the string "600+300" is 7 long, so characters 4 to
            // 11 are colored.
            int totalPointLength = (discountInfo.point + "+" + discountInfo.give_point).length();
            int tips3Color = ContextCompat.getColor(context, R.color.red_main);
            tips3SS.setSpan(new ForegroundColorSpan(tips3Color), 4, 4 + totalPointLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsThreeView.setText(tips3SS);

            // Set explicitly because the rate branch hides this view, and bindDiscountInfo runs
            // again on each reshow.
            tipsThreeView.setVisibility(View.VISIBLE);
        } else {
            int rate = discountInfo.rate;
            // A rate ending in zero is shortened by one digit: 80 becomes 8, while 85 stays 85.
            // The same rule is applied to the notification text.
            if (rate % 10 == 0) {
                rate = rate / 10;
            }
            String tips1 = context.getString(R.string.order_discount_rate_dialog_tips1, AMOUNT_FORMAT.format(discountInfo.amount), rate);
            SpannableString tips1SS = new SpannableString(tips1);
            int amountLength = AMOUNT_FORMAT.format(discountInfo.amount).length();
            tips1SS.setSpan(new StyleSpan(Typeface.BOLD), 6, 6 + amountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int rateLength = String.valueOf(rate).length();
            int rateColor = ContextCompat.getColor(context, R.color.red_main);
            // the rate sits 13 characters after the amount
            int rateStart = 6 + amountLength + 13;
            // For amount "6.5" and rate 8, rateStart is 6 + 3 + 13 = 22, so only character 22 is
            // colored and bolded.
            tips1SS.setSpan(new ForegroundColorSpan(rateColor), rateStart, rateStart + rateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips1SS.setSpan(new StyleSpan(Typeface.BOLD), rateStart, rateStart + rateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsOneView.setText(tips1SS);

            String tips2 = context.getString(R.string.order_discount_rate_dialog_tips2, AMOUNT_FORMAT.format(discountInfo.rate_amount));
            SpannableString tips2SS = new SpannableString(tips2);
            int rateAmountLength = AMOUNT_FORMAT.format(discountInfo.rate_amount).length();
            int tips2Color = ContextCompat.getColor(context, R.color.red_main);
            // Assumes the discounted amount starts at index 2 of the resource text.
            tips2SS.setSpan(new ForegroundColorSpan(tips2Color), 2, 2 + rateAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips2SS.setSpan(new AbsoluteSizeSpan(20, true), 2, 2 + rateAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips2SS.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + rateAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsTwoView.setText(tips2SS);

            tipsThreeView.setVisibility(View.GONE);
        }

        // Runs on every bind, so each reshow is reported again; any failure is only printed and
        // never blocks the display.
        try {
            JSONObject extMap = new JSONObject();
            extMap.put("fromitemcode", fromItemCode);
            StatReporter.getInstance().reportShow(
                    sourceCode,
                    pageCode,
                    "wkr250124",
                    "wkr25012401",
                    -1,
                    null,
                    System.currentTimeMillis(),
                    -1,
                    extMap
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void pushUnfinishedOrderNotification() {
        // A reminder is posted only when there is a positive last order id; that id is also passed
        // to the notification helper.
        if (discountInfo != null && discountInfo.last_order_id > 0) {
            String msg;
            if (discountInfo.discount_type == 1) {
                msg = context.getString(R.string.unfinished_order_push_description_give, discountInfo.give_point);
            } else {
                int rate = discountInfo.rate;
                if (rate % 10 == 0) {
                    rate = rate / 10;
                }
                msg = context.getString(R.string.unfinished_order_push_description_rate, rate);
            }
            PushNotificationHelper.getInstance().showNotification(
                    context.getString(R.string.unfinished_order_push_title),
                    msg,
                    discountInfo.last_order_id
            );
        }
    }

    @Override
    public void onForeground(Activity activity) {
        // Needs both checks: isShowing alone can be true while the window is not attached.
        if (isShowing() && attachedToWindow) {
            pushUnfinishedOrderNotification();
        }
    }

    public PayDiscountDialog setDiscountData(@NonNull PayDiscountOrderInfoRespBean.DataBean discountData) {
        discountInfo = discountData;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean chargeCheck) {
        if (!TAG.equals(chargeCheck.getTag())) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        // Only code 0 with data in state 2 counts as paid; any other result leaves the dialog
        // open.
        if (chargeCheck.getCode() == 0 && chargeCheck.getData() != null && chargeCheck.getData().getState() == 2) {
            // Must be set before dismiss(), or the dismiss listener would post a reminder and call
            // the dismiss callback for an order that was just paid.
            discountPaid = true;
            dismiss();
            if (chargeCheckCallback != null) {
                // Marks the response as a discount order before handing it to the callback;
                // without a callback the dialog still closes.
                chargeCheck.getData().setLocal_is_discount_order(1);
                chargeCheckCallback.onChargeChecked(chargeCheck);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayDiscountSuccessEvent(PayDiscountSuccessEvent event) {
        // Unlike handleChargeCheck, there is no tag or showing check, so any such event closes the
        // dialog as paid.
        discountPaid = true;
        dismiss();
    }

    public PayDiscountDialog setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
        return this;
    }

    public PayDiscountDialog setSourceInfo(String pageCode, String fromItemCode, String sourceCode) {
        this.pageCode = pageCode;
        this.fromItemCode = fromItemCode;
        this.sourceCode = sourceCode;
        return this;
    }

    public PayDiscountDialog setChargeCheckCallback(ChargeCheckCallback callback) {
        this.chargeCheckCallback = callback;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // The reminder is posted before dismiss(), while discountPaid is still false.
                pushUnfinishedOrderNotification();
                dismiss();
                break;
            case R.id.tv_confirm:
                try {
                    JSONObject extMap = new JSONObject();
                    extMap.put("fromitemcode", fromItemCode);
                    StatReporter.getInstance().reportNativeClick(
                            sourceCode,
                            pageCode,
                            "wkr250124",
                            "wkr25012401",
                            -1,
                            null,
                            System.currentTimeMillis(),
                            -1,
                            extMap
                    );
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The click is reported before the link opens; the dialog stays up and waits for
                // the charge result event.
                openDeepCharge();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_discount_order);
        closeButton = findViewById(R.id.iv_close);
        tipsOneView = findViewById(R.id.tv_tips1);
        tipsTwoView = findViewById(R.id.tv_tips2);
        tipsThreeView = findViewById(R.id.tv_tips3);
        confirmButton = findViewById(R.id.tv_confirm);
        nightModeView = findViewById(R.id.night_model);
        // Shows the night-mode overlay when night mode is on.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Called here because show() cannot bind before the views exist on the first show.
        bindDiscountInfo();
        // Covers every way the dialog closes: close button, paid paths, or a dismiss from outside.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(PayDiscountDialog.this);
                ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(PayDiscountDialog.this);
                if (!discountPaid) {
                    pushUnfinishedOrderNotification();
                    if (dismissCallback != null) {
                        dismissCallback.onDismissed();
                    }
                    if (discountInfo != null && discountInfo.last_order_id > 0) {
                        // Lets other listeners know that this order was left unpaid.
                        EventBus.getDefault().post(new ReadIntroducePsyDiscountEvent(discountInfo.last_order_id));
                    }
                }
            }
        });
    }

    @Override
    public void onBackground(Activity activity) {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public void show() {
        // The views are null until onCreate, which super.show() triggers on the first show and
        // which binds there. Later shows refresh night mode and rebind, so changed data or mode
        // appears.
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
            bindDiscountInfo();
        }
        // Reset on every show so a payment from an earlier showing does not suppress this one's
        // reminder.
        discountPaid = false;
        super.show();
    }

    /**
     * Called from the dismiss listener only when the dialog closes without a recorded payment.
     */
    public interface DismissCallback {

        void onDismissed();
    }

    /**
     * Receives the paid charge-check response after it has been flagged as a discount order.
     */
    public interface ChargeCheckCallback {

        void onChargeChecked(ChargeCheckRespBean chargeCheck);
    }
}
