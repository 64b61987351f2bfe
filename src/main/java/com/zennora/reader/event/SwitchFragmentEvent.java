package com.zennora.reader.event;

import android.text.TextUtils;

/**
 * Asks the main screen to switch to the tab that the tag names, and to open the url there.
 */
public class SwitchFragmentEvent {
    private String tag;
    private String url;

    public SwitchFragmentEvent(String tag) {
        this.tag = tag;
    }

    public SwitchFragmentEvent(String tag, String url) {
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
