package com.zennora.reader.event;

/**
 * Tells the account screen whether it must reload the account when it shows next.
 */
public class AccountRefreshEvent {
    private boolean needRefresh;

    public AccountRefreshEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }
}
