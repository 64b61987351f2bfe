package com.zennora.reader.util;

import org.json.JSONArray;

/**
 * Item codes the server asks not to be reported, from the config key "stat_filter".
 */
public class StatFilter {
    private static final StatFilter INSTANCE = new StatFilter();

    public static StatFilter getInstance() {
        return INSTANCE;
    }

    public boolean isFiltered(String itemCode) {
        if (StringUtils.isEmpty(itemCode)) {
            return false;
        }
        JSONArray codes = ConfigCacheUtil.getJSONArray("stat_filter");
        if (codes == null) {
            return false;
        }
        for (int i = 0; i < codes.length(); i++) {
            if (itemCode.equals(codes.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
