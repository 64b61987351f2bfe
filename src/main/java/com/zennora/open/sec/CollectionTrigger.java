package com.zennora.open.sec;

/**
 * What an event can make the module collect, each through its provider.
 */
enum CollectionTrigger {
    MOBILE_NETWORK(new CellInfoKey()),
    WIFI_NETWORK(new WifiInfoKey()),
    WIFI_HOTSPOTS(new WifiScanner());

    final StringProvider provider;

    CollectionTrigger(StringProvider provider) {
        this.provider = provider;
    }
}
