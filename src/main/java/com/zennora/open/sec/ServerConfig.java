/*
 * Wraps the data object of a server config response as a ConfigMap, copying each non-empty
 * top-level key. Every value must be a JSONObject, or the constructor throws. The file also
 * declares the callback used when loading finishes and computes the request signature.
 */
package com.zennora.open.sec;

import android.text.TextUtils;

import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig extends ConfigMap {

  public final JSONObject json;

  public ServerConfig(JSONObject json) throws JSONException {
    Logger.debug("#ConfigSDK# Server config [%s]", json.toString());
    this.json = json;

    Iterator<String> it = json.keys();

    while (it.hasNext()) {
      String key = it.next();
      if (TextUtils.isEmpty(key)) {
        continue;
      }
      configs.put(key, json.getJSONObject(key));
    }
  }

  /**
   * 配置远程加载完成之后可以使用的回调方法
   */
  public interface ConfigCallback {
    void onConfigLoaded(ConfigMap configs);
  }

  /**
   * Concatenates the values in sorted-key order, skipping blank values and omitting keys. It then
   * appends the key from WKCommon and returns the MD5 of the result. Example: {b:"2", a:"1", c:"
   * "} signs "12" followed by that key.
   */
  static String sign(Map<String, String> params) {
    List<String> keys = new ArrayList<>(params.keySet());
    Collections.sort(keys);
    StringBuilder sb = new StringBuilder();
    for (String key : keys) {
      String value = params.get(key);
      if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
        sb.append(params.get(key));
      }
    }
    String secKey = WKCommon.getInstance().getMd5Key();
    sb.append(secKey);
    return Md5Util.md5(sb.toString());
  }
}
