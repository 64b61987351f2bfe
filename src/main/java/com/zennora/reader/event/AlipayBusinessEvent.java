package com.zennora.reader.event;

/**
 * Posted when an Alipay business (fast pay) sign-up returns to the app.
 */
public class AlipayBusinessEvent {
}
