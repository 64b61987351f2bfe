package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The server's switch-board: the keyed settings of the config response ("1119payrewardconfig",
 * "level_rec_book" ...), kept as one JSON object in a preferences file so they hold from the start
 * of the next launch. save() merges a newly fetched set over the kept one.
 */
public class ConfigCacheUtil {

    private static final String PREFS_NAME = "config_cache";
    private static final String KEY_CONF = "conf";

    private static JSONObject conf;

    /**
     * ReaderConfigUtil's parsed batch discounts; dropped whenever the config changes.
     */
    public static List<BatchSubscribeDiscountBean> batchSubscribeDiscountCache;

    private static SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized JSONObject conf() {
        if (conf == null) {
            try {
                conf = new JSONObject(prefs().getString(KEY_CONF, "{}"));
            } catch (JSONException e) {
                conf = new JSONObject();
            }
        }
        return conf;
    }

    /**
     * Merges the keys of newConf over the kept ones and writes the result.
     */
    public static synchronized void save(JSONObject newConf) {
        if (newConf == null) {
            return;
        }
        JSONObject merged = conf();
        Iterator<String> keys = newConf.keys();
        try {
            merged = new JSONObject(merged.toString());
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, newConf.get(key));
            }
        } catch (JSONException e) {
            LogUtil.w("ConfigCacheUtil", "cannot merge config: " + e);
        }
        prefs().edit().putString(KEY_CONF, merged.toString()).apply();
        conf = merged;
        batchSubscribeDiscountCache = null;
    }

    public static int getInt(String key, int defValue) {
        return conf().optInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return conf().optLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        JSONObject c = conf();
        return c.has(key) && !c.isNull(key) ? c.optString(key, defValue) : defValue;
    }

    public static JSONObject getJSONObject(String key) {
        JSONObject c = conf();
        JSONObject value = c.optJSONObject(key);
        if (value == null) {
            // A value kept as text holding an object.
            String text = c.optString(key, null);
            if (text != null && text.trim().startsWith("{")) {
                try {
                    value = new JSONObject(text);
                } catch (JSONException e) {
                    value = null;
                }
            }
        }
        return value;
    }

    public static JSONArray getJSONArray(String key) {
        JSONObject c = conf();
        JSONArray value = c.optJSONArray(key);
        if (value == null) {
            String text = c.optString(key, null);
            if (text != null && text.trim().startsWith("[")) {
                try {
                    value = new JSONArray(text);
                } catch (JSONException e) {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * The key's object read into type, or null when the key is missing or does not fit.
     */
    public static <T> T getObject(String key, Class<T> type) {
        JSONObject c = conf();
        Object value = c.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return new JsonConverter().fromJson(value.toString(), type);
    }
}
