/*
 * isXtInstallEnabled is true only when the fun switch section exists and its flag equals 1;
 * isSupported returns true unconditionally.
 */
package com.zennora.reader.downloadguideinstall.dialog;

import com.zennora.reader.downloadguideinstall.backend.ConfigProvider;

public class InstallSwitch {
    public static boolean isXtInstallEnabled() {
        if (ConfigProvider.getInstance().getConfig().getFun_switch() == null) {
            return false;
        } else {
            return ConfigProvider.getInstance().getConfig().getFun_switch().getXtinstall_enable() == 1;
        }
    }

    public static boolean isSupported() {
        return true;
    }
}
