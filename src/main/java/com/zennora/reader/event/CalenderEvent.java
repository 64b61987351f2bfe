package com.zennora.reader.event;

/**
 * Carries the result of writing a calendar reminder for the screen that the tag names.
 */
public class CalenderEvent {
    public String tag;
    public boolean isSuccess;

    public CalenderEvent(String tag, boolean isSuccess) {
        this.tag = tag;
        this.isSuccess = isSuccess;
    }

    public String getTag() {
        return tag;
    }
}
