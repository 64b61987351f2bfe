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

    public static void showText(CharSequence text) {
        showText(null, text, false);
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

    public static void showAppMessage(CharSequence text) {
        showText(null, text, false);
    }

    public static void showAppMessage(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showAppMessage(CharSequence text, boolean longDuration) {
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

    public static void showFailure(CharSequence text) {
        showText(null, text, false);
    }

    public static void showFailure(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showFailure(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showGlobalToast(CharSequence text) {
        showText(null, text, false);
    }

    public static void showGlobalToast(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showGlobalToast(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showInContext(CharSequence text) {
        showText(null, text, false);
    }

    public static void showInContext(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showInContext(CharSequence text, boolean longDuration) {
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

    public static void showMessage(CharSequence text) {
        showText(null, text, false);
    }

    public static void showMessage(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showMessage(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showMessageGlobal(CharSequence text) {
        showText(null, text, false);
    }

    public static void showMessageGlobal(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showMessageGlobal(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showShort(CharSequence text) {
        showText(null, text, false);
    }

    public static void showShort(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showShort(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showText(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showText(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showTips(CharSequence text) {
        showText(null, text, false);
    }

    public static void showTips(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showTips(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showToast(CharSequence text) {
        showText(null, text, false);
    }

    public static void showToast(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showToast(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showToastText(CharSequence text) {
        showText(null, text, false);
    }

    public static void showToastText(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showToastText(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void showWithContext(CharSequence text) {
        showText(null, text, false);
    }

    public static void showWithContext(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void showWithContext(CharSequence text, boolean longDuration) {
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

    public static void toast(CharSequence text) {
        showText(null, text, false);
    }

    public static void toast(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void toast(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void toastWithContext(CharSequence text) {
        showText(null, text, false);
    }

    public static void toastWithContext(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void toastWithContext(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void toastWithFlag(CharSequence text) {
        showText(null, text, false);
    }

    public static void toastWithFlag(Context context, CharSequence text) {
        showText(context, text, false);
    }

    public static void toastWithFlag(CharSequence text, boolean longDuration) {
        showText(null, text, longDuration);
    }

    public static void show(int resId) {
        showText(null, resText(resId), false);
    }

    public static void show(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showMessageRes(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showMessageRes(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showRes(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showRes(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showResId(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showResId(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showResMessage(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showResMessage(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showResToast(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showResToast(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showResource(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showResource(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showTextRes(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showTextRes(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showToast(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showToast(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showToastRes(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showToastRes(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showToastWithContext(int resId) {
        showText(null, resText(resId), false);
    }

    public static void showToastWithContext(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void toastRes(int resId) {
        showText(null, resText(resId), false);
    }

    public static void toastRes(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void toastResWithContext(int resId) {
        showText(null, resText(resId), false);
    }

    public static void toastResWithContext(Context context, int resId) {
        showText(context, resText(resId), false);
    }

    public static void showById(int resId) {
        show(resText(resId));
    }
}
