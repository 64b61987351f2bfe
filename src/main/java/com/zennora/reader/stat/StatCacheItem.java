package com.zennora.reader.stat;

/**
 * One event waiting for the live send: its JSON text and whether a send of it is in flight (1)
 * or not (0).
 */
public class StatCacheItem {
    private final String data;
    private int status;

    public StatCacheItem(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
