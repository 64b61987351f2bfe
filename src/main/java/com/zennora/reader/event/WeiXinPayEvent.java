package com.zennora.reader.event;

/**
 * Carries the result of a WeChat payment: a PayResultCode and the status code and text.
 */
public class WeiXinPayEvent {
    private int tagResp;
    private String statCode;
    private String statMsg;

    public WeiXinPayEvent(int tagResp, String statCode, String statMsg) {
        this.tagResp = tagResp;
        this.statCode = statCode;
        this.statMsg = statMsg;
    }

    public int getTagResp() {
        return tagResp;
    }

    public String getStatCode() {
        return statCode;
    }

    public String getStatMsg() {
        return statMsg;
    }
}
