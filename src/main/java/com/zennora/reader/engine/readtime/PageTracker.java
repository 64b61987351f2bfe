package com.zennora.reader.engine.readtime;

import android.os.SystemClock;
import android.util.Log;

import com.zennora.reader.engine.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Times how long each page of a book stays on screen. A page read at least threshold ms counts;
 * counted pages are handed on once interval of them are waiting, or on flush.
 */
public class PageTracker {
    private final int bookId;
    private final long threshold;
    private final long interval;
    private final List<String> counted = new ArrayList<>();
    private String currentKey;
    private long enterTime;

    private PageTracker(int bookId, long threshold, long interval) {
        this.bookId = bookId;
        this.threshold = threshold;
        this.interval = interval;
    }

    public static class TrackerBuilder {
        private final int bookId;
        private long threshold;
        private long interval;

        public TrackerBuilder(int bookId) {
            this.bookId = bookId;
        }

        public TrackerBuilder setThreshold(long threshold) {
            this.threshold = threshold;
            return this;
        }

        public TrackerBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public PageTracker build() {
            return new PageTracker(bookId, threshold, interval);
        }
    }

    private static String key(int chapterId, int pageStyle, int pageIndex) {
        return chapterId + "_" + pageStyle + "_" + pageIndex;
    }

    public synchronized void onPageEnter(PageItem page) {
        if (page == null) {
            return;
        }
        currentKey = key(page.getChapterId(), page.getPageStyle(), page.pageCount);
        enterTime = SystemClock.elapsedRealtime();
    }

    public synchronized void onPageEnd(PageItem page) {
        if (page == null || currentKey == null) {
            return;
        }
        if (key(page.getChapterId(), page.getPageStyle(), page.pageCount).equals(currentKey)) {
            count(SystemClock.elapsedRealtime() - enterTime);
        }
    }

    public synchronized void endRecord(int chapterId, int pageStyle) {
        if (currentKey != null && currentKey.startsWith(chapterId + "_" + pageStyle + "_")) {
            count(SystemClock.elapsedRealtime() - enterTime);
        }
    }

    public synchronized void switchRecord(int chapterId, int pageStyle) {
        String resumedKey = currentKey;
        endRecord(chapterId, pageStyle);
        currentKey = resumedKey;
        enterTime = SystemClock.elapsedRealtime();
    }

    private void count(long duration) {
        if (duration >= threshold) {
            counted.add(currentKey);
        }
        currentKey = null;
        if (interval > 0 && counted.size() >= interval) {
            flush();
        }
    }

    public synchronized void flush() {
        if (!counted.isEmpty()) {
            Log.i("PageTracker", "book " + bookId + " pages read: " + counted);
            counted.clear();
        }
    }

    public synchronized void release() {
        counted.clear();
        currentKey = null;
    }
}
