package com.zennora.reader.event;

/**
 * Carries a result of the Wi-Fi SDK: the tag names it, the data is its payload.
 */
public class WifiEvent {
    private String tag;
    private String data;

    public WifiEvent(String tag, String data) {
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
