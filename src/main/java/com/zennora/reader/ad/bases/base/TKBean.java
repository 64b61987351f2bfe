package com.zennora.reader.ad.bases.base;

import org.json.JSONObject;

public class TKBean {
    private String ad_content;

    public JSONObject getAdContent(boolean consume) {
        JSONObject content = null;
        if (ad_content != null) {
            try {
                content = new JSONObject(ad_content);
            } catch (org.json.JSONException e) {
                content = null;
            }
        }
        if (consume) {
            ad_content = null;
        }
        return content;
    }
}
