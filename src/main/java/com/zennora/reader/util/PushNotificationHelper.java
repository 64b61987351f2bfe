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
        Context context = WKRApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Orders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/discountorder?last_order_id=" + orderId));
        open.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
