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
     * The added-up time, plus the open stretch while the record has not been ended.
     */
    public long getDuration() {
        long open = !ended && startTime > 0 && endTime >= startTime ? endTime - startTime : 0;
        return duration + open;
    }

    @Override
    public String toString() {
        return "start=" + startTime + " end=" + endTime + " duration=" + duration;
    }
}
