package com.zennora.reader.util;

import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports each step an ad goes through (request, cache, show, click, deep link, download,
 * install) as a custom stat event. A step carries the values its caller hands over, in order:
 * numbers and texts as they are, an ad or report bean as its JSON; the event's item code is the
 * first value of the form "wkr...".
 */
public class AdConductUtil {

    private static final String DEFAULT_ITEM_CODE = "wkr27010100";

    public static final int CONDUCT_WEB = 0;
    public static final int CONDUCT_DEEP_LINK = 1;
    public static final int CONDUCT_DOWNLOAD = 2;

    private static Object toJsonValue(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value == null ? JSONObject.NULL : value;
        }
        String json = new JsonConverter().toJson(value);
        try {
            return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }

    private static void report(String step, Object... values) {
        String itemCode = null;
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Object value : values) {
                if (itemCode == null && value instanceof String && ((String) value).startsWith("wkr")) {
                    itemCode = (String) value;
                }
                array.put(toJsonValue(value));
            }
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("step", step);
            ext.put("values", array);
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode == null ? DEFAULT_ITEM_CODE : itemCode, -1, null, System.currentTimeMillis(), ext);
    }

    /**
     * How clicking the ad acts: a deep link, a download, or a web page.
     */
    public static int getConductType(Object ad, boolean buttonClick) {
        Object json = toJsonValue(ad);
        if (!(json instanceof JSONObject)) {
            return CONDUCT_WEB;
        }
        JSONObject object = (JSONObject) json;
        if (!StringUtils.isEmpty(object.optString("deep_link", object.optString("deeplink_url", "")))) {
            return CONDUCT_DEEP_LINK;
        }
        if (object.has("ad_app_info") || !StringUtils.isEmpty(object.optString("download_url", ""))) {
            return CONDUCT_DOWNLOAD;
        }
        return CONDUCT_WEB;
    }

    public static void hideAd(Object... values) {
        report("hideAd", values);
    }

    public static void reportAdClick(Object... values) {
        report("reportAdClick", values);
    }

    public static void reportAdEvent(Object... values) {
        report("reportAdEvent", values);
    }

    public static void reportAdFailure(Object... values) {
        report("reportAdFailure", values);
    }

    public static void reportAdFault(Object... values) {
        report("reportAdFault", values);
    }

    public static void reportAdLoad(Object... values) {
        report("reportAdLoad", values);
    }

    public static void reportAdNotShown(Object... values) {
        report("reportAdNotShown", values);
    }

    public static void reportAdResponse(Object... values) {
        report("reportAdResponse", values);
    }

    public static void reportAdShow(Object... values) {
        report("reportAdShow", values);
    }

    public static void reportAdShown(Object... values) {
        report("reportAdShown", values);
    }

    public static void reportAdsReceived(Object... values) {
        report("reportAdsReceived", values);
    }

    public static void reportBubbleAdState(Object... values) {
        report("reportBubbleAdState", values);
    }

    public static void reportCacheResult(Object... values) {
        report("reportCacheResult", values);
    }

    public static void reportCacheStart(Object... values) {
        report("reportCacheStart", values);
    }

    public static void reportCacheStock(Object... values) {
        report("reportCacheStock", values);
    }

    public static void reportConductFail(Object... values) {
        report("reportConductFail", values);
    }

    public static void reportConductStart(Object... values) {
        report("reportConductStart", values);
    }

    public static void reportDeepLinkFail(Object... values) {
        report("reportDeepLinkFail", values);
    }

    public static void reportDeepLinkResult(Object... values) {
        report("reportDeepLinkResult", values);
    }

    public static void reportDeepLinkStart(Object... values) {
        report("reportDeepLinkStart", values);
    }

    public static void reportDeepLinkTimeout(Object... values) {
        report("reportDeepLinkTimeout", values);
    }

    public static void reportDeeplinkResult(Object... values) {
        report("reportDeeplinkResult", values);
    }

    public static void reportDownloadConduct(Object... values) {
        report("reportDownloadConduct", values);
    }

    public static void reportDownloadConfirm(Object... values) {
        report("reportDownloadConfirm", values);
    }

    public static void reportDownloadResult(Object... values) {
        report("reportDownloadResult", values);
    }

    public static void reportGdtDownloadError(Object... values) {
        report("reportGdtDownloadError", values);
    }

    public static void reportInstallReminder(Object... values) {
        report("reportInstallReminder", values);
    }

    public static void reportInstallResult(Object... values) {
        report("reportInstallResult", values);
    }

    public static void reportInstallStart(Object... values) {
        report("reportInstallStart", values);
    }

    public static void reportInventoryCheck(Object... values) {
        report("reportInventoryCheck", values);
    }

    public static void reportLoadBlocked(Object... values) {
        report("reportLoadBlocked", values);
    }

    public static void reportPlayComplete(Object... values) {
        report("reportPlayComplete", values);
    }

    public static void reportRequestFailed(Object... values) {
        report("reportRequestFailed", values);
    }

    public static void reportRequestSkipped(Object... values) {
        report("reportRequestSkipped", values);
    }

    public static void reportRequestStart(Object... values) {
        report("reportRequestStart", values);
    }

    public static void reportRequestSuccess(Object... values) {
        report("reportRequestSuccess", values);
    }

    public static void reportStat(Object... values) {
        report("reportStat", values);
    }

    public static void reportVideoPreload(Object... values) {
        report("reportVideoPreload", values);
    }

    public static void reportWebViewPreload(Object... values) {
        report("reportWebViewPreload", values);
    }
}
