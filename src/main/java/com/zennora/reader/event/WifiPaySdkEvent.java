package com.zennora.reader.event;

/**
 * Carries the result of a Wi-Fi pay SDK payment: the tag names it, the data is its payload.
 */
public class WifiPaySdkEvent {
    private String tag;
    private String data;

    public WifiPaySdkEvent(String tag, String data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public String getData() {
        return data;
    }
}
