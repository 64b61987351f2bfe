package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports the show or click of the reader's VIP text link under the page it sits on.
 */
public class ReportSender {
    private static final String POS_CODE = "wkr2506";
    private static final String ITEM_CODE = "wkr250601";

    public static void send(ReportBaseModel model, int chapterId, int position, int type, boolean click) {
        if (model == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("chapter_id", chapterId);
            ext.put("position", position);
            ext.put("type", type);
            if (click) {
                StatReporter.getInstance().reportNativeClick(model.getExtsourceid(), model.getPagecode(), POS_CODE, ITEM_CODE,
                        model.getBookid(), null, System.currentTimeMillis(), -1, ext);
            } else {
                StatReporter.getInstance().reportShow(model.getExtsourceid(), model.getPagecode(), POS_CODE, ITEM_CODE,
                        model.getBookid(), null, System.currentTimeMillis(), -1, ext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
