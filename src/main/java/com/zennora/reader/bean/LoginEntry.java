package com.zennora.reader.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.zennora.reader.activity.login.LoginLoadingActivity;
import java.io.Serializable;

public class LoginEntry {
    private final LoginParams params;

    private LoginEntry(LoginParams params) {
        this.params = params;
    }

    public void wifiLogin(Context context) {
        Intent intent = new Intent(context, LoginLoadingActivity.class);
        intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", params);
        intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", false);
        intent.putExtra("wkwfreader.intent.extra.CAN_BACK", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private final LoginParams params = new LoginParams();

        public Builder pageCode(String pageCode) {
            params.mPageCode = pageCode;
            return this;
        }

        public Builder fromType(int fromType) {
            params.fromType = fromType;
            return this;
        }

        public LoginEntry build() {
            return new LoginEntry(params);
        }
    }

    public static class LoginParams implements Serializable {
        public int fromType;
        public String mPageCode;
    }
}
