/*
 * Turns a pushed config string into a signed ConfigMap. parse decodes the URL-safe Base64 text,
 * passes the bytes through PayloadDecoder and reads the result as UTF-8 JSON. The constructor then
 * requires a non-empty "sign" that matches the hash of the canonicalized JSON before copying every
 * other top-level key into configs.
 */
package com.zennora.open.sec;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushConfig extends ConfigMap {

  public final JSONObject json;
  public final String sign;
  public final String md5;

  public static PushConfig parse(String rawConfig)
      throws SignException, JSONException {
    // Blank or whitespace-only input yields null rather than an exception.
    if (TextUtils.isEmpty(rawConfig) || TextUtils.isEmpty(rawConfig.trim())) {
      return null;
    }
    byte[] encodeMsg = Base64.decode(rawConfig, Base64.URL_SAFE | Base64.NO_WRAP);
    byte[] decodeMsg = PayloadDecoder.decode(encodeMsg);
    String msg = "";
    try {
      msg = new String(decodeMsg, "UTF-8");
      if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
        return new PushConfig(msg);
      }
    } catch (UnsupportedEncodingException e) {
      Logger.error(e, "error config msg");
    }
    return null;
  }

  private PushConfig(String json) throws SignException, JSONException {
    this(new JSONObject(json));
  }

  private PushConfig(JSONObject json) throws SignException, JSONException {
    Logger.debug("#ConfigSDK# Push config with sign[%s]", json.toString());
    this.json = json;
    this.sign = json.optString("sign");
    if (TextUtils.isEmpty(sign)) {
      throw new SignException();
    }

    md5 = HashUtil.md5(SignUtil.canonicalize(json));
    String check = SignUtil.decodeSign(sign);
    // A missing sign, an empty digest, or a case-insensitive mismatch with the decoded sign each
    // raise SignException. In every one of these cases no sections are loaded.
    if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(check)) {
      throw new SignException();
    }

    Logger.debug("#ConfigSDK# Push config sign is VALID");

    Iterator<String> it = json.keys();

    while (it.hasNext()) {
      String key = it.next();
      if (TextUtils.isEmpty(key) || "sign".equals(key)) {
        continue;
      }
      // getJSONObject throws if any value other than sign is not an object, and that failure fails
      // the whole parse.
      configs.put(key, json.getJSONObject(key));
    }
  }
}
