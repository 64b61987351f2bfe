package com.zennora.reader.ad.bases.base;

import org.json.JSONObject;

public class TKBean {
    public JSONObject getAdContent(boolean arg0) {
        // TODO
        return null;
    }
}
