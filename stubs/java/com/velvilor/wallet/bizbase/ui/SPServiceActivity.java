/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the plain screen of a wallet service: it shows what it is and waits. Back cancels the service
 * (result -3) and closes the screen; a screen whose service has ended meanwhile closes itself.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.velvilor.wallet.framework.registry.ServiceRegistry;
import com.velvilor.wallet.framework.service.BaseService;

public abstract class SPServiceActivity extends Activity {
    protected BaseService service;

    protected abstract String serviceKey();

    protected abstract String title();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = ServiceRegistry.find(serviceKey(), getIntent().getIntExtra("service_id", 0));
        if (service == null) {
            finish();
            return;
        }
        service.setTaskId(getTaskId());
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(title());
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (service != null && ServiceRegistry.find(serviceKey(), service.hashCode()) != service) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (service != null) {
            service.finish(-3, "用户取消", null);
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
