package com.zennora.reader.mvp.base;

import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Base of the report helpers: reports an event's params as a custom stat event, after the helper
 * has added its own fields to them.
 */
public class JsonExtender {

    public JSONObject appendExtraParams(JSONObject jsonObject) {
        return jsonObject;
    }

    protected void reportEvent(String itemCode, StatParams params) {
        StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode, -1, null,
                System.currentTimeMillis(), appendExtraParams(params));
    }
}
