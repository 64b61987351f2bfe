/*
 * Runs a single charge order behind a transparent, title-less screen: routed extras are read, an
 * order is requested from AccountManager, its data goes to ChargeHelper to start the payment, and
 * the order state is then checked until it passes or the user stops. Replies come as main-thread
 * EventBus events; order and check replies are matched by this instance's chargeTag, and payment
 * callbacks by comparing the app-wide mStartTimestamp with orderId. Failure and success paths
 * report through PayWayUtil when a requestCode was given, log a stat event and finish, unless a
 * discount offer is shown first.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.VipSuccessDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.BaseEvent;
import com.zennora.reader.event.DeepChargeCancelEvent;
import com.zennora.reader.event.PayDiscountSuccessEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/deepcharge")
public class DeepChargeActivity extends BaseActivity {

    @Autowired(name = "amount")
    public double amount;

    @Autowired(name = "action_type")
    public int actionType;

    @Autowired(name = "buy_vip")
    public int buyVip;

    @Autowired(name = "charge_item_id")
    public int chargeItemId;

    @Autowired(name = "pay_way")
    public String payWay;

    @Autowired(name = "request_code")
    public String requestCode;

    @Autowired(name = "sourceid")
    public int sourceId;

    @Autowired(name = "charge_source_id")
    public int chargeSourceId;

    @Autowired(name = "charge_success_tag")
    public String chargeSuccessTag;

    @Autowired(name = "option_type")
    public int optionType;

    @Autowired(name = "last_order_id")
    public long lastOrderId;

    @Autowired(name = "rate_amount")
    public double rateAmount;

    /**
     * Holds the creation time, so each instance gets its own tag and ignores order and check
     * replies meant for other screens.
     */
    public String chargeTag = "deep_charge" + System.currentTimeMillis();

    /**
     * Created on the first order that is not a quick pay, then reused.
     */
    private ChargeHelper payProcessor;
    /**
     * Zero until an order reply arrives; it is also the message passed by reportChargeResult and
     * the id checked against mStartTimestamp.
     */
    private long orderId;
    /**
     * The order's fast_pay value; 1 means the order is checked directly with no payment step. It
     * is logged as is_quickpay.
     */
    private int quickPay;
    private LoadingDialog loadingDialog;
    /**
     * Set only from the intent extra in parseIntent; its query parameters are merged into every
     * stat object and it is the default external parameter for the order request.
     */
    private String referUrl;
    /**
     * Read once in parseIntent; it picks vipbuytype 0 or 1 in stats and is passed to the VIP
     * success dialog.
     */
    private boolean vipUser;
    private PaySuccessDialog chargeResultDialog;
    /**
     * Result of ChargeHelper.startPay; needQuery makes onResume start a check, and payMode 1
     * selects auto-hide in the VIP dialog and result type 2 in the check dialog.
     */
    private PayWayUtil.PayResult payResult = null;
    private PayCheckDialog waitingDialog = null;
    private ActivityLifecycleManager.ActivityLifecycleCallback lifecycleCallback = null;

    /**
     * 1 shows a balance or VIP dialog after success, and closing that dialog finishes the screen;
     * any other value finishes straight away.
     */
    @Autowired(name = "show_charge_result")
    public int showChargeResult = 1;

    @Autowired(name = "from_book_id")
    public int fromBookId = -1;

    @Autowired(name = "fromitemcode")
    public String fromItemCode;

    @Autowired(name = "deep_charge_params")
    public String deepChargeParams;
    
    @Autowired(name = "use_params")
    public int useParams;

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected boolean shouldShowStatusBar() {
        return false;
    }

    @Override
    protected boolean isTransparentStatus() {
        return true;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected int getFromBookId() {
        return fromBookId;
    }

    /**
     * True from requestOrder until an outcome is reached; while true, a touch with no dialog
     * showing abandons the charge.
     */
    private boolean isCharging2 = false;

    /**
     * Clears the previous order's id, quick-pay flag and data first, so a retry cannot log stale
     * values or offer a stale discount.
     */
    public void requestOrder() {
        orderId = 0L;
        quickPay = 0;
        chargeData = null;
        // Offline with network mode 0 stops before any request: the stat records orderid -1 and
        // status "-3", and a failure is reported.
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext, "加载失败，请检查网络后重试");
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701016", getFromBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(-1L, "-3"));
            this.finish();
            reportChargeResult(-1);
            return;
        }
        showLoading(null);
        isCharging2 = true;
        // The routed deep_charge_params replace referUrl only when non-empty and use_params is 1;
        // for example use_params 0 still sends referUrl.
        String extParam = referUrl;
        if (!TextUtils.isEmpty(deepChargeParams) && useParams == 1){
            extParam = deepChargeParams;
        }
        // The reply comes back as a ChargeRespBean tagged with chargeTag and is handled in
        // handleChargeOrder.
        AccountManager.getInstance().charge(payWay, amount, true, chargeItemId, sourceId, extParam, "", chargeTag, optionType, buyVip, 0, actionType, "", chargeSourceId, 0, 0, lastOrderId);
    }

    /**
     * Kept from the last successful order reply so tryDiscountPay can read its discount offer.
     */
    private ChargeRespBean.DataBean chargeData;
    /**
     * True only when the caller supplied pay_way; then a successful non-discount charge may save
     * that way as the default.
     */
    private boolean hasPayWay = false;

    @Override
    protected void initContent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Must run before the amount check, because amount is filled by the injection inside
        // parseIntent.
        parseIntent();
        // A zero or negative amount, including a missing extra, closes the screen without
        // reporting any result.
        if (amount <= 0) {
            this.finish();
            return;
        }
        // checkPayWay has already finished the activity when it returns false.
        if (!checkPayWay()) {
            return;
        }
        setContentView(R.layout.activity_deep_charge);
        // Colour 0 is fully transparent, so the debug view adds nothing visible.
        findViewById(R.id.v_debug).setBackgroundColor(0);
        requestOrder();

        // While this screen is alive, sending the app to the background shows a toast built from
        // the back_home_care_tips format and the app name.
        if (lifecycleCallback == null) {
            lifecycleCallback = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(
                            getString(R.string.back_home_care_tips),
                            getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityLifecycleManager.getInstance(getApplication())
                        .register(lifecycleCallback);
    }

    /**
     * Returns false, after calling finish, when no pay way was given and no default with a code
     * exists; otherwise payWay is set for the rest of the flow.
     */
    private boolean checkPayWay() {
        if (TextUtils.isEmpty(payWay)) {
            hasPayWay = false;
            PayWaysBean waysBean = PayWayUtil.getDefaultPayWay(this, null);
            if (waysBean == null || TextUtils.isEmpty(waysBean.getCode())) {
                finish();
                return false;
            }
            payWay = waysBean.getCode();
        } else {
            hasPayWay = true;
        }
        return true;
    }

    /**
     * The balance passed in is shown as points; dismissing the dialog closes the screen.
     */
    public void showBalanceDialog(int balance) {
        if (isFinishing()) {
            return;
        }
        chargeResultDialog = new PaySuccessDialog(this);
        chargeResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        chargeResultDialog.showPoints(balance);
    }

    private void showVipDialog(@NonNull VipInfoBean vipInfo, int signCount, int couponCount) {
        if (isFinishing()) {
            return;
        }
        // Auto-hide is chosen only when the payment result used pay mode 1.
        boolean needAutoHide = payResult != null && payResult.payMode == 1;
        VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(this, vipInfo, signCount, couponCount, vipUser, needAutoHide);
        vipSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        vipSuccessDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each dialog must be absent or hidden; if, say, the check dialog is showing, the touch is
        // passed on without ending the charge.
        if (isCharging2 && (loadingDialog == null || !loadingDialog.isShowing()) && (chargeResultDialog == null || !chargeResultDialog.isShowing()) && (waitingDialog == null || !waitingDialog.isShowing())) {
            reportChargeResult(-1);
            this.finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Acts only when mStartTimestamp equals orderId, which is set once the payment for this order
     * starts or a quick pay begins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        int resultTag = event.getTagResp();
        // A reported success is not trusted alone; the order is polled and the outcome comes back
        // through handleChargeCheck.
        if (resultTag == PayResultCode.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, chargeTag, buyVip);
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr27010111", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
        } else if (resultTag == PayResultCode.WX_PAY_CANCEL) {
            ToastUtil.show(mContext, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
            // When the order carries a discount offer, the dialog is shown and the screen stays
            // open; otherwise failure is reported and it closes.
            if (!tryDiscountPay()){
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
            // Posted even when a discount offer was opened.
            notifyChargeCancel();
        } else if (resultTag == PayResultCode.WX_PAY_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, event.getStatCode(), event.getStatMsg()));
            if (!tryDiscountPay()) {
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean event) {
        // Replies for other screens carry other tags and are ignored.
        if (!chargeTag.equals(event.getTag())) {
            return;
        }
        if (event.getCode() != 0) {
            String retMsg = event.getMessage();
            // -3 gets the network toast, 101023 gets the server message or a default, 1 gets no
            // toast, and any other non-zero code gets the message or a generic default; every case
            // then logs, reports failure and closes.
            if (event.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (event.getCode() == 101023) {
                if (TextUtils.isEmpty(retMsg)) {
                    retMsg = "请求支付异常，请选择其他支付方式";
                }
                ToastUtil.show(WKRApplication.getInstance(), retMsg);
            } else if (event.getCode() != 1) {
                if (TextUtils.isEmpty(retMsg)) {
                    retMsg = "加载失败，请重试";
                }
                ToastUtil.show(WKRApplication.getInstance(), retMsg);
            }
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701016", getFromBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(0, "" + ErrorCodeUtil.getErrorCode(event)));
            isCharging2 = false;
            reportChargeResult(-1);
            finish();
        } else {
            // Success: the order id, quick-pay flag and data are kept for later checks, stats and
            // a possible discount offer.
            orderId = event.getData().getOrder_id();
            quickPay = event.getData().fast_pay;
            chargeData = event.getData();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701016", getFromBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(orderId, "" + event.getCode()));
            // Quick pay needs no payment step, so the order is marked active and polled at once.
            if (quickPay == 1) {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                showLoading("正在查询支付结果...");
                AccountManager.getInstance().pollOrderCheck(payWay, orderId, chargeTag, buyVip);
                return;
            }
            if (payProcessor == null) {
                payProcessor = new ChargeHelper();
            }
            // Starts the payment with the order data; the SDK answers later through one of the
            // payment event handlers.
            payResult = payProcessor.startPay(this, event.getData());
            dismissLoading();
            if (payResult.isSuccess()) {
                // Setting mStartTimestamp here is what lets the payment event handlers accept
                // callbacks for this order.
                WKRApplication.getInstance().mStartTimestamp = orderId;
            } else {
                StatReporter.getInstance().reportCustomEvent(
                        getExtSourceId(),
                        "wkr27",
                        null,
                        "wkr2701017",
                        getFromBookId(),
                        query(),
                        System.currentTimeMillis(),
                        buildStatJsonWithMessage(orderId, payResult.statusCode, payResult.statusMessage));
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        if (!chargeTag.equals(event.getTag())) {
            return;
        }
        // -3 shows the network toast, 1 shows nothing, any other non-zero code shows a failure
        // toast; all of them end the charge.
        if (event.getCode() != 0) {
            if (event.getCode() == -3) {
                ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
            } else if (event.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(orderId, "" + ErrorCodeUtil.getErrorCode(event)));
            isCharging2 = false;
            reportChargeResult(-1);
            finish();
        } else {
            handleChargeState(event);
        }
    }

    private void handleChargeState(ChargeCheckRespBean event) {
        dismissLoading();
        // State 2 is the only state treated as paid; any other state opens the check dialog so the
        // user can ask again or give up.
        if (event != null && event.getData() != null && event.getData().getState() == 2) {
            onChargeCheckPassed(event);
        } else {
            showPayDialog();
            StatReporter.getInstance()
                    .reportCustomEvent(
                            getExtSourceId(),
                            "wkr27",
                            null,
                            "wkr2701017",
                            getFromBookId(),
                            query(),
                            System.currentTimeMillis(),
                            buildStatJsonWithMessage(
                                    orderId,
                                    "c_10001",
                                    "state_"
                                            + (event.getData() == null ? "" : event.getData().getState())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the background-toast callback registered in initContent.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(lifecycleCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needQuery is cleared first, so returning from the payment app starts one check; later
        // resumes only re-poll while the check dialog is showing.
        if (isPayResultPending()) {
            payResult.needQuery = false;
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, chargeTag, buyVip);
        } else if (orderId != 0 && waitingDialog != null && waitingDialog.isShowing()) {
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, chargeTag, buyVip);
        }
    }

    private void parseIntent() {
        vipUser = DeviceUtils.isVipUser();
        Intent intent = getIntent();
        // The routed fields are injected only inside this branch; without this extra they keep
        // their declared values.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            referUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        }
        // A missing or non-positive source id is replaced: 11 for a VIP purchase (buyVip 1), 6 for
        // any other charge.
        if (sourceId <= 0) {
            if (buyVip == 1) {
                sourceId = 11;
            } else {
                sourceId = 6;
            }
        }
    }

    /**
     * Same as buildStatJsonWithMessage with no message key.
     */
    private JSONObject buildStatJson(long orderId, String status) {
        return buildStatJsonWithMessage(orderId, status, null);
    }

    private JSONObject buildStatJsonWithMessage(long orderId, String status, String statMessage) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("orderid", orderId);
            // The discounted price wins when positive: amount 30 with rateAmount 24.5 logs amount
            // 24.5 and origin_price 30; with rateAmount 0 both are 30.
            if(rateAmount > 0) jsonObject.put("amount", rateAmount);
            else jsonObject.put("amount", amount);
            jsonObject.put("origin_price", amount);
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(statMessage)) {
                jsonObject.put("message", statMessage);
            }
            jsonObject.put("payway", payWay);
            jsonObject.put("sourceid", sourceId);
            jsonObject.put("charge_source_id", chargeSourceId);

            if (buyVip == 1) {
                if (!vipUser) {
                    jsonObject.put("vipbuytype", 0);
                } else {
                    jsonObject.put("vipbuytype", 1);
                }
                jsonObject.put("vipsourceid", 0);
                jsonObject.put("vippriceid", chargeItemId);
            }

            jsonObject.put("is_quickpay", quickPay);
            // Each non-empty query value of referUrl is added last, so it overwrites a same-named
            // key set above; "?sourceid=9" replaces the numeric sourceid with the string "9".
            if (!TextUtils.isEmpty(referUrl)) {
                Uri uri = Uri.parse(referUrl);
                Set<String> parames = uri.getQueryParameterNames();
                if (parames != null && parames.size() > 0) {
                    for (String key : parames) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jsonObject.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Like buildStatJsonWithMessage but without message, payway or is_quickpay; used only for the
     * VIP purchase event.
     */
    private JSONObject buildVipStatJson(long orderId, String status) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("orderid", orderId);
            if(rateAmount > 0) jsonObject.put("amount", rateAmount);
            else jsonObject.put("amount", amount);
            jsonObject.put("origin_price", amount);
            jsonObject.put("status", status);
            jsonObject.put("sourceid", sourceId);
            jsonObject.put("charge_source_id", chargeSourceId);

            if (buyVip == 1) {
                if (!vipUser) {
                    jsonObject.put("vipbuytype", 0);
                } else {
                    jsonObject.put("vipbuytype", 1);
                }

                jsonObject.put("vippriceid", chargeItemId);
                jsonObject.put("vipsourceid", 0);
            }
            if (!TextUtils.isEmpty(referUrl)) {
                Uri uri = Uri.parse(referUrl);
                Set<String> parames = uri.getQueryParameterNames();
                if (parames != null && parames.size() > 0) {
                    for (String key : parames) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jsonObject.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 1 means paid and -1 failed or abandoned; the order id goes along as the message.
     */
    private void reportChargeResult(int result) {
        callbackResult(result, String.valueOf(orderId));
    }

    /**
     * Tagged with chargeSuccessTag so only the listener that asked for this charge reacts.
     */
    private void notifyChargeCancel() {
        BaseEvent event = new DeepChargeCancelEvent(orderId);
        event.setTag(chargeSuccessTag);
        EventBus.getDefault().post(event);
    }

    /**
     * Without a request code there is no one to notify, so nothing is sent.
     */
    private void callbackResult(int result, String msg) {
        if (TextUtils.isEmpty(requestCode)) {
            return;
        }
        PayWayUtil.notifyPayResult(requestCode, msg, result);
    }


    /**
     * Reached from handleChargeState once the order state is 2, and from the discount dialog after
     * its own order passes.
     */
    private void onChargeCheckPassed(ChargeCheckRespBean checkRespBean) {
        //关闭支付结果查询弹窗
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        //非打折充值的情况
        if (checkRespBean.getData().isNotDiscountOrder()) {
            //充值成功埋点
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJson(orderId,
                            checkRespBean.getCode() + ""));
            //保存支付方式
            if (hasPayWay && ReaderConfigUtil.isSavePayWayEnabled()) {
                // The pay way is saved only when the caller chose it, not when it came from the
                // default lookup.
                ReaderConfig2.getInstance().setPayWay(payWay);
            }
            //如果购买了vip
            if (buyVip == 1) {
                StatReporter.getInstance().reportCustomEvent(
                        getExtSourceId(), "wkr27", null,
                        "wkr27010253", getFromBookId(),
                        query(), System.currentTimeMillis(),
                        buildStatJson(orderId, "" + checkRespBean.getCode()));
                // The VIP purchase event always logs status "0".
                int resultCode = 0;
                StatReporter.getInstance().reportCustomEvent(
                        getExtSourceId(), "wkr27", null,
                        "wkr2701059", getFromBookId(), null,
                        System.currentTimeMillis(),
                        buildVipStatJson(orderId, String.valueOf(resultCode)));
            }
        }
        //向外抛出支付成功的回调
        reportChargeResult(1);
        isCharging2 = false;
        // The routed show_charge_result decides whether a result dialog is shown; the dialog's
        // dismissal finishes the screen.
        if (showChargeResult == 1) {
            //是否需要显示充值成功弹窗
            if (buyVip == 1 && checkRespBean.getData().getVip_info() != null) {
                //如果是vip
                int new_supplement_sign_count = checkRespBean.getData().getNew_supplement_sign_count();
                // A VIP purchase with vip_info shows the VIP dialog; otherwise balance plus coupon
                // is shown, for example 500 and 100 as 600.
                int pay_coupon = checkRespBean.getData().getPay_coupon();
                showVipDialog(checkRespBean.getData().getVip_info(), new_supplement_sign_count, pay_coupon);
            } else {
                //显示充值后的余额
                showBalanceDialog(checkRespBean.getData().getBalance() + checkRespBean.getData().getCoupon());
            }
        } else {
            finish();
        }
        // The same check reply is re-tagged and posted so the screen that started this charge gets
        // the full result.
        if (!TextUtils.isEmpty(chargeSuccessTag)) {
            checkRespBean.setTag(chargeSuccessTag);
            EventBus.getDefault().post(checkRespBean);
        }
        if (optionType == 6) {
            // A discounted order (option type 6) was paid: any discount offer still open
            // closes, after the tagged answer above has reached the offer that asked.
            EventBus.getDefault().post(new PayDiscountSuccessEvent());
        }
    }

    /**
     * Does nothing once finishing; the dialog is created on first use and reused, with a default
     * text when message is empty.
     */
    private void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(DeepChargeActivity.this);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(message);
        }
    }

    /**
     * Skipped while finishing, so no dialog is touched during teardown.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * True only after startPay returned a result that still asks for a query.
     */
    private boolean isPayResultPending() {
        return payResult != null && payResult.needQuery;
    }

    private void showPayDialog() {
        if (isFinishing()) {
            return;
        }
        // The check dialog and its listener are built once; later calls only update the result
        // type and show it again.
        if (waitingDialog == null) {
            waitingDialog = new PayCheckDialog(DeepChargeActivity.this);
            waitingDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    // Confirm runs a single check, unlike the polling started elsewhere; its reply
                    // still arrives through handleChargeCheck.
                    AccountManager.getInstance().checkOrderOnce(payWay, orderId, buyVip, chargeTag);
                }

                @Override
                public void onCancel() {
                    if (!tryDiscountPay()) {
                        isCharging2 = false;
                        reportChargeResult(-1);
                        DeepChargeActivity.this.finish();
                    }
                    notifyChargeCancel();
                }
            });
        }
        // Pay mode 1 selects result type 2; any other mode, or no result, selects type 1.
        waitingDialog.setResultType(payResult != null && payResult.payMode == 1 ? 2 : 1);
        waitingDialog.show();
    }

    /**
     * Returns true only when the current order carries a discount offer; the caller then leaves
     * the screen open and the dialog owns the outcome.
     */
    private boolean tryDiscountPay() {
        if (chargeData != null && chargeData.discount_pay != null) {
            // Links the discounted order to the one just abandoned.
            chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
            PayDiscountDialog dialog = new PayDiscountDialog(this);
            dialog.setDiscountData(chargeData.discount_pay);
            dialog.setSourceInfo(getPageTitle(), fromItemCode, getExtSourceId());

            dialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean chargeCheckRespBean) {
                    onChargeCheckPassed(chargeCheckRespBean);
                }
            });
            // Dismissing the offer ends the charge as a failure.
            dialog.setDismissCallback(new PayDiscountDialog.DismissCallback() {
                @Override
                public void onDismissed() {
                    isCharging2 = false;
                    reportChargeResult(-1);
                    finish();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Same success, cancel and failure handling as the other payment handlers, matched by event
     * tag and logged with codes c_70002 and c_70001.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay,
                    orderId, chargeTag, buyVip);
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr27010111", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(mContext, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "c_70002", "wifi sdk pay cancel"));
            if (!tryDiscountPay()) {
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
            notifyChargeCancel();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "c_70001", "wifi sdk pay failed"));
            if (!tryDiscountPay()) {
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        // Unlike the other payment handlers, cancel and failure here never offer a discount: both
        // end the charge at once, with codes c_40002 and c_40001.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay,
                    orderId, chargeTag, buyVip);
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr27010111", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(mContext, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "c_40002", "wifi pay cancel"));
            isCharging2 = false;
            reportChargeResult(-1);
            finish();
            // Posted after finish so the listener still learns of the cancel.
            notifyChargeCancel();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr2701017", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "c_40001", "wifi pay failed"));
            isCharging2 = false;
            reportChargeResult(-1);
            finish();
        }
    }

    /**
     * Matched by result code; cancel logs c_80002 and failure c_80001, with the SDK's stat code as
     * the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }
        if (PayResultCode.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay, orderId, chargeTag, buyVip);
            StatReporter.getInstance().reportCustomEvent(
                    getExtSourceId(), "wkr27", null,
                    "wkr27010111", getFromBookId(), query(),
                    System.currentTimeMillis(),
                    buildStatJsonWithMessage(orderId, "0", event.getStatCode()));
        } else if (PayResultCode.ALI_PAY_CANCEL ==
                event.getCode()) {
            ToastUtil.show(mContext, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), "wkr27", null, "wkr2701017",
                            getFromBookId(), query(), System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_80002", event.getStatCode()));
            if (!tryDiscountPay()) {
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
            notifyChargeCancel();
        } else if (PayResultCode.ALI_PAY_FAILURE ==
                event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance()
                    .reportCustomEvent(getExtSourceId(), "wkr27", null, "wkr2701017",
                            getFromBookId(), query(), System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_80001", event.getStatCode()));
            if (!tryDiscountPay()) {
                isCharging2 = false;
                reportChargeResult(-1);
                finish();
            }
        }
    }
}
