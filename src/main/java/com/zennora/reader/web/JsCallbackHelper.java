package com.zennora.reader.web;

import android.webkit.WebView;

/**
 * Tells the earn page's script what happened in the app, by calling its global functions.
 */
public class JsCallbackHelper {

    private static void call(WebView webView, String function, String args) {
        if (webView == null) {
            return;
        }
        String script = "javascript:if(typeof " + function + "==='function'){" + function + "(" + args + ");}";
        webView.evaluateJavascript(script, null);
    }

    public static void notifyResume(WebView webView) {
        call(webView, "onPageResume", "");
    }

    public static void notifyShow(WebView webView) {
        call(webView, "onPageShow", "");
    }

    /**
     * 0 when the calendar reminder was added, -1 when not.
     */
    public static void notifyCalenderResult(WebView webView, int result) {
        call(webView, "onCalendarResult", String.valueOf(result));
    }

    public static void notifyRefresh(WebView webView, int type) {
        call(webView, "onRefresh", String.valueOf(type));
    }

    public static void notifyVideoLoaded(WebView webView) {
        call(webView, "onVideoLoaded", "");
    }

    public static void notifyRewardVideoEnd(WebView webView) {
        call(webView, "onRewardVideoEnd", "");
    }

    public static void notifySignIn(WebView webView) {
        call(webView, "onSignIn", "");
    }

    public static void notifyVipStatusChanged(WebView webView) {
        call(webView, "onVipStatusChanged", "");
    }
}
