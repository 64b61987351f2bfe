package com.zennora.reader.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.webview.BaseWebViewClient;
import com.zennora.reader.util.webview.WebViewHelper;
import com.zennora.reader.web.JsCallbackHelper;

/**
 * A web page of the app. The page's address comes as the WEBVIEW_URL extra or, from a link, as
 * "url" (URL-encoded when "isencode" is set). The title follows the page's; back goes back in the
 * page's history first. A link the page opens that is not a web page leaves for the app's screen,
 * and closes this one unless FINISH_WHEN_JUMP is false.
 */
@Route(path = "/go/web")
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "wkwfreader.intent.extra.WEBVIEW_URL";
    public static final String EXTRA_FINISH_WHEN_JUMP = "wkwfreader.intent.extra.FINISH_WHEN_JUMP";

    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_web_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        progressBar = findViewById(R.id.pb_web);
        webView = findViewById(R.id.webView);
        WebViewHelper.configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setToolbarTitle(title);
            }
        });
        webView.setWebViewClient(new BaseWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onUrlClick(WebView view, String url) {
                if (WebViewHelper.isValidUrl(url)) {
                    view.loadUrl(url);
                    return;
                }
                IntentUtil.openUrl(WebViewActivity.this, url);
                if (getIntent().getBooleanExtra(EXTRA_FINISH_WHEN_JUMP, true)) {
                    finish();
                }
            }
        });
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /** The address the screen was opened for. */
    protected String getUrl() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
            if (url != null && getIntent().getBooleanExtra("isencode", false)) {
                url = Uri.decode(url);
            }
        }
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            JsCallbackHelper.notifyResume(webView);
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        WebViewHelper.destroyWebView(webView);
        webView = null;
        super.onDestroy();
    }
}
