package com.zennora.reader.engine.readtime;

/**
 * One timed stretch of reading: when it started and ended, and the time added up under it.
 */
public class ChapterLoader {
    private long startTime;
    private long endTime;
    private long duration;
    private boolean ended;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isValid() {
        return !ended && startTime > 0 && endTime >= startTime;
    }

    public void markEnd() {
        ended = true;
    }

    public void addDuration(long duration) {
        this.duration += duration;
    }

    /**
     * The time added up under the record: the pages read while it was open.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "start=" + startTime + " end=" + endTime + " duration=" + duration;
    }
}
