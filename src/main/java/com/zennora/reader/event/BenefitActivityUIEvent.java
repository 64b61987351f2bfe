package com.zennora.reader.event;

/**
 * Asks the account screen to redraw its benefit activity entry.
 */
public class BenefitActivityUIEvent {
}
