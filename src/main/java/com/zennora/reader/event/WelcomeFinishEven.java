package com.zennora.reader.event;

/**
 * Posted when the welcome login flow is over.
 */
public class WelcomeFinishEven {
}
