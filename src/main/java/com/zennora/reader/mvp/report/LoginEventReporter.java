package com.zennora.reader.mvp.report;

public class LoginEventReporter {
    private static LoginEventReporter instance;

    public static synchronized LoginEventReporter getInstance() {
        if (instance == null) {
            instance = new LoginEventReporter();
        }
        return instance;
    }
}
