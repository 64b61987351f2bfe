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
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;

/**
 * Today's sign-in: whether it is done, and a reminder notification while it is not and the user
 * allows sign-in pushes.
 */
public class SignInHelper {
    private static final SignInHelper INSTANCE = new SignInHelper();

    private static final String CHANNEL = "sign_in";
    private static final int NOTIFICATION_ID = 0x5161;

    private boolean signedIn;
    private boolean pushEnabled;
    private SignInChkdayRespBean.SignPushConfig pushConfig;

    public static SignInHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        if (signedIn) {
            cancelReminder();
        }
    }

    public synchronized void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public synchronized void setPushConfig(SignInChkdayRespBean.SignPushConfig config) {
        pushConfig = config;
    }

    /**
     * Asks the server again whether today's sign-in is done.
     */
    public void refresh() {
        AccountManager.getInstance().getSignInDetail();
    }

    public synchronized void clear() {
        signedIn = false;
        pushEnabled = false;
        pushConfig = null;
        cancelReminder();
    }

    /**
     * The reminder to sign in, when pushes are allowed and today's sign-in is not done.
     */
    public void remind() {
        synchronized (this) {
            if (!pushEnabled || signedIn) {
                return;
            }
        }
        Context context = WKRApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Sign in", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/signin"));
        open.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle("今日还未签到")
                .setContentText("签到领取今日奖励")
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelReminder() {
        NotificationManager manager = (NotificationManager) WKRApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
