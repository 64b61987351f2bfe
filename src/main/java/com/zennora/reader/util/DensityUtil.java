package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zennora.reader.application.WKRApplication;

/**
 * Sizes from the display metrics: dp and sp to pixels, the screen and the status bar. The calls
 * without a context use the application's metrics; init() may hand in the context early.
 */
public class DensityUtil {

    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static DisplayMetrics metrics(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        if (appContext != null) {
            return appContext.getResources().getDisplayMetrics();
        }
        if (WKRApplication.getInstance() != null) {
            return WKRApplication.getInstance().getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /**
     * Rounded to the nearest pixel, as View sizes are.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static float dpToPxFloat(float dp) {
        return dpToPxFloat(null, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    public static int sp2px(float sp) {
        return sp2px(null, sp);
    }

    public static float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(null));
    }

    public static int getDimen(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The dimension as written, in its own unit (20sp gives 20): the reading sizes are kept in sp.
     */
    public static float getDimension(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return TypedValue.complexToFloat(value.data);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getPhonePpi() {
        return metrics(null).densityDpi;
    }

    /**
     * The system's status_bar_height dimension, 24dp when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return dp2px(context, 24);
    }

    /**
     * The eye-protection filter colour for a level from 0 (no tint, white) to 100 (deepest amber).
     */
    public static int getProtectEyeColor(int level) {
        float t = Math.max(0, Math.min(100, level)) / 100f;
        int red = 255;
        int green = (int) (255 - t * (255 - 170));
        int blue = (int) (255 - t * (255 - 60));
        return Color.rgb(red, green, blue);
    }

    /**
     * The filter's strength from 0 to 100 as an alpha: at most half opaque, so the page stays
     * readable.
     */
    public static int getProtectEyeAlpha(int strength) {
        return Math.max(0, Math.min(100, strength)) * 128 / 100;
    }

    public static int applyAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The activity's window as drawn now, or null when it has no size yet.
     */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The system's navigation_bar_height dimension; 0 where the platform has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
