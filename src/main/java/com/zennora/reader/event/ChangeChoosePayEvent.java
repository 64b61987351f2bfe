package com.zennora.reader.event;

/**
 * Posted when the chosen pay way changed.
 */
public class ChangeChoosePayEvent {
}
