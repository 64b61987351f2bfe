package com.zennora.reader.util;

import android.app.Activity;

import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;

/**
 * Starts the payment of a charge order with the pay way the order names.
 */
public class ChargeHelper {

    public PayWayUtil.PayResult startPay(Activity activity, ChargeRespBean.DataBean order) {
        if (order == null) {
            PayWayUtil.PayResult result = new PayWayUtil.PayResult();
            result.code = -1;
            result.message = "订单无效";
            return result;
        }
        String code = order.getCode();
        if ("wechat".equals(code) || "weixin".equals(code)) {
            return PayWayUtil.startWechatPay(null, order, activity);
        } else if ("alipay".equals(code)) {
            return PayWayUtil.startAliPay(activity, order);
        } else if (code != null && code.startsWith("wifigirlsdk_")) {
            return PayWayUtil.startWifiSdkPay(activity, order);
        }
        return PayWayUtil.startWifiSdkPay(activity, order);
    }
}
