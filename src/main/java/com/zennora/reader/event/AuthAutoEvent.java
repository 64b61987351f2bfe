package com.zennora.reader.event;

/**
 * Posted when the automatic auth at start has finished, successfully or not.
 */
public class AuthAutoEvent {
    private boolean success;

    public AuthAutoEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
