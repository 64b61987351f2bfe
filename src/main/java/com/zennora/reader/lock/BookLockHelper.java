package com.zennora.reader.lock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The book the server recommends for the lock screen, shown as a notification that opens it, at
 * most the server's max times (kept by PrefsHelper); reset() starts counting again.
 */
public class BookLockHelper {

    private static final String CHANNEL = "book_lock_rec";
    private static final String KEY_SHOWN = "key_book_lock_shown_count";
    private static final int NOTIFICATION_ID = 0x10c;

    public static void reset() {
        PrefsHelper.writePref(WKRApplication.getInstance(), KEY_SHOWN, Integer.valueOf(0));
    }

    public static boolean show(Context context, Object book) {
        int shown = ((Integer) PrefsHelper.readPref(context, KEY_SHOWN, Integer.valueOf(0))).intValue();
        int max = ((Integer) PrefsHelper.readPref(context, "key_book_lock_max_times", Integer.valueOf(0))).intValue();
        if (book == null || shown >= max) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(new JsonConverter().toJson(book));
        } catch (JSONException e) {
            return false;
        }
        int bookId = json.optInt("id");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (bookId <= 0 || manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Recommendations", NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/bookdetail?bookid=" + bookId));
        open.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(json.optString("name"))
                .setContentText(json.optString("description"))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(NOTIFICATION_ID, builder.build());
        PrefsHelper.writePref(context, KEY_SHOWN, Integer.valueOf(shown + 1));
        return true;
    }
}
