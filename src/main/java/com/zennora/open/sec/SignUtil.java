package com.zennora.open.sec;

import android.util.Base64;

import com.zennora.openapi.common.WKCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The sign of a pushed config: the md5 of every key but "sign" with its value, in key order, followed by the md5
 * key. The "sign" field carries that md5 in URL-safe Base64.
 */
final class SignUtil {

    static String canonicalize(JSONObject json) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(json.opt(key));
        }
        sb.append(WKCommon.getInstance().getMd5Key());
        return sb.toString();
    }

    /**
     * Returns null when the sign is not Base64.
     */
    static String decodeSign(String sign) {
        try {
            return new String(Base64.decode(sign, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
