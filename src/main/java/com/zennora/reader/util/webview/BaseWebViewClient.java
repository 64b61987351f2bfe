package com.zennora.reader.util.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennora.reader.util.IntentUtil;

/**
 * Keeps a page's first load in the view; a link the user taps afterwards goes to onUrlClick,
 * which opens it in the app (a web link in the app's web page, an app link through the router).
 */
public class BaseWebViewClient extends WebViewClient {

    private final Context context;
    private boolean loaded;
    private boolean error;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!loaded) {
            return false;
        }
        onUrlClick(view, url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        error = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
        super.onReceivedError(view, request, err);
        if (request.isForMainFrame()) {
            error = true;
        }
    }

    /**
     * True when the page being loaded failed.
     */
    public boolean hasError() {
        return error;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loaded = true;
    }

    protected void onUrlClick(WebView view, String url) {
        IntentUtil.openUrl(context != null ? context : view.getContext(), url);
    }
}
