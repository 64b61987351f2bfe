package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports what became of a local push: its extra info when a push screen shows, the handling of
 * the push the app was opened with, and the show of the unlock screen.
 */
public class LocalPushManager {
    private static final String ITEM_EXT_INFO = "wkr27010801";
    private static final String ITEM_HANDLED = "wkr27010802";
    private static final String ITEM_UNLOCK_SHOW = "wkr27010803";
    private static LocalPushManager instance;

    public static synchronized LocalPushManager getInstance() {
        if (instance == null) {
            instance = new LocalPushManager();
        }
        return instance;
    }

    private void report(String itemCode, JSONObject ext) {
        StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode, -1, null, System.currentTimeMillis(), ext);
    }

    public void reportExtInfo(LocalPushDataBean.ExtInfoData extInfo, int source) {
        try {
            JSONObject ext = extInfo == null ? new JSONObject() : new JSONObject(new JsonConverter().toJson(extInfo));
            ext.put("source", source);
            report(ITEM_EXT_INFO, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1: the push was consumed as the bookstore let its player go.
     */
    public void handleLocalPush(LocalPushDataBean.DataBean params, int type) {
        if (params == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("e_str", params.getE_str());
            ext.put("type", type);
            report(ITEM_HANDLED, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportUnlockShow(String pushExt, int type) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("ext", pushExt);
            ext.put("type", type);
            report(ITEM_UNLOCK_SHOW, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
