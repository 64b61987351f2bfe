package com.zennora.reader.engine.ad.cache;

import com.zennora.reader.util.LogUtil;

class RefreshRunnable implements Runnable {
    final RefreshTask this$1;
    RefreshRunnable(RefreshTask refreshTask) {
        this.this$1 = refreshTask;
    }

    /**
     * Each tick either stops the refresh timer once the first layer is full or sends one request.
     * Nulling the field lets startRefreshTimer start a new timer later. Scenes other than "6" stop
     * the shared articleTimer.
     */
    public void run() {
        if (this.this$1.this$0.isFirstLayerFull(this.this$1.val$scene_id)) {//第一层已满则停掉timer，否则请求一次继续
            LogUtil.d("cache", "场景：" + this.this$1.val$scene_id + " 第一层已经满了");
            if (this.this$1.val$scene_id.equals("6")) {
                if (this.this$1.this$0.bottomTimer != null) {
                    this.this$1.this$0.bottomTimer.cancel();
                    this.this$1.this$0.bottomTimer.purge();
                    this.this$1.this$0.bottomTimer = null;
                }
            } else if (this.this$1.this$0.articleTimer != null) {
                this.this$1.this$0.articleTimer.cancel();
                this.this$1.this$0.articleTimer.purge();
                this.this$1.this$0.articleTimer = null;
            }
        } else {
            LogUtil.d("cache", "场景：" + this.this$1.val$scene_id + " 第一层未满，需要发起请求");
            RefreshTask refreshTask = this.this$1;
            refreshTask.this$0.requestAd(refreshTask.val$activity, refreshTask.val$scene_id, null);
        }
    }
}
