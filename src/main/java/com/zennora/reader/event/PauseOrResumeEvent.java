package com.zennora.reader.event;

/**
 * Pauses (type 0) or resumes (type 1) the screens that the tag names.
 */
public class PauseOrResumeEvent {
    public String tag;
    public int type;

    public PauseOrResumeEvent(String tag, int type) {
        this.tag = tag;
        this.type = type;
    }
}
