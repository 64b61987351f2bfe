/*
 * Does the work of one preload timer tick on the main thread. It cancels the timer once reading
 * has started, once the scene's valid cached ads reach total_goal_cache, or once the gate's quota
 * is used up; otherwise it makes one SDK request for the scene.
 */
package com.zennora.reader.engine.ad.cache;

import android.os.Looper;

import com.zennora.reader.util.LogUtil;

class PreloadRunnable implements Runnable {
    final PreloadTask task;
    PreloadRunnable(PreloadTask preloadTask) {
        this.task = preloadTask;
    }
    public void run() {
        // Reading started, so the pool fills through the normal paths and this preload timer is
        // not needed.
        if (this.task.cache.isReading()) {
            this.task.timer.cancel();
            this.task.timer.purge();
            LogUtil.d("cache", "场景id：" + this.task.scene + " 已经进到阅读页了，预先加载请求可以停止了");
            return;
        }
        // Counts valid ads over all layers, including bid-type-3 ones, and compares them with the
        // preload goal.
        int cache = this.task.cache.countValidAds(this.task.scene);
        int cache_count = this.task.config.getTotal_goal_cache();
        this.task.config.getMax_request_count();
        LogUtil.d("cache", "场景id：" + this.task.scene + "预加载,cnt:" + cache + " cache_count:" + cache_count + " 是否主线程；" + Looper.getMainLooper().getThread().equals(Thread.currentThread()));
        // For example, a goal of 4 with 4 valid ads stops the timer without a request.
        if (cache >= cache_count) {
            LogUtil.d("cache", "场景id：" + this.task.scene + "缓存已经满了，停止请求广告");
            this.task.timer.cancel();
            this.task.timer.purge();
        } else {
            if (this.task.gate != null) {
                // The run is counted before the quota check, which is what caps requests at
                // max_request_count.
                this.task.gate.finishRequest();
            }
            if (this.task.gate != null && !this.task.gate.canRequest()) {
                LogUtil.d("cache", "场景id：" + this.task.scene + "已经超过了最大请求次数");
                this.task.timer.cancel();
                this.task.timer.purge();
                return;
            }
            this.task.cache.requestAd(this.task.activity, this.task.scene, null);
        }
    }
}
