package com.zennora.reader.engine.ad.cache;

import android.app.Activity;

import com.zennora.reader.ad.base.context.ApplicationHelper;
import com.zennora.reader.bean.PreloadHighValueConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the timer as well as the gate, so the posted runnable can cancel its own schedule. run
 * hops to the main thread like RefreshTask.
 */
class PreloadTask extends TimerTask {
    final HighValueAdCache this$0;
    final Timer val$timer;
    final String val$scene;
    final PreloadHighValueConfig val$cfg;
    final HighValueAdCache.PreloadGate val$gate;
    final Activity val$activity;
    PreloadTask(HighValueAdCache highValueAdCache, Timer timer, String str, PreloadHighValueConfig preloadHighValueConfig, HighValueAdCache.PreloadGate preloadGate, Activity activity) {
        super();
        this.this$0 = highValueAdCache;
        this.val$timer = timer;
        this.val$scene = str;
        this.val$cfg = preloadHighValueConfig;
        this.val$gate = preloadGate;
        this.val$activity = activity;
    }

    public void run() {
        ApplicationHelper.runOnMainThread(new PreloadRunnable(this));
    }
}
