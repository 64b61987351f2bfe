/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: a running wallet service. Its screen records the task it runs in; finish() takes it out of the
 * registry and hands its result to the caller's callback. The stand-in's screens only ever finish with a
 * cancellation; any other result comes from a test's own call.
 */
package com.velvilor.wallet.framework.service;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.framework.registry.ServiceRegistry;

import java.util.Map;

public abstract class BaseService {
    public static final int NO_TASK_ID = -1;

    private final PayCallback callback;
    private int taskId = NO_TASK_ID;

    protected BaseService(PayCallback callback) {
        this.callback = callback;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void finish(int resultCode, String message, Map<String, Object> data) {
        if (!ServiceRegistry.unregister(this)) {
            return;
        }
        if (callback != null) {
            callback.onResult(resultCode, message, data);
        }
    }
}
