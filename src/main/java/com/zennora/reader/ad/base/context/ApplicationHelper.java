package com.zennora.reader.ad.base.context;

import android.os.Handler;
import android.os.Looper;

public class ApplicationHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
