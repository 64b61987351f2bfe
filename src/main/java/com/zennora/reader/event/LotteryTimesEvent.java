package com.zennora.reader.event;

/**
 * Carries the number of lottery draws left.
 */
public class LotteryTimesEvent {
    private int lottery_times;

    public LotteryTimesEvent(int lottery_times) {
        this.lottery_times = lottery_times;
    }

    public int getLottery_times() {
        return lottery_times;
    }
}
