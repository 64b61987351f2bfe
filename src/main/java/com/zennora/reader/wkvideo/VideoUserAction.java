package com.zennora.reader.wkvideo;

/**
 * Hears what the user does with a player (start, pause, resume, seek ...) for statistics.
 */
public interface VideoUserAction {
    void onEvent(int eventType, Object event, int finalType, Object... extra);
}
