package com.zennora.open.sec;

import android.content.Context;

/**
 * The application context the collectors read from, set when the module starts (ActivityMonitor.init).
 */
final class ContextHolder {
    static volatile Context context;
}
