package com.zennora.reader.activity;

/**
 * The web page an ad opens from the video ad screen.
 */
public class VideoAdLoadWebActivity extends WebViewActivity {
}
