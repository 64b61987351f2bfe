/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the wallet's web page, showing the page its browser service names.
 */
package com.velvilor.wallet.bizbase.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velvilor.wallet.bizbase.hybrid.service.SPBrowserService;
import com.velvilor.wallet.bizbase.ui.SPServiceActivity;

public class SPHybridActivity extends SPServiceActivity {

    public static void startActivityForResult(Activity activity, int serviceId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SPHybridActivity.class).putExtra("service_id", serviceId),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (service != null && !TextUtils.isEmpty(((SPBrowserService) service).params.url)) {
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl(((SPBrowserService) service).params.url);
        }
    }

    @Override
    protected String serviceKey() {
        return "SERVICE_KEY_OPEN_BROWSER_SERVICE";
    }

    @Override
    protected String title() {
        return "钱包";
    }
}
