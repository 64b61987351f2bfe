package com.zennora.reader.engine.ad.cache;

import android.app.Activity;

import com.zennora.reader.ad.base.context.ApplicationHelper;

import java.util.TimerTask;

/**
 * java.util.Timer runs this on its own background thread. The work is passed to runOnMainThread so
 * the cache is read and changed there.
 */
class RefreshTask extends TimerTask {
    final HighValueAdCache this$0;
    final String val$scene_id;
    final Activity val$activity;
    RefreshTask(HighValueAdCache highValueAdCache, String s, Activity activity) {
        super();
        this.this$0 = highValueAdCache;
        this.val$scene_id = s;
        this.val$activity = activity;
    }
    public void run() {
        ApplicationHelper.runOnMainThread(new RefreshRunnable(this));
    }
}
