package com.zennora.reader.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennora.reader.application.WKRApplication;

/**
 * A notification about an order left unpaid; tapping it opens the discount page for that order.
 */
public class PushNotificationHelper {
    private static final PushNotificationHelper INSTANCE = new PushNotificationHelper();

    private static final String CHANNEL = "unfinished_order";
    private static final int NOTIFICATION_ID = 0x0d15;

    public static PushNotificationHelper getInstance() {
        return INSTANCE;
    }

    public void showNotification(String title, String message, long orderId) {
        notify(WKRApplication.getInstance(), CHANNEL, "Orders", NotificationManager.IMPORTANCE_DEFAULT, NOTIFICATION_ID,
                "wkwfreader://app/go/discountorder?last_order_id=" + orderId, title, message, NotificationCompat.VISIBILITY_PRIVATE);
    }

    /**
     * Posts a notification on its own channel that opens the app's link when tapped; false when
     * there is no notification service.
     */
    public static boolean notify(Context context, String channel, String channelName, int importance, int id, String link,
                                 String title, String text, int visibility) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        open.setPackage(context.getPackageName());
        return notify(context, channel, channelName, importance, id, open, title, text, visibility);
    }

    /**
     * Posts a notification on its own channel that starts the intent when tapped; false when there
     * is no notification service.
     */
    public static boolean notify(Context context, String channel, String channelName, int importance, int id, Intent open,
                                 String title, String text, int visibility) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, channelName, importance));
        }
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setVisibility(visibility)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(id, builder.build());
        return true;
    }
}
