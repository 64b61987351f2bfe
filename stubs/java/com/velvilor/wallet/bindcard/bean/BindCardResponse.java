/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the answer to a card binding, with the request number for setting the pay password.
 */
package com.velvilor.wallet.bindcard.bean;

public class BindCardResponse {
    private final DoSignResp bindCardDoSignResp;

    public BindCardResponse(String setPayPwdRequestNo) {
        bindCardDoSignResp = new DoSignResp();
        bindCardDoSignResp.resultObject = new DoSignResp.ResultObject();
        bindCardDoSignResp.resultObject.setPayPwdRequestNo = setPayPwdRequestNo;
    }

    public DoSignResp getBindCardDoSignResp() {
        return bindCardDoSignResp;
    }

    public static class DoSignResp {
        public ResultObject resultObject;

        public static class ResultObject {
            public String setPayPwdRequestNo;
        }
    }
}
