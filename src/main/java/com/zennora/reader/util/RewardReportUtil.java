package com.zennora.reader.util;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the author-reward card: shown (expose) or acted on, with the book, the chapter and the
 * place it appeared.
 */
public class RewardReportUtil {

    private static void send(String itemCode, int bookId, int chapterId, String place) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("chapter_id", chapterId);
            ext.put("place", place);
        } catch (JSONException e) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(null, null, null, itemCode, bookId, null, System.currentTimeMillis(), ext);
    }

    public static void reportExpose(int bookId, int chapterId, String place) {
        send("wkr27010140", bookId, chapterId, place);
    }

    public static void report(int bookId, int chapterId, String place) {
        send("wkr27010141", bookId, chapterId, place);
    }
}
