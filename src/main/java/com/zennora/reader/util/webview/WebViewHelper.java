package com.zennora.reader.util.webview;

public class WebViewHelper {
}
