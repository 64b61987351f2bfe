package com.zennora.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;

/**
 * Starts the payment of a charge order as the charge handlers do: an H5 order first (its http page
 * opens in WifiH5PayActivity, any other address goes to WeChat), then the pay way the order names.
 * A payment that can't start is told in a toast.
 */
public class ChargeHelper {

    public PayWayUtil.PayResult startPay(Activity activity, ChargeRespBean.DataBean order) {
        PayWayUtil.PayResult result = start(activity, order);
        if (!result.isSuccess()) {
            ToastUtil.show(WKRApplication.getInstance(), result.message);
        }
        return result;
    }

    private PayWayUtil.PayResult start(Activity activity, ChargeRespBean.DataBean order) {
        String code = order == null ? null : order.getCode();
        if (order != null && order.is_h5()) {
            String url = order.getH5_url();
            PayWayUtil.PayResult result = new PayWayUtil.PayResult();
            if (TextUtils.isEmpty(url)) {
                result.code = -1;
                result.message = "请求支付异常，请重试";
            } else if (url.startsWith("http")) {
                activity.startActivity(new Intent(activity, WifiH5PayActivity.class).putExtra("wkwfreader.intent.extra.WEBVIEW_URL", url));
            } else if (ClickUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                IntentUtil.openWechatPay(activity, url);
            } else {
                result.code = -1;
                result.message = "微信未安装";
            }
            // The web page gives no result event: the order is checked on return.
            result.checkOnResume = result.needQuery = result.needCheck = result.waitingPayResult = result.isSuccess();
            return result;
        } else if ("wechatgirl".equals(code)) {
            return PayWayUtil.startWechatPay(null, order, activity);
        } else if ("alisdkgirlnew".equals(code)) {
            return PayWayUtil.startAliPay(activity, order);
        } else if (code != null && code.startsWith("wifigirlsdk")) {
            return PayWayUtil.startWifiSdkPay(activity, order);
        }
        PayWayUtil.PayResult result = new PayWayUtil.PayResult();
        result.code = -1;
        result.message = "请求支付异常，请选择其他支付方式";
        return result;
    }
}
