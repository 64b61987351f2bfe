/*
 * Declares page-finished and load-error callbacks for a WebView; the nested class implements both
 * as no-ops for callers that need neither.
 */
package com.zennora.reader.localpush;

import android.webkit.WebView;

public interface WebViewCallback {
    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    class EmptyWebViewCallback implements WebViewCallback {

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }
}
