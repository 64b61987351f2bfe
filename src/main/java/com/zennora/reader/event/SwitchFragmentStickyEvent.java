package com.zennora.reader.event;

import android.text.TextUtils;

/**
 * Sticky: asks the tab that the tag names to open the url once it is shown.
 */
public class SwitchFragmentStickyEvent {
    private String tag;
    private String url;

    public SwitchFragmentStickyEvent(String tag, String url) {
        this.tag = tag;
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }
}
