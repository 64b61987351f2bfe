/*
 * Declares a single no-argument hook, onBack, for implementers.
 */
package com.zennora.reader.dialog;

public interface Callback {
    void onBack();
}
