package com.zennora.reader.mvp.report;

import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports how a font download went: the task's end, the unzip and its result, whether the TTF
 * is there, and the download's result (code 0 success, 1 no network, 2 unzip failed, 4 no TTF).
 */
public class FontStatusManager {
    private static final String ITEM_FONT_STATUS = "wkr27010470";
    private static FontStatusManager instance;

    public static synchronized FontStatusManager getInstance() {
        if (instance == null) {
            instance = new FontStatusManager();
        }
        return instance;
    }

    private void report(FontInfoModel model, String step, Object... pairs) {
        try {
            JSONObject ext = new JSONObject();
            ext.put("step", step);
            if (model != null) {
                ext.put("font_id", model.getId());
                ext.put("font_name", model.getDownload_filename());
                ext.put("download_status", model.getDownload_status());
            }
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ext.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
            StatReporter.getInstance().reportCustomEvent(null, null, null, ITEM_FONT_STATUS, -1, null, System.currentTimeMillis(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportFinished(FontInfoModel model) {
        report(model, "finished");
    }

    public void reportUnzipStart(FontInfoModel model) {
        report(model, "unzip_start");
    }

    public void reportUnzipResult(FontInfoModel model, int code, String msg) {
        report(model, "unzip_result", "code", code, "msg", msg);
    }

    public void reportTtfExists(FontInfoModel model, boolean exists) {
        report(model, "ttf_exists", "exists", exists ? 1 : 0);
    }

    public void reportDownloadResult(FontInfoModel model, int code, String msg) {
        report(model, "download_result", "code", code, "msg", msg);
    }
}
