package com.zennora.open.sec;

public final class WifiInfoKey implements StringProvider {

    @Override
    public final String getKey() {
        return "wnet";
    }

    /**
     * Provides the Wi-Fi snapshot stored under the key "wnet".
     */
    public final String get() {
        return NetworkInfoCollector.getWifiInfoJson();
    }
}
