package com.zennora.reader.downloadguideinstall.notifyinstall;

public class NotifyInstallManager {
    private static NotifyInstallManager instance;

    public static synchronized NotifyInstallManager getInstance() {
        if (instance == null) {
            instance = new NotifyInstallManager();
        }
        return instance;
    }
}
