package com.zennora.reader.util;

/**
 * The state of the main screen's current tab; the bookshelf sets 0 when it becomes visible.
 */
public class TabStateHelper {

    private static final TabStateHelper INSTANCE = new TabStateHelper();

    private volatile int state;

    public static TabStateHelper getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
