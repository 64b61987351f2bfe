package com.zennora.reader.util;

import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The charge tasks of the earn page: a charge refreshes them, and a finished step (3 a purchase
 * with points, 4 a first charge) is reported so the task can be claimed.
 */
public class ChargeTaskManager {
    private static final ChargeTaskManager INSTANCE = new ChargeTaskManager();

    public static ChargeTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reloads the earn page's details, which hold the tasks.
     */
    public void refresh() {
        AccountManager.getInstance().getEarnOnlineDetail();
    }

    public void notifyTask(int taskType) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("task_type", taskType);
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010120", -1, null, System.currentTimeMillis(), ext);
    }
}
