package com.zennora.reader.lock;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.PushNotificationHelper;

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
        if (bookId <= 0) {
            return false;
        }
        // A local push: it opens the main screen with the push's params, which routes its link.
        LocalPushDataBean.DataBean push = new JsonConverter().fromJson("{\"book_id\":" + bookId + "}", LocalPushDataBean.DataBean.class);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/bookdetail?bookid=" + bookId))
                .setClass(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_LOCAL_PUSH_PARAMS, push)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!PushNotificationHelper.notify(context, CHANNEL, "Recommendations", NotificationManager.IMPORTANCE_LOW,
                NOTIFICATION_ID, open, json.optString("name"), json.optString("description"), NotificationCompat.VISIBILITY_PUBLIC)) {
            return false;
        }
        PrefsHelper.writePref(context, KEY_SHOWN, Integer.valueOf(shown + 1));
        return true;
    }
}
