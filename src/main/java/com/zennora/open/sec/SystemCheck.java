package com.zennora.open.sec;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

final class SystemCheck {

    /**
     * Whether the cell location may be read at all, beside the location permission.
     */
    static volatile boolean cellLocationAllowed = true;

    static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            return false;
        }
    }

    static boolean hasLocationPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
