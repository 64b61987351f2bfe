package com.zennora.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ReceiverUtil {

    /**
     * Unregisters a receiver that may already be gone, without the IllegalArgumentException.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
