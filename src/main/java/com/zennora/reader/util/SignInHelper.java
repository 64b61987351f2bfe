package com.zennora.reader.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;

/**
 * Today's sign-in: whether it is done, and a reminder notification while it is not and the user
 * allows sign-in pushes. A daily check asks for the reminder before it tells whether pushes are
 * allowed and with which texts; the reminder is posted once both are known.
 */
public class SignInHelper {
    private static final SignInHelper INSTANCE = new SignInHelper();

    private static final String CHANNEL = "sign_in";
    private static final int NOTIFICATION_ID = 0x5161;

    private boolean signedIn;
    private boolean reminderDue;
    private boolean pushEnabled;
    private SignInChkdayRespBean.SignPushConfig pushConfig;

    public static SignInHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        if (signedIn) {
            reminderDue = false;
            cancelReminder();
        }
    }

    public void setPushEnabled(boolean enabled) {
        synchronized (this) {
            pushEnabled = enabled;
        }
        postReminder();
    }

    public void setPushConfig(SignInChkdayRespBean.SignPushConfig config) {
        synchronized (this) {
            pushConfig = config;
        }
        postReminder();
    }

    /**
     * Asks the server again whether today's sign-in is done.
     */
    public void refresh() {
        AccountManager.getInstance().getSignInDetail();
    }

    public synchronized void clear() {
        signedIn = false;
        reminderDue = false;
        pushEnabled = false;
        pushConfig = null;
        cancelReminder();
    }

    /**
     * The reminder to sign in, posted when pushes are allowed, their texts are known and today's
     * sign-in is not done.
     */
    public void remind() {
        synchronized (this) {
            reminderDue = true;
        }
        postReminder();
    }

    private void postReminder() {
        SignInChkdayRespBean.SignPushConfig config;
        synchronized (this) {
            if (!reminderDue || !pushEnabled || signedIn || pushConfig == null) {
                return;
            }
            config = pushConfig;
        }
        PushNotificationHelper.notify(WKRApplication.getInstance(), CHANNEL, "Sign in", NotificationManager.IMPORTANCE_DEFAULT,
                NOTIFICATION_ID, "wkwfreader://app/go/signin", config.getTitle(), config.getContent(),
                NotificationCompat.VISIBILITY_PUBLIC);
    }

    private void cancelReminder() {
        NotificationManager manager = (NotificationManager) WKRApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
