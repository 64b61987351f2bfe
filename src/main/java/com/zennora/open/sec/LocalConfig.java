package com.zennora.open.sec;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config that ConfigManager.saveLocal kept.
 */
final class LocalConfig extends ConfigMap {

    LocalConfig(Context context) throws JSONException {
        String encoded = context.getSharedPreferences("__wk_agent_cfg02", Context.MODE_PRIVATE).getString("k", null);
        if (TextUtils.isEmpty(encoded)) {
            return;
        }
        JSONObject json = new JSONObject(StringCodec.decode(encoded));
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            configs.put(key, json.getJSONObject(key));
        }
    }
}
