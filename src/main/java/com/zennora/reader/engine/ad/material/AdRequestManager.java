package com.zennora.reader.engine.ad.material;

import com.bx.xmsdk.bean.MaterialBean;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * The material ads (activity pages of the material SDK) shown in the banner and the earn pages:
 * the material last handed in, and the reports of where a material was shown or clicked.
 */
public class AdRequestManager {

    private static final AdRequestManager instance = new AdRequestManager();

    private MaterialBean material;

    public static AdRequestManager getInstance() {
        return instance;
    }

    /**
     * The material shown last; null until one has been shown.
     */
    public synchronized MaterialBean getMaterial() {
        return material;
    }

    public void reportExposure(MaterialBean bean, int from) {
        if (bean == null) {
            return;
        }
        synchronized (this) {
            if (bean.materialPath != null) {
                material = bean;
            }
        }
        StatReporter.getInstance().reportShow(null, "wkr25", "wkr25090", "wkr2509001", -1, null,
                System.currentTimeMillis(), -1, params(bean, from));
    }

    public void reportClick(MaterialBean bean, int from) {
        if (bean == null) {
            return;
        }
        StatReporter.getInstance().reportNativeClick(null, "wkr25", "wkr25090", "wkr2509001", -1, null,
                System.currentTimeMillis(), -1, params(bean, from));
    }

    private static JSONObject params(MaterialBean bean, int from) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("placeId", bean.placeId);
            ext.put("from", from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }
}
