package com.zennora.reader.event;

/**
 * Posted after the user's nickname was changed.
 */
public class NicknameModifyEvent {
}
