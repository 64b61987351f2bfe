package com.zennora.reader.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson behind the app's JSON reads and writes. A text that is empty or does not parse reads as
 * null (an empty list for fromJsonList), so callers only check for null.
 */
public class JsonConverter {

    private static final Gson GSON = new Gson();

    public String toJson(Object object) {
        return GSON.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public <T> List<T> fromJsonList(String json, Class<T> type) {
        List<T> list = null;
        if (json != null && !json.trim().isEmpty()) {
            try {
                list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
            } catch (JsonParseException e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<T>();
    }
}
