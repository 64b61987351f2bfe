package com.zennora.reader.event;

/**
 * Posted when a login started (status 0) or ended (status 1, code 0 on success).
 */
public class LoginEvent {
    private int status;
    private int code;

    public LoginEvent(int status, int code) {
        this.status = status;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }
}
