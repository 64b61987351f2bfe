package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvilor.wallet.api.f_2;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.zennora.reader.activity.PayResultActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay ways a charge can use and the start of a payment. The wallet's pay ways go to the wallet
 * SDK's cashier (WalletManager). WeChat and Alipay payments need their apps' SDKs, which are not
 * part of this build: starting one reports that the payment could not be started (WeChat's app
 * missing, or another pay way asked for), and the charge stays unpaid.
 */
public class PayWayUtil {

    /**
     * The order waiting for a sign-up result of a quick-pay contract.
     */
    public static String pendingOrderId;

    private static final Map<String, String> CHARGE_RESULTS = new HashMap<>();

    /**
     * What starting a payment gave: started, or the code and message of the failure.
     */
    public static class PayResult {
        public int code;
        public String message;
        public String statusCode;
        public String statusMessage;
        public int payMode;
        public boolean needQuery;
        public boolean needCheck;
        public boolean waitingPayResult;
        public boolean checkOnResume;

        public boolean isSuccess() {
            return code == 0;
        }

        public boolean isStarted() {
            return isSuccess();
        }
    }

    private static PayResult notStarted(String payMode) {
        PayResult result = new PayResult();
        result.code = -1;
        // The app's own words: WeChat's app is missing; any other pay way asks for another.
        result.message = payMode.startsWith("wechat") ? "微信未安装" : "请求支付异常，请选择其他支付方式";
        result.statusCode = payMode + "_not_started";
        result.statusMessage = result.message;
        return result;
    }

    /**
     * The pay way last used when the list offers it, else the list's first; with no list, the
     * pay ways of the kept charge options.
     */
    public static PayWaysBean getDefaultPayWay(Context context, List<PayWaysBean> payWays) {
        List<PayWaysBean> ways = payWays;
        if (ways == null && ReaderConfig2.getInstance().getChargeValueType() != null) {
            ways = ReaderConfig2.getInstance().getChargeValueType().getPayWays();
        }
        if (ways == null || ways.isEmpty()) {
            return null;
        }
        String last = ReaderConfig2.getInstance().getPayWay();
        if (!TextUtils.isEmpty(last)) {
            for (PayWaysBean way : ways) {
                if (way != null && last.equals(way.getCode())) {
                    return way;
                }
            }
        }
        return ways.get(0);
    }

    // Starting a payment

    public static PayResult startWechatPay(Object api, Object order, Activity activity) {
        return notStarted("wechat");
    }

    public static PayResult startWechatSign(Object api, Object contract, Activity activity) {
        return notStarted("wechat_sign");
    }

    public static PayResult startAliPay(Activity activity, Object order) {
        return notStarted("alipay");
    }

    public static PayResult startAlipaySign(Activity activity, Object contract) {
        return notStarted("alipay_sign");
    }

    /**
     * Pays the order in the wallet SDK's cashier; its result goes to PayResultActivity, which
     * posts it as WifiPaySdkEvent (wifi_sdk_pay_success, wifi_sdk_pay_cancel or
     * wifi_sdk_pay_failure).
     */
    public static PayResult startWifiSdkPay(final Activity activity, ChargeRespBean.DataBean order) {
        if (activity == null || activity.isFinishing() || order == null) {
            return notStarted("wifigirlsdk");
        }
        PreOrderRespone preOrder = new PreOrderRespone();
        preOrder.setMerchantOrderNo(String.valueOf(order.getOrder_id()));
        WalletManager.getInstance().pay(activity, preOrder, new f_2() {
            @Override
            public void onResult(int resultCode, String reqMap, Map<String, Object> resMap) {
                activity.startActivity(new Intent(activity, PayResultActivity.class)
                        .putExtra("retcode", resultCode).putExtra("retmsg", reqMap));
            }
        });
        PayResult result = new PayResult();
        result.code = 0;
        result.waitingPayResult = true;
        return result;
    }

    // Results handed to the page that asked for a charge

    /**
     * Keeps the result of the charge asked for under requestCode, for the web page to fetch.
     */
    public static synchronized void notifyPayResult(String requestCode, String message, int result) {
        JSONObject json = new JSONObject();
        try {
            json.put("request_code", requestCode);
            json.put("message", message);
            json.put("result", result);
        } catch (JSONException e) {
            return;
        }
        CHARGE_RESULTS.put(requestCode, json.toString());
    }

    /**
     * The result kept for requestCode, once; "" when there is none.
     */
    public static synchronized String getChargeResult(String requestCode) {
        String result = CHARGE_RESULTS.remove(requestCode);
        return result == null ? "" : result;
    }
}
