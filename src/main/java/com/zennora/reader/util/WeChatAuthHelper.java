package com.zennora.reader.util;

import com.zennora.reader.application.WKRApplication;

/**
 * WeChat's sign-in, sharing and customer service. The WeChat SDK is not part of this build: the
 * customer service opens its web page, and sign-in and sharing tell the user they are not
 * available.
 */
public class WeChatAuthHelper {
    private static final WeChatAuthHelper INSTANCE = new WeChatAuthHelper();

    public static WeChatAuthHelper getInstance() {
        return INSTANCE;
    }

    public void openCustomerService(String businessId, String serviceUrl) {
        IntentUtil.openUrl(WKRApplication.getInstance(), serviceUrl);
    }

    public void requestAuth() {
        ToastUtil.show("微信授权不可用");
    }

    public void shareImage(String base64Image) {
        ToastUtil.show("微信分享不可用");
    }
}
