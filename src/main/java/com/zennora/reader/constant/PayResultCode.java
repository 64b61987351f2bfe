package com.zennora.reader.constant;

/**
 * Result codes the pay events carry: Alipay's resultStatus and WeChat's BaseResp.errCode. The
 * pages name the same codes differently.
 */
public class PayResultCode {
    public static final int ALI_PAY_SUCCESS = 9000;
    public static final int ALI_PAY_CANCEL = 6001;
    public static final int ALI_PAY_FAILURE = 4000;
    public static final int ALI_PAY_FAILED = ALI_PAY_FAILURE;
    public static final int ALI_SUCCESS = ALI_PAY_SUCCESS;
    public static final int ALI_CANCEL = ALI_PAY_CANCEL;
    public static final int ALI_FAILURE = ALI_PAY_FAILURE;
    public static final int ALIPAY_SUCCESS = ALI_PAY_SUCCESS;
    public static final int ALIPAY_CANCEL = ALI_PAY_CANCEL;
    public static final int ALIPAY_FAILURE = ALI_PAY_FAILURE;

    public static final int WX_PAY_SUCCESS = 0;
    public static final int WX_PAY_FAILURE = -1;
    public static final int WX_PAY_CANCEL = -2;
    public static final int WX_SUCCESS = WX_PAY_SUCCESS;
    public static final int WX_CANCEL = WX_PAY_CANCEL;
    public static final int WX_FAILURE = WX_PAY_FAILURE;
    public static final int WECHAT_SUCCESS = WX_PAY_SUCCESS;
    public static final int WECHAT_CANCEL = WX_PAY_CANCEL;
    public static final int WECHAT_FAILURE = WX_PAY_FAILURE;
    public static final int WEIXIN_PAY_SUCCESS = WX_PAY_SUCCESS;
    public static final int WEIXIN_PAY_CANCEL = WX_PAY_CANCEL;
    public static final int WEIXIN_PAY_FAILURE = WX_PAY_FAILURE;
    public static final int WEIXIN_PAY_FAILED = WX_PAY_FAILURE;
}
