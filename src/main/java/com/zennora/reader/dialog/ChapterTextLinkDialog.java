/*
 * Shows a chapter-text promotion as a full-width dialog and, depending on the promotion type,
 * either runs a paid charge or opens a deep link or coupon link. For a charge, startCharge
 * requests an order, handleChargeOrder receives it on the EventBus and starts payment or fast-pay
 * polling, the per-channel pay handlers react to the payment outcome, and handleChargeCheck with
 * onChargeChecked settles the order and ends in finishCharge. The fields orderId, fastPay,
 * chargeData and itemCode carry one charge attempt across these asynchronous callbacks. An
 * app-wide timestamp on WKRApplication is matched against orderId so that only this dialog's
 * payment reacts. EventBus registration lives between onCreateView and onDestroyView.
 */
package com.zennora.reader.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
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
import com.zennora.reader.view.PrivacyCheckBox;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChapterTextLinkDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate; it is sent in stat reports and appended as from_book_id
     * to the links that are opened.
     */
    private int bookId;
    private CouponBean coupon;
    /**
     * Copied from adInfo in onCreate; onViewCreated enables the use-now button only when this is 0
     * or 6000.
     */
    private int respCode = 0;
    private BookReadModel.ChapterTextAdInfo adInfo;
    /**
     * Holds the endlessly repeating light and pulse animation so that onDismiss can end it and
     * startLightAnimation does not start a second copy.
     */
    private AnimatorSet animatorSet = null;
    private PrivacyCheckBox privacyCheckBox;
    /**
     * Set only by newInstance, not from the arguments, so every use of it checks for null first.
     */
    private ChargeDialogCallback callback;
    /**
     * Id of the current order. startCharge sets it to -1, and handleChargeOrder replaces it with
     * the server's order id. Pay events are processed only while it equals
     * WKRApplication.mStartTimestamp.
     */
    private long orderId;
    /**
     * 1 when the server answers the order with fast pay, in which case polling replaces the pay
     * SDK. It is also sent as is_quickpay in every stat report.
     */
    private int fastPay;
    /**
     * Order payload kept for showDiscountPay; a null value means no discount offer can be shown.
     */
    private ChargeRespBean.DataBean chargeData;
    private ChargeHelper payHelper;
    /**
     * Set when ChargeHelper reports that the result comes back later, so onResume knows to start
     * polling once the user returns.
     */
    private boolean waitingPayResult;
    private PayCheckDialog loadingDialog;
    private PaySuccessDialog couponDialog;
    /**
     * Item code of the click that started the charge, reused in every later stat report for that
     * charge.
     */
    private String itemCode;


    /**
     * 折扣支付
     */
    private boolean showDiscountPay() {
        if (chargeData == null) return false;
        if (chargeData.discount_pay == null) return false;
        if (getActivity() == null || !isVisible()) return false;
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        PayDiscountDialog dialog = new PayDiscountDialog(getActivity());
        dialog.setDiscountData(chargeData.discount_pay);
        dialog.setSourceInfo(getStatModule(), "wkr2506901", getReferId());
        dialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean response) {
                finishCharge(response);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Null when no callback was supplied; it is passed straight to the stat reporter.
     */
    private String getReferId() {
        return callback == null ? null : callback.getReferId();
    }


    /**
     * Builds the extra JSON sent with every charge stat report. Rule and coupon ids are added only
     * when their objects exist, amount falls back to an empty string without adInfo, and status
     * and message are omitted when empty. A JSON error is caught and printed, so the caller still
     * gets whatever was filled in before the error.
     */
    private JSONObject buildStatParams(String status, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (adInfo != null) {
                jsonObject.put("rule_id", adInfo.getAc_id());
                jsonObject.put("rule_content_id", adInfo.getAc_text_id());
            }
            if (coupon != null)
                jsonObject.put("coupon_original_id", coupon.voucher_id);
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", adInfo == null ? "" : adInfo.getAmount());
            jsonObject.put("payway", getPayWayCode());
            jsonObject.put("source", "wkr2501702");
            jsonObject.put("sourceid", 16);
            jsonObject.put("charge_source_id",9);

            if (!TextUtils.isEmpty(status)) {
                jsonObject.put("status", status);
            }
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            jsonObject.put("is_quickpay", fastPay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Handles a successful check response; state 2 is the only value treated as completed.
     */
    private void onChargeChecked(ChargeCheckRespBean response) {
        hideLoading();
        // For any other state the pay-check dialog is shown so the user can confirm or give up,
        // and the state is reported with status c_10001. For example, state 1 produces the message
        // state_1.
        if (response == null || response.getData() == null || response.getData().getState() != 2) {
            showLoadingDialog();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_10001",
                            "state_" + (response.getData() == null ? "" : response.getData().getState())));
        } else {
            finishCharge(response);
        }
    }


    /**
     * True only when field, type and use_type all match the three values checked here.
     * onUseNowClicked then opens no coupon link and simply dismisses.
     */
    private boolean isExclusiveCoupon() {
        return coupon != null && coupon.field == 1 && coupon.type == 3 && coupon.use_type == 3;
    }

    /**
     * Rotates the light view one full turn every 5000 ms and scales the text view 0.7 to 1.0 to
     * 0.7 every 2000 ms, all repeating forever. It returns early if a set is already running, so
     * calling it again does not stack animations.
     */
    private void startLightAnimation(View ivLight, TextView tvAcTitle) {
        if (animatorSet != null && animatorSet.isRunning()) return;
        if (ivLight == null || tvAcTitle == null)
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivLight, View.ROTATION, 0, 360);
        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());

        ObjectAnimator outScaleX = ObjectAnimator.ofFloat(tvAcTitle, View.SCALE_X, 0.7f, 1.0f, 0.7f);
        outScaleX.setDuration(2000);
        ObjectAnimator outScaleY = ObjectAnimator.ofFloat(tvAcTitle, View.SCALE_Y, 0.7f, 1.0f, 0.7f);
        outScaleY.setDuration(2000);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, outScaleX, outScaleY);
        // Repeat settings go on each child animator because AnimatorSet has no repeat count of its
        // own.
        List<Animator> childAnimations = animatorSet.getChildAnimations();
        for (Animator child : childAnimations) {
            if (child instanceof ValueAnimator) {
                ((ValueAnimator) child).setRepeatMode(ValueAnimator.RESTART);
                ((ValueAnimator) child).setRepeatCount(ValueAnimator.INFINITE);
            }
        }
        animatorSet.start();
    }


    /**
     * Creates the dialog, puts the ids, the promotion and the optional coupon into the arguments,
     * and shows it right away under a fixed tag. The callback is assigned as a field, so it exists
     * only on this instance and not in the arguments bundle.
     */
    public static ChapterTextLinkDialog newInstance(int bookId, int chapterId, @NonNull FragmentManager fm,
                                                    @NonNull BookReadModel.ChapterTextAdInfo adInfo, CouponBean coupon, @NonNull ChargeDialogCallback callback) {
        ChapterTextLinkDialog animReadAdDialog = new ChapterTextLinkDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("wkwfreader.intent.extra.BOOK_ID", bookId);
        arguments.putInt("wkwfreader.intent.extra.CHAPTER_ID", chapterId);
        if (coupon != null) {
            arguments.putParcelable("wkwfreader.intent.extra.VOUCHER", coupon);
        }
        arguments.putParcelable("wkwfreader.intent.extra.AC", adInfo);
        animReadAdDialog.setArguments(arguments);
        animReadAdDialog.callback = callback;
        animReadAdDialog.show(fm, "chapter_txt_link_dialog");
        return animReadAdDialog;
    }

    /**
     * Despite its name, it shows a PayCheckDialog that asks the user about the payment. The dialog
     * is created once and reused, and it is skipped when the activity is gone or finishing.
     */
    private void showLoadingDialog() {
        if (getActivity() == null || getActivity() != null && getActivity().isFinishing())
            return;
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new PayCheckDialog(getActivity());
            loadingDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showMessage("正在查询支付结果...");
                    //手动点击支付确准的，需要做检查单单的逻辑
                    AccountManager.getInstance().checkOrderOnce(getPayWayCode(), orderId, 0, "chapter_txt_link_charge");
                }

                @Override
                public void onCancel() {

                    // Giving up on the check falls back to the discount offer, if the order
                    // carried one.
                    showDiscountPay();
                }
            });
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Forwards to the host, which owns the loading indicator; startCharge's showMessage(null) is
     * paired with the hideLoading calls on the result paths.
     */
    private void hideLoading() {
        if (callback != null) {
            callback.hideLoading();
        }
    }

    private void showMessage(String message) {
        if (callback != null) {
            callback.showMessage(message);
        }
    }


    private String query() {
        return callback == null ? null : callback.query();
    }


    /**
     * Does nothing while the privacy box is shown and unchecked, when the amount is not positive,
     * or when no default pay way exists. itemCode is stored before the amount check, so even an
     * early return updates it.
     */
    private void startCharge(double amount, String itemCode) {
        if (privacyCheckBox.getVisibility()==View.VISIBLE&&!privacyCheckBox.isChecked()){
            return;
        }
        this.itemCode = itemCode;
        if (amount <= 0) {
            return;
        }
        String payWayCode = getPayWayCode();
        if (TextUtils.isEmpty(payWayCode)) {
            return;
        }

        // Clears the previous attempt. orderId -1 stops pay events for an older order from
        // matching until handleChargeOrder assigns the new id.
        orderId = -1;
        fastPay = 0;
        chargeData = null;

        // The offline check applies only when the user id is 0; the failure is reported as status
        // -3 under the order-request event code.
        if (UserManager.getUserId() == 0 && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "加载失败，请检查网络后重试");
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode,
                    "wkr2701016", bookId, query(), System.currentTimeMillis(), buildStatParams("-3", null));
            return;
        }

        showMessage(null);
        // Starts the order request; the result comes back asynchronously as a ChargeRespBean
        // tagged chapter_txt_link_charge and is handled in handleChargeOrder. The promotion's
        // charge_params are sent appended to the app's own scheme URI, or an empty string without
        // adInfo.
        AccountManager.getInstance().chargeShort(payWayCode, amount, true, 0,
                16, adInfo == null ? "" : "wkwfreader://com.zennora.reader.tianman?" + adInfo.getCharge_params(), "",
                "chapter_txt_link_charge", 0, 0, 0, "",9);

    }

    /**
     * Common end point of every successful charge, reached from onChargeChecked and from the
     * discount dialog. It closes the pay-check dialog, shows the reward and dismisses this dialog.
     */
    private void finishCharge(ChargeCheckRespBean response) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Discount orders are not reported here; only non-discount orders produce this success
        // report.
        if (response.getData().isNotDiscountOrder()) {
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(String.valueOf(response.getCode()), response.getMessage()));
        }
        // The reward shown is the sum of the two paid parts; for example pay_balance 30 and
        // pay_coupon 5 show 35.
        showCouponReward(response.getData().getPay_balance() + response.getData().getPay_coupon());
        dismiss();
    }

    /**
     * Returns an empty string when no default pay way is found, which makes startCharge stop
     * before ordering.
     */
    public String getPayWayCode() {
        PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(getActivity(), null);
        return payWaysBean == null ? "" : payWaysBean.getCode();
    }

    /**
     * Creates the PaySuccessDialog once and reuses it; nothing is shown when the activity is
     * missing or finishing.
     */
    public void showCouponReward(int couponPoint) {

        if (getActivity() == null || getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (couponDialog == null && getActivity() != null) {
            couponDialog = new PaySuccessDialog(getActivity());
        }

        if (couponDialog != null) {
            couponDialog.showDialog(couponPoint, getString(R.string.charge_coupon_get), null);
        }
    }


    /**
     * Chooses the action by promotion type. Type 0 with a positive amount starts a charge and
     * keeps the dialog open for the result. Type 0 without an amount opens the deep link, if any,
     * and dismisses. Any other type opens the coupon link, unless there is no coupon or it is
     * exclusive, and dismisses.
     */
    public void onUseNowClicked() {
        if (adInfo == null)
            return;

        if (adInfo.getAc_type() == 0) {
            if (adInfo.getAmount() > 0) {
                startCharge(adInfo.getAmount(), "wkr2501702");
            } else {
                if (!TextUtils.isEmpty(adInfo.getDeep_link())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr2501702");
                    bundle.putInt("wkwfreader.intent.extra.CHARGE_SOURCE", 16);
                    //传递单独source 到下个页面中
                    Uri.Builder builder = Uri.parse(adInfo.getDeep_link()).buildUpon()
                            .appendQueryParameter("source", "wkr2501702")
                            .appendQueryParameter("rule_id", adInfo == null ? "" : adInfo.getAc_id());
                    builder.appendQueryParameter("rule_content_id", adInfo == null ? "" : adInfo.getAc_text_id())
                            .appendQueryParameter("from_book_id", String.valueOf(bookId));
                    String deepLink = builder.build().toString();
                    IntentUtil.openUrl(getActivity(), deepLink, bundle);
                }
                dismiss();
            }
        } else {
            // For non-charge promotions the coupon's link is the destination, and the promotion's
            // deep link only contributes its query parameters.
            if (coupon != null && !isExclusiveCoupon()) {
                String url = coupon.link_url;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        String deepLink = adInfo.getDeep_link();
                        if (!TextUtils.isEmpty(deepLink)) {
                            Uri uri = Uri.parse(deepLink);
                            Set<String> queryParameterNames = uri.getQueryParameterNames();
                            if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                                // Copies every query parameter of the deep link onto the coupon
                                // URL, then adds source, rule ids and book id. For example, a deep
                                // link with b=1 gives the coupon URL b=1 followed by those four
                                // keys. If the deep link has no parameters, the coupon URL is used
                                // unchanged.
                                Uri.Builder builder = Uri.parse(url).buildUpon();
                                for (String key : queryParameterNames) {
                                    String value = uri.getQueryParameter(key);
                                    builder.appendQueryParameter(key, value);
                                }
                                builder.appendQueryParameter("source", "wkr2501702");
                                builder.appendQueryParameter("rule_id", adInfo == null ? "" : adInfo.getAc_id());
                                builder.appendQueryParameter("rule_content_id", adInfo == null ? "" : adInfo.getAc_text_id());

                                builder.appendQueryParameter("from_book_id", String.valueOf(bookId));
                                url = builder.build().toString();
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("wkwfreader.intent.extra.FROM_ITEM_CODE", "wkr2501702");
                    bundle.putInt("wkwfreader.intent.extra.CHARGE_SOURCE", 16);
                    IntentUtil.openUrl(getActivity(), url, bundle);
                }
            }
            dismiss();
        }
    }


    /**
     * Host hooks: hideLoading and showMessage drive the host's progress display, getReferId and
     * query supply values for stat reports, and onDismiss is called from this dialog's onDismiss.
     */
    public interface ChargeDialogCallback {
        void hideLoading();

        void showMessage(String message);

        String getReferId();

        void onDismiss();

        String query();

    };

    /**
     * Result of the Alipay SDK. Success starts order polling, while cancel and failure cancel the
     * order, clear loading, report c_80002 or c_80001 and offer the discount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent) {
        // mStartTimestamp is shared app-wide and holds the order id of the payment last started; a
        // mismatch means another screen's payment.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            //不是当前触发的支付，忽略回调
            return;
        }
        if (PayResultCode.ALI_PAY_SUCCESS == aliPayEvent.getCode()) {
            //支付成功
            showMessage("正在查询支付结果...");
            // The order is still polled with the server after a client success, and the final
            // result arrives in handleChargeCheck.
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr27010111", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("0", aliPayEvent.getStatCode()));
        } else if (PayResultCode.ALI_PAY_CANCEL == aliPayEvent.getCode()) {
            //支付取消
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_80002", aliPayEvent.getStatCode()));
            showDiscountPay();
        } else if (PayResultCode.ALI_PAY_FAILURE == aliPayEvent.getCode()) {
            //支付失败
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_80001", aliPayEvent.getStatCode()));
            showDiscountPay();
        }
    }

    /**
     * Every check response on the bus arrives here, so the tag filter drops checks started by
     * other screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean response) {
        if (!"chapter_txt_link_charge".equals(response.getTag())) {
            //别人的回调
            return;
        }
        // Code 0 goes on to the state check. Other codes show a network toast for -3, no toast for
        // 1 and a generic failure toast otherwise, and then all of them report the failure.
        if (response.getCode() == 0) {
            onChargeChecked(response);
        } else {
            if (response.getCode() == -3) {
                //网络异常
                ToastUtil.show(getActivity(), R.string.network_exception_tips);
            } else if (response.getCode() == 1) {
                //do nothing
            } else {
                ToastUtil.show("充值失败");
            }
            String msg = response.getMessage();
            msg = TextUtils.isEmpty(msg) ? "check charge from server failed" : msg;
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(response)), msg));
        }
    }

    /**
     * Handles the order response for this dialog's tag. On success it records the order and either
     * polls at once for fast pay or hands off to ChargeHelper to launch payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean response) {
        if (!"chapter_txt_link_charge".equals(response.getTag())) {
            //别人的回调
            return;
        }
        if (response.getCode() == 0 && response.hasData()) {
            //充值下单成功
            orderId = response.getData().getOrder_id();
            fastPay = response.getData().fast_pay;
            chargeData = response.getData();

            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701016", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(String.valueOf(response.getCode()), response.getMessage()));

            // For fast pay no SDK screen appears, so the timestamp is set and the order is polled
            // directly.
            if (fastPay == 1) {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                //免密支付，走轮询
                showMessage("正在查询支付结果...");
                AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
                return;
            }

            if (payHelper == null) {
                payHelper = new ChargeHelper();
            }
            // The timestamp is set only when launching succeeds, so SDK events are matched to this
            // order only after a real launch. On failure only a stat report is sent; no toast or
            // discount offer is shown here.
            PayWayUtil.PayResult payResult = payHelper.startPay(getActivity(), response.getData());
            // Loading is cleared as soon as the launch returns, whether or not it succeeded.
            hideLoading();
            if (payResult.isSuccess()) {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                waitingPayResult = payResult.waitingPayResult;
            } else {
                //支付失败，上报支付失败日志
                StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                        query(), System.currentTimeMillis(), buildStatParams(String.valueOf(payResult.code), payResult.message));
            }
        } else {
            // Order request failed. The toast depends on the code: -3 gives a network message,
            // 101023 gives the server message or a prompt to choose another pay way, 1 gives
            // nothing, and anything else gives the server message or a retry prompt.
            String msg = response.getMessage();
            if (response.getCode() == -3) {
                //网络异常
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (response.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);
            } else if (response.getCode() == 1) {
                //do nothing
            } else {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701016", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(response)), response.getMessage()));
        }
    }

    /**
     * WeChat pay result, handled like Alipay, but the status and message reported come from the
     * event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            //不是当前触发的支付，忽略回调
            return;
        }
        if (weiXinPayEvent.getTagResp() == PayResultCode.WX_PAY_SUCCESS) {
            //支付成功
            showMessage("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr27010111", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
        } else if (weiXinPayEvent.getTagResp() == PayResultCode.WX_PAY_CANCEL) {
            //支付取消
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));

            showDiscountPay();
        } else if (weiXinPayEvent.getTagResp() == PayResultCode.WX_PAY_FAILURE) {
            //支付失败
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams(weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
            showDiscountPay();
        }
    }

    /**
     * Wi-Fi pay result. Unlike the other pay channels, cancel and failure here do not offer the
     * discount dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            //不是当前触发的支付，忽略回调
            return;
        }
        if ("wifi_sdk_pay_success".equals(wifiEvent.getTag())) {
            //支付成功
            showMessage("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr27010111", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiEvent.getTag())) {
            //支付取消
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(wifiEvent.getTag())) {
            //支付失败
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_40001", "wifi pay failed"));
        }
    }

    /**
     * Wi-Fi pay SDK result, matched by tag strings; cancel and failure report c_70002 or c_70001
     * and offer the discount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent wifiPaySdkEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            //不是当前触发的支付，忽略回调
            return;
        }
        if ("wifi_sdk_pay_success".equals(wifiPaySdkEvent.getTag())) {
            //支付成功
            showMessage("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr27010111", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiPaySdkEvent.getTag())) {
            //支付取消
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_70002", "wifi sdk pay cancel"));
            showDiscountPay();
        } else if ("wifi_sdk_pay_failure".equals(wifiPaySdkEvent.getTag())) {
            //支付失败
            AccountManager.getInstance().cancelCharge(orderId);
            hideLoading();
            StatReporter.getInstance().reportCustomEvent(getReferId(), getStatModule(), itemCode, "wkr2701017", bookId,
                    query(), System.currentTimeMillis(), buildStatParams("c_70001", "wifi sdk pay failed"));
            showDiscountPay();
        }
    }

    /**
     * The window is adjusted here, after the dialog exists; the transparent background lets the
     * custom layout's shape show, and the layout fills the screen width.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        Window window = dialog.getWindow();
        if (window != null) {
            //去除dialog背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Reads the arguments once; a missing key leaves the field at its default, for example bookId
     * 0 or a null coupon.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("wkwfreader.intent.extra.BOOK_ID")) {
            bookId = arguments.getInt("wkwfreader.intent.extra.BOOK_ID", 0);
        }
        if (arguments != null && arguments.containsKey("wkwfreader.intent.extra.CHAPTER_ID")) {
            // The chapter id is read but its value is not stored.
            arguments.getInt("wkwfreader.intent.extra.CHAPTER_ID", 0);
        }
        if (arguments != null && arguments.containsKey("wkwfreader.intent.extra.AC")) {
            this.adInfo = arguments.getParcelable("wkwfreader.intent.extra.AC");
            if (this.adInfo != null) {
                this.respCode = adInfo.getRespCode();
            }
        }
        if (arguments != null && arguments.containsKey("wkwfreader.intent.extra.VOUCHER")) {
            this.coupon = arguments.getParcelable("wkwfreader.intent.extra.VOUCHER");
        }
    }

    /**
     * Sizes the dialog from the screen width. For a 1080 px wide screen where dp2px(139) is 417,
     * the root is 1080 by 1497 and the light view is 1080 square. With dp2px(108) at 324, the red
     * packet sits 540 - 324 = 216 px from the top.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.dialog_chapter_text_link_ac, container, false);
        int width = DensityUtil.getScreenWidth(getContext());
        int height = width + DensityUtil.dp2px(139.0f);
        rootView.setMinimumWidth(width);
        rootView.setMinimumHeight(height);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        View ivLight = rootView.findViewById(R.id.iv_light);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ivLight.getLayoutParams();
        params.width = width;
        params.height = width;
        ivLight.setLayoutParams(params);
        LinearLayout llRedPacket = rootView.findViewById(R.id.ll_red_packet);
        RelativeLayout.LayoutParams redPacketParams = (RelativeLayout.LayoutParams) llRedPacket.getLayoutParams();
        redPacketParams.topMargin = width / 2 - DensityUtil.dp2px(108.0f);
        llRedPacket.setLayoutParams(redPacketParams);
        // Registered here and unregistered in onDestroyView, so pay and order events are received
        // only while the view exists.
        EventBus.getDefault().register(this);
        privacyCheckBox = rootView.findViewById(R.id.cb_privacy);
        // A tap on the privacy box only reports its new checked state; agreement is saved later by
        // the use-now click.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fromitemcode", "wkr2501702");
                    jsonObject.put("type", 1);
                    jsonObject.put("privacy_check", privacyCheckBox.isChecked()?1:0);
                    StatReporter.getInstance().reportNativeClick(null
                            , "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; events published after this point are no
        // longer delivered to the dialog.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Ends the infinite animation so it does not keep running after the dialog closes.
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.end();
        }
        if (this.callback != null) {
            this.callback.onDismiss();
        }
    }

    /**
     * Runs when the user comes back, for example from a pay app. A pending result triggers one
     * poll and the flag is cleared so it polls only once. Otherwise, a known order with the
     * pay-check dialog still open is polled again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (waitingPayResult) {
            waitingPayResult = false;
            showMessage("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            return;
        } else if (orderId > 0) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                AccountManager.getInstance().pollOrderCheck(getPayWayCode(), orderId, "chapter_txt_link_charge", 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvAcTitle = view.findViewById(R.id.tv_ac_title);
        // Title, content and extra message are made invisible rather than gone when empty, so the
        // layout keeps its spacing.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAc_title())) {
            tvAcTitle.setVisibility(View.INVISIBLE);
        } else {
            tvAcTitle.setText(adInfo.getAc_title());
        }

        TextView tvAcContent = view.findViewById(R.id.tv_ac_content);
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAc_content())) {
            tvAcContent.setVisibility(View.INVISIBLE);
        } else {
            tvAcContent.setText(adInfo.getAc_content());
        }

        TextView tvAcMsg = view.findViewById(R.id.tv_ac_msg);
        if (adInfo == null || TextUtils.isEmpty(adInfo.getAc_other_msg())) {
            tvAcMsg.setVisibility(View.INVISIBLE);
        } else {
            tvAcMsg.setText(adInfo.getAc_other_msg());
        }

        TextView tvUserNow = view.findViewById(R.id.tv_use_now);
        tvUserNow.setText(adInfo == null ? "" : adInfo.getAc_btn_txt());
        tvUserNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored before any report or charge happens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (adInfo != null) {
                        jsonObject.put("rule_id", adInfo.getAc_id());
                        jsonObject.put("rule_content_id", adInfo.getAc_text_id());
                    }

                    if (coupon != null) {
                        jsonObject.put("coupon_original_id", coupon.voucher_id);
                    }
                    if (adInfo != null&&adInfo.getAc_type() == 0) {
                        if (adInfo.getAmount() > 0) {
                            // privacy_check is 0 only when the box is shown and unchecked; it is
                            // added only for paid charge promotions.
                            jsonObject.put("privacy_check", privacyCheckBox.getVisibility()==View.VISIBLE&&!privacyCheckBox.isChecked()?0:1);
                        }
                    }
                    StatReporter.getInstance().reportNativeClick(getReferId(), getStatModule(), getStatPage(),
                            "wkr2506901", bookId,
                            null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // A checked box saves agreement globally before charging, so the box will not be
                // shown again. An unchecked box shows a tip, and onUseNowClicked still runs, but
                // startCharge then returns at its privacy check.
                if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                    if (privacyCheckBox.isChecked()) {
                        ReaderConfig.setPrivacyAgreed(true);
                        AccountManager.getInstance().setPrivacyConf();
                    } else {
                        String tips = getContext().getString(R.string.privacy_toast_tips);
                        ToastUtil.show(tips);
                    }
                }
                ChapterTextLinkDialog.this.onUseNowClicked();
            }
        });


        if (respCode == 0 || respCode == 6000) {
            tvUserNow.setEnabled(true);
        } else {
            tvUserNow.setEnabled(false);
        }
        // The box is shown only for paid charge promotions, while
        // ReaderConfigUtil.isNeverEnabled() holds and privacy is not yet agreed; in every other
        // case it is gone and does not block charging.
        if (ReaderConfigUtil.isNeverEnabled()&&!ReaderConfig.isPrivacyAgreed()
                &&adInfo != null&&adInfo.getAc_type() == 0
                &&adInfo.getAmount()>0){
            privacyCheckBox.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromitemcode", "wkr2501702");
                jsonObject.put("type", 1);
                jsonObject.put("privacy_check", privacyCheckBox.isChecked()?1:0);
                StatReporter.getInstance().reportShow(null
                        , "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, jsonObject);

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }else {
            privacyCheckBox.setVisibility(View.GONE);
        }
        View close = view.findViewById(com.shengpay.aggregate.R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterTextLinkDialog.this.dismiss();
            }
        });
        ImageView ivLight = view.findViewById(R.id.iv_light);
        // The use-now button, not the title, is passed as the view to pulse.
        startLightAnimation(ivLight, tvUserNow);
        try {
            JSONObject jsonObject = new JSONObject();
            if (adInfo != null) {
                jsonObject.put("ac_id", adInfo.getAc_id());
                jsonObject.put("ac_text_id", adInfo.getAc_text_id());
            }
            if (coupon != null) {
                jsonObject.put("coupon_original_id", coupon.voucher_id);
            }
            // Reported each time the view is created.
            StatReporter.getInstance().reportShow(getReferId(), getStatModule(), getStatPage(),
                    "wkr2506901", bookId,
                    null, System.currentTimeMillis(), -1, jsonObject);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Constant module code shared by this dialog's stat reports and the discount dialog's source
     * info.
     */
    private String getStatModule() {
        return "wkr25";
    }

    /**
     * Constant page code used for the show and use-now click reports.
     */
    private String getStatPage() {
        return "wkr25069";
    }
}
