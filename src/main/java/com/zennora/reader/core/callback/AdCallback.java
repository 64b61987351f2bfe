package com.zennora.reader.core.callback;

/**
 * The answer of an ad request: a code (1 success, other values failures), a message and the ad.
 */
public interface AdCallback {
    void run(int code, String message, Object data);
}
