package com.zennora.reader.mvp.presenter;

import com.zennora.reader.util.ConfigCacheUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In the chapter recommendation mode, the server config ("chapter_rec_conf") names the chapters
 * that end with a recommendation page: an object from book id to chapter ids, where book id "0"
 * stands for every book.
 */
public class ChapterRecConfig {
    private static final String KEY = "chapter_rec_conf";
    private static ChapterRecConfig instance;

    public static synchronized ChapterRecConfig getInstance() {
        if (instance == null) {
            instance = new ChapterRecConfig();
        }
        return instance;
    }

    public boolean isEnabledFor(int bookId, int chapterId) {
        JSONObject conf = ConfigCacheUtil.getJSONObject(KEY);
        if (conf == null) {
            return false;
        }
        return contains(conf.optJSONArray(String.valueOf(bookId)), chapterId)
                || contains(conf.optJSONArray("0"), chapterId);
    }

    private static boolean contains(JSONArray ids, int chapterId) {
        if (ids == null) {
            return false;
        }
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optInt(i, -1) == chapterId) {
                return true;
            }
        }
        return false;
    }
}
