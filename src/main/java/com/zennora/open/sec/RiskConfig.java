/*
 * Holds risk-control settings read from a config JSON, with a default for each field. The
 * constructor first fills defaults, some taken from AppContextHolder and some chosen by the
 * "defensive" flag. When JSON is given, it then overrides them key by key and splits the
 * pipe-separated list strings. getTagMaxCount, getSeqText and getDisabledTags read the parsed
 * values afterwards.
 */
package com.zennora.open.sec;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 风险控制的配置信息
 */
public final class RiskConfig {
  public final JSONObject json;
  public boolean debug;
  public boolean defensive;
  public boolean disable;
  public int maxCount;
  public Map<String, Integer> tagMaxCounts;
  public long seq;
  public String disableTags;
  public String uploadUrl;
  public long diffCollectIntervalMs;
  public long uploadIntervalMs;
  public boolean pbDisable;
  public boolean diffDisable;
  public long diffCheckIntervalMs;
  public List<String> pKeys;
  public List<String> iPaths;
  public List<String> tlist;
  public List<String> rlist;
  public boolean duDisable;
  public boolean rdidDisable;
  public List<String> disableDiffTags;
  public boolean bootFully;

  /**
   * With null JSON the object keeps disable true and the defaults. Any non-null JSON makes disable
   * default to false unless the key says otherwise.
   */
  public RiskConfig(JSONObject json) {
    maxCount = 24;
    tagMaxCounts = new HashMap<>();

    this.seq = -9L;  // _seq 配置版本号，-9 表示没有
    this.debug = AppContextHolder.debugDefault;
    this.diffCollectIntervalMs = 60 * 60 * 1000L;  // 60 * 60 * 1000 = 一个小时一次
    this.uploadIntervalMs = 10 * 60 * 1000L;  // 10 * 60 * 1000 = 10分钟一次
    this.diffCheckIntervalMs = 10 * 60 * 1000L;  // 10 * 60 * 1000 = 10分钟一次
    this.disable = true;
    this.pKeys = new ArrayList<>();
    this.iPaths = new ArrayList<>();
    this.tlist = new ArrayList<>();
    this.rlist = new ArrayList<>();
    this.disableDiffTags = new ArrayList<>();

    this.json = json;
    this.defensive = AppContextHolder.defensiveDefault;

    // defensive is read before the other keys because the disableTags, disableDiffTags and
    // maxCount defaults depend on it.
    if (json != null) {
      this.defensive = json.optBoolean("defensive", defensive);
    }

    this.disableTags = defensive ? "apps|p|hots" : "apps|p|a-acc|wnet|r|cs|acc|hots";
    this.disableDiffTags.addAll(defensive ? Arrays.asList("apps|a-arp|wfc|p".split("\\|")) :
            Arrays.asList("a-arp|wfc|dfp|app|netdevs|ss|a-l|hots".split("\\|")));
    // Replaces the 24 assigned at the start: defensive gives 24, otherwise 6.
    this.maxCount = defensive ? 24 : 6;

    this.diffDisable = AppContextHolder.diffDisableDefault;

    this.pKeys.addAll(Arrays.asList(("ro.product.cpu.abi|ro.product.cpu.abi2|ro.bootloader|ro.expect.recovery_id" +
            "|ro.runtime.firstboot|init.svc.config_bt_addr|ro.bootimage.build.date.utc|" +
            "ro.build.date.utc|ro.serialno|ro.boot.serialno|net.hostname|persist.sys.hwGpsTimestamp|" +
            "persist.sys.hwLastSystemTime|sys.kernel.firstboot|persist.sys.lasttime|ro.miui.version.code_time").split("\\|")));

    if (json == null) {
      return;
    }

    this.seq = json.optLong("_seq", -9L);
    // Yields the same value as the earlier read, because both fall back to defensiveDefault.
    this.defensive = json.optBoolean("defensive", AppContextHolder.defensiveDefault);
    this.uploadUrl = json.optString("uploadUrl", null);
    this.debug = json.optBoolean("debug", AppContextHolder.debugDefault);
    this.disableTags = json.optString("disableTags", disableTags);
    // The JSON gives seconds and the field holds milliseconds. Example: diffCollectFreq 1800
    // becomes 1,800,000 ms.
    this.diffCollectIntervalMs = json.optInt("diffCollectFreq", 60 * 60) * 1000;  // 默认60 * 60 = 一个小时一次
    this.diffCheckIntervalMs = json.optInt("diffCheckInterval", 10 * 60) * 1000;  // 默认10 * 60 = 10分钟一次
    this.uploadIntervalMs = json.optInt("uploadFreq", 10 * 60) * 1000;  // 默认10 * 60 = 10分钟一次
    this.pbDisable = json.optBoolean("pbDisable", false);  // 默认可采集
    this.duDisable = json.optBoolean("duDisable", false);  // 默认可采集
    this.rdidDisable = json.optBoolean("rdidDisable", false);  // 默认可采集
    this.diffDisable = json.optBoolean("diffDisable", AppContextHolder.diffDisableDefault);
    this.bootFully = json.optBoolean("bootFully", false);
    this.disable = json.optBoolean("disable", false);
    // If the key is absent, the defensive-based default from above is kept.
    this.maxCount = json.optInt("maxCount", maxCount);  // 所有tag的默认上报上限

    // all or none
    String k = json.optString("pKeys", "ro.product.cpu.abi|ro.product.cpu.abi2|ro.bootloader|" +
            "ro.expect.recovery_id|ro.runtime.firstboot|init.svc.config_bt_addr|ro.bootimage.build.date.utc|" +
            "ro.build.date.utc|ro.serialno|ro.boot.serialno|net.hostname|persist.sys.hwGpsTimestamp|" +
            "persist.sys.hwLastSystemTime|sys.kernel.firstboot|persist.sys.lasttime|ro.miui.version.code_time").trim();
    // The fallback string equals the built-in list. A non-blank value replaces the whole list,
    // while a blank value keeps the defaults.
    if (!TextUtils.isEmpty(k)) {
      this.pKeys.clear();
      this.pKeys.addAll(Arrays.asList(k.split("\\|")));
    }

    // iPaths, tlist and rlist start empty and only ever gain entries from the JSON.
    k = json.optString("iPaths", "").trim();
    if (!TextUtils.isEmpty(k)) {
      this.iPaths.addAll(Arrays.asList(k.split("\\|")));
    }

    k = json.optString("tlist", "").trim();
    if (!TextUtils.isEmpty(k)) {
      this.tlist.addAll(Arrays.asList(k.split("\\|")));
    }

    k = json.optString("rlist", "").trim();
    if (!TextUtils.isEmpty(k)) {
      this.rlist.addAll(Arrays.asList(k.split("\\|")));
    }

    // If the key is present, it replaces the defensive-based defaults entirely. An empty string
    // leaves no disabled diff tags.
    if (json.has("disableDiffTags")) {
      k = json.optString("disableDiffTags", "").trim();
      if (TextUtils.isEmpty(k)) {
        this.disableDiffTags.clear();
      } else {
        this.disableDiffTags.clear();
        this.disableDiffTags.addAll(Arrays.asList(k.split("\\|")));
      }
    }

    // 解析各个事件最大上传次数
    k = json.optString("tagsMaxCount", "").trim();
    // Entries take the form "tag:count" and are separated by "|". Example: "a:3|b:0|c:x" keeps
    // only a=3, because b is not positive and c is not a number. Entries without exactly one colon
    // are skipped.
    if (!TextUtils.isEmpty(k)) {
      final String subSeperator = "\\|";

      String[] parts = k.split(subSeperator);

      for (int i = 0; i < parts.length; i++) {
        if (TextUtils.isEmpty(parts[i])) {
          continue;
        }

        String subPart = parts[i].trim();
        if (TextUtils.isEmpty(subPart)) {
          continue;
        }

        String[] subPartParts = subPart.split(":");
        if (subPartParts.length != 2) {
          continue;
        }

        if (TextUtils.isEmpty(subPartParts[0]) || TextUtils.isEmpty(subPartParts[1])) {
          continue;
        }

        String tag = subPartParts[0].trim();
        String tagMaxCountStr = subPartParts[1].trim();

        try {
          int tagMaxCount = Integer.parseInt(tagMaxCountStr);
          if (tagMaxCount > 0) {
            tagMaxCounts.put(tag, tagMaxCount);
          }
        } catch (NumberFormatException ignore) {
        }
      }
    }
  }

  /**
   * @return 指定tag所支持的上传上限，未单独配置时为maxCount
   */
  public final int getTagMaxCount(String tag) {
    // Only positive overrides are ever stored, so any other tag falls back to maxCount.
    Integer subCount = tagMaxCounts.containsKey(tag) ? tagMaxCounts.get(tag) : null;
    if (subCount != null && subCount > 0) {
      return subCount;
    }
    return maxCount;
  }

  /**
   * 获取配置版本号
   */
  public final String getSeqText() {
    // -9 is the "no version" value, so it maps to null instead of "-9".
    return seq == -9L ? null : ("" + seq);
  }

  /**
   * 获取禁用的标签
   */
  public final List<String> getDisabledTags() {
    // Empty and blank segments are dropped and the rest are trimmed. Example: "apps| p ||hots"
    // gives apps, p, hots.
    List<String> list = new ArrayList<>();
    if (TextUtils.isEmpty(disableTags)) {
      return list;
    }
    for (String tag : disableTags.split("\\|")) {
      if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(tag.trim())) {
        list.add(tag.trim());
      }
    }
    return list;
  }
}
