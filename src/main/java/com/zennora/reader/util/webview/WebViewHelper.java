package com.zennora.reader.util.webview;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennora.reader.application.WKRApplication;

/**
 * Web views for the pages that show server html.
 */
public class WebViewHelper {

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static WebView createWebView(String url) {
        WebView webView = new WebView(WKRApplication.getInstance());
        configureWebView(webView);
        return webView;
    }

    /**
     * JavaScript and DOM storage on, no file access, no saved passwords.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Takes the view out of its parent and frees it.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
