/*
 * Maps domain names to JSONObject config sections and merges newer sections in by version. merge
 * either overwrites every incoming domain (full mode) or keeps a section only when its "_seq"
 * version beats the stored one, and returns the domains it changed. getVersion turns a missing or
 * unreadable version into a negative sentinel. The map is concurrent, so readers can use it while
 * a merge runs.
 */
package com.zennora.open.sec;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMap {
  protected Map<String, JSONObject> configs = new ConcurrentHashMap<>();

  public final Set<String> domains() {
    return configs.keySet();
  }

  /**
   * 合并配置信息和配置的域名
   */
  public final List<String> merge(ConfigMap newMap, boolean full) {
    List<String> domainList = new ArrayList<>();
    if (newMap == null) {
      return domainList;
    }

    for (String domain : newMap.domains()) {
      JSONObject config = newMap.get(domain);
      boolean update = false;
      if (!TextUtils.isEmpty(domain) && config != null) {
        // 如果全量，则直接将newMap覆盖本地
        if (full) {
          configs.put(domain, config);
        } else {
          long version = getVersion(config);
          // Both sentinels (-9 and -10) are at or below NO_EXIST, so a section without a readable
          // _seq never enters an incremental merge. A real _seq of -9 or lower is treated the same
          // way.
          if (version <= NO_EXIST) {
            Logger.warn("#ConfigSDK# Domain[%s] version[%s]: IGNORE no version Config[%s]",
                    domain, version, config);
          } else if (!configs.containsKey(domain)) {
            // 本地尚未配置，覆盖
            update = true;
            configs.put(domain, config);
          } else if (version > getVersion(configs.get(domain))) {
            // 如果新的domain对应的config版本号大于本地的版本号，则覆盖本地的
            update = true;
            configs.put(domain, config);
          }
        }
      }
      if (update) {
        domainList.add(domain);
      }
    }
    return domainList;
  }

  public final JSONObject get(String domain) {
    return configs.get(domain);
  }

  /**
   * Produces output such as a="{...}", b="{...}", in the map's iteration order.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    Iterator<Map.Entry<String, JSONObject>> it = configs.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, JSONObject> entry = it.next();
      sb.append(entry.getKey());
      sb.append('=');
      sb.append('\"');
      sb.append(entry.getValue());
      sb.append('\"');
      if (it.hasNext()) {
        sb.append(',');
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  private static final long NO_EXIST = -9L;
  private static final long GET_EXCEPTION = -10L;

  /**
   * 获取配置中心下发配置的seq字段对应的配置中心版本号
   */
  private static long getVersion(JSONObject config) {
    if (config == null) {
      return NO_EXIST;
    }

    // A missing key gives -10. A value that getLong cannot read as a number throws and gives -9.
    if (!config.has("_seq")) {
      return GET_EXCEPTION;
    }

    try {
      return config.getLong("_seq");
    } catch (JSONException e) {
      return NO_EXIST;
    }
  }
}
