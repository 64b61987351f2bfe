/*
 * Passes the reader's page events to a PageTracker and a ReadTimeRecorder built for the same book,
 * always calling the page tracker first. Both are configured once in the constructor, and
 * listeners and the page loader go only to the recorder.
 */
package com.zennora.reader.engine.readtime;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.engine.BookPageLoader;
import com.zennora.reader.engine.PageItem;
import com.zennora.reader.util.DeviceUtils;

public class ReadTimeTracker {

    private PageTracker pageTracker;
    private ReadTimeRecorder timeRecorder;

    public ReadTimeTracker(int bookId) {
        PageTracker.TrackerBuilder builder = new PageTracker.TrackerBuilder(bookId);
        // Threshold and interval come from the reader config.
        builder.setThreshold(ReaderConfig2.getInstance().getPageTrackerThreshold());
        builder.setInterval(ReaderConfig2.getInstance().getPageTrackerInterval());
        pageTracker = builder.build();

        ReadTimeRecorder.Builder builder1 = new ReadTimeRecorder.Builder(bookId);
        // With the device flag off the mode is 0, and every recording and flushing call on the
        // recorder returns at once.
        builder1.setMode(DeviceUtils.isReadDurationOn() ? 1 : 0);
        // Five stored records trigger an upload, which also caps the record cache at five.
        builder1.setThreshold(5);
        timeRecorder = builder1.build();
    }

    /**
     * 结束指定章节和页样式的阅读记录
     *
     * @param chapterId 章节ID
     * @param pageStyle 页样式
     */
    public void onPageStart(final int chapterId, final int pageStyle) {
        pageTracker.endRecord(chapterId, pageStyle);
        timeRecorder.endRecord(chapterId, pageStyle);
    }

    public void stop() {
        pageTracker.release();
        timeRecorder.release();
    }

    public void flush() {
        pageTracker.flush();
        // The recorder uploads using the most recently used order data it holds.
        timeRecorder.flushBook();
    }

    public void onPageSwitch(int chapterId, int pageStyle) {
        pageTracker.switchRecord(chapterId, pageStyle);
        timeRecorder.switchRecord(chapterId, pageStyle);
    }

    public void onPageEnd(PageItem pageend) {
        pageTracker.onPageEnd(pageend);
        timeRecorder.onPageEnd(pageend);
    }

    public void onPageEnter(PageItem pageItem) {
        pageTracker.onPageEnter(pageItem);
        // The recorder times this page only once order data exists for its chapter.
        timeRecorder.recordStartTimeFromPage(pageItem);
    }

    public void addListener(RecordListener l) {
        timeRecorder.addListener(l);
    }

    public void removeListener(RecordListener l) {
        timeRecorder.removeListener(l);
    }

    public void setBookEngine(BookPageLoader bookEngine) {
        timeRecorder.setBookEngine(bookEngine);
    }
}
