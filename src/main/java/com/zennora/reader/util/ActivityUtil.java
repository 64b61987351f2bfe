package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Facts about the screen's status bar area: a display cutout (notch) and the immersive status
 * bar the reader draws under.
 */
public class ActivityUtil {

    /**
     * Whether the window shows a display cutout; false before the window is attached.
     */
    public static boolean hasCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * The device's own notch resource, for when no window is at hand.
     */
    public static boolean isNotch(Context context) {
        int id = context.getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !context.getResources().getString(id).isEmpty();
    }

    /**
     * The pages draw under a translucent status bar from Android 5 on.
     */
    public static boolean isImmersiveStatusBar(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
