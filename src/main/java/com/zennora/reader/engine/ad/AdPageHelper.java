package com.zennora.reader.engine.ad;

import com.zennora.reader.engine.AdRenderer;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * The reader's actions on an ad page.
 */
public class AdPageHelper {

    /**
     * The reader skipped the ad page of the chapter: the skip is reported with the chapter.
     */
    public static void onSkip(AdRenderer chapter) {
        if (chapter == null) {
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("chapterid", chapter.getChapterId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatReporter.getInstance().reportNativeClick(null, "wkr25", "wkr25026", "wkr2502602", AdRuntime.getInstance().getBookId(), null,
                System.currentTimeMillis(), -1, ext);
    }
}
