package com.zennora.reader.event;

/**
 * Tells the main screen whether to show a badge with a count on the bookshelf tab.
 */
public class BookShelfTabBadgeEvent {
    private boolean showBadge;
    private int count;

    public BookShelfTabBadgeEvent(boolean showBadge, int count) {
        this.showBadge = showBadge;
        this.count = count;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public int getCount() {
        return count;
    }
}
