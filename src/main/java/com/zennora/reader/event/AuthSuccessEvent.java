package com.zennora.reader.event;

/**
 * Posted once an auth request has succeeded.
 */
public class AuthSuccessEvent {
}
