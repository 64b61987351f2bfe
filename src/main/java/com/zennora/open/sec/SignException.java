package com.zennora.open.sec;

/**
 * A config whose sign is missing or does not match.
 */
public final class SignException extends Exception {
}
