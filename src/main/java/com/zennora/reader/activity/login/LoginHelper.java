package com.zennora.reader.activity.login;

import android.app.Activity;
import android.content.Intent;

import com.lantern.auth.openapi.OAuthApi;

/**
 * One-key login from a screen: which carrier the SIM's number would be taken from (1 for China
 * Mobile, 4 for China Unicom, else none), and the start of the login for it.
 */
public class LoginHelper {

    private final Activity activity;

    private LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public static LoginHelper getInstance(Activity activity) {
        return new LoginHelper(activity);
    }

    public int getLoginType() {
        return OAuthApi.getAutoLoginType("cmccSwitch_Implicit");
    }

    /** Opens the one-key login; source is where it was asked from (0 a floating push, 1 a background one). */
    public void startLogin(int source) {
        Intent intent = new Intent(activity, AutoLoginActivity.class);
        intent.putExtra("wkwfreader.intent.extra.TYPE_UPLINK", getLoginType());
        intent.putExtra("wkwfreader.intent.extra.CAN_BACK", true);
        activity.startActivity(intent);
    }
}
