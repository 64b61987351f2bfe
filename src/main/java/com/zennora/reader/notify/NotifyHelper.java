package com.zennora.reader.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.zennora.reader.application.WKRApplication;

/**
 * The app's notifications belong to the signed-in user; on a change of user they go.
 */
public class NotifyHelper {

    public static void clear() {
        NotificationManager manager = (NotificationManager) WKRApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
