package com.zennora.openapi.common.permission;

import android.os.Build;

/**
 * Tells the phone makers whose ROMs ask for permissions in their own way.
 */
public final class RomUtil {

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
