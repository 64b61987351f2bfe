package com.zennora.reader.event;

/**
 * Tells whether the user has unread messages.
 */
public class UserMessageEvent {
    private boolean hasMessage;

    public UserMessageEvent(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }
}
