package com.zennora.reader.event;

/**
 * Carries the result of an Alipay payment: a PayResultCode and the SDK's status text.
 */
public class AliPayEvent {
    private int code;
    private String statCode;

    public AliPayEvent(int code, String statCode) {
        this.code = code;
        this.statCode = statCode;
    }

    public int getCode() {
        return code;
    }

    public String getStatCode() {
        return statCode;
    }
}
