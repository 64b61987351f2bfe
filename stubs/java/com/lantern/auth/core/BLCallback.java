/*
 * Stand-in for the sign-in SDK (com.lantern.auth), which is not served here: the callback of every OAuthApi call,
 * with a result code (1 success, 0 failure), a message and a result object.
 */
package com.lantern.auth.core;

public interface BLCallback {
    void run(int code, String msg, Object data);
}
