package com.zennora.reader.util;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what a reader page shows at a chapter: the chapter itself, and the entries on it
 * (batch subscribe, the chapter-end text link ...), each with the place code the page gives.
 */
public class ReportUtil {

    private static void send(String itemCode, int bookId, int chapterId, String type, String entry) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("chapter_id", chapterId);
            ext.put("type", type);
            if (entry != null) {
                ext.put("entry", entry);
            }
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode, bookId, null, System.currentTimeMillis(), ext);
    }

    public static void reportChapterStat(int bookId, int chapterId, String type) {
        send("wkr25010201", bookId, chapterId, type, null);
    }

    public static void reportClickStat(String entry, int bookId, int chapterId, String type) {
        send("wkr25010202", bookId, chapterId, type, entry);
    }
}
