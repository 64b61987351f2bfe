/*
 * Turns a payment result delivered by Intent into one WifiPaySdkEvent posted on the default
 * EventBus, then closes itself with no transition animation. The result is read both at creation,
 * from the launching Intent, and in onNewIntent when the running instance receives a new Intent.
 */
package com.zennora.reader.activity;

import android.content.Intent;

import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.tianman.R;

import org.greenrobot.eventbus.EventBus;

public class PayResultActivity extends BaseActivity {
    /**
     * A retcode of 0 posts success and -3 posts cancel. Any other value posts failure, including
     * the -1 default used when the extra is missing; for example, retcode 5 gives
     * "wifi_sdk_pay_failure". An exception while reading the extras is printed and no event is
     * posted. The activity finishes in every case, even with a null Intent or no extras.
     */
    private void handlePayResult(Intent data) {
        if (data != null && data.getExtras() != null) {
            try {
                int ret = data.getIntExtra("retcode", -1);
                String msg = (String) data.getExtras().get("retmsg");
                if (ret != 0) {
                    if (ret == -3) {
                        EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_cancel", null));
                    } else {
                        EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_failure", null));
                    }
                } else {
                    EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_success", null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_wifi_callback);
        handlePayResult(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, so every finish closes
        // without animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean shouldReportPage() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePayResult(intent);
    }

    @Override
    protected String getPageCode() {
        return null;
    }
}
