package com.zennora.reader.event;

/**
 * Posted when a WeChat business (fast pay) sign-up returns to the app.
 */
public class WeiXinBusinessEvent {
}
