/*
 * Does the work of one refresh timer tick on the main thread. When the scene's first layer is
 * full, it cancels and clears that scene's refresh timer; otherwise it makes one SDK request for
 * the scene.
 */
package com.zennora.reader.engine.ad.cache;

import com.zennora.reader.util.LogUtil;

class RefreshRunnable implements Runnable {
    final RefreshTask task;
    RefreshRunnable(RefreshTask refreshTask) {
        this.task = refreshTask;
    }

    public void run() {
        if (this.task.cache.isFirstLayerFull(this.task.sceneId)) {//第一层已满则停掉timer，否则请求一次继续
            LogUtil.d("cache", "场景：" + this.task.sceneId + " 第一层已经满了");
            // Scene "6" owns bottomTimer and every other scene owns articleTimer. The field is
            // cleared so that startRefreshTimer can later create a new timer.
            if (this.task.sceneId.equals("6")) {
                if (this.task.cache.bottomTimer != null) {
                    this.task.cache.bottomTimer.cancel();
                    this.task.cache.bottomTimer.purge();
                    this.task.cache.bottomTimer = null;
                }
            } else if (this.task.cache.articleTimer != null) {
                this.task.cache.articleTimer.cancel();
                this.task.cache.articleTimer.purge();
                this.task.cache.articleTimer = null;
            }
        } else {
            LogUtil.d("cache", "场景：" + this.task.sceneId + " 第一层未满，需要发起请求");
            this.task.cache.requestAd(this.task.activity, this.task.sceneId, null);
        }
    }
}
