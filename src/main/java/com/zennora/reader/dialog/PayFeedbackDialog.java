/*
 * Shows a two-step offer after a payment. The constructor registers with EventBus and keeps the
 * item list, onCreate binds the first two items to the step views and reports their shows, and the
 * step buttons either start a charge through a deep link or open the item's URL. The charge link
 * carries this class's TAG, and handleChargeCheck reacts only to events with that tag, closing the
 * dialog when one reports state 2. The dismiss listener unregisters from EventBus and calls the
 * PayFeedbackListener. setStatParams must run before the first show, because onCreate already uses
 * the stat ids.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.bean.PayFeedbackInfo;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PayWayUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayFeedbackDialog extends Dialog implements View.OnClickListener {
    /**
     * Sent as charge_success_tag and compared with each ChargeCheckRespBean tag.
     */
    private static final String TAG = PayFeedbackDialog.class.getSimpleName();
    /**
     * Index 0 feeds step one and index 1 feeds step two; further entries are never read.
     */
    private List<PayFeedbackInfo.FeedbackInfo> feedbackItems;
    private ImageView closeButton;
    private View nightModelView;

    private String statPageId;
    private String statModuleId;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private TextView stepOneTitle;
    private TextView stepOneDesc;
    private TextView stepOneButton;
    private TextView stepTwoTitle;
    private TextView stepTwoDesc;
    private TextView stepTwoButton;
    private PayFeedbackListener dismissListener;

    /**
     * Registers with EventBus at construction; the matching unregister sits in the dismiss
     * listener that onCreate installs when the dialog is first shown.
     */
    public PayFeedbackDialog(@NonNull Context context,
                             List<PayFeedbackInfo.FeedbackInfo> feedbackItems) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        EventBus.getDefault().register(this);
        this.feedbackItems = feedbackItems;
    }

    private void bindFeedbackItems() {
        // Fewer than two items closes the dialog without binding; a null entry only hides its own
        // step.
        if (feedbackItems == null || feedbackItems.size() < 2) {
            dismiss();
            return;
        }
        // bind step one
        PayFeedbackInfo.FeedbackInfo feedbackInfo = feedbackItems.get(0);
        if (feedbackInfo == null) {
            stepOneLayout.setVisibility(View.GONE);
        } else {
            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneTitle.setText(feedbackInfo.title);
            stepOneDesc.setText(feedbackInfo.description);
            stepOneButton.setText(feedbackInfo.button_text);
            StatParams params = new StatParams();
            // Only step one's show event carries the amount.
            params.put("amount", feedbackInfo.amount);
            StatReporter.getInstance().reportShow(statModuleId, statPageId, "wkr250148",
                    "wkr25014801", -1, null, System.currentTimeMillis(), -1, params);
        }
        // bind step two
        feedbackInfo = feedbackItems.get(1);
        if (feedbackInfo == null) {
            stepTwoLayout.setVisibility(View.GONE);
        } else {
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoTitle.setText(feedbackInfo.title);
            stepTwoDesc.setText(feedbackInfo.description);
            stepTwoButton.setText(feedbackInfo.button_text);
            StatReporter.getInstance().reportShow(statModuleId, statPageId, "wkr250148",
                    "wkr25014802", -1, null, System.currentTimeMillis(), -1, null);
        }
        // report show
        StatReporter.getInstance().reportShow(statModuleId, statPageId, "wkr250148",
                "wkr25014805", -1, null, System.currentTimeMillis(), -1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_feedback);
        closeButton = findViewById(com.shengpay.aggregate.R.id.iv_close);
        nightModelView = findViewById(R.id.night_model);
        stepOneLayout = findViewById(R.id.ll_pay_feed_one);
        stepTwoLayout = findViewById(R.id.ll_pay_feed_two);
        stepOneTitle = findViewById(R.id.tv_step_one_title);
        stepOneDesc = findViewById(R.id.tv_step_one_desc);
        stepOneButton = findViewById(R.id.tv_step_one_btn);
        stepTwoTitle = findViewById(R.id.tv_step_two_title);
        stepTwoDesc = findViewById(R.id.tv_step_two_desc);
        stepTwoButton = findViewById(R.id.tv_step_two_btn);
        // Refreshed again in show(), since onCreate runs only on the first show.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        stepOneButton.setOnClickListener(this);
        stepTwoButton.setOnClickListener(this);
        bindFeedbackItems();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(PayFeedbackDialog.this);
                if (dismissListener != null) {
                    dismissListener.onClose();
                }
            }
        });
    }

    @Override
    public void show() {
        // nightModelView is null until onCreate, so the first show relies on onCreate's own check
        // and later shows refresh the overlay here.
        if (nightModelView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModelView.setVisibility(View.VISIBLE);
            } else {
                nightModelView.setVisibility(View.GONE);
            }
        }
        super.show();
        // Closes straight after showing when there are fewer than two items.
        if (feedbackItems == null || feedbackItems.size() < 2) {
            dismiss();
        }
    }

    /**
     * The entry at index must be non-null. Type 0 starts a charge for the item's amount, type 1
     * opens action_url, and any other type does nothing; the dialog stays open in every case.
     */
    private void onStepClick(int index) {
        PayFeedbackInfo.FeedbackInfo feedbackInfo = feedbackItems.get(index);
        if (feedbackInfo.type == 0) {
            // recharge
            PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(getContext(), null);
            // Without a default payment way, no charge link is built and nothing is reported.
            if (payWaysBean == null) {
                return;
            }
            // The Uri builder encodes each query value, so the nested deep_charge_params link
            // travels as one parameter; charge_success_tag carries TAG, the value
            // handleChargeCheck compares event tags with.
            String url = Uri.parse("wkwfreader://app/go/deepcharge").buildUpon()
                    .appendQueryParameter("amount", String.valueOf(feedbackInfo.amount))
                    .appendQueryParameter("source", "wkr25014801")
                    .appendQueryParameter("fromitemcode", "wkr25014801")
                    .appendQueryParameter("sourceid", String.valueOf(44))
                    .appendQueryParameter("option_type", String.valueOf(feedbackInfo.option_type))
                    .appendQueryParameter("pay_way", payWaysBean.getCode())
                    .appendQueryParameter("buy_vip", String.valueOf(feedbackInfo.buy_vip))
                    .appendQueryParameter("deep_charge_params", "wkwfreader://app/go/charge?feedback_step=1&no_order_discount=1")
                    .appendQueryParameter("use_params", String.valueOf(1))
                    .appendQueryParameter("show_charge_result", String.valueOf(1))
                    .appendQueryParameter("charge_success_tag", TAG).toString();
            IntentUtil.openUrl(getContext(), url);
            StatParams statParams = new StatParams();
            statParams.put("amount", feedbackInfo.amount);
            StatReporter.getInstance().reportNativeClick(statModuleId, statPageId, "wkr250148",
                    "wkr25014801", -1, null, System.currentTimeMillis(), -1, statParams);
        } else if (feedbackInfo.type == 1) {
            // jump
            IntentUtil.openUrl(getContext(), feedbackInfo.action_url);
            StatReporter.getInstance().reportNativeClick(statModuleId, statPageId, "wkr250148",
                    "wkr25014802", -1, null, System.currentTimeMillis(), -1, null);
        }
    }


    /**
     * Runs on the main thread. Events with another tag, or arriving while the dialog is hidden,
     * are ignored; only a code 0 response whose data has state 2 closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        if (!TAG.equals(event.getTag())) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (event.getCode() == 0 && event.getData() != null) {
            if (event.getData().getState() == 2) {
                dismiss();
            }
        }
    }

    /**
     * Chainable; the page id and module id are read by every stat call, and the listener by the
     * dismiss listener.
     */
    public PayFeedbackDialog setStatParams(String pageId, String moduleId, PayFeedbackListener dismissListener) {
        this.statPageId = pageId;
        this.statModuleId = moduleId;
        this.dismissListener = dismissListener;
        return this;
    }

    public interface PayFeedbackListener {
        void onClose();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close button dismisses directly; the step buttons leave the dialog open.
        if (id == com.shengpay.aggregate.R.id.iv_close) {
            StatReporter.getInstance().reportNativeClick(statModuleId, statPageId,
                    "wkr250148", "wkr25014805", -1, null,
                    System.currentTimeMillis(), -1, null);
            dismiss();
        } else if (id == R.id.tv_step_one_btn) {
            onStepClick(0);
        } else if (id == R.id.tv_step_two_btn) {
            onStepClick(1);
        }
    }
}
