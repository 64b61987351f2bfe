package com.zennora.reader.tracker;

import com.zennora.data.open.WKData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the "wx_*" behaviour events to the data collector, beside the stat reports: the event
 * type, the page and place it happened on, and the caller's ext.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(String eventId, JSONObject data) {
        WKData.onEvent(eventId, data);
    }

    public void track(String logType, String extSourceId, String pageCode, String posCode, String eventId,
                      int bookId, String query, long time, String itemCode, JSONObject ext) {
        track(logType, extSourceId, pageCode, posCode, eventId, bookId, query, time, itemCode, -1, ext);
    }

    /**
     * scBookId is the book an item stands for, when the item is not the page's own book.
     */
    public void track(String logType, String extSourceId, String pageCode, String posCode, String eventId,
                      int bookId, String query, long time, String itemCode, int scBookId, JSONObject ext) {
        JSONObject data = new JSONObject();
        try {
            data.put("logtype", logType);
            data.put("extsourceid", extSourceId);
            data.put("pagecode", pageCode);
            data.put("poscode", posCode);
            data.put("itemcode", itemCode);
            if (bookId > 0) {
                data.put("bookid", bookId);
            }
            if (scBookId > 0) {
                data.put("scbookid", scBookId);
            }
            data.put("query", query);
            data.put("time", time);
            data.put("ext", ext);
        } catch (JSONException e) {
            return;
        }
        WKData.onEvent(eventId, data);
    }
}
