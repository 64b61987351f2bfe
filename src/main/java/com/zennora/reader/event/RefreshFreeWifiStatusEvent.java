package com.zennora.reader.event;

/**
 * Asks the account screen to refresh its free Wi-Fi entry.
 */
public class RefreshFreeWifiStatusEvent {
}
