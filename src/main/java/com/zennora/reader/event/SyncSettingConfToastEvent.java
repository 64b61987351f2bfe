package com.zennora.reader.event;

/**
 * Sticky: carries the text to show after reading settings were synced.
 */
public class SyncSettingConfToastEvent {
    private String info;
    private boolean showTips;

    public SyncSettingConfToastEvent(String info, boolean showTips) {
        this.info = info;
        this.showTips = showTips;
    }

    public String getInfo() {
        return info;
    }

    public boolean isShowTips() {
        return showTips;
    }
}
