package com.zennora.reader.stat;

/**
 * Counts clicks on the places of StatCode: each is reported as a click with the place's code and
 * the clicked item's id.
 */
public class ClickStatManager {
    private static final ClickStatManager INSTANCE = new ClickStatManager();

    public static ClickStatManager getInstance() {
        return INSTANCE;
    }

    public void recordClick(String code, int itemId) {
        StatReporter.getInstance().reportNativeClick(null, null, null, code, -1, null, System.currentTimeMillis(), itemId, null);
    }
}
