package com.zennora.open.sec;

public final class CellInfoKey implements StringProvider {

    @Override
    public final String getKey() {
        return "mnet";
    }

    /**
     * Provides the cellular snapshot stored under the key "mnet".
     */
    public final String get() {
        return NetworkInfoCollector.getCellInfoJson();
    }
}
