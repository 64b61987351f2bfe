package com.zennora.reader.event;

/**
 * Posted when the user switched personalised ads on or off.
 */
public class AdPersonalSettingOperationEvent {
    private boolean openPersonalAd;

    public AdPersonalSettingOperationEvent(boolean openPersonalAd) {
        this.openPersonalAd = openPersonalAd;
    }

    public boolean isOpenPersonalAd() {
        return openPersonalAd;
    }
}
