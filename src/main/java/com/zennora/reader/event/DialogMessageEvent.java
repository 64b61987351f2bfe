package com.zennora.reader.event;

/**
 * Carries a new text for the open dialog's button.
 */
public class DialogMessageEvent {
    private String msg;

    public DialogMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
