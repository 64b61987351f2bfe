package com.zennora.reader.event;

/**
 * Carries the result code of a lottery draw.
 */
public class LotteryCompleteEvent {
    public int code;

    public LotteryCompleteEvent(int code) {
        this.code = code;
    }
}
