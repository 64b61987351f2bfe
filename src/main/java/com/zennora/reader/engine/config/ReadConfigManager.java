package com.zennora.reader.engine.config;

import com.zennora.reader.mvp.model.ReadConfigBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the reader config that came with each book's detail, by book id.
 */
public class ReadConfigManager {
    private static final Map<Integer, ReadConfigBean> configs = new ConcurrentHashMap<>();

    public static void saveReadConfig(int bookId, ReadConfigBean config) {
        if (config == null) {
            configs.remove(bookId);
        } else {
            configs.put(bookId, config);
        }
    }

    public static ReadConfigBean getReadConfig(int bookId) {
        return configs.get(bookId);
    }
}
