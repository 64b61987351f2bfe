package com.zennora.reader.event;

import com.zennora.reader.mvp.model.EnjoyReadInfo;

/**
 * Posted when the user's enjoy-read state changed; from is 1 when the user changed.
 */
public class EnjoyReadStatusChangedEvent {
    private EnjoyReadInfo enjoyReadInfo;
    private int from;

    public EnjoyReadStatusChangedEvent(EnjoyReadInfo enjoyReadInfo, int from) {
        this.enjoyReadInfo = enjoyReadInfo;
        this.from = from;
    }

    public EnjoyReadInfo getEnjoyReadInfo() {
        return enjoyReadInfo;
    }

    public int getFrom() {
        return from;
    }
}
