package com.zennora.reader.activity;

import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The step between the splash ad and the app: leaving the ad goes on to the main screen.
 */
@Route(path = "/go/splashadtrans")
public class SplashAdTransActivity extends BaseActivity {

    @Override
    protected void initContent() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
