package com.zennora.reader.event;

/**
 * Carries the code of a WeChat authorization made for a cash-out.
 */
public class WeiXinCashOutEvent {
    private String wxCode;

    public WeiXinCashOutEvent(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getWxCode() {
        return wxCode;
    }
}
