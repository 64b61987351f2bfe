/*
 * A TimerTask holding the cache, scene id and activity for a time-based refresh; each tick posts a
 * RefreshRunnable to the main thread.
 */
package com.zennora.reader.engine.ad.cache;

import android.app.Activity;

import com.zennora.reader.ad.base.context.ApplicationHelper;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final HighValueAdCache cache;
    final String sceneId;
    final Activity activity;
    RefreshTask(HighValueAdCache highValueAdCache, String sceneId, Activity activity) {
        super();
        this.cache = highValueAdCache;
        this.sceneId = sceneId;
        this.activity = activity;
    }
    public void run() {
        // Work is moved off the Timer thread so that the pool is only touched on the main thread.
        ApplicationHelper.runOnMainThread(new RefreshRunnable(this));
    }
}
