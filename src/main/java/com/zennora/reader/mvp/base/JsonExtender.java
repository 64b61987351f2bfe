package com.zennora.reader.mvp.base;

import org.json.JSONObject;

/**
 * Lets a report helper add its own fields to the params of a report.
 */
public class JsonExtender {

    public JSONObject appendExtraParams(JSONObject jsonObject) {
        return jsonObject;
    }
}
