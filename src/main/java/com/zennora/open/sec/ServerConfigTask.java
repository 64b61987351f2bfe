/*
 * Fetches server config over HTTP on the thread that runs it and hands the result to a callback.
 * run encrypts the caller's parameters with AES and adds the app id, protocol, type markers and a
 * timestamp. It signs these with ServerConfig.sign, places everything in the URL query string and
 * sends a POST. Only a 200 response whose JSON has retCd "0" reaches the callback, with its data
 * string parsed into a ServerConfig. Every other outcome ends silently.
 */
package com.zennora.open.sec;

import com.zennora.openapi.common.WKCommon;
import com.zennora.openapi.common.utils.AESUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以HTTP方式从服务器获取配置信息并回调通知
 */
final class ServerConfigTask implements Runnable {

  final ServerConfig.ConfigCallback callback;

  /**
   * Converted to JSON through the JSONObject(Map) constructor before encryption; null is sent as
   * "{}".
   */
  final Map configParams;

  ServerConfigTask(Map configParams, ServerConfig.ConfigCallback callback) {
    this.configParams = configParams;
    this.callback = callback;
  }

  @Override
  public final void run() {
    HttpURLConnection connection = null;
    try {
      // The sign covers only the entries added before it, so any parameter added after the sign
      // line is not signed.
      Map<String, String> params = new HashMap<>();

      // 应用id
      params.put("appId", WKCommon.getInstance().getAppId());
      // 协议号
      params.put("pid", "secConfigService");
      // 密文
      params.put("ed", AESUtils.encrypt(
              configParams != null ? new JSONObject(configParams).toString() : "{}",
              WKCommon.getInstance().getAesKey(), WKCommon.getInstance().getAesIv()));
      // sign type 签名类型
      params.put("st", "m");
      // encrypt type 加密算法
      params.put("et", "a");
      // timestamp 时间戳
      params.put("ts", String.valueOf(System.currentTimeMillis()));
      // sign 签名
      params.put("sign", ServerConfig.sign(params));

      StringBuilder builder = new StringBuilder();

      builder.append(WKCommon.getInstance().getConfigUrl());

      boolean first = true;

      // Follows HashMap iteration order. The first entry gets "?" and each later one gets "&", and
      // values are appended unchanged.
      for (String k : params.keySet()) {
        if (first) {
          builder.append("?");
          first = false;
        } else {
          builder.append("&");
        }
        builder.append(k);
        builder.append("=");
        builder.append(params.get(k));
      }

      String url = builder.toString();

      URL circleConfigUrl = new URL(url);
      connection = (HttpURLConnection) circleConfigUrl.openConnection();
      // All parameters travel in the URL; the POST has no body.
      connection.setRequestMethod("POST");

      int responseCode = connection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads the whole body into memory in 1 KB chunks until read returns -1.
        while ((len = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, len);
        }

        String serverConfigResponse = outputStream.toString("UTF-8");
        Logger.debug("#ConfigSDK# Server config [%s]", serverConfigResponse);

        try {
          JSONObject json = new JSONObject(serverConfigResponse);
          String status = json.getString("retCd");
          // The callback runs on this background thread. Exceptions it throws are swallowed by the
          // outer catch.
          if (status.equals("0")) {
            String data = json.getString("data");
            JSONObject dataJson = new JSONObject(data);

            callback.onConfigLoaded(new ServerConfig(dataJson));
          }
        } catch (JSONException ignore) {
        }
      }

    } catch (Throwable ignore) {
    } finally {
      // The connection is released however the request ended.
      if (connection != null) {
        try {
          connection.disconnect();
        } catch (Throwable ignore) {
        }
      }
    }

  }
}
