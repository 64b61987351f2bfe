package com.zennora.reader.op;

/**
 * Posted when the operation data of a page was updated.
 */
public class OpDataUpdatedEvent {
    public String pageCode;

    public OpDataUpdatedEvent(String pageCode) {
        this.pageCode = pageCode;
    }
}
