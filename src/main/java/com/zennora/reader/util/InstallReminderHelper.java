package com.zennora.reader.util;

public class InstallReminderHelper {
    private static final InstallReminderHelper INSTANCE = new InstallReminderHelper();

    public static InstallReminderHelper getInstance() {
        return INSTANCE;
    }

}
