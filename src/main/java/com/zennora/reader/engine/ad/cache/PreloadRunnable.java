package com.zennora.reader.engine.ad.cache;

import android.os.Looper;

import com.zennora.reader.util.LogUtil;

class PreloadRunnable implements Runnable {
    final PreloadTask this$1;
    PreloadRunnable(PreloadTask preloadTask) {
        this.this$1 = preloadTask;
    }
    /**
     * Stops preloading once reading starts or once the total of valid ads reaches
     * total_goal_cache. The attempt is counted before the limit check. The timer field in
     * HighValueAdCache is not cleared here.
     */
    public void run() {
        if (this.this$1.this$0.isReading()) {
            this.this$1.val$timer.cancel();
            this.this$1.val$timer.purge();
            LogUtil.d("cache", "场景id：" + this.this$1.val$scene + " 已经进到阅读页了，预先加载请求可以停止了");
            return;
        }
        PreloadTask preloadTask = this.this$1;
        int cache = preloadTask.this$0.countValidAds(preloadTask.val$scene);
        int cache_count = this.this$1.val$cfg.getTotal_goal_cache();
        this.this$1.val$cfg.getMax_request_count();
        LogUtil.d("cache", "场景id：" + this.this$1.val$scene + "预加载,cnt:" + cache + " cache_count:" + cache_count + " 是否主线程；" + Looper.getMainLooper().getThread().equals(Thread.currentThread()));
        if (cache >= cache_count) {
            LogUtil.d("cache", "场景id：" + this.this$1.val$scene + "缓存已经满了，停止请求广告");
            this.this$1.val$timer.cancel();
            this.this$1.val$timer.purge();
        } else {
            if (this.this$1.val$gate != null) {
                this.this$1.val$gate.finishRequest();
            }
            if (this.this$1.val$gate != null && !this.this$1.val$gate.canRequest()) {
                LogUtil.d("cache", "场景id：" + this.this$1.val$scene + "已经超过了最大请求次数");
                this.this$1.val$timer.cancel();
                this.this$1.val$timer.purge();
                return;
            }
            PreloadTask preloadTask2 = this.this$1;
            preloadTask2.this$0.requestAd(preloadTask2.val$activity, preloadTask2.val$scene, null);
        }
    }
}
