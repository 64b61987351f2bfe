package com.zennora.reader.event;

/**
 * Posted when the reader's night mode was switched.
 */
public class ChangeNightModeEvent {
    private boolean nightMode;

    public ChangeNightModeEvent(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
