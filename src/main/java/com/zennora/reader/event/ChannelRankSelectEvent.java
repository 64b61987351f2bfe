package com.zennora.reader.event;

/**
 * Posted when a channel and a period were picked in the rank menu.
 */
public class ChannelRankSelectEvent {
    private int channelId;
    private int periodId;

    public ChannelRankSelectEvent(int channelId, int periodId) {
        this.channelId = channelId;
        this.periodId = periodId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getPeriodId() {
        return periodId;
    }
}
