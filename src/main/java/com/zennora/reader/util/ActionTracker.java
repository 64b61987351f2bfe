package com.zennora.reader.util;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps of a request the server's reports follow: the module, two numbers of the request and
 * the step ("1" sent, "2" answered).
 */
public class ActionTracker {

    public static void track(String module, int type, int subType, String step) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("module", module);
            ext.put("type", type);
            ext.put("sub_type", subType);
            ext.put("step", step);
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, "wkr27010110", -1, null, System.currentTimeMillis(), ext);
    }
}
