package com.zennora.reader.config;

import android.text.TextUtils;

import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * A preferences store kept as one JSON file under the work directory's preference folder, such as
 * setting.json or user.json. The values sit in the object under the section name; every change
 * rewrites the file, so what was written is there after a restart. Without a work directory the
 * values live in memory only.
 */
public class ChapterLoader {

    private static final String TAG = "ChapterLoader";

    private final String fileName;
    private final boolean lazy;
    private String section;
    private JSONObject values;

    /**
     * @param fileName the file under the preference folder
     * @param lazy     true leaves the file unread until the first access
     * @param section  the key of the object that holds the values
     */
    public ChapterLoader(String fileName, boolean lazy, String section) {
        this.fileName = fileName;
        this.lazy = lazy;
        this.section = section;
        if (!lazy) {
            load();
        }
    }

    private File file() {
        try {
            String path = StoragePaths.getPreferenceFile(fileName);
            return TextUtils.isEmpty(path) ? null : new File(path);
        } catch (IOException e) {
            LogUtil.w(TAG, "no preference file " + fileName + ": " + e);
            return null;
        }
    }

    private synchronized void load() {
        values = new JSONObject();
        File file = file();
        if (file == null || !file.exists()) {
            return;
        }
        String text = FileUtil2.readString(file.getPath());
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(text);
            JSONObject stored = root.optJSONObject(section);
            if (stored != null) {
                values = stored;
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "unreadable " + fileName + ": " + e);
        }
    }

    private JSONObject values() {
        if (values == null) {
            load();
        }
        return values;
    }

    private void save() {
        File file = file();
        if (file == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            root.put(section, values());
            FileUtil2.writeString(root.toString(), file.getPath(), false);
        } catch (JSONException e) {
            LogUtil.w(TAG, "cannot save " + fileName + ": " + e);
        }
    }

    /**
     * Reads the file again, taking the values under the given section.
     */
    public synchronized void reload(String section) {
        this.section = section;
        load();
    }

    public synchronized boolean contains(String key) {
        return values().has(key);
    }

    public synchronized String getString(String key, String defValue) {
        JSONObject v = values();
        return v.has(key) && !v.isNull(key) ? v.optString(key, defValue) : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        return values().optInt(key, defValue);
    }

    public synchronized long getLong(String key, long defValue) {
        return values().optLong(key, defValue);
    }

    public synchronized float getFloat(String key, float defValue) {
        return (float) values().optDouble(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return values().optBoolean(key, defValue);
    }

    private synchronized void put(String key, Object value) {
        try {
            values().put(key, value);
        } catch (JSONException e) {
            LogUtil.w(TAG, "cannot store " + key + ": " + e);
            return;
        }
        save();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, (double) value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public synchronized void remove(String key) {
        values().remove(key);
        save();
    }

    public synchronized void clear() {
        Iterator<String> keys = values().keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
        save();
    }
}
