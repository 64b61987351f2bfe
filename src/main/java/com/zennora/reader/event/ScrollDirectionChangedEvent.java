package com.zennora.reader.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posted when the book store list turned its scroll direction.
 */
public class ScrollDirectionChangedEvent {
    private boolean toBottom;

    public ScrollDirectionChangedEvent(boolean toBottom) {
        this.toBottom = toBottom;
    }

    public boolean isToBottom() {
        return toBottom;
    }

    public static void postScroll2Bottom() {
        EventBus.getDefault().post(new ScrollDirectionChangedEvent(true));
    }

    public static void postScroll2Top() {
        EventBus.getDefault().post(new ScrollDirectionChangedEvent(false));
    }
}
