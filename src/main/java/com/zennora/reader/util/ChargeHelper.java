package com.zennora.reader.util;

import android.app.Activity;

import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;

/**
 * Starts the payment of a charge order with the pay way the order names.
 */
public class ChargeHelper {

    public PayWayUtil.PayResult startPay(Activity activity, ChargeRespBean.DataBean order) {
        String code = order == null ? null : order.getCode();
        if ("wechath5lv".equals(code) || "wechatgirl".equals(code)) {
            return PayWayUtil.startWechatPay(null, order, activity);
        } else if ("alipayh5lv".equals(code) || "alisdkgirlnew".equals(code)) {
            return PayWayUtil.startAliPay(activity, order);
        } else if (code != null && code.startsWith("wifigirlsdk")) {
            return PayWayUtil.startWifiSdkPay(activity, order);
        }
        PayWayUtil.PayResult result = new PayWayUtil.PayResult();
        result.code = -1;
        result.message = "订单无效";
        return result;
    }
}
