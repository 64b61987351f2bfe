package com.zennora.reader.event;

import android.view.MotionEvent;

/**
 * Posted when a finger touches the charge history screen.
 */
public class ChargeDetailTouchDownEvent {
    public MotionEvent ev;

    public ChargeDetailTouchDownEvent(MotionEvent ev) {
        this.ev = ev;
    }
}
