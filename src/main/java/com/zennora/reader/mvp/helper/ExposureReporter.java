package com.zennora.reader.mvp.helper;

public class ExposureReporter {
    private static ExposureReporter instance;

    public static synchronized ExposureReporter getInstance() {
        if (instance == null) {
            instance = new ExposureReporter();
        }
        return instance;
    }
}
