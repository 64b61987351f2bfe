package com.zennora.reader.event;

/**
 * Posted when a book list was collected.
 */
public class ChangeBookListCollectStatusEvent {
    public boolean isSucess;
    public String id;
}
