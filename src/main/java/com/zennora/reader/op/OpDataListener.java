package com.zennora.reader.op;

/**
 * A page that shows the server's operation popups. It subscribes to the op data OpDataManager
 * posts for its page code and to OpDataUpdatedEvent.
 */
public interface OpDataListener {
}
