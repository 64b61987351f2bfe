package com.zennora.reader.activity;

import android.app.Activity;

/**
 * The web page of an order paid on the web. Going back from it means the payment page was left,
 * which the screen that opened it learns as RESULT_OK so that it checks the order again.
 */
public class WifiH5PayActivity extends WebViewActivity {

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
