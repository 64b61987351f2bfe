/*
 * Holds one scheduled preload job: the cache, its own timer, the scene, the preload config, the
 * gate and the activity. Each tick posts a PreloadRunnable to the main thread, which reads these
 * fields and can cancel the timer it was scheduled on.
 */
package com.zennora.reader.engine.ad.cache;

import android.app.Activity;

import com.zennora.reader.ad.base.context.ApplicationHelper;
import com.zennora.reader.bean.PreloadHighValueConfig;

import java.util.Timer;
import java.util.TimerTask;

class PreloadTask extends TimerTask {
    final HighValueAdCache cache;
    final Timer timer;
    final String scene;
    final PreloadHighValueConfig config;
    final HighValueAdCache.PreloadGate gate;
    final Activity activity;
    PreloadTask(HighValueAdCache highValueAdCache, Timer timer, String scene, PreloadHighValueConfig preloadHighValueConfig, HighValueAdCache.PreloadGate preloadGate, Activity activity) {
        super();
        this.cache = highValueAdCache;
        this.timer = timer;
        this.scene = scene;
        this.config = preloadHighValueConfig;
        this.gate = preloadGate;
        this.activity = activity;
    }

    public void run() {
        // The Timer thread only hands off, so every pool access from preloading runs on the main
        // thread.
        ApplicationHelper.runOnMainThread(new PreloadRunnable(this));
    }
}
