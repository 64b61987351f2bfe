package com.zennora.reader.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.zennora.reader.application.WKRApplication;

public class BrightnessUtil {

    /**
     * The system's screen brightness from 0 to 255; 128 when it cannot be read.
     */
    public static int getSystemBrightness() {
        try {
            return Settings.System.getInt(WKRApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 128;
        }
    }

    /**
     * The window's brightness from 0 to 1; a negative value follows the system again.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(brightness, 1f);
        activity.getWindow().setAttributes(lp);
    }
}
