package com.zennora.reader.activity;

/**
 * The privacy policy page, opened from the notice of an updated policy.
 */
public class PolicyWebViewActivity extends WebViewActivity {
}
