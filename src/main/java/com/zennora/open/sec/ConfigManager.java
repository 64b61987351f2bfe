/*
 * Holds a process-wide ConfigManager bound to the first Context it is given, plus static helpers
 * for configuration. Server config is fetched on a new thread that reports through a callback.
 * Pushed config is parsed from a raw string, and local config is saved to and loaded from a
 * private SharedPreferences entry.
 */
package com.zennora.open.sec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

  private static volatile ConfigManager instance;

  Context context;

  private ConfigManager(Context context) {
    this.context = context;
  }

  /**
   * 从服务端加载配置信息
   */
  public static void fetchServerConfig(final Map<String, String> params, final ServerConfig.ConfigCallback callback) {
    // A failure to start the thread is swallowed, and in that case the callback never fires.
    try {// 启动加载线程执行加载服务端配置信息的任务
      Thread configThread = new Thread(new ServerConfigTask(params, callback));
      configThread.start();
    } catch (Throwable ignore) {
    }
  }

  /**
   * 解析推送的配置
   */
  public static ConfigMap parseConfig(String serverConfigResponse) {
    // Parse and signature failures are logged and turned into null, so callers must handle a null
    // map.
    try {
      return PushConfig.parse(serverConfigResponse);
    } catch (JSONException e) {
      Logger.error(e, "#ConfigSDK# JSON parse error");
    } catch (SignException e) {
      Logger.error(e, "#ConfigSDK# sign error");
    }
    return null;
  }

  /**
   * Double-checked locking on the volatile field. Later calls ignore their context argument and
   * return the first instance.
   */
  public static ConfigManager getInstance(Context context) {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager(context);
        }
      }
    }
    return instance;
  }

  public final ConfigMap loadLocal() {
    try {
      return new LocalConfig(context);
    } catch (JSONException e) {
      Logger.error(e, "#ConfigSDK# local config JSON parse error");
      return null;
    }
  }

  public final void saveLocal(ConfigMap configMap) {
    Context context = this.context;
    JSONObject json = new JSONObject();
    // Each domain's JSONObject becomes one key of a single JSON object. A domain whose put fails
    // is skipped, not fatal.
    for (String domain : configMap.domains()) {
      try {
        json.putOpt(domain, configMap.get(domain));
      } catch (JSONException ignore) { }
    }

    String encoded = StringCodec.encode(json.toString());

    SharedPreferences.Editor editor = context.getSharedPreferences("__wk_agent_cfg02", Context.MODE_PRIVATE).edit();

    editor.putString("k", encoded);
    // commit writes synchronously and returns only after the write completes.
    editor.commit();
  }
}
