package com.zennora.reader.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ext object of a stat event: a JSONObject whose put returns the object itself and never
 * throws, so the pages can chain it. A null value removes the key, as in JSONObject.
 */
public class StatParams extends JSONObject {

    public StatParams() {
    }

    public static StatParams create() {
        return new StatParams();
    }

    /**
     * A copy of the keys of source; an empty object for null.
     */
    public static StatParams of(JSONObject source) {
        StatParams params = new StatParams();
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, source.opt(key));
            }
        }
        return params;
    }

    @Override
    public StatParams put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // a null name or a non-finite number; the key is left out
        }
        return this;
    }

    @Override
    public StatParams put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public StatParams put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public StatParams put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public StatParams put(String name, boolean value) {
        return put(name, (Object) value);
    }
}
