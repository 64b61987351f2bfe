package com.zennora.reader.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennora.reader.application.WKRApplication;

/**
 * Toasts on the main thread through the application context. The many names are the ones the
 * callers use: a text or a string resource, with or without a context, and a flag for the long
 * duration.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String resText(int resId) {
        return WKRApplication.getInstance().getString(resId);
    }

    /**
     * An empty text shows nothing. A call from a worker thread is posted to the main thread.
     */
    public static void showText(Context context, final CharSequence text, final boolean longDuration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context != null ? context.getApplicationContext() : WKRApplication.getInstance();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showWithIcon(CharSequence text, Drawable icon) {
        showText(null, text, false);
    }

    /**
     * duration is in milliseconds; anything above the short toast's two seconds shows the long one.
     */
    public static void showLong(CharSequence text, int duration, boolean center) {
        showText(null, text, duration > 2000);
    }

    public static void showWithOptions(CharSequence text, int duration, boolean longDuration) {
        showText(null, text, longDuration || duration > 2000);
    }

    public static void show(CharSequence text) {
        showText(null, text, false);
    }

    public static void show(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void show(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showCenter(CharSequence text) {
        showText(null, text, false);
    }

    public static void showCenter(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showCenter(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showCenterText(CharSequence text) {
        showText(null, text, false);
    }

    public static void showCenterText(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showCenterText(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showLong(CharSequence text) {
        showText(null, text, false);
    }

    public static void showLong(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showLong(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showWithIcon(CharSequence text) {
        showText(null, text, false);
    }

    public static void showWithIcon(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showWithIcon(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showWithOptions(CharSequence text) {
        showText(null, text, false);
    }

    public static void showWithOptions(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showWithOptions(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void show(int resId) {
        showText(null, resText(resId), false);
    }

    public static void show(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showById(int resId) {
        show(resText(resId));
    }
}
