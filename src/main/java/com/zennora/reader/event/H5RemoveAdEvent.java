package com.zennora.reader.event;

/**
 * Posted when a web page removed its ads.
 */
public class H5RemoveAdEvent {
    private String tag;

    public H5RemoveAdEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
