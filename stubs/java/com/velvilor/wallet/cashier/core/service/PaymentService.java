/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a cashier payment, of a pre-order or of an order string.
 */
package com.velvilor.wallet.cashier.core.service;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.service.BaseService;

public class PaymentService extends BaseService {
    private final String orderNo;

    public PaymentService(PreOrderRespone orderInfo, PayCallback callback) {
        super(callback);
        orderNo = orderInfo.getMerchantOrderNo();
    }

    public PaymentService(String orderInfo, PayCallback callback, boolean isForResult) {
        super(callback);
        orderNo = orderInfo;
    }

    /** The order this payment pays. */
    public String getOrderNo() {
        return orderNo;
    }
}
