package com.zennora.reader.style;

import com.zennora.reader.util.ConfigCacheUtil;

import org.json.JSONArray;

/**
 * Whether a book mall model is one the server lists as special (config "bookmall_special_models").
 */
public class ShowStyleChecker {

    public static boolean isSpecialStyle(String model) {
        JSONArray models = ConfigCacheUtil.getJSONArray("bookmall_special_models");
        if (models == null || model == null) {
            return false;
        }
        for (int i = 0; i < models.length(); i++) {
            if (model.equals(models.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
